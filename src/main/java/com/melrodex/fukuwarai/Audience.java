/*
 * Runs the server-side crowd for a fukuwarai table. It pulls nearby villagers into an arc around
 * the table and finds which villagers and mochi rabbits can see the table top. Those watchers then
 * react to an extreme result, protest a cheat, or laugh with staggered sounds, hops and client
 * effects. laugh turns the watchers, plus other players who can see the table, into a Result, and
 * reward turns that into advancements, experience once per day and a delayed Luck effect once per
 * day. Every delayed step goes through the static LATER queue, which is stamped with overworld
 * game time and only drains when tick is called.
 */
package com.melrodex.fukuwarai;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.network.FukuwaraiFxPayload;
import com.melrodex.network.Net;
import com.melrodex.network.PopPayload;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder; the only mutable state is LATER, which is shared by every level and every
 * table.
 */
public final class Audience {

    /** 台を見ていると数える距離 */
    public static final double RANGE = 12.0D;

    /** 寄ってくる距離 */
    public static final double GATHER_RANGE = 16.0D;

    /** 一度に寄ってくる村人の上限 */
    private static final int MAX_CROWD = 10;

    /** 幸運を与えた日の印 */
    public static final String LUCK_DAY = "melrodex_fukuwarai_day";

    /** 経験値を与えた日の印 */
    public static final String XP_DAY = "melrodex_fukuwarai_xp_day";

    /** 美人の顔で得る経験値 */
    public static final int BIJIN_XP = 25;

    /** 幸運の効果時間（tick） */
    public static final int LUCK_DURATION = 24000;

    /**
     * Pending delayed actions, kept in insertion order; entries run and are removed in tick, or
     * are dropped unrun by clear.
     */
    private static final List<Later> LATER = new ArrayList<>();

    /** プレイヤー側の両脇に空ける角度（度） */
    private static final double FREE_SIDE = 50.0D;

    /**
     * time is an absolute overworld game time, not a delay.
     */
    private record Later(long time, Runnable action) {}

    private Audience() {
    }

    // region 集める

    public static void gather(final ServerLevel level, final BlockPos table, final Direction facing) {
        // Nobody is gathered while a raid covers the table position.
        if (level.isRaided(table)) {
            return;
        }
        // Gathering is measured from the bottom centre of the table block, while sight checks in
        // watchers use the table top.
        final Vec3 c = Vec3.atBottomCenterOf(table);
        // 近い順に上限まで
        List<AbstractVillager> crowd = level.getEntitiesOfClass(AbstractVillager.class,
                new AABB(table).inflate(GATHER_RANGE, 5.0D, GATHER_RANGE),
                candidate -> candidate.isAlive() && !candidate.isSleeping() && !candidate.isNoAi()
                        && !candidate.isPassenger() && !candidate.isTrading() && !busy(candidate));
        // Sorting nearest first means the truncation below keeps the closest villagers; for
        // example, 14 candidates become the 10 nearest.
        crowd.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(c)));
        if (crowd.size() > MAX_CROWD) {
            crowd = new ArrayList<>(crowd.subList(0, MAX_CROWD));
        }
        final int n = crowd.size();
        if (n == 0) {
            return;
        }
        // プレイヤー側から回った角度の順に並べ、弧の上へ順に割り当てる
        final double playerSide = Math.toDegrees(Math.atan2(facing.getStepZ(), facing.getStepX()));
        // Re-sorting by angle measured from the player side, wrapped into 0..360, assigns
        // neighbouring villagers to neighbouring slots, so their paths do not cross the circle.
        crowd.sort(Comparator.comparingDouble(
                candidate -> Mth.positiveModulo(Math.toDegrees(Math.atan2(
                        candidate.getZ() - c.z, candidate.getX() - c.x)) - playerSide, 360.0D)));
        // 360 - 2*50 = 260 degrees of usable arc.
        final double arc = 360.0D - 2 * FREE_SIDE; // プレイヤー側は空けておく
        for (int i = 0; i < n; i++) {
            final AbstractVillager v = crowd.get(i);
            // Each villager gets the centre of an equal share of the arc. With n = 4 and
            // playerSide 90, the slots are 172.5, 237.5, 302.5 and 367.5 degrees, so each stays 50
            // degrees clear on both sides of the player direction.
            final double a = Math.toRadians(playerSide + FREE_SIDE + arc * (i + 0.5D) / n);
            // 子供は内側、大人は交互に二列
            final double r = v.isBaby() ? 2.0D : 2.9D + (i % 2) * 0.45D;
            final Vec3 spot = new Vec3(c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r);
            // A villager within 0.9 blocks of its spot counts as arrived and is halted rather than
            // sent walking.
            if (Math.sqrt(v.distanceToSqr(spot)) > 0.9D) {
                walk(v, spot);
            } else {
                stop(v);
            }
            // Every gathered villager is turned to the table, including those already in place.
            look(v, table);
        }
    }

    /**
     * Only Villager has these activity checks; any other AbstractVillager is never considered
     * busy.
     */
    private static boolean busy(final AbstractVillager v) {
        if (v instanceof Villager villager) {
            final Brain<Villager> brain = villager.getBrain();
            // 逃げている・隠れている・襲撃中の村人は呼ばない
            return brain.isActive(Activity.PANIC) || brain.isActive(Activity.HIDE)
                    || brain.isActive(Activity.RAID) || brain.isActive(Activity.PRE_RAID);
        }
        return false;
    }

    /**
     * 村人は Brain の歩行目標で、それ以外はナビゲーションで歩かせる。
     */
    private static void walk(final AbstractVillager v, final Vec3 spot) {
        if (v instanceof Villager villager) {
            // Speed 0.55 with a completion range of 0, so the brain aims for the exact spot.
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(spot, 0.55F, 0));
        } else {
            v.getNavigation().moveTo(spot.x, spot.y, spot.z, 0.55D);
        }
    }

    private static void stop(final AbstractVillager v) {
        if (v instanceof Villager villager) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        }
        // Navigation is stopped for every kind of villager, while the brain memory is cleared only
        // for Villager.
        v.getNavigation().stop();
    }

    /**
     * A Villager gets both the brain look target and direct look control; the brain memory alone
     * would leave the look control untouched.
     */
    private static void look(final LivingEntity e, final BlockPos table) {
        if (e instanceof Villager villager) {
            // Brain の視線目標も台に向ける
            villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(table));
        }
        if (e instanceof Mob mob) {
            mob.getLookControl().setLookAt(
                    table.getX() + 0.5D, table.getY() + 0.4D, table.getZ() + 0.5D);
        }
    }

    // endregion

    // region 笑う

    /**
     * 台の上が見える村人ともち兎を、近い順に返す。
     */
    static List<LivingEntity> watchers(final ServerLevel level, final BlockPos table) {
        // Target point sits 0.08 above the table surface height Fukuwarai.TOP, at the block's
        // horizontal centre.
        final Vec3 top = new Vec3(table.getX() + 0.5D, table.getY() + Fukuwarai.TOP + 0.08D,
                table.getZ() + 0.5D);
        final List<LivingEntity> out = new ArrayList<>();
        // The box is a coarse prefilter of ±12 horizontally and ±5 vertically; the check below
        // then trims it to a 12-block sphere around the top point.
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(table).inflate(RANGE, 5.0D, RANGE),
                candidate -> candidate.isAlive() && !candidate.isSleeping()
                        && (candidate instanceof AbstractVillager || candidate instanceof MochiUsagiEntity))) {
            if (e.distanceToSqr(top) > RANGE * RANGE) {
                continue;
            }
            if (sees(level, e, top, table)) {
                out.add(e);
            }
        }
        out.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(top)));
        return out;
    }

    private static boolean sees(final ServerLevel level, final Entity e, final Vec3 top,
                                final BlockPos table) {
        // Casts a ray from the eyes to the top point against block collision shapes, ignoring
        // fluids; reaching the point or hitting the table block itself both count as seeing it.
        final BlockHitResult hit = level.clip(new ClipContext(
                e.getEyePosition(), top, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(table);
    }

    /**
     * 出来が極端に悪いか良いときだけ、観衆のひとりが声を上げる。
     */
    public static void react(final ServerLevel level, final BlockPos table, final float beauty) {
        final List<LivingEntity> crowd = watchers(level, table);
        // Bounds are inclusive: a beauty of 0.25 or 0.8 gets no reaction, 0.2 gets a giggle and
        // 0.81 gets an admiring line.
        if (crowd.isEmpty() || beauty >= 0.25F && beauty <= 0.8F) {
            return;
        }
        // The speaker is picked at random, not the nearest watcher.
        final LivingEntity who = crowd.get(level.random.nextInt(crowd.size()));
        final boolean giggle = beauty < 0.25F;
        final Vec3 head = who.getEyePosition().add(0.0D, 0.55D, 0.0D);
        PopPayload.send(level, head,
                giggle ? "message.melrodex.fukuwarai.pop_pu" : "message.melrodex.fukuwarai.pop_oo",
                giggle ? 0xFFE08A : 0xFFFFFF, 0.7F);
        // Rabbits use the rabbit sound, a giggle uses the high-pitched yes voice, and otherwise
        // the ambient voice plays, higher pitched for babies.
        if (who instanceof MochiUsagiEntity) {
            level.playSound(null, who.getX(), who.getEyeY(), who.getZ(), SoundEvents.RABBIT_AMBIENT,
                    SoundSource.NEUTRAL, 0.6F, 1.7F);
        } else if (giggle) {
            voice(level, who, 0.55F, 1.75F);
        } else {
            level.playSound(null, who.getX(), who.getEyeY(), who.getZ(), voiceAmbient(who),
                    SoundSource.NEUTRAL, 0.6F, who.isBaby() ? 1.3F : 0.85F);
        }
        look(who, table);
    }

    // endregion

    // region いかさま

    /**
     * 近い三人までが、少しずつ間をあけて「ずるい」と言う。
     */
    public static void cheat(final ServerLevel level, final BlockPos table) {
        final List<LivingEntity> crowd = watchers(level, table);
        // The three nearest watchers at most, speaking at 0, 6 and 12 ticks.
        for (int i = 0; i < Math.min(3, crowd.size()); i++) {
            final LivingEntity who = crowd.get(i);
            later(level, i * 6, () -> {
                // Checked when the action runs, because the watcher can die during the delay.
                if (!who.isAlive()) {
                    return;
                }
                PopPayload.send(level, who.getEyePosition().add(0.0D, 0.55D, 0.0D),
                        "message.melrodex.fukuwarai.pop_zurui", 0xFF8A8A, 0.85F);
                // Wandering traders get their own refusal sound; a rabbit is not an
                // AbstractVillager, so it shows the popup silently.
                final SoundEvent no = who instanceof AbstractVillager v && !(v instanceof Villager)
                        ? SoundEvents.WANDERING_TRADER_NO : SoundEvents.VILLAGER_NO;
                if (who instanceof AbstractVillager) {
                    level.playSound(null, who.getX(), who.getEyeY(), who.getZ(), no,
                            SoundSource.NEUTRAL, 0.8F, who.isBaby() ? 1.5F : 1.1F);
                }
            });
        }
    }

    // endregion

    // region 祝儀

    public record Result(int laughers, float points, int roaring) {}

    /**
     * 観衆を笑わせ、笑った数と点を返す。台が見える近くの他のプレイヤーも数える。
     */
    public static Result laugh(final ServerLevel level, final BlockPos table, final Fukuwarai.Score score,
                               @Nullable final UUID author, @Nullable final ServerPlayer player) {
        // Laugh strength comes from the verdict and indexes LAUGHS later, clamped to 0..4.
        final int strength = score.verdict().laugh;
        final List<LivingEntity> crowd = watchers(level, table);
        int laughers = 0;
        int roaring = 0;
        float points = 0.0F;
        // Only the UUID is kept, so each delayed laugh can look the player up again when it runs.
        final UUID to = player == null ? null : player.getUUID();
        for (int i = 0; i < crowd.size(); i++) {
            final LivingEntity e = crowd.get(i);
            final boolean kid = e.isBaby() || e instanceof MochiUsagiEntity;
            // 子供は少し早く笑い出す
            final int delay = Math.max(2, 8 + i * 3 + level.random.nextInt(5) - (kid ? 4 : 0));
            later(level, delay, () -> laughOne(level, e, strength, kid, to, table));
            // Counts are made now, whether or not the delayed laugh later runs. Strength 0 scores
            // 1 per watcher; otherwise adults score the strength and kids 1.5 times it, so
            // strength 2 gives 2 and 3.
            points += strength == 0 ? 1.0F : strength * (kid ? 1.5F : 1.0F);
            laughers++;
            if (strength >= 3) {
                roaring++;
            }
        }
        // Other players count only when there is some laugh. The acting player, the author,
        // spectators and the dead are excluded, and a player counts only within 12 blocks of the
        // table centre and with sight of the top; a null author excludes no one.
        if (strength >= 1) {
            final Vec3 c = Vec3.atCenterOf(table);
            final Vec3 top = new Vec3(table.getX() + 0.5D, table.getY() + Fukuwarai.TOP + 0.08D,
                    table.getZ() + 0.5D);
            for (final ServerPlayer other : level.players()) {
                if (other != player && !other.getUUID().equals(author) && !other.isSpectator() && other.isAlive()
                        && !(other.distanceToSqr(c) > RANGE * RANGE) && sees(level, other, top, table)) {
                    // Players always add the plain strength, with no kid bonus.
                    points += (float) strength;
                    laughers++;
                    if (strength >= 3) {
                        roaring++;
                    }
                }
            }
        }
        return new Result(laughers, points, roaring);
    }

    /**
     * LAUGHS and PUPU hold indices into this array, and the index is what goes into the payload,
     * so reordering changes which line is shown.
     */
    public static final String[] LINES = {"pop_bravo", "pop_bijin", "pop_kusu", "pop_fufu", "pop_pu", "pop_ahaha",
            "pop_wahaha", "pop_hihi", "pop_onaka", "pop_pupu"};

    /** 笑いの強さごとに選べる LINES の番号 */
    private static final int[][] LAUGHS = {{0, 1}, {2, 3}, {4, 5}, {5, 6, 7}, {7, 8, 6}};

    /**
     * Index of "pop_pupu", which mochi rabbits always use.
     */
    private static final int PUPU = 9;

    private static void laughOne(final ServerLevel level, final LivingEntity e, final int strength,
                                 final boolean kid, @Nullable final UUID to, final BlockPos table) {
        // Skipped if the entity died or changed level while the laugh was waiting.
        if (!e.isAlive() || e.level() != level) {
            return;
        }
        final Vec3 head = e.getEyePosition().add(0.0D, 0.6D, 0.0D);
        // Strength 3, for example, picks among indices 5, 6 and 7.
        final int[] lines = LAUGHS[Mth.clamp(strength, 0, LAUGHS.length - 1)];
        final int line = e instanceof MochiUsagiEntity ? PUPU : lines[level.random.nextInt(lines.length)];
        // Kind 1 carries the chosen line index, and the last field is the strength plus one for
        // kids.
        Net.near(level, head, 48.0D, new FukuwaraiFxPayload(1, e.getId(), line, strength + (kid ? 1 : 0)));
        look(e, table);
        if (e instanceof MochiUsagiEntity) {
            level.playSound(null, e.getX(), e.getEyeY(), e.getZ(), SoundEvents.RABBIT_AMBIENT,
                    SoundSource.NEUTRAL, 0.8F, 1.8F);
            hop(e, 0.35D);
        } else if (strength == 0) {
            level.playSound(null, e.getX(), e.getEyeY(), e.getZ(),
                    e instanceof Villager ? SoundEvents.VILLAGER_CELEBRATE : SoundEvents.WANDERING_TRADER_YES,
                    SoundSource.NEUTRAL, 0.9F, kid ? 1.4F : 1.05F);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, e.getX(), e.getEyeY() + 0.3D, e.getZ(), 6,
                    0.3D, 0.25D, 0.3D, 0.02D);
            hop(e, 0.32D);
        } else {
            // 強いほど長く、少しずつ低くなる笑い声
            final int syllables = strength + 1 + (kid ? 1 : 0);
            final float base = (kid ? 1.95F : 1.55F) + level.random.nextFloat() * 0.2F;
            for (int s = 0; s < syllables; s++) {
                final float pitch = base - s * 0.05F;
                later(level, s * 3, () -> voice(level, e, 0.75F, pitch));
            }
            if (strength >= 3 && e instanceof Villager) {
                level.playSound(null, e.getX(), e.getEyeY(), e.getZ(), SoundEvents.VILLAGER_CELEBRATE,
                        SoundSource.NEUTRAL, 0.6F, kid ? 1.6F : 1.3F);
            }
            // Hops add up with strength: one at strength 2, a second at tick 9 for strength 3 and
            // a third at tick 18 for strength 4. hop skips any entity that is airborne at that
            // moment.
            if (strength >= 2) {
                hop(e, 0.3D);
            }
            if (strength >= 3) {
                later(level, 9, () -> hop(e, 0.28D));
            }
            if (strength >= 4) {
                later(level, 18, () -> hop(e, 0.3D));
            }
        }
        // Resolved at run time; the effect is sent only if the player is still online and in the
        // same level.
        final ServerPlayer target = to == null ? null : level.getServer().getPlayerList().getPlayer(to);
        if (target != null && target.level() == level) {
            // Strengths 0 to 2 give a count of 1 and strength 4 gives 3, plus 1 for kids; kind 0
            // carries the target player's entity id instead of a line.
            final int count = Math.max(1, strength - 1) + (kid ? 1 : 0);
            Net.near(level, head, 48.0D, new FukuwaraiFxPayload(0, e.getId(), target.getId(), count));
        }
    }

    /**
     * Keeps 30% of horizontal motion, replaces vertical motion with the given lift, and flags the
     * velocity change through hasImpulse.
     */
    private static void hop(final LivingEntity e, final double up) {
        if (!e.isAlive() || !e.onGround()) {
            return;
        }
        e.setDeltaMovement(e.getDeltaMovement().x * 0.3D, up, e.getDeltaMovement().z * 0.3D);
        e.hasImpulse = true;
    }

    /**
     * Pitch is capped at 2.0, the upper bound the sound system accepts.
     */
    private static void voice(final ServerLevel level, final LivingEntity e, final float volume,
                              final float pitch) {
        if (!e.isAlive()) {
            return;
        }
        final SoundEvent yes = e instanceof AbstractVillager && !(e instanceof Villager)
                ? SoundEvents.WANDERING_TRADER_YES : SoundEvents.VILLAGER_YES;
        level.playSound(null, e.getX(), e.getEyeY(), e.getZ(), yes, SoundSource.NEUTRAL, volume,
                Math.min(2.0F, pitch));
    }

    private static SoundEvent voiceAmbient(final LivingEntity e) {
        return e instanceof AbstractVillager && !(e instanceof Villager)
                ? SoundEvents.WANDERING_TRADER_AMBIENT : SoundEvents.VILLAGER_AMBIENT;
    }

    /**
     * 進捗と経験値を与え、少し遅れて笑いの点に応じた幸運を一日一回与える。
     */
    public static void reward(final ServerPlayer player, final Fukuwarai.Score score,
                              final Result result, final boolean peeked) {
        // The base advancement is granted on every call, whatever the score.
        ModAdvancements.grant(player, "fukuwarai");
        if (score.verdict() == Fukuwarai.Verdict.BIJIN && !peeked) {
            ModAdvancements.grant(player, "otafuku_bijin");
        }
        if (result.roaring() >= 3) {
            ModAdvancements.grant(player, "warau_kado");
        }

        // Day index taken from overworld day time; 50000 gives day 2.
        final long day = Math.floorDiv(player.server.overworld().getDayTime(), 24000L);
        final CompoundTag kept = PlayerData.of(player);
        // 経験値は一日一回まで
        if (score.verdict() == Fukuwarai.Verdict.BIJIN && !peeked
                && (!kept.contains(XP_DAY) || kept.getLong(XP_DAY) != day)) {
            kept.putLong(XP_DAY, day);
            player.giveExperiencePoints(BIJIN_XP);
        }
        // Points map to Luck amplifiers: 14 or more gives 2, 8 or more gives 1, 3 or more gives 0,
        // and anything lower gives -1 and no effect. Four adults at strength 2 give 8 points and
        // amplifier 1.
        final int amplifier = result.points() >= 14.0F ? 2
                : result.points() >= 8.0F ? 1 : result.points() >= 3.0F ? 0 : -1;
        // The UUID and level are captured so the player can be looked up again after the 46-tick
        // delay, during which they may leave or respawn.
        final UUID id = player.getUUID();
        final ServerLevel level = player.serverLevel();
        final boolean applause = score.verdict() == Fukuwarai.Verdict.BIJIN;
        later(level, 46, () -> {
            final ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p == null || !p.isAlive()) {
                return;
            }
            final CompoundTag data = PlayerData.of(p);
            // Evaluated when the delay ends, but against the day computed when reward was called.
            final boolean already = data.contains(LUCK_DAY)
                    && data.getLong(LUCK_DAY) == day;
            if (amplifier < 0) {
                // "nobody" when no one laughed, "quiet_applause" for a BIJIN verdict, otherwise
                // "quiet".
                final String key = result.laughers() == 0 ? "nobody" : applause ? "quiet_applause" : "quiet";
                p.sendSystemMessage(Component.translatable(
                        "message.melrodex.fukuwarai." + key, result.laughers())
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            if (already) {
                p.sendSystemMessage(Component.translatable(
                        "message.melrodex.fukuwarai.already", result.laughers())
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            // 初夢のころは一段上乗せ
            final int amp = Math.min(3, amplifier
                    + (Hatsuyume.firstDays(p) ? 1 : 0));
            // The day is stamped only when Luck is actually given, so a low score does not use up
            // that day's fortune.
            data.putLong(LUCK_DAY, day);
            // Luck for a full day's ticks, not ambient, without particles, with its icon shown.
            p.addEffect(new MobEffectInstance(MobEffects.LUCK, LUCK_DURATION, amp, false, false, true));
            p.sendSystemMessage(Component.translatable(
                    "message.melrodex.fukuwarai.fortune", result.laughers(),
                    Component.translatable("enchantment.level." + (amp + 1)))
                    .withStyle(ChatFormatting.GOLD));
        });
    }

    /**
     * The due time always comes from the overworld clock; the level passed in only supplies the
     * server.
     */
    private static void later(final ServerLevel level, final int ticks, final Runnable action) {
        LATER.add(new Later(level.getServer().overworld().getGameTime() + ticks, action));
    }

    /**
     * Due entries are collected and removed before any of them run. Actions that schedule more,
     * like laughOne's syllables, therefore append to LATER safely, and even a zero-tick entry
     * waits for the next call.
     */
    public static void tick(final MinecraftServer server) {
        if (LATER.isEmpty()) {
            return;
        }
        final long now = server.overworld().getGameTime();
        final List<Later> due = new ArrayList<>();
        final Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            final Later l = it.next();
            if (now >= l.time) {
                due.add(l);
                it.remove();
            }
        }
        due.forEach(entry -> entry.action.run());
    }

    /**
     * Pending actions are dropped without running.
     */
    public static void clear() {
        LATER.clear();
    }

    // endregion
}
