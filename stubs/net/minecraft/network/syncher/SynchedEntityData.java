// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by accessor id. Ids are
// numbered per class, continuing from the nearest superclass that defined any.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id >= values.length || values[id] == null) throw new IllegalArgumentException("Undefined data value id " + id);
        return (T) values[id];
    }

    /**
     * Only stores the value; Minecraft's set also compares with the old value, marks the entry
     * dirty and calls the entity's onSyncedDataUpdated.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values[accessor.id()] = Objects.requireNonNull(value);
    }

    /** Host side: the client copy takes the server entity's values (stacks copied, as the wire would). */
    public void assignValues(SynchedEntityData from) {
        for (int i = 0; i < values.length && i < from.values.length; i++) {
            Object value = from.values[i];
            values[i] = value instanceof net.minecraft.world.item.ItemStack stack ? stack.copy() : value;
        }
    }

    /** Collects the defaults an entity defines in defineSynchedData. */
    public static class Builder {
        private final Object owner;
        private final Object[] values = new Object[255];
        private int size;

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (values[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + " in " + owner);
            values[id] = Objects.requireNonNull(value);
            size = Math.max(size, id + 1);
            return this;
        }

        /**
         * Undefined ids below size stay null and fail only on get; Minecraft's build rejects such
         * gaps when the entity is created.
         */
        public SynchedEntityData build() {
            Object[] out = new Object[size];
            System.arraycopy(values, 0, out, 0, size);
            return new SynchedEntityData(out);
        }
    }
}
