/*
 * Applies status effects from the server configuration on rune extraction, and checks whether a
 * player's current effects forbid extraction. Both methods walk the same configured entry list and
 * resolve each effect id through the built-in registry.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.config.RuneExtractEffectConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * ルーン抜去時の一定確率で {@link com.wellebex.glyphborn.config.RuneExtractEffectConfig} を適用する。
 */
public final class RuneExtractEffectApplier {

    private RuneExtractEffectApplier() {}

    /**
     * 一覧のいずれかの効果を受けている場合、ルーン抜去を禁止する。
     *
     * @param player 対象プレイヤー
     * @return サーバー設定有効かつ該当効果があれば true
     */
    public static boolean isExtractionBlockedByActiveEffects(Player player) {
        // A disabled feature or an empty list never blocks extraction.
        if (!RuneExtractEffectConfig.featureEnabled() || RuneExtractEffectConfig.entries().isEmpty()) {
            return false;
        }
        for (RuneExtractEffectConfig.Entry e : RuneExtractEffectConfig.entries()) {
            // Ids missing from the registry are skipped rather than throwing, so one bad entry
            // cannot block extraction by itself.
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(e.effectId()).orElse(null);
            if (effect != null && player.hasEffect(effect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param random 確率用
     */
    public static void tryApply(Player player, RandomSource random) {
        if (player.level().isClientSide()) {
            return;
        }
        if (!RuneExtractEffectConfig.featureEnabled()) {
            return;
        }
        float c = RuneExtractEffectConfig.chance();
        if (c <= 0.0F || RuneExtractEffectConfig.entries().isEmpty()) {
            return;
        }
        // nextFloat is in [0, 1), so with chance 0.25 a roll of 0.24 applies the effects and 0.25
        // does not; a chance of 1 or more always applies.
        if (random.nextFloat() >= c) {
            return;
        }
        // A null player makes the server send the sound to every nearby player, including this
        // one.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS,
                1.2F,
                1.0F);
        // Every resolvable entry is applied in one go; an unknown id is skipped without stopping
        // the others.
        for (RuneExtractEffectConfig.Entry e : RuneExtractEffectConfig.entries()) {
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(e.effectId()).orElse(null);
            if (effect == null) {
                continue;
            }
            player.addEffect(new MobEffectInstance(effect, e.durationTicks(), e.amplifier()));
        }
    }
}
