/*
 * Shows the fortune stored on a slip stack as an animated, non-pausing screen whose timing comes
 * from a tick counter plus the partial tick. render picks a layout from the client language:
 * Japanese uses the wide texture and columns drawn by drawVertical, other languages the tall
 * texture and wrapped lines. Everything on the paper is clipped by a scissor that grows from the
 * top over the first 9 ticks. The rank stamps in from tick 9 through popScale, and the readings
 * fade in over ticks 16 to 26. Both layouts end with renderLucky and share rankColor. When the
 * stack carries no fortune, only the backdrop is drawn.
 */
package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.omikuji.Fortune;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The unfolding paper. The slip paper grows out of the top edge (a scissor
 * reveal), then the rank seal pops in and the readings fade in; in Japanese
 * the text runs in columns right to left. A click after the paper has
 * opened closes it.
 */
public class OmikujiScreen extends Screen {

    private static final ResourceLocation TALL = MelroDex.id("textures/gui/omikuji_tall.png");
    private static final ResourceLocation WIDE = MelroDex.id("textures/gui/omikuji_wide.png");

    private static final int INK = 0x2A1E1A;
    private static final int RED = 0xB0202A;

    private final ItemStack slip;
    private final Fortune fortune;
    /**
     * Client ticks since the screen opened; every animation stage and the click guard are measured
     * against it.
     */
    private int ticks;

    public OmikujiScreen(ItemStack slip) {
        super(Component.translatable("item.melrodex.omikuji"));
        this.slip = slip.copy();
        // The fortune is read once here from the passed stack, so later edits to that stack do not
        // change the display.
        this.fortune = slip.get(ModDataComponents.FORTUNE.get());
    }

    @Override
    protected void init() {
        // init also runs on resize; the ticks == 0 check plays the paper sound only while no tick
        // has yet passed.
        if (ticks == 0 && this.minecraft != null) {
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.OMIKUJI_PAPER.get(), 1.0F, 0.8F));
        }
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks before tick 11 do nothing, and returning true consumes every click either way.
        if (ticks > 10) {
            this.onClose();
        }
        return true;
    }

    private boolean vertical() {
        // Matches any Japanese locale code, such as ja_jp.
        return Minecraft.getInstance().getLanguageManager().getSelected().startsWith("ja");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Without a fortune only the backdrop from super.render is shown.
        if (fortune == null) {
            return;
        }
        float t = ticks + partialTick;

        boolean vertical = vertical();
        // Japanese flips the paper to landscape, 212 by 150, while other languages use portrait,
        // 150 by 212.
        int texW = vertical ? 212 : 150;
        int texH = vertical ? 150 : 212;
        int x0 = (this.width - texW) / 2;
        int y0 = (this.height - texH) / 2;

        // The reveal: a scissor that grows down from the top edge.
        float unfold = smooth(Mth.clamp(t / 9F, 0F, 1F));
        // unfold is a smoothstep of t / 9, so at t = 4.5 half the height shows: 212 * 0.5 = 106 px
        // on the tall paper; the minimum of 1 keeps the scissor non-empty at t = 0.
        int shown = Math.max(1, Math.round(texH * unfold));
        // The scissor wraps the text as well as the texture, so writing is uncovered together with
        // the paper; it is released before the hint, which sits below the paper.
        g.enableScissor(x0, y0, x0 + texW, y0 + shown);
        g.blit(vertical ? WIDE : TALL, x0, y0, 0, 0, texW, texH, 256, 256);

        if (vertical) {
            renderVertical(g, x0, y0, texW, texH, t);
        } else {
            renderHorizontal(g, x0, y0, texW, texH, t);
        }
        g.disableScissor();

        // The close hint appears only after tick 20, and it is drawn outside the clip.
        if (ticks > 20) {
            Component hint = Component.translatable("gui.melrodex.omikuji.close");
            g.drawString(this.font, hint, (this.width - this.font.width(hint)) / 2, y0 + texH + 6,
                    0xA09080, false);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default screen background with the translucent overlay.
        this.renderTransparentBackground(g);
    }

    /**
     * Japanese layout: title and number at the top; the seal stamps in; then
     * the columns run right to left — rank summary first, then each
     * category above its line, and lucky item at the bottom.
     */
    private void renderVertical(GuiGraphics g, int x0, int y0, int w, int h, float t) {
        Component title = Component.translatable("gui.melrodex.omikuji.title");
        g.drawString(this.font, title, x0 + (w - this.font.width(title)) / 2, y0 + 8, 0xFFF4E8, false);

        // The fortune number in kanji, e.g. 第七番.
        int right = x0 + w - 14;  // rightmost text column
        // Formats the fortune number in kanji between 第 and 番; number 7 gives 第七番.
        String number = "第" + kanjiNumber(fortune.number()) + "番";
        // Drawn fully opaque at 10 glyphs per column and 12 px per column; this call does not
        // check the returned column.
        drawVertical(g, number, right, y0 + 30, 0xFF2A1E1A, 10, 12);

        // The seal stamps in on the left of the number column.
        String rank = Component.translatable(fortune.rankKey()).getString();
        // popScale is 0 until t passes 9, so the seal only appears once the unfold has finished.
        float pop = popScale(t - 9F);
        int sealW = 26;
        // The seal grows by 18 px per rank character (9 px glyph steps at scale 2) plus 8 px
        // padding; a two-character rank gives 44.
        int sealH = rank.length() * 18 + 8;
        int sealX = right - 18 - sealW;
        int sealY = y0 + 30;
        if (pop > 0) {
            g.pose().pushPose();
            // Translating to the seal centre, scaling, then translating back makes the pop scale
            // about the seal's centre rather than the screen origin.
            g.pose().translate(sealX + sealW / 2F, sealY + sealH / 2F, 0);
            g.pose().scale(pop, pop, 1);
            g.pose().translate(-(sealX + sealW / 2F), -(sealY + sealH / 2F), 0);
            g.renderOutline(sealX, sealY, sealW, sealH, 0xFFB0202A);
            g.renderOutline(sealX + 2, sealY + 2, sealW - 4, sealH - 4, 0xFFB0202A);
            g.pose().pushPose();
            // Inner frame: the origin is the seal's top centre plus 6 px at scale 2, so each glyph
            // at i * 9 lands 18 screen px below the last.
            g.pose().translate(sealX + sealW / 2F, sealY + 6, 0);
            g.pose().scale(2F, 2F, 1);
            for (int i = 0; i < rank.length(); i++) {
                String c = rank.substring(i, i + 1);
                g.drawString(this.font, c, -this.font.width(c) / 2, i * 9, 0xFF000000 | rankColor(), false);
            }
            g.pose().popPose();
            g.pose().popPose();
        }

        // fade is 0 up to t = 16 and reaches 1 at t = 26.
        float fade = Mth.clamp((t - 16F) / 10F, 0F, 1F);
        if (fade <= 0) {
            return;
        }
        // Alpha is kept at 8 or more because Font treats a colour with a near-zero alpha byte as
        // opaque; the byte is shifted to the top and ORed with the RGB.
        int alpha = Mth.clamp((int) (fade * 255), 8, 255) << 24;
        int x = sealX - 12;  // next column to the left
        // Rank summary, then each reading, right to left.
        x = drawVertical(g, Component.translatable(fortune.rankKey() + ".desc").getString(),
                x, y0 + 30, alpha | INK, 9, 11) - 18;
        // Each reading puts its category in red in one column, then its line one column (11 px)
        // further left and 6 px lower; the next reading starts 15 px beyond that.
        for (Fortune.Reading r : fortune.readings()) {
            drawVertical(g, Component.translatable(r.categoryKey()).getString(),
                    x, y0 + 30, alpha | RED, 9, 11);
            x = drawVertical(g, Component.translatable(r.lineKey()).getString(),
                    x - 11, y0 + 36, alpha | INK, 9, 11) - 15;
        }

        // Lucky item at the bottom, written horizontally.
        renderLucky(g, x0, w, y0 + h - 17, alpha);
    }

    /**
     * Draws a line top-to-bottom in columns going leftwards from {@code cx};
     * spaces start a new column, 、。 sit high and to the right, ー turns
     * into a rule. Returns the x of the last column used.
     */
    private int drawVertical(GuiGraphics g, String text, int cx, int y, int color,
            int perColumn, int columnStep) {
        // cy returns to the top y whenever a new column starts.
        int cy = y;
        int inColumn = 0;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            // An ASCII or ideographic space ends the current column; leading or repeated spaces
            // are skipped because inColumn is still 0.
            if (c.equals(" ") || c.equals("\u3000")) {
                if (inColumn > 0) {
                    cx -= columnStep;
                    cy = y;
                    inColumn = 0;
                }
                continue;
            }
            // A column holds at most perColumn glyphs; with perColumn 9 the 10th glyph moves
            // columnStep px to the left.
            if (inColumn >= perColumn) {
                cx -= columnStep;
                cy = y;
                inColumn = 0;
            }
            switch (c) {
                // These marks advance only 5 px but still count toward perColumn.
                case "、", "。" -> {
                    g.drawString(this.font, c, cx + 1, cy - 5, color, false);
                    cy += 5;
                }
                case "ー" -> {
                    // The long-vowel mark becomes a 1 px wide, 7 px tall vertical rule.
                    g.fill(cx, cy + 1, cx + 1, cy + 8, color);
                    cy += 10;
                }
                default -> {
                    g.drawString(this.font, c, cx - this.font.width(c) / 2, cy, color, false);
                    cy += 10;
                }
            }
            inColumn++;
        }
        // Callers subtract a gap from this to place their next column.
        return cx;
    }

    /** 1–99 as kanji: 七, 十一, 二十三, 四十五, 九十九; 100 and up become 百. */
    static String kanjiNumber(int n) {
        // d[0] is empty so a zero ones digit adds nothing; n must be non-negative, since a
        // negative n indexes d below zero and throws.
        String[] d = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (n >= 100) {
            return "百";
        }
        int tens = n / 10, ones = n % 10;
        // A tens digit of 1 writes 十 alone; 10 gives 十, 23 gives 二十三, and 0 gives an empty string.
        String out = tens == 0 ? "" : (tens == 1 ? "" : d[tens]) + "十";
        return out + d[ones];
    }

    private void renderHorizontal(GuiGraphics g, int x0, int y0, int w, int h, float t) {
        Component title = Component.translatable("gui.melrodex.omikuji.title");
        g.drawString(this.font, title, x0 + (w - this.font.width(title)) / 2, y0 + 8, 0xFFF4E8, false);

        // The number is passed as a translation argument, so the language file controls its
        // wording.
        Component number = Component.translatable("omikuji.melrodex.number", fortune.number());
        g.drawString(this.font, number, x0 + (w - this.font.width(number)) / 2, y0 + 26, 0x7A6A5A, false);

        // Rank, stamped big and upright.
        float pop = popScale(t - 9F);
        if (pop > 0) {
            Component rank = Component.translatable(fortune.rankKey());
            // The rank is drawn at up to scale 2, shrinking so its width stays within 128 px; a
            // width of 80 gives 1.6, and the max of 1 avoids dividing by zero.
            float scale = Math.min(2F, 128F / Math.max(1, this.font.width(rank)));
            g.pose().pushPose();
            g.pose().translate(x0 + w / 2F, y0 + 46, 0);
            g.pose().scale(scale * pop, scale * pop, 1F);
            // Drawing at minus half the width and -4 centres the glyphs on the pivot at y0 + 46.
            g.drawString(this.font, rank, -this.font.width(rank) / 2, -4, 0xFF000000 | rankColor(), false);
            g.pose().popPose();
            // The romanised rank is drawn unscaled under the stamp and appears at the same moment.
            Component roman = Component.translatable(fortune.rankKey() + ".roman");
            g.drawString(this.font, roman, x0 + (w - this.font.width(roman)) / 2, y0 + 58, 0x9A8A7A, false);
        }

        // The readings fade in together.
        float fade = Mth.clamp((t - 16F) / 10F, 0F, 1F);
        if (fade <= 0) {
            return;
        }
        int alpha = Mth.clamp((int) (fade * 255), 8, 255) << 24;
        int y = y0 + 72;
        // The summary wraps to w - 24 (126 px), with a 5 px gap after it and 4 px after each
        // reading.
        y = wrapped(g, Component.translatable(fortune.rankKey() + ".desc"), x0 + 12, y, w - 24, alpha | INK) + 5;
        for (Fortune.Reading r : fortune.readings()) {
            // Category and line each carry their own colour style, and the alpha from the base
            // colour is applied to both.
            Component line = Component.translatable(r.categoryKey())
                    .withStyle(s -> s.withColor(RED))
                    .append(Component.literal("  "))
                    .append(Component.translatable(r.lineKey()).withStyle(s -> s.withColor(INK)));
            y = wrapped(g, line, x0 + 12, y, w - 24, alpha | INK) + 4;
        }

        renderLucky(g, x0, w, y0 + h - 22, alpha);
    }

    private int wrapped(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        // Lines are spaced 9 px apart; the return value is the y below the last line, or the
        // starting y for empty text.
        for (FormattedCharSequence line : this.font.split(text, maxWidth)) {
            g.drawString(this.font, line, x, y, color, false);
            y += 9;
        }
        return y;
    }

    private void renderLucky(GuiGraphics g, int x0, int w, int y, int alpha) {
        ItemStack lucky = fortune.luckyStack();
        Component label = Component.translatable("omikuji.melrodex.lucky", lucky.getHoverName());
        int room = w - 40;
        // The label scales down to fit w - 40, and the icon plus a 4 px gap takes 20 px; with w
        // 150 and a label of 132 px, scale is 0.833, textW is 110 and startX is x0 + 10.
        float scale = Math.min(1F, (float) room / Math.max(1, this.font.width(label)));
        int textW = Math.round(this.font.width(label) * scale);
        int startX = x0 + (w - textW - 20) / 2;
        g.renderItem(lucky, startX, y - 4);
        g.pose().pushPose();
        // Shifting down by (1 - scale) * 4 keeps the shrunken 8 px text centred on the same line.
        g.pose().translate(startX + 20, y + (1F - scale) * 4F, 0);
        g.pose().scale(scale, scale, 1F);
        g.drawString(this.font, label, 0, 0, alpha | 0x6A4A2A, false);
        g.pose().popPose();
    }

    private int rankColor() {
        // Rank 0, ranks 1 to 3, rank 4 and every other rank each get an RGB with no alpha, which
        // callers OR in as 0xFF000000.
        return switch (fortune.rank()) {
            case 0 -> 0xC8901A;
            case 1, 2, 3 -> 0xB0202A;
            case 4 -> 0x3A7A3A;
            default -> 0x4A2A6A;
        };
    }

    /** Scale overshoot for the rank stamp: snaps in then settles to 1. */
    private static float popScale(float t) {
        if (t <= 0) {
            return 0;
        }
        // u goes from 0 to 1 over 6 ticks; the scale starts near 1.6 and eases quadratically to 1,
        // so t = 3 gives 1.15.
        float u = Mth.clamp(t / 6F, 0F, 1F);
        return 1F + 0.6F * (1F - u) * (1F - u);
    }

    private static float smooth(float t) {
        // Smoothstep maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return t * t * (3F - 2F * t);
    }
}
