// Stand-in for Minecraft's Explosion: only passed to explosion-resistance checks (nothing explodes).
package net.minecraft.world.level;

public class Explosion {
}
