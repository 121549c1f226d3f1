// Stand-in for NeoForge's ModConfigSpec: a builder of named, commented, ranged values, loaded from a TOML file with NightConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * Loads the values from a TOML file, as NeoForge does at start: an absent file is written with
     * every default and comment; a value missing, of another type, outside its range or not among
     * its enum's names is corrected to its default, and the file written back.
     */
    public void load(Path file) {
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean correct = Files.exists(file);
        if (correct) TomlFormat.instance().createParser().parse(file, data, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> value : values.values()) {
            Object stored = data.get(value.path);
            if (!value.accepts(stored)) {
                if (stored != null) {
                    System.err.println("[config] " + file + ": " + String.join(".", value.path) + " = " + stored
                            + " is not allowed; corrected to its default " + value.defaultStored());
                }
                // An int that is outside its range is reset to its default in this stub, while
                // NeoForge's correction clamps it to the nearer bound of the range.
                data.set(value.path, value.defaultStored());
                correct = false;
            }
            List<String> comment = new ArrayList<>(List.of(value.comment));
            if (value.allowed() != null) comment.add(value.allowed());
            data.setComment(value.path, String.join("\n", comment));
            value.data = data;
        }
        if (correct) return;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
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
            return add(new IntValue(name, () -> defaultValue, min, max));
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
        final Supplier<T> defaultSupplier;
        List<String> path;
        String[] comment;
        /** The loaded file's contents, once the host has loaded the config. */
        CommentedConfig data;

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

        /** The value as loaded from the config file (or last set). */
        @Override
        public T get() {
            if (data == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return read(data.get(path));
        }

        /** Changes the loaded value, as the config screen does. */
        public void set(T value) {
            if (data == null) throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            data.set(path, stored(value));
        }

        boolean accepts(Object stored) {
            return stored != null && defaultSupplier.get().getClass().isInstance(stored);
        }

        /** The comment line naming the allowed values, if there is one. */
        String allowed() {
            return null;
        }

        Object stored(T value) {
            return value;
        }

        @SuppressWarnings("unchecked")
        T read(Object stored) {
            return (T) stored;
        }

        Object defaultStored() {
            return stored(defaultSupplier.get());
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, Supplier<Boolean> def) {
            super(name, def);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String name, Supplier<Integer> def, int min, int max) {
            super(name, def);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object stored) {
            return stored instanceof Integer i && i >= min && i <= max;
        }

        @Override
        String allowed() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String name, Supplier<T> def) {
            super(name, def);
        }

        private List<String> names() {
            return Arrays.stream(defaultSupplier.get().getDeclaringClass().getEnumConstants()).map(Enum::name).toList();
        }

        @Override
        boolean accepts(Object stored) {
            // Only a name with exactly matching case is accepted in this stub, while NeoForge's
            // defineEnum reads enum names ignoring case by default.
            return stored instanceof String s && names().contains(s);
        }

        @Override
        String allowed() {
            return "Allowed Values: " + String.join(", ", names());
        }

        @Override
        Object stored(T value) {
            return value.name();
        }

        @Override
        T read(Object stored) {
            return Enum.valueOf(defaultSupplier.get().getDeclaringClass(), (String) stored);
        }
    }
}
