// Stand-in for Minecraft 1.21.1 (not the real game): a zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // The game's zombie also sets follow range 35 and reinforcement chance.
        initAttribute(Attributes.MAX_HEALTH, 20.0);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.23);
        initAttribute(Attributes.ATTACK_DAMAGE, 3.0);
        initAttribute(Attributes.ARMOR, 2.0);
    }

    public Zombie(Level level) {
        this(EntityType.ZOMBIE, level);
    }
}
