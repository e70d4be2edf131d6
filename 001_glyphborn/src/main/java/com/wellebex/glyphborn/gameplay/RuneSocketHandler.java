/*
 * Handles a secondary click on a stack while the cursor is empty. It walks the stack's socket list
 * from the highest index down, takes the first socket holding a registered glyphborn rune, clears
 * that socket through SocketUtil, and puts a rebuilt rune stack on the cursor. It then syncs the
 * open menu, plays a sound, lets RuneExtractEffectApplier roll its penalty and cancels the event,
 * so one click removes at most one rune.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.rune.SocketUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 符文插槽拆取处理器。
 * <p>
 * 右键点击已镶嵌符文的物品（光标为空）时，取出最上层的 glyphborn 符文物品，
 * 并清除该插槽中的镶嵌信息，使插槽恢复为空。
 * </p>
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RuneSocketHandler {
    private RuneSocketHandler() { }

    // ---------------------------------------------------------------
    // 事件处理
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onItemStackedOn(ItemStackedOnOtherEvent event) {
        // 仅处理右键点击（SECONDARY），即空手右键物品栏物品的操作
        if (event.getClickAction() != ClickAction.SECONDARY) {
            return;
        }

        // 必须是空手状态：光标持有物为空
        if (!event.getCarriedSlotAccess().m_142196_().m_41619_()) {
            return;
        }

        ItemStack slotItem = event.getSlot().m_7993_();
        if (slotItem.m_41619_()) {
            return;
        }

        // 检查是否有插槽数据
        CompoundTag tag = slotItem.m_41783_();
        if (tag == null) {
            return;
        }

        // With an empty list the loop never runs and the event is left alone.
        ListTag socketList = SocketUtil.getSocketListOrEmpty(tag);

        // 从上层（高索引）向下寻找最上层非空插槽
        for (int i = socketList.size() - 1; i >= 0; i--) {
            CompoundTag slotTag = socketList.m_128728_(i);
            if (SocketUtil.isSlotEmpty(slotTag)) {
                continue;
            }

            ResourceLocation runeId = SocketUtil.getRuneId(slotTag);
            if (runeId == null) {
                continue;
            }

            // 仅拆取 glyphborn 命名空间的符文
            if (!"glyphborn".equals(runeId.m_135827_())) {
                // Skipped sockets don't stop the scan: with runes in sockets 0 and 1 where socket
                // 1 is from another namespace, socket 0 is taken.
                continue;
            }

            if (RuneExtractEffectApplier.isExtractionBlockedByActiveEffects(event.getPlayer())) {
                // The block is checked only once a removable rune is found, and it returns without
                // cancelling, so the socket stays filled.
                return;
            }

            // ---- 执行取出流程 ----

            // 1. 获取符文物品实例
            String nameJson = SocketUtil.getRuneNameJson(slotTag);
            ListTag runeAffixes = SocketUtil.getRuneAffixes(slotTag);
            int runeTier = SocketUtil.getRuneTier(slotTag);
            Item runeItem = ForgeRegistries.ITEMS.getValue(runeId);
            if (runeItem == null || !ForgeRegistries.ITEMS.containsKey(runeId)) {
                // This is checked before clearing, so a socket whose rune item is not registered
                // is kept and the scan moves to a lower index.
                continue;
            }

            // 2. 清除当前插槽
            SocketUtil.clearRuneInSocket(slotItem, i);

            // 3. 构建待返还符文物品
            ItemStack extracted = new ItemStack(runeItem, 1);
            CompoundTag et = extracted.m_41784_();
            // A negative tier means none was stored, so no tier key is written.
            if (runeTier >= 0) {
                et.m_128405_("glyphborn_rune_tier", runeTier);
            }
            if (!runeAffixes.isEmpty()) {
                et.m_128365_("glyphborn_rune_affixes", runeAffixes.m_6426_());
                // Any non-empty affix list also marks the rune as rolled.
                et.m_128379_("glyphborn_rune_rolled", true);
            }
            if (slotTag.m_128425_("glyphborn_grant_types", Tag.TAG_LIST)) {
                et.m_128365_("glyphborn_grant_types",
                        slotTag.m_128437_("glyphborn_grant_types", Tag.TAG_COMPOUND).m_6426_());
            }

            // 4. 恢复镶嵌时记录的自定义名称
            if (!nameJson.isEmpty()) {
                // A name that fails to parse leaves the rune with its default name.
                try {
                    Component restoredName = Component.Serializer.m_130701_(nameJson);
                    if (restoredName != null) {
                        extracted.m_41714_(restoredName);
                    }
                } catch (Exception ignored) {
                    // 名称恢复失败不影响物品本身
                }
            }

            // 5. 设置光标持有物品
            event.getCarriedSlotAccess().m_142104_(extracted);

            // 6. 标记槽位已变更
            event.getSlot().m_6654_();

            // 向所有监听者同步当前菜单的完整内容
            event.getPlayer().f_36096_.m_38946_();

            // 7. 播放拆取音效
            event.getPlayer().m_5496_(SoundEvents.f_184216_, 0.8F,
                    0.8F + event.getPlayer().m_9236_().m_213780_().m_188501_() * 0.4F);

            // 8. 按概率应用拆卸负面状态包（音效 + 多效果）
            RuneExtractEffectApplier.tryApply(event.getPlayer(), event.getPlayer().m_217043_());

            // 9. 取消事件
            event.setCanceled(true);
            return;
        }
    }

}
