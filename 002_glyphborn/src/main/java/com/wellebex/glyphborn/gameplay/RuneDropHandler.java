/*
 * Server-side game-bus handlers that flag mobs spawned by a spawner and add rune drops when a
 * living entity dies. The spawn handler writes a boolean into the entity's persistent data. The
 * drops handler finds the Looting level on the killer's main-hand item and passes it, with the
 * entity, damage source and random source, to RuneDropLogic. It then appends each returned stack
 * to the event's drop list as an item entity.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.runedrop.RuneDropLogic;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class RuneDropHandler {

    private RuneDropHandler() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only spawns of type SPAWNER are flagged; the key is added to entity persistent data,
        // which NeoForge saves with the entity.
        if (event.getSpawnType() == MobSpawnType.SPAWNER) {
            event.getEntity().getPersistentData().putBoolean("glyphborn_from_spawner", true);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Stays 0 when nothing gets kill credit, for example an environmental death.
        int lootingLevel = 0;
        LivingEntity killCredit = event.getEntity().getKillCredit();
        if (killCredit != null && event.getEntity().level() instanceof ServerLevel serverLevel) {
            ItemStack weapon = killCredit.getMainHandItem();
            // Enchantments are data-driven, so Looting is looked up through the server's registry
            // before reading its level on the weapon.
            lootingLevel = EnchantmentHelper.getItemEnchantmentLevel(
                    serverLevel.registryAccess()
                            .lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.LOOTING),
                    weapon);
        }
        List<ItemStack> drops = RuneDropLogic.calculateDrop(event.getEntity(), event.getSource(), lootingLevel, event
                .getEntity().getRandom());
        if (drops.isEmpty()) {
            return;
        }
        double x = event.getEntity().getX();
        // Drops appear at mid-height of the bounding box; a 1.8-block-tall mob gets them 0.9 above
        // its feet.
        double y = event.getEntity().getY() + event.getEntity().getBbHeight() * 0.5;
        double z = event.getEntity().getZ();
        for (ItemStack stack : drops) {
            ItemEntity ie = new ItemEntity(event.getEntity().level(), x, y, z, stack);
            ie.setDefaultPickUpDelay();
            // Adding to the event's list rather than spawning directly keeps these drops under the
            // normal drop handling, including other listeners and cancellation.
            event.getDrops().add(ie);
        }
    }
}
