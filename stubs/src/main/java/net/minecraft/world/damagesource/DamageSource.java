// Stand-in for Minecraft 1.21.1 (not the real game): where damage came from: the causing and the direct entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    /** Damage caused by {@code entity} (e.g. a shooter) and dealt by {@code directEntity} (e.g. its arrow). */
    public DamageSource(@Nullable Entity entity, @Nullable Entity directEntity) {
        this.causingEntity = entity;
        this.directEntity = directEntity;
    }

    /** Direct damage by one entity (a melee hit). */
    public DamageSource(@Nullable Entity entity) {
        this(entity, entity);
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource(" + causingEntity + ", " + directEntity + ")";
    }
}
