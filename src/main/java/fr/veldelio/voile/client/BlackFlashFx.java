package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * Le Black Flash se *voit*. Plusieurs temps :
 * <ol>
 *   <li>cœur — une sphère d'encre au point d'impact, avec les premiers arcs ;</li>
 *   <li>le percuteur crépite — arcs électriques noir/carmin sur la cible ;</li>
 *   <li>explosion du coup — éclats, anneau au sol ;</li>
 *   <li>décharge résiduelle — une dernière salve d'arcs ;</li>
 *   <li>fallout — des particules qui retombent.</li>
 * </ol>
 * Tout est rendu en particules grosses et denses.
 */
public final class BlackFlashFx {
    private static final Vector3f INK = new Vector3f(0.03f, 0.01f, 0.05f);
    private static final Vector3f BLOOD = new Vector3f(0.86f, 0.08f, 0.11f);
    private static final Vector3f EMBER = new Vector3f(0.42f, 0.02f, 0.05f);

    private BlackFlashFx() {}

    /** Instant du tour, en ticks depuis le début de l'effet. */
    public static void tick(int elapsed, double x, double y, double z, boolean self, int chain) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // No level means no world to spawn into, so the whole stage is skipped.
        if (level == null) return;
        RandomSource r = level.f_46441_;
        // Each elapsed value fires one stage, so the caller must pass each tick once; from 9 on
        // nothing is drawn. chain scales the opening arcs and the burst: chain 0 gives 8 arcs and
        // 90 shards, chain 3 gives 14 arcs and 150 shards.
        switch (elapsed) {
            case 0 -> {
                core(level, r, x, y, z);
                bolts(level, r, x, y, z, 8 + chain * 2);
            }
            case 1, 2, 3 -> bolts(level, r, x, y, z, 5);
            case 4 -> {
                burst(level, r, x, y, z, chain);
                shockring(level, x, y, z);
            }
            case 5 -> bolts(level, r, x, y, z, 6);
            case 6, 7, 8 -> fallout(level, r, x, y, z);
            default -> {}
        }
    }

    /** Le cœur : une sphère d'encre et quelques particules au centre. */
    private static void core(ClientLevel level, RandomSource r, double x, double y, double z) {
        for (int i = 0; i < 70; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double b = r.m_188500_() * Math.PI;
            // The radius starts at 0.15 so the dust forms a shell-like cloud around the impact
            // rather than piling on the exact centre.
            double rad = 0.15 + r.m_188500_() * 0.5;
            double px = x + Math.sin(b) * Math.cos(a) * rad;
            double py = y + Math.cos(b) * rad;
            double pz = z + Math.sin(b) * Math.sin(a) * rad;
            level.m_7106_(new DustParticleOptions(INK, 2.2f + r.m_188501_()), px, py, pz, 0, 0, 0);
        }
        for (int i = 0; i < 3; i++) {
            level.m_7106_(ParticleTypes.f_123747_, x, y, z, 0, 0, 0);
        }
    }

    /**
     * Arcs électriques immobiles autour du point d'impact : des zigzags noir/carmin,
     * cassants, longs, qui partent du centre.
     * Nombre = force du Black Flash : petit coup, peu d'arcs ; grande chaîne, orage.
     */
    private static void bolts(ClientLevel level, RandomSource r, double x, double y, double z, int count) {
        for (int n = 0; n < count; n++) {
            // Direction aléatoire depuis le centre.
            double dx = r.m_188500_() * 2 - 1;
            double dy = r.m_188500_() * 2 - 1;
            double dz = r.m_188500_() * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A direction this short cannot be normalized reliably, so the arc is dropped and
            // fewer than count arcs appear.
            if (len < 1.0e-4) continue;
            dx /= len;
            dy /= len;
            dz /= len;
            double px = x;
            double py = y;
            double pz = z;
            // At least 5 segments; each one advances 0.45 along the direction, so an arc reaches
            // at least about 2.25 blocks before jitter.
            int segments = 5 + r.m_188503_(3);
            for (int s = 0; s < segments; s++) {
                // Prochain pas : allongé + écart latéral aléatoire → zigzag.
                double nx = px + dx * 0.45 + (r.m_188500_() - 0.5) * 0.55;
                double ny = py + dy * 0.45 + (r.m_188500_() - 0.5) * 0.55;
                double nz = pz + dz * 0.45 + (r.m_188500_() - 0.5) * 0.55;
                // Le segment brûle en quelques particules serrées.
                for (int i = 0; i < 4; i++) {
                    // t takes 0, 0.25, 0.5 and 0.75 and never 1, because the end point is the
                    // start of the next segment. The final end point gets its own particle after
                    // the loop.
                    double t = i / 4.0;
                    double lx = px + (nx - px) * t;
                    double ly = py + (ny - py) * t;
                    double lz = pz + (nz - pz) * t;
                    level.m_7106_(new DustParticleOptions(INK, 1.7f), lx, ly, lz, 0, 0, 0);
                    if (r.m_188503_(3) == 0) {
                        level.m_7106_(new DustParticleOptions(BLOOD, 0.9f), lx, ly, lz, 0, 0, 0);
                    }
                }
                // The next segment must start where this one ended, or the arc would break into
                // pieces.
                px = nx;
                py = ny;
                pz = nz;
            }
            level.m_7106_(ParticleTypes.f_175830_, px, py, pz, 0, 0, 0);
        }
    }

    /** L'explosion : éclats d'encre dans toutes les directions, volume lourd. */
    private static void burst(ClientLevel level, RandomSource r, double x, double y, double z, int chain) {
        int count = 90 + chain * 20;
        for (int i = 0; i < count; i++) {
            // Direction sphérique aléatoire.
            double a = r.m_188500_() * Math.PI * 2;
            double b = r.m_188500_() * Math.PI;
            double speed = 0.25 + r.m_188500_() * 0.75;
            double vx = Math.sin(b) * Math.cos(a) * speed;
            double vy = Math.cos(b) * speed;
            double vz = Math.sin(b) * Math.sin(a) * speed;
            // Every fourth shard is carmine: with chain 1 that is 28 of 110.
            level.m_7106_(new DustParticleOptions(i % 4 == 0 ? BLOOD : INK, 1.4f + r.m_188501_()),
                    x, y, z, vx, vy, vz);
        }
        for (int i = 0; i < 45; i++) {
            // A second, looser spray of 45 particles. Each axis gets its own random velocity, so
            // it fills a cube rather than a sphere.
            level.m_7106_(ParticleTypes.f_175830_, x, y, z,
                    (r.m_188500_() - 0.5) * 1.6, (r.m_188500_() - 0.5) * 1.6, (r.m_188500_() - 0.5) * 1.6);
        }
    }

    /** L'onde de choc au sol : un anneau qui s'étale. */
    private static void shockring(ClientLevel level, double x, double y, double z) {
        // 56 evenly spaced points, one every 2π/56 radians, so the ring has no gap.
        int points = 56;
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            double vx = Math.cos(a);
            double vz = Math.sin(a);
            // Les vitesses écartent l'anneau à mesure que les particules vieillissent.
            level.m_7106_(new DustParticleOptions(EMBER, 1.5f), x + vx * 0.3, y - 0.5, z + vz * 0.3,
                    vx * 0.7, 0.02, vz * 0.7);
            // Only the even points, 28 of them, get the faster 0.9 particle, so it runs ahead of
            // the 0.7 dust.
            if (i % 2 == 0) {
                level.m_7106_(ParticleTypes.f_175830_, x + vx * 0.3, y - 0.5, z + vz * 0.3,
                        vx * 0.9, 0.05, vz * 0.9);
            }
        }
    }

    /** Fallout : des particules retombent lentement autour de la cible, un peu de fumée monte. */
    private static void fallout(ClientLevel level, RandomSource r, double x, double y, double z) {
        // Called on three ticks, so this gives 24 falling particles and 9 rising ones in total.
        for (int i = 0; i < 8; i++) {
            level.m_7106_(ParticleTypes.f_123765_,
                    x + (r.m_188500_() - 0.5) * 1.8, y + (r.m_188500_() - 0.5) * 1.2,
                    z + (r.m_188500_() - 0.5) * 1.8, 0, -0.04, 0);
        }
        for (int i = 0; i < 3; i++) {
            level.m_7106_(ParticleTypes.f_123746_,
                    x + (r.m_188500_() - 0.5) * 1.2, y, z + (r.m_188500_() - 0.5) * 1.2, 0, 0.05, 0);
        }
    }
}
