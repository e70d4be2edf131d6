/*
 * Stores a host item's rune sockets in its custom NBT as a socket count plus a list with one
 * compound per socket. A socket is empty when it carries the `Empty` flag or has no rune id.
 * Filling a socket takes two separate writes: `setRuneInSocket` sets the rune id and label, and
 * `saveRuneDataInSocket` copies the rune item's name, affixes, tier and grant types into the same
 * socket. Other writes go through `ItemStackNbtUtil.mutate`, which rolls, clears or appends
 * sockets. The count is written by `rollSocketsIntoTag` and `appendEmptySocket`;
 * `clearRuneInSocket` keeps the list length and does not touch it.
 */
package com.wellebex.glyphborn.rune;

import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * 在宿主物品 NBT 上读写孔位：`glyphborn_socket_slots` 中每一孔为 `Empty` 或合并的符文展示字段。
 */
public final class SocketUtil {
    /**
     * Socket count key. It matches the slot list length after a roll or an append.
     */
    public static final String TAG_SOCKET_COUNT = "glyphborn_socket_n";
    public static final String TAG_SOCKET_SLOTS = "glyphborn_socket_slots";
    private static final String SLOT_EMPTY = "Empty";
    private static final String SLOT_RUNE = "Rune";
    private static final String SLOT_LABEL = "Label";
    /** 镶嵌时从符文物品 CompoundTag 拷贝：符文档位（与 {@code glyphborn_rune_tier} 一致） */
    private static final String SLOT_RUNE_TIER = "Tier";
    /** 镶嵌时从符文物品 CompoundTag 拷贝：自定义显示名 JSON（{@code display.Name}） */
    private static final String SLOT_NAME_JSON = "NameJson";
    public static final String SLOT_RUNE_AFFIXES = "glyphborn_rune_affixes";

    private SocketUtil() {
    }

    public static void rollSockets(ItemStack stack, RandomSource random, ItemAttributeRule rule) {
        ItemStackNbtUtil.mutate(stack, tag -> rollSocketsIntoTag(tag, random, rule));
    }

    /**
     * Writes `n` empty sockets and sets the count to `n`, replacing any list that was already
     * there. For example, with `socketMin` 1 and `socketMax` 3 this writes one to three
     * `{Empty:true}` compounds.
     */
    public static void rollSocketsIntoTag(CompoundTag tag, RandomSource random, ItemAttributeRule rule) {
        int n = rollIntInclusive(random, rule.socketMin, rule.socketMax);
        tag.putInt(TAG_SOCKET_COUNT, n);
        ListTag list = new ListTag();
        for (int i = 0; i < n; i++) {
            CompoundTag slot = new CompoundTag();
            slot.putBoolean(SLOT_EMPTY, true);
            list.add(slot);
        }
        tag.put(TAG_SOCKET_SLOTS, list);
    }

    /**
     * Inclusive range, and the bounds are swapped if they are given reversed. For min 3 and max 1,
     * it gives lo 1 and hi 3, and `nextInt(3)` yields 0..2, so the result is 1..3.
     */
    private static int rollIntInclusive(RandomSource random, int min, int max) {
        int lo = min;
        int hi = max;
        if (hi < lo) {
            int t = lo;
            lo = hi;
            hi = t;
        }
        return lo + random.nextInt(hi - lo + 1);
    }

    public static int getSocketCount(CompoundTag tag) {
        return tag.getInt(TAG_SOCKET_COUNT);
    }

    /**
     * A socket counts as empty when its flag is set or its `Rune` string is missing. A missing
     * string reads back as empty text.
     */
    public static boolean isSlotEmpty(CompoundTag slotTag) {
        if (slotTag.getBoolean(SLOT_EMPTY)) {
            return true;
        }
        String s = slotTag.getString(SLOT_RUNE);
        return s.isEmpty();
    }

    /**
     * Returns null when no rune id is stored, and also when the stored text does not parse as a
     * resource location.
     */
    @Nullable
    public static ResourceLocation getRuneId(CompoundTag slotTag) {
        String s = slotTag.getString(SLOT_RUNE);
        if (s.isEmpty()) {
            return null;
        }
        return ResourceLocation.tryParse(s);
    }

    public static String getRuneLabel(CompoundTag slotTag) {
        return slotTag.getString(SLOT_LABEL);
    }

    /** 孔内没有档位时返回 -1 */
    public static int getRuneTier(CompoundTag slotTag) {
        // Checking for an int tag first lets -1 mean "no tier", rather than the 0 that `getInt`
        // returns for a missing key.
        return slotTag.contains(SLOT_RUNE_TIER, Tag.TAG_INT) ? slotTag.getInt(SLOT_RUNE_TIER) : -1;
    }

    public static String getRuneNameJson(CompoundTag slotTag) {
        return slotTag.getString(SLOT_NAME_JSON);
    }

    /**
     * 无词条时返回空列表。
     */
    public static ListTag getRuneAffixes(CompoundTag slotTag) {
        // The list returned on this path is detached. Adding to it does not change the socket.
        if (!slotTag.contains(SLOT_RUNE_AFFIXES, Tag.TAG_LIST)) {
            return new ListTag();
        }
        return slotTag.getList(SLOT_RUNE_AFFIXES, Tag.TAG_COMPOUND);
    }

    /**
     * 将符文物品的自定义名、词条、档位与授予类型拷贝到指定孔内。
     *
     * @param host  宿主
     * @param index 孔下标
     */
    public static void saveRuneDataInSocket(ItemStack host, int index, ItemStack runeStack) {
        // The rune's tag may be null; each copy below checks for that. The name is serialized
        // before the mutation runs, so the lambda only uses prepared values.
        CompoundTag runeTag = ItemStackNbtUtil.read(runeStack);
        boolean hasCustomName = runeStack.has(DataComponents.CUSTOM_NAME);
        // Encodes the custom name component to NBT and stores the string form of that tag. If
        // there is no custom name, or encoding fails, the result is empty text, and the socket's
        // name field is not written.
        String nameJson = hasCustomName ? ComponentSerialization.CODEC
                .encodeStart(NbtOps.INSTANCE, runeStack.get(DataComponents.CUSTOM_NAME))
                .result()
                .map(Object::toString)
                .orElse("") : "";
        ItemStackNbtUtil.mutate(host, hostTag -> {
            ListTag list = hostTag.getList(TAG_SOCKET_SLOTS, Tag.TAG_COMPOUND);
            // An out-of-range index leaves the host unchanged, and nothing is reported to the
            // caller.
            if (index < 0 || index >= list.size()) {
                return;
            }
            CompoundTag slot = list.getCompound(index);
            if (!nameJson.isEmpty()) {
                slot.putString(SLOT_NAME_JSON, nameJson);
            }
            if (runeTag != null && runeTag.contains(SLOT_RUNE_AFFIXES, Tag.TAG_LIST)) {
                // Lists are copied so that the socket does not share tag objects with the rune
                // stack. Fields missing on the rune are not written, and any old values in the
                // socket are left as they were.
                slot.put(SLOT_RUNE_AFFIXES,
                        runeTag.getList(SLOT_RUNE_AFFIXES, Tag.TAG_COMPOUND).copy());
            }
            if (runeTag != null && runeTag.contains("glyphborn_rune_tier", Tag.TAG_INT)) {
                slot.putInt(SLOT_RUNE_TIER, runeTag.getInt("glyphborn_rune_tier"));
            }
            if (runeTag != null && runeTag.contains("glyphborn_grant_types", Tag.TAG_LIST)) {
                slot.put("glyphborn_grant_types",
                        runeTag.getList("glyphborn_grant_types", Tag.TAG_COMPOUND).copy());
            }
        });
    }

    /**
     * @return 是否成功写入；未生效、非宿主物品种、下标无效或该孔已非空为 false
     */
    public static boolean setRuneInSocket(ItemStack host, int index, ResourceLocation runeId, Component displayName) {
        // All rejections happen here against a read-only snapshot, so the method can return false
        // without mutating the host.
        if (!RollHelper.isRolled(host) || !ItemsConfig.appliesTo(host)) {
            return false;
        }
        CompoundTag snapshot = ItemStackNbtUtil.read(host);
        if (snapshot == null) {
            return false;
        }
        ListTag preList = snapshot.getList(TAG_SOCKET_SLOTS, Tag.TAG_COMPOUND);
        if (index < 0 || index >= preList.size()) {
            return false;
        }
        if (!isSlotEmpty(preList.getCompound(index))) {
            return false;
        }
        // Repeats the bounds check and the empty check on the tag it actually edits. If they fail
        // there, nothing is written, but the method still returns true below.
        ItemStackNbtUtil.mutate(host, tag -> {
            ListTag list = tag.getList(TAG_SOCKET_SLOTS, Tag.TAG_COMPOUND);
            if (index < 0 || index >= list.size()) {
                return;
            }
            CompoundTag slot = list.getCompound(index);
            if (!isSlotEmpty(slot)) {
                return;
            }
            // Removing the flag alone is not enough to mark the socket filled. `isSlotEmpty` also
            // needs the `Rune` string that is set next.
            slot.remove(SLOT_EMPTY);
            slot.putString(SLOT_RUNE, runeId.toString());
            slot.putString(SLOT_LABEL, displayName.getString());
        });
        return true;
    }

    public static void clearRuneInSocket(ItemStack host, int index) {
        ItemStackNbtUtil.mutate(host, tag -> {
            ListTag list = tag.getList(TAG_SOCKET_SLOTS, Tag.TAG_COMPOUND);
            if (index < 0 || index >= list.size()) {
                return;
            }
            // Replaces the socket with a fresh compound. This drops the rune id, label, name,
            // tier, affixes and grant types together. The list length and the count stay the same.
            CompoundTag slot = new CompoundTag();
            slot.putBoolean(SLOT_EMPTY, true);
            list.set(index, slot);
        });
    }

    /**
     * 标签中没有孔位列表时返回新的空列表。
     */
    public static ListTag getSocketListOrEmpty(CompoundTag tag) {
        if (!tag.contains(TAG_SOCKET_SLOTS, Tag.TAG_LIST)) {
            return new ListTag();
        }
        return tag.getList(TAG_SOCKET_SLOTS, Tag.TAG_COMPOUND);
    }

    /**
     * 在 `glyphborn_socket_slots` 末尾追加一个 Empty 孔，并令
     * `glyphborn_socket_n` 与槽位列表长度一致。不写 rng，与随机掷孔无关。
     */
    public static void appendEmptySocket(ItemStack host) {
        ItemStackNbtUtil.mutate(host, tag -> {
            // Copies the list so the appended list is written back whole, whether or not the tag
            // already had one. Setting the count from the size keeps them equal. For example, two
            // sockets become three, and the count becomes 3.
            ListTag list = getSocketListOrEmpty(tag).copy();
            CompoundTag slot = new CompoundTag();
            slot.putBoolean(SLOT_EMPTY, true);
            list.add(slot);
            tag.put(TAG_SOCKET_SLOTS, list);
            tag.putInt(TAG_SOCKET_COUNT, list.size());
        });
    }
}
