// Stand-in for Minecraft's LevelRenderer: packed light at a position (block emission, full sky; no lighting engine); outlines draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBlockState(pos).getLightEmission(level, pos), 15);
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer buffer, AABB box, float r, float g, float b, float a) {
    }
}
