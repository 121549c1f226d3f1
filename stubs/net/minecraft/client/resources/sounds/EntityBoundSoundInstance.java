// Stand-in for Minecraft's EntityBoundSoundInstance.
package net.minecraft.client.resources.sounds;

public class EntityBoundSoundInstance {
}
