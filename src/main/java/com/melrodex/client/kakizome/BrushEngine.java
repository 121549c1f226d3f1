/*
 * Simulates a sumi brush on a 160 by 240 grid of ink values held in row-major float arrays. press,
 * moveTo, hold and release must be called in that order for interactive strokes; writePath drives
 * the same sequence from a point list. Stamps write into the stroke buffer and grow a bounding
 * box, and release composites that box into ink. Nine bristle loads drain as the brush moves and
 * decide which dabs land, and dip refills them. Undo restores ink snapshots taken by press and
 * clear, and the dirty flag tells a renderer when value or export would return something new.
 */
package com.melrodex.client.kakizome;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Random;

/**
 * Sumi brush simulation for the kakizome canvas. Pure logic (no GL): 9 bristle loads,
 * pressure to width, wet/dry breakup and undo.
 *
 * <p>Marks of the current stroke are kept apart (overlapping stamps take the maximum) and are
 * composited into the persistent ink on release, so a stroke does not darken where it overlaps
 * itself but does darken over earlier strokes.
 */
public final class BrushEngine {
    public static final int W = 160;
    public static final int H = 240;
    public static final int BRISTLES = 9;

    /**
     * At most 12 ink snapshots are kept, and the oldest is dropped first.
     */
    private static final int UNDO = 12;

    private final float[] ink = new float[W * H];
    /**
     * Marks of the stroke in progress. This buffer is nonzero only inside the box from minX to
     * maxX and minY to maxY.
     */
    private final float[] stroke = new float[W * H];
    private final float[] bristle = new float[BRISTLES];
    private final float[] rate = new float[BRISTLES];
    private final Deque<float[]> undo = new ArrayDeque<>();
    private final Random random;
    /**
     * The bounding box of the current stroke. An empty box has min greater than max, and release
     * resets it to that state.
     */
    private int minX = W, minY = H, maxX = -1, maxY = -1;
    private boolean down;
    /**
     * The starting direction is never stamped with: fresh makes the first moveTo steer with weight
     * 1, and writePath sets the direction itself.
     */
    private float x, y, dirX = 0.2f, dirY = 1f;
    private float pressure, hold;
    private boolean fresh;
    private int strokes;
    private boolean dirty = true;

    public BrushEngine(long seed) {
        this.random = new Random(seed);
        dip();
    }

    public void dip() {
        for (int j = 0; j < BRISTLES; j++) {
            // Each dip refills bristles to between 0.92 and 1.08, and drain rates are set between
            // 0.5 and 1.6.
            bristle[j] = 0.92f + random.nextFloat() * 0.16f;
            // Each bristle drains at its own rate, so the stroke breaks up unevenly as it dries.
            rate[j] = 0.5f + random.nextFloat() * 1.1f;
        }
    }

    public float load() {
        float sum = 0;
        for (float b : bristle) sum += b;
        // Single bristles can exceed 1, so the average is capped at 1.
        return Math.min(1, sum / BRISTLES);
    }

    public boolean isDown() {
        return down;
    }

    public float pressure() {
        return pressure;
    }

    /** Brush radius in pixels for a pressure; grows faster than linearly. */
    public static float radius(float pressure) {
        // For example, pressure 0 gives 0.6 pixels and pressure 1 gives 9.2 pixels.
        return 0.6f + 8.6f * (float) Math.pow(Math.max(0, pressure), 1.3);
    }

    public void press(float px, float py) {
        // The snapshot is taken before any stamp, so undo returns the canvas to its state before
        // this stroke.
        pushUndo();
        if (load() < 0.12f) dip();
        down = true;
        fresh = true;
        x = px;
        y = py;
        pressure = 0.45f;
        hold = 0;
        // On a freshly dipped brush this dab has a radius of about 2.9 pixels, since radius(0.45)
        // is about 3.65, and it is fully opaque.
        disk(px, py, radius(pressure) * 0.8f, smooth(0.25f, 0.7f, core()));
    }

    public void moveTo(float px, float py, float dt) {
        if (!down) return;
        float dx = px - x;
        float dy = py - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Moves shorter than 0.05 pixels count as holding still.
        if (dist < 0.05f) {
            hold(dt);
            return;
        }
        // dt is floored at 1/240 so a zero dt cannot divide by zero.
        float speed = dist / Math.max(dt, 1 / 240f);
        // Faster movement lightens the target pressure. At rest the target clamps to 1, at 130
        // pixels per dt unit it is 0.55, and from about 231 upward it stays at 0.16.
        float target = clamp(1.05f - speed / 260f, 0.16f, 1f);
        float from = pressure;
        // Pressure moves toward the target exponentially. With dt = 1/60 it closes about 14% of
        // the gap.
        float to = pressure + (target - pressure) * (1 - (float) Math.exp(-Math.max(dt, 1 / 240f) * 9));
        steer(dx / dist, dy / dist, fresh ? 1f : 0.5f);
        fresh = false;
        // Stamps are placed at most 0.6 pixels apart, with pressure interpolated along the move.
        // Each stamp passes its own spacing so drying follows the distance travelled.
        int steps = Math.max(1, (int) Math.ceil(dist / 0.6f));
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            pressure = from + (to - from) * t;
            stamp(x + dx * t, y + dy * t, dist / steps);
        }
        x = px;
        y = py;
        hold = 0;
    }

    /** Keeps pressing in place: the wet core pools into a blob (larger the longer it sits). */
    public void hold(float dt) {
        if (!down || dt <= 0) return;
        hold += dt;
        // Holding raises pressure by 0.5 per unit of dt, up to 1.15.
        pressure = Math.min(1.15f, pressure + dt * 0.5f);
        float wet = core();
        if (wet > 0.2f) {
            // The blob radius grows from 0.75 to 1.2 times the pressure radius over 1.5 units of
            // hold. Disks combine by maximum, so holding spreads the blob wider without making it
            // darker.
            float r = radius(Math.min(pressure, 1f)) * (0.75f + Math.min(hold, 1.5f) * 0.3f);
            disk(x, y, r, smooth(0.2f, 0.6f, wet));
            disk(x, y, r * 1.35f, 0.22f * wet * Math.min(1, hold * 1.5f));
        }
    }

    public void release() {
        if (!down) return;
        down = false;
        // A last dab of the wet core where the brush lifts.
        float wet = core();
        if (wet > 0.2f) {
            disk(x, y, radius(Math.min(pressure, 1f)) * 0.75f, smooth(0.2f, 0.6f, wet));
        }
        // Composite the finished stroke into the persistent ink.
        if (maxX >= minX) {
            for (int py = minY; py <= maxY; py++) {
                for (int px = minX; px <= maxX; px++) {
                    int i = py * W + px;
                    if (stroke[i] > 0) {
                        // New ink fills 97% of the remaining lightness. For example, ink 0.5 under
                        // stroke 0.8 becomes 0.5 + 0.8 * 0.5 * 0.97, which is about 0.888.
                        ink[i] += stroke[i] * (1 - ink[i]) * 0.97f;
                        stroke[i] = 0;
                    }
                }
            }
            strokes++;
        }
        minX = W;
        minY = H;
        maxX = -1;
        maxY = -1;
        dirty = true;
    }

    private void steer(float nx, float ny, float k) {
        // The direction moves toward (nx, ny) by the fraction k and is renormalised, so k = 1
        // replaces it outright.
        dirX += (nx - dirX) * k;
        dirY += (ny - dirY) * k;
        float l = (float) Math.sqrt(dirX * dirX + dirY * dirY);
        if (l > 1e-4f) {
            dirX /= l;
            dirY /= l;
        }
    }

    private float core() {
        float sum = 0;
        // The core is the mean of the middle five of the nine bristles.
        for (int j = 2; j < 7; j++) sum += bristle[j];
        return sum / 5;
    }

    private void stamp(float sx, float sy, float step) {
        float r = radius(Math.min(pressure, 1.1f));
        // (nx, ny) is perpendicular to the direction of travel, and the bristles are spread along
        // it.
        float nx = -dirY;
        float ny = dirX;
        float wet = core();
        // A very wet core lays a solid centre. Above 0.6 it also adds a faint bleed just outside
        // the bristle span.
        if (wet > 0.45f) disk(sx, sy, r * 0.6f, smooth(0.45f, 0.8f, wet));
        if (wet > 0.6f) disk(sx, sy, r * 1.06f, 0.08f * (wet - 0.6f) / 0.4f);
        // Lighter pressure raises the load below which bristles start to skip; below it a
        // bristle still lands with probability (load / skip)^2.
        float skip = 0.2f + 0.45f * Math.max(0, 0.6f - pressure);
        // Each bristle's footprint shrinks as the core dries.
        float foot = (r / 4f + 0.6f) * (0.45f + 0.55f * smooth(0.15f, 0.6f, wet));
        for (int j = 0; j < BRISTLES; j++) {
            // t spreads the bristles from -1 to 1 across 0.82 of the radius: bristle 0 is at -1,
            // bristle 4 at 0 and bristle 8 at 1.
            float t = (float) j / (BRISTLES - 1) * 2 - 1;
            float load = bristle[j];
            // A bristle at 0.03 or below never lands. For example, at pressure 0.3 skip is 0.335,
            // so a bristle loaded at 0.2 lands with probability of about 0.36.
            if (load > 0.03f && (load > skip || random.nextFloat() < (load / skip) * (load / skip))) {
                disk(sx + nx * t * r * 0.82f, sy + ny * t * r * 0.82f, foot, 0.95f);
            }
            // Drain scales with the distance stepped, the pressure and the bristle's rate, and
            // outer bristles drain up to 1.9 times faster. For example, step 0.6, t 0, pressure
            // 0.45 and rate 1 drain 0.00078 per stamp.
            bristle[j] = Math.max(0, bristle[j]
                    - 0.0013f * step
                    * (1 + 0.9f * Math.abs(t))
                    * (0.55f + pressure) * rate[j]);
        }
    }

    /**
     * Renders a stroke through the same engine along a Catmull-Rom smoothed path: each point is
     * {x, y, pressure}.
     */
    public void writePath(float[][] points) {
        // A path of fewer than two points draws nothing and takes no undo snapshot.
        if (points.length < 2) return;
        dip();
        // Point the brush along the first segment.
        float d0x = points[1][0] - points[0][0];
        float d0y = points[1][1] - points[0][1];
        float l0 = Math.max(1e-4f, (float) Math.hypot(d0x, d0y));
        dirX = d0x / l0;
        dirY = d0y / l0;
        // Prepend a light-pressure start and a short runway along the first direction.
        float[][] pts = new float[points.length + 1][];
        pts[0] = new float[]{points[0][0], points[0][1], 0.30f};
        pts[1] = new float[]{points[0][0] + dirX * 2.5f, points[0][1] + dirY * 2.5f, points[0][2]};
        // The first input point is replaced by the two new points, so pts has one entry more than
        // points. The runway point takes over the first point's pressure.
        System.arraycopy(points, 1, pts, 2, points.length - 1);
        points = pts;
        press(points[0][0], points[0][1]);
        fresh = false; // already pointed along the path
        // press sets pressure to 0.45, so it is overwritten with the 0.30 start.
        pressure = points[0][2];
        for (int k = 0; k + 1 < points.length; k++) {
            // Control indices are clamped, so the first and last segments reuse their end points
            // as the outer controls.
            float[] p0 = points[Math.max(0, k - 1)];
            float[] p1 = points[k];
            float[] p2 = points[k + 1];
            float[] p3 = points[Math.min(points.length - 1, k + 2)];
            float seg = (float) Math.hypot(p2[0] - p1[0], p2[1] - p1[1]);
            int steps = Math.max(1, (int) Math.ceil(seg / 0.6f));
            for (int i = 1; i <= steps; i++) {
                float t = (float) i / steps;
                float px = catmull(p0[0], p1[0], p2[0], p3[0], t);
                float py = catmull(p0[1], p1[1], p2[1], p3[1], t);
                float dx = px - x;
                float dy = py - y;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                // Steps of zero length are skipped, because normalising them would give NaN.
                if (d < 1e-4f) continue;
                steer(dx / d, dy / d, 0.6f);
                pressure = p1[2] + (p2[2] - p1[2]) * t;
                stamp(px, py, d);
                x = px;
                y = py;
            }
        }
        release();
    }

    private static float catmull(float a, float b, float c, float d, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        // This is a uniform Catmull-Rom curve: t = 0 returns b and t = 1 returns c, so the curve
        // passes through every point.
        return 0.5f * (2 * b + (-a + c) * t
                + (2 * a - 5 * b + 4 * c - d) * t2
                + (-a + 3 * b - 3 * c + d) * t3);
    }

    private void disk(float cx, float cy, float rr, float a) {
        if (a <= 0) return;
        // The box is padded by one pixel for the soft rim and clamped to the canvas. A disk that
        // lies fully off the canvas leaves x1 < x0 or y1 < y0.
        int x0 = Math.max(0, (int) Math.floor(cx - rr - 1));
        int x1 = Math.min(W - 1, (int) Math.ceil(cx + rr + 1));
        int y0 = Math.max(0, (int) Math.floor(cy - rr - 1));
        int y1 = Math.min(H - 1, (int) Math.ceil(cy + rr + 1));
        if (x1 < x0 || y1 < y0) return;
        for (int py = y0; py <= y1; py++) {
            float ddy = py + 0.5f - cy;
            for (int px = x0; px <= x1; px++) {
                float ddx = px + 0.5f - cx;
                // Coverage falls off linearly across one pixel at the rim. For example, with rr =
                // 2 a pixel centre at distance 2 gets 0.5, and one at 1.5 or closer gets 1.
                float cover = clamp(rr + 0.5f - (float) Math.sqrt(ddx * ddx + ddy * ddy), 0, 1);
                if (cover <= 0) continue;
                int i = py * W + px;
                float v = a * cover;
                if (v > stroke[i]) stroke[i] = v; // overlapping stamps within a stroke take the maximum
            }
        }
        // The box grows by the clamped range even when no pixel reached any coverage.
        minX = Math.min(minX, x0);
        minY = Math.min(minY, y0);
        maxX = Math.max(maxX, x1);
        maxY = Math.max(maxY, y1);
        dirty = true;
    }

    public float value(int px, int py) {
        int i = py * W + px;
        // This uses the same blend as release but without the 0.97 factor, so the stroke in
        // progress shows over earlier ink. There is no bounds check on px and py.
        return ink[i] + stroke[i] * (1 - ink[i]);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clean() {
        dirty = false;
    }

    public int strokes() {
        return strokes;
    }

    public boolean isBlank() {
        // Only committed ink is checked; a stroke still in progress does not count.
        for (float v : ink) {
            if (v > 0.01f) return false;
        }
        return true;
    }

    private void pushUndo() {
        // The newest snapshot is at the front, and the oldest is dropped from the back at 12.
        if (undo.size() >= UNDO) undo.removeLast();
        undo.push(ink.clone());
    }

    public boolean undo() {
        // Undo is refused while the brush is down, so the stroke buffer and box are never left to
        // mix with restored ink.
        if (down || undo.isEmpty()) return false;
        System.arraycopy(undo.pop(), 0, ink, 0, ink.length);
        strokes = Math.max(0, strokes - 1);
        dirty = true;
        return true;
    }

    public void clear() {
        if (down) return;
        // The snapshot makes clear undoable. The stroke count and the stroke buffer are left
        // unchanged.
        pushUndo();
        Arrays.fill(ink, 0f);
        dirty = true;
    }

    public byte[] export() {
        byte[] out = new byte[ink.length];
        for (int i = 0; i < out.length; i++) {
            // Values are clamped at 1 and scaled to 0 to 255. Java bytes are signed, so readers
            // must mask with 0xFF to get values above 127.
            out[i] = (byte) Math.round(Math.min(1f, ink[i]) * 255f);
        }
        return out;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    private static float smooth(float lo, float hi, float v) {
        float t = clamp((v - lo) / (hi - lo), 0, 1);
        // This is the smoothstep curve between lo and hi. For example, a v halfway between them
        // gives 0.5.
        return t * t * (3 - 2 * t);
    }
}
