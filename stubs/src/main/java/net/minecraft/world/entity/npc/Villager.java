// Stand-in for Minecraft 1.21.1 (not the real game): a villager with a profession.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerProfession profession = VillagerProfession.NONE;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        initAttribute(Attributes.MOVEMENT_SPEED, 0.5);
    }

    public Villager(Level level) {
        this(EntityType.VILLAGER, level);
    }

    /** Stand-in for the villager data's profession. */
    public VillagerProfession getProfession() {
        return profession;
    }

    public void setProfession(VillagerProfession profession) {
        this.profession = profession;
    }
}
