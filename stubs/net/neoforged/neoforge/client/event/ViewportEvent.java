// Stand-in for NeoForge's ViewportEvent.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
}
