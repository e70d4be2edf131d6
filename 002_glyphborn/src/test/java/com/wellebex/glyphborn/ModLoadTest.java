/*
 * Checks that loading the mod registers its items, that its creative tab lists exactly those
 * items, and which attribute fallback sources end up registered with and without Epic Fight. Each
 * test boots the shared game host through TestGame first. The fallback checks read the registry's
 * private list by reflection so that its order can be compared.
 */
package com.wellebex.glyphborn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry;
import com.wellebex.glyphborn.compat.attribute.ItemDefaultSlotFallbackSource;
import com.wellebex.glyphborn.compat.epicfight.EpicFightWeaponFallbackSource;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    @Test
    void registersTheItems() {
        // Boots the host before the item registry is read, so the count includes the mod's
        // registrations.
        TestGame.host();
        long count = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("glyphborn")).count();
        assertEquals(25, count);
        assertTrue(TestGame.host().modIds().contains("glyphborn"));
    }

    @Test
    void creativeTabListsEveryItemOfTheMod() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("glyphborn", "main"));
        List<ItemStack> shown = tab.getDisplayItems();
        Set<ResourceLocation> ids = shown.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).collect(Collectors.toSet());
        Set<ResourceLocation> registered = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("glyphborn")).collect(Collectors.toSet());
        assertEquals(25, shown.size());
        // Comparing sets catches missing and foreign items, and the size check above catches
        // duplicates in the tab, which a set would hide.
        assertEquals(registered, ids);
        assertEquals(TestGame.item("glyphborn:rune_a"), tab.getIconItem().getItem());
        assertEquals("Glyphborn", tab.getDisplayName().getString());
    }

    @Test
    void fallbackSourcesWithEpicFightLoaded() throws ReflectiveOperationException {
        assertEquals(List.of(ItemDefaultSlotFallbackSource.class, EpicFightWeaponFallbackSource.class), sourceClasses());
    }

    /**
     * The tag lets this case be selected on its own; it expects only the item-defaults source, so
     * it holds only where Epic Fight is not loaded.
     */
    @Test
    @Tag("without-compat")
    void fallbackSourcesWithoutEpicFight() throws ReflectiveOperationException {
        assertEquals(List.of(ItemDefaultSlotFallbackSource.class), sourceClasses());
    }

    /** The registered sources' classes, in the registry's (priority) order. */
    private static List<Class<?>> sourceClasses() throws ReflectiveOperationException {
        TestGame.host();
        // SOURCES is private, so it is read through reflection, and mapping it to classes compares
        // which sources exist and their order rather than the instances.
        var field = AttributeFallbackRegistry.class.getDeclaredField("SOURCES");
        field.setAccessible(true);
        return ((List<?>) field.get(null)).stream().<Class<?>>map(Object::getClass).toList();
    }
}
