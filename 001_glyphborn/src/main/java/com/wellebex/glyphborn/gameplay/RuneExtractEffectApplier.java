/*
 * Ties rune extraction to the status effects listed in RuneExtractEffectConfig. One check reports
 * whether the player already has any listed effect, and tryApply rolls the configured chance and,
 * on success, plays a sound and applies every listed effect. Both look up each entry id in Forge's
 * MOB_EFFECTS registry and skip ids it does not resolve.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.config.RuneExtractEffectConfig;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class RuneExtractEffectApplier {
    private RuneExtractEffectApplier() {}

    /** 判断：玩家是否存在会阻断符文拆卸的状态效果。 */
    public static boolean isExtractionBlockedByActiveEffects(Player player) {
        if (!RuneExtractEffectConfig.featureEnabled() || RuneExtractEffectConfig.entries().isEmpty()) {
            return false;
        }

        for (RuneExtractEffectConfig.Entry entry : RuneExtractEffectConfig.entries()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(entry.effectId());
            if (effect != null && player.m_21023_(effect)) {
                return true;
            }
        }
        return false;
    }

    /** 尝试：在符文拆卸命中时应用完整负面状态语义包（音效 + 多效果）。 */
    public static void tryApply(Player player, RandomSource random) {
        if (player.m_9236_().m_5776_()) {
            return;
        }
        if (!RuneExtractEffectConfig.featureEnabled()) {
            return;
        }

        float chance = RuneExtractEffectConfig.chance();
        // A chance of zero or less turns the roll off even when the feature is enabled.
        if (chance <= 0.0F || RuneExtractEffectConfig.entries().isEmpty()) {
            return;
        }
        // The roll goes on only when the random value is below chance, e.g. with chance 0.25 a
        // value of 0.1 applies the effects and 0.3 exits.
        if (random.m_188501_() >= chance) {
            return;
        }

        // The sound plays before any effect lookup, so it is heard even if no entry resolves.
        player.m_9236_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_215762_,
                SoundSource.PLAYERS,
                1.2F,
                1.0F);

        for (RuneExtractEffectConfig.Entry entry : RuneExtractEffectConfig.entries()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(entry.effectId());
            if (effect == null) {
                continue;
            }
            player.m_7292_(new MobEffectInstance(effect, entry.durationTicks(), entry.amplifier()));
        }
    }
}
