package com.melrodex.daruma;

import com.melrodex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Replays a {@link Flight} forward, tick by tick from its launch tick, against the local level.
 * Positions are in pixels relative to the origin block.
 */
public final class FlightSim {
	/** Gravity as velocity removed per tick. */
	private static final double GRAVITY = 0.8;

	/** Most ticks simulated in one catch-up. */
	private static final int MAX_STEPS = 400;

	public final Flight flight;

	private final float half, radius;
	private double x, y, z, px, py, pz, vx, vy, vz;
	private float yaw, pyaw, tumble, ptumble, spin, tumbleRate;
	private boolean grounded, resting;
	private long tick;

	public FlightSim(Flight flight) {
		this.flight = flight;
		half = DarumaOtoshi.height(flight.piece()) / 2;
		radius = DarumaOtoshi.radius(flight.piece());
		x = px = flight.x();
		y = py = flight.y();
		z = pz = flight.z();
		vx = flight.vx();
		vy = flight.vy();
		vz = flight.vz();
		spin = flight.spin();
		tumbleRate = flight.tumble();
		tumble = ptumble = flight.startTumble();
		tick = flight.t0();
	}

	public void advanceTo(long gameTime, Level level, BlockPos origin) {
		// Bounded: a large time jump must not simulate hours in one frame.
		if (gameTime - tick > MAX_STEPS) tick = gameTime - MAX_STEPS;
		while (tick < gameTime) {
			// Only the last two ticks of a catch-up make sound.
			step(level, origin, gameTime - tick <= 2);
			tick++;
		}
	}

	public boolean resting() {
		return resting;
	}

	public double x(float partialTick) {
		return Mth.lerp(partialTick, px, x);
	}

	public double y(float partialTick) {
		return Mth.lerp(partialTick, py, y);
	}

	public double z(float partialTick) {
		return Mth.lerp(partialTick, pz, z);
	}

	public float yaw(float partialTick) {
		return Mth.lerp(partialTick, pyaw, yaw);
	}

	public float tumble(float partialTick) {
		return Mth.lerp(partialTick, ptumble, tumble);
	}

	public float[] pose(float partialTick) {
		return new float[] {(float) x(partialTick), (float) y(partialTick), (float) z(partialTick),
				tumble(partialTick)};
	}

	private void step(Level level, BlockPos o, boolean audible) {
		// The previous state is saved even when resting, so interpolation settles on the final
		// pose.
		px = x;
		py = y;
		pz = z;
		pyaw = yaw;
		ptumble = tumble;
		if (resting) return;
		// Fell out of the world.
		if (y < -256) {
			resting = true;
			return;
		}
		vy -= GRAVITY;
		vx *= 0.98;
		vy *= 0.98;
		vz *= 0.98;

		double nx = x + vx, nz = z + vz;
		// Horizontal moves are tested one axis at a time and bounce back off walls.
		if (solid(level, o, nx, y, z)) {
			if (audible && Math.abs(vx) > 1.2) clack(level, o, Math.abs(vx));
			vx = -vx * 0.35;
			nx = x;
		}
		if (solid(level, o, nx, y, nz)) {
			if (audible && Math.abs(vz) > 1.2) clack(level, o, Math.abs(vz));
			vz = -vz * 0.35;
			nz = z;
		}
		x = nx;
		z = nz;

		double reach = extent(tumble);
		// The floor search starts 3 pixels above the piece's lowest point, so a floor it has
		// slightly sunk into is still found.
		double floor = ground(level, o, x, y - reach + 3, z);
		double ny = y + vy;
		if (ny - reach <= floor) {
			ny = floor + reach;
			// Landing faster than 1.4 pixels per tick bounces at 30% speed. A slower landing stops
			// vertical motion and marks the piece grounded.
			if (vy < -1.4) {
				if (audible) clack(level, o, -vy);
				vy = -vy * 0.3;
				tumbleRate *= 0.5;
				grounded = false;
			} else {
				vy = 0;
				grounded = true;
			}
			vx *= 0.7;
			vz *= 0.7;
			spin *= 0.75;
		} else {
			grounded = false;
		}
		y = ny;

		yaw += spin;
		tumble += tumbleRate;

		if (grounded) {
			tumbleRate *= 0.5;
			// Ease the tumble toward the nearest resting angle and settle once slow enough.
			float rest = restAngle(tumble);
			tumble = tumble + (rest - tumble) * 0.35f;
			spin *= 0.7f;
			// Resting is final: later steps only copy the previous state.
			if (vx * vx + vz * vz < 0.01 && Math.abs(spin) < 0.4f && Math.abs(rest - tumble) < 0.8f) {
				tumble = rest;
				resting = true;
			}
		}
	}

	/** Nearest angle the piece can lie at: the head on its side, a disc flat. */
	private float restAngle(float angle) {
		if (flight.piece() == DarumaOtoshi.HEAD)
			return 90 + 180 * Math.round((angle - 90) / 180);
		return 180 * Math.round(angle / 180);
	}

	private void clack(Level level, BlockPos o, double speed) {
		float gain = (float) Mth.clamp(speed / 6, 0.15, 0.8);
		// Disc pitch rises 0.06 per level, e.g. 0.88 for piece 0 and 1.12 for piece 4.
		float pitch = flight.piece() == DarumaOtoshi.HEAD ? 0.8f : 1 + (flight.piece() - 2) * 0.06f;
		level.playLocalSound(o.getX() + x / 16, o.getY() + y / 16, o.getZ() + z / 16,
				flight.piece() == DarumaOtoshi.HEAD ? ModSounds.DARUMA_PON.get()
						: ModSounds.DARUMA_KARAN.get(), SoundSource.BLOCKS, gain,
				pitch * (0.92f + level.random.nextFloat() * 0.16f), false);
	}

	/** "Solid" the way collision sees it, but never the origin block or a daruma block. */
	private static boolean solid(Level level, BlockPos o, double xPx, double yPx, double zPx) {
		double wx = o.getX() + xPx / 16, wy = o.getY() + yPx / 16, wz = o.getZ() + zPx / 16;
		var at = BlockPos.containing(wx, wy, wz);
		// The piece's own block never blocks it, nor does any daruma block.
		if (at.equals(o)) return false;
		// Unloaded chunks count as empty and are not read.
		if (!level.isLoaded(at)) return false;
		BlockState state = level.getBlockState(at);
		if (state.getBlock() instanceof DarumaOtoshiBlock) return false;
		VoxelShape shape = state.getCollisionShape(level, at);
		if (shape.isEmpty()) return false;
		for (AABB box : shape.toAabbs())
			if (box.move(at).contains(wx, wy, wz)) return true;
		return false;
	}

	/** Scans up to four blocks down for the floor under the point; -1e9 if there is none. */
	private static double ground(Level level, BlockPos o, double xPx, double fromPx, double zPx) {
		double wx = o.getX() + xPx / 16, wz = o.getZ() + zPx / 16;
		double wy = o.getY() + fromPx / 16;
		var at = BlockPos.containing(wx, wy, wz);
		for (int i = 0; i < 4 && level.isLoaded(at); i++, at = at.below()) {
			BlockState state = level.getBlockState(at);
			// A daruma block is a floor (its base top) only within the base's radius.
			if (state.getBlock() instanceof DarumaOtoshiBlock) {
				double cx = wx - (at.getX() + 0.5), cz = wz - (at.getZ() + 0.5);
				// Outside the base's 7-pixel radius a daruma block is passed over and the next
				// block down is searched.
				if (cx * cx + cz * cz > Math.pow(DarumaOtoshi.BASE_R / 16.0, 2)) continue;
				// The base top is 1 pixel above the block's floor, given relative to the origin
				// block in pixels.
				return (at.getY() - o.getY()) * 16 + DarumaOtoshi.BASE_H;
			}
			VoxelShape shape = state.getCollisionShape(level, at);
			double top = Double.NaN;
			for (AABB box : shape.toAabbs()) {
				AABB b = box.move(at);
				// Only boxes whose top is no more than 0.05 blocks above the scan point count as
				// floor, so a ceiling overhead is not mistaken for ground.
				if (wx >= b.minX && wx <= b.maxX && wz >= b.minZ && wz <= b.maxZ
						&& b.maxY <= wy + 0.05)
					top = Double.isNaN(top) ? b.maxY : Math.max(top, b.maxY);
			}
			if (!Double.isNaN(top)) return (top - o.getY()) * 16;
		}
		// Hitting this value the piece keeps falling until the -256 cutoff stops it.
		return -1e9;
	}

	/** Vertical half-extent of the tilted piece, in pixels. */
	private double extent(float tumbleDeg) {
		double t = Math.toRadians(tumbleDeg);
		// A flat piece spans half its height; tipped 90 degrees it spans its radius, e.g. a disc
		// goes from 1 to 5 pixels.
		return half * Math.abs(Math.cos(t)) + radius * Math.abs(Math.sin(t));
	}
}
