// Stand-in for Minecraft's BlockRenderDispatcher: drawing blocks does nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Always the missing model in this stub; Minecraft's returns the block state's own baked
     * model.
     */
    public net.minecraft.client.resources.model.BakedModel getBlockModel(BlockState state) {
        return net.minecraft.client.Minecraft.getInstance().getModelManager().getMissingModel();
    }

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }
}
