// Stand-in for Minecraft 1.21.1 (not the real game): a wolf (tamable).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        initAttribute(Attributes.MAX_HEALTH, 8.0);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.3);
        initAttribute(Attributes.ATTACK_DAMAGE, 4.0);
    }

    public Wolf(Level level) {
        this(EntityType.WOLF, level);
    }
}
