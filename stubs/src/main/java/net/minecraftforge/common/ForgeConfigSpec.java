// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/** Options with their paths, comments, defaults and ranges; values come from the loaded file. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * This stub only stores the config, while the game's setConfig also checks it against the spec
     * and corrects and saves a wrong file, so here correct has to be called separately.
     */
    public void setConfig(CommentedConfig config) {
        this.config = config;
    }

    /** Puts defaults in place of missing or wrong values and writes every comment; true if anything changed. */
    public boolean correct(CommentedConfig target) {
        boolean changed = false;
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (!Objects.equals(target.getComment(section.getKey()), section.getValue())) {
                if (!target.contains(section.getKey())) {
                    target.set(section.getKey(), target.createSubConfig());
                }
                target.setComment(section.getKey(), section.getValue());
                changed = true;
            }
        }
        for (ConfigValue<?> value : values) {
            Object present = target.get(value.path);
            Object fixed = value.correct(present);
            if (!Objects.equals(present, fixed)) {
                target.set(value.path, fixed);
                changed = true;
            }
            if (value.comment != null && !value.comment.equals(target.getComment(value.path))) {
                target.setComment(value.path, value.comment);
                changed = true;
            }
        }
        // Keys that no option or section declares stay in the target here, while the game's
        // correct removes unknown entries.
        return changed;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new java.util.LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;
        private ForgeConfigSpec spec;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(this, name, defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, name, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T owner = consumer.apply(this);
            spec = new ForgeConfigSpec(List.copyOf(values), sectionComments);
            return Pair.of(owner, spec);
        }
    }

    public static class ConfigValue<T> {
        private final Builder builder;
        final List<String> path;
        final String comment;
        final T defaultValue;

        ConfigValue(Builder builder, String name, T defaultValue) {
            this.builder = builder;
            List<String> full = new ArrayList<>(builder.current);
            full.addAll(Arrays.asList(name.split("\\.")));
            this.path = List.copyOf(full);
            this.comment = builder.comment;
            this.defaultValue = defaultValue;
        }

        /** The file's value; before the file is loaded this throws, as the game's config does. */
        public T get() {
            ForgeConfigSpec spec = builder.spec;
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            // This stub reads the loaded config on every call, while the game's ConfigValue caches
            // the value until the config reloads.
            return spec.config.get(path);
        }

        Object correct(Object present) {
            return present != null && defaultValue.getClass().isInstance(present) ? present : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue);
            this.min = min;
            this.max = max;
        }

        /** Whole numbers out of range are put back at the nearest bound; anything else takes the default. */
        @Override
        Object correct(Object present) {
            if (!(present instanceof Number n) || present instanceof Double || present instanceof Float) {
                return defaultValue;
            }
            return (int) Math.max(min, Math.min(max, n.longValue()));
        }
    }
}
