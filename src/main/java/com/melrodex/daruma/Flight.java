package com.melrodex.daruma;

import net.minecraft.nbt.CompoundTag;

/**
 * A launched stack piece: its start tick, position and velocity in pixels, spin and tumble
 * rates, axis and initial tilt.
 */
public record Flight(int piece, long t0, float x, float y, float z, float vx, float vy, float vz,
		float spin, float tumble, float axis, float startTumble) {

	public CompoundTag save() {
		var tag = new CompoundTag();
		// The piece index is stored as a byte; load() wraps it back into 0..PIECES-1.
		tag.putByte("Piece", (byte) piece);
		tag.putLong("T0", t0);
		tag.putFloat("X", x);
		tag.putFloat("Y", y);
		tag.putFloat("Z", z);
		tag.putFloat("VX", vx);
		tag.putFloat("VY", vy);
		tag.putFloat("VZ", vz);
		tag.putFloat("Spin", spin);
		tag.putFloat("Tumble", tumble);
		tag.putFloat("Axis", axis);
		tag.putFloat("Tilt", startTumble);
		return tag;
	}

	/**
	 * Sanitises what it reads: the piece index is wrapped, non-finite values become 0 and the
	 * rest is clamped to ±180 (the axis is taken modulo 360).
	 */
	public static Flight load(CompoundTag tag) {
		// floorMod keeps a negative byte in range, so -1 becomes piece 5, the head.
		return new Flight(Math.floorMod(tag.getByte("Piece"), DarumaOtoshi.PIECES), tag.getLong("T0"),
				finite(tag.getFloat("X")), finite(tag.getFloat("Y")), finite(tag.getFloat("Z")),
				finite(tag.getFloat("VX")), finite(tag.getFloat("VY")), finite(tag.getFloat("VZ")),
				finite(tag.getFloat("Spin")), finite(tag.getFloat("Tumble")),
				Float.isFinite(tag.getFloat("Axis")) ? tag.getFloat("Axis") % 360 : 0,
				finite(tag.getFloat("Tilt")));
	}

	/**
	 * NaN and infinities become 0. Finite values are clamped to -180..180.
	 */
	private static float finite(float v) {
		return Float.isFinite(v) ? Math.max(-180, Math.min(180, v)) : 0;
	}
}
