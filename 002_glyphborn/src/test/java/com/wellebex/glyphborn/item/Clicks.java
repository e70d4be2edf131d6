package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/** Test helper: a player with a chest (or only the own inventory) open; clicks one slot as the game's PICKUP click does. */
public final class Clicks {
    public final ServerPlayer player;
    public final AbstractContainerMenu menu;
    private final int slotId;

    /** {@code inSlot} in chest slot 0; opening the chest rolls it, as the game does. */
    public Clicks(long seed, ItemStack inSlot) {
        this(seed, inSlot, true);
    }

    /** {@code chest} false: {@code inSlot} in the player's inventory menu (main slot 9), nothing opened. */
    public Clicks(long seed, ItemStack inSlot, boolean chest) {
        player = TestGame.player(seed);
        // Seeds both the player's and the level's random, so anything rolled during a click
        // repeats for a given seed.
        player.getRandom().setSeed(seed);
        player.level().getRandom().setSeed(seed);
        if (chest) {
            SimpleContainer box = new SimpleContainer(27);
            box.setItem(0, inSlot);
            menu = ChestMenu.threeRows(1, player.getInventory(), box);
            slotId = 0;
            player.openMenu(menu);
        } else {
            menu = player.inventoryMenu;
            // Slot 9 is the first main-inventory slot of the player's inventory menu. Lower ids
            // are the crafting and armour slots.
            slotId = 9;
            menu.getSlot(slotId).set(inSlot);
        }
    }

    /** Clicks the slot with {@code carried} on the cursor; button 0 = left, 1 = right. Returns the cursor after. */
    public ItemStack click(ItemStack carried, int button) {
        // The cursor is set straight on the menu. The returned stack may be the same instance or
        // the swapped slot item, which is why callers use assertSame.
        menu.setCarried(carried);
        menu.clicked(slotId, button, ClickType.PICKUP, player);
        return menu.getCarried();
    }

    public ItemStack slot() {
        return menu.getSlot(slotId).getItem();
    }

    public void put(ItemStack stack) {
        menu.getSlot(slotId).set(stack);
    }

    public boolean played(SoundEvent sound) {
        // Compares by reference, so pass the SoundEvents constant itself.
        return player.getPlayedSounds().stream().anyMatch(s -> s.sound() == sound);
    }

    public static ItemStack stack(String id, int count) {
        return new ItemStack(TestGame.item(id), count);
    }

    public static ItemStack rolledRune(String path, long seed) {
        ItemStack rune = stack("glyphborn:" + path, 1);
        // The rune gets its own seeded random, so a rolled rune depends only on path and seed, not
        // on the player.
        RuneBonusUtil.ensureRolledRune(rune, ResourceLocation.fromNamespaceAndPath("glyphborn", path), RandomSource.create(seed));
        return rune;
    }

    public static CompoundTag tag(ItemStack stack) {
        CompoundTag t = ItemStackNbtUtil.read(stack);
        // Stacks without data give an empty tag. Getters then read 0, false or an empty list
        // instead of failing on null.
        return t == null ? new CompoundTag() : t;
    }
}
