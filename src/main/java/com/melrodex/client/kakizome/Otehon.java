/*
 * Holds fixed model brush paths for four characters, plus an empty "none" slot, indexed in step
 * with IDS. strokes picks a model and copies its points from the schematic box into canvas
 * coordinates, keeping pressure unchanged. render builds a new BrushEngine seeded with 7 and
 * writes each mapped stroke into it in array order. Any int index is accepted because it wraps
 * around the five slots.
 */
package com.melrodex.client.kakizome;

/**
 * The otehon (hand model): a model stroke path for each character, drawn as simplified
 * schematic strokes in a normalized 100 × 140 box.
 *
 * Stroke encoding: {x, y, pressure} ([0,1] pressure drives brush width).
 */
public final class Otehon {

    private Otehon() {}

    /** Ids, parallel to {@link #STROKES}. */
    public static final String[] IDS = {"none", "kotobuki", "haru", "hikari", "kokoro"};

    /**
     * Nesting is model, then stroke, then point, then {x, y, pressure}. Index 0 is null, meaning
     * no model. Both this array and IDS have five entries, so an index into one names the same
     * model in the other.
     */
    private static final float[][][][] STROKES = {
        // none: no model
        null,
        // kotobuki
        new float[][][] {
            {{28, 14, .6f}, {44, 13, .5f}, {68, 12, .55f}, {72, 14, .75f}},
            {{22, 32, .6f}, {50, 31, .5f}, {76, 30, .55f}, {80, 32, .75f}},
            {{6, 52, .65f}, {50, 50, .5f}, {90, 48, .55f}, {95, 51, .8f}},
            {{50, 2, .7f}, {51, 30, .6f}, {50, 56, .6f}, {44, 72, .5f},
             {30, 88, .35f}, {12, 100, .08f}},
            {{18, 76, .6f}, {55, 74, .5f}, {88, 72, .55f}, {93, 75, .75f}},
            {{72, 66, .7f}, {73, 100, .6f}, {73, 128, .62f}, {70, 134, .7f},
             {62, 128, .25f}, {58, 124, .05f}},
            {{42, 96, .4f}, {47, 102, .75f}, {50, 108, .85f}},
        },
        // haru
        new float[][][] {
            {{26, 14, .6f}, {50, 13, .5f}, {74, 12, .55f}, {78, 14, .75f}},
            {{22, 30, .6f}, {50, 29, .5f}, {78, 28, .55f}, {82, 30, .75f}},
            {{6, 48, .65f}, {50, 46, .5f}, {92, 44, .55f}, {96, 47, .8f}},
            {{50, 0, .7f}, {50, 24, .6f}, {46, 48, .55f}, {34, 66, .4f},
             {16, 82, .2f}, {4, 90, .05f}},
            {{52, 50, .35f}, {62, 62, .55f}, {78, 76, .85f}, {90, 84, .6f},
             {100, 86, .1f}},
            {{32, 76, .7f}, {32, 104, .6f}, {32, 132, .65f}, {33, 136, .6f}},
            {{32, 76, .55f}, {52, 75, .5f}, {68, 74, .6f}, {70, 78, .75f},
             {69, 104, .6f}, {68, 132, .65f}, {67, 136, .7f}},
            {{34, 104, .5f}, {52, 103, .45f}, {66, 102, .55f}},
            {{34, 132, .5f}, {52, 131, .45f}, {66, 130, .55f}},
        },
        // hikari
        new float[][][] {
            {{50, 4, .7f}, {50, 20, .6f}, {50, 34, .7f}},
            {{24, 14, .35f}, {30, 24, .65f}, {34, 32, .8f}},
            {{80, 10, .7f}, {74, 22, .55f}, {66, 34, .2f}},
            {{6, 46, .65f}, {50, 44, .5f}, {92, 42, .55f}, {96, 45, .8f}},
            {{38, 48, .7f}, {38, 70, .62f}, {32, 92, .45f}, {20, 112, .25f},
             {6, 126, .05f}},
            {{60, 48, .7f}, {60, 80, .62f}, {60, 112, .6f}, {64, 124, .65f},
             {80, 126, .55f}, {92, 124, .6f}, {94, 112, .3f}},
        },
        // kokoro
        new float[][][] {
            {{12, 74, .3f}, {18, 86, .65f}, {22, 96, .75f}},
            {{32, 44, .6f}, {32, 80, .6f}, {34, 104, .62f}, {42, 116, .6f},
             {66, 118, .55f}, {82, 114, .6f}, {86, 100, .25f}},
            {{46, 34, .35f}, {52, 44, .65f}, {55, 52, .75f}},
            {{72, 48, .35f}, {80, 60, .65f}, {86, 70, .75f}},
        },
    };

    /** The stroke list for one model, mapped onto the canvas; null for "none". */
    public static float[][][] strokes(int motifIndex) {
        // floorMod wraps any index into 0..4, so -1 selects kokoro and 5 selects none rather than
        // throwing.
        float[][][] model = STROKES[Math.floorMod(motifIndex, STROKES.length)];
        if (model == null) return null;
        // Map the 100x140 schematic box onto the canvas.
        float x0 = 18f, y0 = 28f, sx = 1.24f, sy = 1.3142858f;
        // New arrays are built at every level, so callers can change the result without touching
        // STROKES.
        float[][][] out = new float[model.length][][];
        for (int s = 0; s < model.length; s++) {
            out[s] = new float[model[s].length][];
            for (int p = 0; p < model[s].length; p++) {
                float[] q = model[s][p];
                // This maps x 0..100 onto 18..142 and y 0..140 onto about 28..212. For example,
                // kotobuki's point {50, 2} becomes (80, about 30.63), and its pressure stays .7.
                out[s][p] = new float[]{x0 + q[0] * sx, y0 + q[1] * sy, q[2]};
            }
        }
        return out;
    }

    /** Fresh engine holding exactly the model ink. */
    public static BrushEngine render(int motifIndex) {
        BrushEngine eng = new BrushEngine(7L);
        float[][][] st = strokes(motifIndex);
        // For "none", strokes returns null, so the engine comes back with no ink written.
        if (st != null) for (float[][] s : st) eng.writePath(s);
        return eng;
    }
}
