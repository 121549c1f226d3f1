// Stand-in for Minecraft's EntityDataSerializer: names the value type of synched entity data (nothing
// is sent over a network, so it carries no codec).
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
