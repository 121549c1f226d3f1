/*
 * Lets the player choose one of the wishes a server sent in a WishListPayload for a block
 * position; open replaces the current screen with one built from that payload. The sheet's size
 * comes from the number of choices through rows and height0, and x0 and y0 centre it on the
 * screen. hovered and render apply the same card offsets from the sheet origin: two 136 px cards
 * 144 px apart, in 22 px rows. A click on a card sends a WishPickPayload with that choice's id,
 * plays a brush sound and closes the screen. The picked flag keeps a second click from sending
 * again.
 */
package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.daruma.Wishes;
import com.melrodex.network.WishListPayload;
import com.melrodex.network.WishPickPayload;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The wish picker: lists the choices sent by the server in two columns;
 * hovering one highlights it and shows its description, clicking sends the
 * pick to the server.
 */
public class WishScreen extends Screen {

    private static final ResourceLocation SHEET = MelroDex.id("textures/gui/wish_sheet.png");
    private static final int INK = 0x2A1E1A;
    private static final int SOFT_INK = 0x6A5A50;
    private static final int RED = 0xB0202A;

    /**
     * W is the sheet width, ROW the row pitch and COL the card width; with columns 144 apart, COL
     * leaves an 8 px gap between cards.
     */
    private static final int W = 300;
    private static final int ROW = 22;
    private static final int COL = 136;

    private final BlockPos pos;
    private final List<Wishes.Choice> choices;
    private int ticks;
    /**
     * Set on the first accepted click, so at most one pick is sent per screen.
     */
    private boolean picked;

    public WishScreen(WishListPayload payload) {
        super(Component.translatable("screen.melrodex.wish.title"));
        this.pos = payload.pos();
        this.choices = payload.choices();
    }

    public List<Wishes.Choice> choices() {
        return choices;
    }

    public static void open(WishListPayload payload) {
        Minecraft.getInstance().setScreen(new WishScreen(payload));
    }

    @Override
    protected void init() {
        if (ticks == 0 && this.minecraft != null) {
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.OMIKUJI_PAPER.get(), 1.0F, 0.9F));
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

    private int rows() {
        // Rounds up for two columns: 5 choices give 3 rows, and 0 choices give 0.
        return (choices.size() + 1) / 2; // two columns
    }

    private int height0() {
        // A 58 px header, the rows, then a 22 px footer; 3 rows give 146.
        return 58 + rows() * ROW + 22;
    }

    private int x0() {
        return (this.width - W) / 2;
    }

    private int y0() {
        return (this.height - height0()) / 2;
    }

    /** Index of the choice under the cursor, or -1. */
    private int hovered(double mx, double my) {
        // The grid starts 14 px in and 58 px down from the unshifted sheet origin.
        int gx = x0() + 14, gy = y0() + 58;
        for (int i = 0; i < choices.size(); i++) {
            int x = gx + (i % 2) * 144;
            int y = gy + (i / 2) * ROW;
            // The hit box is ROW - 2 tall, so the 2 px gap between rows selects nothing; the first
            // matching card wins.
            if (mx >= x && mx < x + COL && my >= y && my < y + ROW - 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int i = hovered(mouseX, mouseY);
        // Clicks during the first three ticks are ignored.
        if (i >= 0 && !picked && ticks > 3) {
            picked = true;
            PacketDistributor.sendToServer(new WishPickPayload(pos, choices.get(i).id()));
            if (this.minecraft != null) {
                this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(ModSounds.FUDE_STROKE.get(), 1.0F, 1.0F));
            }
            this.onClose();
            return true;
        }
        // A click outside any card, or one that is not accepted, falls through to the default
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // Entrance: the whole sheet slides up 12px into place.
        float t = Mth.clamp((ticks + partialTick) / 6F, 0F, 1F);
        // Quadratic ease-out: at t = 0.5 ease is 0.75, which leaves round(0.25 * 12) = 3 px of
        // offset.
        float ease = 1F - (1F - t) * (1F - t);
        int x0 = x0();
        int y0 = y0() + Math.round((1F - ease) * 12F);
        int h = height0();

        g.pose().pushPose();
        // Copies a W by h region from a 320 by 256 sheet texture.
        g.blit(SHEET, x0, y0, 0, 0, W, h, 320, 256);
        // Red bands along the top and bottom edges.
        g.fill(x0, y0, x0 + W, y0 + 4, 0xFFC8323C);
        g.fill(x0, y0 + h - 3, x0 + W, y0 + h, 0xFFC8323C);

        // Daruma portrait.
        g.pose().pushPose();
        g.pose().translate(x0 + 12, y0 + 9, 0);
        // Scales the 16 px item icon by 2.6 to roughly 42 px.
        g.pose().scale(2.6F, 2.6F, 1F);
        g.renderItem(new ItemStack(ModItems.WISH_DARUMA.get()), 0, 0);
        g.pose().popPose();
        g.drawString(this.font, this.title, x0 + 62, y0 + 14, INK, false);
        g.drawString(this.font, Component.translatable("screen.melrodex.wish.subtitle"),
                x0 + 62, y0 + 28, SOFT_INK, false);
        g.fill(x0 + 12, y0 + 52, x0 + W - 12, y0 + 53, 0x40B0202A);

        // Choice cards: icon and title.
        int hover = hovered(mouseX, mouseY);
        int gx = x0 + 14, gy = y0 + 58;
        for (int i = 0; i < choices.size(); i++) {
            Wishes.Choice c = choices.get(i);
            int x = gx + (i % 2) * 144;
            int y = gy + (i / 2) * ROW;
            boolean over = i == hover;
            if (over) {
                g.fill(x - 2, y - 1, x + COL, y + ROW - 3, 0x30C8323C);
                g.renderOutline(x - 2, y - 1, COL + 2, ROW - 2, 0xC0C8323C);
            }
            g.renderItem(c.icon(), x, y + 1);
            // Titles are split to COL - 24 px, and only the first line is drawn on the card.
            List<FormattedCharSequence> lines = this.font.split(c.title(), COL - 24);
            if (!lines.isEmpty()) {
                g.drawString(this.font, lines.get(0), x + 20, y + 5, over ? RED : INK, false);
            }
        }
        g.drawCenteredString(this.font,
                Component.translatable("screen.melrodex.wish.footer"),
                x0 + W / 2, y0 + h - 15, 0xFF8A7A70);
        g.pose().popPose();

        // The tooltip is drawn after the sheet's pose is popped; it shows the title in gold, then
        // the description wrapped at 180 px.
        if (hover >= 0) {
            Wishes.Choice c = choices.get(hover);
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.add(c.title().copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
            tip.addAll(this.font.split(c.description(), 180));
            g.renderTooltip(this.font, tip, mouseX, mouseY);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a half-transparent dark fill over the whole screen.
        g.fill(0, 0, this.width, this.height, 0x80100808);
    }
}
