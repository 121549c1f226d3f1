package com.melrodex;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;

import standin.Launcher;

/** Boots the mod once through the launcher (client dist) and gives each test its own area of the overworld. */
final class TestHost {
    static final MinecraftServer SERVER = Launcher.boot(true);
    private static int areas;

    private TestHost() {}

    /** A fresh 32-block area, away from the game tests' areas (which run along +x). */
    static synchronized GameTestHelper area() {
        return new GameTestHelper(SERVER.overworld(), new BlockPos(-64 - 32 * areas++, 64, 256));
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }
}
