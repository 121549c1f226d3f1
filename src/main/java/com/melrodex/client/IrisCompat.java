package com.melrodex.client;

import java.lang.reflect.Method;

/**
 * Shader mods draw the world a second time from the sun for shadows. Layers that should not cast a
 * shadow ask here. The shader mod is reached by reflection, looked up once: when it is not loaded,
 * its API class is missing and there is never a shadow pass.
 */
public final class IrisCompat {
    private static final Object API;
    private static final Method SHADOW_PASS;

    static {
        Object api = null;
        Method shadowPass = null;
        try {
            // getInstance is static, hence the null receiver.
            api = Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod("getInstance").invoke(null);
            shadowPass = api.getClass().getMethod("isRenderingShadowPass");
        } catch (ReflectiveOperationException | LinkageError e) {
            shadowPass = null;
        }
        API = api;
        SHADOW_PASS = shadowPass;
    }

    private IrisCompat() {}

    public static boolean shadowPass() {
        if (SHADOW_PASS == null) return false;
        try {
            return (Boolean) SHADOW_PASS.invoke(API);
        } catch (ReflectiveOperationException e) {
            // A call that fails counts as no shadow pass.
            return false;
        }
    }
}
