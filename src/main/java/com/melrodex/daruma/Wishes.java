package com.melrodex.daruma;

import com.melrodex.MelroDex;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.network.Net;
import com.melrodex.network.PopPayload;
import com.melrodex.network.WishListPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The wish logic: curating what may be wished for, on whose behalf and
 * by how much progress, and the kaigen on fulfilment.
 *
 * <p>A wish is the gap between today and an advancement. Picking a wish
 * records it on the player; once the advancement is done, brushing the
 * daruma again paints the second eye.
 */
public final class Wishes {
    private Wishes() {}

    /** The wish for "anything new": done when any further advancement is finished. */
    public static final ResourceLocation ANY = MelroDex.id("anything_new");

    /** What the picker may offer, in order of preference. */
    private static final List<String> CURATED = List.of("minecraft:story/mine_diamond", "melrodex:gokujo",
            "minecraft:story/enter_the_nether", "melrodex:daikichi", "minecraft:story/enchant_item",
            "melrodex:toshigami", "minecraft:story/cure_zombie_villager", "melrodex:ichifuji",
            "minecraft:adventure/trade", "melrodex:shobu", "minecraft:husbandry/tame_an_animal",
            "melrodex:okuri", "minecraft:nether/find_fortress", "melrodex:hawatari",
            "minecraft:nether/obtain_blaze_rod", "melrodex:joya", "minecraft:story/follow_ender_eye",
            "minecraft:story/enter_the_end", "minecraft:end/kill_dragon", "minecraft:adventure/hero_of_the_village",
            "minecraft:adventure/totem_of_undying", "minecraft:nether/create_beacon", "minecraft:end/elytra",
            "minecraft:story/shiny_gear", "minecraft:husbandry/breed_an_animal", "minecraft:adventure/sniper_duel");

    /** How many curated choices the picker shows at most, before "anything new". */
    public static final int SHOWN = 11;

    /** Key of the mod's compound in the player's persistent data. */
    private static final String KEY = "melrodex:daruma";

    /** One row of the picker: the advancement, how to draw it, and what it is called. */
    public record Choice(ResourceLocation id, ItemStack icon, Component title, Component description) {}

    /**
     * The choices on offer for {@code player}: up to {@link #SHOWN} curated
     * steps they have not taken yet, plus "anything new".
     */
    public static List<Choice> choices(ServerPlayer player) {
        List<Choice> out = new ArrayList<>();
        for (String raw : CURATED) {
            // Checked before parsing so no more than SHOWN curated rows are offered; "anything
            // new" is added after and is never cut.
            if (out.size() >= SHOWN) break;
            ResourceLocation id = ResourceLocation.tryParse(raw);
            AdvancementHolder holder = id == null ? null : player.server.getAdvancements().get(id);
            // Unknown ids and advancements without display info are skipped, since the picker
            // needs an icon and title.
            if (holder == null || holder.value().display().isEmpty()) continue;
            // Steps this player already finished are not offered, which also keeps pick from
            // accepting them.
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) continue;
            DisplayInfo disp = holder.value().display().get();
            out.add(new Choice(id, disp.getIcon(), disp.getTitle(), disp.getDescription()));
        }
        out.add(new Choice(ANY,
                new ItemStack(ModItems.WISH_DARUMA.get()),
                Component.translatable("wish.melrodex.anything_new"),
                Component.translatable("wish.melrodex.anything_new.desc")));
        return out;
    }

    /** Advancements that are part of the ritual itself and do not count as "anything". */
    private static boolean ownStep(ResourceLocation id) {
        return id.equals(MelroDex.id("gankake"))
                || id.equals(MelroDex.id("kaigen"))
                || id.equals(MelroDex.id("daruma_kuyo"));
    }

    /**
     * How many displayed advancements {@code player} has finished, ritual steps
     * aside - the baseline behind "anything new".
     */
    public static int doneCount(ServerPlayer player) {
        int done = 0;
        for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) {
            // Only displayed advancements count, so recipe unlocks and other hidden ones never
            // move the baseline.
            if (holder.value().display().isEmpty() || ownStep(holder.id())) continue;
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) done++;
        }
        return done;
    }

    /** Has {@code wish}'s step been taken since it was made? */
    public static boolean cameTrue(ServerPlayer player, DarumaWish wish) {
        // Strictly greater: finishing nothing new since the pick, or only ritual steps, leaves the
        // count equal to the baseline.
        if (wish.wish().equals(ANY)) return doneCount(player) > wish.baseline();
        AdvancementHolder holder = player.server.getAdvancements().get(wish.wish());
        // An id that no longer resolves to an advancement can never come true, so such a wish
        // stays at one eye.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /**
     * One brush stroke at the daruma: a blank daruma opens the picker,
     * someone else's wish is left alone (and told so), one of yours that has
     * come true is granted, and the rest is met with a short status line.
     */
    public static void brush(ServerPlayer player, WishDarumaBlockEntity daruma) {
        int eyes = daruma.getBlockState().getValue(WishDarumaBlock.EYES);
        DarumaWish wish = daruma.wish();
        if (eyes == 0) {
            // The choices are built from this player's own progress.
            Net.toPlayer(player, new WishListPayload(daruma.getBlockPos(), choices(player)));
        } else if (eyes == 1 && wish != null && !wish.owner().equals(player.getUUID())) {
            // Only the owner may finish a wish.
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.daruma.not_yours", wish.ownerName()), true);
        } else if (eyes == 1 && wish != null && cameTrue(player, wish)) {
            kaigen(player, daruma, wish);
        } else if (eyes == 1) {
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.daruma.not_yet",
                    wish == null ? Component.literal("?") : wish.title()), true);
        } else {
            player.displayClientMessage(Component.translatable("message.melrodex.daruma.done"), true);
        }
    }

    /** Shows whose daruma it is and what it wishes for. */
    public static void status(ServerPlayer player, WishDarumaBlockEntity daruma) {
        int eyes = daruma.getBlockState().getValue(WishDarumaBlock.EYES);
        DarumaWish wish = daruma.wish();
        // A missing wish reads as blank even when eyes are painted, so the formatter never sees a
        // null title.
        Component line = eyes == 0 || wish == null
                ? Component.translatable("message.melrodex.daruma.blank")
                : Component.translatable(eyes == 2
                        ? "message.melrodex.daruma.status_done"
                        : "message.melrodex.daruma.status",
                        wish.ownerName(), wish.title());
        player.displayClientMessage(line, true);
    }

    /**
     * The picked wish from the client screen: validated against
     * {@link #choices} (so a client can only wish for something it was shown),
     * set into the block and recorded on the player as active.
     */
    public static void pick(ServerPlayer player, BlockPos pos, ResourceLocation wishId) {
        ServerLevel level = player.serverLevel();
        // Re-check reach and permission: the picker may have been open for a while.
        if (!player.canInteractWithBlock(pos, 1.0) || !level.mayInteract(player, pos)) return;
        if (!(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma)
                || !holdsBrush(player)) return;
        BlockState state = daruma.getBlockState();
        // A wish placed by someone else while the picker was open stays theirs:
        // nobody may overwrite what is already kept.
        if (state.getValue(WishDarumaBlock.EYES) != 0) return;
        // Rebuilding the choices from current progress also refuses a step finished since the
        // picker opened, and anything past the SHOWN cut.
        Choice choice = choices(player).stream().filter(c -> c.id().equals(wishId)).findFirst().orElse(null);
        if (choice == null) return; // never offered to this player: refuse quietly.

        ModAdvancements.grant(player, "gankake");
        DarumaWish wish = new DarumaWish(player.getUUID(),
                player.getGameProfile().getName(),
                wishId, choice.title(),
                wishId.equals(ANY) ? doneCount(player) : 0);

        // The eye state is set before the wish is stored, so the block entity receives the wish
        // after the state change.
        level.setBlock(pos, state.setValue(WishDarumaBlock.EYES, 1), Block.UPDATE_ALL);
        daruma.setWish(wish);
        daruma.paint(1);
        level.playSound(null, pos, ModSounds.FUDE_STROKE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        Vec3 eye = Vec3.atBottomCenterOf(pos).add(0, 1.15, 0);
        PopPayload.send(level, eye, "message.melrodex.daruma.pop_gan", 0xFFFFFF, 0.8F);
        player.displayClientMessage(Component.translatable(
                "message.melrodex.daruma.wished", choice.title())
                .withStyle(ChatFormatting.GOLD), false);

        List<String> active = active(player);
        // Guards against a duplicate id when the same step is wished on a second daruma, so one
        // removal clears it.
        if (!active.contains(wishId.toString())) {
            active.add(wishId.toString());
        }
        saveActive(player, active);
    }

    /**
     * The fulfilment of a wish: the second eye, a shower of gold, a title,
     * and - the first time this wish is granted - experience and luck.
     */
    private static void kaigen(ServerPlayer player, WishDarumaBlockEntity daruma, DarumaWish wish) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = daruma.getBlockPos();
        // The second eye is painted before the active list and rewards are touched, so a repeat
        // brush sees two eyes and does nothing.
        level.setBlock(pos, daruma.getBlockState().setValue(WishDarumaBlock.EYES, 2), Block.UPDATE_ALL);
        daruma.paint(2);

        Vec3 at = Vec3.atBottomCenterOf(pos).add(0, 0.8, 0);
        level.playSound(null, pos, ModSounds.FUDE_STROKE.get(), SoundSource.BLOCKS, 1.0F, 0.9F);
        level.playSound(null, pos, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.BLOCKS, 1.0F, 1.1F);
        level.playSound(null, pos, ModSounds.HAYASHI_DON.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z,
                40, 0.45, 0.5, 0.45, 0.05);
        PopPayload.send(level, at.add(0, 0.6, 0), "message.melrodex.daruma.pop_kaigen", 0xFFD54A, 1.2F);

        // Fade in 8 ticks, stay 50, fade out 18; the timing is sent before the texts so the new
        // title uses it.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 50, 18));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.melrodex.kaigen").withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("title.melrodex.kaigen.sub", wish.title())));

        ModAdvancements.grant(player, "kaigen");
        List<String> active = active(player);
        // Normally onAdvancement has already removed this id, so the remove is a no-op then; a
        // wish fulfilled without that event is still cleared here.
        active.remove(wish.wish().toString());
        saveActive(player, active);

        // Every kaigen grants the advancement and the show, but experience and luck come only once
        // per wish.
        if (firstTimeGranted(player, wish)) {
            ExperienceOrb.award(level, at, 60);
            // Luck lasts 24000 ticks, one in-game day at 20 ticks per second.
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 24000, 0, true, false, true));
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.daruma.granted", wish.title())
                    .withStyle(ChatFormatting.GOLD), false);
        } else {
            player.displayClientMessage(Component.translatable("message.melrodex.daruma.granted_again"), false);
        }
    }

    /**
     * One reward per wish: the same step granted again only gets a short
     * message. "Anything new" may be granted repeatedly, so it is rewarded
     * only when the done count has passed the highest count rewarded so far.
     */
    private static boolean firstTimeGranted(ServerPlayer player, DarumaWish wish) {
        CompoundTag data = data(player);
        if (wish.wish().equals(ANY)) {
            int now = doneCount(player);
            // Only a rise above the highest count already rewarded pays out, so re-wishing
            // "anything new" and finishing one step earns one reward. Example: rewarded at 12, now
            // 13, so the stored mark becomes 13 and a later wish must reach 14.
            if (now <= data.getInt("AnyCount")) return false;
            data.putInt("AnyCount", now);
            return true;
        }
        // getList gives a fresh empty list when "Granted" is absent, so it is put back explicitly
        // below; otherwise the first grant would be lost.
        ListTag granted = data.getList("Granted", Tag.TAG_STRING);
        String id = wish.wish().toString();
        for (int i = 0; i < granted.size(); i++) {
            if (granted.getString(i).equals(id)) return false;
        }
        granted.add(StringTag.valueOf(id));
        data.put("Granted", granted);
        return true;
    }

    private static boolean holdsBrush(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof FudeItem
                || player.getOffhandItem().getItem() instanceof FudeItem;
    }

    /**
     * A displayed advancement was won: resolve the player's active wishes for
     * it - the step's own and "anything new" both - and announce each one.
     */
    public static void onAdvancement(ServerPlayer player, AdvancementHolder holder) {
        // Hidden advancements never count toward doneCount, so ignoring them here keeps both views
        // of "anything new" in step.
        if (holder.value().display().isEmpty()) return; // hidden advancements such as recipe unlocks.
        List<String> active = active(player);
        String mine = holder.id().toString();
        int cameTrue = 0;
        // Each active wish resolved by this advancement adds one announcement, so a step wished
        // both by name and through "anything new" is announced twice.
        if (active.remove(mine)) cameTrue++;
        // Ritual steps cannot satisfy "anything new", matching doneCount, so granting gankake on a
        // pick never resolves that pick at once.
        if (!ownStep(holder.id()) && active.remove(ANY.toString())) cameTrue++;
        if (cameTrue == 0) return; // no active wish for this advancement.
        saveActive(player, active);
        for (int i = 0; i < cameTrue; i++) {
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.daruma.came_true",
                    holder.value().display().get().getTitle()).withStyle(ChatFormatting.GOLD), false);
        }
        player.serverLevel().playSound(null, player.blockPosition(),
                ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.PLAYERS, 0.8F, 1.25F);
    }

    /**
     * A wish daruma was offered up: grants the daruma_kuyo advancement and,
     * if the daruma carried the player's own wish, drops it from the active list.
     */
    public static void offered(@Nullable ServerPlayer player, ItemStack stack) {
        if (player == null || !stack.is(ModItems.WISH_DARUMA.get())) return;
        ModAdvancements.grant(player, "daruma_kuyo");
        DarumaWish wish = stack.get(ModDataComponents.DARUMA_WISH.get());
        // Only the owner's own wish is cleared; offering someone else's daruma still grants
        // daruma_kuyo.
        if (wish != null && wish.owner().equals(player.getUUID())) {
            List<String> active = active(player);
            if (active.remove(wish.wish().toString())) saveActive(player, active);
        }
        player.displayClientMessage(Component.translatable("message.melrodex.daruma.kuyo"), true);
    }

    // -- per-player persistent data ---------------------------------------

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persisted = PlayerData.of(player);
        // Creates the compound on first use so getCompound returns the stored tag that later puts
        // write into, not a throwaway empty one.
        if (!persisted.contains(KEY, Tag.TAG_COMPOUND)) {
            persisted.put(KEY, new CompoundTag());
        }
        return persisted.getCompound(KEY);
    }

    private static List<String> active(ServerPlayer player) {
        // Reading copies the ids into a new list; edits reach the player only through saveActive.
        ListTag list = data(player).getList("Wishes", Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getString(i));
        }
        return out;
    }

    private static void saveActive(ServerPlayer player, List<String> wishes) {
        ListTag list = new ListTag();
        for (String wish : wishes) {
            list.add(StringTag.valueOf(wish));
        }
        // Replaces the whole "Wishes" list, so callers must pass the full list and not just the
        // change.
        data(player).put("Wishes", list);
    }
}
