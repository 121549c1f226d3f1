// Stand-in for NeoForge's RenderHandEvent.
package net.neoforged.neoforge.client.event;

public class RenderHandEvent {
}
