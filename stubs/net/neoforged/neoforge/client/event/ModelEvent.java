// Stand-in for NeoForge's ModelEvent.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
}
