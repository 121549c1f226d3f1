/*
 * Runs the kotatsu's server-side gameplay as static helpers that the block, the seat entity, cat
 * behaviour and player event hooks call into. A right-click goes through use. That either hands
 * out a mikan, or picks the nearest free side and calls sit, which spawns a seat entity and mounts
 * the player. Each seat tick then applies warmth, grants advancements and counts idle ticks that
 * can end in fallAsleep. On waking, onWake stores a stand-up spot in the player's persistent data,
 * which afterWake later consumes, and may give the player a cold. The block entity holds the
 * sleeper and the per-side cat claims, and seats, sleepers and cats are each checked against the
 * others before a side is handed out.
 */
package com.melrodex.kotatsu;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.dondo.Dondo;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import vectorwing.farmersdelight.common.registry.ModEffects;

/**
 * Kotatsu behaviour: sitting at the table, dozing off and sleeping under the blanket,
 * cats curling up at its sides, catching a cold on waking, and eating mikan.
 */
public final class Kotatsu {

    /** How long to sit before the kotatsu advancement is granted and standing up chills you. */
    public static final int COZY_TICKS = 600;
    /** How many idle ticks pass before dozing starts counting. */
    public static final int DOZE_START = 200;
    /** How long you may continue to do nothing before you are asleep. */
    public static final int DOZE_TICKS = 240;
    /**
     * How far beyond the block's edge a seat stands, in blocks.
     */
    static final double SEAT_OUT = 0.22;
    /** Offset of a sleeper's lying spot toward the facing side. */
    static final double LIE_OUT = 0.62;
    /** Height of the lying spot above the bottom of the block. */
    static final double LIE_Y = 0.15;
    /** Offset of a cat's spot toward its side. */
    static final double CAT_OUT = 0.30;

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private Kotatsu() {
    }

    /** The mount point for a free seat — used for both placement and nearest-seat math. */
    public static Vec3 seatPosition(BlockPos kotatsu, Direction side) {
        // Measured from the block centre, so out is 0.72. For EAST the seat lands at x + 1.22,
        // which is 0.22 past the east face; for NORTH (stepZ -1) it lands at z - 0.22.
        double out = 0.5 + SEAT_OUT;
        return Vec3.atBottomCenterOf(kotatsu).add(side.getStepX() * out, 0.0, side.getStepZ() * out);
    }

    /** Where a sleeping player is placed. */
    public static Vec3 lyingPosition(BlockPos kotatsu, Direction side) {
        // Also measured from the centre, so 0.62 puts the sleeper 0.12 past the block edge, raised
        // 0.15 above its bottom.
        return Vec3.atBottomCenterOf(kotatsu).add(side.getStepX() * LIE_OUT, LIE_Y, side.getStepZ() * LIE_OUT);
    }

    static Vec3 catPosition(BlockPos kotatsu, Direction side) {
        // A cat's spot is 0.30 from the centre, still inside the block's half-width of 0.5, so
        // cats lie under the table edge rather than beside it.
        return Vec3.atBottomCenterOf(kotatsu).add(side.getStepX() * CAT_OUT, 0.0, side.getStepZ() * CAT_OUT);
    }

    /**
     * A side is free when the block is not connected on that side *and* there is room for
     * two blocks of height beside it. A wall against the side must not get a seat, which is
     * why this checks collision shapes rather than just the connection flags.
     */
    public static boolean isOpenSide(Level level, BlockPos pos, BlockState state, Direction side) {
        // A connected side is joined to a neighbouring kotatsu and never offers a spot.
        if (state.getValue(KotatsuBlock.connection(side))) {
            return false;
        }
        BlockPos beside = pos.relative(side);
        // Both the block beside the table and the one above it need an empty collision shape,
        // giving a seated or standing player two blocks of headroom.
        return level.getBlockState(beside).getCollisionShape(level, beside).isEmpty()
                && level.getBlockState(beside.above()).getCollisionShape(level, beside.above()).isEmpty();
    }

    @Nullable
    static KotatsuSeatEntity seatAt(Level level, BlockPos pos, Direction side) {
        // Seats stand 0.22 past the edge, so a 1.5 inflation finds them. The filter matches both
        // table and side because seats of neighbouring tables fall inside the same box. If several
        // match, the first is returned.
        List<KotatsuSeatEntity> seats = level.getEntitiesOfClass(KotatsuSeatEntity.class,
                new AABB(pos).inflate(1.5), s -> s.kotatsu().equals(pos) && s.side() == side);
        return seats.isEmpty() ? null : seats.get(0);
    }

    /**
     * Whether a player is sleeping under this kotatsu on the given side. A sleeper who is
     * no longer asleep here is forgotten.
     */
    static boolean sleeperAt(Level level, BlockPos pos, BlockState state, Direction side) {
        // No block entity or no recorded sleeper means nobody is sleeping here.
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) || kotatsu.sleeper() == null) {
            return false;
        }
        Player sleeper = level.getPlayerByUUID(kotatsu.sleeper());
        // A stale record is cleared as a side effect: a player who is offline, awake or asleep
        // elsewhere stops blocking the side as soon as anything asks.
        if (sleeper == null || !sleeper.isSleeping() || !pos.equals(sleeper.getSleepingPos().orElse(null))) {
            kotatsu.setSleeper(null);
            return false;
        }
        // A valid sleeper blocks only the FACING side, because fallAsleep turns the table to face
        // the side the player slept on.
        return state.getValue(KotatsuBlock.FACING) == side;
    }

    public static InteractionResult use(Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu)) {
            // PASS lets the click fall through when the block has no kotatsu block entity.
            return InteractionResult.PASS;
        }
        // Seated or sneaking players take a mikan from the table instead of sitting down.
        if (player.getVehicle() instanceof KotatsuSeatEntity || player.isSecondaryUseActive()) {
            // A mikan is only handed out into an empty main hand. The client reports success
            // without changing anything, and the server moves the item.
            if (kotatsu.mikan() > 0 && player.getMainHandItem().isEmpty()) {
                if (!level.isClientSide) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, kotatsu.takeMikan());
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            return InteractionResult.PASS;
        }
        // Reached only by players not on a kotatsu seat, so this rejects riding some other vehicle
        // or lying in a bed.
        if (player.isPassenger() || player.isSleeping()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            // Picking a side and spawning the seat happen only on the server; the client just
            // acknowledges the click.
            return InteractionResult.SUCCESS;
        }
        Direction side = freeSide(level, pos, player);
        if (side == null) {
            player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.full"), true);
            // CONSUME, even when the table is full, keeps the click from going on to use the held
            // item.
            return InteractionResult.CONSUME;
        }
        sit((ServerLevel) level, pos, side, player);
        return InteractionResult.CONSUME;
    }

    /** The free side nearest to where you are standing, or null when the table is full. */
    @Nullable
    static Direction freeSide(Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        // The stream's list is copied into an ArrayList so it can be sorted. Sides are ordered by
        // squared distance from the player to each seat point, so a player standing to the east
        // tries EAST first.
        List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        sides.sort(Comparator.comparingDouble(side ->
                seatPosition(pos, side).distanceToSqr(player.position())));
        for (Direction side : sides) {
            // sleeperAt is checked last; since it may clear a stale sleeper record, it only runs
            // for sides that passed the cheaper checks.
            if (isOpenSide(level, pos, state, side) && seatAt(level, pos, side) == null
                    && !sleeperAt(level, pos, state, side)) {
                return side;
            }
        }
        return null;
    }

    /** Seat the player and start the coziness clock. A cat on that side gives up its spot. */
    public static void sit(ServerLevel level, BlockPos pos, Direction side, Player player) {
        if (level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) {
            // Removing the map entry is what evicts the cat: holds then returns false for it. The
            // sound plays only if the cat entity is loaded.
            UUID cat = kotatsu.cats().remove(side);
            if (cat != null && level.getEntity(cat) instanceof Cat c) {
                level.playSound(null, c.blockPosition(), SoundEvents.CAT_STRAY_AMBIENT, SoundSource.NEUTRAL, 0.8F, 1.2F);
            }
        }
        KotatsuSeatEntity seat = ModEntities.KOTATSU_SEAT.get().create(level);
        // If creation fails, the cat has already lost its claim but no seat appears.
        if (seat == null) {
            return;
        }
        seat.setup(pos, side);
        // Seeding the last rotation from the player means the first idle check measures movement
        // since sitting down, not a jump from zero.
        seat.lastYaw = player.getYRot();
        seat.lastPitch = player.getXRot();
        level.addFreshEntity(seat);
        // The seat is discarded if mounting fails, so an empty seat never holds the side.
        if (!player.startRiding(seat, true)) {
            seat.discard();
            return;
        }
        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.9F, 0.8F);
        PopPayload.send(level, player.getEyePosition().add(0.0, 0.45, 0.0),
                "message.melrodex.kotatsu.pop_warm", 0xFFB46A, 0.9F);
        player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.how_to"), true);
    }

    static void tickSeat(KotatsuSeatEntity seat) {
        // The cast relies on tickSeat being called only for seats in a server level.
        ServerLevel level = (ServerLevel) seat.level();
        BlockPos pos = seat.kotatsu();
        BlockState state = level.getBlockState(pos);
        Entity rider = seat.getFirstPassenger();
        // The seat goes away when it is empty, when the block is no longer a kotatsu, or when a
        // neighbouring kotatsu has connected on its side.
        if (rider == null || !(state.getBlock() instanceof KotatsuBlock)
                || state.getValue(KotatsuBlock.connection(seat.side()))) {
            seat.ejectPassengers();
            seat.discard();
            return;
        }

        // cozy counts every tick since the seat was created, whoever rides it.
        seat.cozy++;
        int doze = 0;
        if (rider instanceof ServerPlayer player) {
            // Runs once every 20 seat ticks. After 600 cozy ticks the kotatsu advancement is
            // requested again on each such tick.
            if (seat.tickCount % 20 == 0) {
                warm(player);
                if (seat.cozy >= Kotatsu.COZY_TICKS) {
                    ModAdvancements.grant(player, "kotatsu");
                }
                if (catCurledUpAt(level, pos)) {
                    ModAdvancements.grant(player, "neko");
                }
            }
            doze = tickDoze(level, seat, player);
            // tickDoze may end in fallAsleep, which dismounts the player. If the seat has been
            // removed by then, it is not synced.
            if (seat.isRemoved()) {
                return;
            }
        }
        // cozy is rounded down to whole seconds (47 becomes 40), so the synced value changes once
        // every 20 ticks. doze is 0 or a count from 1 to 239.
        seat.syncState(seat.cozy / 20 * 20, doze);
    }

    /** Keeps a seated player comfortable: comfort effect, no freezing, and slow healing. */
    private static void warm(ServerPlayer player) {
        // A 240-tick Comfort effect refreshed every 20 ticks never runs out while seated. The
        // flags give an ambient effect with no particles but a visible icon.
        player.addEffect(new MobEffectInstance(ModEffects.COMFORT, 240, 0, true, false, true));
        if (player.getTicksFrozen() > 0) {
            player.setTicksFrozen(0);
        }
        // warm runs every 20 seat ticks, and the window tickCount % 100 < 20 is 20 ticks wide.
        // While both counters advance together, exactly one call falls in each 100-tick cycle,
        // healing 1 point every five seconds.
        if (player.tickCount % 100 < 20 && player.getHealth() < player.getMaxHealth()) {
            player.heal(1.0F);
        }
    }

    /** Getting up after a long, cozy sit leaves you chilled. */
    static void onStoodUp(KotatsuSeatEntity seat, Player player) {
        // There is no chill after falling asleep (fallAsleep sets sleeping), after sitting fewer
        // than COZY_TICKS, or on the client.
        if (seat.sleeping || seat.cozy < COZY_TICKS || !(seat.level() instanceof ServerLevel level)) {
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0, false, false, true));
        PopPayload.send(level, player.getEyePosition().add(0.0, 0.5, 0.0),
                "message.melrodex.kotatsu.pop_brr", 0x9CD4FF, 1.0F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.2, player.getZ(),
                14, 0.35, 0.4, 0.35, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.POWDER_SNOW_STEP, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    /** Dozing off only happens at night in natural dimensions. */
    static boolean sleepyTime(ServerLevel level) {
        return level.dimensionType().natural() && !level.isDay();
    }

    private static int tickDoze(ServerLevel level, KotatsuSeatEntity seat, ServerPlayer player) {
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        // Yaw is wrapped so 359° to 1° counts as 2°, while pitch only spans -90 to 90. Strafe or
        // forward input, swinging, using an item, or any open menu other than the player's own
        // inventory also counts as activity.
        boolean active = Math.abs(Mth.wrapDegrees(yaw - seat.lastYaw)) > 1.5F
                || Math.abs(pitch - seat.lastPitch) > 1.5F
                || player.xxa != 0.0F || player.zza != 0.0F
                || player.swinging || player.isUsingItem() || player.containerMenu != player.inventoryMenu;
        seat.lastYaw = yaw;
        seat.lastPitch = pitch;

        // Any activity, or daytime, restarts the whole count from zero.
        if (active || !sleepyTime(level)) {
            seat.idle = 0;
            return 0;
        }
        seat.idle++;

        // With DOZE_START 200: idle 201 gives doze 1 and the drowsy message, idle 320 gives doze
        // 120 and the second message, and idle 440 reaches DOZE_TICKS and falls asleep. That is 22
        // seconds of stillness at night.
        int doze = seat.idle - DOZE_START;
        if (doze <= 0) {
            return 0;
        }
        if (doze == 1) {
            player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.drowsy"), true);
        } else if (doze == 120) {
            player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.mom")
                    .withStyle(ChatFormatting.GOLD), true);
        } else if (doze >= DOZE_TICKS) {
            fallAsleep(level, seat, player);
            return 0;
        }
        return doze;
    }

    private static void fallAsleep(ServerLevel level, KotatsuSeatEntity seat, ServerPlayer player) {
        BlockPos pos = seat.kotatsu();
        Direction side = seat.side();
        BlockState state = level.getBlockState(pos);
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu)) {
            return;
        }
        // A record of this same player does not block. Another player validly asleep here does:
        // idle drops to DOZE_START, so the drowsy message repeats and another 240 ticks pass
        // before the next try.
        if (kotatsu.sleeper() != null && !kotatsu.sleeper().equals(player.getUUID())) {
            Player other = level.getPlayerByUUID(kotatsu.sleeper());
            if (other != null && other.isSleeping() && pos.equals(other.getSleepingPos().orElse(null))) {
                player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.no_room"), true);
                seat.idle = DOZE_START;
                return;
            }
        }
        // Creative players skip the monster check. Otherwise idle resets fully, so the next try is
        // 440 ticks away.
        if (!player.isCreative() && monstersNearby(level, pos, player)) {
            player.displayClientMessage(Component.translatable("block.minecraft.bed.not_safe"), true);
            seat.idle = 0;
            return;
        }
        // The lying spot, sleeperAt and onWake all read FACING, so it must point at the side the
        // player is sleeping on.
        if (state.getValue(KotatsuBlock.FACING) != side) {
            level.setBlock(pos, state.setValue(KotatsuBlock.FACING, side), Block.UPDATE_CLIENTS);
        }
        // onStoodUp returns early when this flag is set, so it has to be set before the player
        // leaves the seat.
        seat.sleeping = true;
        player.stopRiding();
        // holdSleeper immediately moves the player from wherever startSleeping placed them to the
        // kotatsu's lying spot. Updating the sleeping list lets this sleeper count toward skipping
        // the night.
        player.startSleeping(pos);
        holdSleeper(player);
        level.updateSleepingPlayerList();
        // Resetting the time since rest means sleeping here counts as rest, as a bed would.
        player.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        // The pop appears one block out on the sleeper's side, 0.6 above the block centre.
        PopPayload.send(level, Vec3.atCenterOf(pos).add(side.getStepX(), 0.6, side.getStepZ()),
                "message.melrodex.kotatsu.pop_zzz", 0xC8D8FF, 0.9F);
    }

    private static boolean monstersNearby(ServerLevel level, BlockPos pos, Player player) {
        Vec3 at = Vec3.atBottomCenterOf(pos);
        // Searches a 16×10×16 box around the block's bottom centre, counting only monsters whose
        // isPreventingPlayerRest check is true for this player.
        return !level.getEntitiesOfClass(Monster.class, new AABB(
                at.x - 8.0, at.y - 5.0, at.z - 8.0,
                at.x + 8.0, at.y + 5.0, at.z + 8.0), m -> m.isPreventingPlayerRest(player)).isEmpty();
    }

    /**
     * Persistent-data key written by onWake and consumed once by afterWake.
     */
    private static final String WAKE_AT = "melrodex_kotatsu_wake";

    /** After waking at a kotatsu, moves the player back to the seat spot if there is room. */
    public static void afterWake(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // The stored spot waits until the player is awake. It is removed before the room checks,
        // so a blocked spot is dropped rather than retried.
        if (!data.contains(WAKE_AT) || player.isSleeping()) {
            return;
        }
        CompoundTag tag = data.getCompound(WAKE_AT);
        data.remove(WAKE_AT);
        // Adding 0.1 to Y picks the block the feet stand in when the seat height sits exactly on a
        // block boundary.
        BlockPos feet = BlockPos.containing(tag.getDouble("X"), tag.getDouble("Y") + 0.1, tag.getDouble("Z"));
        Level level = player.level();
        // The feet block and the head block must both be free of collision; otherwise the player
        // stays where waking left them.
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                || !level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) {
            return;
        }
        player.teleportTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        player.setYRot(tag.getFloat("Yaw"));
        player.setYHeadRot(tag.getFloat("Yaw"));
        // teleportTo moves the player on the server, and the connection teleport sends the
        // position, the stored yaw and a pitch of 10 to the client.
        player.connection.teleport(player.getX(), player.getY(), player.getZ(), tag.getFloat("Yaw"), 10.0F);
    }

    /** Keeps a player sleeping under a kotatsu at the lying spot of its facing side. */
    public static void holdSleeper(Player player) {
        BlockPos pos = player.getSleepingPos().orElse(null);
        BlockState state = pos == null ? null : player.level().getBlockState(pos);
        // Players sleeping somewhere that is not a kotatsu are left alone, so this can be called
        // for any sleeper.
        if (state == null || !(state.getBlock() instanceof KotatsuBlock)) {
            return;
        }
        Vec3 at = lyingPosition(pos, state.getValue(KotatsuBlock.FACING));
        // Only moves the player when they are more than 0.001 blocks away, which avoids a setPos
        // on every call.
        if (player.position().distanceToSqr(at) > 1.0E-6) {
            player.setPos(at.x, at.y, at.z);
        }
    }

    /**
     * On waking under a kotatsu, remembers the seat spot to stand up at and, after a real
     * sleep, may give the player a cold unless something kept them warm.
     */
    public static void onWake(Player player) {
        // Only server players store a wake spot or can catch a cold.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        BlockPos pos = player.getSleepingPos().orElse(null);
        BlockState state = pos == null ? null : player.level().getBlockState(pos);
        if (state == null || !(state.getBlock() instanceof KotatsuBlock)) {
            return;
        }

        Direction side = state.getValue(KotatsuBlock.FACING);
        Vec3 out = seatPosition(pos, side);
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", out.x);
        tag.putDouble("Y", out.y);
        tag.putDouble("Z", out.z);
        // The yaw faces back toward the table: for side EAST the opposite is WEST, so the player
        // stands up east of the table looking west.
        tag.putFloat("Yaw", side.getOpposite().toYRot());
        player.getPersistentData().put(WAKE_AT, tag);

        // A short nap does not count.
        if (player.getSleepTimer() < 100) {
            return;
        }
        ServerLevel level = serverPlayer.serverLevel();
        // Protection is checked in order: a lying cat, the TOSHIGAMI effect, then Dondo.hasMubyo.
        // Without any of them, there is a 60% chance of KAZE for 6000 ticks (five minutes), which
        // also triggers a sneeze.
        if (catCurledUpAt(level, pos)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.cat_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (player.hasEffect(com.melrodex.registry.ModEffects.TOSHIGAMI)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.grace_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (Dondo.hasMubyo(serverPlayer)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.mubyo_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (level.random.nextFloat() < 0.6F) {
            player.addEffect(new MobEffectInstance(com.melrodex.registry.ModEffects.KAZE, 20 * 60 * 5, 0,
                    false, true, true));
            ModAdvancements.grant(player, "kaze");
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.caught_cold")
                    .withStyle(ChatFormatting.AQUA));
            sneeze(player);
        }
    }

    private static boolean catCurledUpAt(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu)) {
            return false;
        }
        // A claimed cat counts only if its entity is loaded and currently lying.
        for (UUID id : kotatsu.cats().values()) {
            if (level.getEntity(id) instanceof Cat cat && cat.isLying()) {
                return true;
            }
        }
        return false;
    }

    public static void sneeze(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = entity.getLookAngle();
        // Particles start 0.4 blocks ahead of the eyes and 0.1 below them, drifting along the look
        // direction.
        Vec3 mouth = entity.getEyePosition().add(look.scale(0.4)).add(0.0, -0.10, 0.0);
        level.sendParticles(ParticleTypes.SNEEZE, mouth.x, mouth.y, mouth.z, 6,
                look.x * 0.1, 0.05, look.z * 0.1, 0.05);
        level.playSound(null, entity.blockPosition(), SoundEvents.PANDA_SNEEZE, SoundSource.PLAYERS,
                1.0F, 1.25F + level.random.nextFloat() * 0.2F);
        PopPayload.send(level, entity.getEyePosition().add(0.0, 0.55, 0.0),
                "message.melrodex.kotatsu.pop_achoo", 0xFFFFFF, 1.1F);
        // Only an entity that is neither riding nor sleeping is nudged along its look direction.
        if (entity.getVehicle() == null && !entity.isSleeping()) {
            entity.push(look.x * 0.18, 0.05, look.z * 0.18);
        }
    }

    /**
     * Keys for a per-day mikan counter in persistent data.
     */
    public static final String MIKAN_DAY = "melrodex_mikan_day";
    public static final String MIKAN_COUNT = "melrodex_mikan_count";
    public static final int MIKAN_LIMIT = 10;

    public static void onEaten(ServerPlayer player, ItemStack food) {
        // Any food with the CURES_COLD tag removes KAZE, whether or not it is a mikan.
        if (food.is(ModTags.Items.CURES_COLD) && player.hasEffect(com.melrodex.registry.ModEffects.KAZE)) {
            player.removeEffect(com.melrodex.registry.ModEffects.KAZE);
            player.displayClientMessage(Component.translatable("message.melrodex.kotatsu.cold_cured")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        if (!food.is(ModItems.MIKAN.get())) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // The day index is dayTime / 24000. If the stored day is 3 with count 4, eating on day 3
        // gives 5 and eating on day 4 gives 1. Missing data reads as day 0 and count 0.
        long day = player.level().getDayTime() / 24000L;
        int count = data.getLong(MIKAN_DAY) == day ? data.getInt(MIKAN_COUNT) + 1 : 1;
        data.putLong(MIKAN_DAY, day);
        data.putInt(MIKAN_COUNT, count);
        // The effect triggers only at exactly the tenth mikan of a day, so an eleventh does not
        // repeat it. KANPI lasts 24000 ticks.
        if (count == MIKAN_LIMIT) {
            player.addEffect(new MobEffectInstance(com.melrodex.registry.ModEffects.KANPI, 20 * 60 * 20, 0,
                    false, false, true));
            ModAdvancements.grant(player, "kanpi");
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.orange_hands")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** A side a cat may lie at, and the table it belongs to. */
    public record Spot(BlockPos kotatsu, Direction side) {
    }

    /** The nearest kotatsu side with room for a cat, or null when there is none near enough. */
    @Nullable
    static Spot findCatSpot(ServerLevel level, Cat cat, int range) {
        Spot best = null;
        double bestDist = Double.MAX_VALUE;
        // Iterates over a copy of the loaded kotatsu positions. A table is skipped when its block
        // corner lies more than range blocks away horizontally, or more than 4 vertically, from
        // the cat.
        for (BlockPos pos : new ArrayList<>(KotatsuBlockEntity.loaded(level))) {
            if (Math.abs(pos.getX() - cat.getX()) > range || Math.abs(pos.getZ() - cat.getZ()) > range
                    || Math.abs(pos.getY() - cat.getY()) > 4.0) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof KotatsuBlock)
                    || !(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu)) {
                continue;
            }
            for (Direction side : Direction.Plane.HORIZONTAL) {
                // A side qualifies only if it is open, has no cat claim, no seat and no valid
                // sleeper.
                if (!isOpenSide(level, pos, state, side) || kotatsu.cat(side) != null
                        || seatAt(level, pos, side) != null || sleeperAt(level, pos, state, side)) {
                    continue;
                }
                double d = catPosition(pos, side).distanceToSqr(cat.position());
                // Keeps the smallest squared distance to a cat spot across all tables. On a tie,
                // the first spot found stays.
                if (d < bestDist) {
                    bestDist = d;
                    best = new Spot(pos.immutable(), side);
                }
            }
        }
        return best;
    }

    /** First cat to call a side has it. */
    static boolean claim(ServerLevel level, Spot spot, Cat cat) {
        if (!(level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity kotatsu)) {
            return false;
        }
        UUID current = kotatsu.cat(spot.side());
        // Claiming again with the same cat succeeds; another cat's claim refuses.
        if (current != null && !current.equals(cat.getUUID())) {
            return false;
        }
        kotatsu.cats().put(spot.side(), cat.getUUID());
        return true;
    }

    /** Still held by this cat, and the kotatsu is still standing. */
    static boolean holds(ServerLevel level, Spot spot, Cat cat) {
        // Becomes false once the block entity is gone or the side's claim has changed, for example
        // after sit evicts the cat.
        return level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity kotatsu
                && cat.getUUID().equals(kotatsu.cat(spot.side()));
    }

    static void release(ServerLevel level, Spot spot, Cat cat) {
        // Clears the claim only if this cat still holds it, so a late release cannot evict another
        // cat.
        if (level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity kotatsu
                && cat.getUUID().equals(kotatsu.cat(spot.side()))) {
            kotatsu.cats().remove(spot.side());
        }
    }

    /** Breaking the block must not leave a ghost sitting in empty air. */
    public static void onRemoved(Level level, BlockPos pos) {
        // Every seat of this table is removed, whatever its side, using the same 1.5-block search
        // as seatAt.
        for (KotatsuSeatEntity seat : level.getEntitiesOfClass(KotatsuSeatEntity.class,
                new AABB(pos).inflate(1.5), s -> s.kotatsu().equals(pos))) {
            seat.ejectPassengers();
            seat.discard();
        }
    }
}
