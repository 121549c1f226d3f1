package com.melrodex.dream;

import com.melrodex.Config;
import com.melrodex.network.DreamPayload;
import com.melrodex.network.Net;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.time.LocalDate;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Hatsuyume, the first dream of the new year, and the boons the lucky dreams
 * grant for that year.
 */
public final class Hatsuyume {

    private static final String KEY = "melrodex_hatsuyume";

    /** How many days after the new year a dream can still be had. */
    public static final int WINDOW_DAYS = 3;

    private Hatsuyume() {}

    private static CompoundTag data(Player player) {
        CompoundTag root = PlayerData.of(player);
        // Creates the sub-tag on first use so later writes land in the stored compound rather than
        // a detached copy.
        if (!root.contains(KEY)) root.put(KEY, new CompoundTag());
        return root.getCompound(KEY);
    }

    private static int year(ServerPlayer player) {
        return NewYearData.get(player.serverLevel()).yearCount;
    }

    // ---- the dream ---------------------------------------------------------

    /**
     * Can this player dream tonight? Only in the first days of the year, and
     * only if they have not already dreamt this year.
     */
    public static boolean dreamNight(ServerPlayer player) {
        ServerLevel overworld = player.server.overworld();
        NewYearData ny = NewYearData.get(overworld);
        // A year count of 0 or an unset new-year day means no new year has happened yet, so no
        // dream is allowed.
        if (ny.yearCount <= 0 || ny.lastNewYearDay == Long.MIN_VALUE) return false;
        // Only a dream that was remembered sets "Dreamt"; a slipped dream leaves it unchanged so
        // the player can try again.
        if (data(player).getInt("Dreamt") == ny.yearCount) return false;
        return firstDays(player);
    }

    /**
     * Is this one of the first days of the current year? Uses the real date
     * in real-calendar mode, otherwise the Overworld's day count.
     */
    public static boolean firstDays(ServerPlayer player) {
        ServerLevel overworld = player.server.overworld();
        NewYearData ny = NewYearData.get(overworld);
        if (ny.yearCount <= 0 || ny.lastNewYearDay == Long.MIN_VALUE) return false;
        if (Config.NEW_YEAR_MODE.get() == Config.NewYearMode.REAL_CALENDAR) {
            LocalDate today = LocalDate.now();
            // Also requires the stored real year to equal today's, so a stale record from a
            // previous year does not open the window.
            return today.getYear() == ny.lastRealYear
                    && today.getMonthValue() == 1
                    && today.getDayOfMonth() <= WINDOW_DAYS;
        }
        // Uses the Overworld's time so all dimensions share one day count; days lastNewYearDay to
        // lastNewYearDay + 2 qualify.
        long day = Math.floorDiv(overworld.getDayTime(), 24_000L);
        return day >= ny.lastNewYearDay && day < ny.lastNewYearDay + WINDOW_DAYS;
    }

    /** Whether the player carries a Takarabune. */
    public static boolean hasTakarabune(Player player) {
        return player.getInventory().contains(new ItemStack(ModItems.TAKARABUNE.get()));
    }

    /** Server-side: roll the dream as the player settles down to sleep. */
    public static void tick(ServerPlayer player) {
        // Rolled after 20 ticks of sleep and kept pending until the player wakes.
        if (player.isSleeping() && player.getSleepTimer() == 20 && dreamNight(player)) {
            boolean ship = hasTakarabune(player);
            Dream dream = Dream.roll(player.getRandom(), ship);
            // Storing the ordinal relies on byId reading it back with the same enum order.
            data(player).putByte("Pending", (byte) dream.ordinal());
            Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), ship, false));
        }

        // Every 100 ticks, keep the boon effects showing.
        if (player.tickCount % 100 == 0) refreshBoons(player);
    }

    /**
     * A dream only counts if the player slept at least 100 ticks; otherwise
     * it slips away and can be tried again.
     */
    public static void onWake(net.minecraft.world.entity.player.Player sleeper) {
        if (!(sleeper instanceof ServerPlayer player)) return;
        CompoundTag data = data(player);
        if (!data.contains("Pending")) return;
        Dream dream = Dream.byId(data.getByte("Pending"));
        data.remove("Pending");

        // The wake check reads the sleep timer before it resets; under 100 ticks sends the dream
        // marked as slipped and records nothing.
        if (player.getSleepTimer() < 100) {
            Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), false, true));
            player.sendSystemMessage(Component.translatable("message.melrodex.dream.slipped")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            return;
        }
        remember(player, dream);
    }

    /** Server-side: records the dream for this year and applies its boons. */
    public static void remember(ServerPlayer player, Dream dream) {
        CompoundTag data = data(player);
        int year = year(player);
        data.putInt("Dreamt", year);
        com.melrodex.advancement.ModAdvancements.grant(player, "hatsuyume");
        if (dream == Dream.TRIPLE) {
            com.melrodex.advancement.ModAdvancements.grant(player, "ichifuji");
        }

        player.sendSystemMessage(Component.translatable("message.melrodex.dream.woke",
                        Component.translatable("dream.melrodex." + dream.id()))
                .withStyle(dream.lucky ? net.minecraft.ChatFormatting.GOLD
                        : net.minecraft.ChatFormatting.GRAY));

        if (!dream.lucky) {
            player.sendSystemMessage(Component.translatable("message.melrodex.dream.plain."
                    + dream.id()).withStyle(net.minecraft.ChatFormatting.GRAY));
            return;
        }

        // Plain dreams return before this point, so they leave any earlier boons untouched.
        data.putInt("Year", year);
        data.putBoolean("Fuji", dream.fuji());
        // Each lucky dream resets the Fuji save, giving a fresh once-per-year use.
        data.putBoolean("FujiUsed", false);
        data.putBoolean("Taka", dream.taka());
        data.putBoolean("Nasu", dream.nasu());

        if (dream.fuji()) {
            player.sendSystemMessage(Component.translatable("message.melrodex.dream.boon.fuji")
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
        if (dream.taka()) {
            player.sendSystemMessage(Component.translatable("message.melrodex.dream.boon.taka")
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
        if (dream.nasu()) {
            player.sendSystemMessage(Component.translatable("message.melrodex.dream.boon.nasu")
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
        refreshBoons(player);
    }

    /**
     * A boon holds only while the stored year matches the current one.
     */
    private static boolean boon(ServerPlayer player, String name) {
        CompoundTag data = data(player);
        // A stored year of 0 never grants a boon, even while the year count is still 0.
        return data.getInt("Year") == year(player) && data.getInt("Year") > 0 && data.getBoolean(name);
    }

    private static void refreshBoons(ServerPlayer player) {
        // Once the Fuji save is spent its icon stops being renewed, even though the Fuji flag
        // stays set.
        if (boon(player, "Fuji") && !data(player).getBoolean("FujiUsed"))
            show(player, ModEffects.FUJI);
        if (boon(player, "Taka")) show(player, ModEffects.TAKA);
        if (boon(player, "Nasu")) show(player, ModEffects.NASU);
    }

    /**
     * Short and renewable, so that the icon fades soon after the boon does.
     */
    private static void show(ServerPlayer player, Holder<MobEffect> effect) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || current.getDuration() < 160) {
            player.addEffect(new MobEffectInstance(effect, 300, 0, true, false, true));
        }
    }

    // ---- Fuji --------------------------------------------------------------

    /** The Fuji boon saves the player from death once per year. */
    public static boolean saveFromDeath(ServerPlayer player, DamageSource source) {
        // Damage that bypasses invulnerability, such as the void or commands, cannot be prevented.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (!boon(player, "Fuji")) return false;
        if (data(player).getBoolean("FujiUsed")) return false;
        // Marked used before healing, so a second lethal hit in the same tick is not saved again.
        data(player).putBoolean("FujiUsed", true);

        player.setHealth(1F);
        // Clear all harmful effects.
        player.getActiveEffects().stream()
                .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .map(MobEffectInstance::getEffect)
                .toList()
                .forEach(player::removeEffect);

        // Removed directly because refreshBoons would otherwise leave the icon until it ran out.
        player.removeEffect(ModEffects.FUJI); // it spends itself

        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0F, 1.1F);
        level.playSound(null, player.blockPosition(), ModSounds.NEW_YEAR_DAWN.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(),
                player.getY() + 1.0D, player.getZ(), 80, 0.5D, 0.8D, 0.5D, 0.2D);
        level.sendParticles(ModParticles.UME_PETAL.get(), player.getX(),
                player.getY() + 2.4D, player.getZ(), 30, 1.4D, 0.4D, 1.4D, 0.02D);

        // Title and subtitle announcing the save.
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(
                4, 40, 20));
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                Component.translatable("message.melrodex.dream.fuji_saved.sub")
                        .withStyle(net.minecraft.ChatFormatting.YELLOW)));
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                Component.translatable("message.melrodex.dream.fuji_saved")
                        .withStyle(net.minecraft.ChatFormatting.GOLD)));

        return true;
    }

    /** Sends a dream to the player's client. */
    public static void show(ServerPlayer player, Dream dream, boolean ship) {
        Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), ship, false));
    }
}
