package com.melrodex.fukuwarai;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

/**
 * The fukuwarai model: sheet coordinates, seating and scoring.
 *
 * <p>The sheet lies flat on the table top. One sheet unit is {@link #SHEET_SIZE} / {@link #SHEET} blocks.
 */
public final class Fukuwarai {
    private Fukuwarai() {
    }

    /** Sheet edge in sheet units. */
    public static final int SHEET = 64;
    /** Sheet edge in blocks. */
    public static final double SHEET_SIZE = 0.75;
    /** Height of the sheet above the table block's origin. */
    public static final double TOP = 0.375;
    /** Radius in blocks that the aim point is kept within around the table's centre. */
    public static final double TABLE_RADIUS = 0.5;
    /** How far beyond the table's edge the seat stands, in blocks. */
    public static final double SEAT_OUT = 0.28;

    public static final int MEMORIZE = 80;
    public static final int TIE = 20;
    public static final int HAND_GAP = 10;
    public static final int REVEAL_DELAY = 24;
    public static final int UNTIE = 12;
    /** Degrees per turning step. */
    public static final int TURN_STEP = 15;

    public static final float FACE_U = 32;
    public static final float FACE_V = 34;
    /** Radius of the face circle on the sheet. */
    public static final float FACE_R = 23;

    public enum Kind implements StringRepresentable {
        BROW(12, 8, true),
        EYE(14, 8, false),
        NOSE(10, 10, false),
        MOUTH(14, 10, false);

        public final int w;
        public final int h;
        /** Symmetric parts look the same turned by 180 degrees. */
        public final boolean symmetric;

        Kind(int w, int h, boolean symmetric) {
            this.w = w;
            this.h = h;
            this.symmetric = symmetric;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return id();
        }
    }

    /** Part kind of each target slot, top to bottom. */
    public static final Kind[] ORDER = {Kind.BROW, Kind.BROW, Kind.EYE, Kind.EYE, Kind.NOSE, Kind.MOUTH};

    /** Where each part ought to be: left, right, top to bottom. */
    public static final float[][] TARGETS = {{23, 21}, {41, 21}, {23, 30}, {41, 30}, {32, 37}, {32, 45}};

    public enum Verdict implements StringRepresentable {
        BIJIN(0),
        JOUDEKI(1),
        HEN(2),
        BAKUSHO(3),
        IJIGEN(4);

        /** Laugh level, 0..4. */
        public final int laugh;

        Verdict(int laugh) {
            this.laugh = laugh;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return id();
        }
    }

    public enum Remark implements StringRepresentable {
        NONE,
        MOUTH_UP,
        EYES_LOW,
        BROWS_LOW,
        CROSS_EYED,
        UPSIDE_DOWN,
        OFF_PAPER,
        OFF_FACE,
        ASTRAY_BROW,
        ASTRAY_EYE,
        ASTRAY_NOSE,
        ASTRAY_MOUTH,
        TILTED,
        UNFINISHED,
        PEEKED;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return id();
        }
    }

    public record Score(float beauty, float funny, Verdict verdict, Remark remark, boolean complete) {
    }

    /** World position of a sheet point, lifted above the sheet. */
    public static Vec3 toWorld(BlockPos table, Direction front, double u, double v, double lift) {
        // Sheet units become blocks around the table's centre. u runs along (stepZ, -stepX) and v
        // runs along the front direction. Facing south, sheet point (64, 32) lands 0.375 blocks
        // east of the centre. Only a horizontal front spreads the sheet out.
        double du = (u / SHEET - 0.5) * SHEET_SIZE;
        double dv = (v / SHEET - 0.5) * SHEET_SIZE;
        int sx = front.getStepX();
        int sz = front.getStepZ();
        return new Vec3(
                table.getX() + 0.5 + sz * du + sx * dv,
                table.getY() + TOP + lift,
                table.getZ() + 0.5 - sx * du + sz * dv);
    }

    /** Sheet coordinates under a horizontal world position. */
    public static double[] toSheet(BlockPos table, Direction front, double x, double z) {
        double px = x - (table.getX() + 0.5);
        double pz = z - (table.getZ() + 0.5);
        int sx = front.getStepX();
        int sz = front.getStepZ();
        // This is the inverse of toWorld. Both axes have unit length and are at right angles, so
        // swapping the products undoes the rotation.
        double du = px * sz - pz * sx;
        double dv = px * sx + pz * sz;
        return new double[] {(du / SHEET_SIZE + 0.5) * SHEET, (dv / SHEET_SIZE + 0.5) * SHEET};
    }

    /**
     * Where a look ray lands, in sheet coordinates. A downward look meets the sheet's plane; any
     * other look is projected far ahead instead.
     */
    public static double[] aim(BlockPos table, Direction front, Vec3 eye, Vec3 look) {
        double planeY = table.getY() + TOP;
        double hx;
        double hz;
        // A look that is nearly level, or that comes from below the sheet, would meet the sheet
        // far away or not at all. Such looks aim 10 blocks ahead instead, and the clamp below
        // turns that into a point on the table's rim towards where the player looks.
        if (look.y < -0.02 && eye.y > planeY) {
            double t = (planeY - eye.y) / look.y;
            hx = eye.x + look.x * t;
            hz = eye.z + look.z * t;
        } else {
            hx = eye.x + look.x * 10;
            hz = eye.z + look.z * 10;
        }
        // Keep the aimed point on the table.
        double cx = table.getX() + 0.5;
        double cz = table.getZ() + 0.5;
        double ox = hx - cx;
        double oz = hz - cz;
        double r = Math.sqrt(ox * ox + oz * oz);
        // The circle reaches 0.5 blocks from the centre, past the sheet's 0.375 half-edge. Aiming
        // can therefore land up to about 10.7 sheet units off the paper at the middle of each
        // edge.
        if (r > TABLE_RADIUS) {
            ox *= TABLE_RADIUS / r;
            oz *= TABLE_RADIUS / r;
        }
        return toSheet(table, front, cx + ox, cz + oz);
    }

    /** Pulls a sheet point back inside the table's circle. */
    public static double[] clampToTable(double u, double v) {
        // Table radius in sheet units.
        double r = TABLE_RADIUS / SHEET_SIZE * SHEET;
        double du = u - SHEET / 2.0;
        double dv = v - SHEET / 2.0;
        double d = Math.hypot(du, dv);
        if (d <= r) {
            return new double[] {u, v};
        }
        return new double[] {SHEET / 2.0 + du * r / d, SHEET / 2.0 + dv * r / d};
    }

    public static boolean onPaper(double u, double v) {
        // Both edges count as on the paper.
        return u >= 0 && u <= SHEET && v >= 0 && v <= SHEET;
    }

    /** Where the seat for one side of the table stands. */
    public static Vec3 seatPosition(BlockPos table, Direction front) {
        // The seat stands 0.78 blocks from the table's centre along the front, at the table's
        // floor level.
        return new Vec3(
                table.getX() + 0.5 + front.getStepX() * (0.5 + SEAT_OUT),
                table.getY(),
                table.getZ() + 0.5 + front.getStepZ() * (0.5 + SEAT_OUT));
    }

    /** Is the point inside this part's rotated box, widened by margin? */
    public static boolean within(FukuwaraiFace.Part p, double u, double v, double margin) {
        double a = Math.toRadians(p.rot());
        double du = u - p.u();
        double dv = v - p.v();
        // The offset is turned into the part's own axes and compared with half its size. An eye,
        // 14 by 8, reaches 7 and 4 units plus the margin.
        double lu = du * Math.cos(a) + dv * Math.sin(a);
        double lv = -du * Math.sin(a) + dv * Math.cos(a);
        return Math.abs(lu) <= p.kind().w / 2.0 + margin && Math.abs(lv) <= p.kind().h / 2.0 + margin;
    }

    public static float wrap(float degrees) {
        return Mth.wrapDegrees(degrees);
    }

    /** Distance from upright in degrees; symmetric parts count the nearer of upright and upside down. */
    public static float turnError(FukuwaraiFace.Part p) {
        float r = Math.abs(wrap(p.rot()));
        // The result is 0..180, or 0..90 for symmetric parts. A rotation of 170 counts as 10 for a
        // brow but 170 for an eye.
        return p.kind().symmetric ? Math.min(r, 180 - r) : r;
    }

    /** Beauty of one placed part, 0..1. */
    public static float beauty(FukuwaraiFace.Part p, float[] target) {
        double d = Math.hypot(p.u() - target[0], p.v() - target[1]);
        // Position falls linearly to 0 at 12 units away, and the turn factor falls from 1 to 0.4
        // at 60 degrees or more. A part 6 units off and turned 30 degrees scores 0.5 * 0.7 = 0.35.
        float position = (float) Math.max(0, 1 - d / 12.0);
        float turn = 1 - 0.6F * Math.min(turnError(p), 60) / 60;
        return position * turn;
    }

    /**
     * Assign parts to target slots. For pairs, the assignment with the smaller total distance to
     * the targets wins.
     */
    public static FukuwaraiFace.Part[] match(List<FukuwaraiFace.Part> parts) {
        // Slots with no part of their kind stay null. Only the first one or two parts of each kind
        // are used, in list order.
        FukuwaraiFace.Part[] at = new FukuwaraiFace.Part[TARGETS.length];
        pair(parts, Kind.BROW, 0, 1, at);
        pair(parts, Kind.EYE, 2, 3, at);
        pair(parts, Kind.NOSE, 4, -1, at);
        pair(parts, Kind.MOUTH, 5, -1, at);
        return at;
    }

    private static void pair(List<FukuwaraiFace.Part> parts, Kind kind, int slotA, int slotB,
            FukuwaraiFace.Part[] at) {
        List<FukuwaraiFace.Part> of = new ArrayList<>();
        for (FukuwaraiFace.Part p : parts) {
            if (p.kind() == kind) {
                of.add(p);
            }
        }
        if (of.isEmpty()) {
            return;
        }
        if (slotB < 0) {
            at[slotA] = of.getFirst();
        } else if (of.size() == 1) {
            FukuwaraiFace.Part p = of.getFirst();
            // A lone part of a pair takes the nearer slot, and a tie goes to the left.
            if (dist(p, TARGETS[slotA]) <= dist(p, TARGETS[slotB])) {
                at[slotA] = p;
            } else {
                at[slotB] = p;
            }
        } else {
            FukuwaraiFace.Part p = of.get(0);
            FukuwaraiFace.Part q = of.get(1);
            // Brows at (24, 21) and (40, 21) keep list order, since 1 + 1 beats 17 + 17. If their
            // positions are swapped, they swap slots.
            if (dist(p, TARGETS[slotA]) + dist(q, TARGETS[slotB])
                    <= dist(p, TARGETS[slotB]) + dist(q, TARGETS[slotA])) {
                at[slotA] = p;
                at[slotB] = q;
            } else {
                at[slotA] = q;
                at[slotB] = p;
            }
        }
    }

    private static double dist(FukuwaraiFace.Part p, float[] t) {
        return Math.hypot(p.u() - t[0], p.v() - t[1]);
    }

    /** Beauty of the most recently placed part. */
    public static float beautyOfLatest(List<FukuwaraiFace.Part> parts) {
        if (parts.isEmpty()) {
            return 0;
        }
        FukuwaraiFace.Part latest = parts.getLast();
        FukuwaraiFace.Part[] at = match(parts);
        for (int i = 0; i < at.length; i++) {
            // Parts are compared by identity, because equal parts are equal records. A latest part
            // left out of the match, such as a third eye, scores 0.
            if (at[i] == latest) {
                return beauty(latest, TARGETS[i]);
            }
        }
        return 0;
    }

    public static Score score(List<FukuwaraiFace.Part> parts, boolean peeked) {
        Score score = score(parts);
        // Peeking only costs a perfect face its top verdict; every other score stands.
        if (peeked && score.verdict() == Verdict.BIJIN) {
            return new Score(score.beauty(), score.funny(), Verdict.JOUDEKI, Remark.PEEKED, score.complete());
        }
        return score;
    }

    /** Score one face. */
    public static Score score(List<FukuwaraiFace.Part> parts) {
        FukuwaraiFace.Part[] at = match(parts);

        float total = 0;
        for (int i = 0; i < at.length; i++) {
            if (at[i] != null) {
                total += beauty(at[i], TARGETS[i]);
            }
        }
        // The total is always divided by six, so a missing part counts as 0. Five perfect parts
        // give 0.83.
        float beauty = total / TARGETS.length;

        float[] odd = new float[Remark.values().length];
        FukuwaraiFace.Part bl = at[0], br = at[1], el = at[2], er = at[3], n = at[4], m = at[5];

        // Eyes sit above the nose, and the mouth below both. A face that breaks this rule is a joke
        // whether or not any single part is far off.
        boolean eyes = el != null && er != null;
        float eyeV = eyes ? (el.v() + er.v()) / 2 : 0;
        // v grows downwards (brows at 21, mouth at 45), so a larger v is lower. The 2-unit slack
        // lets nearly level parts pass.
        if (eyes && n != null && eyeV > n.v() + 2) {
            odd[Remark.EYES_LOW.ordinal()] += 0.30F;
        }
        if (n != null && m != null && m.v() < n.v() - 2) {
            odd[Remark.MOUTH_UP.ordinal()] += 0.30F;
        }
        if (eyes && m != null && m.v() < Math.min(el.v(), er.v())) {
            odd[Remark.MOUTH_UP.ordinal()] += 0.15F;
        }
        if (bl != null && br != null && eyes) {
            float browV = (bl.v() + br.v()) / 2;
            if (browV > eyeV + 2) {
                odd[Remark.BROWS_LOW.ordinal()] += 0.20F;
            }
        }
        // The eye targets are 18 units apart; eyes closer than 7 units count as cross-eyed.
        if (eyes && Math.hypot(el.u() - er.u(), el.v() - er.v()) < 7) {
            odd[Remark.CROSS_EYED.ordinal()] += 0.25F;
        }

        // Every part counts here, including ones the match left out. Off paper and off face never
        // both count for the same part.
        for (FukuwaraiFace.Part p : parts) {
            if (!onPaper(p.u(), p.v())) {
                odd[Remark.OFF_PAPER.ordinal()] += 0.25F;
            } else if (Math.hypot(p.u() - FACE_U, p.v() - FACE_V) > FACE_R) {
                odd[Remark.OFF_FACE.ordinal()] += 0.15F;
            }
            // Upside-down only counts for eyes and mouth.
            if ((p.kind() == Kind.EYE || p.kind() == Kind.MOUTH) && turnError(p) > 135) {
                odd[Remark.UPSIDE_DOWN.ordinal()] += 0.15F;
            }
        }

        // Sum the oddities; the largest one names the remark.
        float absurd = 0;
        Remark remark = Remark.NONE;
        float most = 0;
        for (Remark r : Remark.values()) {
            absurd += odd[r.ordinal()];
            // The comparison is strictly larger, so on a tie the remark earlier in the enum wins.
            // MOUTH_UP can reach 0.45 from its two rules.
            if (odd[r.ordinal()] > most) {
                most = odd[r.ordinal()];
                remark = r;
            }
        }
        // With beauty 0.5 and one 0.30 oddity, funny is 0.4 + 0.3 = 0.7, which gives BAKUSHO.
        float funny = 0.8F * (1 - beauty) + absurd;
        if (remark == Remark.NONE && beauty < 0.6F) {
            remark = worstPart(at);
        }
        // Fewer than six parts always reports UNFINISHED, overriding any other remark, and rules
        // out BIJIN.
        boolean complete = parts.size() >= ORDER.length;
        if (!complete) {
            remark = Remark.UNFINISHED;
        }

        Verdict verdict;
        // The bands are checked in order and the first that fits wins. BIJIN needs no oddity at
        // all.
        if (beauty >= 0.75F && absurd == 0 && complete) {
            verdict = Verdict.BIJIN;
        } else if (beauty >= 0.55F && funny < 0.5F) {
            verdict = Verdict.JOUDEKI;
        } else if (funny < 0.6F) {
            verdict = Verdict.HEN;
        } else if (funny < 1.05F) {
            verdict = Verdict.BAKUSHO;
        } else {
            verdict = Verdict.IJIGEN;
        }
        return new Score(beauty, funny, verdict, remark, complete);
    }

    private static Remark worstPart(FukuwaraiFace.Part[] at) {
        // This starts above the highest possible beauty of 1, so the first present part is always
        // taken. Equal beauty keeps the earlier slot.
        float worst = 2;
        float place = 0;
        float turn = 0;
        int which = -1;
        for (int i = 0; i < at.length; i++) {
            if (at[i] == null) {
                continue;
            }
            float b = beauty(at[i], TARGETS[i]);
            if (b < worst) {
                worst = b;
                which = i;
                place = (float) Math.min(1, Math.hypot(at[i].u() - TARGETS[i][0], at[i].v() - TARGETS[i][1]) / 12);
                turn = 0.6F * Math.min(turnError(at[i]), 60) / 60;
            }
        }
        if (which < 0) {
            return Remark.NONE;
        }
        // place is the distance shortfall (0..1) and turn is the rotation shortfall (0..0.6).
        // TILTED is chosen when turning costs more.
        if (turn > place) {
            return Remark.TILTED;
        }
        return switch (ORDER[which]) {
            case BROW -> Remark.ASTRAY_BROW;
            case EYE -> Remark.ASTRAY_EYE;
            case NOSE -> Remark.ASTRAY_NOSE;
            case MOUTH -> Remark.ASTRAY_MOUTH;
        };
    }
}
