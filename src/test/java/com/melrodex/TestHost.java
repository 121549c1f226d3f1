package com.melrodex;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import standin.Launcher;

/** Boots the mod once through the launcher (client dist) and gives each test its own area of the overworld. */
final class TestHost {
    static final MinecraftServer SERVER = Launcher.boot(true);
    private static int areas;

    private TestHost() {}

    /** A fresh 32-block area, away from the game tests' areas (which run along +x). */
    static synchronized GameTestHelper area() {
        return new GameTestHelper(SERVER.overworld(), new BlockPos(-64 - 32 * areas++, 64, 256));
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /**
     * A right click in the air as the host handles it: RightClickItem first, then the item's use
     * unless a listener took it; the stack the use returns goes into the hand.
     */
    static InteractionResult use(Player player, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack held = player.getItemInHand(hand);
        var result = held.use(player.level(), player, hand);
        if (result.getObject() != held) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** A main-hand right click on an entity: EntityInteract first, then the entity's own interact. */
    static InteractionResult interact(Player player, Entity target) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(player, InteractionHand.MAIN_HAND);
    }

    static boolean earned(ServerPlayer player, String advancement) {
        return player.getAdvancements().getOrStartProgress(SERVER.getAdvancements().get(MelroDex.id(advancement))).isDone();
    }
}
