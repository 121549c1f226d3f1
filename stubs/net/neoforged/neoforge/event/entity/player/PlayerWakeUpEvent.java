// Stand-in for NeoForge's PlayerWakeUpEvent.
package net.neoforged.neoforge.event.entity.player;

public class PlayerWakeUpEvent {
}
