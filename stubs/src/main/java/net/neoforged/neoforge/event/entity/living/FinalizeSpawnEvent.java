// Stand-in for NeoForge 21.1 (not the real loader): a mob is being spawned and finalized; cancel to stop the spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries only mob, level, position and spawn type; NeoForge's event also has difficulty, spawn
 * data and setSpawnCancelled, since canceling it only skips finalizeSpawn.
 */
public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
    private final Mob entity;
    private final Level level;
    private final double x;
    private final double y;
    private final double z;
    private final MobSpawnType spawnType;

    public FinalizeSpawnEvent(Mob entity, Level level, double x, double y, double z, MobSpawnType spawnType) {
        this.entity = entity;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.spawnType = spawnType;
    }

    public Mob getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }
}
