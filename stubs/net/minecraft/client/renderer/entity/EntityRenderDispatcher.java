// Stand-in for Minecraft's EntityRenderDispatcher: the entity renderers made from the registered providers, the player skin renderers, and the camera.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public final Options options;
    public Camera camera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher(Options options, ItemInHandRenderer itemInHandRenderer) {
        this.options = options;
        this.itemInHandRenderer = itemInHandRenderer;
    }

    /**
     * Host side: makes one renderer per provider (as recorded by EntityRenderersEvent.RegisterRenderers)
     * and a player renderer for each skin model.
     */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityModelSet models) {
        // Only the given providers get renderers here; Minecraft's reload also builds every
        // vanilla entity renderer.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, models);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    /** A player's renderer follows its skin model; any other entity's its type. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            // A skin model with no renderer gives null here, unlike Minecraft, which falls back to
            // the wide player renderer.
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }
}
