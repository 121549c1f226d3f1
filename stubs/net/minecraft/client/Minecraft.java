// Stand-in for Minecraft's Minecraft: the client singleton holding player, level, options, screen and
// tools; its tick picks the aim, turns clicks into attacks and uses, and ticks the client level.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private ClientPacketListener connection;
    private int missTime;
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
        // Made on first call here; the game sets the instance in its constructor and never makes
        // one here.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Host side: this client joins as the server's player, as the game's login does: a level of
     * its dimension with the server's blocks, holding a local player with its id, UUID and place;
     * no screen is left open.
     */
    public void login(Player from) {
        connection = new ClientPacketListener(this, (ServerPlayer) from);
        gameMode = new MultiPlayerGameMode(this, connection);
        hitResult = null;
        setScreen(null);
        connection.handleLogin();
    }

    /** Host side: what the server sends each tick. */
    public void update() {
        if (connection != null) connection.handleUpdates();
    }

    /** Host side, after each server tick: a client tick, then a frame (RenderFrameEvent.Pre and Post). */
    public void runTick() {
        // Exactly one client tick per frame here; the game runs as many ticks as its timer says
        // are due, often none.
        tick();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }

    /**
     * One client tick: ClientTickEvent.Pre; the open screen ticks; what the player looks at is
     * picked; with no screen open the queued clicks become attacks and uses; unless paused, the
     * level's entities and block entities tick on the client side; ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null && player != null) {
            gameRenderer.pick(1.0F);
            if (screen == null && getOverlay() == null) {
                handleKeybinds();
                if (missTime > 0) missTime--;
            }
            if (!isPaused()) level.tickEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** While an item is in use, letting go of use releases it; else each queued attack and use click acts. */
    private void handleKeybinds() {
        boolean broke = false;
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyAttack.consumeClick()) { }
            while (options.keyUse.consumeClick()) { }
        } else {
            while (options.keyAttack.consumeClick()) broke |= startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        continueAttack(!broke && options.keyAttack.isDown());
    }

    /**
     * An attack click: InteractionKeyMappingTriggered (attack), then unless cancelled the attack on
     * the entity aimed at, the left click on the block, or on a miss LeftClickEmpty; the arm swings
     * unless a listener said not to. True when the block aimed at is gone.
     */
    private boolean startAttack() {
        if (missTime > 0 || hitResult == null) return false;
        var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
        boolean broke = false;
        if (!event.isCanceled()) {
            if (hitResult instanceof EntityHitResult aimed) {
                gameMode.attack(player, aimed.getEntity());
            } else if (hitResult instanceof BlockHitResult aimed && hitResult.getType() == HitResult.Type.BLOCK
                    && !level.getBlockState(aimed.getBlockPos()).isAir()) {
                gameMode.startDestroyBlock(aimed.getBlockPos(), aimed.getDirection());
                broke = level.getBlockState(aimed.getBlockPos()).isAir();
            } else {
                if (gameMode.hasMissTime()) missTime = 10;
                player.resetAttackStrengthTicker();
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
            }
        }
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        return broke;
    }

    /** The attack button held on a block: InteractionKeyMappingTriggered (attack) each tick (breaking over time is not modelled). */
    private void continueAttack(boolean held) {
        if (!held) missTime = 0;
        if (!held || missTime > 0 || player.isUsingItem() || !(hitResult instanceof BlockHitResult aimed)
                || hitResult.getType() != HitResult.Type.BLOCK || level.getBlockState(aimed.getBlockPos()).isAir()) return;
        var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
        if (event.isCanceled() && event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * A use click, for the main hand then the off hand: InteractionKeyMappingTriggered (use), which a
     * listener may cancel; then the entity interaction, or the use on the block, then the item's use.
     * The first that takes the action swings the hand and ends the click.
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult aimed) {
                if (gameMode.interact(player, aimed.getEntity(), hand).consumesAction()) {
                    if (event.shouldSwingHand()) player.swing(hand);
                    return;
                }
            } else if (hitResult instanceof BlockHitResult aimed && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, aimed);
                if (result.consumesAction()) {
                    if (event.shouldSwingHand()) player.swing(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) {
                player.swing(hand);
                return;
            }
        }
    }

    /** Closes the open screen, then opens and lays out the new one (null closes only). */
    public void setScreen(Screen next) {
        // No screen events are posted and a null screen stays null here; the game may open the
        // title or death screen instead.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) KeyMapping.releaseAll();
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isPaused() {
        // Any open pause screen pauses here; the game pauses only a single-player world that is
        // not opened to LAN.
        return screen != null && screen.isPauseScreen();
    }

    /** No loading overlay is ever shown. */
    public Overlay getOverlay() {
        return null;
    }

    public Entity getCameraEntity() {
        // Always the player here; the game returns its camera entity, which a spectator can switch
        // to another entity.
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
