// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** The six axis directions with their unit steps. */
public enum Direction
{
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ)
    {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** getStepX() */
    public int m_122429_()
    {
        return stepX;
    }

    /** getStepY() */
    public int m_122430_()
    {
        return stepY;
    }

    /** getStepZ() */
    public int m_122431_()
    {
        return stepZ;
    }

    /** Groups of directions. */
    public enum Plane implements Iterable<Direction>
    {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces)
        {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator()
        {
            return faces.iterator();
        }
    }
}
