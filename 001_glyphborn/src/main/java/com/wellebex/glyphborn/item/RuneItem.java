/*
 * Lets a rune be placed on another stack by a primary click on its slot. Sockets are tried in
 * index order, and the first one that SocketUtil.setRuneInSocket accepts is used. Only then is the
 * rune's bonus rolled and saved into that socket, after which both stacks are updated and true is
 * returned. A target with no socket that accepts it returns false.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;

import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RuneItem extends Item {

    private final ResourceLocation runeId;

    public RuneItem(ResourceLocation runeId, Properties properties) {
        super(properties);
        this.runeId = runeId;
    }

    @Override
    public boolean m_142207_(ItemStack runeStack, Slot targetSlot, ClickAction action, Player player) {
        if (action != ClickAction.PRIMARY) {
            return false;
        }

        ItemStack target = targetSlot.m_7993_();
        if (target.m_41619_()) {
            return false;
        }

        ListTag socketList = SocketUtil.getSocketListOrEmpty(target.m_41784_());
        for (int i = 0; i < socketList.size(); i++) {
            // Sockets are tried from index 0, so the lowest accepting socket wins.
            if (!SocketUtil.setRuneInSocket(target, i, this.runeId, runeStack.m_41786_())) {
                continue;
            }

            // Rolling happens only after a socket has accepted the rune, and the rolled data is
            // saved into that same socket index.
            RuneBonusUtil.ensureRolledRune(runeStack, this.runeId, player.m_217043_());
            SocketUtil.saveRuneDataInSocket(target, i, runeStack);

            targetSlot.m_6654_();
            runeStack.m_41774_(1);
            player.f_36096_.m_38946_();
            player.m_5496_(SoundEvents.f_184215_, 0.8f, 0.8f + player.m_9236_().m_213780_().m_188501_() * 0.4f);
            return true;
        }

        return false;
    }
}
