// Stand-in for Minecraft 1.21.1 (not the real game): an animal a player can tame; knows its owner.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    @Nullable
    private LivingEntity owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
    }

    @Nullable
    public UUID getOwnerUUID() {
        return owner == null ? null : owner.getUUID();
    }

    @Nullable
    public LivingEntity getOwner() {
        return owner;
    }

    /** Stand-in setter: the owner entity (the game looks it up by UUID). */
    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }
}
