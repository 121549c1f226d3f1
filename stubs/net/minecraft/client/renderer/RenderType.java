// Stand-in for Minecraft's RenderType: a named render state with its texture; only identifies a buffer.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Only a name and texture here; Minecraft's RenderType also carries shader, blending and vertex
 * format state.
 */
public record RenderType(String name, @Nullable ResourceLocation texture) {
    private static final RenderType LINES = new RenderType("lines", null);

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType lines() {
        return LINES;
    }
}
