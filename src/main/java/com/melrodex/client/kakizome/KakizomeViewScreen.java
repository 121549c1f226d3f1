/*
 * Shows one work as a hanging scroll over darkened felt: a mount frame with a gold outline, wooden
 * rollers, the work's cached texture scaled to fit, and the author and year below it. A label is
 * added above when the work is marked first. Any mouse click closes the screen, and the game keeps
 * running behind it.
 */
package com.melrodex.client.kakizome;

import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 書初め閲覧画面 — 作品を掛け軸として見せ、クリックで閉じる。
 */
public class KakizomeViewScreen extends Screen {

    private static final ResourceLocation FELT = MelroDex.id("textures/gui/kakizome/felt.png");

    private final Calligraphy calligraphy;

    public KakizomeViewScreen(Calligraphy calligraphy) {
        super(Component.translatable("kakizome.melrodex.title"));
        this.calligraphy = calligraphy;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.blit(FELT, 0, 0, 0f, 0f, width, height, 64, 64);
        g.fill(0, 0, width, height, 0x55000000);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Fits the work inside the screen minus 64 vertically and 60 horizontally, leaving room
        // for the mount and text; there is no lower bound on the scale.
        float scale = Math.min((height - 64) / (float) Calligraphy.HEIGHT, (width - 60) / (float) Calligraphy.WIDTH);
        int w = Math.round(Calligraphy.WIDTH * scale);
        int h = Math.round(Calligraphy.HEIGHT * scale);
        int x = (width - w) / 2;
        int y = (height - h) / 2 - 10;

        // 表装の縁と枠線。
        g.fill(x - 9, y - 12, x + w + 9, y + h + 14, 0xFF5A1A22);
        // Layers run from the outside in: dark border, lighter mount, then a gold outline 5
        // outside the work.
        g.fill(x - 7, y - 10, x + w + 7, y + h + 12, 0xFF7A2A30);
        g.renderOutline(x - 5, y - 8, w + 10, h + 18, 0xFFD4A93C);

        // 上下の軸木と、下軸の両端。
        g.fill(x - 14, y - 16, x + w + 14, y - 11, 0xFF3A2416);
        // The lower roller is 6 tall and reaches 16 past each side, with darker 4-pixel caps at
        // both ends; the upper one is 5 tall and reaches 14.
        g.fill(x - 16, y + h + 13, x + w + 16, y + h + 19, 0xFF3A2416);
        g.fill(x - 18, y + h + 13, x - 14, y + h + 19, 0xFF1A1012);
        g.fill(x + w + 14, y + h + 13, x + w + 18, y + h + 19, 0xFF1A1012);

        // Called each frame: it may return the blank while baking is rate-limited, then the real
        // work once baked.
        g.blit(KakizomeTextures.get(calligraphy), x, y, w, h,
                0f, 0f, Calligraphy.WIDTH, Calligraphy.HEIGHT, Calligraphy.WIDTH, Calligraphy.HEIGHT);

        // 署名と年。
        Component by = Component.translatable("tooltip.melrodex.kakizome.by", calligraphy.author());
        // The year line pairs the number with a translated zodiac name chosen by eto.
        Component year = Component.translatable("tooltip.melrodex.kakizome.year",
                calligraphy.year(), Component.translatable("eto.melrodex." + calligraphy.eto()));
        g.drawCenteredString(font, by, width / 2, y + h + 24, 0xF0E6D2);
        g.drawCenteredString(font, year, width / 2, y + h + 35, 0xB0A898);
        if (calligraphy.first()) {
            g.drawCenteredString(font, Component.translatable("tooltip.melrodex.kakizome.first")
                    .withStyle(ChatFormatting.GOLD), width / 2, y - 26, 0xFFD27A);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any button closes the screen; no widgets are consulted.
        onClose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
