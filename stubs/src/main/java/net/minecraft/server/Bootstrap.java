// Stand-in for Minecraft 1.21.1 (not the real game): registers the vanilla entries by loading their holder classes.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /**
     * Only loads six holder classes so their fields register; Minecraft's bootstrap sets up far
     * more.
     */
    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        touch(Attributes.class);
        touch(MobEffects.class);
        touch(Items.class);
        touch(EntityType.class);
        touch(VillagerProfession.class);
        touch(Enchantments.class);
    }

    private static void touch(Class<?> c) {
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
