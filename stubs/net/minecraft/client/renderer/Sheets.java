// Stand-in for Minecraft's Sheets.
package net.minecraft.client.renderer;

public class Sheets {
}
