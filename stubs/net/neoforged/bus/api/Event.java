// Stand-in for NeoForge's Event: the base of every event posted on a bus; holds the cancel flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
