// Stand-in for Minecraft 1.21.1 (not the real game): a mob: can pick up and wear items; remembers why it spawned.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean canPickUpLoot;
    @Nullable
    private MobSpawnType spawnType;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    /** NeoForge: how this mob was spawned, or null if unknown. */
    @Nullable
    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    /** Stand-in setter for the host/tests (the game sets it when the mob spawns). */
    public void setSpawnType(@Nullable MobSpawnType spawnType) {
        this.spawnType = spawnType;
    }

    public boolean wantsToPickUp(ItemStack stack) {
        return canPickUpLoot && getItemBySlot(getEquipmentSlotForItem(stack)).isEmpty();
    }

    /**
     * Picks up an item entity the way the game does: equips a copy if it can, then calls
     * {@link #onItemPickup}, {@link #take} and shrinks the item entity's stack.
     */
    public void pickUpItem(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        ItemStack equipped = equipItemIfPossible(stack.copy());
        if (!equipped.isEmpty()) {
            onItemPickup(itemEntity);
            take(itemEntity, equipped.getCount());
            stack.shrink(equipped.getCount());
            if (stack.isEmpty()) {
                itemEntity.discard();
            }
        }
    }

    /** Equips one item of the stack into its slot if that slot is empty; returns what was equipped. */
    public ItemStack equipItemIfPossible(ItemStack stack) {
        EquipmentSlot slot = getEquipmentSlotForItem(stack);
        // Unlike the game, this only fills an empty slot, never swapping out and dropping a worn
        // item, and always takes a single item.
        if (stack.isEmpty() || !getItemBySlot(slot).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack one = stack.copyWithCount(1);
        setItemSlot(slot, one);
        return one;
    }
}
