// Stand-in for Minecraft 1.21.1 (not the real game): a cow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
        initAttribute(Attributes.MAX_HEALTH, 10.0);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.2);
    }

    public Cow(Level level) {
        this(EntityType.COW, level);
    }
}
