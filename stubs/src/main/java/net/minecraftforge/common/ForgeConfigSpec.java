// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A config's entries (path, default, validation, comment), built once by a Builder. The loader
 * reads the file into a night-config CommentedConfig, {@link #correct} keeps the valid values and
 * writes defaults and comments for the rest, then {@link #setConfig} makes the values readable.
 */
public class ForgeConfigSpec
{
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments)
    {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values)
        {
            v.spec = this;
        }
    }

    /** Stand-in hook: replaces invalid or missing entries by their default and sets comments; returns how many were replaced. */
    public int correct(CommentedConfig target)
    {
        int fixed = 0;
        for (ConfigValue<?> v : values)
        {
            // An out-of-range number is replaced by its default in this stub, unlike Forge, whose
            // range entries clamp such a value to the nearer bound.
            if (!v.validator.test(target.get(v.path)))
            {
                target.set(v.path, v.defaultValue);
                fixed++;
            }
            if (!v.comment.isEmpty())
            {
                target.setComment(v.path, v.comment);
            }
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet())
        {
            target.setComment(e.getKey(), e.getValue());
        }
        // Keys in the file that no entry defines are left in place in this stub, unlike Forge,
        // whose correct removes them.
        return fixed;
    }

    /** Stand-in hook: the loaded config the values read from. */
    public void setConfig(CommentedConfig config)
    {
        this.config = config;
    }

    public static class Builder
    {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String[] comment = new String[0];

        public Builder comment(String... comment)
        {
            this.comment = comment;
            return this;
        }

        public Builder push(String path)
        {
            currentPath.addAll(split(path));
            if (comment.length > 0)
            {
                sectionComments.put(List.copyOf(currentPath), String.join("\n", comment));
                comment = new String[0];
            }
            return this;
        }

        public Builder pop()
        {
            if (currentPath.isEmpty())
            {
                throw new IllegalStateException("Attempted to pop a section that was never pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue)
        {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(), o -> o instanceof Boolean));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max)
        {
            String c = withRange(takeComment(), min, max);
            return add(new IntValue(fullPath(path), defaultValue, c, o -> o instanceof Number n
                    && (n instanceof Integer || n instanceof Long) && n.longValue() >= min && n.longValue() <= max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max)
        {
            String c = withRange(takeComment(), min, max);
            return add(new DoubleValue(fullPath(path), defaultValue, c, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator)
        {
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(),
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer)
        {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ForgeConfigSpec build()
        {
            if (!currentPath.isEmpty())
            {
                throw new IllegalStateException("Missing pop for section " + currentPath);
            }
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value)
        {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path)
        {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(split(path));
            return List.copyOf(p);
        }

        private String takeComment()
        {
            String c = String.join("\n", comment);
            comment = new String[0];
            return c;
        }

        private static String withRange(String comment, Object min, Object max)
        {
            String range = "Range: " + min + " ~ " + max;
            return comment.isEmpty() ? range : comment + "\n" + range;
        }

        private static List<String> split(String path)
        {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** One entry; get() reads the loaded file's value. */
    public static class ConfigValue<T> implements Supplier<T>
    {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator)
        {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        @Override
        public T get()
        {
            if (spec == null || spec.config == null)
            {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            // Each call reads and converts the live config value in this stub, unlike Forge, which
            // caches the value until the config is reloaded.
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw)
        {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean>
    {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, Predicate<Object> validator)
        {
            super(path, defaultValue, comment, validator);
        }
    }

    public static class IntValue extends ConfigValue<Integer>
    {
        IntValue(List<String> path, Integer defaultValue, String comment, Predicate<Object> validator)
        {
            super(path, defaultValue, comment, validator);
        }

        @Override
        Integer convert(Object raw)
        {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double>
    {
        DoubleValue(List<String> path, Double defaultValue, String comment, Predicate<Object> validator)
        {
            super(path, defaultValue, comment, validator);
        }

        @Override
        Double convert(Object raw)
        {
            return ((Number) raw).doubleValue();
        }
    }
}
