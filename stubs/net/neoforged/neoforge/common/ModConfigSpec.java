// Stand-in for NeoForge's ModConfigSpec: a builder of named, commented, ranged values; each value reads as its default.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Every value by its dotted path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String[] comment = new String[0];

        /** The comment of the next value defined. */
        public Builder comment(String... lines) {
            this.comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.addAll(List.of(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " levels from " + path);
            }
            for (int i = 0; i < count; i++) {
                path.remove(path.size() - 1);
            }
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(name, () -> defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, () -> defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range for " + name + ": " + defaultValue
                        + " not in [" + min + ", " + max + "]");
            }
            return add(new IntValue(name, () -> defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(name, () -> defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            List<String> full = new ArrayList<>(path);
            full.addAll(List.of(value.name.split("\\.")));
            String key = String.join(".", full);
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Config value " + key + " defined twice");
            }
            value.path = List.copyOf(full);
            value.comment = comment;
            comment = new String[0];
            values.put(key, value);
            return value;
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config builder has unpopped path " + path);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String name;
        private final Supplier<T> defaultSupplier;
        List<String> path;
        String[] comment;

        ConfigValue(String name, Supplier<T> defaultSupplier) {
            this.name = name;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        public String[] getComment() {
            return comment;
        }

        /** No config file is read, so the value is its default. */
        @Override
        public T get() {
            return defaultSupplier.get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, Supplier<Boolean> def) {
            super(name, def);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, Supplier<Integer> def) {
            super(name, def);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String name, Supplier<T> def) {
            super(name, def);
        }
    }
}
