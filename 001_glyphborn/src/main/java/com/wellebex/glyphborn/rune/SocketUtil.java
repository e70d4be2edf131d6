/*
 * Stores an item's rune sockets in its tag as an int count plus a list of slot compounds, where a
 * slot stays empty until a rune id is written into it. rollSockets builds the first all-empty
 * list, setRuneInSocket fills one slot, and the two save methods add the rune's name, tier,
 * affixes and grant types to that same slot. clearRuneInSocket resets a single slot.
 * appendEmptySocket grows the list and keeps the count equal to its size.
 */
package com.wellebex.glyphborn.rune;

import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** ソケットの数と状態（空 / 埋め込み済みルーンID）をアイテムのNBTに記録するユーティリティ。 */
public final class SocketUtil {

    /**
     * The count and the list sit under separate keys. Only rollSockets and appendEmptySocket write
     * the count, so filling or clearing a slot leaves it as it was.
     */
    public static final String TAG_SOCKET_COUNT = "glyphborn_socket_n";
    public static final String TAG_SOCKET_SLOTS = "glyphborn_socket_slots";
    private static final String SLOT_EMPTY = "Empty";
    private static final String SLOT_RUNE = "Rune";
    private static final String SLOT_LABEL = "Label";
    private static final String SLOT_RUNE_TIER = "Tier";
    private static final String SLOT_NAME_JSON = "NameJson";
    /**
     * Public, unlike the other slot keys, because saveRuneDataInSocket reads the rune item's own
     * list under this key and stores it under the same key in the slot.
     */
    public static final String SLOT_RUNE_AFFIXES = "glyphborn_rune_affixes";

    private SocketUtil() {
    }

    /**
     * Replaces any existing count and slot list, so calling it on an item that already has sockets
     * drops its runes.
     */
    public static void rollSockets(ItemStack stack, RandomSource random,
                                   ItemAttributeRule rule) {
        CompoundTag tag = stack.m_41784_();
        int n = rollIntInclusive(random, rule.socketMin, rule.socketMax);
        tag.m_128405_(TAG_SOCKET_COUNT, n);
        ListTag list = new ListTag();
        for (int i = 0; i < n; i++) {
            CompoundTag slot = new CompoundTag();
            slot.m_128379_(SLOT_EMPTY, true);
            list.add(slot);
        }
        tag.m_128365_(TAG_SOCKET_SLOTS, list);
    }

    /**
     * Both bounds are inclusive, and they are swapped when given in reverse. For example, min 3
     * and max 1 become lo 1 and hi 3 with a draw bound of 3, which gives a result from 1 to 3.
     */
    private static int rollIntInclusive(RandomSource random, int min, int max) {
        int lo = min;
        int hi = max;
        if (hi < lo) {
            int t = lo;
            lo = hi;
            hi = t;
        }
        return lo + random.m_188503_(hi - lo + 1);
    }

    public static int getSocketCount(CompoundTag tag) {
        return tag.m_128451_(TAG_SOCKET_COUNT);
    }

    /**
     * A slot counts as empty when its Empty flag is set or when it has no Rune string. A bare
     * compound with neither key is therefore also empty.
     */
    public static boolean isSlotEmpty(CompoundTag slotTag) {
        if (slotTag.m_128471_(SLOT_EMPTY)) return true;
        String s = slotTag.m_128461_(SLOT_RUNE);
        return s.isEmpty();
    }

    public static ResourceLocation getRuneId(CompoundTag slotTag) {
        String s = slotTag.m_128461_(SLOT_RUNE);
        if (s.isEmpty()) return null;
        return ResourceLocation.m_135820_(s);
    }

    public static String getRuneLabel(CompoundTag slotTag) {
        return slotTag.m_128461_(SLOT_LABEL);
    }

    /**
     * Returns -1 when the slot has no int Tier, which is the case for any slot not filled through
     * saveRuneDataInSocket.
     */
    public static int getRuneTier(CompoundTag slotTag) {
        return slotTag.m_128425_(SLOT_RUNE_TIER, Tag.TAG_INT)
                ? slotTag.m_128451_(SLOT_RUNE_TIER)
                : -1;
    }

    public static String getRuneNameJson(CompoundTag slotTag) {
        return slotTag.m_128461_(SLOT_NAME_JSON);
    }

    /**
     * Gives a new list that is not in the tag when the key is absent or holds no list, so adding
     * to it does not change the slot.
     */
    public static ListTag getRuneAffixes(CompoundTag slotTag) {
        if (!slotTag.m_128425_(SLOT_RUNE_AFFIXES, Tag.TAG_LIST)) {
            return new ListTag();
        }
        return slotTag.m_128437_(SLOT_RUNE_AFFIXES,
                Tag.TAG_COMPOUND);
    }

    /** ルーンアイテムの表示名を、対応するソケットスロットに保存する。 */
    public static void saveRuneNameInSocket(ItemStack host, int index,
                                            ItemStack runeStack) {
        // Leaves the slot untouched unless all of these hold: the rune passes this check, the host
        // has a tag, the index is in range, and the rune's display compound holds a non-empty
        // Name. The Name is stored as its raw JSON string.
        if (!runeStack.m_41788_()) return;
        CompoundTag tag = host.m_41783_();
        if (tag == null) return;
        ListTag list = tag.m_128437_(TAG_SOCKET_SLOTS,
                CompoundTag.TAG_COMPOUND);
        if (index < 0 || index >= list.size()) return;
        CompoundTag runeTag = runeStack.m_41783_();
        if (runeTag == null || !runeTag.m_128425_("display",
                CompoundTag.TAG_COMPOUND)) return;
        String nameJson = runeTag.m_128469_("display").m_128461_("Name");
        if (!nameJson.isEmpty()) {
            list.m_128728_(index).m_128359_(SLOT_NAME_JSON, nameJson);
        }
    }

    /** ルーンから名前・ティア・アフィックス・付与タイプをまとめてソケットスロットに保存する。 */
    public static void saveRuneDataInSocket(ItemStack host, int index,
                                            ItemStack runeStack) {
        // Writes the name first. Then it moves the tier from glyphborn_rune_tier into Tier and
        // stores the affix and grant-type lists under their own keys. Each piece is skipped on its
        // own when the rune lacks it. None of this sets the Rune id; setRuneInSocket does that.
        saveRuneNameInSocket(host, index, runeStack);
        CompoundTag hostTag = host.m_41783_();
        if (hostTag == null) return;
        ListTag list = hostTag.m_128437_(TAG_SOCKET_SLOTS,
                CompoundTag.TAG_COMPOUND);
        if (index < 0 || index >= list.size()) return;
        CompoundTag runeTag = runeStack.m_41783_();
        if (runeTag != null && runeTag.m_128425_(SLOT_RUNE_AFFIXES,
                Tag.TAG_LIST)) {
            list.m_128728_(index).m_128365_(SLOT_RUNE_AFFIXES,
                    runeTag.m_128437_(SLOT_RUNE_AFFIXES,
                            Tag.TAG_COMPOUND).m_6426_());
        }
        if (runeTag != null && runeTag.m_128425_("glyphborn_rune_tier",
                Tag.TAG_INT)) {
            list.m_128728_(index).m_128405_(SLOT_RUNE_TIER,
                    runeTag.m_128451_("glyphborn_rune_tier"));
        }
        if (runeTag != null && runeTag.m_128425_("glyphborn_grant_types",
                Tag.TAG_LIST)) {
            list.m_128728_(index).m_128365_("glyphborn_grant_types",
                    runeTag.m_128437_("glyphborn_grant_types",
                            Tag.TAG_COMPOUND).m_6426_());
        }
    }

    public static boolean setRuneInSocket(ItemStack host, int index,
                                          ResourceLocation runeId,
                                          Component displayName) {
        // Refuses unless the host has been rolled and the config applies to it. On every false
        // return the tag is left as it was.
        if (!RollHelper.isRolled(host) || !ItemsConfig.appliesTo(host)) {
            return false;
        }
        CompoundTag tag = host.m_41783_();
        if (tag == null) return false;
        ListTag list = tag.m_128437_(TAG_SOCKET_SLOTS, CompoundTag.TAG_COMPOUND);
        if (index < 0 || index >= list.size()) return false;
        CompoundTag slot = list.m_128728_(index);
        // A filled slot is never overwritten, so clearRuneInSocket must run first to replace a
        // rune.
        if (!isSlotEmpty(slot)) return false;
        // Removing the Empty flag and writing a non-empty Rune both make isSlotEmpty report false
        // afterwards. Label keeps only the plain string of displayName.
        slot.m_128473_(SLOT_EMPTY);
        slot.m_128359_(SLOT_RUNE, runeId.toString());
        slot.m_128359_(SLOT_LABEL, displayName.getString());
        return true;
    }

    public static void clearRuneInSocket(ItemStack host, int index) {
        CompoundTag tag = host.m_41783_();
        if (tag == null) return;
        ListTag list = tag.m_128437_(TAG_SOCKET_SLOTS, CompoundTag.TAG_COMPOUND);
        if (index < 0 || index >= list.size()) return;
        // A new compound replaces the slot, so its label, tier, affixes, name and grant types are
        // removed along with the rune. The socket count is not changed.
        CompoundTag slot = new CompoundTag();
        slot.m_128379_(SLOT_EMPTY, true);
        list.set(index, slot);
    }

    public static ListTag getSocketListOrEmpty(CompoundTag tag) {
        // When the key is missing, the list returned is not in the tag, so changes only last if
        // the caller puts it back, as appendEmptySocket does.
        if (!tag.m_128425_(TAG_SOCKET_SLOTS, CompoundTag.TAG_LIST)) {
            return new ListTag();
        }
        return tag.m_128437_(TAG_SOCKET_SLOTS, CompoundTag.TAG_COMPOUND);
    }

    /** 空の追加ソケットスロットを末尾に1つ追加する。 */
    public static void appendEmptySocket(ItemStack host) {
        CompoundTag tag = host.m_41784_();
        ListTag list = getSocketListOrEmpty(tag).m_6426_();
        CompoundTag slot = new CompoundTag();
        slot.m_128379_(SLOT_EMPTY, true);
        list.add(slot);
        tag.m_128365_(TAG_SOCKET_SLOTS, list);
        // The count is set from the list size rather than incremented. For example, a list of 2
        // slots grows to 3 and the count becomes 3, whatever it held before.
        tag.m_128405_(TAG_SOCKET_COUNT, list.size());
    }
}
