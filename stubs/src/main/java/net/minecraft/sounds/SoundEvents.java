// Stand-in for Minecraft 1.21.1 (not the real game): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Defines only six sounds, unlike Minecraft's class, which holds every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = create("block.anvil.use");
    public static final SoundEvent BUNDLE_INSERT = create("item.bundle.insert");
    public static final SoundEvent BUNDLE_REMOVE_ONE = create("item.bundle.remove_one");
    public static final SoundEvent SMITHING_TABLE_USE = create("block.smithing_table.use");
    public static final SoundEvent SOUL_SAND_PLACE = create("block.soul_sand.place");
    public static final SoundEvent WARDEN_HEARTBEAT = create("entity.warden.heartbeat");

    private SoundEvents() {
    }

    private static SoundEvent create(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
