package fr.veldelio.voile.dungeon;

import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.network.PacketDungeonState;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.world.VoileData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Le maître des failles. Il surveille les circles débloqués autour de chaque joueur,
 * creuse les donjons à la demande, fait vivre ceux qui sont actifs, et tient le serveur
 * au courant.
 *
 * <p>Les donjons ne poussent jamais : on pose la structure dans une file, quelques étapes
 * à la fois, pour qu'un grand chantier ne gèle pas le serveur, puis on le constate au
 * registre {@link DungeonData}. Cela fait, et seulement alors, on l'éveille.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class DungeonManager {

    /** Distance maximale, en blocs, entre un joueur et une faille pour qu'elle s'éveille. */
    private static final double BUILD_RANGE = 120.0;
    /** Toutes les 2 s environ (40 ticks), on regarde si de nouveaux circles se sont ouverts. */
    private static final int SCAN_INTERVAL = 40;
    /** Étapes de construction exécutées par tick serveur. */
    private static final int STEPS_PER_TICK = 2;

    /** Donjons actifs, par clé de site. */
    private static final Map<String, DungeonInstance> ACTIVE = new HashMap<>();
    /** Les étapes de construction encore à exécuter, en attente de leur tour. */
    private static final Deque<Runnable> BUILD_QUEUE = new ArrayDeque<>();
    /** Clés des sites dont la construction attend encore dans la file. */
    private static final Set<String> BUILDING = new HashSet<>();

    public static final int REACH = 2;

    public static final int DOWSER_REACH = 2;

    private DungeonManager() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire at both START and END, so this filter makes the body run once
        // per tick. A null server skips the tick entirely.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;

        // Exécute quelques étapes de construction en attente.
        for (int i = 0; i < STEPS_PER_TICK && !BUILD_QUEUE.isEmpty(); i++) {
            // This caps building at STEPS_PER_TICK (2) queued steps per tick, whatever one carve
            // enqueued.
            BUILD_QUEUE.poll().run();
        }

        // Fait vivre chaque donjon actif et retire ceux qui sont terminés.
        var it = ACTIVE.entrySet().iterator();
        // Removal goes through the iterator so ACTIVE can shrink while it is being walked. An
        // instance is disposed before it leaves the map.
        while (it.hasNext()) {
            DungeonInstance d = it.next().getValue();
            boolean alive = d.tick();
            if (!alive || d.finished()) {
                d.dispose();
                it.remove();
            }
        }

        // The region scan runs only when this value is a multiple of SCAN_INTERVAL (40).
        if (event.getServer().m_129921_() % SCAN_INTERVAL == 0) {
            scan(event.getServer().m_129783_());
        }
    }

    /** Cherche, autour de chaque joueur, les circles débloqués abritant une faille. */
    private static void scan(ServerLevel level) {
        VoileData veil = VoileData.get(level.m_7654_());
        DungeonData data = DungeonData.get(level.m_7654_());

        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            ChunkPos here = player.m_146902_();
            // floorDiv keeps negative chunks in the right cell. With REGION 8, chunk -1 falls in
            // region -1, not 0.
            int rx = Math.floorDiv(here.f_45578_, DungeonSite.REGION);
            int rz = Math.floorDiv(here.f_45579_, DungeonSite.REGION);
            // Fenêtre 3×3 de régions : large, mais bon marché (un hash par cellule).
            for (int dxr = -1; dxr <= 1; dxr++) for (int dzr = -1; dzr <= 1; dzr++) {
                consider(level, veil, data, player, rx + dxr, rz + dzr);
            }
        }
    }

    private static void consider(ServerLevel level, VoileData veil, DungeonData data,
                                 ServerPlayer player, int regionX, int regionZ) {
        // L'anneau se mesure au milieu de la cellule.
        ChunkPos probe = new ChunkPos(regionX * DungeonSite.REGION + 4, regionZ * DungeonSite.REGION + 4);
        // The probe is chunk offset 4 of an 8-chunk cell, so region -1 is probed at chunk -4.
        int ring = veil.ring(probe);
        DungeonSite site = DungeonSite.forRegion(level.m_7328_(), regionX, regionZ, ring);
        if (site == null) return;

        ChunkPos chunk = site.chunk();
        // A site whose chunk is still locked is skipped even when the player is in range.
        if (!veil.isUnlocked(chunk)) return;                 // circle encore scellé : invisible

        // La faille doit être assez proche du joueur.
        double dx = chunk.m_151390_() - player.m_20185_();
        double dz = chunk.m_151393_() - player.m_20189_();
        // Squared distances avoid a square root. 120 blocks compares as 14400.
        if (dx * dx + dz * dz > BUILD_RANGE * BUILD_RANGE) return;
        if (BUILDING.contains(site.key())) return;           // chantier encore en cours

        // computeIfAbsent means several players scanning the same built site never create a second
        // instance.
        if (!data.isBuilt(site)) {
            carve(level, data, site, player);            // premier éveil : la faille se creuse
        } else if (!data.isCleared(site)) {
            // Déjà construite : on la ré-éveille si elle n'est plus active ; vaincue, elle dort.
            ACTIVE.computeIfAbsent(site.key(), k -> new DungeonInstance(site, level, site.floorCentre(data.surfaceOf(site))));
        }
    }

    /**
     * Premier éveil d'une faille : on pose la structure, on déclare son passage au registre,
     * et l'on avertit.
     */
    private static void carve(ServerLevel level, DungeonData data, DungeonSite site, ServerPlayer witness) {
        BlockPos ground = level.m_5452_(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(site.chunk().m_151390_(), 0, site.chunk().m_151393_()));
        int surfaceY = ground.m_123342_();
        // This clamp keeps floorCentre (surfaceY - DEPTH) at least 20 blocks above
        // level.m_141937_().
        surfaceY = Math.max(surfaceY, level.m_141937_() + DungeonSite.DEPTH + 20); // tient dans le monde

        // The site is recorded as built only once every block is placed. Until then it is held in
        // BUILDING, so later scans neither carve it again nor awaken it early.
        BUILDING.add(site.key());
        BUILD_QUEUE.addAll(DungeonBuilder.steps(level, site, surfaceY));
        // Et l'instance s'ouvre juste après que dernier bloc ait été posé : on la met dans la file.
        final int finalY = surfaceY;
        // This entry sits behind every build step of this site in the FIFO queue. The instance
        // therefore starts only after the whole structure is placed.
        BUILD_QUEUE.add(() -> {
            BUILDING.remove(site.key());
            data.markBuilt(site, finalY);
            ACTIVE.computeIfAbsent(site.key(),
                    k -> new DungeonInstance(site, level, site.floorCentre(finalY)));
        });

        witness.m_5661_(Component.m_237110_("voile.dungeon.found", site.tier())
                .m_130940_(ChatFormatting.DARK_PURPLE), false);
        level.m_5594_(null, site.surfaceCentre(surfaceY), SoundEvents.f_12288_,
                SoundSource.AMBIENT, 0.8f, 0.6f);
        VoileMod.LOG.info("Faille taillee en {} (rang {})", site.key(), site.tier());
    }

    /** Le souverain est tombé : la faille est notée vaincue et le Voile le proclame à tous. */
    public static void markCleared(ServerLevel level, DungeonSite site) {
        DungeonData.get(level.m_7654_()).markCleared(site);
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237110_("voile.dungeon.announce", site.tier())
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
    }

    /** Plus proche faille autour d'un point. */
    public static DungeonSite nearest(ServerLevel level, BlockPos from) {
        // The default radius of 2 searches a 5×5 block of 25 cells. Lock state is not checked
        // here.
        return nearest(level, from, 2);
    }

    /** Plus proche faille dans un quadrillage de {@code regionRadius} cellules autour d'un point. */
    public static DungeonSite nearest(ServerLevel level, BlockPos from, int regionRadius) {
        VoileData veil = VoileData.get(level.m_7654_());
        ChunkPos here = new ChunkPos(from);
        int rx = Math.floorDiv(here.f_45578_, DungeonSite.REGION);
        int rz = Math.floorDiv(here.f_45579_, DungeonSite.REGION);
        DungeonSite best = null;
        double bestD = Double.MAX_VALUE;
        for (int dxr = -regionRadius; dxr <= regionRadius; dxr++) for (int dzr = -regionRadius; dzr <= regionRadius; dzr++) {
            ChunkPos probe = new ChunkPos((rx + dxr) * DungeonSite.REGION + 4, (rz + dzr) * DungeonSite.REGION + 4);
            DungeonSite site = DungeonSite.forRegion(level.m_7328_(), rx + dxr, rz + dzr, veil.ring(probe));
            if (site == null) continue;
            double dx = site.chunk().m_151390_() - from.m_123341_();
            double dz = site.chunk().m_151393_() - from.m_123343_();
            double d = dx * dx + dz * dz;
            // The comparison is strict, so on a tie the first cell visited wins. The result is
            // null when no cell holds a site.
            if (d < bestD) { bestD = d; best = site; }
        }
        return best;
    }

    /** Force la création d'une faille sur place, au rang voulu. */
    public static DungeonSite forceHere(ServerPlayer player, int tier) {
        ServerLevel level = player.m_284548_();
        ChunkPos here = player.m_146902_();
        // The tier is clamped to 1..4, and rooms follow the same 4 + tier rule as forRegion.
        // Direction 0 extends along +X.
        DungeonSite site = new DungeonSite(here.f_45578_, here.f_45579_, Math.max(1, Math.min(4, tier)),
                0, 4 + Math.max(1, Math.min(4, tier)));
        DungeonData data = DungeonData.get(level.m_7654_());
        int surfaceY = Math.max(player.m_146904_(), level.m_141937_() + DungeonSite.DEPTH + 20);
        data.markBuilt(site, surfaceY);
        DungeonInstance previous = ACTIVE.remove(site.key());
        if (previous != null) previous.dispose();
        DungeonBuilder.build(level, site, surfaceY);     // ici tout de suite, sans passer par la file
        // put replaces any instance already stored under this chunk key.
        ACTIVE.put(site.key(), new DungeonInstance(site, level, site.floorCentre(surfaceY)));
        return site;
    }

    /** Clés des donjons actuellement vivants. */
    public static List<String> active() {
        // This returns a copy, so callers cannot alter ACTIVE through the list.
        return new ArrayList<>(ACTIVE.keySet());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    public static void clear() {
        ACTIVE.values().forEach(DungeonInstance::dispose);
        ACTIVE.clear();
        // Pending steps are dropped too, including the activation entries queued by carve.
        BUILD_QUEUE.clear();
        BUILDING.clear();
    }

    /** Efface l'état du donjon côté client pour ce joueur. */
    public static void leave(ServerPlayer player) {
        // Sends a state whose first flag is false, with every other field zero.
        VoileNetwork.toPlayer(player, new PacketDungeonState(false, 0, 0, 0, (byte) 0, 0, 0));
    }
}
