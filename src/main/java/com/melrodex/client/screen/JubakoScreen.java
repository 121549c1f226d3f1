/*
 * Draws the jubako container GUI on top of the standard container screen: renderBg blits the panel
 * texture at the screen's left/top corner, and renderLabels draws captions and the combo box in
 * panel-relative coordinates. On every label pass it reads all JubakoItem.SLOT_COUNT items from
 * the menu's container and asks Combo.evaluate which combos they satisfy. It then prints a
 * placeholder line when none match, or else every combo in two columns with the satisfied ones
 * starred and gold. The tooltip pass adds the slot tooltip first, then a combo reference list
 * while the cursor is over the combo strip.
 */
package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.osechi.Combo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Jubako GUI: three tier captions over the 27-slot grid, a combo box
 * listing every combo (satisfied ones highlighted), and the standard
 * player inventory below.
 */
public class JubakoScreen extends AbstractContainerScreen<JubakoMenu> {

    private static final ResourceLocation BACKGROUND =
            MelroDex.id("textures/gui/jubako.png");
    /**
     * Indexed by tier in renderLabels, so it needs at least JubakoBlockEntity.TIERS entries or the
     * caption loop throws.
     */
    private static final String[] TIER_KEYS = {
            "gui.melrodex.jubako.tier0",
            "gui.melrodex.jubako.tier1",
            "gui.melrodex.jubako.tier2"};

    public JubakoScreen(JubakoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 214 by 214, and renderBg copies exactly this region from the 256 by 256
        // texture sheet.
        this.imageWidth = 214;
        this.imageHeight = 214;
        this.inventoryLabelX = 26;
        this.inventoryLabelY = 121;
        this.titleLabelX = 8;
        this.titleLabelY = 7;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Runs after super.render so hover tooltips are painted over the slots and labels.
        this.renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(BACKGROUND, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xF4E4C0, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0x5A3A2A, false);

        // Tier panel captions, centered over their columns.
        for (int tier = 0; tier < JubakoBlockEntity.TIERS; tier++) {
            Component label = Component.translatable(TIER_KEYS[tier]);
            // Centres each caption on a point 31 px into its tier column; a 40 px label in tier 1
            // starts at TIER_X0 + TIER_STEP + 31 - 20.
            int x = JubakoMenu.TIER_X0 + tier * JubakoMenu.TIER_STEP + 31 - this.font.width(label) / 2;
            g.drawString(this.font, label, x, 86, 0xE8C878, false);
        }

        // Combo box.
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < JubakoItem.SLOT_COUNT; i++) {
            // Combos are re-evaluated from the live container contents on every frame, so the box
            // reflects slot changes at once.
            items.add(this.menu.container().getItem(i));
        }
        Set<Combo> combos = Combo.evaluate(items);
        int y = 98;
        if (combos.isEmpty()) {
            g.drawString(this.font,
                    Component.translatable("gui.melrodex.jubako.no_combo")
                            .withStyle(ChatFormatting.ITALIC),
                    10, y + 5, 0xB89A8A, false);
        } else {
            // The index i places combo i in column i % 2 (x 10 or 112) and row i / 2 (10 px apart
            // from y 98); i = 3 lands at x 112, y 108.
            int i = 0;
            for (Combo combo : Combo.values()) {
                boolean on = combos.contains(combo);
                Component c = Component.literal(on ? "✦ " : "· ")
                        .append(Component.translatable(combo.key()));
                g.drawString(this.font, c, 10 + (i % 2) * 102, y + (i / 2) * 10,
                        on ? 0xFFD54A : 0x7A5A50, false);
                i++;
            }
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        super.renderTooltip(g, mouseX, mouseY);
        // Hovering the combo box: list every combo with its description.
        int top = this.topPos + 22 + 74;
        // top is topPos + 96, the panel-relative y of the combo box; the hover strip is 22 px
        // tall, inset 6 px from each side, and skipped while the cursor holds a stack.
        if (mouseY >= top && mouseY < top + 22
                && mouseX >= this.leftPos + 6 && mouseX < this.leftPos + this.imageWidth - 6
                && this.menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>();
            // Each combo adds two tooltip lines: its name in gold, then the text under key +
            // ".desc" in gray.
            for (Combo combo : Combo.values()) {
                lines.add(Component.translatable(combo.key()).withStyle(ChatFormatting.GOLD));
                lines.add(Component.translatable(combo.key() + ".desc").withStyle(ChatFormatting.GRAY));
            }
            g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        }
    }
}
