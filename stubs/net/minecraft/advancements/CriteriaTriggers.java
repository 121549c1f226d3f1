// Stand-in for Minecraft's CriteriaTriggers.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
