// Stand-in for Minecraft 1.21.1 (not the real game): a menu: slots, the carried stack, and the left/right pick-up click.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CommonHooks;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int broadcastCount;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Stand-in helper: every slot of {@code container}, in rows of {@code columns}. */
    protected void addContainerSlots(Container container, int columns) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            addSlot(new Slot(container, i, 8 + (i % columns) * 18, 18 + (i / columns) * 18));
        }
    }

    /** Stand-in helper: the 27 main slots then the 9 hotbar slots of a player inventory, laid out as the game does. */
    protected void addPlayerInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public void removed(Player player) {
    }

    /** Sends changed slots to the client in the game; here it counts the calls (see {@link #getBroadcastCount()}). */
    public void broadcastChanges() {
        broadcastCount++;
    }

    /** Stand-in for tests: how many times {@link #broadcastChanges()} was called. */
    public int getBroadcastCount() {
        return broadcastCount;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Access to the carried (cursor) stack. */
    public SlotAccess createCarriedSlotAccess() {
        return SlotAccess.of(this::getCarried, this::setCarried);
    }

    /**
     * A click on a slot. PICKUP with button 0 (left, PRIMARY) or 1 (right, SECONDARY): first the
     * NeoForge hook and the items' stacked-on overrides, then a plain pick-up, place, merge or swap.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            quickMoveStack(player, slotId);
            return;
        }
        if (clickType != ClickType.PICKUP || (button != 0 && button != 1)) {
            return;
        }
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            // Thrown out of the menu: all of the carried stack (left) or one item (right).
            if (action == ClickAction.PRIMARY) {
                setCarried(ItemStack.EMPTY);
            } else if (!carried.isEmpty()) {
                carried.shrink(1);
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack slotStack = slot.getItem();
        ItemStack carriedStack = getCarried();
        if (tryItemClickBehaviourOverride(player, action, slot, slotStack, carriedStack)) {
            return;
        }
        if (slotStack.isEmpty()) {
            if (!carriedStack.isEmpty()) {
                int n = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                setCarried(slot.safeInsert(carriedStack, n));
            }
        } else if (slot.mayPickup(player)) {
            if (carriedStack.isEmpty()) {
                int n = action == ClickAction.PRIMARY ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(n, Integer.MAX_VALUE, player);
                taken.ifPresent(s -> {
                    setCarried(s);
                    slot.onTake(player, s);
                });
            } else if (slot.mayPlace(carriedStack)) {
                if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                    int n = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                    setCarried(slot.safeInsert(carriedStack, n));
                } else if (carriedStack.getCount() <= slot.getMaxStackSize(carriedStack)) {
                    setCarried(slotStack);
                    slot.setByPlayer(carriedStack);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                Optional<ItemStack> taken = slot.tryRemove(slotStack.getCount(),
                        carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                taken.ifPresent(s -> {
                    carriedStack.grow(s.getCount());
                    slot.onTake(player, s);
                });
            }
        }
        slot.setChanged();
    }

    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack slotStack,
                                                  ItemStack carriedStack) {
        SlotAccess carriedAccess = createCarriedSlotAccess();
        if (CommonHooks.onItemStackedOn(carriedStack, slotStack, slot, action, player, carriedAccess)) {
            return true;
        }
        return carriedStack.overrideStackedOnOther(slot, action, player)
                || slotStack.overrideOtherStackedOnMe(carriedStack, slot, action, player, carriedAccess);
    }

    /** Stand-in helper: the menu slot showing {@code container}'s index {@code containerSlot}, if any. */
    public Optional<Slot> findSlot(Container container, int containerSlot) {
        for (Slot s : slots) {
            if (s.container == container && s.getContainerSlot() == containerSlot) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }
}
