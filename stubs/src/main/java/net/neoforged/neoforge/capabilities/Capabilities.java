// Stand-in for NeoForge 21.1 (not the real loader): the built-in capabilities the mod uses.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /** An entity's own inventory; built in for entities that carry an inventory (villagers and the like). */
        public static final EntityCapability<IItemHandler, Void> ENTITY =
                EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

        static {
            ENTITY.registerProvider((entity, ctx) ->
                    entity instanceof InventoryCarrier carrier ? new InvWrapper(carrier.getInventory()) : null);
        }

        private ItemHandler() {
        }
    }
}
