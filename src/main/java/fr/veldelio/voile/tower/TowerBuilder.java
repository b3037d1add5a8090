package fr.veldelio.voile.tower;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * Raises a bastion out of vanilla blocks — several stories around a hollow
 * core, a corner staircase, slit windows, dressed floors, a sealed gate at
 * every landing above the ground floor, a crown and a vault.
 *
 * <p>The build is a sequence of small {@linkplain #steps steps}, each
 * stamping one part of the tower. {@link #build} runs them all at once.
 */
public final class TowerBuilder {

    /** Block flags — send to clients, no neighbour updates, no drops. */
    private static final int FLAGS = 34;

    /** The block that seals a landing until it is opened. */
    public static final Block GATE = Blocks.f_50723_;

    private TowerBuilder() {}

    private record Palette(Block wall, Block floor, Block accent, Block light,
                           Block pillar, Block stair, Block glass) {}

    /**
     * Only tiers 2, 3 and 4 have their own palette; any other tier, including 0, 1 and 5 and
     * above, uses the default. Tier 4's accent is the GATE block, and openGate clears every gate
     * block on a plane, so accent blocks placed on a gate plane would be cleared too.
     */
    private static Palette palette(int tier) {
        return switch (tier) {
            case 2 -> new Palette(Blocks.f_152555_, Blocks.f_152559_,
                    Blocks.f_152490_, Blocks.f_50682_,
                    Blocks.f_152589_, Blocks.f_152560_,
                    Blocks.f_50213_);
            case 3 -> new Palette(Blocks.f_50472_, Blocks.f_50714_,
                    Blocks.f_50282_, Blocks.f_50701_,
                    Blocks.f_50283_, Blocks.f_50637_,
                    Blocks.f_50148_);
            case 4 -> new Palette(Blocks.f_50730_, Blocks.f_50735_,
                    Blocks.f_50723_, Blocks.f_50701_,
                    Blocks.f_50080_, Blocks.f_50739_,
                    Blocks.f_50214_);
            default -> new Palette(Blocks.f_50222_, Blocks.f_50387_,
                    Blocks.f_50225_, Blocks.f_50681_,
                    Blocks.f_50334_, Blocks.f_50194_,
                    Blocks.f_50203_);
        };
    }

    /**
     * The build as ordered steps: clear the sky, raise the footing, then
     * each floor shell → stairwell → trim and its landing seal, and the
     * crown and vault last.
     */
    public static List<Runnable> steps(ServerLevel level, TowerSite site, int surfaceY) {
        // Steps only capture their arguments and place blocks when run, and the order matters. The
        // air of clearSky and shell would wipe anything placed before it. Stairs and dressing must
        // follow their floor's shell, and the landing seal comes after dress so the gate block
        // overwrites whatever dress put on the plane.
        Palette p = palette(site.tier());
        BlockPos base = site.base(surfaceY);
        List<Runnable> steps = new ArrayList<>();
        steps.add(() -> clearSky(level, site, base));
        steps.add(() -> footing(level, site, p, base));
        for (int i = 0; i < site.floors(); i++) {
            final int index = i;
            steps.add(() -> {
                shell(level, site, p, base, index);
                stairwell(level, site, p, base, index);
                if (index == 0) {
                    parvis(level, site, p, base);
                } else {
                    dress(level, site, p, base, index);
                    // Floor 1's gate stays open: a fresh run starts there (TowerInstance.reset).
                    if (index > 1) closeGate(level, site.gatePlane(base, index));
                }
            });
        }
        steps.add(() -> crown(level, site, p, base));
        steps.add(() -> vault(level, site, p, base));
        return steps;
    }

    /** Raise the whole tower at once. */
    public static void build(ServerLevel level, TowerSite site, int surfaceY) {
        for (Runnable step : steps(level, site, surfaceY)) step.run();
    }

    private static void clearSky(ServerLevel level, TowerSite site, BlockPos base) {
        // Example: base y 64 with 3 floors clears y 64 to 95 over a 15x15 column.
        int top = base.m_123342_() + site.floors() * 8 + 7;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                for (int y = base.m_123342_(); y <= top; y++) {
                    set(level, new BlockPos(base.m_123341_() + dx, y, base.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    /** Six courses of foundation under the tower, pillar blocks on the rim. */
    private static void footing(ServerLevel level, TowerSite site, Palette p, BlockPos base) {
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                for (int dy = -6; dy <= -1; dy++) {
                    // Only the outermost ring of the 15x15 (|dx| or |dz| equal to 7) takes pillar
                    // blocks.
                    boolean edge = Math.abs(dx) > 6 || Math.abs(dz) > 6;
                    set(level, base.m_7918_(dx, dy, dz),
                            (edge ? p.pillar() : p.wall()).m_49966_());
                }
            }
        }
    }

    /** One floor's deck, walls with glass slits, and ceiling. */
    private static void shell(ServerLevel level, TowerSite site, Palette p,
                              BlockPos base, int floor) {
        BlockPos c = site.floorCentre(base, floor);
        int h = 8;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                // The outer ring is wall; the inner 13x13 is aired from dy 1 to 7. Slits are three
                // blocks wide and two high at dy 3 and 4, centred on each wall.
                boolean outer = Math.abs(dx) > 6 || Math.abs(dz) > 6;
                set(level, c.m_7918_(dx, 0, dz), p.floor().m_49966_());
                for (int dy = 1; dy < h; dy++) {
                    BlockPos at = c.m_7918_(dx, dy, dz);
                    if (!outer) {
                        set(level, at, Blocks.f_50016_.m_49966_());
                    } else {
                        // Glass slits in the middle of each wall, corners excluded.
                        boolean slit = (dy == 3 || dy == 4)
                                && (Math.abs(dx) <= 1 || Math.abs(dz) <= 1)
                                && (Math.abs(dx) <= 6 || Math.abs(dz) <= 6);
                        set(level, at, (slit ? p.glass() : p.wall()).m_49966_());
                    }
                }
            }
        }
        // Full 15x15 ceiling at dy 8, laid after the walls.
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                set(level, c.m_7918_(dx, h, dz), p.wall().m_49966_());
            }
        }
    }

    /** The corner staircase at {@link TowerSite#stairCorner}; above the
     *  ground floor the deck over the shaft is opened. */
    private static void stairwell(ServerLevel level, TowerSite site, Palette p,
                                  BlockPos base, int floor) {
        BlockPos corner = site.stairCorner(base, floor);
        // The shaft is the 3x3 from corner+1 to corner+3, aired up to dy 7 before the stairs go
        // in.
        for (int dx = 1; dx <= 3; dx++) {
            for (int dz = 1; dz <= 3; dz++) {
                for (int dy = 1; dy < 8; dy++) {
                    set(level, corner.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Seven stairs around the 3x3 shaft, climbing one block a step.
        int[][] ring = {{1, 1}, {2, 1}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {1, 3}, {1, 2}};
        Direction[] facing = {Direction.EAST, Direction.EAST, Direction.SOUTH,
                Direction.SOUTH, Direction.WEST, Direction.WEST, Direction.NORTH, Direction.NORTH};
        // Only seven of the eight ring cells get a stair. Step k sits at height k+1, so stairs
        // span dy 1 to 7, and cell {1, 2} stays air. The modulo never wraps, since step stays
        // below 8.
        for (int step = 0; step < 7; step++) {
            int[] cell = ring[step % ring.length];
            BlockState stair = p.stair().m_49966_()
                    .m_61124_(StairBlock.f_56841_, facing[step % facing.length])
                    .m_61124_(BlockStateProperties.f_61402_, Half.BOTTOM);
            set(level, corner.m_7918_(cell[0], step + 1, cell[1]), stair);
        }
        // The ground floor keeps its deck.
        if (floor == 0) return;
        // Opens this floor's deck over the shaft; floor 0 keeps its deck as the shaft's bottom.
        for (int dx = 1; dx <= 3; dx++) {
            for (int dz = 1; dz <= 3; dz++) {
                set(level, corner.m_7918_(dx, 0, dz), Blocks.f_50016_.m_49966_());
            }
        }
    }

    /** Pillars, capitals, the inlaid carpet, and the peak's dais. */
    private static void dress(ServerLevel level, TowerSite site, Palette p,
                              BlockPos base, int floor) {
        BlockPos c = site.floorCentre(base, floor);
        boolean top = site.isTop(floor);
        // Four columns, each topped with the palette's light.
        for (int[] corner : new int[][]{{-4, -4}, {-4, 4}, {4, -4}, {4, 4}}) {
            // Columns inside the stairwell are skipped so they never block the stairs.
            if (TowerSite.inStairwell(corner[0], corner[1])) continue;
            for (int dy = 1; dy < 7; dy++) {
                set(level, c.m_7918_(corner[0], dy, corner[1]), p.pillar().m_49966_());
            }
            set(level, c.m_7918_(corner[0], 7, corner[1]),
                    p.light().m_49966_());
        }
        // The floor carpet — a ring mid-tower, a dais at the peak.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                int d = Math.max(Math.abs(dx), Math.abs(dz));
                if (TowerSite.inStairwell(dx, dz)) continue;
                // Top floor: a diamond of radius 4 (41 cells). Other floors: the square ring at
                // distance 5 (40 cells). Stairwell cells are skipped in both cases.
                if (top ? (Math.abs(dx) + Math.abs(dz) <= 4) : d == 5) {
                    set(level, c.m_7918_(dx, 0, dz), p.accent().m_49966_());
                }
            }
        }
        // Four short columns on the diagonals, hanging just under the ceiling.
        for (int i = 0; i < 4; i++) {
            double a = (Math.PI * 2) * i / 4 + Math.PI / 4;
            // 5 × cos(π/4) ≈ 3.54 truncates to 3, so the four positions are (±3, ±3), filled from
            // dy 7 down to 5.
            int x = (int) (Math.cos(a) * 5);
            int z = (int) (Math.sin(a) * 5);
            if (TowerSite.inStairwell(x, z)) continue;
            for (int dy = 7; dy > 4; dy--) {
                set(level, c.m_7918_(x, dy, z), Blocks.f_50184_.m_49966_());
            }
        }
    }

    /** The ground floor — the door, the merchants' stalls, workstations and
     *  a centrepiece. */
    private static void parvis(ServerLevel level, TowerSite site, Palette p, BlockPos base) {
        BlockPos c = site.floorCentre(base, 0);
        BlockPos door = site.door(base);
        // Door opening three wide and three high, with a five-wide accent lintel at dy 3.
        for (int dy = 0; dy < 3; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                set(level, door.m_7918_(dx, dy, 0), Blocks.f_50016_.m_49966_());
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            set(level, door.m_7918_(dx, 3, 0), p.accent().m_49966_());
        }
        // Trade stalls: an accent block below, a light overhead.
        for (BlockPos stall : site.stalls(base)) {
            set(level, stall.m_7495_(), p.accent().m_49966_());
            set(level, stall.m_7918_(0, 3, 0), p.light().m_49966_());
        }
        // Workstations along the side walls.
        set(level, c.m_7918_(-5, 1, -2), Blocks.f_50322_.m_49966_());
        set(level, c.m_7918_(-5, 1, 0), Blocks.f_50201_.m_49966_());
        set(level, c.m_7918_(-5, 1, 2), Blocks.f_50625_.m_49966_());
        set(level, c.m_7918_(5, 1, -2), Blocks.f_50091_.m_49966_());
        set(level, c.m_7918_(5, 1, 0), Blocks.f_50621_.m_49966_());
        set(level, c.m_7918_(5, 1, 2), Blocks.f_50255_.m_49966_());
        // A centrepiece set into the deck, ringed by four accent blocks.
        set(level, c.m_7918_(0, 0, 0), Blocks.f_50684_.m_49966_());
        for (int[] seat : new int[][]{{-2, 0}, {2, 0}, {0, -2}, {0, 2}}) {
            set(level, c.m_7918_(seat[0], 1, seat[1]), p.accent().m_49966_());
        }
    }

    /** The crown — battlements on the rim, a central spire as tall as the
     *  tier, then the light and a glass cap. */
    private static void crown(ServerLevel level, TowerSite site, Palette p, BlockPos base) {
        BlockPos c = site.floorCentre(base, site.floors() - 1);
        int roof = c.m_123342_() + 8;
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                boolean edge = Math.abs(dx) > 6 || Math.abs(dz) > 6;
                if (!edge) continue;
                // Java's % gives -1 for odd negative sums, which still selects height 1. Even
                // sums, corners included, get three-high merlons, e.g. (7, -7) sums to 0.
                int height = (dx + dz) % 2 == 0 ? 3 : 1;
                for (int dy = 1; dy <= height; dy++) {
                    set(level, new BlockPos(base.m_123341_() + dx, roof + dy, base.m_123343_() + dz),
                            p.pillar().m_49966_());
                }
            }
        }
        // Example at tier 3: accent at roof+1 to roof+3, the light at roof+4, glass at roof+5. At
        // tier 0 the light sits directly at roof+1.
        for (int i = 0; i < site.tier(); i++) {
            set(level, new BlockPos(base.m_123341_(), roof + 1 + i, base.m_123343_()),
                    p.accent().m_49966_());
        }
        set(level, new BlockPos(base.m_123341_(), roof + 1 + site.tier(), base.m_123343_()),
                p.light().m_49966_());
        set(level, new BlockPos(base.m_123341_(), roof + 2 + site.tier(), base.m_123343_()),
                p.glass().m_49966_());
    }

    /** The vault at {@link TowerSite#vault}, on an accent block under a light. */
    private static void vault(ServerLevel level, TowerSite site, Palette p, BlockPos base) {
        BlockPos at = site.vault(base);
        set(level, at.m_7495_(), p.accent().m_49966_());
        set(level, at, Blocks.f_50087_.m_49966_());
        set(level, at.m_7494_(), p.light().m_49966_());
    }

    /** Seal a landing — every position of the plane becomes the gate block. */
    public static void closeGate(ServerLevel level, List<BlockPos> plane) {
        // Overwrites every position on the plane, whatever stands there.
        for (BlockPos at : plane) set(level, at, GATE.m_49966_());
    }

    /** Clear every gate block still standing on the plane. */
    public static void openGate(ServerLevel level, List<BlockPos> plane) {
        for (BlockPos at : plane) {
            // Only gate blocks are cleared, so anything else on the plane survives opening.
            if (level.m_8055_(at).m_60713_(GATE)) {
                set(level, at, Blocks.f_50016_.m_49966_());
            }
        }
    }

    private static void set(ServerLevel level, BlockPos at, BlockState state) {
        // Positions outside the level's height range are skipped silently, so a tower near either
        // limit is cut short instead of failing.
        if (at.m_123342_() < level.m_141937_() || at.m_123342_() >= level.m_151558_()) return;
        level.m_7731_(at, state, FLAGS);
    }
}
