// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderers made from the registered providers, by type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Host side: makes one renderer per provider (as recorded by EntityRenderersEvent.RegisterRenderers). */
    public void createRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers, EntityModelSet models) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(this, models);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> @Nullable BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }
}
