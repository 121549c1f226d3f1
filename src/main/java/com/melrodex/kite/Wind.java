package com.melrodex.kite;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The wind.
 *
 * <p>It is deliberately not a realistic model — it is a wandering angle plus a
 * slowly fluttering strength, all read from the world's game time so every kite
 * is pulling the same way. Rain and thunder stir it harder.
 */
public final class Wind {
	private Wind() {
	}

	/**
	 * The wind at a given height; the seed shifts its base direction.
	 *
	 * @return horizontal-only wind, blocks of pull per tick
	 */
	public static Vec3 at(Level level, double y, long seed) {
		double t = level.getGameTime();
		// Only the low 16 bits of the seed are used, giving a base direction from 0 up to just
		// under a full turn.
		double offset = (seed & 0xFFFF) / 65536.0 * Math.PI * 2.0;
		// Two slow sines with unrelated periods keep the heading wandering without an obvious
		// repeat.
		double angle = offset + 1.3 * Math.sin(t / 5200.0 + 1.1) + 0.7 * Math.sin(t / 1900.0 + 2.3);
		double strength = 0.14
				+ 0.05 * Math.sin(t / 2600.0 + 0.5 + offset)
				+ 0.02 * Math.sin(t / 470.0);
		// the occasional stronger push, so a gust feels like a gust
		double gust = Math.sin(t / 37.0 + offset);
		// Raising the gust to the eighth power keeps it near zero most of the time, e.g. 0.5 gives
		// about 0.004 and only peaks near 1 add the full 0.06.
		strength += 0.06 * Math.pow(Math.max(0, gust), 8);
		if (level.isRaining()) strength += 0.07;
		if (level.isThundering()) strength += 0.1;
		// higher up there is more of it
		strength += Mth.clamp((y - 80.0) / 400.0, 0.0, 0.08);
		// The floor stops the wind from ever dropping to nothing or reversing.
		strength = Math.max(0.02, strength);
		return new Vec3(Math.cos(angle) * strength, 0, Math.sin(angle) * strength);
	}
}
