package fr.veldelio.voile.dungeon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * <p>Builds the Pocket Dungeon below a surface point: an <strong>entrance</strong> paved on the
 * surface, a <strong>shaft</strong> with a ladder leading down, an <strong>antechamber</strong>,
 * {@code rooms()} <strong>rooms</strong> linked by corridors and closed by gates, and the
 * <strong>prize</strong> placed in the last room.</p>
 */
public final class DungeonBuilder {

    /** Block set flags: send to clients, no neighbour updates, no drops. */
    private static final int FLAGS = 34;

    /** The material of the gates between rooms. */
    public static final Block GATE = Blocks.f_50723_;

    /** Wall / floor / accent / light / pillar materials, by tier. */
    private record Palette(Block wall, Block floor, Block accent, Block light, Block pillar) {
    }

    private DungeonBuilder() {
    }

    /**
     * Tiers 2, 3 and 4 each have their own set. Any other tier, including 1, falls back to the
     * default.
     */
    private static Palette palette(int tier) {
        return switch (tier) {
            case 2 -> new Palette(Blocks.f_50735_, Blocks.f_50734_,
                    Blocks.f_50706_, Blocks.f_50682_, Blocks.f_50730_);
            case 3 -> new Palette(Blocks.f_152559_, Blocks.f_152589_,
                    Blocks.f_220855_, Blocks.f_50701_, Blocks.f_152555_);
            case 4 -> new Palette(Blocks.f_50730_, Blocks.f_50735_,
                    Blocks.f_50723_, Blocks.f_50701_, Blocks.f_50080_);
            default -> new Palette(Blocks.f_152589_, Blocks.f_152555_,
                    Blocks.f_152593_, Blocks.f_50682_, Blocks.f_152559_);
        };
    }

    // ---- Step by step (real-time construction) -------------------------------

    /** The build as a list of steps, to be run one by one. */
    public static List<Runnable> steps(ServerLevel level, DungeonSite site, int surfaceY) {
        // Must stay in the same order as build. Each room is raised before its corridor, so the
        // corridor cuts both rooms' walls. The gate goes in after the corridor, so carving cannot
        // clear it. firstCorridor runs after all rooms, so room 0's wall is already there to cut,
        // and the prize comes last.
        Palette p = palette(site.tier());
        BlockPos surface = site.surfaceCentre(surfaceY);
        BlockPos floor = site.floorCentre(surfaceY);
        List<Runnable> steps = new ArrayList<>();
        steps.add(() -> entrance(level, site, p, surface));
        steps.add(() -> shaft(level, p, surface, floor));
        steps.add(() -> antechamber(level, site, p, floor));
        for (int i = 0; i < site.rooms(); i++) {
            // A copy is needed because a lambda can only capture effectively final locals.
            int index = i;
            steps.add(() -> {
                room(level, site, p, floor, index);
                // Room 0 gets no corridor and no gate here; firstCorridor links it to the
                // antechamber instead.
                if (index > 0) {
                    corridor(level, site, p, floor, index);
                    // A fresh room closes behind itself as soon as it is raised.
                    closeGate(level, site.gatePlane(floor, index));
                }
            });
        }
        steps.add(() -> firstCorridor(level, site, p, floor));
        steps.add(() -> prize(level, site, p, floor));
        return steps;
    }

    /** Builds the entire dungeon in one pass. */
    public static void build(ServerLevel level, DungeonSite site, int surfaceY) {
        Palette p = palette(site.tier());
        BlockPos surface = site.surfaceCentre(surfaceY);
        BlockPos floor = site.floorCentre(surfaceY);
        entrance(level, site, p, surface);
        shaft(level, p, surface, floor);
        antechamber(level, site, p, floor);
        // Same per-room order as steps: room, then corridor, then gate.
        for (int i = 0; i < site.rooms(); i++) {
            room(level, site, p, floor, i);
            if (i > 0) {
                corridor(level, site, p, floor, i);
            }
            if (i > 0) {
                closeGate(level, site.gatePlane(floor, i));
            }
        }
        firstCorridor(level, site, p, floor);
        prize(level, site, p, floor);
    }

    // ---- Parties ------------------------------------------------------

    private static void entrance(ServerLevel level, DungeonSite site, Palette p, BlockPos surface) {
        // Square paved flagstone: wall edge, an accent ring, floor in the middle.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Chebyshev distance from the centre, so the rings are squares rather than
                // circles.
                int d = Math.max(Math.abs(dx), Math.abs(dz));
                if (d <= 5) {
                    BlockPos at = surface.m_7918_(dx, -1, dz);
                    // Rings 4–5 are wall, ring 3 is accent and 0–2 is floor. Together they form an
                    // 11×11 pad one block below the surface.
                    Block block = d >= 4 ? p.wall() : d == 3 ? p.accent() : p.floor();
                    set(level, at, block.m_49966_());
                    // Cleared air above the flagstone, one block higher over the opening.
                    for (int dy = 0; dy <= 3; dy++) {
                        // The central 3×3, where the shaft opens, is cleared up to dy 3; the rest
                        // only up to dy 2.
                        if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                            set(level, surface.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_());
                        } else if (d <= 5 && dy <= 2) {
                            set(level, surface.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_());
                        }
                    }
                }
            }
        }
        // Corner pillars flanking the opening, each topped with a light.
        for (int[] c : new int[][]{{-4, -4}, {-4, 4}, {4, -4}, {4, 4}}) {
            // The pillars are placed after the clearing loop, which would otherwise erase them.
            for (int dy = 0; dy <= 3; dy++) {
                set(level, surface.m_7918_(c[0], dy, c[1]), p.pillar().m_49966_());
            }
            set(level, surface.m_7918_(c[0], 4, c[1]), p.light().m_49966_());
        }
        // The seal's sigils: one block higher per tier.
        for (int i = 0; i < site.tier(); i++) {
            set(level, surface.m_7918_(0, i, -3), p.accent().m_49966_());
            set(level, surface.m_7918_(0, i, 3), p.accent().m_49966_());
            set(level, surface.m_7918_(-3, i, 0), p.accent().m_49966_());
            set(level, surface.m_7918_(3, i, 0), p.accent().m_49966_());
        }
    }

    private static void shaft(ServerLevel level, Palette p, BlockPos surface, BlockPos floor) {
        // Runs from floor to surface inclusive, so it also opens the pad's 3×3 centre one block
        // below the surface.
        for (int y = floor.m_123342_(); y <= surface.m_123342_(); y++) {
            // Dig a straight shaft, walled with the wall material.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos at = new BlockPos(surface.m_123341_() + dx, y, surface.m_123343_() + dz);
                    // A 3×3 air core inside a one-block wall ring, 5×5 overall.
                    boolean inner = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                    set(level, at, inner ? Blocks.f_50016_.m_49966_() : p.wall().m_49966_());
                }
            }
            // A light replaces the east wall every 6 blocks of absolute height, including negative
            // heights such as -6.
            if (y % 6 == 0) {
                set(level, new BlockPos(surface.m_123341_() + 2, y, surface.m_123343_()), p.light().m_49966_());
            }
            // The ladder, from the floor up to the surface.
            set(level, new BlockPos(surface.m_123341_(), y, surface.m_123343_() - 1), ladder());
        }
    }

    /** The shaft's ladder, on the north side of its core. */
    private static BlockState ladder() {
        return Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH);
    }

    private static void antechamber(ServerLevel level, DungeonSite site, Palette p, BlockPos floor) {
        // Leaves 9×9 of floor space with 5 blocks of air above it.
        hollow(level, p, floor, 4, 5);
        // Reopen the shaft's core through the ceiling and run its ladder down to the floor.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, floor.m_7918_(dx, 5, dz), Blocks.f_50016_.m_49966_());
            }
        }
        for (int dy = 0; dy <= 5; dy++) {
            set(level, floor.m_7918_(0, dy, -1), ladder());
        }
        for (int[] c : new int[][]{{-3, -3}, {-3, 3}, {3, -3}, {3, 3}}) {
            set(level, floor.m_7918_(c[0], 1, c[1]), p.pillar().m_49966_());
            set(level, floor.m_7918_(c[0], 2, c[1]), p.light().m_49966_());
        }
    }

    private static void room(ServerLevel level, DungeonSite site, Palette p, BlockPos floor, int index) {
        BlockPos c = site.roomCentre(floor, index);
        // Integer halving, so sizes 10 and 11 both give 5.
        int half = site.roomSize(index) / 2;
        int height = site.roomHeight(index);
        boolean boss = site.isBossRoom(index);
        hollow(level, p, c, half, height);
        // Alternate floor patterns (checkerboard in 3×3 blocks).
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                // Tiles are 3×3, counted from the room's corner. The floor at dy 0 overwrites the
                // hollow's air, so dy 1 is the walking level.
                boolean mark = ((dx + half) / 3 + (dz + half) / 3) % 2 == 0;
                set(level, c.m_7918_(dx, 0, dz), (mark ? p.floor() : p.wall()).m_49966_());
            }
        }
        // Pillars at the corners, topped with a light, on an accent base.
        int inset = boss ? 6 : 4;
        for (int[] k : new int[][]{{-inset, -inset}, {-inset, inset}, {inset, -inset}, {inset, inset}}) {
            for (int dy = 1; dy < height - 1; dy++) {
                set(level, c.m_7918_(k[0], dy, k[1]), p.pillar().m_49966_());
            }
            set(level, c.m_7918_(k[0], height - 1, k[1]), p.light().m_49966_());
            set(level, c.m_7918_(k[0], 0, k[1]), p.accent().m_49966_());
        }
        // A ring of short columns hanging from the ceiling.
        for (int i = 0; i < (boss ? 8 : 4); i++) {
            // Columns are evenly spaced on a circle of radius half - 2. With half 7 and 8 columns,
            // the second sits at (4, 4).
            double angle = Math.PI * 2 * i / (boss ? 8 : 4);
            int x = (int) Math.round(Math.cos(angle) * (half - 2));
            int z = (int) Math.round(Math.sin(angle) * (half - 2));
            // Each column hangs 3 blocks down from dy height - 1.
            for (int dy = height - 1; dy > height - 4; dy--) {
                set(level, c.m_7918_(x, dy, z), Blocks.f_50184_.m_49966_());
            }
        }
        if (boss) {
            // The boss room's altar: a diamond of accent blocks in the middle of the floor.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Manhattan distance inside a 7×7 square, so corner cells with a sum of 5 or 6
                    // keep the checkerboard.
                    if (Math.abs(dx) + Math.abs(dz) <= 4) {
                        set(level, c.m_7918_(dx, 0, dz), p.accent().m_49966_());
                    }
                }
            }
        }
    }

    /** Links rooms {@code index-1} and {@code index}, at the heights of their floors. */
    private static void corridor(ServerLevel level, DungeonSite site, Palette p, BlockPos floor, int index) {
        BlockPos from = site.roomCentre(floor, index - 1);
        int fromHalf = site.roomSize(index - 1) / 2;
        // With halves 5 and 7, the slices run from step 5 to step 19 from the previous room's
        // centre.
        int length = fromHalf + 7 + site.roomSize(index) / 2;
        for (int step = fromHalf; step <= length; step++) {
            BlockPos at = from.m_7918_(site.dx() * step, 0, site.dz() * step);
            carveCorridorSlice(level, p, site, at);
        }
    }

    /** Links the antechamber to the first room — see {@link DungeonSite#roomDistance}. */
    private static void firstCorridor(ServerLevel level, DungeonSite site, Palette p, BlockPos floor) {
        int length = site.roomDistance(0);
        // Starting at step 3, inside the antechamber's 9×9, makes sure its wall at 5 gets cut
        // through.
        for (int step = 3; step <= length; step++) {
            BlockPos at = floor.m_7918_(site.dx() * step, 0, site.dz() * step);
            carveCorridorSlice(level, p, site, at);
        }
    }

    /** One cross-section of a corridor: air inside, wall all around. */
    private static void carveCorridorSlice(ServerLevel level, Palette p, DungeonSite site, BlockPos at) {
        // (dz, -dx) is the corridor direction turned a quarter turn, so side offsets run across
        // the corridor.
        int px = site.dz(), pz = -site.dx(); // perpendicular to the corridor
        for (int side = -2; side <= 2; side++) {
            for (int dy = -1; dy <= 5; dy++) {
                BlockPos cell = at.m_7918_(px * side, dy, pz * side);
                // Air is 3 wide and 4 high over a solid dy 0, matching the rooms' floor level.
                boolean inner = Math.abs(side) <= 1 && dy >= 1 && dy <= 4;
                set(level, cell, inner ? Blocks.f_50016_.m_49966_() : p.wall().m_49966_());
            }
        }
    }

    private static void prize(ServerLevel level, DungeonSite site, Palette p, BlockPos floor) {
        // Placed after the boss altar and checkerboard, so they cannot overwrite it.
        BlockPos c = site.roomCentre(floor, site.rooms() - 1);
        set(level, c.m_7918_(0, 1, 0), p.accent().m_49966_());
        set(level, c.m_7918_(0, 2, 0), Blocks.f_50087_.m_49966_());
        set(level, c.m_7918_(0, 3, 0), p.light().m_49966_());
    }

    private static void hollow(ServerLevel level, Palette p, BlockPos c, int half, int height) {
        for (int dx = -half - 1; dx <= half + 1; dx++) {
            for (int dz = -half - 1; dz <= half + 1; dz++) {
                for (int dy = -1; dy <= height; dy++) {
                    // Half 4 and height 5 give an 11×11 footprint 7 tall, with 9×9×5 of air
                    // inside.
                    boolean shell = Math.abs(dx) > half || Math.abs(dz) > half
                            || dy == -1 || dy == height;
                    BlockPos at = c.m_7918_(dx, dy, dz);
                    set(level, at, shell ? p.wall().m_49966_() : Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    // ---- Gates --------------------------------------------------------------

    /** Shuts the door between two rooms. */
    public static void closeGate(ServerLevel level, List<BlockPos> plane) {
        // Overwrites whatever occupies the plane, air or not.
        for (BlockPos at : plane) {
            set(level, at, GATE.m_49966_());
        }
    }

    /** Opens it again, clearing only the gate blocks. */
    public static void openGate(ServerLevel level, List<BlockPos> plane) {
        for (BlockPos at : plane) {
            // Only GATE blocks are cleared; a plane cell holding anything else is left as it is.
            if (level.m_8055_(at).m_60713_(GATE)) {
                set(level, at, Blocks.f_50016_.m_49966_());
            }
        }
    }

    private static void set(ServerLevel level, BlockPos at, BlockState state) {
        // Positions outside the level's vertical build range are skipped silently, so a dungeon
        // reaching past it is cut off rather than failing.
        if (at.m_123342_() < level.m_141937_() || at.m_123342_() >= level.m_151558_()) {
            return;
        }
        level.m_7731_(at, state, FLAGS);
    }
}
