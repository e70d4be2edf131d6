// Stand-in for Minecraft 1.21.1 (not the real game): a plain arrow.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level) {
        this(EntityType.ARROW, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        super(EntityType.ARROW, level, owner, pickupItemStack, firedFromWeapon);
    }

    /** Stand-in: an arrow shot by {@code owner} from its main-hand weapon. */
    public Arrow(Level level, LivingEntity owner) {
        this(level, owner, new ItemStack(Items.ARROW), owner.getMainHandItem());
    }
}
