/*
 * Inserts this rune into the first socket of the clicked item that accepts it, copies the rune's
 * rolled data into that socket, and consumes one rune. The rune identity is fixed per item
 * instance by the constructor.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RuneItem extends Item {
    /**
     * Identity written into the socket; each RuneItem instance stands for exactly one rune.
     */
    private final ResourceLocation runeId;

    public RuneItem(ResourceLocation runeId, Properties properties) {
        super(properties);
        this.runeId = runeId;
    }

    /**
     * Left-click only; sockets are tried in index order and the first accepting one wins, while an
     * item with no tag or no sockets returns false so normal click handling applies.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack runeStack, Slot targetSlot, ClickAction action, Player player) {
        if (action != ClickAction.PRIMARY) return false;

        ItemStack target = targetSlot.getItem();
        if (target.isEmpty()) return false;

        CompoundTag targetTag = ItemStackNbtUtil.read(target);
        ListTag socketList = targetTag == null ? new ListTag() : SocketUtil.getSocketListOrEmpty(targetTag);
        for (int i = 0; i < socketList.size(); i++) {
            // The rune is rolled only after a socket accepts it, and the roll is copied into the
            // socket before shrink(1), while the rune stack still holds its data.
            if (SocketUtil.setRuneInSocket(target, i, runeId, runeStack.getHoverName())) {
                // Гарантируем ролл руны (если ещё не закачен)
                RuneBonusUtil.ensureRolledRune(runeStack, runeId, player.getRandom());
                // Копируем данные ролла руны в снап в слоте
                SocketUtil.saveRuneDataInSocket(target, i, runeStack);
                targetSlot.setChanged();
                runeStack.shrink(1);
                player.containerMenu.broadcastChanges();
                player.playSound(SoundEvents.BUNDLE_INSERT, 0.8f, 0.8f + player.level().getRandom().nextFloat() * 0.4f);
                return true;
            }
        }
        return false;
    }
}
