// Stand-in for the host (NeoForge 21.4): a typed, validated config spec whose values live in a night-config TOML file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Built with {@link Builder}; entries are tables (from {@code push}) and values (from the
 * {@code define} methods), in definition order. Once a ModConfig has loaded the file, values read
 * from and write to it.
 */
public class ModConfigSpec implements IConfigSpec {

    /** A table or a value at {@code path}; {@code value} is null for a table. */
    private record Node(List<String> path, String comment, ConfigValue<?> value) {
    }

    private final List<Node> nodes;
    private volatile CommentedFileConfig config;

    private ModConfigSpec(List<Node> nodes) {
        this.nodes = List.copyOf(nodes);
        for (Node node : this.nodes) {
            if (node.value() != null) {
                node.value().spec = this;
            }
        }
    }

    /** Writes the bound file with the current values. */
    public void save() {
        CommentedFileConfig c = config;
        if (c == null) {
            throw new IllegalStateException("Cannot save config before config is loaded");
        }
        c.save();
    }

    @Override
    public void correct(CommentedConfig target) {
        CommentedConfig old = CommentedConfig.copy(target);
        target.clear();
        target.clearComments();
        for (Node node : nodes) {
            ConfigValue<?> value = node.value();
            if (value == null) {
                target.set(node.path(), target.createSubConfig());
            } else {
                Object raw = rawOrNull(old, node.path());
                target.set(node.path(), value.isValid(raw) ? value.adapt(raw) : value.getDefault());
            }
            if (node.comment() != null) {
                target.setComment(node.path(), node.comment());
            }
        }
    }

    /** Reads a path, treating a non-table in place of a parent table as missing. */
    private static Object rawOrNull(CommentedConfig config, List<String> path) {
        Object current = config;
        for (String key : path) {
            if (!(current instanceof UnmodifiableConfig table)) {
                return null;
            }
            current = table.<Object>get(List.of(key));
        }
        return current;
    }

    @Override
    public void acceptConfig(CommentedFileConfig loaded) {
        for (Node node : nodes) {
            if (node.value() != null) {
                node.value().cached = null;
            }
        }
        config = loaded;
    }

    public static class Builder {
        private final List<Node> nodes = new ArrayList<>();
        private final Set<List<String>> defined = new HashSet<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        /** Sets the comment of the next {@code define} or {@code push}. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** Opens a table; everything defined until the matching {@link #pop()} is nested in it. */
        public Builder push(String name) {
            // A dotted name stays a single key here, unlike NeoForge, which splits it on dots into
            // nested tables.
            currentPath.add(name);
            List<String> path = List.copyOf(currentPath);
            if (defined.add(path)) {
                nodes.add(new Node(path, takeComment(null), null));
            } else {
                takeComment(null);
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop past the root of the config");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathOf(path), defaultValue), null);
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(pathOf(path), defaultValue, o -> o instanceof String), null);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        /** A list whose elements must all pass {@code elementValidator}; an empty list is valid. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            Objects.requireNonNull(elementValidator, "elementValidator");
            return add(new ConfigValue<List<? extends T>>(pathOf(path), List.copyOf(defaultValue),
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)), null);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + String.join(".", currentPath));
            }
            return new ModConfigSpec(nodes);
        }

        /**
         * A dotted name stays one key in this stub, unlike NeoForge, which splits it into nested
         * tables.
         */
        private List<String> pathOf(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment(String extra) {
            String c = comment;
            comment = null;
            if (extra == null) {
                return c;
            }
            return c == null ? extra : c + "\n" + extra;
        }

        private <V extends ConfigValue<?>> V add(V value, String extraComment) {
            if (!value.isValid(value.getDefault())) {
                throw new IllegalArgumentException("Default value of " + value.pathString() + " is invalid");
            }
            if (!defined.add(value.getPath())) {
                throw new IllegalArgumentException("Config entry " + value.pathString() + " is defined twice");
            }
            nodes.add(new Node(value.getPath(), takeComment(extraComment), value));
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;
        private volatile T cached;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue, "defaultValue");
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            T value = cached;
            if (value == null) {
                CommentedFileConfig c = loadedConfig("get");
                Object raw = c.get(path);
                value = isValid(raw) ? adapt(raw) : defaultValue;
                cached = value;
            }
            return value;
        }

        /** Stores the value into the loaded config; call {@link ModConfigSpec#save()} to write the file. */
        public void set(T value) {
            Objects.requireNonNull(value, "value");
            loadedConfig("set").set(path, value);
            cached = value;
        }

        boolean isValid(Object raw) {
            return raw != null && validator.test(raw);
        }

        /** Converts a valid raw file value to this value's type (numbers read from TOML vary in type). */
        @SuppressWarnings("unchecked")
        T adapt(Object raw) {
            return (T) raw;
        }

        String pathString() {
            return String.join(".", path);
        }

        private CommentedFileConfig loadedConfig(String action) {
            CommentedFileConfig c = spec == null ? null : spec.config;
            if (c == null) {
                throw new IllegalStateException("Cannot " + action + " config value before config is loaded");
            }
            return c;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max);
        }

        @Override
        Integer adapt(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Double adapt(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
