// Stand-in for NeoForge's RenderLivingEvent.
package net.neoforged.neoforge.client.event;

public class RenderLivingEvent {
}
