/*
 * Runs spinning-top matches between a player's top and a top thrown by a nearby child villager. A
 * player's top moves through three states held in KomaEntity fields: searching, then a pending
 * challenger walking over, then a rival link set on both tops once the child throws. tick advances
 * these states, and onFallen, onRemoved and onGone end them, with decide settling a result while
 * one top still spins. The static BUSY map, keyed by villager UUID with an expiry game time, keeps
 * one child claimed by a single challenge or match. whileSleeping and refreshBoon grant an award
 * and a mining-speed boon kept in player data.
 */
package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModParticles;
import com.melrodex.util.PlayerData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * コマの対戦。
 *
 * プレイヤーの回すコマに、近くの子どもの村人が勝負を挑む。
 * 子は自分のコマを投げ、先に倒れた方が負け。持ち主が勝てば子のコマが賞品になる。
 */
public final class Koma {

    /** その子が最後に勝負を挑んだ日（オーバーワールドの日数） */
    private static final String CHALLENGE_DAY = "melrodex:koma_day";
    /** お年玉を最後に授けた日 + 1 */
    private static final String BOON_DAY = "melrodex_koma_boon_day";
    /** お年玉の効果が切れる game time */
    private static final String BOON_UNTIL = "melrodex:koma_boon_until";
    /**
     * Horizontal reach of the challenger search box; its vertical reach is fixed at 4 blocks.
     */
    private static final double NOTICE = 12.0;
    private static final double PRESENT = 24.0;
    /** 子ごとの占有：その子がいつまで別のコマと関わっているか（game time） */
    private static final Map<UUID, Long> BUSY = new HashMap<>();
    /**
     * The expiry lets busy() drop a child's claim after 90 seconds even if no cleanup path removes
     * it.
     */
    private static final long BUSY_FOR = 1800L; // 90秒

    private Koma() {}

    /** 回っているコマの毎 tick 処理：観戦・歩み寄り・挑戦者探し */
    static void tick(ServerLevel level, KomaEntity top) {
        // Child tops never drive matchmaking; all searching, approaching and spectating is run
        // from the player's top.
        if (top.childTop) return;
        // A linked match takes priority: spectators are refreshed every 10 ticks and no new search
        // starts.
        if (top.rival != null) { // 対戦中：近くの子が観戦に来る
            if (top.tickCount % 10 == 0) watch(level, top);
            return;
        }
        // A pending challenger is handled every tick so the child's walk and the time-out counter
        // keep moving.
        if (top.challenger != null) { approach(level, top); return; }
        // 挑戦者探し：着地から少し経ち、勢いよく回っていて、持ち主がいる
        if (top.tickCount % 20 == 0 && top.tickCount - top.landTick > 30
                && top.omega() > 60f && player(level, top) != null) {
            // Runs at most once a second, only after the top has been down over 30 ticks, spins
            // above 60 and its owner is found in this level.
            lookForChallenger(level, top);
        }
    }

    /** 澄んで（止まって見えるほど安定して）回るコマ：進捗と、正月の間のお年玉 */
    static void whileSleeping(ServerLevel level, KomaEntity top) {
        if (top.childTop) return;
        ServerPlayer player = player(level, top);
        // Owner must be within 24 blocks, compared squared as 576 to avoid a square root.
        if (player == null || player.distanceToSqr(top) > 24 * 24) return;
        // Exact equality makes this fire once, on the tick the stable-spin counter reaches 100.
        if (top.sleepTicks == 100) {
            ModAdvancements.grant(player, "sumu");
            PopPayload.send(level, top.position().add(0, 0.75, 0),
                    "message.melrodex.koma.pop_sumu", 0xE8F4FF, 1f);
        }
        // The boon needs a longer stable spin of 200 ticks and is offered only while
        // Hatsuyume.firstDays holds for the player.
        if (top.sleepTicks == 200 && Hatsuyume.firstDays(player)) {
            CompoundTag gift = PlayerData.of(player); // 1日に一度だけ
            long curDay = day(level);
            // The stored value is the overworld day plus one, so a second stable spin on the same
            // day returns here without granting again.
            if (gift.getLong(BOON_DAY) == curDay + 1) return;
            gift.putLong(BOON_DAY, curDay + 1);
            // 再ログイン後も続くよう期限を記録する（1日分）
            gift.putLong(BOON_UNTIL, level.getGameTime() + 24000L);
            boon(player, 24000);
            player.sendSystemMessage(Component.translatable("message.melrodex.koma.boon")
                    .withStyle(ChatFormatting.GOLD));
            PopPayload.send(level, top.position().add(0, 1, 0),
                    "message.melrodex.koma.pop_boon", 0xFFE47A, 1.2f);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                    top.getX(), top.getY() + 0.3, top.getZ(), 24, 0.3, 0.2, 0.3, 0.04);
        }
    }

    /** お年玉：採掘速度上昇を与える */
    private static void boon(ServerPlayer player, int duration) {
        // Amplifier 0 gives the first level of Haste; the three flags mark it ambient, with
        // particles and an icon shown.
        var boon = new MobEffectInstance(MobEffects.DIG_SPEED, duration, 0, true, true, true);
        boon.getCures().clear(); // ミルクなどで解除されないように
        player.addEffect(boon);
    }

    /** 再ログインで加護が切れていたら、残りの時間で渡し直す */
    public static void refreshBoon(ServerPlayer player) {
        long until = PlayerData.of(player).getLong(BOON_UNTIL);
        long remaining = until - player.level().getGameTime();
        // Reapplies only when 40 to 24000 ticks remain and Haste is absent; e.g. expiry 50000 at
        // game time 38000 gives 12000 ticks, and the bound keeps the int cast in range.
        if (remaining > 40 && remaining <= 24000 && !player.hasEffect(MobEffects.DIG_SPEED)) {
            boon(player, (int) remaining);
        }
    }

    /** 対戦中のぶつかり合い：子のコマなら、ときどき子が声を上げる */
    static void onClash(ServerLevel level, KomaEntity a, KomaEntity b, float intensity) {
        // Weak hits and hits between tops that are not each other's rival are ignored; only a's
        // rival link is checked.
        if (intensity < 0.04f || a.rival == null || !a.rival.equals(b.getUUID())) return;
        KomaEntity childTop = a.childTop ? a : b.childTop ? b : null;
        // Only clashes involving a child top count, and then one in three produces a shout.
        if (childTop == null || level.random.nextInt(3) != 0) return;
        if (!(level.getEntity(childTop.child) instanceof Villager kid)) return;
        PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                "message.melrodex.koma.pop_go", 0xFFFFFF, 0.9f);
    }

    /** コマが倒れた：挑戦待ちは取り消し、対戦中なら回っている相手の勝ち */
    static void onFallen(ServerLevel level, KomaEntity top) {
        // A waiting challenger gives up with a sigh because the top fell before the match began.
        if (top.challenger != null) cancelChallenge(level, top, true);
        // The rival wins only if it is still spinning; if it also fell or is gone, the match is
        // dissolved with no winner.
        if (top.rival != null && level.getEntity(top.rival) instanceof KomaEntity foe && foe.isSpinning()) {
            decide(level, foe, top, false);
        } else if (top.rival != null) {
            unlink(level, top);
        }
    }

    /** コマが取り除かれた：持ち主のコマなら相手の不戦勝、それ以外は対戦を解消 */
    static void onRemoved(ServerLevel level, KomaEntity top) {
        if (top.challenger != null) cancelChallenge(level, top, false);
        if (top.rival == null) {
            if (top.childTop) free(top.child);
            return;
        }
        KomaEntity foe = level.getEntity(top.rival) instanceof KomaEntity k ? k : null;
        // Only removing the player's top forfeits; removing the child's top just ends the match
        // with a puzzled shout from the child.
        if (!top.childTop && foe != null && foe.isSpinning()) {
            decide(level, foe, top, true); // 不戦勝
        } else {
            if (top.childTop && top.child != null
                    && level.getEntity(top.child) instanceof Villager kid) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                        "message.melrodex.koma.pop_huh", 0xFFFFFF, 0.9f);
            }
            unlink(level, top);
        }
    }

    /** コマが消えたときの後片付け */
    static void onGone(ServerLevel level, KomaEntity top) {
        // Final cleanup releases every claim this top holds: challenger, match links, its own
        // child and its match child.
        if (top.challenger != null) cancelChallenge(level, top, false);
        if (top.rival != null) unlink(level, top);
        if (top.childTop) free(top.child);
        free(top.matchChild);
    }

    // ---- 対戦の解消 ----

    private static void unlink(ServerLevel level, KomaEntity top) {
        // Clears both sides of the rival link and releases the children claimed by either top, so
        // neither is left pointing at the other.
        KomaEntity foe = top.rival != null && level.getEntity(top.rival) instanceof KomaEntity k ? k : null;
        if (foe != null) {
            foe.rival = null;
            if (foe.childTop) free(foe.child);
            free(foe.matchChild); foe.matchChild = null;
        }
        if (top.childTop) free(top.child);
        free(top.matchChild); top.matchChild = null;
        top.rival = null;
    }

    private static void free(@Nullable UUID child) {
        if (child != null) BUSY.remove(child);
    }

    /** 子が別のコマに占有されているか（期限切れは掃除しつつ） */
    private static boolean busy(ServerLevel level, UUID child) {
        // Expired claims are removed lazily here rather than on a timer.
        Long until = BUSY.get(child);
        if (until == null) return false;
        if (until > level.getGameTime()) return true;
        BUSY.remove(child);
        return false;
    }

    // ---- 挑戦者探しと歩み寄り ----

    private static void lookForChallenger(ServerLevel level, KomaEntity top) {
        // Picks the nearest eligible child: awake, AI-driven, not riding, not claimed, not already
        // challenged this overworld day, and with line of sight to the top.
        long day = day(level);
        Villager best = null; double bestDist = Double.MAX_VALUE;
        // 起きていて手の空いている子どもの村人だけ
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                new AABB(top.blockPosition()).inflate(NOTICE, 4, NOTICE),
                c -> c.isAlive() && c.isBaby() && !c.isSleeping() && !c.isNoAi() && !c.isPassenger()
                        && !busy(level, c.getUUID()))) {
            var data = v.getPersistentData();
            if (data.contains(CHALLENGE_DAY) && data.getLong(CHALLENGE_DAY) == day) continue;
            if (!v.hasLineOfSight(top)) continue;
            double d = v.distanceToSqr(top);
            if (d < bestDist) { bestDist = d; best = v; }
        }
        if (best == null) return;
        // The child is stamped with today, claimed for BUSY_FOR ticks and set as challenger with a
        // fresh approach counter.
        best.getPersistentData().putLong(CHALLENGE_DAY, day);
        BUSY.put(best.getUUID(), level.getGameTime() + BUSY_FOR);
        top.challenger = best.getUUID();
        top.challengeTicks = 0;
        PopPayload.send(level, best.getEyePosition().add(0, 0.6, 0),
                "message.melrodex.koma.pop_notice", 0xFFE070, 1.1f);
    }

    private static void approach(ServerLevel level, KomaEntity top) {
        // A dead or unloaded child counts as gone.
        Villager kid = level.getEntity(top.challenger) instanceof Villager v && v.isAlive() ? v : null;
        // 子がいない・遠すぎる・時間切れならあきらめる
        if (kid == null || kid.distanceToSqr(top) > 24 * 24 || ++top.challengeTicks > 240) {
            cancelChallenge(level, top, false);
            return;
        }
        // コマから少し離れた位置に立たせる
        final double standOff = 2.4;
        Vec3 pos = top.position();
        Vec3 away = kid.position().subtract(pos).multiply(1, 0, 1);
        // The goal lies 2.4 blocks from the top on the child's side, horizontally; if the child
        // stands right above the top, the +x side is used.
        Vec3 spot = pos.add(away.lengthSqr() < 1.0e-4 ? new Vec3(standOff, 0, 0) : away.normalize().scale(standOff));
        // The walk target is reissued on ticks 1, 11, 21 and so on rather than every tick.
        if (top.challengeTicks % 10 == 1) walk(kid, spot, 0.7f);
        look(kid, top);

        double dist = kid.distanceTo(top);
        boolean there = dist < 3.4;
        // The match starts when the child is within 3.4 blocks after 25 ticks, or within 8 blocks
        // once 200 ticks pass; otherwise 200 ticks cancel the challenge.
        if ((there && top.challengeTicks > 25) || (top.challengeTicks > 200 && dist < 8)) {
            // 挑戦成立：子が自分のコマを投げて対戦開始
            kid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            kid.getNavigation().stop();
            PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                    "message.melrodex.koma.pop_shobu", 0xFFE070, 1.3f);
            // The seed depends only on the child's UUID and the overworld day, so one child gets
            // the same paint throughout a day.
            long seed = kid.getUUID().getMostSignificantBits() ^ (day(level) * -0x61C8864680B583EBL);
            KomaEntity enemy = KomaEntity.childThrow(level, kid, pos, KomaPaint.forChild(seed));
            // The rival link is set on both tops; the child's BUSY claim is not removed and now
            // belongs to the match through matchChild.
            enemy.rival = top.getUUID();
            top.rival = enemy.getUUID();
            top.matchChild = kid.getUUID();
            top.challenger = null;
            ServerPlayer player = player(level, top);
            if (player != null) player.displayClientMessage(
                    Component.translatable("message.melrodex.koma.challenge")
                            .withStyle(ChatFormatting.GOLD), true);
        } else if (top.challengeTicks > 200) {
            cancelChallenge(level, top, false);
        }
    }

    private static void cancelChallenge(ServerLevel level, KomaEntity top, boolean sigh) {
        UUID id = top.challenger;
        top.challenger = null;
        if (id == null) return;
        BUSY.remove(id);
        if (sigh && level.getEntity(id) instanceof Villager kid)
            PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_aww", 0xFFFFFF, 0.9f);
    }

    // ---- 観戦：近くの子が対戦の周りに集まる ----

    private static void watch(ServerLevel level, KomaEntity top) {
        // If the rival top is missing the match is dissolved instead of watched.
        if (!(level.getEntity(top.rival) instanceof KomaEntity foe)) { unlink(level, top); return; }
        // Spectators gather around the midpoint between the two tops.
        Vec3 arena = top.position().add(foe.position()).scale(0.5);
        if (foe.child != null && level.getEntity(foe.child) instanceof Villager theirs)
            look(theirs, foe); // 相手の子は自分のコマを見る
        int n = 0;
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                new AABB(top.blockPosition()).inflate(10, 3, 10),
                c -> c.isAlive() && c.isBaby() && !c.isSleeping() && !c.isNoAi() && !busy(level, c.getUUID()))) {
            // n is incremented before the test, so the loop stops on the fifth child and at most
            // four spectators move.
            if (n++ >= 4) break; // 観客は4人まで
            Vec3 from = v.position().subtract(arena).multiply(1, 0, 1);
            Vec3 dir = from.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : from.normalize();
            // A child more than 3.4 blocks from the midpoint walks to a point 2.8 blocks out on
            // its own side, forming a ring.
            if (from.length() > 3.4) walk(v, arena.add(dir.scale(2.8)), 0.6f); // 遠ければ輪の位置まで歩く
            look(v, top);
        }
    }

    // ---- 決着 ----

    private static void decide(ServerLevel level, KomaEntity winner, KomaEntity loser, boolean forfeit) {
        // Links are cleared and both children released before any outcome, so every decided match
        // frees its claims even when neither branch below applies.
        winner.rival = null;
        loser.rival = null;
        winner.won = true;
        free(winner.childTop ? winner.child : winner.matchChild);
        free(loser.childTop ? loser.child : loser.matchChild);
        winner.matchChild = null; loser.matchChild = null;

        // Outcomes are produced only for a child top against a player's top; two tops of the same
        // kind get no reaction.
        if (winner.childTop && !loser.childTop) {
            // —— 子のコマの勝ち：子が喜び、持ち主に負けを知らせる
            Villager kid = winner.child != null && level.getEntity(winner.child) instanceof Villager v ? v : null;
            if (kid != null) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                        forfeit ? "message.melrodex.koma.pop_huh" : "message.melrodex.koma.pop_yatta",
                        0xFFE070, 1.25f);
                level.playSound(null, kid.getX(), kid.getEyeY(), kid.getZ(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1f, 1.7f);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, kid.getX(), kid.getEyeY() + 0.3, kid.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
                kid.getJumpControl().jump();
            }
            ServerPlayer player = player(level, loser);
            if (player != null) player.displayClientMessage(Component.translatable(
                    "message.melrodex.koma.lost").withStyle(ChatFormatting.YELLOW), true);
        } else if (loser.childTop && !winner.childTop) {
            // —— 持ち主のコマの勝ち：子のコマが賞品として持ち主へ飛ぶ（近くにいなければその場に落ちる）
            Villager kid = loser.child != null && level.getEntity(loser.child) instanceof Villager v ? v : null;
            ServerPlayer player = player(level, winner);
            Vec3 from = loser.position().add(0, 0.25, 0);
            // The prize is copied before the child's top is discarded.
            ItemStack prize = loser.getItem().copy();
            loser.discard();
            if (kid != null) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                        "message.melrodex.koma.pop_maitta", 0xFFFFFF, 1.25f);
                level.playSound(null, kid.getX(), kid.getEyeY(), kid.getZ(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1f, 1.6f);
            }
            // The prize flies to the owner only if they are in this level and within 32 blocks;
            // otherwise it drops where the top stood.
            if (player != null && player.level() == level && player.distanceToSqr(from) < 32.0 * 32.0) {
                // Horizontal speed covers the gap in 14 ticks, ignoring drag; the vertical term
                // adds 0.02 × 14 = 0.28 to lift against gravity.
                Vec3 d = player.position().add(0, 0.8, 0).subtract(from);
                int flight = 14;
                ItemEntity item = new ItemEntity(level, from.x, from.y, from.z, prize,
                        d.x / flight, (d.y + 0.02 * flight * flight) / flight, d.z / flight);
                // A 6-tick pickup delay lets the item leave the top's position before it can be
                // collected.
                item.setPickUpDelay(6);
                level.addFreshEntity(item);
                level.addFreshEntity(new ExperienceOrb(level, from.x, from.y, from.z, 6));
                ModAdvancements.grant(player, "shobu");
                player.sendSystemMessage(Component.translatable(
                        "message.melrodex.koma.won").withStyle(ChatFormatting.GOLD));
                PopPayload.send(level, winner.position().add(0, 0.8, 0),
                        "message.melrodex.koma.pop_win", 0xFFE070, 1.2f);
            } else {
                level.addFreshEntity(new ItemEntity(level, from.x, from.y, from.z, prize));
            }
        }
    }

    // ---- 小道具 ----

    @Nullable
    private static ServerPlayer player(ServerLevel level, KomaEntity top) {
        // Returns null when the top has no owner or the owner is not a server player in this
        // level.
        return top.owner != null && level.getPlayerByUUID(top.owner) instanceof ServerPlayer p ? p : null;
    }

    private static long day(ServerLevel level) {
        // Every dimension counts days from the overworld clock, and floorDiv keeps negative day
        // times rounding down.
        return Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L);
    }

    private static void walk(Villager v, Vec3 target, float speed) {
        // Sets the villager brain's walk goal with a close-enough distance of 0.
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, 0));
    }

    private static void look(Villager v, Entity target) {
        // Sets both the brain's look memory and the look control so the head turns at once.
        v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, false));
        v.getLookControl().setLookAt(target);
    }

    // ---- ライフサイクル ----

    public static void clear() {
        // Drops every claim; it empties the map shared by all tops.
        BUSY.clear();
    }
}
