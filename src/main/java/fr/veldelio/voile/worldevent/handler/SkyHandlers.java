package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Events that happen in the sky, or that change light and time. */
public final class SkyHandlers {

    private SkyHandlers() {}

    /** Turns the time to midnight at once, with a sound for every player. */
    public static final EventHandler ECLIPSE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // Midnight of the current day; only the overworld changes.
            EventUtil.midnight(e.overworld(), 0L);
            for (ServerPlayer p : e.players()) {
                p.m_6330_(SoundEvents.f_12563_, SoundSource.WEATHER, 0.6f, 0.5f);
            }
        }
    };

    /** Sets the time to midnight of the next new-moon night, keeping the day count. */
    public static final EventHandler NUIT_SANS_LUNE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            long day = e.overworld().m_46468_() / 24000L;
            EventUtil.midnight(e.overworld(), (4L - day % 8L + 8L) % 8L);
        }
    };

    /** Daylight that refuses to set. */
    public static final EventHandler NUIT_BLANCHE = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            // Once evening comes, wind the clock back to day time 5000.
            ServerLevel level = e.overworld();
            // t is the position within the 24000-tick cycle.
            long t = level.m_46468_() % 24000L;
            // Subtracting t − 5000 lands on 5000 within the same cycle. For example, 35500 gives t
            // 11500, and 35500 − 6500 = 29000. This runs every tick, so t never passes 11001.
            if (t > 11000L) level.m_8615_(level.m_46468_() - (t - 5000L));
        }
    };

    /** Meteors fall near random players standing under open sky. */
    public static final EventHandler CIEL_FENDU = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            ServerLevel level = e.overworld();

            // Impacts whose telegraph has run out.
            for (CompoundTag due : EventUtil.due(e)) {
                if (EventUtil.kindOf(due) != METEOR) continue;
                impact(level, EventUtil.posOf(due), e);
            }

            if (e.elapsed() % 30 != 0) return;
            ServerPlayer target = e.randomPlayer();
            // Targets for which m_45527_ is false at their position get no meteor this round.
            if (target == null || !target.m_9236_().m_45527_(target.m_20183_())) return;

            BlockPos spot = EventUtil.groundNear(level, target.m_20183_(), 6, 26, e.random());
            telegraph(level, spot);
            // The impact follows the telegraph 40 ticks later.
            EventUtil.schedule(e, spot, 40, METEOR);
        }
    };

    /**
     * This tag marks scheduled entries as meteors; other kinds are skipped.
     */
    private static final int METEOR = 1;

    /** Particle column and a warning sound where it will land. */
    private static void telegraph(ServerLevel level, BlockPos spot) {
        // Twelve puffs rise from offset 0 to 22 in steps of 2.
        for (int y = 0; y < 24; y += 2) {
            level.m_8767_(ParticleTypes.f_123744_, spot.m_123341_() + 0.5, spot.m_123342_() + y,
                    spot.m_123343_() + 0.5, 2, 0.3, 0.3, 0.3, 0.01);
        }
        level.m_5594_(null, spot, SoundEvents.f_11932_, SoundSource.WEATHER, 2.0f, 0.4f);
    }

    /** Explosion, a relined crater, and sometimes a loot chest. */
    private static void impact(ServerLevel level, BlockPos centre, ActiveEvent e) {
        level.m_254849_(null, centre.m_123341_() + 0.5, centre.m_123342_() + 0.5, centre.m_123343_() + 0.5, 2.5f,
                Level.ExplosionInteraction.MOB);
        // Lower half-sphere: the rim is lined, the inside cleared. Air and unbreakable blocks are skipped.
        int r = 3;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= 0; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    // With r = 3 and dy ≤ 0, only the lower half of the ball is touched.
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    BlockPos b = centre.m_7918_(dx, dy, dz);
                    BlockState s = level.m_8055_(b);
                    if (s.m_60795_() || s.m_60800_(level, b) < 0) continue;
                    // The rim is where the squared distance is above 4 and at most 9. (0,-3,0) at
                    // 9 is lined, while (0,-2,0) at 4 is cleared.
                    boolean rim = dx * dx + dy * dy + dz * dz > (r - 1) * (r - 1);
                    level.m_46597_(b, rim ? Blocks.f_50080_.m_49966_() : Blocks.f_50016_.m_49966_());
                }
        // Placed after the loop, so the loop never overwrites it.
        level.m_46597_(centre.m_6625_(r - 1), Blocks.f_50450_.m_49966_());
        // A chest appears one time in three, also after the loop.
        if (e.random().nextInt(3) == 0) EventUtil.lootChest(level, centre.m_6625_(r - 2), 2, e.random());
    }

    /** Wind from the west: falling players drift east and fall slower, projectiles drift. */
    public static final EventHandler VENT_OUEST = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            ServerLevel level = e.overworld();
            Set<Projectile> pushed = new HashSet<>();
            for (ServerPlayer p : e.players()) {
                // Falling players are pushed east and their fall is slowed.
                if (!p.m_20096_() && !p.m_21255_() && p.m_20184_().f_82480_ < 0.0) {
                    Vec3 v = p.m_20184_();
                    p.m_20334_(v.f_82479_ + 0.02, Math.max(v.f_82480_, -0.08), v.f_82481_);
                    p.f_19864_ = true;
                    p.m_183634_();
                }
                // Projectiles drift with it.
                for (Projectile a : level.m_45976_(Projectile.class, p.m_20191_().m_82400_(32))) {
                    if (!pushed.add(a)) continue;
                    Vec3 v = a.m_20184_();
                    // Sideways jitter stays within ±0.01.
                    a.m_20334_(v.f_82479_ + WIND, v.f_82480_, v.f_82481_ + (e.random().nextDouble() - 0.5) * 0.02);
                }
            }
        }
    };

    private static final double WIND = 0.035;

    /** Ash falls on exposed victims: one block kind nearby is cleared and snow layers pile up. */
    public static final EventHandler NEIGE_DE_CENDRES = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            if (e.elapsed() % 20 != 0) return;
            ServerLevel level = e.overworld();
            for (ServerPlayer p : e.victims()) {
                if (!p.m_9236_().m_45527_(p.m_20183_())) continue;
                // A 40-tick effect refreshed every 20 ticks never lapses.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, true, false));
                // Six random spots near the player; snow grows to at most four layers.
                for (int i = 0; i < 6; i++) {
                    BlockPos at = EventUtil.groundNear(level, p.m_20183_(), 1, 12, e.random());
                    BlockState below = level.m_8055_(at.m_7495_());
                    BlockState here = level.m_8055_(at);
                    // Only the first matching branch runs for each spot.
                    if (here.m_60713_(Blocks.f_50083_)) {
                        level.m_46597_(at, Blocks.f_50016_.m_49966_());
                    } else if (here.m_60795_() && below.m_60783_(level, at.m_7495_(), Direction.UP)) {
                        level.m_46597_(at, Blocks.f_50125_.m_49966_());
                    } else if (here.m_60713_(Blocks.f_50125_)) {
                        int layers = here.m_61143_(SnowLayerBlock.f_56581_);
                        // Layers stop at 4 and are never added beyond that.
                        if (layers < 4) level.m_46597_(at, here.m_61124_(
                                SnowLayerBlock.f_56581_, layers + 1));
                    }
                }
            }
        }
    };
}
