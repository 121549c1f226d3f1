// Stand-in for NeoForge's RenderHighlightEvent.
package net.neoforged.neoforge.client.event;

public class RenderHighlightEvent {
}
