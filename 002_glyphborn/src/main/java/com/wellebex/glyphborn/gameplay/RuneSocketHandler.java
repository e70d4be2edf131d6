/*
 * Lets a player right-click a socketed item with an empty cursor to take one rune out of it.
 * Sockets are scanned from the highest index down, and the first filled socket holding a
 * registered rune in the glyphborn namespace is chosen. That socket is cleared and a new rune
 * stack is built that keeps the stored tier, affixes, grant types and name. The stack goes onto
 * the cursor, a sound plays, extraction effects may apply, and the event is cancelled. Active
 * effects listed in the config can refuse the whole extraction.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class RuneSocketHandler {

    private RuneSocketHandler() {
    }

    @SubscribeEvent
    public static void onItemStackedOn(ItemStackedOnOtherEvent event) {
        // SECONDARY is the right-click action.
        if (event.getClickAction() != ClickAction.SECONDARY) {
            return;
        }
        // The extracted rune is placed on the cursor, so the cursor must be empty.
        if (!event.getCarriedSlotAccess().get().isEmpty()) {
            return;
        }
        ItemStack slotItem = event.getSlot().getItem();
        if (slotItem.isEmpty()) {
            return;
        }
        CompoundTag tag = ItemStackNbtUtil.read(slotItem);
        if (tag == null) {
            return;
        }
        ListTag socketList = SocketUtil.getSocketListOrEmpty(tag);
        // Walking backward takes out the highest-index filled socket first.
        for (int i = socketList.size() - 1; i >= 0; i--) {
            CompoundTag slotTag = socketList.getCompound(i);
            if (SocketUtil.isSlotEmpty(slotTag)) {
                continue;
            }
            ResourceLocation runeId = SocketUtil.getRuneId(slotTag);
            if (runeId == null || !"glyphborn".equals(runeId.getNamespace())) {
                continue;
            }
            // This is checked only once a candidate socket is found. An item with no extractable
            // rune returns here without cancelling, which leaves vanilla behaviour to run.
            if (RuneExtractEffectApplier.isExtractionBlockedByActiveEffects(event.getPlayer())) {
                return;
            }
            String nameJson = SocketUtil.getRuneNameJson(slotTag);
            ListTag runeAffixes = SocketUtil.getRuneAffixes(slotTag);
            int runeTier = SocketUtil.getRuneTier(slotTag);
            Item runeItem = BuiltInRegistries.ITEM.get(runeId);
            // Registry get falls back to a default item for unknown ids, so containsKey is what
            // decides whether the rune still exists.
            if (runeItem == null || !BuiltInRegistries.ITEM.containsKey(runeId)) {
                continue;
            }
            SocketUtil.clearRuneInSocket(slotItem, i);
            ItemStack extracted = new ItemStack(runeItem, 1);
            ItemStackNbtUtil.mutate(extracted, et -> {
                // A negative tier means none is stored, so no tier key is written.
                if (runeTier >= 0) {
                    et.putInt("glyphborn_rune_tier", runeTier);
                }
                if (!runeAffixes.isEmpty()) {
                    // Copied so that the new stack does not share the list read from the socket.
                    et.put("glyphborn_rune_affixes", runeAffixes.copy());
                    et.putBoolean("glyphborn_rune_rolled", true);
                }
                if (slotTag.contains("glyphborn_grant_types", Tag.TAG_LIST)) {
                    et.put(
                            "glyphborn_grant_types",
                            slotTag.getList("glyphborn_grant_types", Tag.TAG_COMPOUND).copy());
                }
            });
            // The stored name string is parsed as SNBT and decoded with the component codec; any
            // failure leaves the rune with its default name.
            if (!nameJson.isEmpty()) {
                try {
                    Component restoredName = ComponentSerialization.CODEC
                            .parse(NbtOps.INSTANCE, TagParser.parseTag(nameJson))
                            .result()
                            .orElse(null);
                    if (restoredName != null) {
                        extracted.set(DataComponents.CUSTOM_NAME, restoredName);
                    }
                } catch (Exception ignored) {
                }
            }
            // Marking the slot changed and broadcasting the menu keeps the client in step with the
            // server-side change to the cursor and slot.
            event.getCarriedSlotAccess().set(extracted);
            event.getSlot().setChanged();
            event.getPlayer().containerMenu.broadcastChanges();
            event.getPlayer().playSound(
                    SoundEvents.BUNDLE_REMOVE_ONE,
                    0.8F,
                    0.8F + event.getPlayer().level().getRandom().nextFloat() * 0.4F);
            RuneExtractEffectApplier.tryApply(event.getPlayer(), event.getPlayer().getRandom());
            // Cancelling stops vanilla from also handling this right-click as a stack interaction.
            event.setCanceled(true);
            return;
        }
    }
}
