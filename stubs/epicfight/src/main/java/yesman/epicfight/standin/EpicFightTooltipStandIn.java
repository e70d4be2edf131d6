// Stand-in for Epic Fight (not the real mod): registers its attributes when the host loads this subscriber, and adds Epic Fight's own tooltip lines.
package yesman.epicfight.standin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;

/**
 * For an item with a non-empty capability, appends the header line {@code epicfight.gui.attribute}; with Shift
 * held, also one line {@code attribute.name.epicfight.<path>.value} per damage attribute (value = attribute
 * default + modifier).
 */
@EventBusSubscriber(modid = "epicfight")
public final class EpicFightTooltipStandIn {
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    static {
        EpicFightAttributes.init();
    }

    private EpicFightTooltipStandIn() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(event.getItemStack());
        if (cap.isEmpty()) {
            return;
        }
        List<Component> tip = event.getToolTip();
        tip.add(Component.translatable("epicfight.gui.attribute").withStyle(ChatFormatting.GRAY));
        if (!Screen.hasShiftDown()) {
            return;
        }
        for (Map.Entry<Holder<Attribute>, AttributeModifier> e : cap.getDamageAttributesInCondition(cap.getStyle()).entrySet()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(e.getKey().value());
            if (id == null) {
                continue;
            }
            double value = e.getKey().value().getDefaultValue() + e.getValue().amount();
            tip.add(Component.literal(" ").append(
                    Component.translatable("attribute.name.epicfight." + id.getPath() + ".value", FORMAT.format(value))
                            .withStyle(ChatFormatting.DARK_GREEN)));
        }
    }
}
