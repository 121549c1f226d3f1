// Stand-in for Minecraft's EntityDataAccessor: the id of one synched entity value and its type.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
