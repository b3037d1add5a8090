package fr.veldelio.voile.dungeon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Le lieu d'une faille : à quel emplacement elle se loge, quel rang elle porte.
 * Tout est façoné par la seed du monde, si bien que la carte du donjon s'écrit une fois pour
 * toutes sur une graine donnée.
 *
 * <p>Quadrillage : le Voile se découpe en cellules de {@link #REGION} chunks. Chaque cellule
 * peut abriter au plus une faille ; le hash décide si elle l'abrite, où, et dans quelle
 * direction elle s'étend. Le rang et le nombre de salles suivent l'anneau.</p>
 */
public record DungeonSite(int chunkX, int chunkZ, int tier, int direction, int rooms) {

    /** Côté d'une cellule, en chunks. */
    public static final int REGION = 8;
    /** Anneau minimal pour qu'une faille apparaisse. */
    public static final int MIN_RING = 5;

    /** Côté d'une salle ordinaire, en blocs. */
    public static final int ROOM = 15;
    /** Hauteur d'une salle ordinaire. */
    public static final int ROOM_H = 7;
    /** Côté de la salle du souverain. */
    public static final int BOSS_ROOM = 21;
    /**
     * fullBox adds 4 blocks of margin above this height.
     */
    public static final int BOSS_ROOM_H = 11;
    /** Longueur d'un couloir entre deux salles. */
    public static final int CORRIDOR = 7;
    /** Largeur des couloirs. */
    public static final int CORRIDOR_W = 3;
    /** Profondeur du floor central sous la surface. */
    public static final int DEPTH = 26;

    /** Les quatre directions où le donjon prend racine. */
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    public String key() {
        // The key depends only on the chunk coordinates, for example "3:-5". A forced site on the
        // same chunk shares the key.
        return chunkX + ":" + chunkZ;
    }

    public ChunkPos chunk() {
        return new ChunkPos(chunkX, chunkZ);
    }

    /** Direction horizontale cardinale dans laquelle s'enchaînent les salles. */
    public int dx() {
        // floorMod maps any int, including negative ones, onto 0..3. Direction 0 gives (1,0),
        // which is +X, and 1 gives +Z.
        return DIRS[Math.floorMod(direction, 4)][0];
    }

    public int dz() {
        return DIRS[Math.floorMod(direction, 4)][1];
    }

    // --- Quadrillage du Voile ---

    /** Le donjon (s'il y en a un) caché dans la cellule ({@code regionX}, {@code regionZ}), au rang imposé par le circle. */
    public static DungeonSite forRegion(long worldSeed, int regionX, int regionZ, int ring) {
        // Rings 0..4 never hold a site.
        if (ring < MIN_RING) return null;
        long h = hash(worldSeed, regionX, regionZ);
        // Une cellule sur trois reste vide.
        if (Math.floorMod(h, 3) == 0) return null;

        // Each choice reads a different bit window of the hash. The 0..7 offset keeps the site
        // inside its own cell: region 2 spans chunks 16..23.
        int offsetX = Math.floorMod(h >> 8, REGION);
        int offsetZ = Math.floorMod(h >> 16, REGION);
        int direction = Math.floorMod(h >> 24, 4);

        int tier = tierFor(ring);
        int rooms = 4 + tier;   // 4 salles, plus une par rang

        return new DungeonSite(regionX * REGION + offsetX, regionZ * REGION + offsetZ, tier, direction, rooms);
    }

    /** Le rang d'une faille selon l'anneau où elle se trouve. */
    public static int tierFor(int ring) {
        // Rings 5–9 give tier 1, 10–14 tier 2, 15–20 tier 3, and 21 or more tier 4.
        if (ring >= 21) return 4;
        if (ring >= 15) return 3;
        if (ring >= 10) return 2;
        return 1;
    }

    private static long hash(long seed, int x, int z) {
        // Multiplication binds tighter than ^, and x and z are widened to long before multiplying.
        // The same seed and cell always give the same value.
        long h = seed ^ x * 341873128712L ^ z * 132897987541L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        // Clearing the sign bit makes every result non-negative.
        return h & Long.MAX_VALUE;
    }

    // --- Géométrie du donjon ---

    /** Centre de surface de la faille (au-dessus du trou d'accès). */
    public BlockPos surfaceCentre(int surfaceY) {
        return new BlockPos(chunk().m_151390_(), surfaceY, chunk().m_151393_());
    }

    /** Centre du floor central, {@link #DEPTH} blocs sous la surface. */
    public BlockPos floorCentre(int surfaceY) {
        return new BlockPos(chunk().m_151390_(), surfaceY - DEPTH, chunk().m_151393_());
    }

    public boolean isBossRoom(int index) {
        return index == rooms - 1;
    }

    public int roomSize(int index) {
        return isBossRoom(index) ? BOSS_ROOM : ROOM;
    }

    public int roomHeight(int index) {
        return isBossRoom(index) ? BOSS_ROOM_H : ROOM_H;
    }

    /** Distance horizontale, en blocs depuis le centre du floor, jusqu'au centre de la salle numéro {@code index}. */
    public int roomDistance(int index) {
        // Integer halves are 15/2 = 7 and 21/2 = 10. Index 0 sits at 13, and each later ordinary
        // room adds 21. With 5 rooms the boss room lands at 76 + 7 + 7 + 10 = 100.
        int d = 6 + ROOM / 2;            // du centre du floor au centre de la première salle
        for (int i = 1; i <= index; i++) {
            d += roomSize(i - 1) / 2 + CORRIDOR + roomSize(i) / 2;
        }
        return d;
    }

    public BlockPos roomCentre(BlockPos floor, int index) {
        int d = roomDistance(index);
        return floor.m_7918_(dx() * d, 0, dz() * d);
    }

    /** La boîte intérieure d'une salle, du niveau du floor jusqu'à sa hauteur. */
    public AABB roomBox(BlockPos floor, int index) {
        BlockPos c = roomCentre(floor, index);
        int half = roomSize(index) / 2;
        // The +1 on the upper bounds makes a 15-room span exactly 15 blocks, from c-7 through c+7.
        return new AABB(c.m_123341_() - half, c.m_123342_() , c.m_123343_() - half,
                c.m_123341_() + half + 1, c.m_123342_() + roomHeight(index), c.m_123343_() + half + 1);
    }

    /** Toute l'emprise du donjon. */
    public AABB fullBox(BlockPos floor) {
        // With 5 rooms the reach is 100 + 21 = 121. The second box extends 21 blocks either side
        // of that point, from 4 below the floor to 4 above BOSS_ROOM_H.
        int reach = roomDistance(rooms - 1) + BOSS_ROOM;
        AABB box = new AABB(floor).m_82400_(12.0);   // marge autour du floor central
        return box.m_82367_(new AABB(floor.m_123341_() + dx() * reach - BOSS_ROOM, floor.m_123342_() - 4,
                floor.m_123343_() + dz() * reach - BOSS_ROOM, floor.m_123341_() + dx() * reach + BOSS_ROOM,
                floor.m_123342_() + BOSS_ROOM_H + 4, floor.m_123343_() + dz() * reach + BOSS_ROOM));
    }

    /**
     * Les positions d'un mur de voile de 4 de haut, posé en travers d'un couloir, juste devant la
     * salle {@code roomIndex}.
     */
    public List<BlockPos> gatePlane(BlockPos floor, int roomIndex) {
        BlockPos c = roomCentre(floor, roomIndex);
        int half = roomSize(roomIndex) / 2;
        // Milieu du couloir qui mène à cette salle.
        BlockPos mouth = c.m_7918_(-dx() * (half + 1), 0, -dz() * (half + 1));
        List<BlockPos> out = new ArrayList<>(12);
        for (int side = -1; side <= 1; side++) {        // travers le couloir, perpendiculaire à la marche
            // (dz, -dx) is the walking direction turned 90°. Sides -1..1 span the 3-wide corridor,
            // and heights 1..4 give 12 positions.
            int px = dz() * side;
            int pz = -dx() * side;
            for (int y = 1; y <= 4; y++) out.add(mouth.m_7918_(px, y, pz));
        }
        return out;
    }
}
