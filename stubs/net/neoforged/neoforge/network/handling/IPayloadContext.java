// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to, and a way to run work on the game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server: the sending player. On the client: the receiving player. */
    Player player();

    /** Runs the work on the game thread; in process that is now. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
