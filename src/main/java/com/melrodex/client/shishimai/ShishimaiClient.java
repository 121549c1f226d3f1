package com.melrodex.client.shishimai;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.network.ShishimaiFxPayload;
import com.melrodex.network.ShishimaiPayload;
import com.melrodex.registry.ModSounds;
import com.melrodex.shishimai.Shishimai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of the dance: the clack key, the jaw, the swaying, the cloths
 * hanging on every wearer, the grade popups — and the music.
 */
public final class ShishimaiClient {

    /** Entity id → the {@link ClientClock} time of the most recent clack. */
    private static final Map<Integer, Double> CLACKS = new HashMap<>();
    /** Whether the last clack hit something (bigger mouth motion). */
    private static boolean lastWasBite;
    /** Entity id → dance start time, as sent by the server. */
    private static final Map<Integer, Long> DANCES = new HashMap<>();
    /** Entity id → the clock time the score was last read up to. */
    private static final Map<Integer, Double> PLAYED = new HashMap<>();

    /**
     * Client-side cloth simulation per wearer.
     */
    public static final Map<Integer, YutanCloth> CLOTHS = new HashMap<>();

    /**
     * The key starts unbound, and onKey ignores it until a player binds it.
     */
    public static final KeyMapping CLACK_KEY = new KeyMapping("key.melrodex.shishimai_clack",
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), "key.categories.melrodex");

    private ShishimaiClient() {
    }

    // ---- queries from the model and layer ----

    /** Whether the lion dances for this entity at the moment. */
    public static boolean dancing(int entityId) {
        return DANCES.containsKey(entityId);
    }

    /** Beats elapsed. NaN when the entity is not dancing. */
    public static double beats(int entityId) {
        Long start = DANCES.get(entityId);
        if (start == null) {
            return Double.NaN;
        }
        // Beats count ten clock units each from the start time the server sent. The value is
        // negative during the wait before the first beat, and callers treat a negative value like
        // "not dancing".
        return (ClientClock.now() - start) / Shishimai.BEAT;
    }

    /**
     * How open the jaw is: a small bob on the beat, and on a clack a snap
     * from wide open to shut, easing back afterwards.
     */
    public static float jawOpen(int entityId) {
        double now = ClientClock.now();
        float open = 0;

        Double clack = CLACKS.get(entityId);
        double beat = beats(entityId);

        if (!Double.isNaN(beat) && beat >= 0) {
            open = 0.06F + 0.06F * Mth.sin((float) (beat * Math.PI * 2));
        }

        if (clack != null) {
            double t = now - clack;

            if (t >= 0 && t < 1.0) {
                // During the first unit after a clack the jaw snaps from wide open at 0.55 to
                // slightly past shut at -0.12.
                open = Mth.lerp((float) t, 0.55F, -0.12F);
            } else if (t >= 1.0 && t < 2.5) {
                open = -0.12F;
            } else if (t >= 2.5 && t < 9.0) {
                // Between 2.5 and 9 units the jaw eases back toward the beat bob over 6.5 units.
                // Outside the clack windows the bob alone is used.
                open = Mth.lerp(ease((float) ((t - 2.5) / 6.5)), -0.12F, open);
            }
        }

        return open;
    }

    /**
     * Ear rotation on Z: a swing while walking, a sway on the beat, and a
     * decaying shiver after the jaw snaps.
     */
    public static float earFlap(int entityId, float walkAnimationPos, float walkAnimationSpeed) {
        float flap = Mth.sin(walkAnimationPos * 0.7F) * 0.35F * walkAnimationSpeed;

        double beat = beats(entityId);

        if (!Double.isNaN(beat) && beat >= 0) {
            flap += 0.22F * Mth.sin((float) (beat * Math.PI));
        }

        Double clack = CLACKS.get(entityId);

        if (clack != null) {
            double t = ClientClock.now() - clack;

            if (t >= 0 && t < 8.0) {
                // The shiver decays with a time constant of 2.5 units and is cut off at eight.
                flap += 0.35F * (float) Math.exp(-t / 2.5) * Mth.cos((float) t * 1.6F);
            }
        }

        return flap;
    }

    /**
     * The body's own sway in radians — (roll about Z, dip about X).
     */
    public static float[] sway(int entityId) {
        double beat = beats(entityId);

        if (Double.isNaN(beat) || beat < 0) {
            return new float[] { 0, 0 };
        }

        float roll = 0.2F * Mth.sin((float) (beat * Math.PI));
        float nod = 0.12F * (float) Math.pow(Math.abs(Mth.cos((float) (beat * Math.PI))), 6);

        // A rear-up over the last quarter of every bar.
        double inBar = beat % 4.0;
        // From beat 3.25 to beat 4 of each bar, one half sine dips the pitch by up to -0.32 rad,
        // peaking at beat 3.625.
        float rear = inBar > 3.25 ? -0.32F * Mth.sin((float) ((inBar - 3.25) / 0.75 * Math.PI)) : 0;

        return new float[] { roll, nod + rear };
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        // This is smoothstep: the input is clamped to 0..1 and mapped to 3t² − 2t³, so ease(0.5) =
        // 0.5 with a flat slope at both ends.
        return t * t * (3 - 2 * t);
    }

    // ---- input ----

    /**
     * Whether the local player wears the lion head with an empty main hand
     * and is not spectating.
     */
    private static boolean wearsLion(Minecraft mc) {
        return mc.player != null && Shishimai.wears(mc.player) && mc.player.getMainHandItem().isEmpty()
                && !mc.player.isSpectator();
    }

    // When the use button last went down, so a clack is judged at the press
    // rather than when the interaction event fires.
    private static double useDownAt = Double.NaN;

    private static final int TEN = 0;
    private static final int TSUKU = 1;
    private static final int CHAN = 2;
    private static final int CHIKI = 3;
    private static final int DON = 4;
    private static final int FUE = 5;

    /**
     * Records when the use button is pressed on the mouse.
     */
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();

        if (event.getAction() == InputConstants.PRESS && mc.screen == null
                && mc.options.keyUse.matchesMouse(event.getButton())) {
            useDownAt = ClientClock.now();
        }
    }

    /**
     * Records use-key presses on the keyboard and clacks on the dedicated
     * clack key.
     */
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();

        if (event.getAction() != InputConstants.PRESS || mc.screen != null || mc.player == null
                || mc.level == null) {
            return;
        }

        if (mc.options.keyUse.matches(event.getKey(), event.getScanCode())) {
            useDownAt = ClientClock.now();
        }

        if (!CLACK_KEY.isUnbound() && CLACK_KEY.matches(event.getKey(), event.getScanCode())
                && wearsLion(mc)) {
            clack(mc, biteTarget(mc), ClientClock.now());
        }
    }

    private static LivingEntity biteTarget(Minecraft mc) {
        // The target is only an entity under the crosshair that Shishimai.biteable accepts at
        // range 2.4. Otherwise it is null, and a null target means a plain clack with no bite.
        return mc.hitResult instanceof EntityHitResult e
                && e.getEntity() instanceof LivingEntity living
                && Shishimai.biteable(mc.player, living, Shishimai.PICK_RANGE) ? living : null;
    }

    /**
     * Turns the use key into a clack while wearing the lion; sneaking sends
     * a request to the server instead.
     */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();

        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || !wearsLion(mc)) {
            return;
        }

        HitResult hit = mc.hitResult;
        boolean dancing = DANCES.containsKey(mc.player.getId());
        boolean sneaking = mc.player.isShiftKeyDown();
        boolean offHand = !mc.player.getOffhandItem().isEmpty();
        LivingEntity target = biteTarget(mc);

        // When not dancing, ordinary use keeps priority.
        if (!dancing) {
            // While not dancing, aiming at a block without sneaking leaves the block interaction
            // alone.
            if (hit != null && hit.getType() == HitResult.Type.BLOCK && !sneaking) {
                return;
            }

            // An off-hand item keeps its use unless there is something to bite.
            if (offHand && (sneaking || target == null)) {
                return;
            }

            // Entities that can't be bitten keep their normal interaction.
            if (!sneaking && target == null && hit instanceof EntityHitResult) {
                return;
            }
        }

        // From here on the vanilla use action and the arm swing are always suppressed, even when
        // the clack itself is skipped because the key is still held.
        event.setCanceled(true);
        event.setSwingHand(false);

        // The clack is timed from the press recorded by onMouseButton or onKey, so a late
        // interaction event does not cost accuracy. A press older than three clock units is stale,
        // and the clack falls back to now.
        double at = !Double.isNaN(useDownAt) && ClientClock.now() - useDownAt < 3.0
                ? useDownAt : ClientClock.now();
        // The recorded press is used up here, so one press cannot time two clacks.
        useDownAt = Double.NaN;

        // Holding the use key repeats this event. Only the first trigger after the key goes down
        // clacks; onClientTick re-arms it once the key is released.
        if (heldSinceClack) {
            return;
        }

        heldSinceClack = true;

        if (sneaking) {
            // Sneaking sends kind 1 with no target and no grade instead of clacking, and no sound
            // or jaw motion is played locally.
            PacketDistributor.sendToServer(new ShishimaiPayload(ShishimaiPayload.DANCE, -1, 0));
            return;
        }

        clack(mc, target, at);
    }

    /** Judges the timing, tells the server and plays the clack locally. */
    private static void clack(Minecraft mc, LivingEntity target, double at) {
        int grade = judge(mc.player.getId(), at);

        // Kind 0 is a clack. The target is -1 when nothing is bitten, and the grade is -1 when the
        // clack is outside a dance.
        PacketDistributor.sendToServer(new ShishimaiPayload(
                ShishimaiPayload.CLACK, target == null ? -1 : target.getId(), grade));

        double now = ClientClock.now();
        CLACKS.put(mc.player.getId(), now);
        lastWasBite = target != null;

        Vec3 m = Shishimai.mouth(mc.player);

        mc.level.playLocalSound(m.x, m.y, m.z,
                target != null ? ModSounds.SHISHIMAI_BITE.get() : ModSounds.SHISHIMAI_CLACK.get(),
                SoundSource.PLAYERS, 1.0F, 0.95F + mc.level.random.nextFloat() * 0.1F, false);

        if (grade >= 0) {
            lastGrade = grade;
            lastGradeTime = now;
            kakegoe(mc, grade);
        }
    }

    private static boolean heldSinceClack;

    private static int judge(int entityId, double at) {
        Long start = DANCES.get(entityId);

        if (start == null) {
            return -1;
        }

        // Ten clock units make one beat, so a press at start + 23 is beat 2.3. Presses more than
        // half a beat before the first beat, or after beat 96 where the song ends, are not graded.
        double beat = (at - start) / Shishimai.BEAT;

        if (beat < -0.5 || beat > 96.0) {
            return -1;
        }

        // The distance to the nearest beat is turned into milliseconds, taking ten units as 500
        // ms. Beat 2.3 is 0.3 off, which gives 150 ms, and that grades 0.
        double offMs = Math.abs(beat - Math.round(beat)) * Shishimai.BEAT * 50.0;

        // Grade 2 is within 70 ms, grade 1 within 140 ms, and anything later is 0. Only grades
        // above zero show a popup.
        return offMs <= 70.0 ? Shishimai.PERFECT : offMs <= 140.0 ? Shishimai.GOOD : Shishimai.MISS;
    }

    // ---- client tick ----

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // With no level or player, all per-entity state is wiped, which also clears it between
        // worlds.
        if (mc.level == null || mc.player == null) {
            clear();
            return;
        }

        // Releasing the use key re-arms the clack that onInteractionKey blocks while the key is
        // held.
        if (!mc.options.keyUse.isDown()) {
            heldSinceClack = false;
        }

        // Keep the key from queueing up clicks.
        while (CLACK_KEY.consumeClick()) {
            // Clacks are handled in onKey; queued clicks are only drained here.
        }

        // Wearers that unloaded (or logged out) leave the stage.
        DANCES.keySet().removeIf(id -> mc.level.getEntity(id) == null);

        long gameTime = mc.level.getGameTime();

        // Dances are forgotten two seconds after the song would have ended.
        DANCES.entrySet().removeIf(e -> gameTime > e.getValue() + Shishimai.DANCE_TICKS + 40L);

        // Cloths not updated for five seconds are dropped.
        long nanos = Util.getNanos();
        // lastSeen is compared in nanoseconds, and 5_000_000_000 ns is five seconds.
        CLOTHS.values().removeIf(c -> nanos - c.lastSeen > 5_000_000_000L);

        Iterator<Eat> it = EATING.iterator();

        while (it.hasNext()) {
            Eat eat = it.next();
            Entity wearer = mc.level.getEntity(eat.wearer);
            Entity victim = mc.level.getEntity(eat.victim);

            // An eat entry ends when its time runs out, when the wearer is no longer a living
            // entity, or when the victim is gone.
            if (gameTime > eat.until || !(wearer instanceof LivingEntity lion) || victim == null) {
                it.remove();
                continue;
            }

            // Portal particles between the victim and the mouth.
            Vec3 mouth = Shishimai.mouth(lion);

            for (int i = 0; i < 4; i++) {
                Vec3 from = victim.position().add(
                        (mc.level.random.nextDouble() - 0.5) * victim.getBbWidth() * 1.4,
                        mc.level.random.nextDouble() * victim.getBbHeight(),
                        (mc.level.random.nextDouble() - 0.5) * victim.getBbWidth() * 1.4);

                Vec3 d = from.subtract(mouth);

                // Portal particles take the offset as their motion, so they start at the mouth and
                // spread toward the victim's body.
                mc.level.addParticle(ParticleTypes.PORTAL, mouth.x, mouth.y, mouth.z, d.x, d.y, d.z);
            }

            // And a thinning column where it stood.
            if (gameTime % 3 == 0) {
                mc.level.addParticle(ParticleTypes.SMOKE, victim.getX(),
                        victim.getY() + victim.getBbHeight() * 0.8, victim.getZ(), 0, 0.03, 0);
            }
        }
    }

    // ---- effects from the server ----

    /** Wearers currently eating a victim, until the given game time. */
    private static final List<Eat> EATING = new ArrayList<>();
    private record Eat(int wearer, int victim, long until) {}

    public static void onPayload(ShishimaiFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            return;
        }

        switch (payload.kind()) {
            case ShishimaiFxPayload.CLACK -> CLACKS.put(payload.entity(), ClientClock.now());
            case ShishimaiFxPayload.DANCE -> {
                // Starting a dance drops the read mark, so the first frame re-anchors and does not
                // replay from an old position.
                DANCES.put(payload.entity(), payload.time());
                PLAYED.remove(payload.entity());

                if (mc.player != null && payload.entity() == mc.player.getId()) {
                    excitement = 0;
                }
            }
            case ShishimaiFxPayload.STOP -> {
                DANCES.remove(payload.entity());
                PLAYED.remove(payload.entity());

                // A value of 1 marks a finale, and the bravo is shown only for the local player.
                if (payload.value() == 1 && mc.player != null && payload.entity() == mc.player.getId()) {
                    finaleTime = ClientClock.now();
                }
            }
            case ShishimaiFxPayload.EXCITEMENT -> excitement = payload.value();
            // The eat effect lasts 60 ticks from the time the server sent, and value holds the
            // victim's entity id.
            case ShishimaiFxPayload.EAT -> EATING.add(new Eat(payload.entity(), payload.value(),
                    payload.time() + 60));
            default -> {
            }
        }
    }

    public static void clear() {
        CLACKS.clear();
        DANCES.clear();
        PLAYED.clear();
        CLOTHS.clear();
        EATING.clear();
        excitement = 0;
        heldSinceClack = false;
        useDownAt = Double.NaN;
    }

    // ================= the song =================

    /**
     * One note of the score: the beat it falls on, the sound id and the
     * volume.
     */
    private record Note(float beat, int sound, float volume) {}

    private static final List<Note> SCORE = score();

    /**
     * Beats 0 to 3 form the count-in, bars 1 to 22 cover beats 4 to 91, and the closing roll and
     * hits run from beat 92 to 95. The list is sorted by beat at the end, so onFrame can stop
     * early.
     */
    private static List<Note> score() {
        List<Note> s = new ArrayList<>();

        // The count-in bar: chan on the beats, chiki between.
        for (int b = 0; b < 4; b++) {
            s.add(new Note(b, CHAN, 0.55F)); // chan on the count
            s.add(new Note(b + 0.5F, CHIKI, 0.3F)); // chiki the tap between
        }

        // A rising tsuku roll into the first bar.
        for (int i = 0; i < 4; i++) {
            s.add(new Note(3.0F + i * 0.25F, TSUKU, 0.3F + i * 0.1F));
        }

        // A fue phrase at the start of every other bar.
        int[][] fue = {
                {1, 0}, {3, 1}, {5, 0}, {7, 2},
                {9, 3}, {11, 4}, {13, 3}, {15, 2},
                {17, 5}, {19, 6}, {21, 5}, {23, 7},
        };

        for (int[] f : fue) {
            // Sound ids of 5 and above select fue phrase id − 5, so {17, 5} plays phrase 5 at beat
            // 68.
            s.add(new Note(f[0] * 4, FUE + f[1], 0.62F));
        }

        // The drums, A: ten on the beats, tsuku on two off-beats.
        float[][] a = { {0, 0, 0.7F}, {1.5F, 1, 0.4F}, {2, 0, 0.6F}, {3, 0, 0.6F}, {3.5F, 1, 0.4F} };
        // B: ten and tsuku, denser.
        float[][] b = { {0, 0, 0.75F}, {0.5F, 1, 0.4F}, {1, 0, 0.6F}, {2, 0, 0.7F}, {2.5F, 1, 0.4F},
                        {3, 0, 0.6F}, {3.5F, 1, 0.45F}, {3.75F, 1, 0.35F} };
        // C: eighths, with a tsuku run at the end of the bar.
        float[][] c = { {0, 0, 0.8F}, {0.5F, 1, 0.45F}, {1, 0, 0.65F}, {1.5F, 1, 0.45F},
                        {2, 0, 0.75F}, {2.5F, 1, 0.45F}, {3, 0, 0.65F}, {3.25F, 1, 0.4F},
                        {3.5F, 1, 0.45F}, {3.75F, 1, 0.5F} };

        for (int bar = 1; bar <= 22; bar++) {
            float b0 = bar * 4;
            float[][] pattern = bar <= 8 ? a : bar <= 16 ? b : c;

            for (float[] n : pattern) {
                s.add(new Note(b0 + n[0], (int) n[1], n[2]));
            }

            // Chan and chiki keep time: alternating up to bar eight, then chan
            // on every beat with chiki between, louder after bar sixteen.
            for (int beat = 0; beat < 4; beat++) {
                // Up to bar eight, even beats get a chan and odd beats a chiki. After that every
                // beat gets a chan, with a chiki on the half beat.
                boolean strong = bar > 8 || beat % 2 == 0;

                if (strong) {
                    s.add(new Note(b0 + beat, CHAN, bar > 16 ? 0.5F : 0.42F));
                } else {
                    s.add(new Note(b0 + beat, CHIKI, 0.28F));
                }

                if (bar > 8) {
                    s.add(new Note(b0 + beat + 0.5F, CHIKI, 0.24F));
                }
            }

            // A don on the downbeat of every bar in the last section.
            if (bar > 16) {
                s.add(new Note(b0, DON, 0.75F));
            }
        }

        // A rising tsuku roll, then an accented ten.
        for (int i = 0; i < 10; i++) {
            s.add(new Note(92 + i * 0.25F, TSUKU, 0.35F + i * 0.05F));
        }

        s.add(new Note(94.5F, TEN, 0.9F));

        // Don and chan together on the last beat.
        s.add(new Note(95, DON, 1.0F));
        s.add(new Note(95, CHAN, 0.8F));

        s.sort((x, y) -> Float.compare(x.beat, y.beat));

        return s;
    }

    private static SoundEvent sound(int id) {
        return switch (id) {
            case TEN -> ModSounds.HAYASHI_TEN.get();
            case TSUKU -> ModSounds.HAYASHI_TSUKU.get();
            case CHAN -> ModSounds.HAYASHI_CHAN.get();
            case CHIKI -> ModSounds.HAYASHI_CHIKI.get();
            case DON -> ModSounds.HAYASHI_DON.get();
            // Every id of 5 or above indexes the fue list at id − 5.
            default -> ModSounds.HAYASHI_FUE.get(id - FUE).get();
        };
    }

    public static void onFrame(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null || mc.player == null || mc.isPaused() || DANCES.isEmpty()) {
            return;
        }

        double now = ClientClock.now();

        for (Map.Entry<Integer, Long> e : DANCES.entrySet()) {
            Entity dancer = mc.level.getEntity(e.getKey());

            // Dancers more than 48 blocks away are not played.
            if (dancer == null || dancer.distanceToSqr(mc.player) > 48 * 48) {
                continue;
            }

            Double last = PLAYED.get(e.getKey());

            // If the clock has not moved since the last frame, as when the game is paused, nothing
            // is read from the score, and the read mark stays where it was.
            if (last != null && now <= last) {
                continue; // paused
            }

            PLAYED.put(e.getKey(), now);

            // On the first frame, or after a gap of more than one beat, the mark jumps to now.
            // Skipped notes are dropped rather than played in a burst.
            if (last == null || now - last > Shishimai.BEAT) {
                continue; // first frame or a long gap: go on from now without catching up
            }

            // The notes played are those with fromBeat < beat <= toBeat, so every note plays
            // exactly once across frames. This relies on SCORE being sorted, which allows the
            // early break.
            double fromBeat = (last - e.getValue()) / Shishimai.BEAT;
            double toBeat = (now - e.getValue()) / Shishimai.BEAT;

            for (Note n : SCORE) {
                if (n.beat <= fromBeat) {
                    continue;
                }

                if (n.beat > toBeat) {
                    break;
                }

                play(mc, dancer, n);
            }
        }
    }

    private static void play(Minecraft mc, Entity dancer, Note n) {
        SoundEvent sound = sound(n.sound);
        float volume = n.volume;

        // Fue notes follow the dancer; the drums play at its position.
        if (n.sound >= FUE) {
            mc.getSoundManager().play(new EntityBoundSoundInstance(sound, SoundSource.RECORDS,
                    volume, 1.0F, dancer, mc.level.random.nextLong()));
        } else {
            mc.level.playLocalSound(dancer.getX(), dancer.getY() + 1.2, dancer.getZ(),
                    sound, SoundSource.RECORDS, volume, 1.0F, false);
        }
    }

    // ================= on-screen =================

    /**
     * The lion's jaws in first person, closing over the screen on a clack.
     */
    public static final class MouthOverlay implements LayeredDraw.Layer {
        public static final ResourceLocation ID = MelroDex.id("shishimai_mouth");

        private static final ResourceLocation TOP = MelroDex.id("textures/gui/shishimai/mouth_top.png");
        private static final ResourceLocation BOTTOM = MelroDex.id("textures/gui/shishimai/mouth_bottom.png");

        @Override
        public void render(GuiGraphics g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();

            if (mc.player == null || mc.getCameraEntity() != mc.player
                    || !mc.options.getCameraType().isFirstPerson() || !Shishimai.wears(mc.player)) {
                return;
            }

            int w = g.guiWidth();
            int h = g.guiHeight();

            float shut = 0;
            Double clack = CLACKS.get(mc.player.getId());

            if (clack != null) {
                double t = ClientClock.now() - clack;

                if (t >= 0 && t < 1.2) {
                    shut = (float) (t / 1.2);
                } else if (t >= 1.2 && t < 2.2) {
                    shut = 1;
                } else if (t >= 2.2 && t < 7.0) {
                    shut = 1 - ease((float) ((t - 2.2) / 4.8));
                }
            }

            // The sprites are 256 wide and scaled to the screen width; at rest
            // they sit at the top and bottom edges.
            float scale = w / 256.0F;
            // The rest positions mix screen fractions with offsets in sprite pixels multiplied by
            // the scale. Fully shut, both jaws meet near mid-screen.
            float topRest = h * 0.085F - 46 * scale;
            float bottomRest = h * 0.93F - 10 * scale;

            // A bite closes the jaws fully; a miss only partway.
            float reach = lastWasBite ? 1.0F : 0.32F;

            float topY = Mth.lerp(shut * reach, topRest, h * 0.5F - 47 * scale);
            float bottomY = Mth.lerp(shut * reach, bottomRest, h * 0.5F - 9 * scale);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            PoseStack pose = g.pose();

            pose.pushPose();
            pose.translate(0, topY, 0);
            pose.scale(scale, scale, 1);
            g.blit(TOP, 0, 0, 0, 0, 256, 64, 256, 64);
            pose.popPose();

            pose.pushPose();
            pose.translate(0, bottomY, 0);
            pose.scale(scale, scale, 1);
            g.blit(BOTTOM, 0, 0, 0, 0, 256, 48, 256, 48);
            pose.popPose();

            // Darken the inside of the closed mouth after a bite.
            if (lastWasBite && shut > 0.7F) {
                g.fill(0, Math.round(topY + 40 * scale), w, Math.round(bottomY + 14 * scale),
                        (int) (((shut - 0.7F) / 0.3F) * 0xC0) << 24 | 0x1A0406);
            }

            RenderSystem.disableBlend();
        }
    }

    static int excitement;
    static int lastGrade = -1;
    static double lastGradeTime = -1000;

    /** Clock time the local player's dance ended with a finale. */
    static double finaleTime = -1000;

    /**
     * The rhythm-game overlay: a target ring in the centre of the screen with
     * note rings shrinking into it on the beat, the grade popup on a clack,
     * the excitement bar and the song's progress.
     */
    public static final class DanceHud implements LayeredDraw.Layer {
        public static final ResourceLocation ID = MelroDex.id("shishimai_dance");

        private static final ResourceLocation RING =
                MelroDex.id("textures/gui/mochitsuki/ring.png");
        private static final ResourceLocation TARGET =
                MelroDex.id("textures/gui/mochitsuki/target.png");
        private static final ResourceLocation GLOW =
                MelroDex.id("textures/gui/mochitsuki/glow.png");

        /** On-screen radius of the target ring, in GUI pixels. */
        private static final float TARGET_RADIUS = 11;

        @Override
        public void render(GuiGraphics g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();

            if (mc.player == null || mc.options.hideGui || mc.getCameraEntity() != mc.player) {
                return;
            }

            double now = ClientClock.now();
            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;
            Font font = mc.font;

            // The finale's bravo, growing smaller as it fades.
            if (now - finaleTime < 60) {
                float f = (float) ((now - finaleTime) / 60.0);
                drawCentered(g, font, Component.translatable("hud.melrodex.shishimai.bravo"),
                        cx, cy - 40, 0xFFD54A, 2.2F + (1 - f) * 0.6F, 1 - f * f);
            }

            double b = beats(mc.player.getId());

            if (Double.isNaN(b)) {
                return;
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // The fixed target, pulsing on each beat.
            double nearest = Math.round(b);
            float pulse = (float) Math.max(0, 1 - Math.abs(b - nearest) * 4);
            drawRing(g, TARGET, cx, cy, 12.5F + pulse * 1.5F, 0xFFD54A, 0.7F + 0.3F * pulse);

            // Rings for the coming beats.
            for (int k = (int) Math.floor(b); k <= Math.floor(b) + 2; k++) {
                if (k < 0 || k >= 96) {
                    continue;
                }

                double dt = k - b;

                if (dt > 1.6 || dt < -0.3) {
                    continue;
                }

                // Rings shrink onto the target as their beat approaches, then
                // shrink a little further and fade out just after it.
                float f = (float) (dt / 1.6);
                // At 1.6 beats ahead the radius is 11 + 30 = 41. It reaches 11 on the beat and
                // falls to at least 8 just after.
                float radius = TARGET_RADIUS + Math.max(-3, f * 30);
                float alpha = dt >= 0 ? Mth.clamp(1.2F - f, 0.15F, 1) : (float) (1 + dt / 0.3) * 0.6F;

                // The first beat of each bar is gold.
                int color = k % 4 == 0 ? 0xFFD54A : 0xE8404A;
                drawRing(g, RING, cx, cy, radius, color, alpha);
            }

            // The last grade: a glow around the target and a word beside it,
            // fading out.
            double sinceGrade = now - lastGradeTime;

            if (sinceGrade >= 0 && sinceGrade < 8 && lastGrade > Shishimai.MISS) {
                float f = (float) (1 - sinceGrade / 8.0);

                drawRing(g, GLOW, cx, cy, TARGET_RADIUS * (1.6F + (1 - f) * 0.8F),
                        lastGrade == Shishimai.PERFECT ? 0xFFD54A : 0xFFFFFF, f * 0.8F);

                drawCentered(g, font,
                        Component.translatable(lastGrade == Shishimai.PERFECT
                                ? "hud.melrodex.shishimai.perfect"
                                : "hud.melrodex.shishimai.good"),
                        cx + 30, (int) (cy - 14 - (1 - f) * 6), lastGrade == Shishimai.PERFECT ? 0xFFD54A : 0xFFFFFF,
                        1.1F + f * 0.3F, f);
            }

            // Before the first beat: a ready prompt.
            if (b < 0) {
                drawCentered(g, font, Component.translatable("hud.melrodex.shishimai.ready"),
                        cx, cy + 28, 0xFFE9A8, 1, 1);
            }

            // The excitement bar.
            int width = 80;
            int x0 = cx - width / 2;
            int y = cy + 22;

            g.fill(x0 - 2, y - 2, x0 + width + 2, y + 5, 0x90201010);

            // Excitement is read as 0..100 and clamped. At 70 or above the bar turns gold.
            int fill = Math.round(width * Mth.clamp(excitement / 100.0F, 0, 1));

            if (fill > 0) {
                int color = excitement >= 70 ? 0xFFFFD54A : 0xFFE8404A;
                g.fill(x0, y, x0 + fill, y + 3, color);
            }

            drawCentered(g, font, Component.translatable("hud.melrodex.shishimai.excitement"),
                    cx, y + 12, 0xE8D8C0, 0.75F, 1);

            // The song's progress.
            float song = (float) Mth.clamp(b / 96.0, 0.0, 1.0);
            g.fill(x0, y + 20, x0 + Math.round(width * song), y + 21, 0xA0FFFFFF);

            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        }

        private static void drawRing(GuiGraphics g, ResourceLocation texture, float cx, float cy,
                                     float radius, int color, float alpha) {
            if (radius <= 0.5F || alpha <= 0.01F) {
                return;
            }

            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx, cy, 0);

            // The ring textures are 64 px, so radius / 32 scales the half-size of 32 to the
            // radius.
            float scale = radius / 32.0F;
            pose.scale(scale, scale, 1);

            RenderSystem.setShaderColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, Mth.clamp(alpha, 0, 1));

            g.blit(texture, -32, -32, 64, 64, 0, 0, 64, 64, 64, 64);

            // The shader colour is reset after every ring so later draws are not tinted.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            pose.popPose();
        }

        private static void drawCentered(GuiGraphics g, Font font, Component text, int cx, int y,
                                         int color, float scale, float alpha) {
            if (alpha <= 0.02F) {
                return;
            }

            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx, y, 0);
            pose.scale(scale, scale, 1);

            // Alpha is kept at 4 or above because very low alpha values in the text colour are
            // treated as fully opaque.
            int a = Mth.clamp(Math.round(alpha * 255), 4, 255);

            g.drawString(font, text, -font.width(text) / 2, -font.lineHeight / 2,
                    a << 24 | (color & 0xFFFFFF), true);

            pose.popPose();
        }
    }

    /**
     * A little kakegoe over the lion's head in third person, so the crowd
     * registers the judgement too.
     */
    static void kakegoe(Minecraft mc, int grade) {
        // Only positive grades pop up, and only in third person, since first person already has
        // the HUD.
        if (grade <= Shishimai.MISS || mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        Vec3 at = mc.player.getEyePosition().add(0, 0.9, 0);

        PopTextManager.add(at, Component.translatable(grade == Shishimai.PERFECT
                        ? "hud.melrodex.shishimai.perfect" : "hud.melrodex.shishimai.good"),
                grade == Shishimai.PERFECT ? 0xFFD54A : 0xFFFFFF, 0x3A1010, 0.7F, 16, 0.3F, 0.1F);
    }
}
