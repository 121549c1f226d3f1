// Stand-in for Minecraft's Minecraft: the client singleton holding player, level, options, screen and tools.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window(854, 480);
    private final DeltaTracker timer = DeltaTracker.ONE;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(options, new ItemInHandRenderer());
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private final LanguageManager languageManager = new LanguageManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    /** The client; made on first use. */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Host side: this client joins as the server's player, as the game's login does: a level of
     * its dimension holding a local player with its id, UUID and place, then the server's updates.
     */
    public void login(Player from) {
        level = new ClientLevel(from.level().dimension());
        player = new LocalPlayer(level, from.getGameProfile());
        player.setId(from.getId());
        player.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
        level.addFreshEntity(player);
        update(from);
    }

    /** Host side: what the server sends each tick: its level's time and the player's inventory slots. */
    public void update(Player from) {
        level.setTimeFromServer(from.level().getGameTime(), from.level().getDayTime());
        Inventory mine = player.getInventory(), theirs = from.getInventory();
        for (int i = 0; i < theirs.getContainerSize(); i++) {
            if (!ItemStack.matches(mine.getItem(i), theirs.getItem(i))) mine.setItem(i, theirs.getItem(i).copy());
        }
        mine.selected = theirs.selected;
    }

    /** Closes the open screen, then opens and lays out the new one (null closes only). */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** No loading overlay is ever shown. */
    public Overlay getOverlay() {
        return null;
    }

    public Entity getCameraEntity() {
        return player;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Host side: the model layers baked from the registered layer definitions. */
    public void setEntityModels(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
