package com.wellebex.glyphborn.util;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Access to the {@code glyphborn_*} root tag, which 1.21 keeps in the stack's custom-data component.
 *
 * <p>A {@link #mutate} nested inside another one on the same stack edits the same tag, so the inner
 * writes are kept (in 1.20 this was one tag edited in place).</p>
 */
public final class ItemStackNbtUtil {

    /** Tags open for editing on this thread, by stack identity. */
    private static final ThreadLocal<Map<ItemStack, CompoundTag>> OPEN =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private ItemStackNbtUtil() {}

    /** The root tag, or null when the stack has no custom data. Callers only read it. */
    @Nullable
    public static CompoundTag read(ItemStack stack) {
        CompoundTag open = OPEN.get().get(stack);
        if (open != null) {
            return open;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null || data.isEmpty() ? null : data.copyTag();
    }

    /** Hands {@code editor} a mutable root tag (empty when there is none) and stores the result. */
    public static void mutate(ItemStack stack, Consumer<CompoundTag> editor) {
        Map<ItemStack, CompoundTag> open = OPEN.get();
        CompoundTag outer = open.get(stack);
        if (outer != null) {
            editor.accept(outer);
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            open.put(stack, tag);
            try {
                editor.accept(tag);
            } finally {
                open.remove(stack);
            }
        });
    }
}
