package com.melrodex.daruma;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Geometry of the daruma otoshi stack, as pure functions: piece sizes in pixels, picking the
 * piece a ray points at, and the strength of a strike.
 */
public final class DarumaOtoshi {
	private DarumaOtoshi() {}

	public static final int DISCS = 5;
	public static final int HEAD = 5;
	public static final int PIECES = 6;

	/** Height of the base plate, in pixels. */
	public static final float BASE_H = 1f;

	public static final float DISC_H = 2f;

	public static final float HEAD_H = 6f;

	/** Disc radius, in pixels. */
	public static final float R = 5f;

	public static final float HEAD_R = 4.5f;

	public static final float BASE_R = 7f;

	/**
	 * Bottom of disc level n in pixels, above the base plate: level 2 sits at 1 + 2 * 2 = 5.
	 */
	public static float discY(int level) {
		return BASE_H + level * DISC_H;
	}

	/**
	 * The head has its own height; every other piece index, including disc levels, counts as a
	 * disc.
	 */
	public static float height(int piece) {
		return piece == HEAD ? HEAD_H : DISC_H;
	}

	public static float radius(int piece) {
		return piece == HEAD ? HEAD_R : R;
	}

	public static final float OUT = 0.72f;
	public static final float DRAG = 0.25f;
	public static final float TIP = 3.1f;
	public static final float TIP_DROP = 2.6f;

	/**
	 * A picked target: the disc level (-1 for the base or the head), whether it is the head,
	 * whether a side was hit, the hit point, how far off-centre the hit landed (-1..1) and the
	 * ray's horizontal direction.
	 */
	public record Aim(int level, boolean head, boolean side,
			double x, double y, double z, float beta, float dirX, float dirZ) {
		/** Unit push from the hit point toward the given centre; the aim direction if they coincide. */
		public float[] push(float originX, float originZ) {
			float rx = (float) (originX - x), rz = (float) (originZ - z);
			float len = Mth.sqrt(rx * rx + rz * rz);
			if (len < 1e-4f) return new float[] {dirX, dirZ};
			return new float[] {rx / len, rz / len};
		}
	}

	/** What {@link #pick} needs from one instance - anything with a stack can supply it. */
	public interface Stack {
		int count();
		float x(int level);
		float z(int level);
		boolean headOn();
		float headX();
		float headZ();
	}

	/**
	 * Casts a ray, in pixels with the block's corner as origin, against the discs, the head and
	 * the base, and returns the nearest hit closer than {@code reach}, or null.
	 */
	@Nullable
	public static Aim pick(Stack stack, double ox, double oy, double oz,
			double dx, double dy, double dz, double reach) {
		double dirLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Degenerate direction: nothing to hit.
		if (dirLen < 1e-9) return null;
		dx /= dirLen; dy /= dirLen; dz /= dirLen;
		double t = reach;
		int hitLevel = Integer.MIN_VALUE;
		boolean side = false;
		// Centre of the piece that was hit, for the off-centre measure.
		float discX = 8, discZ = 8;
		// Discs are tested bottom to top and only a strictly nearer hit replaces the current one,
		// so on a tie the lower piece wins.
		for (int i = 0; i < stack.count(); i++) {
			float dxO = 8 + stack.x(i), dzO = 8 + stack.z(i);
			// Disc offsets are relative to the block centre, hence the added 8 pixels.
			double[] hit = cylinder(ox, oy, oz, dx, dy, dz, dxO, dzO, R, discY(i), discY(i) + DISC_H);
			if (hit != null && hit[0] < t) {
				t = hit[0];
				hitLevel = i;
				side = hit[1] > 0;
				discX = dxO; discZ = dzO;
			}
		}
		if (stack.headOn()) {
			float hxO = 8 + stack.headX(), hzO = 8 + stack.headZ();
			// The head sits on top of the remaining discs.
			float y0 = discY(stack.count());
			double[] hit = cylinder(ox, oy, oz, dx, dy, dz, hxO, hzO, HEAD_R, y0, y0 + HEAD_H);
			if (hit != null && hit[0] < t) {
				t = hit[0];
				hitLevel = HEAD;
				side = hit[1] > 0;
				discX = hxO; discZ = hzO;
			}
		}
		// The base is tested last and never moves off the block centre; a base hit reports no side
		// and a zero off-centre value.
		double[] base = cylinder(ox, oy, oz, dx, dy, dz, 8, 8, BASE_R, 0, BASE_H);
		if (base != null && base[0] < t) {
			t = base[0];
			hitLevel = -1;
			side = false;
		}
		// Nothing nearer than reach was hit.
		if (hitLevel == Integer.MIN_VALUE) return null;

		float m = Mth.sqrt((float) (dx * dx + dz * dz));
		// Horizontal unit direction of the ray; zero when looking straight up or down.
		float fx = m > 1e-4f ? (float) dx / m : 0, fz = m > 1e-4f ? (float) dz / m : 0;

		boolean disc = hitLevel != -1 && side;
		float chord = 0;
		if (disc) {
			float r = hitLevel == HEAD ? HEAD_R : R;
			// Signed sideways offset of the hit point from the piece's axis, measured across the
			// ray's horizontal direction. A hit at the right-hand rim gives roughly r before
			// scaling.
			chord = (float) ((ox + t * dx) - discX) * fz - (float) ((oz + t * dz) - discZ) * fx;
			// Scaled by the piece radius and clamped to -1..1, since a grazing hit can land
			// slightly past the rim.
			chord = Mth.clamp(chord / r, -1, 1);
		}
		boolean head = hitLevel == HEAD;
		// A head hit reports level -1 and flags head instead; a base hit also reports -1, with
		// head false.
		return new Aim(head ? -1 : hitLevel, head,
				// A side hit only counts when the ray is not close to vertical.
				side && m > 0.2f,
				ox + t * dx, oy + t * dy, oz + t * dz, chord, fx, fz);
	}

	/**
	 * Closest ray hit with a flat-capped vertical cylinder. Returns ray distance and whether the
	 * <em>side</em> was hit (0 for a cap), or null.
	 */
	@Nullable
	private static double[] cylinder(double ox, double oy, double oz, double dx, double dy, double dz,
			double cx, double cz, double r, double yLo, double yHi) {
		// MAX_VALUE means no hit yet and is turned into null at the end.
		double best = Double.MAX_VALUE;
		boolean side = false;
		double lx = ox - cx, lz = oz - cz;
		double a = dx * dx + dz * dz;
		// A vertical ray cannot reach the curved side; only the caps are tested for it.
		if (a > 1e-9) {
			double b = 2 * (lx * dx + lz * dz);
			double c = lx * lx + lz * lz - r * r;
			double disc = b * b - 4 * a * c;
			if (disc >= 0) {
				// Only the nearer root is used, so a ray starting inside the cylinder never hits
				// the side from within.
				double s = (-b - Math.sqrt(disc)) / (2 * a);
				if (s >= 0 && oy + s * dy >= yLo && oy + s * dy <= yHi) {
					best = s; side = true;
				}
			}
		}
		if (Math.abs(dy) > 1e-9) {
			for (double y : new double[] {yLo, yHi}) {
				double s = (y - oy) / dy;
				// A cap replaces a side hit only when strictly nearer, so a hit exactly on the rim
				// counts as a side.
				if (s >= 0 && s < best) {
					double px = lx + s * dx, pz = lz + s * dz;
					if (px * px + pz * pz <= r * r) { best = s; side = false; }
				}
			}
		}
		return best == Double.MAX_VALUE ? null : new double[] {best, side ? 1 : 0};
	}

	/** Strike power: quadratic in charge, reduced the further off-centre the hit lands. */
	public static float power(float charge, float offCentre) {
		float c = Mth.clamp(charge, 0f, 1f);
		// Off-centre penalty: offCentre 0 keeps full power, 0.6 leaves sqrt(0.64) = 0.8, and anything
		// at or past magnitude 1 gives 0.
		float drift = Math.max(0, 1 - offCentre * offCentre);
		return c * c * Mth.sqrt(drift);
	}

	public static final int[] COLOURS = {0xC8323C, 0x2E4E86, 0x3F8A4A, 0xE8A92E, 0x6A4C8C};
}
