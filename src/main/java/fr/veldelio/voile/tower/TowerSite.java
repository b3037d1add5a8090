package fr.veldelio.voile.tower;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Gabarit d'une tour : toutes les positions sont calculées à partir du
 * quartier porteur et de la base (centre du quartier, au niveau du sol).
 * Le nombre d'étages dépend de la rareté ({@link #floorsFor(int)}).
 *
 * <p>Pure : ne touche ni au monde ni aux registres.</p>
 *
 * @param chunkX quartier porteur
 * @param chunkZ idem
 * @param tier   rareté, de 1 à 4
 * @param floors nombre d'étages
 */
public record TowerSite(int chunkX, int chunkZ, int tier, int floors) {

    /** Demi-largeur horizontale d'un étage : 13 blocs de côté. */
    public static final int HALF = 6;
    /** Hauteur d'un étage, en blocs. */
    public static final int FLOOR_H = 8;
    /** Index de l'étage du parvis : la base. */
    public static final int PARVIS = 0;
    /** Largeur de la cage d'escalier ; sert aussi d'écart entre les étals. */
    public static final int STAIR = 3;
    public static final int FOOTING = HALF;

    /** Clé textuelle du site : le quartier suffit. */
    public String key() {
        // The key holds only the chunk coordinates, so two sites on the same chunk share a key
        // whatever their tier. For example, chunk (3, -2) gives "3:-2".
        return chunkX + ":" + chunkZ;
    }

    public ChunkPos chunk() {
        return new ChunkPos(chunkX, chunkZ);
    }

    /** Site du quartier {@code seal} ; la rareté est bornée à 1–4. */
    public static TowerSite of(ChunkPos seal, int tier) {
        // Clamps the tier first and derives floors from the clamped value. Tier 0 becomes 1 (6
        // floors), and tier 9 becomes 4 (9 floors).
        int rank = Math.max(1, Math.min(4, tier));
        return new TowerSite(seal.f_45578_, seal.f_45579_, rank, floorsFor(rank));
    }

    /** Nombre d'étages : 5 + rareté (bornée à 1–4). */
    public static int floorsFor(int tier) {
        // Gives 6 to 9 floors. An out-of-range tier is clamped, so 7 gives 5 + 4 = 9.
        return 5 + Math.max(1, Math.min(4, tier));
    }

    /** Base de la tour : centre du quartier, à l'altitude {@code surfaceY}. */
    public BlockPos base(int surfaceY) {
        // Uses the chunk's middle block, 8 blocks in from its minimum corner. Chunk x 0 gives
        // block x 8.
        return new BlockPos(chunk().m_151390_(), surfaceY, chunk().m_151393_());
    }

    /** Centre de l'étage {@code index} (0 = le parvis). */
    public BlockPos floorCentre(BlockPos base, int index) {
        // Floors are stacked every 8 blocks. Index 2 sits at base y + 16. The index is not
        // bounds-checked against floors.
        return base.m_7918_(0, index * FLOOR_H, 0);
    }

    /** Vrai pour le dernier étage. */
    public boolean isTop(int index) {
        // Floor indexes run from 0 to floors - 1.
        return index == floors - 1;
    }

    /** Boîte d'un étage : 13×13 blocs, du sol jusque sous le plafond. */
    public AABB floorBox(BlockPos base, int index) {
        BlockPos c = floorCentre(base, index);
        // The box's maximum edge is exclusive, so +1 on x and z covers all 13 blocks. Centre x 8
        // gives 2 to 15, which is blocks 2 to 14. The height stops at FLOOR_H - 1, leaving out the
        // floor's top block layer.
        return new AABB(c.m_123341_() - HALF, c.m_123342_(), c.m_123343_() - HALF,
                c.m_123341_() + HALF + 1, c.m_123342_() + FLOOR_H - 1, c.m_123343_() + HALF + 1);
    }

    /** Emprise totale : le quartier entier, de sous la base jusqu'à un étage
     *  au-dessus du sommet. */
    public AABB fullBox(BlockPos base) {
        ChunkPos chunk = chunk();
        // The box covers the whole 16×16 chunk, from base - 8 up to (floors + 1) × 8 above the
        // base. Tier 1 at y 64 spans y 56 to 120.
        return new AABB(chunk.m_45604_(), base.m_123342_() - HALF - 2, chunk.m_45605_(),
                chunk.m_45608_() + 1, base.m_123342_() + floors * FLOOR_H + FLOOR_H, chunk.m_45609_() + 1);
    }

    /** Coin nord-ouest (x et z minimaux) de l'étage {@code index}. */
    public BlockPos stairCorner(BlockPos base, int index) {
        BlockPos c = floorCentre(base, index);
        return new BlockPos(c.m_123341_() - HALF, c.m_123342_(), c.m_123343_() - HALF);
    }

    /** Les neuf blocs de la trémie d'escalier de l'étage, au niveau du sol. */
    public List<BlockPos> gatePlane(BlockPos base, int index) {
        BlockPos corner = stairCorner(base, index);
        List<BlockPos> out = new ArrayList<>(9);
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) {
                // Offsets 1 to 3 from the corner are the same cells as inStairwell's -5 to -3 from
                // the centre. The x loop is outer, so the list is ordered by x, then z.
                out.add(new BlockPos(corner.m_123341_() + 1 + dx, corner.m_123342_(), corner.m_123343_() + 1 + dz));
            }
        }
        return out;
    }

    /** Vrai si (dx, dz), relatifs au centre, tombent dans la cage d'escalier. */
    public static boolean inStairwell(int dx, int dz) {
        // Covers offsets -5 to -3 on both axes. These match gatePlane's cells only while STAIR is
        // 3, because gatePlane's loop bounds are fixed at 3.
        return dx >= -HALF + 1 && dx <= -HALF + STAIR && dz >= -HALF + 1 && dz <= -HALF + STAIR;
    }

    /** Trois étals au rez-de-chaussée, le long du mur sud. */
    public BlockPos[] stalls(BlockPos base) {
        BlockPos c = floorCentre(base, 0);
        // The stalls sit at x -3, 0 and +3 from the centre, one block above the floor, at z +5,
        // which is one block inside the south edge at +6.
        return new BlockPos[] {
                new BlockPos(c.m_123341_() - STAIR, c.m_123342_() + 1, c.m_123343_() + HALF - 1),
                new BlockPos(c.m_123341_(), c.m_123342_() + 1, c.m_123343_() + HALF - 1),
                new BlockPos(c.m_123341_() + STAIR, c.m_123342_() + 1, c.m_123343_() + HALF - 1),
        };
    }

    /** Porte d'entrée, devant le mur nord du rez-de-chaussée. */
    public BlockPos door(BlockPos base) {
        BlockPos c = floorCentre(base, 0);
        // z = centre - 7 is one block beyond the north edge at -6, so the door lies outside
        // floorBox.
        return new BlockPos(c.m_123341_(), c.m_123342_() + 1, c.m_123343_() - HALF - 1);
    }

    /** Un bloc au-dessus du centre du dernier étage. */
    public BlockPos vault(BlockPos base) {
        // Tier 1 at base y 64 gives top index 5, so the vault is at y 64 + 40 + 1 = 105.
        return floorCentre(base, floors - 1).m_7918_(0, 1, 0);
    }
}
