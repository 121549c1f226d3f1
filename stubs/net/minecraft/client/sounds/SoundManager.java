// Stand-in for Minecraft's SoundManager: plays nothing, but tracks which sounds are playing.
package net.minecraft.client.sounds;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Set<SoundInstance> playing = new HashSet<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        // This stays true until stop(), unlike Minecraft's, which ends with playback.
        return playing.contains(sound);
    }
}
