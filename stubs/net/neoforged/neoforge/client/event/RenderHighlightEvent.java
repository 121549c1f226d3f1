// Stand-in for NeoForge's RenderHighlightEvent: posted before the outline of the targeted block is drawn; cancelling hides it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event {
    public static class Block extends RenderHighlightEvent implements ICancellableEvent {
    }
}
