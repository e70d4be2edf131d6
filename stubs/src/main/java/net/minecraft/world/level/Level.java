// Stand-in for Minecraft 1.21.1 (not the real game): a level with a dimension, a side, a random, its entities and the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    /** One {@link #playSound} call, as recorded for tests. */
    public record PlayedSound(@Nullable Player player, double x, double y, double z,
                              SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random;
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, RandomSource.create());
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.random = random;
    }

    public static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace(path));
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Every level here returns the same built-in registries, where a Minecraft level returns the
     * registry access it was built with.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    /**
     * Game time here moves only through setGameTime; Minecraft advances it each tick.
     */
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
        // Only records the call, on either side; Minecraft sends it to nearby players from a
        // server and plays it locally on a client.
        playedSounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    /** Stand-in for tests: every sound played in this level, in order. */
    public List<PlayedSound> getPlayedSounds() {
        return playedSounds;
    }

    /** Posts {@link EntityJoinLevelEvent}; unless it is canceled, the entity joins the level. */
    public boolean addFreshEntity(Entity entity) {
        EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (event.isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Stand-in for tests: the entities added through {@link #addFreshEntity}. */
    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return "Level[" + dimension.location() + (clientSide ? ", client" : ", server") + "]";
    }
}
