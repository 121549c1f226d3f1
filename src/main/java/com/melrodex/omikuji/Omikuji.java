/*
 * Tracks one omikuji draw per player per in-game day in that player's persistent tag data, applies
 * the rank's effects, and rewards eating the slip's lucky food. receive must run first, because it
 * writes the day stamp and the lucky item id and clears the eaten flag. drewToday and onEaten then
 * read those keys. tie works only from the Fortune it is given and does not touch the stored data.
 */
package com.melrodex.omikuji;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/** Daily omikuji bookkeeping: one slip per player per in-game day, its effects, tying the slip,
 *  and the reward for eating the day's lucky food. */
public final class Omikuji {

    private static final String DAY = "melrodex:omikuji_day";
    private static final String LUCKY = "melrodex:omikuji_lucky";
    private static final String LUCKY_EATEN = "melrodex:omikuji_lucky_eaten";

    private Omikuji() {}

    /**
     * The day index is day time divided by 24,000 ticks, so 50,000 gives day 2. floorDiv rounds
     * negative times down rather than toward zero.
     */
    private static long day(ServerPlayer player) {
        return Math.floorDiv(player.serverLevel().getDayTime(), 24_000L);
    }

    public static boolean drewToday(ServerPlayer player) {
        CompoundTag d = PlayerData.of(player);
        // The contains check keeps a player with no stored draw from counting as having drawn,
        // since a missing long would otherwise be read as day 0.
        return d.contains(DAY) && d.getLong(DAY) == day(player);
    }

    /** Applies a slip's blessing or its curse and stamps the day's draw. */
    public static void receive(ServerPlayer player, Fortune fortune) {
        CompoundTag d = PlayerData.of(player);
        d.putLong(DAY, day(player));
        d.putString(LUCKY, fortune.lucky().toString());
        // Clearing the eaten flag lets the new slip's lucky food pay out once, even if yesterday's
        // reward was claimed.
        d.remove(LUCKY_EATEN);

        // Durations are in ticks (6000 is five minutes at 20 ticks per second), and amplifier 1
        // means level II. Better ranks give longer or stronger luck.
        switch (fortune.rank()) {
            case 0 -> {
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 1));
                player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 2400, 0));
            }
            case 1 -> {
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 0));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 0));
            }
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 4800, 0));
            case 3 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 3600, 0));
            case 4 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 2400, 0));
            case 5 -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 6000, 0));
            // Rank 6 and any out-of-range rank fall here and get level II bad luck.
            default -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 6000, 1));
        }
    }

    /** Ties the slip: a curse is cast off and turned into luck, a blessing just gets a message. */
    public static void tie(ServerPlayer player, Fortune fortune) {
        ServerLevel level = player.serverLevel();
        if (fortune.isCurse()) {
            ModAdvancements.grant(player, "yakuotoshi");
            // Tying away a curse clears the bad luck and grants luck in its place.
            player.removeEffect(MobEffects.UNLUCK);
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, fortune.rank() == 6 ? 6000 : 3600,
                    fortune.rank() - Fortune.KYO));
            player.displayClientMessage(Component.translatable("message.melrodex.omikuji.tied_curse")
                    .withStyle(ChatFormatting.GOLD), true);
        } else {
            player.displayClientMessage(Component.translatable("message.melrodex.omikuji.tied_blessing"), true);
        }
        // Curses emit 16 sparkles and blessings 6.
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                player.getX(), player.getY() + 1.2, player.getZ(),
                fortune.isCurse() ? 16 : 6, 0.4, 0.3, 0.4, 0.03);
    }

    /** Day-luck reward when today's favorable food is eaten. */
    public static void onEaten(ServerPlayer player, ItemStack eaten) {
        CompoundTag d = PlayerData.of(player);
        // The reward needs today's draw and no earlier claim, so it pays at most once per received
        // slip.
        if (!drewToday(player) || d.getBoolean(LUCKY_EATEN)) return;
        ResourceLocation eatenId = BuiltInRegistries.ITEM.getKey(eaten.getItem());
        // The eaten item's registry id, as a string, must match the id written by receive.
        if (!eatenId.toString().equals(d.getString(LUCKY))) return;
        d.putBoolean(LUCKY_EATEN, true);
        player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 1));
        player.displayClientMessage(Component.translatable("message.melrodex.omikuji.lucky_eaten")
                .withStyle(ChatFormatting.GOLD), true);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.PLAYERS, 0.6F, 1.4F);
        player.serverLevel().sendParticles(ModParticles.GOLD_SPARKLE.get(),
                player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.4, 0.4, 0.4, 0.04);
    }
}
