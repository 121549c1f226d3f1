// Stand-in for Minecraft's GameEvent: vibration events, named but heard by nothing here.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> EAT = Holder.direct(new GameEvent(16));
}
