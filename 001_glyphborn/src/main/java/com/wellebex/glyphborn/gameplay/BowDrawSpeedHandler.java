package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BowDrawSpeedHandler {

    /**
     * Speed factors within EPS of 1.0 count as unchanged and leave the duration alone.
     */
    private static final float EPS = 1.0e-6f;
    /**
     * The total multiplier is clamped to [0.05, 20] before any ticks are shifted.
     */
    private static final float MIN_MULT = 0.05f;
    private static final float MAX_MULT = 20.0f;

    private BowDrawSpeedHandler() {
    }

    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player))
            return;

        ItemStack stack = event.getItem();
        // Only bows and crossbows are handled; other use-items keep their vanilla timing.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem))
            return;
        if (!RollHelper.isRolled(stack) || !ItemRoller.appliesTo(stack))
            return;

        // Items without a config rule keep their vanilla draw speed.
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null)
            return;

        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return;

        float mul = AttributeNbt.getRollMul(tag, PseudoAttributes.USE_SPEED);
        float add = AttributeNbt.getRollAdd(tag, PseudoAttributes.USE_SPEED);

        // Sum runes
        RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(stack);

        double base = 1.0; // base multiplier for a single stack
        double effectiveD = RuneBonusUtil.applyFormula(base, mul, add, runes.add(PseudoAttributes.USE_SPEED),
                runes.mult(PseudoAttributes.USE_SPEED));
        // A non-finite result falls back to 1.0, which then exits at the EPS check.
        float mult = Float.isFinite((float) effectiveD) ? (float) effectiveD : 1.0f;

        // Clamp total multiplier so it won't explode
        if (mult < MIN_MULT)
            mult = MIN_MULT;
        if (mult > MAX_MULT)
            mult = MAX_MULT;

        // Example: x2.5 gives 1.5 extra. The loop shifts one tick and leaves 0.5, so the 0.5 step
        // is skipped. The gap of 2 then shifts another tick on every second tick.
        float additionalSpeed = mult - 1.0f;
        if (Math.abs(additionalSpeed) < EPS)
            return;

        int currentRemaining = event.getDuration();
        // A finished or zero count is left untouched.
        if (currentRemaining <= 0)
            return;

        // Manipulate the item's remaining use ticks each tick based on the speed factor:
        // each full unit of additional speed shifts one tick, the fractional part is
        // applied only on some ticks.

        int useTimeOffset = -1;
        // Example: x0.8 gives -0.2, so the offset flips to +1 and the gap is 5: one tick is added
        // every fifth tick.
        if (additionalSpeed < 0) {
            // Negative increases remaining time (slower draw)
            useTimeOffset = 1;
            additionalSpeed = -additionalSpeed;
        }

        int duration = currentRemaining;
        while (additionalSpeed > 1.0f) {
            // For each full integer unit, offset by useTimeOffset
            duration += useTimeOffset;
            additionalSpeed -= 1.0f;
        }

        if (additionalSpeed > 0.5f) {
            if (player.f_19797_ % 2 == 0)
                duration += useTimeOffset;
            additionalSpeed -= 0.5f;
        }

        // fractional handling: we want an integer-ish gating of ticks; avoid zero
        // division.
        // A slower draw rounds the gap up, so the added ticks never cancel the countdown.
        // A gap that is whole but for float error (5.0000005 at x0.8) counts as whole.
        float gap = 1.0f / Math.min(1.0f, additionalSpeed);
        if (Math.abs(gap - Math.round(gap)) < 1.0e-3f)
            gap = Math.round(gap);
        // A faster draw rounds the gap down, so shifts happen at least as often as the factor
        // asks.
        int mod = Math.max(1, (int) (useTimeOffset > 0 ? Math.ceil(gap) : Math.floor(gap)));
        if (player.f_19797_ % mod == 0)
            duration += useTimeOffset;

        // clamp duration to valid range [0, maxUseDuration]
        int maxUse = stack.m_41779_();
        // The result stays within [0, m_41779_()] whatever the shifts add up to.
        if (duration < 0)
            duration = 0;
        if (duration > maxUse)
            duration = maxUse;

        event.setDuration(duration);
    }
}
