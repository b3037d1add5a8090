// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.util;

import java.util.Optional;

/** A value a capability provider hands out; once invalidated it reads as empty. */
public class LazyOptional<T>
{
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier)
    {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier)
    {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty()
    {
        return (LazyOptional<T>) EMPTY;
    }

    private T getValue()
    {
        if (!valid)
        {
            return null;
        }
        if (!resolved)
        {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public boolean isPresent()
    {
        return getValue() != null;
    }

    public Optional<T> resolve()
    {
        return Optional.ofNullable(getValue());
    }

    /** The same value seen as another type; empty when this one is empty or invalid. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast()
    {
        return (LazyOptional<X>) this;
    }
}
