package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Everything a usu <em>shows</em>: the pound's sound, particles and feedback words, the
 * turn's splash and <em>hai</em> or <em>otto</em>, and the finished mochi's fanfare with its
 * grade name.
 *
 * <p>The local input calls {@link #pound}/{@link #turn} immediately as a prediction
 * ({@code local = true}); the same methods are used to show other players' actions.
 */
public final class UsuEffects {
    private UsuEffects() {
    }

    public static final int KOHAKU_RED = 0xE8404A;
    public static final int GOLD = 0xFFD54A;
    public static final int MOCHI_WHITE = 0xFFFDF4;

    /** Where pounds and steam belong: on the mochi, just above the usu's rim. */
    public static Vec3 mochiTop(BlockPos pos) {
        // 0.86 of a block puts the point at the mochi surface within the usu block.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.86, pos.getZ() + 0.5);
    }

    /**
     * A world position nudged to the viewer's left or right (by screen side). Alternating the
     * side keeps successive feedback words from landing on the same spot and over-painting
     * each other.
     */
    public static Vec3 beside(Vec3 at, float side, float distance) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vector3f left = camera.getLeftVector();
        // Negating the left vector makes a positive side push toward the viewer's right. Y stays
        // unchanged, so the words shift only horizontally.
        return at.add(-left.x() * side * distance, 0.0, -left.z() * side * distance);
    }

    public static void pound(UsuBlockEntity usu, Judgment judgment, int combo, boolean local) {
        Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        BlockPos pos = usu.getBlockPos();
        RandomSource random = level.random;
        double now = ClientClock.now();
        // These fields record the last pound for client-side rendering; they are set before the
        // early effects so every caller updates them.
        usu.clientPoundTime = now;
        usu.clientLastJudgment = judgment;
        float intensity = usu.currentIntensity();
        Vec3 top = mochiTop(pos);

        // --- The sound: perfects get their own sound; bad pounds are softer. ---
        SoundEvent sound = judgment == Judgment.PERFECT ? ModSounds.USU_POUND_PERFECT.get() : ModSounds.USU_POUND.get();
        // The pitch spans 0.92 to 1.04 plus up to 0.12 from intensity. At full intensity the range
        // is 1.04 to 1.16.
        float pitch = 0.92f + random.nextFloat() * 0.12f + intensity * 0.12f;
        float volume = judgment == Judgment.BAD ? 0.7f : 1.0f;
        level.playLocalSound(top.x, top.y, top.z, sound, SoundSource.BLOCKS, volume, pitch, false);

        // --- Mochi bits bursting outward from the blow. ---
        int bits = switch (judgment) {
            case PERFECT -> 12;
            case GOOD, START -> 7;
            // BAD and BONK give the small burst.
            default -> 3;
        };
        for (int i = 0; i < bits; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.08 + random.nextDouble() * 0.12;
            level.addParticle(ModParticles.MOCHI_BIT.get(),
                    top.x + Math.cos(angle) * 0.12, top.y, top.z + Math.sin(angle) * 0.12,
                    Math.cos(angle) * speed, 0.15 + random.nextDouble() * 0.15, Math.sin(angle) * speed);
        }

        // --- The shockwave ring (skipped on a miss). ---
        if (judgment != Judgment.BAD && judgment != Judgment.BONK) {
            level.addParticle(ModParticles.IMPACT_RING.get(), top.x, top.y - 0.06, top.z,
                    judgment == Judgment.PERFECT ? 1.0 : 0.0, 0.0, 0.0);
            // Steam puffs rising off the mochi.
            for (int i = 0; i < 2 + (int) (intensity * 3.0f); i++) {
                level.addParticle(ModParticles.STEAM_PUFF.get(),
                        top.x + (random.nextDouble() - 0.5) * 0.4, top.y + 0.05,
                        top.z + (random.nextDouble() - 0.5) * 0.4,
                        0.0, 0.03 + random.nextDouble() * 0.02, 0.0);
            }
        }
        if (judgment == Judgment.PERFECT) {
            int sparks = 6 + (int) (intensity * 10.0f);
            for (int i = 0; i < sparks; i++) {
                // The sparks are spread evenly around a circle, with a small random jitter so the
                // ring looks uneven.
                double angle = Math.PI * 2.0 * i / sparks + random.nextDouble() * 0.3;
                level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x + Math.cos(angle) * 0.35,
                        top.y + 0.1, top.z + Math.sin(angle) * 0.35,
                        Math.cos(angle) * 0.06, 0.05 + random.nextDouble() * 0.05, Math.sin(angle) * 0.06);
            }
        }

        // --- The words: a sound-effect word for the pound, then the judgment itself. ---
        String word = switch (judgment) {
            case PERFECT, GOOD, START -> "pettan";
            case BAD -> "pecha";
            case BONK -> "gotsun";
        };
        // Hitting the partner's hands goes red.
        int wordColor = judgment == Judgment.BONK ? KOHAKU_RED : MOCHI_WHITE;
        int wordOutline = judgment == Judgment.BONK ? 0x3A0000 : (judgment == Judgment.PERFECT ? 0xB0262E : 0x4A3A30);
        // The side alternates with combo parity, so consecutive pounds put their words on opposite
        // sides.
        float side = (combo % 2 == 0) ? 1.0f : -1.0f;
        PopTextManager.add(beside(top.add(0.0, 0.32, 0.0), side, 0.62f),
                Component.translatable("mochitsuki.melrodex.sfx." + word), wordColor, wordOutline, 0.85f + intensity * 0.3f,
                judgment == Judgment.BONK ? 24 : 12, 0.35f, 0.0f);
        if (judgment == Judgment.PERFECT || judgment == Judgment.BAD || judgment == Judgment.BONK) {
            PopTextManager.add(beside(top.add(0.0, 0.62, 0.0), side, 0.62f),
                    Component.translatable(judgment.translationKey()), judgment.color,
                    judgment == Judgment.PERFECT ? 0x5A3A00 : 0x202020, 0.5f, 14, 0.3f, 0.0f);
        }
        // A milestone needs a combo-keeping judgment, so a combo of 0 from a break never triggers
        // one.
        if (combo > 0 && combo % 10 == 0 && judgment.keepsCombo()) {
            PopTextManager.add(top.add(0.0, 0.95, 0.0),
                    Component.translatable("mochitsuki.melrodex.combo_milestone", combo), GOLD, 0x6A1A00, 1.0f, 30, 0.4f, 0.0f);
            level.playLocalSound(top.x, top.y, top.z, ModSounds.TAIKO_DON.get(), SoundSource.BLOCKS, 1.0f, 1.2f, false);
        }

        // Remember the predicted combo for the local player's own pound.
        if (local) {
            usu.clientPredictedCombo = judgment.keepsCombo() ? combo : 0;
            usu.clientPredictionTime = now;
        }
    }

    public static void turn(UsuBlockEntity usu, Judgment judgment, boolean local) {
        Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        RandomSource random = level.random;
        usu.clientTurnTime = ClientClock.now();
        // The count drives which side the turn word goes to, so consecutive turns alternate sides.
        usu.clientTurnCount++;
        Vec3 top = mochiTop(usu.getBlockPos());

        // Wetting the mochi: a soft splash and a scatter of temizu droplets. The rabbit's
        // turns make no sound unless they are local.
        if (local || usu.getPartner() != UsuBlockEntity.Partner.RABBIT) {
            level.playLocalSound(top.x, top.y, top.z, ModSounds.USU_TURN.get(), SoundSource.BLOCKS, 0.8f,
                    0.95f + random.nextFloat() * 0.15f, false);
        }
        for (int i = 0; i < 6; i++) {
            level.addParticle(ModParticles.TEMIZU.get(), top.x + (random.nextDouble() - 0.5) * 0.3,
                    top.y + 0.05, top.z + (random.nextDouble() - 0.5) * 0.3,
                    (random.nextDouble() - 0.5) * 0.12, 0.12 + random.nextDouble() * 0.08, (random.nextDouble() - 0.5) * 0.12);
        }

        // A good turn gets a "hai", a missed one an "otto".
        String key = judgment.keepsCombo() ? "mochitsuki.melrodex.sfx.hai"
                : "mochitsuki.melrodex.sfx.otto";
        PopTextManager.add(beside(top.add(0.0, 0.20, 0.0), (usu.clientTurnCount % 2 == 0) ? -1.0f : 1.0f, 0.55f),
                Component.translatable(key),
                judgment.keepsCombo() ? 0xBFE8FF : 0x9AA3B5, 0x183048, 0.6f, 10, 0.25f, 0.0f);
    }

    public static void complete(UsuBlockEntity usu, MochiGrade grade) {
        Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        RandomSource random = level.random;
        usu.clientCompleteTime = ClientClock.now();
        Vec3 top = mochiTop(usu.getBlockPos());
        // Clear nearby words so they don't overlap the fanfare.
        PopTextManager.clearNear(top, 2.5);

        // The fanfare: sparkles burst up, steam rolls off the finished mochi.
        int sparks = 16 + grade.ordinal() * 10;
        for (int i = 0; i < sparks; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.05 + random.nextDouble() * 0.12;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y + 0.1, top.z,
                    Math.cos(angle) * speed, 0.1 + random.nextDouble() * 0.15, Math.sin(angle) * speed);
        }
        for (int i = 0; i < 10; i++) {
            level.addParticle(ModParticles.STEAM_PUFF.get(),
                    top.x + (random.nextDouble() - 0.5) * 0.5, top.y, top.z + (random.nextDouble() - 0.5) * 0.5,
                    0.0, 0.05 + random.nextDouble() * 0.04, 0.0);
        }
        // A wide shockwave ring.
        level.addParticle(ModParticles.IMPACT_RING.get(), top.x, top.y - 0.04, top.z, 2.0, 0.0, 0.0);

        PopTextManager.add(top.add(0.0, 0.55, 0.0),
                Component.translatable("mochitsuki.melrodex.done"), GOLD, 0x7A1010, 0.95f, 50, 0.3f, 0.0f);
        PopTextManager.add(top.add(0.0, 0.80, 0.0),
                Component.translatable(grade.translationKey()), gradeColor(grade), 0x202020, 0.65f, 50, 0.3f, 0.0f);
    }

    public static int gradeColor(MochiGrade grade) {
        // The switch has no default, so adding a MochiGrade constant requires a color here.
        return switch (grade) {
            case NAMI -> 0xC8C8C8;
            case JO -> 0xFFFFFF;
            case TOKUJO -> 0x7FE3FF;
            case GOKUJO -> GOLD;
        };
    }

    /** Mochi is pulled from the usu by the entity {@code actorId}. */
    public static void collect(UsuBlockEntity usu, int actorId, boolean hangoroshi) {
        Vec3 top = mochiTop(usu.getBlockPos());
        // The pull strength is lower for hangoroshi: 0.10 instead of 0.15.
        StretchEffects.pull(top.add(0.0, -0.08, 0.0), actorId, hangoroshi ? 0.10f : 0.15f);
        Level level = usu.getLevel();
        if (level != null) {
            PopTextManager.add(beside(top.add(0.0, 0.4, 0.0), 1.0f, 0.5f),
                    Component.translatable("mochitsuki.melrodex.sfx.biyon"), MOCHI_WHITE, 0x4A3A30, 0.8f, 18, 0.35f, 0.0f);
        }
    }

    public static void stick(UsuBlockEntity usu) {
        usu.clientStickTime = ClientClock.now();
        Vec3 top = mochiTop(usu.getBlockPos());
        PopTextManager.add(top.add(0.0, 0.6, 0.0),
                Component.translatable("mochitsuki.melrodex.stuck"), KOHAKU_RED, 0x300000, 0.7f, 20, 0.3f, 0.0f);
    }

    public static void insert(UsuBlockEntity usu) {
        Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        RandomSource random = level.random;
        Vec3 top = mochiTop(usu.getBlockPos());
        for (int i = 0; i < 6; i++) {
            level.addParticle(ModParticles.STEAM_PUFF.get(),
                    top.x + (random.nextDouble() - 0.5) * 0.4, top.y,
                    top.z + (random.nextDouble() - 0.5) * 0.4, 0.0, 0.04 + random.nextDouble() * 0.03, 0.0);
        }
    }

    /** Is this entity id the local player? */
    public static boolean isLocalActor(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getId() == entityId;
    }
}
