// Stand-in for Minecraft's Overlay: a full-window overlay such as the loading screen (never shown here).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
