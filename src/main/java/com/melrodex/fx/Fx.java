package com.melrodex.fx;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hook points for client-only effects and screens. The default sinks do nothing, so common code
 * can call these safely; the client replaces them with real implementations.
 */
public final class Fx {
    private Fx() {}

    /** Floats a translated banner (such as "kan") in the world. No-op unless a sink is installed. */
    public static void popText(Vec3 pos, String translationKey, int color, int outline, float scale) {
        // Reads the field at call time, so a sink installed later takes effect for every caller.
        sink.popText(pos, translationKey, color, outline, scale);
    }

    @FunctionalInterface
    public interface Sink {
        void popText(Vec3 pos, String translationKey, int color, int outline, float scale);
    }

    /** Camera shake for nearby players. No-op unless a sink is installed. */
    public static ShakeSink shakeSink = (at, strength, delayTicks) -> {};

    /**
     * Public and mutable so the client can swap in its implementation; common code should only
     * call the static methods.
     */
    public static Sink sink = (pos, key, color, outline, scale) -> {};

    public static void shake(Vec3 at, float strength, int delayTicks) {
        shakeSink.shake(at, strength, delayTicks);
    }

    @FunctionalInterface
    public interface ShakeSink {
        void shake(Vec3 at, float strength, int delayTicks);
    }

    @FunctionalInterface
    public interface ComponentSink {
        void pop(Vec3 pos, Component text, int color, int outline, float scale);
    }

    /**
     * Used by popCount, which passes a built Component rather than a translation key.
     */
    public static ComponentSink componentSink = (pos, text, color, outline, scale) -> {};

    /** A rally banner showing the current count; grows with the count. No-op unless a sink is installed. */
    public static void popCount(Vec3 pos, int count) {
        // Gold from a count of ten on. Scale grows 0.02 per hit and stops at twenty: a count of 5
        // gives 0.65, and 20 or more gives 0.95.
        componentSink.pop(pos, Component.translatable("hanetsuki.melrodex.rally", count),
                count >= 10 ? 0xFFD54A : 0xFFFFFF, 0x2A1A10,
                0.55F + Math.min(count, 20) * 0.02F);
    }

    /** Opens the omikuji reading screen. No-op unless a screen hook is installed. */
    public static Consumer<ItemStack> omikujiScreen = slip -> {};

    public static void openOmikuji(ItemStack slip) {
        omikujiScreen.accept(slip);
    }

    /** Client hook; does nothing by default. */
    public static Runnable bladeWalk = () -> {};

    /** Opens the kakizome writing screen; the sheet may be null. No-op unless a screen hook is installed. */
    public static Consumer<ItemStack> kakizomeScreen = sheet -> {};

    /**
     * Null is passed through to the hook unchanged, so an installed hook must accept it.
     */
    public static void openKakizome(@Nullable ItemStack sheet) {
        kakizomeScreen.accept(sheet);
    }
}
