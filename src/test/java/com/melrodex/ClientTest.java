/*
 * Runs client-side checks against a live game client and a server test area through TestHost. Each
 * instance builds a mock server player on stone, binds it through
 * PacketDistributor.setClientPlayer, and puts paper and ink in slots 5 and 6. Helpers use an item
 * on the client's copy of the player, drive the kakizome screen with the mouse at points computed
 * from the screen size, count sheets, and read texture pixels. The tests cover screens opened by
 * blocks, items and payloads, the baked sheet texture, the dream overlay's timing, and ink marks
 * and tooltip hints.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.kakizome.BrushEngine;
import com.melrodex.client.kakizome.KakizomeScreen;
import com.melrodex.client.kakizome.KakizomeTextures;
import com.melrodex.client.kakizome.KakizomeViewScreen;
import com.melrodex.client.screen.JubakoScreen;
import com.melrodex.client.screen.OmikujiScreen;
import com.melrodex.client.screen.WishScreen;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.item.JubakoItem;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The client — screens opened by payloads, items and menus, the kakizome canvas and sheet textures, HUD cards, client payload handlers. */
class ClientTest {
    final Minecraft mc = Minecraft.getInstance();
    final GameTestHelper area = TestHost.area();
    final ServerPlayer player = area.makeMockServerPlayerInLevel();

    /**
     * JUnit makes a new instance for each test, so every test starts with its own area, player,
     * paper and ink.
     */
    ClientTest() {
        area.setBlock(new BlockPos(0, -1, 0), Blocks.STONE);
        PacketDistributor.setClientPlayer(player);
        player.getInventory().setItem(5, new ItemStack(Items.PAPER));
        player.getInventory().setItem(6, new ItemStack(Items.INK_SAC));
    }

    /** The client's use of the held item, once the server has sent its player's inventory to the client. */
    void useOnClient(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        TestHost.tick(1);
        // The use runs on mc.level and mc.player, the client's own objects, not on the server
        // player.
        mc.player.getMainHandItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
    }

    /** Clicks the writing screen's finish button; with a stroke first if asked. */
    void write(KakizomeScreen screen, boolean stroke) {
        // The scale is the smaller of two fits of the BrushEngine canvas, the height less 28
        // pixels and the width less 170, but never under 0.6. The clicks below land only where
        // this arithmetic puts them, so it has to agree with the screen's own layout.
        float scale = Math.max(0.6f, Math.min((screen.height - 28) / (float) BrushEngine.H, (screen.width - 170) / (float) BrushEngine.W));
        int paperW = Math.round(BrushEngine.W * scale), paperH = Math.round(BrushEngine.H * scale);
        // The paper is centred, then moved 40 pixels left and 6 down.
        int paperX = (screen.width - paperW) / 2 - 40, paperY = (screen.height - paperH) / 2 + 6;
        if (stroke) {
            // The stroke starts 20% across and 40% down the paper; twelve drags each move 5% of
            // the width right and 1 pixel down, ending at 0.2 + 0.05 × 12 = 80% across and 12
            // pixels lower.
            double y = paperY + paperH * 0.4;
            screen.mouseClicked(paperX + paperW * 0.2, y, 0);
            for (int i = 1; i <= 12; i++) screen.mouseDragged(paperX + paperW * (0.2 + 0.05 * i), y + i, 0, 0, 0);
            screen.mouseReleased(paperX + paperW * 0.8, y + 12, 0);
        }
        // The finish button's corner sits 14 (22 - 8) right of the paper's edge and 162 (14 + 84 +
        // 12 + 52) below its top; the click lands 46 right and 10 down from that corner.
        int buttonX = paperX + paperW + 22 - 8, buttonY = paperY + 14 + 84 + 12 + 52;
        screen.mouseClicked(buttonX + 46, buttonY + 10, 0);
    }

    int sheets() {
        return player.getInventory().countItem(ModItems.KAKIZOME.get());
    }

    static int red(NativeImage image, int x, int y) {
        // getPixelRGBA keeps red in the lowest byte, so masking with 0xFF gives red as 0 to 255.
        return image.getPixelRGBA(x, y) & 0xFF;
    }

    static NativeImage pixels(ResourceLocation texture) {
        // The cast throws for any texture that is not a DynamicTexture.
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels();
    }

    @Test
    void slipsAndSheetsOpenTheirScreensAndTheInkShows() {
        BlockPos box = new BlockPos(1, 0, 0);
        area.setBlock(box, ModBlocks.OMIKUJI_BOX.get());
        area.useBlock(box, player);
        // Ticking one past the shake length gives the drawn slip's payload time to reach the
        // client.
        TestHost.tick(OmikujiBoxBlockEntity.SHAKE + 1);
        assertInstanceOf(OmikujiScreen.class, mc.screen, "the drawn slip's payload opens the reading");
        BlockPos daruma = new BlockPos(2, 0, 0);
        area.setBlock(daruma, ModBlocks.WISH_DARUMA.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        area.useBlock(daruma, player);
        assertInstanceOf(WishScreen.class, mc.screen, "the brush on a blank daruma opens the wish list");

        useOnClient(new ItemStack(ModItems.FUDE.get()));
        KakizomeScreen writing = assertInstanceOf(KakizomeScreen.class, mc.screen);
        write(writing, true);
        assertNull(mc.screen);
        assertEquals(1, sheets(), "the finished canvas comes back as a sheet");
        ItemStack sheet = ItemStack.EMPTY;
        // Every slot is scanned; if more than one held a sheet, the last one found would be kept.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.KAKIZOME.get())) sheet = player.getInventory().getItem(i);
        }

        useOnClient(sheet);
        Screen view = assertInstanceOf(KakizomeViewScreen.class, mc.screen);
        // The view is rendered once before its texture is read.
        view.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0, 0f);
        Calligraphy calligraphy = sheet.get(ModDataComponents.CALLIGRAPHY.get());
        ResourceLocation texture = KakizomeTextures.get(calligraphy);
        NativeImage image = pixels(texture);
        byte[] ink = calligraphy.ink();
        int darkest = 0;
        // Ink bytes are compared unsigned and the first largest value wins; its column is i %
        // WIDTH and its row is i / WIDTH.
        for (int i = 0; i < ink.length; i++) if ((ink[i] & 0xFF) > (ink[darkest] & 0xFF)) darkest = i;
        // Index 5 × WIDTH + 150 is column 150 of row 5, the same pixel then checked for paper.
        assertEquals(0, ink[5 * Calligraphy.WIDTH + 150], "no ink in the top corner");
        assertTrue(red(image, 150, 5) > 200, "paper");
        // The darkest ink pixel must be at least 100 red levels below bare paper.
        assertTrue(red(image, darkest % Calligraphy.WIDTH, darkest / Calligraphy.WIDTH) < red(image, 150, 5) - 100, "ink on the paper");
        assertSame(texture, KakizomeTextures.get(calligraphy), "baked once");

        ItemStack osechi = new ItemStack(ModItems.JUBAKO.get());
        JubakoItem.setContents(osechi, List.of(new ItemStack(ModItems.DATEMAKI.get())));
        player.setItemInHand(InteractionHand.MAIN_HAND, osechi);
        TestHost.tick(1);
        player.setShiftKeyDown(true);
        // The sneak flag is set only around the use, so later steps see a standing player again.
        TestHost.use(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        JubakoScreen jubako = assertInstanceOf(JubakoScreen.class, mc.screen, "sneak-using the box opens its screen");
        // The server and the client hold different menu objects, and the screen shows the
        // client's.
        assertNotSame(player.containerMenu, jubako.getMenu());
        assertSame(mc.player.containerMenu, jubako.getMenu(), "the client's own menu, built from the sent hand");
        assertTrue(jubako.getMenu().container().getItem(0).is(ModItems.DATEMAKI.get()));
        jubako.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0, 0f);
    }

    @Test
    void theDreamCardPlaysOutOnTheClientClock() {
        // A source at gamemaster permission level that acts as the player, so the dream command is
        // allowed to run.
        var op = new CommandSourceStack(TestHost.SERVER, player.serverLevel(), player.position(), Commands.LEVEL_GAMEMASTERS, player);
        TestHost.SERVER.getCommands().performPrefixedCommand(op, "melrodex dream neko");
        var layers = (RegisterGuiLayersEvent) Launcher.CLIENT_EVENTS.get(RegisterGuiLayersEvent.class);
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        // After 100 ticks the card is still playing; 100 more, 200 in all, pass the 180-tick end.
        TestHost.tick(100);
        layers.getLayers().get(DreamOverlay.ID).render(graphics, mc.getTimer());
        assertTrue(DreamOverlay.playing());
        TestHost.tick(100);
        layers.getLayers().get(DreamOverlay.ID).render(graphics, mc.getTimer());
        assertFalse(DreamOverlay.playing(), "the card ends 180 ticks on");
    }

    @Test
    void blankOrUnwrittenSheetsAndEarlyClicksDoNothing() {
        useOnClient(new ItemStack(ModItems.FUDE.get()));
        // Finishing without a stroke closes the screen and yields no sheet.
        write((KakizomeScreen) mc.screen, false);
        assertNull(mc.screen);
        assertEquals(0, sheets());
        assertTrue(player.getPersistentData().isEmpty(), "a blank canvas is not sent (the server stamps every sending)");
        useOnClient(new ItemStack(ModItems.KAKIZOME.get()));
        assertNull(mc.screen, "an unwritten sheet opens nothing");

        ItemStack slip = new ItemStack(ModItems.OMIKUJI.get());
        com.melrodex.fx.Fx.openOmikuji(slip);
        Screen reading = mc.screen;
        // The first click right after opening is ignored; after 11 screen ticks the next click
        // closes the reading.
        reading.mouseClicked(0, 0, 0);
        assertSame(reading, mc.screen, "the click that opened it does not close it");
        for (int i = 0; i < 11; i++) reading.tick();
        reading.mouseClicked(0, 0, 0);
        assertNull(mc.screen);
    }

    @Test
    void inkMarksReachTheClientAndHintsTheTooltips() {
        // Two ink calls show up as a count of 2 on the client, and clearInk brings it back to 0.
        Hanetsuki.ink(player.serverLevel(), player);
        Hanetsuki.ink(player.serverLevel(), player);
        assertEquals(2, HanetsukiClient.ink(player.getId()));
        Hanetsuki.clearInk(player);
        assertEquals(0, HanetsukiClient.ink(player.getId()));

        List<Component> lines = new ArrayList<>();
        // A brush gets exactly one gray hint line; plain paper gets none.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModItems.FUDE.get()), player, lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        assertEquals(List.of(Component.translatable("tooltip.melrodex.hint.fude").withStyle(ChatFormatting.GRAY)), lines);
        lines.clear();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(Items.PAPER), player, lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        assertTrue(lines.isEmpty());
    }
}
