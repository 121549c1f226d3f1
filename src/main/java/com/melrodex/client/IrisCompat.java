package com.melrodex.client;

/**
 * Shader mods draw the world a second time from the sun for shadows. Layers that should not cast a
 * shadow ask here. The shader mod is reached by reflection: when it is not loaded, its API class
 * is missing and there is never a shadow pass.
 */
public final class IrisCompat {
    private IrisCompat() {}

    public static boolean shadowPass() {
        try {
            Object api = Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod("getInstance").invoke(null);
            return (Boolean) api.getClass().getMethod("isRenderingShadowPass").invoke(api);
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }
}
