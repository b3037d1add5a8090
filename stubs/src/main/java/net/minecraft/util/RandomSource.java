// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (backed by java.util.Random). */
public interface RandomSource
{
    /** create(): a new source with a random seed. */
    static RandomSource m_216327_()
    {
        return new JavaRandom(new Random());
    }

    /** nextInt(bound): 0 (inclusive) to bound (exclusive). */
    int m_188503_(int bound);

    /** nextFloat(): 0 to 1. */
    float m_188501_();

    /** nextDouble(): 0 to 1. */
    double m_188500_();

    /** nextLong() */
    long m_188505_();

    /** The java.util.Random backed source. */
    final class JavaRandom implements RandomSource
    {
        private final Random random;

        JavaRandom(Random random)
        {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound)
        {
            return random.nextInt(bound);
        }

        @Override
        public float m_188501_()
        {
            return random.nextFloat();
        }

        @Override
        public double m_188500_()
        {
            return random.nextDouble();
        }

        @Override
        public long m_188505_()
        {
            return random.nextLong();
        }
    }
}
