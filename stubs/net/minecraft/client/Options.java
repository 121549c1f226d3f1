// Stand-in for Minecraft's Options: the client settings the mod reads, at the game's defaults.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Camera type stays first person here; the game's Options lets it be switched.
 */
public class Options {
    public boolean hideGui;
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }

    public CameraType getCameraType() {
        return cameraType;
    }
}
