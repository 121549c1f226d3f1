/*
 * Lets the player write with a brush on a fixed-size canvas and send the finished work to the
 * server. A press on the paper starts a stroke in the engine. Each drag passes the canvas position
 * and the seconds since the last step. While the brush is down but not moving, render feeds in the
 * still time, and clicks on the inkstone re-ink the brush. Whenever the engine reports itself
 * dirty, refresh repaints a dynamic texture from the ink values, blended with an optional guide
 * field, and uploads it. init creates and registers that texture before any refresh can run, and
 * removed releases it. finish compresses the exported canvas, checks its size and whether the
 * player may write, then sends a KakizomePayload.
 */
package com.melrodex.client.kakizome;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.network.KakizomePayload;
import com.melrodex.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * 書初め画面 — 毛氈と文鎮、筆と硯がある画面である。
 * <p>
 * 筆致の計算は {@link BrushEngine} が担い、この画面は画布の表示と入力、
 * 手本の重ね表示、書き上げた作品の送信を担当する。
 */
public class KakizomeScreen extends Screen {

    private static final ResourceLocation FELT = MelroDex.id("textures/gui/kakizome/felt.png");
    private static final ResourceLocation BUNCHIN = MelroDex.id("textures/gui/kakizome/bunchin.png");
    private static final ResourceLocation SUZURI = MelroDex.id("textures/gui/kakizome/suzuri.png");
    private static final ResourceLocation BRUSH = MelroDex.id("textures/gui/kakizome/brush.png");

    /** 動的画布に割り当てる資源の場所。 */
    private static final ResourceLocation CANVAS = MelroDex.id("dynamic/kakizome_canvas");

    /** 硯の絵の寸法。 */
    private static final int SUZURI_W = 44;
    private static final int SUZURI_H = 84;

    /**
     * There is one engine for the whole life of the screen, so strokes survive when init runs
     * again on a resize; it is built with the current millisecond time.
     */
    private final BrushEngine engine = new BrushEngine(Util.getMillis());

    private DynamicTexture texture;
    /** 手本の濃淡場。0（練習なし）なら null。 */
    private float[] guide;
    /**
     * Index into Otehon.IDS; 0 is the entry that shows no guide.
     */
    private int model;

    private Button modelButton;

    // 画布の実表示位置（初期化で定まり、筆致の座標変換に使われる）。
    private float scale = 1f;
    private int paperX, paperY, paperW, paperH;
    private int suzuriX, suzuriY;

    /**
     * Nanosecond time of the last engine time step, from which drag and hold durations are
     * measured.
     */
    private long lastNanos = Util.getNanos();
    /**
     * Set by each drag and cleared at the end of every render pre-pass, so render can tell a frame
     * in which the held brush stood still.
     */
    private boolean movedThisFrame;
    /**
     * Mirrors the cursor mode last sent to GLFW, so the window is only touched when the mode
     * changes.
     */
    private boolean cursorHidden;
    private Component notice;
    /**
     * Millisecond deadline after which the notice stops being drawn.
     */
    private long noticeUntil;

    public KakizomeScreen() {
        super(Component.translatable("kakizome.melrodex.title"));
    }

    @Override
    protected void init() {
        // 縮尺は高さと幅の両方に収まるよう決め、下限を設ける。
        scale = Math.max(0.6f, Math.min((height - 28) / (float) BrushEngine.H,
                (width - 170) / (float) BrushEngine.W));
        // The paper is the canvas size times scale, rounded; cx and cy divide by the same scale,
        // so at scale 1.5 a mouse x of paperX + 30 maps to canvas x 20.
        paperW = Math.round(BrushEngine.W * scale);
        paperH = Math.round(BrushEngine.H * scale);
        // Centred, then moved 40 left and 6 down; the inkstone and buttons are placed at fixed
        // offsets to the right of the paper.
        paperX = (width - paperW) / 2 - 40;
        paperY = (height - paperH) / 2 + 6;
        // 硯は画布の右に据える。
        suzuriX = paperX + paperW + 22;
        suzuriY = paperY + 14;

        // init runs again when the window is resized, and this guard keeps the existing texture
        // and registration; after removed nulls it, a later init builds a fresh one.
        if (texture == null) {
            texture = new DynamicTexture(new NativeImage(BrushEngine.W, BrushEngine.H, false));
            Minecraft.getInstance().getTextureManager().register(CANVAS, texture);
            refresh();
        }

        // The button column starts 8 left of the inkstone and 12 below it: model at by, undo and
        // clear side by side at by + 24 (44 wide with a 4 gap), finish at by + 52.
        int bx = suzuriX - 8;
        int bw = 92;
        int by = suzuriY + SUZURI_H + 12;
        modelButton = addRenderableWidget(Button.builder(modelLabel(), b -> cycleModel())
                .bounds(bx, by, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kakizome.melrodex.undo"), b -> {
            // Repaints only when the engine reports that a stroke was actually undone.
            if (engine.undo()) {
                refresh();
            }
        }).bounds(bx, by + 24, 44, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kakizome.melrodex.clear"), b -> {
            engine.clear();
            refresh();
        }).bounds(bx + 48, by + 24, 44, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("kakizome.melrodex.finish").withStyle(ChatFormatting.BOLD), b -> finish()
        ).bounds(bx, by + 52, bw, 20).build());
    }

    private Component modelLabel() {
        return Component.translatable("kakizome.melrodex.model",
                Component.translatable("kakizome.melrodex.model." + Otehon.IDS[model]));
    }

    private void cycleModel() {
        // Wraps back to 0: with three ids, model 2 becomes 0, which drops the guide.
        model = (model + 1) % Otehon.IDS.length;
        if (model == 0) {
            guide = null;
        } else {
            // Otehon.render returns an engine already inked with the model; its values are copied
            // row-major into W*H floats, the same indexing refresh reads.
            BrushEngine rendered = Otehon.render(model);
            guide = new float[BrushEngine.W * BrushEngine.H];
            for (int y = 0; y < BrushEngine.H; y++) {
                for (int x = 0; x < BrushEngine.W; x++) {
                    guide[y * BrushEngine.W + x] = rendered.value(x, y);
                }
            }
        }
        modelButton.setMessage(modelLabel());
        refresh();
    }

    /** 画布のテクスチャを描き直す。 */
    private void refresh() {
        NativeImage image = texture.getPixels();
        // Without pixels nothing is drawn and the engine is not marked clean, so the next dirty
        // check in render tries again.
        if (image == null) {
            return;
        }
        for (int y = 0; y < BrushEngine.H; y++) {
            for (int x = 0; x < BrushEngine.W; x++) {
                float g = guide == null ? 0f : guide[y * BrushEngine.W + x];
                // Each pixel combines the brush ink value and the guide value into one colour,
                // which Hanshi.abgr reorders before it is stored.
                image.setPixelRGBA(x, y, Hanshi.abgr(Hanshi.color(x, y, engine.value(x, y), g)));
            }
        }
        // The upload pushes the pixels to the GPU; clean then clears the dirty flag so render does
        // not repaint again until the engine changes.
        texture.upload();
        engine.clean();
    }

    /**
     * Half-open bounds, so the pixel at paperX + paperW is already off the paper.
     */
    private boolean onPaper(double mx, double my) {
        return mx >= paperX && mx < paperX + paperW && my >= paperY && my < paperY + paperH;
    }

    private boolean onSuzuri(double mx, double my) {
        return mx >= suzuriX && mx < suzuriX + SUZURI_W && my >= suzuriY && my < suzuriY + SUZURI_H;
    }

    /**
     * Not clamped: a drag past the paper edge gives the engine coordinates below 0 or beyond W and
     * H.
     */
    private float cx(double mx) {
        return (float) ((mx - paperX) / scale);
    }

    private float cy(double my) {
        return (float) ((my - paperY) / scale);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && onPaper(mx, my)) {
            engine.press(cx(mx), cy(my));
            // Restarts the clock so the first drag's dt is measured from the press, not from the
            // end of an earlier stroke.
            lastNanos = Util.getNanos();
            // Pitch is 0.9 + pressure * 0.2, so a pressure of 0.5 plays at 1.0; volume is fixed at
            // 0.6.
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance
                    .forUI(ModSounds.FUDE_STROKE.get(), 0.9f + engine.pressure() * 0.2f, 0.6f));
            return true;
        }
        if (button == 0 && onSuzuri(mx, my)) {
            engine.dip();
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.BUCKET_FILL, 1.6f, 0.25f));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drags count only while a stroke begun on the paper is still down. A dt of 16 ms arrives
        // as 0.016 s.
        if (button == 0 && engine.isDown()) {
            long now = Util.getNanos();
            float dt = (now - lastNanos) / 1e9f;
            lastNanos = now;
            engine.moveTo(cx(mx), cy(my), dt);
            movedThisFrame = true;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && engine.isDown()) {
            engine.release();
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Ctrl+Z does the same as the undo button and is consumed even when there is nothing to
        // undo.
        if (key == GLFW.GLFW_KEY_Z && hasControlDown()) {
            if (engine.undo()) {
                refresh();
            }
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    private void finish() {
        // Ends any stroke still in progress so that it is included in the export.
        if (engine.isDown()) {
            engine.release();
        }
        // An empty canvas closes the screen without sending anything.
        if (engine.isBlank()) {
            onClose();
            return;
        }
        byte[] data = Calligraphy.deflate(engine.export());
        // The compressed size is checked against the limit; when it is too large, the screen stays
        // open and shows a notice.
        if (data.length > Calligraphy.MAX_BYTES) {
            notice("message.melrodex.kakizome.too_much");
            return;
        }
        // 書けない状態なら送らずに、その場で理由を知らせる。
        if (minecraft != null && minecraft.player != null && !Kakizome.canWrite(minecraft.player)) {
            // Picks the message: a brush in either hand means the player has the brush but still
            // lacks something else.
            boolean brush = minecraft.player.getMainHandItem().getItem() instanceof FudeItem
                    || minecraft.player.getOffhandItem().getItem() instanceof FudeItem;
            notice(brush ? "message.melrodex.kakizome.needs" : "message.melrodex.kakizome.no_brush");
            return;
        }
        PacketDistributor.sendToServer(new KakizomePayload(data));
        onClose();
    }

    private void notice(String key) {
        notice = Component.translatable(key);
        // A notice stays on screen for 3.5 s after it is set.
        noticeUntil = Util.getMillis() + 3500L;
    }

    // --- 描画 ---

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 筆が紙に触れたまま動きのなかったフレームは、筆を止めている時間として補う。
        long now = Util.getNanos();
        // Gaps shorter than 60 ms keep accumulating. At about 16 ms per frame, hold fires roughly
        // every fourth still frame with about 0.064 s, and then the clock restarts.
        if (engine.isDown() && !movedThisFrame) {
            float dt = (now - lastNanos) / 1e9f;
            if (dt > 0.06f) {
                engine.hold(dt);
                lastNanos = now;
            }
        }
        movedThisFrame = false;
        if (engine.isDirty()) {
            refresh();
        }
        super.render(g, mouseX, mouseY, partialTick);
        // The system cursor is hidden and the brush image drawn while over the paper, or anywhere
        // at all while a stroke is down.
        boolean overPaper = onPaper(mouseX, mouseY) || engine.isDown();
        setCursorHidden(overPaper);
        if (overPaper) {
            drawBrush(g, mouseX, mouseY);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The felt is tiled from a 64 × 64 texture across the whole screen.
        g.blit(FELT, 0, 0, 0f, 0f, width, height, 64, 64);
        // 画布の影（紙の厚み）。
        g.fill(paperX + 3, paperY + 4, paperX + paperW + 3, paperY + paperH + 4, 0x66000000);
        // 動的画布を拡大して写す。
        g.blit(CANVAS, paperX, paperY, paperW, paperH,
                0f, 0f, BrushEngine.W, BrushEngine.H, BrushEngine.W, BrushEngine.H);
        // 文鎮。画布を抑えるように、上辺へ跨って置く。
        int bw = paperW + 16;
        // The paperweight scales as 10 * scale but is never under 8 tall. It is drawn 16 wider
        // than the paper and raised by a third of its height, so it straddles the paper's top
        // edge.
        int bh = Math.max(8, Math.round(10.0f * scale));
        g.blit(BUNCHIN, paperX - 8, paperY - bh / 3, bw, bh,
                0f, 0f, 128, 10, 128, 10);

        // 硯と、筆の墨量を示す目盛り。
        g.blit(SUZURI, suzuriX, suzuriY, 0f, 0f, SUZURI_W, SUZURI_H, SUZURI_W, SUZURI_H);
        // The gauge track spans SUZURI_H - 8 = 76 pixels, so a load of 1.0 fills it and 0.5 fills
        // the lower 38 pixels, drawn upward from the bottom.
        int load = Math.round(engine.load() * 76f);
        g.fill(suzuriX + SUZURI_W + 4, suzuriY + 4, suzuriX + SUZURI_W + 7,
                suzuriY + SUZURI_H - 4, 0x55000000);
        g.fill(suzuriX + SUZURI_W + 4, suzuriY + SUZURI_H - 4 - load, suzuriX + SUZURI_W + 7,
                suzuriY + SUZURI_H - 4, 0xFF1A1418);
        g.drawCenteredString(font, Component.translatable("kakizome.melrodex.suzuri"),
                suzuriX + SUZURI_W / 2, suzuriY - 11, 0xD8D0C0);

        g.drawString(font, title, 8, 6, 0xF0E6D2);
        int hy = 18;
        // The hint wraps to the space left of the paper, but never narrower than 80.
        for (FormattedCharSequence line : font.split(Component.translatable("kakizome.melrodex.hint"),
                Math.max(80, paperX - 16))) {
            g.drawString(font, line, 8, hy, 0xA8A090);
            hy += 10;
        }
        // The notice is centred just below the paper on a dark plate 4 wider than the text on each
        // side.
        if (notice != null && Util.getMillis() < noticeUntil) {
            int w = font.width(notice);
            int nx = paperX + paperW / 2;
            int ny = paperY + paperH + 6;
            g.fill(nx - w / 2 - 4, ny - 3, nx + w / 2 + 4, ny + 11, 0xC0201010);
            g.drawCenteredString(font, notice, nx, ny, 0xFFE070);
        }
    }

    /**
     * カーソル位置に筆の絵を描く。墨の部分は筆の墨量に応じた濃さで重ねる。
     */
    private void drawBrush(GuiGraphics g, int mx, int my) {
        // Drawn at z 200 to sit above the widgets. The brush texture is 64 × 32: the left half is
        // the brush, and the right half is its ink, overlaid with alpha equal to the clamped ink
        // load.
        RenderSystem.enableBlend();
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.blit(BRUSH, mx - 2, my - 30, 0f, 0f, 32, 32, 64, 32);
        g.setColor(1f, 1f, 1f, Mth.clamp(engine.load(), 0f, 1f));
        g.blit(BRUSH, mx - 2, my - 30, 32f, 0f, 32, 32, 64, 32);
        // Resets the tint so later drawing is not faded.
        g.setColor(1f, 1f, 1f, 1f);
        g.pose().popPose();
    }

    private void setCursorHidden(boolean hidden) {
        // The GLFW call is made only on a change of state and is skipped while no client is
        // attached.
        if (hidden == cursorHidden || minecraft == null) {
            return;
        }
        cursorHidden = hidden;
        GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR,
                hidden ? GLFW.GLFW_CURSOR_HIDDEN : GLFW.GLFW_CURSOR_NORMAL);
    }

    @Override
    public void removed() {
        // Restores the cursor and releases the canvas; nulling the texture lets a reopened screen
        // build a new one.
        setCursorHidden(false);
        Minecraft.getInstance().getTextureManager().release(CANVAS);
        texture = null;
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // --- 開発支援（手で筆を動かさずに画を作れる） ---

    /** 手本の筆跡を画布へ書き込む。 */
    public void devWriteModel(int index) {
        // Inks every stroke of the given model straight into the engine; with no strokes it only
        // repaints.
        float[][][] strokes = Otehon.strokes(index);
        if (strokes != null) {
            for (float[][] stroke : strokes) {
                engine.writePath(stroke);
            }
        }
        refresh();
    }

    public void devSetModel(int index) {
        // Sets the model one step before the target so that cycleModel's increment lands on index;
        // with three ids, index 0 gives model 2, which cycles to 0.
        model = Math.floorMod(index - 1, Otehon.IDS.length);
        cycleModel();
    }

    public void devFinish() {
        finish();
    }

    /** 筆のエンジンを返す。 */
    public BrushEngine engine() {
        // Returns the live engine the screen draws from.
        return engine;
    }
}
