/*
 * Runs a three-phase boss whose phase is recomputed from its health fraction on every call of
 * m_8024_, with phase, smash charge and core-open flag held in synched entity data so the public
 * getters can read them. Each call first updates the phase, the boss bar's player list, the arena
 * hold and any pending collapse zones, then, if a live target exists, runs that phase's attack
 * routine; these routines share the countdown timers and the swipe cooldown. Players who come
 * close to the arena center are recorded as engaged and are moved back inside when they cross its
 * radius, and the boss is also kept inside. On death, every player on the bar is rewarded, and the
 * arena center is saved to and read from NBT.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketSyncVoile;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.world.VoileData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le Gardien du Seuil — fleau de grade 2.
 * <p>
 * Trois phases selon la vie restante:
 * <ul>
 *   <li>Phase 1 — « Poing de garde »: pression au corps-a-corps et frappe de
 *       sol en anneaux.</li>
 *   <li>Phase 2 — « Marche du voile passe »: teleportation + zones
 *       d'effondrement qui forcent les joueurs a bouger.</li>
 *   <li>Phase 3 — « Porte scellee »: le noyau s'ouvre par alternance,
 *       entre deux frappes de sol.</li>
 * </ul>
 * Arene: les joueurs engages sont tenus a ~20 blocs du centre.
 */
public class GardienDuSeuil extends Curse {

    /**
     * Holds 1, 2 or 3, written only by updatePhase from the health fraction and read by phase() to
     * pick the attack routine.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(GardienDuSeuil.class, EntityDataSerializers.f_135028_);
    /**
     * 0 means no smash is charging; 1 starts a charge, and tickCharge counts it up to SMASH_CHARGE
     * and then fires the shockwave.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(GardienDuSeuil.class, EntityDataSerializers.f_135028_);
    /**
     * True only while a phase-3 window is open (windowLeft above 0); every phase change resets it
     * to false.
     */
    private static final EntityDataAccessor<Boolean> OPEN =
            SynchedEntityData.m_135353_(GardienDuSeuil.class, EntityDataSerializers.f_135035_);

    /**
     * Measured horizontally from the block center of arenaCenter(); holdArena derives its
     * thresholds from it: engage under 18, wall particles from 17, pull back beyond 20, release
     * beyond 26.
     */
    public static final double ARENA_RADIUS = 20.0;

    /**
     * These counts are calls of the routines that decrement them: a smash is armed after
     * SMASH_INTERVAL countdown calls and fires on the 45th charge call.
     */
    private static final int SMASH_CHARGE = 45;
    private static final int SMASH_INTERVAL = 150;
    private static final double SMASH_RADIUS = 9.0;
    private static final int BLINK_INTERVAL = 75;
    private static final int ZONE_INTERVAL = 40;
    /**
     * A zone bursts on the 30th tickZones call after it is added, because each call lowers the
     * fuse by one and it bursts when the fuse reaches 0.
     */
    private static final int ZONE_FUSE = 30;
    private static final double ZONE_RADIUS = 2.6;
    /**
     * Open and closed times for phase 3: windows last 50 calls and the next opens 130 calls after
     * the previous one closes.
     */
    private static final int WINDOW_INTERVAL = 130;
    private static final int WINDOW_LENGTH = 50;

    /**
     * RGB components in the 0..1 range, used as dust particle colors.
     */
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);
    private static final Vector3f VEIL = new Vector3f(0.29f, 0.06f, 0.33f);

    /**
     * updateBar fills this bar with nearby players, and that same player list receives the
     * announcements and the death rewards.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
            Component.m_237115_("voile.boss.gardien_du_seuil"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Immutable, so tickZones builds a new Zone with the lowered fuse on each call instead of
     * mutating one.
     */
    private record Zone(double x, double y, double z, int fuse) {}
    private final List<Zone> zones = new ArrayList<>();
    /** Joueurs entres dans l'arene — seuls eux y sont tenus. */
    private final Set<UUID> engaged = new HashSet<>();
    /**
     * While null, the center is the boss's own block, so the boss can never be outside the radius
     * and is never moved back.
     */
    private BlockPos arena;

    private int smashTimer = SMASH_INTERVAL;
    private int blinkTimer = BLINK_INTERVAL;
    private int zoneTimer = ZONE_INTERVAL;
    private int windowTimer = WINDOW_INTERVAL;
    /**
     * Calls left in the open window; 0 means the core is closed and windowTimer counts down.
     */
    private int windowLeft;
    /**
     * Lowered only inside swipe, so it pauses on any call where swipe is not reached.
     */
    private int swingCooldown;

    public GardienDuSeuil(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 60;
        this.bar.m_7003_(true);
        this.bar.m_7006_(true);
        m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22284_, 6.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starting synched values: phase 1, no charge, core closed.
        this.f_19804_.m_135372_(PHASE, 1);
        this.f_19804_.m_135372_(CHARGE, 0);
        this.f_19804_.m_135372_(OPEN, false);
    }

    @Override
    protected void m_8099_() {
        // Pas de WaterAvoidingRandomStroll: le Gardien tient l'arene.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 2; }
    /**
     * The same amount is granted to every rewarded player on death through Leveling.grant.
     */
    @Override public int voileXp() { return 2000; }
    /** Les recompenses vont a tout le groupe, dans la mort du boss. */
    @Override public boolean paysKillerDirectly() { return false; }
    @Override public boolean isBoss() { return true; }
    @Override protected Vector3f auraColor() { return GOLD; }
    @Override protected int auraInterval() { return 4; }
    @Override protected float auraSize() { return 1.6F; }

    // ---- etat public ------------------------------------------------------

    public int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    /** 0..1 — avancement de la frappe de sol chargee. */
    public float chargeRatio() {
        // Example: CHARGE 9 gives 9/45 = 0.2. tickCharge resets the value to 0 in the same call
        // that would push it past 45, so the ratio stays within 0..1.
        return this.f_19804_.m_135370_(CHARGE) / (float) SMASH_CHARGE;
    }

    public boolean isCoreOpen() {
        return this.f_19804_.m_135370_(OPEN);
    }

    public BlockPos arenaCenter() {
        // Falls back to the boss's current block position when no center has been set.
        return this.arena != null ? this.arena : this.m_20183_();
    }

    /** Pose le centre d'arene; sans lui, le centre suit la position du boss. */
    public void setArenaCenter(BlockPos center) {
        this.arena = center;
    }

    // ---- boucle -----------------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();

        // updatePhase runs before updateBar so the bar color matches a phase changed in this same
        // call; holdArena and tickZones run before the target check, so zones still burst and
        // players are still held when there is no target.
        updatePhase();
        updateBar(level);
        holdArena(level);
        tickZones(level);

        LivingEntity target = this.m_5448_();
        // With no target, navigation stops and any charge is dropped, so an interrupted smash does
        // not fire later; smashTimer keeps its current value.
        if (target == null || !target.m_6084_()) {
            this.m_21573_().m_26573_();
            this.f_19804_.m_135381_(CHARGE, 0);
            return;
        }
        this.m_21563_().m_24960_(target, 30f, 30f);

        // Any value other than 1 or 2 falls through to the phase-3 routine.
        switch (phase()) {
            case 1 -> tickFist(level, target);
            case 2 -> tickStep(level, target);
            default -> tickThreshold(level, target);
        }
    }

    // ---- transitions ------------------------------------------------------

    private void updatePhase() {
        // Example with 220 max health: 150 gives 0.68, so phase 1; 145 gives 0.659, so phase 2; 72
        // gives 0.327, so phase 3. Because the phase is recomputed each call, healing above a
        // threshold also moves it back.
        float hp = this.m_21223_() / this.m_21233_();
        int wanted = hp > 0.66f ? 1 : hp > 0.33f ? 2 : 3;
        if (wanted == phase()) return;
        this.f_19804_.m_135381_(PHASE, wanted);
        this.f_19804_.m_135381_(CHARGE, 0);
        this.f_19804_.m_135381_(OPEN, false);
        // Each change restarts the smash countdown and drops pending zones so they never burst.
        // windowTimer is set to 65, so the first phase-3 window opens after half the usual wait.
        smashTimer = SMASH_INTERVAL;
        zones.clear();
        windowTimer = 65;
        windowLeft = 0;

        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_8767_(new DustParticleOptions(VEIL, 3.0f),
                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 140, 2.0, 2.0, 2.0, 0.08);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.4f, 1.3f);
        // The translation key gets the phase number appended, for example voile.boss.phase2.
        announce("voile.boss.phase" + wanted);
    }

    private void updateBar(ServerLevel level) {
        bar.m_142711_(this.m_21223_() / this.m_21233_());
        bar.m_6451_(phase() >= 3 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.PURPLE);
        // Squared range (784) compared with squared distances, so no square root is needed.
        double range = 28.0 * 28.0;
        // Iterates a copy because players are removed from the bar inside the loop.
        for (ServerPlayer p : new ArrayList<>(bar.m_8324_())) {
            if (p.m_9236_() != level || p.m_20280_(this) > range || !p.m_6084_()) bar.m_6539_(p);
        }
        // Adds every live player in this level within 28 blocks, so the bar list, and with it the
        // reward list, tracks who is currently near.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            if (p.m_9236_() == level && p.m_6084_() && p.m_20280_(this) <= range) bar.m_6543_(p);
        }
    }

    /** Engagement: seuls les joueurs entres dans l'arene y sont tenus; creatif et spectateurs exclus. */
    private void holdArena(ServerLevel level) {
        BlockPos c = arenaCenter();
        double cx = c.m_123341_() + 0.5, cz = c.m_123343_() + 0.5;

        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Players in another level, or matching either of the two flag checks, are skipped
            // without changing their engaged state.
            if (p.m_9236_() != level || p.m_7500_() || p.m_5833_()) continue;
            // A dead player loses engaged status, so after respawning they are not pulled back
            // until they come within 18 blocks again.
            if (!p.m_6084_()) { engaged.remove(p.m_20148_()); continue; }

            double dx = p.m_20185_() - cx, dz = p.m_20189_() - cz;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Engagement starts under 18 blocks from the center; once engaged, a player stays
            // engaged until death or leaving beyond 26.
            if (dist < ARENA_RADIUS - 2.0) engaged.add(p.m_20148_());   // il a cherche le combat
            if (!engaged.contains(p.m_20148_())) continue;
            // Beyond 26 blocks the player is released instead of being pulled back; between 20 and
            // 26 blocks they are still moved back inside.
            if (dist > 26.0) { engaged.remove(p.m_20148_()); continue; } // depart lointain: il peut revenir

            // Well inside the arena (under 17 blocks) nothing is drawn or enforced.
            if (dist < ARENA_RADIUS - 3.0) continue;
            // Draws 9 columns of 4 dust puffs, 0.9 apart in height, on the circle at angles within
            // ±0.22 rad of the player's bearing, showing the wall section nearest them.
            double angle = Math.atan2(dz, dx);
            for (int i = -4; i <= 4; i++) {
                double a = angle + i * 0.055;
                for (int h = 0; h < 4; h++) {
                    level.m_8767_(new DustParticleOptions(VEIL, 1.8f),
                            cx + Math.cos(a) * ARENA_RADIUS, p.m_20186_() + h * 0.9,
                            cz + Math.sin(a) * ARENA_RADIUS, 1, 0, 0, 0, 0);
                }
            }
            // Example: an engaged player at distance 21 and bearing 0 is moved to cx + 18.8 at the
            // same height and z = cz, with velocity zeroed and f_19864_ set.
            if (dist > ARENA_RADIUS) {
                double r = ARENA_RADIUS - 1.2;
                p.m_6021_(cx + Math.cos(angle) * r, p.m_20186_(), cz + Math.sin(angle) * r);
                p.m_20256_(Vec3.f_82478_);
                p.f_19864_ = true;
                p.m_5661_(Component.m_237115_("voile.boss.sealed")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
            }
        }

        // Le boss lui-meme est garde en arene
        double bx = this.m_20185_() - cx, bz = this.m_20189_() - cz;
        double bd = Math.sqrt(bx * bx + bz * bz);
        // Beyond 19 blocks the boss is moved to 18 blocks along its own bearing, keeping its
        // height.
        if (bd > ARENA_RADIUS - 1.0) {
            double r = ARENA_RADIUS - 2.0;
            double a = Math.atan2(bz, bx);
            this.m_6021_(cx + Math.cos(a) * r, this.m_20186_(), cz + Math.sin(a) * r);
        }
    }

    // ---- P1 — Poing de garde ----------------------------------------------

    private void tickFist(ServerLevel level, LivingEntity target) {
        // While charging, the boss neither moves nor swipes, and smashTimer does not count down.
        if (tickCharge(level, 10.0f)) return;
        this.m_21573_().m_5624_(target, 1.0);
        swipe(target);
        // Arms a smash every 150 non-charging calls; CHARGE 1 makes the next call enter
        // tickCharge.
        if (--smashTimer <= 0) {
            smashTimer = SMASH_INTERVAL;
            this.f_19804_.m_135381_(CHARGE, 1);
        }
    }

    /** Chargement de la frappe de sol. @return true tant qu'il charge (il ne bouge pas). */
    private boolean tickCharge(ServerLevel level, float damage) {
        int c = this.f_19804_.m_135370_(CHARGE);
        if (c <= 0) return false;
        // Writes c + 1 before the threshold check, so when c reaches 45 the value is at once reset
        // to 0 and the shockwave fires in that call.
        this.f_19804_.m_135381_(CHARGE, c + 1);
        this.m_21573_().m_26573_();
        level.m_8767_(new DustParticleOptions(GOLD, 1.4f), this.m_20185_(), this.m_20186_() + 3.2,
                this.m_20189_(), 4, 0.5, 0.3, 0.5, 0.01);
        // Plays a rising sound at c = 10, 20, 30 and 40; for example c = 20 gives pitch 0.5 +
        // 20/45 ≈ 0.94.
        if (c % 10 == 0) {
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_144106_,
                    SoundSource.HOSTILE, 1.2f, 0.5f + c / (float) SMASH_CHARGE);
        }
        if (c >= SMASH_CHARGE) {
            this.f_19804_.m_135381_(CHARGE, 0);
            shockwave(level, damage);
        }
        return true;
    }

    /** La frappe de sol: trois anneaux de poussiere, degats sur tout ce qui est dans le rayon. */
    private void shockwave(ServerLevel level, float damage) {
        for (int ring = 1; ring <= 3; ring++) {
            // Ring radii are 3, 6 and 9 blocks, with 34, 48 and 62 evenly spaced points.
            double r = SMASH_RADIUS * ring / 3.0;
            int points = 20 + ring * 14;
            for (int i = 0; i < points; i++) {
                double a = i * Math.PI * 2.0 / points;
                level.m_8767_(new DustParticleOptions(GOLD, 1.6f),
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.2,
                        this.m_20189_() + Math.sin(a) * r, 1, 0, 0.05, 0, 0);
            }
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.6f);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 1.0f, 0.5f);

        // The box is widened by 9 blocks horizontally and 4 vertically, then each entity is
        // checked against a squared distance of 81, so only entities within 9 blocks of the boss
        // are hit.
        AABB box = this.m_20191_().m_82377_(SMASH_RADIUS, 4.0, SMASH_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, this::isPrey)) {
            if (e.m_20280_(this) > SMASH_RADIUS * SMASH_RADIUS) continue;
            e.m_6469_(this.m_269291_().m_269333_(this), damage);
            // Direction from the boss to the entity, normalized; its negated x and z components go
            // into the 1.4-strength knockback call.
            Vec3 push = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            e.m_147240_(1.4, -push.f_82479_, -push.f_82481_);
        }
    }

    // ---- P2 — Marche du voile passe ---------------------------------------

    private void tickStep(ServerLevel level, LivingEntity target) {
        // Phase 2 movement comes only from blinkTo; the boss does not path toward the target.
        this.m_21573_().m_26573_();   // il ne marche plus: il glisse
        if (--blinkTimer <= 0) {
            blinkTimer = BLINK_INTERVAL;
            blinkTo(level, target);
        }
        if (--zoneTimer <= 0) {
            zoneTimer = ZONE_INTERVAL;
            // The zone is fixed at the target's position at this moment, so a target who moves off
            // that spot before the fuse ends is not hit.
            zones.add(new Zone(target.m_20185_(), target.m_20186_(), target.m_20189_(), ZONE_FUSE));
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.HOSTILE, 0.9f, 0.7f);
        }
        swipe(target);
    }

    private void blinkTo(ServerLevel level, LivingEntity target) {
        // Reapparait a 4.5 blocs de la cible, de son propre cote; abandonne si l'endroit est bloque
        Vec3 side = this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(4.5);
        Vec3 spot = new Vec3(target.m_20185_() + side.f_82479_, target.m_20186_(), target.m_20189_() + side.f_82481_);
        // The boss's bounding box is shifted to the spot and checked for collisions; if it is
        // blocked the blink is skipped, and since blinkTimer is already reset the next try is 75
        // calls later.
        if (!level.m_45756_(this, this.m_20191_().m_82383_(spot.m_82546_(this.m_20182_())))) return;

        level.m_8767_(new DustParticleOptions(VEIL, 2.4f), this.m_20185_(), this.m_20186_() + 1.6,
                this.m_20189_(), 60, 0.8, 1.4, 0.8, 0.05);
        this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        level.m_8767_(new DustParticleOptions(VEIL, 2.4f), this.m_20185_(), this.m_20186_() + 1.6,
                this.m_20189_(), 60, 0.8, 1.4, 0.8, 0.05);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    /** Zones d'effondrement: 1.5s de signal au sol, puis degats + projection. */
    private void tickZones(ServerLevel level) {
        if (zones.isEmpty()) return;
        List<Zone> next = new ArrayList<>(zones.size());
        for (Zone z : zones) {
            int fuse = z.fuse() - 1;
            if (fuse > 0) {
                // Signal: le cercle au sol s'epaissit a l'approche de l'explosion
                float ratio = 1f - fuse / (float) ZONE_FUSE;
                int points = 10 + (int) (ratio * 14f);
                for (int i = 0; i < points; i++) {
                    double a = i * Math.PI * 2.0 / points;
                    level.m_8767_(new DustParticleOptions(GOLD, 0.9f + ratio),
                            z.x() + Math.cos(a) * ZONE_RADIUS, z.y() + 0.15,
                            z.z() + Math.sin(a) * ZONE_RADIUS, 1, 0, 0, 0, 0);
                }
                next.add(new Zone(z.x(), z.y(), z.z(), fuse));
            } else {
                burst(level, z);
            }
        }
        // Replaces the list wholesale; zones that burst in this call are left out of next.
        zones.clear();
        zones.addAll(next);
    }

    private void burst(ServerLevel level, Zone z) {
        level.m_8767_(ParticleTypes.f_123813_, z.x(), z.y() + 0.4, z.z(), 3, 0.6, 0.2, 0.6, 0);
        level.m_8767_(new DustParticleOptions(GOLD, 2.2f), z.x(), z.y() + 0.4, z.z(),
                50, 1.2, 0.5, 1.2, 0.08);
        level.m_5594_(null, BlockPos.m_274561_(z.x(), z.y(), z.z()), SoundEvents.f_11913_,
                SoundSource.HOSTILE, 1.0f, 1.5f);

        // The hit box is a 5.2-block square from 1 below to 3 above the zone's height, with no
        // extra distance filter, so its corners also hit.
        AABB box = new AABB(z.x() - ZONE_RADIUS, z.y() - 1.0, z.z() - ZONE_RADIUS,
                z.x() + ZONE_RADIUS, z.y() + 3.0, z.z() + ZONE_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, this::isPrey)) {
            // Each entity hit takes 8 damage and gets 0.5 added to its upward velocity.
            e.m_6469_(this.m_269291_().m_269333_(this), 8.0f);
            e.m_20256_(e.m_20184_().m_82520_(0, 0.5, 0));
            e.f_19864_ = true;
        }
    }

    // ---- P3 — Porte scellee -----------------------------------------------

    private void tickThreshold(ServerLevel level, LivingEntity target) {
        // The window advances before the charge check, so an open window keeps counting down even
        // while a smash charges.
        tickWindow(level);
        if (tickCharge(level, 8.0f)) return;
        this.m_21573_().m_5624_(target, 0.85);
        swipe(target);
        // The && means smashTimer counts down only while the core is closed; the interval here is
        // 170 calls.
        if (windowLeft == 0 && --smashTimer <= 0) {
            smashTimer = SMASH_INTERVAL + 20;
            this.f_19804_.m_135381_(CHARGE, 1);
        }
    }

    /** Le noyau s'ouvre par petites fenetres. */
    private void tickWindow(ServerLevel level) {
        if (windowLeft > 0) {
            windowLeft--;
            level.m_8767_(new DustParticleOptions(GOLD, 1.8f), this.m_20185_(), this.m_20186_() + 1.35,
                    this.m_20189_(), 5, 0.4, 0.3, 0.4, 0.02);
            // The window closes on the call where windowLeft reaches 0, setting OPEN back to
            // false.
            if (windowLeft == 0) {
                this.f_19804_.m_135381_(OPEN, false);
                level.m_5594_(null, this.m_20183_(), SoundEvents.f_12055_,
                        SoundSource.HOSTILE, 1.3f, 0.6f);
            }
            return;
        }
        // windowTimer drops only while the core is closed, so a cycle is 50 open calls plus 130
        // closed calls, 180 in all.
        if (--windowTimer > 0) return;
        windowTimer = WINDOW_INTERVAL;
        windowLeft = WINDOW_LENGTH;
        this.f_19804_.m_135381_(OPEN, true);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 1.5f, 1.6f);
        level.m_8767_(new DustParticleOptions(GOLD, 2.6f), this.m_20185_(), this.m_20186_() + 1.35,
                this.m_20189_(), 60, 0.7, 0.7, 0.7, 0.06);
        announce(Component.m_237110_("voile.boss.core_open",
                        new Object[]{Component.m_237117_("key.voile.flux")})
                .m_130940_(ChatFormatting.GOLD));
    }

    // ---- attaque de base (toutes phases) ----------------------------------

    private void swipe(LivingEntity target) {
        if (swingCooldown > 0) { swingCooldown--; return; }
        // A squared distance of 13 allows hits within about 3.6 blocks.
        if (this.m_20280_(target) > 13.0) return;
        // At least 25 calls of swipe pass between hits, in every phase.
        swingCooldown = 25;
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_7327_(target);
    }

    // ---- helpers ----------------------------------------------------------

    /** Qui le Gardien frappe: tout sauf lui-meme et les autres Curse. */
    private boolean isPrey(LivingEntity e) {
        return e != this && !(e instanceof Curse);
    }

    private void announce(String key) {
        announce(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD));
    }

    private void announce(Component msg) {
        // Only players on the bar receive the message, which is shown through the m_5661_ call
        // with its flag set to true.
        for (ServerPlayer p : bar.m_8324_()) p.m_5661_(msg, true);
    }

    // ---- mort: recompenses ------------------------------------------------

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Returns early when f_46443_ is set, so the rest runs only where the level can be cast to
        // ServerLevel.
        if (this.m_9236_().f_46443_) return;

        ServerLevel level = (ServerLevel) this.m_9236_();
        VoileData data = VoileData.get(level.m_7654_());
        // The result, stored as first, decides below whether the boss data is sent to all players
        // and the server-wide message is broadcast.
        boolean first = data.markBossDefeated("gardien_du_seuil");

        // A slayer is recorded only when the source's entity is a server player with the progress
        // capability; its technique id is stored.
        if (source.m_7639_() instanceof ServerPlayer killer) {
            VoileCapabilities.progressOf(killer)
                    .ifPresent(p -> data.rememberSlayer("gardien_du_seuil", p.getTechnique().id()));
        }

        // Fragments, points et xp a tout le groupe
        for (ServerPlayer p : new ArrayList<>(bar.m_8324_())) {
            IVoileProgress prog = VoileCapabilities.progressOf(p).orElse(null);
            if (prog != null) {
                // Adds 300 fragments and the configured skill points, then sends the updated
                // progress to that player.
                prog.addFragments(300);
                prog.addSkillPoints(VoileConfig.CFG.skillPointsPerBoss.get());
                VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
            }
            Leveling.grant(p, voileXp());
        }

        // Le linceul se dechire
        level.m_8767_(new DustParticleOptions(GOLD, 3.0f), this.m_20185_(), this.m_20186_() + 1.5,
                this.m_20189_(), 220, 2.5, 2.5, 2.5, 0.12);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.5,
                this.m_20189_(), 80, 2.0, 2.0, 2.0, 0.15);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_144103_, SoundSource.HOSTILE, 2.0f, 0.5f);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.6f, 0.7f);

        if (first) {
            VoileNetwork.toAll(level.m_7654_(), new PacketSyncVoile(data));
            level.m_7654_().m_6846_().m_240416_(
                    Component.m_237110_("voile.boss.first_kill",
                            new Object[]{Component.m_237115_("voile.boss.gardien_du_seuil")})
                            .m_130940_(ChatFormatting.GOLD), false);
        }
        // Runs after the reward loop, because that loop reads the bar's player list.
        bar.m_7706_();
        engaged.clear();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Called before super, so the bar and engaged set are cleared whatever the removal reason.
        bar.m_7706_();
        engaged.clear();
        super.m_142687_(reason);
    }

    // ---- boss: comportements fixes ----------------------------------------

    public boolean m_6785_(double distance) { return false; }
    public boolean m_6072_() { return false; }
    public boolean m_6094_() { return false; }
    protected SoundEvent m_7515_() { return SoundEvents.f_144112_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144105_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_144103_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The center is written only when set; m_7378_ reads it back only if ArenaX exists, so an
        // unset center stays null after reload and keeps following the boss.
        if (arena != null) {
            tag.m_128405_("ArenaX", arena.m_123341_());
            tag.m_128405_("ArenaY", arena.m_123342_());
            tag.m_128405_("ArenaZ", arena.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ArenaX")) {
            arena = new BlockPos(tag.m_128451_("ArenaX"), tag.m_128451_("ArenaY"), tag.m_128451_("ArenaZ"));
        }
    }
}
