package com.wellebex.glyphborn.gameplay;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Make "use speed" (draw speed for bows/crossbows) actually work by modifying the use ticks.
 *
 * Our EventBusSubscriber intercepts {@link LivingEntityUseItemEvent.Tick} and adjusts
 * the remaining `duration` to fast-forward or delay the use animation.
 *
 * The effective speed multiplier comes from the rolled USE_SPEED values plus rune bonuses,
 * clamped to [MIN_MULT, MAX_MULT]. The part above 1x (or below it) is spread across ticks
 * as extra (or skipped) duration steps.
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class BowDrawSpeedHandler {

    private static final float EPS = 1e-6f;

    // Clamps: min 0.05x, max 20x
    private static final float MIN_MULT = 0.05f;
    private static final float MAX_MULT = 20f;

    private BowDrawSpeedHandler() {}

    /**
     * Players only. The remaining-use count falls by one each tick; lowering it further speeds the
     * draw, raising it slows it.
     */
    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player p)) return;

        ItemStack stack = event.getItem();
        if (stack.isEmpty() || !(stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem)) return;
        if (!com.wellebex.glyphborn.itemroll.RollHelper.isRolled(stack)) return;
        if (!com.wellebex.glyphborn.itemroll.ItemRoller.appliesTo(stack)) return;

        var rule = com.wellebex.glyphborn.config.ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return;

        var tag = com.wellebex.glyphborn.util.ItemStackNbtUtil.read(stack);
        if (tag == null) return;

        float m = com.wellebex.glyphborn.attribute.AttributeNbt.getRollMul(tag, com.wellebex.glyphborn.attribute.PseudoAttributes.USE_SPEED);
        float a = com.wellebex.glyphborn.attribute.AttributeNbt.getRollAdd(tag, com.wellebex.glyphborn.attribute.PseudoAttributes.USE_SPEED);

        // Effective speed multiplier from the roll and rune bonuses; clamped below
        var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(stack);
        double eff = com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                1.0, m, a,
                runes.add(com.wellebex.glyphborn.attribute.PseudoAttributes.USE_SPEED),
                runes.mult(com.wellebex.glyphborn.attribute.PseudoAttributes.USE_SPEED)
        );
        // A NaN or infinite result falls back to 1x, which the EPS check then turns into no
        // change.
        if (!Float.isFinite((float) eff)) eff = 1.0;
        float mult = (float) eff;
        if (mult < MIN_MULT) mult = MIN_MULT;
        if (mult > MAX_MULT) mult = MAX_MULT;

        float additionalSpeed = mult - 1f;
        if (Math.abs(additionalSpeed) < EPS) return;

        int currentRemaining = event.getDuration();
        if (currentRemaining <= 0) return; // already will release this tick

        // Distribute the extra ticks evenly across ticks
        int useTimeOffset = -1;
        // From here additionalSpeed holds only the size of the change; the sign lives in
        // useTimeOffset, -1 to take ticks off, +1 to add them.
        if (additionalSpeed < 0) {
            useTimeOffset = 1;
            additionalSpeed = -additionalSpeed;
        }

        int duration = currentRemaining;
        // At 3x the loop takes 1 tick, then the half step and a gap of 2 each take 1 more on even
        // ticks, so extra ticks alternate 3 and 1.
        while (additionalSpeed > 1f) {
            duration += useTimeOffset;
            additionalSpeed -= 1f;
        }

        if (additionalSpeed > 0.5f) {
            if (p.tickCount % 2 == 0) {
                duration += useTimeOffset;
            }
            additionalSpeed -= 0.5f;
        }

        // A slower draw rounds the gap up, so the added ticks never cancel the countdown;
        // a gap that is whole but for float error (5.0000005 at x0.8) counts as whole
        float gap = 1f / Math.min(1f, additionalSpeed);
        if (Math.abs(gap - Math.round(gap)) < 1e-3f) gap = Math.round(gap);
        // The remainder here is above 0 and at most 0.5, so gap is at least 2. Floor makes a
        // faster draw step at least as often as asked.
        int mod = Math.max(1, (int) (useTimeOffset > 0 ? Math.ceil(gap) : Math.floor(gap)));
        if (p.tickCount % mod == 0) {
            duration += useTimeOffset;
        }

        // Clamp to the item's use duration
        int maxUse = stack.getUseDuration(p);
        // Keeps the count within 0..getUseDuration however many steps stacked up this tick.
        if (duration < 0) duration = 0;
        if (duration > maxUse) duration = maxUse;
        event.setDuration(duration);
    }
}
