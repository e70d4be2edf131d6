/*
 * Tests socketing a rune into gear with a button-0 click through Clicks, then reads the socket
 * back through SocketUtil. A filled socket carries the rune's id, tier, affix list, grant types
 * and custom name, and a rune that was never rolled gets rolled affixes as it goes in. When every
 * socket is full or the gear was never rolled, the click falls back to a plain swap and the
 * sockets stay exactly as they were.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.rune.SocketUtil;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A rune left-clicked onto gear goes into the first empty socket. */
class RuneSocketTest {

    /**
     * Reads the socket list from the stack's tag; an item without sockets gives an empty list,
     * which the last test relies on.
     */
    static ListTag sockets(ItemStack s) {
        return SocketUtil.getSocketListOrEmpty(Clicks.tag(s));
    }

    @Test
    void runeFillsAnEmptySocketWithIdTierAffixesGrantTypesAndName() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 9);
        ItemStack rune = Clicks.rolledRune("rune_s", 9);
        rune.set(DataComponents.CUSTOM_NAME, Component.literal("Ember"));
        // Copied before the click so the expected values do not depend on what the insert does to
        // the rune stack.
        CompoundTag rt = Clicks.tag(rune).copy();
        Clicks c = new Clicks(9, sword);

        assertTrue(c.click(rune, 0).isEmpty());

        CompoundTag socket = sockets(sword).getCompound(0);
        assertFalse(SocketUtil.isSlotEmpty(socket));
        assertEquals("glyphborn:rune_s", String.valueOf(SocketUtil.getRuneId(socket)));
        assertEquals(rt.getInt("glyphborn_rune_tier"), SocketUtil.getRuneTier(socket));
        assertEquals(rt.getList("glyphborn_rune_affixes", 10), SocketUtil.getRuneAffixes(socket));
        // Guards the next check, since two empty lists would compare equal even if grant types
        // were never copied.
        assertFalse(rt.getList("glyphborn_grant_types", 10).isEmpty());
        assertEquals(rt.getList("glyphborn_grant_types", 10), socket.getList("glyphborn_grant_types", 10));
        assertEquals("Ember", SocketUtil.getRuneLabel(socket));
        assertTrue(SocketUtil.getRuneNameJson(socket).contains("Ember"));
        assertTrue(c.played(SoundEvents.BUNDLE_INSERT));
    }

    @Test
    void unrolledRunesAreRolledOnTheWayInAndFullOrUnrolledGearRefusesThem() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 91);
        Clicks c = new Clicks(91, sword, false);
        int n = sockets(sword).size();
        // Fills the sockets one fresh rune at a time; the i-th click must land in socket i, the
        // first empty one, and carry rolled affixes although the rune was unrolled.
        for (int i = 0; i < n; i++) {
            assertTrue(c.click(Clicks.stack("glyphborn:rune_a", 1), 0).isEmpty());
            assertFalse(SocketUtil.getRuneAffixes(sockets(sword).getCompound(i)).isEmpty(), "rolled on insert");
        }
        ListTag full = sockets(sword).copy();
        ItemStack extra = Clicks.stack("glyphborn:rune_b", 1);
        // With every socket full the rune is refused and the plain click swaps: the sword comes
        // back on the cursor and the extra rune sits in the slot.
        assertSame(sword, c.click(extra, 0), "no empty socket: the plain click swaps");
        assertSame(extra, c.slot());
        assertEquals(full, sockets(sword));

        ItemStack unrolled = Clicks.stack("minecraft:iron_sword", 1);
        Clicks d = new Clicks(92, unrolled, false);
        // A sword that was never rolled has no sockets, so the rune is refused, the sword is
        // swapped onto the cursor, and no sockets are created.
        assertSame(unrolled, d.click(Clicks.stack("glyphborn:rune_a", 1), 0));
        assertTrue(sockets(unrolled).isEmpty());
    }
}
