// Stand-in for Minecraft 1.21.1 (not the real game): the vanilla items the mod and its configs name, registered in
// BuiltInRegistries.ITEM, and the vanilla item tags over them.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;

/**
 * Registers each item under the default namespace in field order as the class loads. The static
 * block then binds the item tags, either directly to those item ids or by including other tags.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(Tiers.WOOD, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.WOOD, 3, -2.4F))));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new ShovelItem(Tiers.WOOD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 1.5F, -3.0F))));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 1.0F, -2.8F))));
    public static final Item WOODEN_AXE = register("wooden_axe", new AxeItem(Tiers.WOOD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 6.0F, -3.2F))));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(Tiers.WOOD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.WOOD, 0.0F, -3.0F))));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.STONE, 3, -2.4F))));
    public static final Item STONE_SHOVEL = register("stone_shovel", new ShovelItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 1.5F, -3.0F))));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 1.0F, -2.8F))));
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 7.0F, -3.2F))));
    public static final Item STONE_HOE = register("stone_hoe", new HoeItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, -1.0F, -2.0F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.5F, -3.0F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(Tiers.GOLD, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.GOLD, 3, -2.4F))));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new ShovelItem(Tiers.GOLD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 1.5F, -3.0F))));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new PickaxeItem(Tiers.GOLD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 1.0F, -2.8F))));
    public static final Item GOLDEN_AXE = register("golden_axe", new AxeItem(Tiers.GOLD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 6.0F, -3.0F))));
    public static final Item GOLDEN_HOE = register("golden_hoe", new HoeItem(Tiers.GOLD, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.GOLD, 0.0F, -3.0F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new ShovelItem(Tiers.DIAMOND, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, 1.5F, -3.0F))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(Tiers.DIAMOND, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, 5.0F, -3.0F))));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new HoeItem(Tiers.DIAMOND, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, -3.0F, 0.0F))));
    /**
     * Unlike the game, the netherite tools, armor, ingot and scrap here are not fire resistant,
     * since no fire-resistant component is set.
     */
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.5F, -3.0F))));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))));
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(Tiers.NETHERITE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 5.0F, -3.0F))));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, -4.0F, 0.0F))));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    /**
     * The game's trident also carries epic rarity and a tool component, and its shield an empty
     * banner-pattern component; here they get only durability and, for the trident, attributes.
     */
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250).attributes(TridentItem.createAttributes())));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    /**
     * In the game the mace, fishing rod, shears, flint and steel and elytra each have their own
     * item class, and the mace is epic and the elytra uncommon. Here they are plain Item instances
     * with only durability and, for the mace, attributes.
     */
    public static final Item MACE = register("mace", new Item(new Item.Properties().durability(500).attributes(TieredItem.baseAttributes(5.0, -3.4F))));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item TURTLE_HELMET = register("turtle_helmet", armor(ArmorMaterials.TURTLE, ArmorItem.Type.HELMET));
    public static final Item LEATHER_HELMET = register("leather_helmet", armor(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", armor(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", armor(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS));
    public static final Item LEATHER_BOOTS = register("leather_boots", armor(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", armor(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", armor(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", armor(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", armor(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS));
    public static final Item IRON_HELMET = register("iron_helmet", armor(ArmorMaterials.IRON, ArmorItem.Type.HELMET));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS));
    public static final Item IRON_BOOTS = register("iron_boots", armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS));
    public static final Item GOLDEN_HELMET = register("golden_helmet", armor(ArmorMaterials.GOLD, ArmorItem.Type.HELMET));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", armor(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", armor(ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS));
    public static final Item GOLDEN_BOOTS = register("golden_boots", armor(ArmorMaterials.GOLD, ArmorItem.Type.BOOTS));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(new Item.Properties()));
    /**
     * The game's eye of ender and ender pearl have their own item classes, and the pearl stacks to
     * 16; here both are plain items stacking to 64.
     */
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    /**
     * The game's arrow is an ArrowItem rather than a plain item.
     */
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    /**
     * The game's experience bottle has its own item class, uncommon rarity and a forced glint;
     * here it is a plain item.
     */
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties()));
    /**
     * In the game the enchanted book is also uncommon, with an empty stored-enchantments component
     * and a forced glint; here it only stacks to one.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));

    static {
        tag("swords", "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword");
        tag("axes", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
        tag("pickaxes", "wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "golden_pickaxe", "diamond_pickaxe", "netherite_pickaxe");
        tag("shovels", "wooden_shovel", "stone_shovel", "iron_shovel", "golden_shovel", "diamond_shovel", "netherite_shovel");
        tag("hoes", "wooden_hoe", "stone_hoe", "iron_hoe", "golden_hoe", "diamond_hoe", "netherite_hoe");
        tag("head_armor", "turtle_helmet", "leather_helmet", "chainmail_helmet", "iron_helmet", "golden_helmet", "diamond_helmet", "netherite_helmet");
        tag("chest_armor", "leather_chestplate", "chainmail_chestplate", "iron_chestplate", "golden_chestplate", "diamond_chestplate", "netherite_chestplate");
        tag("leg_armor", "leather_leggings", "chainmail_leggings", "iron_leggings", "golden_leggings", "diamond_leggings", "netherite_leggings");
        tag("foot_armor", "leather_boots", "chainmail_boots", "iron_boots", "golden_boots", "diamond_boots", "netherite_boots");
        // The game's arrows tag also holds tipped and spectral arrows, which are not registered
        // here.
        tag("arrows", "arrow");
        include("trimmable_armor", "head_armor", "chest_armor", "leg_armor", "foot_armor");
        include("enchantable/head_armor", "head_armor");
        include("enchantable/chest_armor", "chest_armor");
        include("enchantable/leg_armor", "leg_armor");
        include("enchantable/foot_armor", "foot_armor");
        include("enchantable/armor", "head_armor", "chest_armor", "leg_armor", "foot_armor");
        include("enchantable/sword", "swords");
        include("enchantable/sharp_weapon", "swords", "axes");
        include("enchantable/weapon", "swords", "axes");
        tag("enchantable/weapon", "mace");
        include("enchantable/mining", "axes", "pickaxes", "shovels", "hoes");
        tag("enchantable/mining", "shears");
        include("enchantable/mining_loot", "axes", "pickaxes", "shovels", "hoes");
        tag("enchantable/bow", "bow");
        tag("enchantable/crossbow", "crossbow");
        tag("enchantable/trident", "trident");
        tag("enchantable/fishing", "fishing_rod");
        include("enchantable/durability", "swords", "axes", "pickaxes", "shovels", "hoes", "head_armor", "chest_armor", "leg_armor", "foot_armor");
        // The game's durability tag also names items such as the brush and the carrot and warped
        // fungus on a stick; only items registered here are listed.
        tag("enchantable/durability", "bow", "crossbow", "trident", "shield", "mace", "fishing_rod", "shears", "flint_and_steel", "elytra");
    }

    private Items() {
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    private static Item armor(ArmorMaterial material, ArmorItem.Type type) {
        return new ArmorItem(material, type,
                new Item.Properties().durability(type.getDurability(material.durabilityMultiplier())));
    }

    private static TagKey<Item> key(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }

    private static void tag(String tag, String... itemPaths) {
        ResourceLocation[] ids = new ResourceLocation[itemPaths.length];
        for (int i = 0; i < itemPaths.length; i++) {
            ids[i] = ResourceLocation.withDefaultNamespace(itemPaths[i]);
        }
        TagTable.bind(key(tag), ids);
    }

    private static void include(String tag, String... includedTags) {
        for (String included : includedTags) {
            TagTable.include(key(tag), key(included));
        }
    }
}
