package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * RONCE — L'ANIMATEUR (Grade 4, stationnaire).
 * À intervalles fixes, elle PULSE : jusqu'à six Fléaux blessés dans un rayon de
 * 12 blocs (hors boss et autres Ronces) se GUÉRISSENT et sont reliés à elle par
 * des VRILLES (fines particules liant {@code Ronce} aux mobs qu'elle soigne).
 *
 * Stationnaire : immobile (vitesse 0), ne se laisse pas pousser et ignore les chutes.
 */
public class Ronce extends Curse {

    private static final EntityDataAccessor<Integer> TETHERS =
            SynchedEntityData.m_135353_(Ronce.class, EntityDataSerializers.f_135028_);

    private static final double REACH = 12.0D;
    private static final int PULSE_INTERVAL = 40; // guérison à intervalles fixes
    private static final float HEAL = 2.0F;       // ~1 cœur / pulse / Fléau tenu
    private static final int MAX_TETHERS = 6;

    private static final Vector3f THORN = new Vector3f(0.24F, 0.42F, 0.20F);

    public Ronce(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TETHERS, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, (float) REACH));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override public int grade() { return 4; }
    @Override protected Vector3f auraColor() { return THORN; }
    @Override protected int auraInterval() { return 10; }

    /** Part de vrilles tenues (0..1) — rendu info joueur. */
    public float tetherRatio() {
        // For example, 3 tethers gives 0.5. It stays within 0..1 because pulse never stores more
        // than MAX_TETHERS.
        return this.f_19804_.m_135370_(TETHERS) / (float) MAX_TETHERS;
    }

    // Jardinière immobile : ni poussée, ni dégâts de chute.
    @Override public boolean m_6094_() { return false; }
    /**
     * Empty bodies, so entity collisions neither push it nor let it push others.
     */
    @Override protected void m_7324_(Entity entity) { }
    @Override protected void m_6138_() { }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        // Server-only (the client returns above). A pulse fires each time the tick count is a
        // multiple of 40.
        if (this.f_19797_ % PULSE_INTERVAL == 0) pulse();
    }

    /** Soigne les Fléaux blessés alentour (plafonné) et les bande de vrilles. */
    private void pulse() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The filter skips itself, dead mobs, other Ronces (two Ronces never heal each other),
        // bosses and anything at full health. When more than six qualify, list order decides who
        // is healed.
        List<Curse> kin = level.m_6443_(Curse.class,
                this.m_20191_().m_82400_(REACH),
                c -> c != this && c.m_6084_() && !(c instanceof Ronce)
                        && !c.isBoss() && c.m_21223_() < c.m_21233_());

        int sewn = 0;
        for (Curse curse : kin) {
            // At most MAX_TETHERS heals per pulse. Any other wounded Curse waits for a later
            // pulse.
            if (sewn >= MAX_TETHERS) break;
            curse.m_5634_(HEAL);
            vine(level, curse);
            sewn++;
        }
        // Written on every pulse, so the synced count drops back to 0 when no one nearby is
        // wounded.
        this.f_19804_.m_135381_(TETHERS, sewn);
        if (sewn > 0) {
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_144241_,
                    SoundSource.HOSTILE, 0.8F, 0.6F);
        }
    }

    /** Vrille : une ligne de particules vertes entre Ronce et le Fléau soigné. */
    private void vine(ServerLevel level, Curse target) {
        // The line runs from 60% of Ronce's height to the healed mob's mid-height.
        Vec3 from = this.m_20182_().m_82520_(0, this.m_20206_() * 0.6, 0);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        // About two particles per block, with at least 6 steps. Example: 12 blocks apart gives 24
        // steps and 25 particles, both ends included.
        int steps = (int) Math.max(6, from.m_82554_(to) * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, i / (double) steps);
            level.m_8767_(new DustParticleOptions(THORN, 0.7F),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12580_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11988_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_144068_; }
}
