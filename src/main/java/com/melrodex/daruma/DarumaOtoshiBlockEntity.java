package com.melrodex.daruma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DarumaOtoshiBlockEntity extends BlockEntity implements DarumaOtoshi.Stack {
    public static final int EVENT_BONK = 1;
    /** Event ids 8..15: wobble above level (id - 8). */
    public static final int EVENT_WOBBLE = 8;

    /** Ticks a restack keeps the toy busy. */
    private static final int RESTACK_TICKS = 22;
    /** Clears per in-game day that award XP. */
    private static final int XP_CLEARS_PER_DAY = 3;

    // ------------------------------------------------------------- stack

    /** Physical piece on each occupied level, bottom-up; unused slots zeroed. */
    private final byte[] order = {0, 1, 2, 3, 4};
    /** Occupied levels, 0..5. */
    private int count = DarumaOtoshi.DISCS;
    /** Offset of each level's centre from the stack axis (stack-local px). */
    private final float[] xs = new float[DarumaOtoshi.DISCS];
    private final float[] zs = new float[DarumaOtoshi.DISCS];
    /** Whether the head still sits on top, and its offset. */
    private boolean headOn = true;
    private float hx;
    private float hz;
    /** Pieces in flight or tumbling — authoritative, synced with everything else. */
    private final List<Flight> out = new ArrayList<>();

    // ------------------------------------------------------------- state

    /** Game time the toy is mid-animation until. No hits land before this. */
    private long busyUntil;
    /** Hits taken since the last restack — kanpeki means all five, untouched. */
    private int runHits;
    private boolean runClean = true;
    /** Game time of the last accepted hit; strikes closer than 3 ticks apart are ignored. */
    private long lastStrike = Long.MIN_VALUE / 2;
    /** Delayed sounds: { time, kind }. */
    private final List<long[]> scheduled = new ArrayList<>();

    @Nullable
    private VoxelShape shape;

    // -------------------------------------------------- animation (client)

    /** Where each piece is coming from when we last heard about it — { x,y,z,tumble,axis,start,delay,kind }. */
    private record Motion(float x, float y, float z, float tumble, float axis, long start, int delay, int kind) {}

    private final Motion[] motions = new Motion[DarumaOtoshi.PIECES];
    private boolean synced;
    /** Per out-going piece physics, keyed by launch-time*6+piece so a fresh strike gets fresh physics. */
    private final Map<Long, FlightSim> sims = new HashMap<>();

    /** Client-local: last bonk event time, for the renderer. */
    public long bonkAt = Long.MIN_VALUE / 2;
    /** Client-local: time of the last wobble event, the level it starts above, and its strength. */
    private long wobbleAt = Long.MIN_VALUE / 2;
    private int wobbleLevel;
    private float wobbleAmp;

    public DarumaOtoshiBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DARUMA_OTOSHI.get(), pos, state);
    }

    // ------------------------------------------------------ stack reads

    @Override
    public int count() {
        return count;
    }

    @Override
    public float x(int level) {
        return xs[level];
    }

    @Override
    public float z(int level) {
        return zs[level];
    }

    @Override
    public boolean headOn() {
        return headOn;
    }

    @Override
    public float headX() {
        return hx;
    }

    @Override
    public float headZ() {
        return hz;
    }

    /** Piece on a level, for painting. */
    public int piece(int level) {
        return order[level];
    }

    public List<Flight> flights() {
        return out;
    }

    public boolean cleared() {
        return count == 0 && headOn;
    }

    public boolean toppled() {
        return !headOn;
    }

    // ------------------------------------------------------ view queries

    /** Worst lean across the stack at the resting tip limit. */
    public float unease() {
        float worst = 0;
        for (int i = 0; i <= count; i++) {
            float[] lean = lean(i, DarumaOtoshi.TIP);
            if (lean == null) break;
            worst = Math.max(worst, lean[0]);
        }
        return worst;
    }

    // -------------------------------------------------------------- hits

    /** An arm struck. Resolves, in order: busy → cooldown → aim → swing. */
    public boolean strike(ServerPlayer player, float charge, Vec3 clientHit) {
        if (!(level instanceof ServerLevel server)) return false;
        long now = server.getGameTime();
        if (now < busyUntil) return false;
        if (now - lastStrike < 3) return false;

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1);
        Vec3 dir = clientHit.subtract(eye);
        // Trust the client's hit point only if it is near where the player
        // is actually looking — otherwise a forged point aims anywhere.
        if (dir.lengthSqr() < 1.0e-6 || dir.normalize().dot(look) < 0.82) dir = look;
        // Converts the eye into block-local pixels (16 per block) with the block's lower corner as
        // the origin, which is the frame `pick` and the stored offsets use.
        Vec3 o = eye.subtract(Vec3.atLowerCornerOf(worldPosition)).scale(16);

        // The reach is 96 px, which is six blocks from the eye.
        DarumaOtoshi.Aim aim = DarumaOtoshi.pick(this, o.x, o.y, o.z, dir.x, dir.y, dir.z, 96);
        // Returning true with no aim consumes the swing, but `lastStrike` stays unchanged, so a
        // miss does not start the 3-tick cooldown.
        if (aim == null) return true; // arm opened on air: takes, registers nothing, shows nothing
        // The cooldown starts only once something was aimed at, before the outcome is known, so
        // even a knock or a toppled-stack hit blocks strikes for the next 2 ticks.
        lastStrike = now;
        resolve(player, aim, charge);
        return true;
    }

    /**
     * The judgement. Deterministic over the stored state and the aim/charge,
     * apart from the server's random jitter.
     */
    public void resolve(@Nullable ServerPlayer player, DarumaOtoshi.Aim aim, float charge) {
        if (!(level instanceof ServerLevel server)) return;
        Vec3 at = local(aim.x(), aim.y(), aim.z());

        // Toppled: nothing to play until it is restacked.
        if (!headOn) {
            sound(ModSounds.DARUMA_KON.get(), at, .4f, .8f);
            if (player != null) player.displayClientMessage(
                    Component.translatable("message.melrodex.daruma_otoshi.restack"), true);
            return;
        }
        // No piece side was hit: just a knock.
        if ((aim.level() < 0 && !aim.head()) || !aim.side()) {
            sound(ModSounds.DARUMA_KON.get(), at, .5f, 1.25f);
            PopPayload.send(server, at.add(0, .2, 0),
                    "message.melrodex.daruma_otoshi.pop_kotsu", 0xD8D0C0, .45f);
            return;
        }

        float power = DarumaOtoshi.power(charge, aim.beta());
        // Every side hit counts toward the run, including head bonks and drags. This means
        // `runHits == 5` means kanpeki only if `runClean` also survived.
        runHits++;
        boolean flew = false;

        if (aim.head()) {
            bonk(server, aim, power, at);
        } else if (power >= DarumaOtoshi.OUT) {
            shootOut(server, aim, charge, power, at);
            flew = true;
        } else if (power >= DarumaOtoshi.DRAG) {
            drag(server, aim, power, 1.3f, .65f, at);
        } else {
            drag(server, aim, power, .8f, .5f, at);
        }

        // The stack is settled after every side hit. A shot-out uses the stricter 2.6 px lean
        // limit.
        boolean fell = settle(server, flew);

        // The last piece shot out with the head still standing: the stack is cleared.
        if (!fell && flew && cleared()) omigoto(server, player);

        // This invalidates the collision shape and pushes the new state to clients on every
        // resolved side hit.
        changed();
    }

    // ------------------------------------------------------------- outcomes

    /**
     * A clean sweep: the struck piece leaves on its own trajectory and the
     * pieces above drop into the gap, shifted a little along the shot.
     */
    private void shootOut(ServerLevel server, DarumaOtoshi.Aim aim, float charge, float power, Vec3 at) {
        int k = aim.level();
        long now = server.getGameTime();
        float cx = 8 + xs[k], cz = 8 + zs[k];
        // Direction: mostly the push off the piece, partly the sweep's own line.
        float[] n = aim.push(cx, cz);
        float dx = aim.dirX() * .25f + n[0] * .75f, dz = aim.dirZ() * .25f + n[1] * .75f;
        float len = Mth.sqrt(dx * dx + dz * dz);
        dx /= len;
        dz /= len;

        float c = Mth.clamp(charge, 0, 1);
        float square = Mth.sqrt(Math.max(0, 1 - aim.beta() * aim.beta()));
        // How far the pieces above shift along the shot as they drop.
        float drift = Math.max(0, 5 * (.03f + 1.2f * (1 - c) * (1 - c) + .25f * (1 - square))
                + (server.random.nextFloat() - .5f) * .12f);

        // Horizontal speed is 3 + 5 × power, so 6.6 px/tick at the 0.72 shoot-out threshold and 8
        // at full power.
        float speed = 3 + 5 * power;
        RandomSource rand = server.random;
        // The flight starts at the piece's centre, 1 px above its disc base. Its spin grows with
        // the off-centre angle beta.
        out.add(new Flight(order[k], now, cx, DarumaOtoshi.discY(k) + 1, cz,
                dx * speed, .6f + rand.nextFloat() * .6f, dz * speed,
                aim.beta() * 28 + (rand.nextFloat() - .5f) * 12,
                (rand.nextFloat() - .5f) * 18,
                yaw(dx, dz), 0));

        // Close the gap: everything above drops a level and shifts by the drift.
        for (int i = k; i < count - 1; i++) {
            order[i] = order[i + 1];
            xs[i] = xs[i + 1] + dx * drift;
            zs[i] = zs[i + 1] + dz * drift;
        }
        count--;
        // This zeroes the freed top slot. `restack` resets all five anyway, but the unused slots
        // stay zeroed as the field contract says.
        order[count] = 0;
        xs[count] = zs[count] = 0;
        // The head also drifts, so it moves with the pieces under it.
        hx += dx * drift;
        hz += dz * drift;
        if (drift > .35f) runClean = false;

        sound(ModSounds.DARUMA_SUKON.get(), at, 1, .9f + power * .25f);
        // The TON landing sound plays 2 ticks after the SUKON, via `serverTick`.
        schedule(now + 2, 0);
        server.sendParticles(ModParticles.IMPACT_RING.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
        PopPayload.send(server, at.add(0, .35, 0),
                "message.melrodex.daruma_otoshi.pop_sukon", 0xFFFFFF, .7f + power * .15f);
    }

    /**
     * A weaker hit: the struck piece slides and everything above follows by a
     * fraction. The pieces do not leave.
     */
    private void drag(ServerLevel server, DarumaOtoshi.Aim aim, float power, float travel, float coupling, Vec3 at) {
        int k = aim.level();
        float[] n = aim.push(8 + xs[k], 8 + zs[k]);
        float dx = aim.dirX() * .25f + n[0] * .75f, dz = aim.dirZ() * .25f + n[1] * .75f;
        float len = Mth.sqrt(dx * dx + dz * dz);
        dx /= len;
        dz /= len;

        // Slide distance is 5 × travel × power. For example, power 0.5 with travel 1.3 gives 3.25
        // px. Pieces above move `coupling` times that, so 2.1 px at 0.65.
        float s = 5 * travel * power;
        xs[k] += dx * s;
        zs[k] += dz * s;
        for (int i = k + 1; i < count; i++) {
            xs[i] += dx * s * coupling;
            zs[i] += dz * s * coupling;
        }
        hx += dx * s * coupling;
        hz += dz * s * coupling;
        runClean = false;

        sound(ModSounds.DARUMA_KON.get(), at, .8f, .85f + power * .3f);
        // A real slide pops a different word than a light tap.
        if (s > 1) PopPayload.send(server, at.add(0, .3, 0),
                "message.melrodex.daruma_otoshi.pop_zuzu", 0xE0C080, .5f);
        else PopPayload.send(server, at.add(0, .25, 0),
                "message.melrodex.daruma_otoshi.pop_kotsu", 0xD8D0C0, .42f);
        // `k & 7` keeps the event id within 8..15. The parameter is the slide scaled by 40 and
        // clamped to a byte: s = 3.25 sends 130, and the client turns that back into min(3, 130 /
        // 40) = 3.
        server.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_WOBBLE + (k & 7),
                Mth.clamp(Math.round(s * 40), 0, 255));
    }

    /**
     * Hitting the head shifts it on top of the stack; the stack stays intact.
     */
    private void bonk(ServerLevel server, DarumaOtoshi.Aim aim, float power, Vec3 at) {
        // The head has no swing-line blend, unlike the pieces. It moves purely along the push, up
        // to 4.5 px at full power.
        float[] n = aim.push(8 + hx, 8 + hz);
        float s = 4.5f * power;
        hx += n[0] * s;
        hz += n[1] * s;
        runClean = false;

        sound(ModSounds.DARUMA_POKA.get(), at, .9f, .9f + server.random.nextFloat() * .2f);
        PopPayload.send(server, at.add(0, .35, 0),
                "message.melrodex.daruma_otoshi.pop_poka", 0xFF9050, .6f);
        // The event carries no parameter. The client only records the time for the renderer.
        server.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_BONK, 0);
    }

    // ---------------------------------------------------------- settling

    /**
     * Lean of the load from level i up over its support and its own base:
     * { severity, away-x, away-z } with severity > 1 meaning it goes;
     * null if nothing rests there.
     */
    @Nullable
    private float[] lean(int i, float limit) {
        // Centre of mass of everything from level i up (the head weighs more).
        float m = 0, mx = 0, mz = 0;
        // Each piece weighs 1 and the head weighs 1.6, so the head pulls the centre of mass more
        // than a piece does.
        for (int l = i; l < count; l++) {
            m += 1;
            mx += xs[l];
            mz += zs[l];
        }
        if (headOn) {
            m += 1.6f;
            mx += hx * 1.6f;
            mz += hz * 1.6f;
        }
        // If there are no pieces from i up and the head is off, nothing rests here, and the caller
        // stops scanning.
        if (m == 0) return null;
        float cx = mx / m, cz = mz / m;

        // Level 0 is supported by the base on the stack axis, and it gets 2 px more tolerance.
        // With limit 3.1, the centre may sit up to 5.1 px off the axis.
        float sx = i == 0 ? 0 : xs[i - 1], sz = i == 0 ? 0 : zs[i - 1];
        // At i == count, only the head remains. Its own base is the head itself, so `overBase` is
        // 0 and only the support below can tip it.
        float lx = i < count ? xs[i] : hx, lz = i < count ? zs[i] : hz;
        float overSupport = Mth.sqrt((cx - sx) * (cx - sx) + (cz - sz) * (cz - sz))
                / (i == 0 ? 2 + limit : limit);
        float overBase = Mth.sqrt((cx - lx) * (cx - lx) + (cz - lz) * (cz - lz)) / limit;

        // Whichever ratio is worse wins, and the returned vector points the way that ratio leans,
        // which becomes the topple direction.
        return overSupport >= overBase
                ? new float[]{overSupport, cx - sx, cz - sz}
                : new float[]{overBase, cx - lx, cz - lz};
    }

    /**
     * The first level that leans too far tips and takes everything above it.
     */
    private boolean settle(ServerLevel server, boolean flew) {
        // After a piece is shot out the stack tolerates less lean.
        for (int i = 0; i <= count; i++) {
            float[] lean = lean(i, flew ? DarumaOtoshi.TIP_DROP : DarumaOtoshi.TIP);
            if (lean == null) break;
            if (lean[0] > 1) {
                topple(server, i, lean[1], lean[2]);
                return true;
            }
        }
        return false;
    }

    /** The stack tips from a level: every piece from there up and the head fly off. */
    private void topple(ServerLevel server, int from, float ox, float oz) {
        long now = server.getGameTime();
        // The length floor keeps a zero lean vector from dividing by zero. It only matters for
        // direction, since severity is already above 1.
        float len = Math.max(1.0e-4f, Mth.sqrt(ox * ox + oz * oz));
        float dx = ox / len, dz = oz / len;
        float axis = yaw(dx, dz);
        RandomSource rand = server.random;

        // Flights are added from the top down. Each higher level gets 0.3 px/tick more speed: with
        // from = 0, the bottom piece gets about 0.7–1.0 and the fifth about 1.9–2.2.
        for (int l = count - 1; l >= from; l--) {
            // Higher pieces are thrown further.
            float sp = .7f + .3f * (l - from) + rand.nextFloat() * .3f;
            out.add(new Flight(order[l], now, 8 + xs[l], DarumaOtoshi.discY(l) + 1, 8 + zs[l],
                    dx * sp + (rand.nextFloat() - .5f) * .4f, .3f + rand.nextFloat() * .5f,
                    dz * sp + (rand.nextFloat() - .5f) * .4f,
                    (rand.nextFloat() - .5f) * 10, 8 + rand.nextFloat() * 7, axis, 0));
        }
        // The head goes furthest.
        float headY = DarumaOtoshi.discY(count) + 3;
        // The head is one step beyond the top piece. For from = 0 and count = 5, sp = 1 + 0.3 × 6
        // = 2.8.
        float sp = 1 + .3f * (count - from + 1);
        out.add(new Flight(DarumaOtoshi.HEAD, now, 8 + hx, headY, 8 + hz,
                dx * sp, .5f, dz * sp, (rand.nextFloat() - .5f) * 6, 11, axis, 0));

        Vec3 headAt = local(8 + hx, headY, 8 + hz);
        // Pieces below the tipping level stay stacked with their offsets. The head is off until
        // `restack`.
        count = from;
        headOn = false;
        hx = hz = 0;
        sound(ModSounds.DARUMA_TOPPLE.get(), headAt, 1, 1);
        PopPayload.send(server, headAt.add(0, .4, 0),
                "message.melrodex.daruma_otoshi.pop_aa", 0x8FC8FF, .8f);
    }

    /**
     * The stack is cleared with the head still standing: celebrate, grant
     * advancements and a limited number of XP rewards per day.
     */
    private void omigoto(ServerLevel server, @Nullable ServerPlayer player) {
        // Kanpeki needs exactly five hits (one per piece) with no drag, no bonk and no shot-out
        // drift above 0.35 px.
        boolean perfect = runHits == DarumaOtoshi.DISCS && runClean;
        Vec3 at = local(8 + hx, 9, 8 + hz);
        PopPayload.send(server, at.add(0, .3, 0),
                perfect ? "message.melrodex.daruma_otoshi.pop_kanpeki"
                        : "message.melrodex.daruma_otoshi.pop_omigoto", 0xFFD54A,
                perfect ? 1.3f : 1.05f);
        sound(ModSounds.HAYASHI_DON.get(), at, 1, 1);
        sound(ModSounds.HAYASHI_CHAN.get(), at, .8f, perfect ? 1.2f : 1);
        server.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z,
                perfect ? 30 : 16, .35, .3, .35, .04);
        // Effects play even when no player is known. Advancements and XP need one.
        if (player == null) return;

        ModAdvancements.grant(player, "daruma_otoshi");
        if (perfect) ModAdvancements.grant(player, "daruma_kanpeki");

        CompoundTag data = PlayerData.of(player);
        // The day is derived from day time, so `/time set` can move it either way. A stored day
        // that differs in any direction resets the count.
        long day = server.getDayTime() / 24000L;
        int clears = data.getLong("melrodex:otoshi_day") == day
                ? data.getInt("melrodex:otoshi_clears") : 0;
        // This is the fourth and later clear of the same day: the advancements are already granted
        // above, but no XP is given.
        if (clears >= XP_CLEARS_PER_DAY) return;
        ExperienceOrb.award(server, at, perfect ? 10 : 4);
        data.putLong("melrodex:otoshi_day", day);
        data.putInt("melrodex:otoshi_clears", clears + 1);
    }

    // --------------------------------------------------------- resetting

    /**
     * Put the stack back up: five pieces in order, the head on top.
     * Returns false when the stack is already pristine.
     */
    public boolean restack() {
        if (!(level instanceof ServerLevel server)) return false;
        long now = server.getGameTime();
        // A restack request while busy is reported as handled, so the caller does not treat it as
        // a no-op.
        if (now < busyUntil) return true;
        // Pristine requires nothing in flight and every piece within 0.05 px (Manhattan distance)
        // of the axis in original order.
        boolean pristine = count == DarumaOtoshi.DISCS && headOn && out.isEmpty()
                && Math.abs(hx) + Math.abs(hz) < .05f;
        for (int i = 0; pristine && i < count; i++) {
            pristine = order[i] == i && Math.abs(xs[i]) + Math.abs(zs[i]) < .05f;
        }
        if (pristine) return false;

        for (int i = 0; i < DarumaOtoshi.DISCS; i++) {
            order[i] = (byte) i;
            // Each piece comes back a little off the axis.
            xs[i] = (server.random.nextFloat() - .5f) * .2f;
            zs[i] = (server.random.nextFloat() - .5f) * .2f;
        }
        count = DarumaOtoshi.DISCS;
        headOn = true;
        hx = hz = 0;
        out.clear();
        busyUntil = now + RESTACK_TICKS;
        runHits = 0;
        runClean = true;

        // A click per piece every three ticks, then a pop for the head.
        scheduled.clear();
        // Clicks fall at +3, +6, …, +15 ticks, matching the 3-ticks-per-level stagger the client
        // uses for the hop-back animation.
        for (int i = 0; i < DarumaOtoshi.DISCS; i++) schedule(now + 3 + 3L * i, 1);
        // The head pop at +19 ticks comes after the last click and before the busy window ends at
        // +22.
        schedule(now + RESTACK_TICKS - 3, 2);
        changed();
        return true;
    }

    // ------------------------------------------------------------ ticking

    public static void serverTick(Level level, BlockPos pos, BlockState state, DarumaOtoshiBlockEntity self) {
        if (self.scheduled.isEmpty()) return;
        long now = level.getGameTime();
        Vec3 at = Vec3.atCenterOf(pos);
        // Every due event fires in the same tick, so a backlog after lag plays all at once.
        self.scheduled.removeIf(ev -> {
            if (ev[0] > now) return false;
            switch ((int) ev[1]) {
                case 0 -> self.sound(ModSounds.DARUMA_TON.get(), at, .7f, .95f + level.random.nextFloat() * .1f);
                case 1 -> self.sound(ModSounds.DARUMA_KATA.get(), at, .6f, .9f + level.random.nextFloat() * .25f);
                default -> self.sound(ModSounds.DARUMA_PON.get(), at.add(0, .4, 0), .7f, 1.1f);
            }
            return true;
        });
    }

    private void schedule(long at, int kind) {
        scheduled.add(new long[]{at, kind});
    }

    private void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        if (level != null) level.playSound(null, at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    // ---------------------------------------------------------- geometry

    /** A point in block-local pixels, in world space. */
    private Vec3 local(double xPx, double yPx, double zPx) {
        return Vec3.atLowerCornerOf(worldPosition).add(xPx / 16, yPx / 16, zPx / 16);
    }

    private static float yaw(float dx, float dz) {
        return (float) Math.toDegrees(Math.atan2(dx, dz));
    }

    /** Collision: the base, then one box per stacked piece and one for the head. */
    public VoxelShape shape() {
        if (shape == null) {
            VoxelShape s = Block.box(1, 0, 1, 15, 1, 15);
            // A resting piece is a 10 px wide, 2 px tall box and the head is 9 px wide and 6 px
            // tall, each clipped to the block. The shape is cached until `changed` or a load
            // clears it.
            for (int i = 0; i < count; i++)
                s = Shapes.or(s, box(8 + xs[i], DarumaOtoshi.discY(i), 8 + zs[i], DarumaOtoshi.R, DarumaOtoshi.DISC_H));
            if (headOn)
                s = Shapes.or(s, box(8 + hx, DarumaOtoshi.discY(count), 8 + hz, DarumaOtoshi.HEAD_R, DarumaOtoshi.HEAD_H));
            shape = s;
        }
        return shape;
    }

    private static net.minecraft.world.phys.shapes.VoxelShape box(float cx, float y, float cz, float r, float h) {
        return Block.box(Mth.clamp(cx - r, 0, 16), Mth.clamp(y, 0, 16), Mth.clamp(cz - r, 0, 16),
                Mth.clamp(cx + r, 0, 16), Mth.clamp(y + h, 0, 16), Mth.clamp(cz + r, 0, 16));
    }

    // --------------------------------------------------- client rendering

    /**
     * Animated pose of one piece: { x, y, z, tumble, flying, yaw, axis } in pixels.
     * Resting positions come from the stored stack (instant on first sync,
     * eased after a live change); in-flight pieces follow their {@link FlightSim}.
     */
    public float[] pose(int piece, long gameTime, float partial) {
        FlightSim sim = simFor(piece, gameTime);
        if (sim != null) {
            float[] p = sim.pose(partial);
            // Index 4 = 1 marks the piece as flying. `animateFrom` reads it to choose a hop back.
            return new float[]{p[0], p[1] + pileLift(piece, sim), p[2], p[3], 1, sim.yaw(partial), sim.flight.axis()};
        }

        int level = levelOf(piece);
        float tx, tz, ty;
        if (piece == DarumaOtoshi.HEAD) {
            tx = 8 + hx;
            tz = 8 + hz;
            ty = DarumaOtoshi.discY(count) + 3;
        } else if (level >= 0) {
            tx = 8 + xs[level];
            tz = 8 + zs[level];
            ty = DarumaOtoshi.discY(level) + 1;
        } else return new float[]{8, 0, 8, 0, 0, 0, 0};

        // A wobble sways the pieces above the level it started at.
        float t = gameTime - wobbleAt + partial;
        // The wobble lasts 30 ticks and sways only pieces above the struck level, plus the head.
        // It scales with height above that level and decays with a 7-tick time constant.
        if (t >= 0 && t < 30 && (piece == DarumaOtoshi.HEAD || level > wobbleLevel)) {
            float sway = wobbleAmp * (float) Math.exp(-t / 7) * Mth.sin(t * 1.3f);
            float lift = ty - DarumaOtoshi.discY(wobbleLevel + 1);
            tx += sway * lift * .08f;
        }

        Motion m = motions[piece];
        if (m == null) return new float[]{tx, ty, tz, 0, 0, 0, 0};
        // The motion waits out its stagger before moving, and holds the old pose until then.
        float a = gameTime - m.start() - m.delay() + partial;
        if (a < 0) return new float[]{m.x(), m.y(), m.z(), m.tumble(), 0, 0, m.axis()};

        switch (m.kind()) {
            case 2 -> {
                // Dropping onto its new level, with a small bounce.
                float fall = m.y() - ty;
                // The fall uses y = y0 − 0.7a², so it lands at sqrt(fall / 0.7). A 2.8 px drop
                // lands after 2 ticks, then bounces for 6 ticks.
                float tLand = Mth.sqrt(Math.max(0, 2 * fall / 1.4f));
                float u = Mth.clamp(a / Math.max(1, tLand + 1), 0, 1);
                float ex = 1 - (1 - u) * (1 - u);
                float x = Mth.lerp(ex, m.x(), tx), z = Mth.lerp(ex, m.z(), tz);
                if (a < tLand)
                    return new float[]{x, m.y() - .7f * a * a, z, 0, 0, 0, 0};
                float b = a - tLand;
                float bounce = b < 6 ? .35f * Mth.sin(b / 6 * Mth.PI) : 0;
                return new float[]{x, ty + bounce, z, 0, 0, 0, 0};
            }
            case 3 -> {
                // Hopping back onto the stack, bringing the tumble square.
                float u = Mth.clamp(a / 7, 0, 1);
                float e = u * u * (3 - 2 * u);
                float hop = 6 + Math.abs(m.y() - ty) * .3f;
                return new float[]{Mth.lerp(e, m.x(), tx), Mth.lerp(e, m.y(), ty) + hop * 4 * u * (1 - u),
                        Mth.lerp(e, m.z(), tz), Mth.lerp(e, m.tumble(), 0), 0, 0, m.axis()};
            }
            default -> {
                // Sliding to its new spot, easing out.
                float u = Mth.clamp(a / 4, 0, 1);
                float e = 1 - (1 - u) * (1 - u) * (1 - u);
                return new float[]{Mth.lerp(e, m.x(), tx), Mth.lerp(e, m.y(), ty), Mth.lerp(e, m.z(), tz), 0, 0, 0, 0};
            }
        }
    }

    /**
     * A resting shot piece sits on top of lower-numbered resting pieces beneath
     * it, 2px each. Looked up from live sims so it tracks them as they settle.
     */
    private float pileLift(int piece, FlightSim sim) {
        if (piece == DarumaOtoshi.HEAD || !sim.resting()) return 0;
        float lift = 0;
        for (Flight f : out) {
            if (f.piece() >= piece || f.piece() == DarumaOtoshi.HEAD) continue;
            FlightSim other = sims.get(f.t0() * DarumaOtoshi.PIECES + f.piece());
            if (other == null || !other.resting()) continue;
            double dx = other.x(1) - sim.x(1), dz = other.z(1) - sim.z(1);
            // Neighbours within about 8 px horizontally and 2 px vertically count as being
            // beneath, stacking 2 px each.
            if (dx * dx + dz * dz < 65 && Math.abs(other.y(1) - sim.y(1)) < 2) lift += 2;
        }
        return lift;
    }

    /** Piece's resting level, or -1 while it is out. */
    public int levelOf(int piece) {
        if (piece == DarumaOtoshi.HEAD) return headOn ? count : -1;
        for (int i = 0; i < count; i++) if (order[i] == piece) return i;
        return -1;
    }

    /** Live physics for an out-going piece, or null if it is resting on the stack. */
    @Nullable
    private FlightSim simFor(int piece, long gameTime) {
        for (Flight f : out) {
            if (f.piece() != piece) continue;
            // Pieces are 0..5, so t0 × 6 + piece is unique per piece per launch tick.
            long key = f.t0() * DarumaOtoshi.PIECES + piece;
            FlightSim sim = sims.computeIfAbsent(key, k -> new FlightSim(f));
            if (level != null) sim.advanceTo(gameTime, level, worldPosition);
            return sim;
        }
        return null;
    }

    /** Client-side time of the last wobble event. */
    public long wobbleAt() {
        return wobbleAt;
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        boolean wobble = id >= EVENT_WOBBLE && id < EVENT_WOBBLE + 8;
        // On the server, returning true for these ids lets the block event be sent to clients. The
        // client side does the work.
        if (level == null || !level.isClientSide) {
            return id == EVENT_BONK || wobble || super.triggerEvent(id, param);
        }
        if (id == EVENT_BONK) {
            bonkAt = level.getGameTime();
            return true;
        }
        if (wobble) {
            wobbleAt = level.getGameTime();
            wobbleLevel = id - EVENT_WOBBLE;
            wobbleAmp = Math.min(3, param / 40f);
            return true;
        }
        return super.triggerEvent(id, param);
    }

    private void changed() {
        shape = null;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ----------------------------------------------------------- nbt

    private void writeStack(CompoundTag tag) {
        byte[] stacked = new byte[count];
        System.arraycopy(order, 0, stacked, 0, count);
        tag.putByteArray("Order", stacked);

        ListTag offsets = new ListTag();
        for (int i = 0; i < count; i++) {
            CompoundTag o = new CompoundTag();
            o.putFloat("X", xs[i]);
            o.putFloat("Z", zs[i]);
            offsets.add(o);
        }
        tag.put("Offsets", offsets);

        tag.putBoolean("HeadOn", headOn);
        tag.putFloat("HX", hx);
        tag.putFloat("HZ", hz);

        ListTag flights = new ListTag();
        for (Flight f : out) flights.add(f.save());
        tag.put("Out", flights);

        tag.putLong("Busy", busyUntil);
    }

    private void readStack(CompoundTag tag) {
        if (!tag.contains("Order")) return;

        byte[] stacked = tag.getByteArray("Order");
        boolean[] seen = new boolean[DarumaOtoshi.DISCS];
        count = 0;
        for (byte b : stacked) {
            // Out-of-range, repeated or excess ids are dropped, so `order` always holds distinct
            // pieces 0..4.
            if (b < 0 || b >= DarumaOtoshi.DISCS || seen[b] || count >= DarumaOtoshi.DISCS) continue;
            seen[b] = true;
            order[count++] = b;
        }

        ListTag offsets = tag.getList("Offsets", Tag.TAG_COMPOUND);
        for (int i = 0; i < DarumaOtoshi.DISCS; i++) {
            // Slots at or above `count` are loaded as 0 offsets, keeping unused slots zeroed.
            CompoundTag o = i < offsets.size() && i < count ? offsets.getCompound(i) : new CompoundTag();
            xs[i] = sane(o.getFloat("X"));
            zs[i] = sane(o.getFloat("Z"));
        }

        headOn = tag.getBoolean("HeadOn");
        hx = sane(tag.getFloat("HX"));
        hz = sane(tag.getFloat("HZ"));

        out.clear();
        ListTag flights = tag.getList("Out", Tag.TAG_COMPOUND);
        // Flights are capped at 6 — five pieces plus the head.
        for (int i = 0; i < flights.size() && out.size() < DarumaOtoshi.PIECES; i++)
            out.add(Flight.load(flights.getCompound(i)));
        busyUntil = tag.getLong("Busy");
    }

    /** Clamps a loaded offset; non-finite values become 0. */
    private static float sane(float v) {
        // Offsets are limited to ±8 px, half a block either side of the axis.
        return Float.isFinite(v) ? Mth.clamp(v, -8, 8) : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeStack(tag);
        // Run progress is saved to disk only, and `getUpdateTag` leaves it out, since clients do
        // not use it.
        tag.putInt("RunHits", runHits);
        tag.putBoolean("RunClean", runClean);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        boolean client = level != null && level.isClientSide;
        long now = client ? level.getGameTime() : 0;

        float[][] before = new float[DarumaOtoshi.PIECES][];
        // Poses are captured before `readStack` replaces the state, so motions start from what the
        // client was showing.
        if (client)
            for (int p = 0; p < DarumaOtoshi.PIECES; p++) before[p] = pose(p, now, 0);

        readStack(tag);
        runHits = tag.getInt("RunHits");
        // A missing flag defaults to clean.
        runClean = !tag.contains("RunClean") || tag.getBoolean("RunClean");
        shape = null;

        if (client) {
            // The first sync snaps into place. Only later updates animate.
            if (synced) animateFrom(before, now);
            else Arrays.fill(motions, null);
            synced = true;
        }
    }

    /** Turn differences between the old poses and the new stack into motions. */
    private void animateFrom(float[][] before, long now) {
        // Sims whose flight is gone (restacked or reloaded) are dropped. Surviving flights keep
        // their physics.
        sims.keySet().removeIf(key -> out.stream().noneMatch(
                f -> f.t0() * DarumaOtoshi.PIECES + f.piece() == key));
        for (int p = 0; p < DarumaOtoshi.PIECES; p++) {
            int level = levelOf(p);
            if (level < 0) {
                motions[p] = null; // out of the stack: no motion
                continue;
            }
            float ty = p == DarumaOtoshi.HEAD ? DarumaOtoshi.discY(count) + 3 : DarumaOtoshi.discY(level) + 1;
            float tx = p == DarumaOtoshi.HEAD ? 8 + hx : 8 + xs[level];
            float tz = p == DarumaOtoshi.HEAD ? 8 + hz : 8 + zs[level];
            float[] b = before[p];

            // Pieces start 3 ticks apart per level and the head one tick after the top piece,
            // lining up with the restack clicks.
            int stagger = p == DarumaOtoshi.HEAD ? 3 * count + 1 : 3 * level;
            // Pieces that were flying, or sat below their target, hop back. Those above drop with
            // a bounce. Small horizontal changes slide.
            if (b[4] > 0) motions[p] = new Motion(b[0], b[1], b[2], b[3], b[6], now, stagger, 3);
            else if (b[1] < ty - .5f) motions[p] = new Motion(b[0], b[1], b[2], b[3], b[6], now, stagger, 3);
            else if (b[1] > ty + .5f) motions[p] = new Motion(b[0], b[1], b[2], 0, 0, now, 1, 2);
            else if (Math.abs(b[0] - tx) + Math.abs(b[2] - tz) > .01f)
                motions[p] = new Motion(b[0], b[1], b[2], 0, 0, now, 0, 1);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        writeStack(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ---------------------------------------------------- diagnostics

    /** Compact stack description for diagnostics. */
    public String describe() {
        StringBuilder b = new StringBuilder("stack=");
        for (int i = 0; i < count; i++)
            b.append(order[i]).append(String.format("(%.2f,%.2f) ", xs[i], zs[i]));
        b.append(headOn ? String.format("head(%.2f,%.2f)", hx, hz) : "head off")
                .append(" out=").append(out.size());
        return b.toString();
    }
}
