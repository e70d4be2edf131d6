package com.wellebex.glyphborn;

import com.wellebex.glyphborn.command.ListAttributesCommand;
import com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry;
import com.wellebex.glyphborn.compat.attribute.ItemDefaultSlotFallbackSource;
import com.wellebex.glyphborn.compat.epicfight.EpicFightWeaponFallbackSource;
import com.wellebex.glyphborn.gameplay.AttributeHandler;
import com.wellebex.glyphborn.item.ModCreativeTabs;
import com.wellebex.glyphborn.item.ModItems;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Glyphborn — main mod entry point.
 *
 * Registers:
 *  - Items and creative tabs (deferred registers)
 *  - AttributeHandler for ItemAttributeModifierEvent backend.
 *  - ListAttributesCommand for admin debugging.
 *
 * Curios registration is lazy — CuriosAttributeHandler is only looked up reflectively inside
 * an isLoaded("curios") guard, so the class is never loaded when Curios is absent.
 */
@Mod(GlyphbornMod.MOD_ID)
public final class GlyphbornMod {

    public static final String MOD_ID = "glyphborn";

    /** Re-entry guard: prevents duplicate source registration if the constructor runs twice. */
    private static boolean attributeFallbacksRegistered;

    public GlyphbornMod(IEventBus modBus) {
        // ── Attribute fallback sources ────────────────────────────────────────
        registerAttributeFallbackSources();

        // ── Vanilla attribute hook ────────────────────────────────────────────
        // EventPriority.LOWEST ensures handlers that fire at NORMAL/HIGH/HIGHEST
        // have already added their modifiers before we read them.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, AttributeHandler::onItemAttributes);

        // ── Admin command ─────────────────────────────────────────────────────
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, ListAttributesCommand::onRegisterCommands);

        // ── Items & creative tabs ─────────────────────────────────────────────
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);

        // ── Curios backend (optional) ─────────────────────────────────────────
        // Must be referenced only here (guarded by isLoaded) so the JVM never
        // tries to load CuriosAttributeHandler when Curios is absent.
        if (ModList.get().isLoaded("curios")) {
            // Catching Throwable also covers the reflection failures: a missing class, a missing
            // public static no-arg register method, and exceptions wrapped by invoke.
            try {
                // If any referenced class is missing the JVM throws
                // NoClassDefFoundError / VerifyError — both caught by Throwable.
                Class.forName("com.wellebex.glyphborn.compat.curios.CuriosAttributeHandler").getMethod("register").invoke(null);
            } catch (Throwable ignored) {
                // Curios present but incompatible — skip silently.
            }
        }
    }

    /**
     * Runs at most once per JVM because the flag is static. The item default-slot source is always
     * registered first; the Epic Fight source is added after it only when that mod is present.
     */
    private static void registerAttributeFallbackSources() {
        if (attributeFallbacksRegistered) {
            return;
        }
        // The flag is set before registering, so a throw from either register call is not retried
        // on a later run.
        attributeFallbacksRegistered = true;
        AttributeFallbackRegistry.register(new ItemDefaultSlotFallbackSource());
        // Without Epic Fight loaded, its weapon fallback source is never constructed or
        // registered.
        if (ModList.get().isLoaded("epicfight")) {
            AttributeFallbackRegistry.register(new EpicFightWeaponFallbackSource());
        }
    }
}
