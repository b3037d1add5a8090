package fr.veldelio.voile.tower;

import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.world.VoileSeals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Chasseur de sceaux et patron des chantiers : balaie les parages des heritiers,
 * dresse les bastions dans les sceaux brises, et avance les chantiers d'un pas
 * a chaque tick.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class TowerManager {

    /** Distance maximale (blocs) entre un heritier et un sceau pris en compte. */
    private static final double RANGE = 96.0;
    private static final int SCAN_INTERVAL = 40;
    private static final int STEPS_PER_TICK = 1;

    private static final Map<String, TowerInstance> ACTIVE = new HashMap<>();
    private static final Deque<Runnable> BUILD_QUEUE = new ArrayDeque<>();

    private TowerManager() { }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so everything here runs once per server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;

        // Les chantiers avancent meme sans joueur a proximite.
        for (int i = 0; i < STEPS_PER_TICK && !BUILD_QUEUE.isEmpty(); i++)
            BUILD_QUEUE.poll().run();

        Iterator<Map.Entry<String, TowerInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            TowerInstance tower = it.next().getValue();
            // An instance returns false after resetting from standing empty. Its bar is hidden
            // before removal, and a later scan recreates it.
            if (!tower.tick()) { tower.dispose(); it.remove(); }
        }

        // Seal scan every 40 ticks, 2 s.
        if (event.getServer().m_129921_() % SCAN_INTERVAL == 0)
            scan(event.getServer().m_129783_());
    }

    /** Cherche, autour de chaque heritier, les sceaux brises qui attendent leur tour. */
    private static void scan(ServerLevel level) {
        VoileData veil = VoileData.get(level.m_7654_());
        if (!veil.isAscended()) return;
        TowerData data = TowerData.get(level.m_7654_());

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            ChunkPos here = p.m_146902_();
            // Regions de 24 chunks, un sceau par region.
            int regionX = Math.floorDiv(here.f_45578_, 24);
            int regionZ = Math.floorDiv(here.f_45579_, 24);
            // Checking the 3x3 regions around the heir catches seals just across a region border.
            for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
                for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
                    consider(level, veil, data, p,
                            VoileSeals.sealOf(veil.sealSeed(), rx, rz));
                }
            }
        }
    }

    private static void consider(ServerLevel level, VoileData veil, TowerData data,
                                 ServerPlayer p, ChunkPos seal) {
        if (seal == null || !veil.isBrokenSeal(seal)) return;
        double dx = seal.m_151390_() - p.m_20185_(), dz = seal.m_151393_() - p.m_20189_();
        // Comparing squared distances avoids the square root: 96 blocks compares against 9216.
        if (dx * dx + dz * dz > RANGE * RANGE) return;

        TowerSite site = TowerSite.of(seal, veil.sealTier(seal));
        if (!data.isBuilt(site)) {
            raise(level, data, site, p);
            return;
        }
        // Bastion deja bati : on le reactive s'il n'est pas actif.
        ACTIVE.computeIfAbsent(site.key(),
                k -> new TowerInstance(site, level, site.base(data.baseOf(site))));
    }

    /** Choisit la hauteur d'assise et met la construction en file. */
    private static void raise(ServerLevel level, TowerData data, TowerSite site,
                              ServerPlayer witness) {
        BlockPos ground = level.m_5452_(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(site.chunk().m_151390_(), 0, site.chunk().m_151393_()));
        // The base sits on the surface, but never lower than 8 above the level's lower bound.
        int base = Math.max(ground.m_123342_(), level.m_141937_() + 6 + 2);
        // Room kept for the tower: 8 blocks a floor plus 10, so 6 floors need 58 below the upper
        // bound.
        int span = site.floors() * 8 + 10;
        base = Math.min(base, level.m_151558_() - span);

        // Marked built before queueing, so the next scan takes the built branch instead of
        // queueing the tower twice.
        data.markBuilt(site, base);
        BUILD_QUEUE.addAll(TowerBuilder.steps(level, site, base));
        // A copy is needed because base is reassigned and the lambda can capture only an
        // effectively final local.
        final int finalBase = base;
        // Une fois la tour construite, le marchand s'installe et l'instance demarre.
        BUILD_QUEUE.add(() -> {
            BastionMerchants.ensure(level, site, site.base(finalBase));
            ACTIVE.computeIfAbsent(site.key(),
                    k -> new TowerInstance(site, level, site.base(finalBase)));
        });

        witness.m_5661_(Component.m_237110_(
                "voile.tower.risen", site.tier())
                .m_130940_(ChatFormatting.GOLD), false);
        level.m_5594_(null, site.base(base), SoundEvents.f_11736_,
                SoundSource.AMBIENT, 2.0f, 0.5f);
        VoileMod.LOG.info("Bastion dresse en {} (rang {}, {} etages)",
                site.key(), site.tier(), site.floors());
    }

    /** Annonce a tout le serveur qu'un bastion est tombe. */
    public static void announce(ServerLevel level, TowerSite site, boolean first) {
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237110_(first ? "voile.tower.announce_first"
                                : "voile.tower.announce",
                        site.tier(), site.chunk().f_45578_, site.chunk().f_45579_)
                        .m_130940_(ChatFormatting.GOLD), false);
    }

    /** Le sceau le plus proche de {@code from}. */
    public static ChunkPos nearestSeal(ServerLevel level, BlockPos from) {
        VoileData veil = VoileData.get(level.m_7654_());
        // Null until the veil has ascended.
        if (!veil.isAscended()) return null;
        return VoileSeals.nearest(veil.sealSeed(), veil.origin(), new ChunkPos(from));
    }

    /** Dresse un bastion tout de suite, ici. */
    public static TowerSite forceHere(ServerPlayer p, int tier) {
        ServerLevel level = p.m_284548_();
        TowerSite site = TowerSite.of(p.m_146902_(), tier);
        TowerData data = TowerData.get(level.m_7654_());
        int base = Math.max(p.m_146904_(), level.m_141937_() + 6 + 2);
        base = Math.min(base, level.m_151558_() - site.floors() * 8 - 10);
        data.markBuilt(site, base);
        // Built at once rather than through the queue. put replaces any instance already held for
        // this key.
        TowerBuilder.build(level, site, base);
        BastionMerchants.ensure(level, site, site.base(base));
        TowerInstance previous = ACTIVE.put(site.key(), new TowerInstance(site, level, site.base(base)));
        if (previous != null) previous.dispose();
        return site;
    }

    /**
     * Returns a copy, so callers cannot alter the map.
     */
    public static List<String> active() { return new ArrayList<>(ACTIVE.keySet()); }

    /** Avant la sauvegarde finale, les chantiers en file sont acheves. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        while (!BUILD_QUEUE.isEmpty()) BUILD_QUEUE.poll().run();
    }

    /** Fermeture : les tours actives sont oubliees (barres de boss comprises). */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    public static void clear() {
        // Bars are disposed before the map is cleared so no player keeps a stale bar. Pending
        // build steps are dropped too.
        ACTIVE.values().forEach(TowerInstance::dispose);
        ACTIVE.clear();
        BUILD_QUEUE.clear();
    }
}
