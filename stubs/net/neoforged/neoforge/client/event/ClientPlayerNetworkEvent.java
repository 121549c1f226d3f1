// Stand-in for NeoForge's ClientPlayerNetworkEvent: posted when the client player leaves a world or server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Unlike NeoForge's, carries no player or connection.
     */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
