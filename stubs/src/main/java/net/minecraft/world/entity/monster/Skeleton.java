// Stand-in for Minecraft 1.21.1 (not the real game): a skeleton.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Health and speed only; the real skeleton also shoots arrows.
 */
public class Skeleton extends Monster {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        initAttribute(Attributes.MAX_HEALTH, 20.0);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.25);
    }

    public Skeleton(Level level) {
        this(EntityType.SKELETON, level);
    }
}
