/*
 * Registers the /melrodex command tree with Brigadier. Three branches need gamemaster permission:
 * one forces a New Year, one jumps every level to just after koshogatsu, and one shows a dream.
 * The status report has no permission check. Every branch except dream reads the shared
 * NewYearData kept in the overworld's storage, so callers in any dimension see the same year,
 * shrines and blessings. The newyear and status branches return the year count as the command
 * result.
 */
package com.melrodex.newyear;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.melrodex.dream.Dream;
import com.melrodex.dream.Hatsuyume;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** The {@code /melrodex} command: operator controls plus a public status report. */
public final class NewYearCommand {

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private NewYearCommand() {
    }

    /**
     * {@code /melrodex dream <name> [takarabune]} — show one dream to the calling
     * player. The {@code takarabune} branch shows it with the treasure ship.
     */
    private static int dream(CommandContext<CommandSourceStack> ctx, boolean ship)
            throws CommandSyntaxException {
        // The word argument accepts any text. The suggestions are only hints, so the loop below
        // does a linear match against each Dream id and shows the first hit.
        String id = StringArgumentType.getString(ctx, "dream");
        for (Dream dream : Dream.values()) {
            if (dream.id().equals(id)) {
                // getPlayerOrException throws when the source is not a player, such as the server
                // console. Brigadier then reports the error instead of showing anything.
                Hatsuyume.show(ctx.getSource().getPlayerOrException(), dream, ship);
                return 1;
            }
        }
        // This is reached only when no Dream id equals the typed word. The word is echoed back in
        // the failure message.
        ctx.getSource().sendFailure(Component.translatable(
                "commands.melrodex.dream.unknown", id));
        return 0;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("melrodex")
                .then(Commands.literal("newyear")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getServer().overworld();
                            // A day is 24000 ticks. floorDiv rounds negative times down as well,
                            // so 50000 gives day 2 and -1 gives day -1, not 0.
                            long day = Math.floorDiv(level.getDayTime(), 24000L);
                            NewYearData data = NewYearData.get(level);
                            // Today is stored as the turn day and the data is marked dirty, so it
                            // is written on the next save. Both happen before celebrate is called.
                            data.lastNewYearDay = day;
                            data.setDirty();
                            NewYearManager.celebrate(level, day);
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable(
                                            "commands.melrodex.newyear", data.yearCount),
                                    true);
                            // yearCount is read after celebrate has run, so the result and the
                            // message show whatever value celebrate leaves.
                            return data.yearCount;
                        }))
                .then(Commands.literal("koshogatsu")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getServer().overworld();
                            NewYearData data = NewYearData.get(level);
                            // MIN_VALUE is the fresh-world sentinel for lastNewYearDay. With no
                            // counted year or no recorded turn day, there is no koshogatsu to jump
                            // to.
                            if (data.yearCount <= 0 || data.lastNewYearDay == Long.MIN_VALUE) {
                                ctx.getSource().sendFailure(Component.translatable(
                                        "commands.melrodex.koshogatsu.no_year"));
                                return 0;
                            }
                            // The target time is 200 ticks past koshogatsuTime. It is applied to
                            // every loaded level so that all dimensions share one clock.
                            long dusk = NewYearManager.koshogatsuTime(data) + 200L;
                            for (ServerLevel l : ctx.getSource().getServer().getAllLevels()) {
                                l.setDayTime(dusk);
                            }
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("commands.melrodex.koshogatsu"),
                                    true);
                            return 1;
                        }))
                .then(Commands.literal("dream")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("dream", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(Dream.values()).map(Dream::id), builder))
                                .executes(ctx -> dream(ctx, false))
                                .then(Commands.literal("takarabune")
                                        .executes(ctx -> dream(ctx, true)))))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            ServerLevel overworld = source.getServer().overworld();
                            NewYearData data = NewYearData.get(overworld);
                            // A negative value selects the not_lunar line further down instead of
                            // a day count.
                            long toNew = NewYearManager.daysUntilNewYear(overworld);
                            // Math.max keeps the zodiac index at year 1 or later. A world with
                            // yearCount 0 therefore still names a valid eto key.
                            source.sendSuccess(() -> Component.translatable(
                                            "commands.melrodex.status.year", data.yearCount,
                                            Component.translatable("eto.melrodex."
                                                    + NewYearManager.etoIndex(
                                                            Math.max(1, data.yearCount)))),
                                    false);
                            source.sendSuccess(() -> toNew >= 0
                                    ? Component.translatable(
                                            "commands.melrodex.status.days", toNew)
                                    : Component.translatable(
                                            "commands.melrodex.status.not_lunar"), false);
                            source.sendSuccess(() -> Component.translatable(
                                            "commands.melrodex.status.homes",
                                            data.shrines().size(), data.blessings().size()),
                                    false);
                            // When standing inside a blessed home, say what it grants.
                            NewYearData.HomeBlessing here = source.getLevel() == overworld
                                    ? NewYearManager.blessingAt(overworld,
                                            BlockPos.containing(source.getPosition()))
                                    : null;
                            // here is null outside any blessed home. It is also null whenever the
                            // caller is in another dimension, because the lookup is made only
                            // against the overworld.
                            if (here != null) {
                                source.sendSuccess(() -> Component.translatable(
                                                "message.melrodex.toshigami.blessing",
                                                NewYearManager.describe(here))
                                        .withStyle(ChatFormatting.GOLD), false);
                            }
                            // The year count is returned as the command result, so command blocks
                            // and execute store can read it.
                            return data.yearCount;
                        })));
    }
}
