package com.melrodex.newyear;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.item.SobaItem;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * 年越し — toshikoshi soba. Eaten on New Year's Eve it grants the
 * {@link ModEffects#TOSHIKOSHI toshikoshi} effect, which at dawn is exchanged for the new
 * year's gifts.
 */
public final class Toshikoshi {

    /** Three in-game days, in ticks. */
    public static final int SANGANICHI = 72000;

    private Toshikoshi() {
    }

    /**
     * Eaten on New Year's Eve, soba grants the toshikoshi effect for one day (amplifier 1 for
     * festive soba) and the toshikoshi advancement; at any other time only a notice is shown.
     */
    public static void onEaten(ServerPlayer player, ItemStack food) {
        // Only soba counts; any other food returns without effect.
        if (!(food.getItem() instanceof SobaItem soba)) {
            return;
        }
        ServerLevel overworld = player.server.overworld();
        if (!NewYearManager.isEveNight(overworld)) {
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.soba.not_eve").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        int amp = soba.festive() ? 1 : 0;
        ModAdvancements.grant(player, "toshikoshi");
        var current = player.getEffect(ModEffects.TOSHIKOSHI);
        // An existing effect is replaced only by a higher amplifier, so plain soba never
        // downgrades festive and repeat eating does not refresh the duration.
        if (current == null || current.getAmplifier() < amp) {
            // 24000 ticks is one in-game day, enough to last until the next dawn.
            player.addEffect(new MobEffectInstance(ModEffects.TOSHIKOSHI,
                    24000, amp, false, false, true));
        }
        player.sendSystemMessage(Component.translatable(soba.festive()
                ? "message.melrodex.soba.eve_festive"
                : "message.melrodex.soba.eve").withStyle(ChatFormatting.GOLD));
        overworld.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
    }

    /**
     * At dawn every player carrying the toshikoshi effect loses it along with all harmful
     * effects, is healed, and gains luck and health boost for {@link #SANGANICHI}, scaled by
     * the effect's amplifier.
     */
    public static void atDawn(ServerLevel level) {
        // Players in every dimension are checked, not just the level passed in.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            var crossed = player.getEffect(ModEffects.TOSHIKOSHI);
            if (crossed == null) {
                continue;
            }
            // Read the amplifier before the effect is removed below — it sizes the gifts.
            int amp = crossed.getAmplifier();
            player.removeEffect(ModEffects.TOSHIKOSHI);
            // The list is copied with toList before removing, since removing while streaming the
            // live effect map would fail.
            player.getActiveEffects().stream()
                    .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .map(MobEffectInstance::getEffect)
                    .toList()
                    .forEach(player::removeEffect);
            player.addEffect(new MobEffectInstance(MobEffects.LUCK,
                    SANGANICHI, 0, true, true, true));
            // Health boost uses the soba amplifier, while luck stays at level 0.
            player.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST,
                    SANGANICHI, amp, true, true, true));
            // Heals 4 for plain soba and 8 for festive.
            player.heal(4.0F + amp * 4.0F);
            player.sendSystemMessage(Component.translatable(
                    "message.melrodex.soba.crossed").withStyle(ChatFormatting.GOLD));
            // Particles go to the player's own level, which may differ from the level passed in.
            if (player.level() instanceof ServerLevel here) {
                here.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                        player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.4, 0.6, 0.4, 0.06);
            }
        }
    }
}
