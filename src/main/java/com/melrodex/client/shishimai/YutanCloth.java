package com.melrodex.client.shishimai;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Verlet cloth for the shishimai skirt: a COLS × ROWS particle grid whose top
 * row is pinned to the given points, stepped at a fixed 60 Hz with distance
 * constraints, collision against the body and a floor at the feet.
 */
public final class YutanCloth {
    public static final int COLS = 8;
    public static final int ROWS = 10;
    /** Rest length between rows, in blocks. */
    public static final double ROW_GAP = 0.13;

    private static final double STEP = 1.0 / 60.0;
    private static final double GRAVITY = 13.0;       // blocks/s²
    private static final double DAMPING = 0.986;
    private static final int ITERATIONS = 6;

    private final double[] x = new double[COLS * ROWS], y = new double[COLS * ROWS], z = new double[COLS * ROWS];
    private final double[] px = new double[COLS * ROWS], py = new double[COLS * ROWS], pz = new double[COLS * ROWS];
    private double colGap = 0.1;
    private boolean ready;
    private long lastNanos;
    private double accumulator;
    private Vec3[] lastPins;
    /** Last time this cloth was seen; maintained by the caller. */
    public long lastSeen;
    /** Cached model positions and normals, built by the caller. */
    public Vector3f[][] model;
    public Vector3f[][] modelNormals;

    private static int at(int c, int r) {
        return r * COLS + c;
    }

    public Vec3 point(int c, int r) {
        int i = at(c, r);
        return new Vec3(x[i], y[i], z[i]);
    }

    /** Body frame used for collision: neck origin, unit axes and feet height. */
    public record Body(Vec3 neck, Vec3 left, Vec3 down, Vec3 back, double feetY, boolean crouching) {
    }

    /**
     * Advances the cloth to the given pins. {@code nanos} is a nanoTime
     * timestamp; the cloth is reset when it isn't ready yet or the first pin
     * jumped more than 1.5 blocks.
     */
    public void update(Vec3[] pins, Body body, long nanos, boolean paused) {
        // The 2.25 threshold is the square of 1.5 blocks, since distanceToSqr avoids a square
        // root; a larger jump, such as a teleport, rebuilds the grid instead of stretching it.
        if (!ready || lastPins == null || pins[0].distanceToSqr(lastPins[0]) > 2.25) {
            reset(pins, body);
            lastNanos = nanos;
            return;
        }
        // Frame time is capped at 0.1 s, so a long stall adds at most six fixed steps of catch-up
        // rather than an unbounded burst.
        double dt = Math.min(0.1, (nanos - lastNanos) / 1e9);
        lastNanos = nanos;
        // While paused the clock still advances, so unpausing does not replay the paused time as
        // one large step.
        if (paused) return;
        accumulator += dt;
        int steps = 0;
        Vec3[] from = lastPins;
        // Total is the step count this frame will take, for example 0.05 s of accumulated time
        // gives floor(3.0) = 3 steps, with the pin moving 1/3, 2/3 and 3/3 of the way.
        int total = (int) Math.min(ITERATIONS, Math.floor(accumulator / STEP));
        while (accumulator >= STEP && steps < ITERATIONS) {
            accumulator -= STEP;
            steps++;
            // Spread this frame's pin advance over this frame's steps, so the
            // strip pulls instead of snapping.
            double f = total <= 0 ? 1.0 : (double) steps / total;
            step(from, pins, Math.min(1.0, f), body);
        }
        // Hitting the step cap drops any leftover time so the cloth does not fall further behind
        // on every later frame.
        if (steps >= ITERATIONS) accumulator = 0.0;
        lastPins = pins;
        // Snap the pinned row exactly onto the current pins.
        for (int c = 0; c < COLS; c++) {
            int i = at(c, 0);
            x[i] = pins[c].x;
            y[i] = pins[c].y;
            z[i] = pins[c].z;
        }
    }

    private void reset(Vec3[] pins, Body body) {
        // Column spacing comes from the pin spread, so eight pins 0.7 apart give 0.1 per gap; this
        // rest length holds until the next reset.
        colGap = pins[0].distanceTo(pins[COLS - 1]) / (COLS - 1);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                int i = at(c, r);
                // Hang each row down from the pins with a small backward
                // lean over the first rows.
                Vec3 p = pins[c].add(body.down.scale(r * ROW_GAP))
                        .add(body.back.scale(Math.min(r, 3) * 0.03));
                x[i] = px[i] = p.x;
                y[i] = py[i] = p.y;
                z[i] = pz[i] = p.z;
            }
        }
        lastPins = pins;
        ready = true;
    }

    private void step(Vec3[] from, Vec3[] to, double f, Body body) {
        // Move the pinned row between the previous and current pins, keeping
        // its old position so the motion carries into the rows below.
        for (int c = 0; c < COLS; c++) {
            int i = at(c, 0);
            Vec3 p = from[c].lerp(to[c], f);
            // The old position is stored before the move, so the pinned row carries a velocity
            // that the Verlet integration passes into the row below.
            px[i] = x[i];
            py[i] = y[i];
            pz[i] = z[i];
            x[i] = p.x;
            y[i] = p.y;
            z[i] = p.z;
        }
        // Gravity is applied as a displacement per step, 13 × (1/60)² ≈ 0.0036 blocks.
        double g = GRAVITY * STEP * STEP;
        for (int r = 1; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                int i = at(c, r);
                // Velocity is implicit as the difference between current and previous positions;
                // damping keeps about 98.6% of it each step.
                double vx = (x[i] - px[i]) * DAMPING;
                double vy = (y[i] - py[i]) * DAMPING;
                double vz = (z[i] - pz[i]) * DAMPING;
                px[i] = x[i];
                py[i] = y[i];
                pz[i] = z[i];
                x[i] += vx;
                y[i] += vy - g;
                z[i] += vz;
            }
        }
        // Each cell gets two crossed diagonal links at this length to resist shearing.
        double diag = Math.sqrt(colGap * colGap + ROW_GAP * ROW_GAP);
        for (int k = 0; k < ITERATIONS; k++) {
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    if (c + 1 < COLS) link(at(c, r), at(c + 1, r), colGap, r);
                    if (r + 1 < ROWS) link(at(c, r), at(c, r + 1), ROW_GAP, r);
                    if (r + 1 < ROWS && c + 1 < COLS) {
                        link(at(c, r), at(c + 1, r + 1), diag, r);
                        link(at(c + 1, r), at(c, r + 1), diag, r);
                    }
                    // Links that skip one row at a quarter of full stiffness resist folding
                    // without making the strip rigid.
                    if (r + 2 < ROWS) link(at(c, r), at(c, r + 2), ROW_GAP * 2.0, r, 0.25);
                }
            }
            // Collision runs inside every relaxation pass, so the constraints cannot leave
            // particles inside the body at the end.
            collide(body);
        }
    }

    private void link(int a, int b, double rest, int row) {
        link(a, b, rest, row, 1.0);
    }

    private void link(int a, int b, double rest, int row, double stiffness) {
        double dx = x[b] - x[a], dy = y[b] - y[a], dz = z[b] - z[a];
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident particles have no direction to push along, so the link is skipped to avoid
        // dividing by zero.
        if (d < 1e-6) return;
        double diff = (d - rest) / d * stiffness;
        // Pinned particles (top row) don't move; the free end takes the whole correction.
        boolean pinA = a < COLS, pinB = b < COLS;
        if (pinA && pinB) return;
        // With one end pinned, the free end takes the whole correction; otherwise each end takes
        // half.
        double wa = pinA ? 0 : pinB ? 1 : 0.5;
        double wb = pinB ? 0 : pinA ? 1 : 0.5;
        x[a] += dx * diff * wa;
        y[a] += dy * diff * wa;
        z[a] += dz * diff * wa;
        x[b] -= dx * diff * wb;
        y[b] -= dy * diff * wb;
        z[b] -= dz * diff * wb;
    }

    private void collide(Body body) {
        // The loop starts at COLS so the pinned row is never pushed or clamped.
        for (int i = COLS; i < x.length; i++) {
            // Particle position relative to the neck, in the body frame.
            double dx = x[i] - body.neck.x, dy = y[i] - body.neck.y, dz = z[i] - body.neck.z;
            double down = dx * body.down.x + dy * body.down.y + dz * body.down.z;
            double side = dx * body.left.x + dy * body.left.y + dz * body.left.z;
            double back = dx * body.back.x + dy * body.back.y + dz * body.back.z;
            // Distance of the body surface behind the neck: wider above the
            // neck, growing with depth when crouching, narrower further down.
            double surface;
            if (down < -0.05) {
                surface = 0.35;
            } else if (down < 0.75) {
                surface = 0.16 + (body.crouching ? 0.12 * down : 0.0);
            } else {
                surface = 0.15;
            }
            double halfWidth = down < 0.75 ? 0.52 : 0.3;
            if (down > -0.75 && down < 1.45 && Math.abs(side) < halfWidth && back < surface) {
                // Push the particle out of the body along the back axis.
                double push = surface - back;
                x[i] += body.back.x * push;
                y[i] += body.back.y * push;
                z[i] += body.back.z * push;
            }
            // Keep the particle above the floor at the feet.
            if (y[i] < body.feetY + 0.03) y[i] = body.feetY + 0.03;
        }
    }

    /** Surface normal at one particle from central differences of its neighbours. */
    public Vec3 normal(int c, int r) {
        Vec3 a = point(Math.min(c + 1, COLS - 1), r).subtract(point(Math.max(c - 1, 0), r));
        Vec3 b = point(c, Math.min(r + 1, ROWS - 1)).subtract(point(c, Math.max(r - 1, 0)));
        Vec3 n = a.cross(b);
        double l = n.length();
        // A zero-length cross product falls back to +Z instead of producing NaN.
        return l < 1e-6 ? new Vec3(0, 0, 1) : n.scale(1.0 / l);
    }

    /** At-rest sway so the skirt is never a dead straight sheet. */
    public static double restSway(double time, int r) {
        // The sway amplitude grows with the row index, so row 0 stays still and the bottom row
        // moves the most.
        return Mth.sin((float) (time * 0.05 + r * 0.5)) * 0.01 * r;
    }
}
