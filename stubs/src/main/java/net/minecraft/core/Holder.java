// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T>
{
    /** value() */
    T m_203334_();

    /** A holder that points at one value. */
    class Reference<T> implements Holder<T>
    {
        private final T value;

        public Reference(T value)
        {
            this.value = value;
        }

        @Override
        public T m_203334_()
        {
            return value;
        }
    }
}
