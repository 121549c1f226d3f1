package com.melrodex;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import standin.Launcher;

/** Boots the mod once through the launcher (client dist) and gives each test its own area of the overworld. */
final class TestHost {
    /**
     * The mod boots once, when this class is first used, with the client dist.
     */
    static final MinecraftServer SERVER = Launcher.boot(true);
    private static int areas;

    private TestHost() {}

    /** A fresh 32-block area, away from the game tests' areas (which run along +x). */
    static synchronized GameTestHelper area() {
        // Each call takes the next 32-block slot along -x at y=64, z=256: call 0 at x=-64, call 1
        // at x=-96. The method is synchronized so two tests never get the same slot.
        return new GameTestHelper(SERVER.overworld(), new BlockPos(-64 - 32 * areas++, 64, 256));
    }

    static void tick(int ticks) {
        // The supplier always answers true, so each tick runs in full.
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /**
     * A right click in the air as the host handles it: RightClickItem first, then the item's use
     * unless a listener took it; the stack the use returns goes into the hand.
     */
    static InteractionResult use(Player player, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        // A cancelled event returns its own result and the item's use is never called.
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack held = player.getItemInHand(hand);
        var result = held.use(player.level(), player, hand);
        // The hand is replaced only when the use returned a different stack; a stack changed in
        // place is already in the hand.
        if (result.getObject() != held) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** A main-hand right click on an entity: EntityInteract first, then the entity's own interact. */
    static InteractionResult interact(Player player, Entity target) {
        return player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** The player turns to look at the point and becomes this process's client, which a tick brings up to date. */
    static void playAs(ServerPlayer player, Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        // Yaw 0 faces +z. A target straight along +x gives atan2(-1, 0), which is -90 degrees.
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Pitch is negative when looking up, hence the minus on the angle above the horizontal.
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        PacketDistributor.setClientPlayer(player);
        // One tick brings the client up to date with the player set above.
        tick(1);
    }

    /** A press and release of a mouse button (0 attack, 1 use), as the host's mouse gives them. */
    static void click(int button) {
        var mouse = Minecraft.getInstance().mouseHandler;
        // Window handle 0, then a press and a release with no modifier keys.
        mouse.onPress(0, button, GLFW.GLFW_PRESS, 0);
        mouse.onPress(0, button, GLFW.GLFW_RELEASE, 0);
    }

    static boolean earned(ServerPlayer player, String advancement) {
        // Progress is started if absent, so an advancement never touched reads as not done.
        return player.getAdvancements().getOrStartProgress(SERVER.getAdvancements().get(MelroDex.id(advancement))).isDone();
    }
}
