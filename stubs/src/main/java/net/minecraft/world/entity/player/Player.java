// Stand-in for Minecraft 1.21.1 (not the real game): a player: inventory, open menu, creative flag, sounds played.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class Player extends LivingEntity {
    /** One {@link #playSound} call, as recorded for tests. */
    public record SoundPlay(SoundEvent sound, float volume, float pitch) {
    }

    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final List<SoundPlay> playedSounds = new ArrayList<>();
    private boolean creative;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        initAttribute(Attributes.ATTACK_DAMAGE, 1.0);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventory.slotIndexOf(slot);
        return index < 0 ? ItemStack.EMPTY : inventory.getItem(index);
    }

    @Override
    protected void storeItemInSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventory.slotIndexOf(slot);
        if (index >= 0) {
            inventory.setItem(index, stack);
        }
    }

    public boolean isCreative() {
        return creative;
    }

    /** Stand-in setter: creative game mode on or off. */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean hasInfiniteMaterials() {
        return creative;
    }

    public boolean isSpectator() {
        return false;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** Records the sound (see {@link #getPlayedSounds()}) and plays it in the level. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        playedSounds.add(new SoundPlay(sound, volume, pitch));
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /** Stand-in for tests: the sounds this player played, in order. */
    public List<SoundPlay> getPlayedSounds() {
        return playedSounds;
    }

    /** Stand-in: opens a menu (as the server does when a container is opened) and posts PlayerContainerEvent.Open. */
    public void openMenu(AbstractContainerMenu menu) {
        this.containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }
}
