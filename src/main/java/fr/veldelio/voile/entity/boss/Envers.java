/*
 * Envers is a boss mob that copies the technique of the player it is set against, syncs that
 * choice to clients and scales its stats from that player's level. The mirrored technique falls
 * into one of six families, and applyFamily turns that family into a knockback, fire, root, plain
 * strike, drain or disarm effect on whoever is hit. fight drives two tick counters: the ranged
 * echo from phase 2 and, once onPhaseChange opens the domain in phase 3, a pulse around a fixed
 * centre. Defeat grants the fighters a second slot and a first-kill item, and the mirror and
 * domain state are written to and read back from NBT.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.technique.TechniqueState;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Envers — l'encre. Il porte la technique du héros. */
public class Envers extends VoileBoss {

    /**
     * Holds the ordinal of the mirrored technique so that clients see the same tint and name;
     * mirrored() turns it back into a Technique.
     */
    private static final EntityDataAccessor<Integer> MIRRORED =
            SynchedEntityData.m_135353_(Envers.class, EntityDataSerializers.f_135028_);

    private static final Vector3f INK = new Vector3f(0.06F, 0.05F, 0.09F);

    /**
     * Family codes returned by family() and switched on in applyFamily; GARDE is only reached
     * through applyFamily's default branch.
     */
    private static final int RECUL = 0, FEU = 1, ENTRAVE = 2, TRAIT = 3, DRAIN = 4, GARDE = 5;

    /**
     * Counts down once per fight call from phase 2 on, so the first echo fires 80 calls after that
     * phase begins.
     */
    private int echoTimer = 80;
    private int pulseTimer = 10;
    private boolean domainOpen;
    /**
     * Stays null until openDomain runs or a saved centre is loaded; pulse does nothing while it is
     * null.
     */
    private Vec3 domainCentre;

    public Envers(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 600;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 18)
                .m_22268_(Attributes.f_22284_, 16)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced slot at NONE so that mirrored() has a value before mirror() is ever
        // called.
        f_19804_.m_135372_(MIRRORED, Technique.NONE.ordinal());
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public String bossKey() { return "envers"; }
    @Override public String nameKey() { return "voile.boss.envers"; }
    @Override public double arenaRadius() { return 26.0; }
    @Override public int phaseCount() { return 4; }
    @Override public int fragmentsReward() { return 4000; }
    @Override public int voileXp() { return 25000; }
    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.PURPLE; }

    public Technique mirrored() {
        int i = f_19804_.m_135370_(MIRRORED);
        // An ordinal outside the enum's range falls back to NONE instead of throwing.
        return (i >= 0 && i < Technique.values().length) ? Technique.values()[i] : Technique.NONE;
    }

    /** Calé sur le héros qui le rencontre. */
    public void mirror(ServerPlayer model) {
        // Without a progress capability the boss keeps its default technique and base stats.
        IVoileProgress p = VoileCapabilities.progressOf(model).orElse(null);
        if (p == null) return;
        f_19804_.m_135381_(MIRRORED, p.getTechnique().ordinal());
        // The scale only grows past level 45, by 0.018 per level, capped at 2.2. Level 75 gives 1
        // + 30 × 0.018 = 1.54, so 924 and 27.72; the cap is reached from about level 112.
        double scale = Math.min(2.2, 1.0 + Math.max(0, p.getLevel() - 45) * 0.018);
        setAttribute(Attributes.f_22276_, 600 * scale);
        setAttribute(Attributes.f_22281_, 18 * scale);
        // Refills health to the new maximum, otherwise the boss would start below full after being
        // scaled up.
        m_21153_(m_21233_());
        m_6593_(Component.m_237110_("voile.boss.envers.of", new Object[]{model.m_5446_()}));
        m_20340_(true);
    }

    private void setAttribute(Attribute a, double v) {
        var inst = m_21051_(a);
        // Attributes the mob does not have are skipped silently.
        if (inst != null) inst.m_22100_(v);
    }

    /** Quelle famille se cache derrière sa technique. */
    private int family() {
        return switch (mirrored()) {
            case POUSSEE, REFLUX, BOOGIE_WOOGIE -> RECUL;
            case BRAISE, CENDRES, DEMANTELEMENT -> FEU;
            case FILAMENTS, LEST, GEL -> ENTRAVE;
            case ECLAT, CHAINE, VAISSEAUX, ILLIMITE -> TRAIT;
            case RUINE, MOISSON, AME_MALLEABLE, AMOUR_MAUDIT -> DRAIN;
            case ECHO, ANCRAGE, FRISSON, DIX_OMBRES -> GARDE;
            // Unlisted techniques, NONE included, fall back to the plain strike.
            default -> TRAIT;
        };
    }

    private Vector3f tint() {
        return mirrored() == Technique.NONE ? INK : mirrored().rgb();
    }

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        // Écho : à partir de la phase 2, il frappe le héros à distance.
        if (phase() >= 2 && --echoTimer <= 0) {
            // The interval shrinks with the phase: 60 in phase 2, 45 in phase 3 and 30 in phase 4,
            // never below 30.
            echoTimer = Math.max(30, 90 - phase() * 15);
            echo(level, target);
        }
        if (domainOpen && --pulseTimer <= 0) {
            // Phase 4 doubles the pulse rate, from every 10 calls to every 5.
            pulseTimer = phase() >= 4 ? 5 : 10;
            pulse(level);
        }
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        if (phase == 2) announce("voile.boss.envers.echo");
        // The domainOpen check keeps a domain restored from a save from being opened again.
        if (phase == 3 && !domainOpen) openDomain(level);
        if (phase == 4) {
            announce("voile.boss.envers.yours");
            for (ServerPlayer p : fighters()) p.m_6330_(SoundEvents.f_215771_, SoundSource.HOSTILE, 1.4F, 0.7F);
        }
    }

    /** Domaine — centré là où il se tient, sa technique y bat en continu. */
    private void openDomain(ServerLevel level) {
        domainOpen = true;
        domainCentre = m_20182_();
        announce("voile.boss.envers.domain");
        // 12000 ticks is ten minutes, with ambient and particle flags both off.
        m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 0, false, false));
        level.m_8767_(new DustParticleOptions(tint(), 3.4F),
                m_20185_(), m_20186_() + 2.0, m_20189_(), 260, 4.0, 3.0, 4.0, 0.1);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 2.0F, 0.7F);
        for (ServerPlayer p : fighters()) {
            p.m_213846_(Component.m_237110_("voile.boss.envers.explain",
                    new Object[]{Component.m_237115_(mirrored().nameKey())})
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** Le Champ d'Envers bat ici. */
    private void pulse(ServerLevel level) {
        if (domainCentre == null) return;
        final double r = 10.0;
        // The box only narrows the search; the filter below keeps entities within the 10-block
        // sphere by comparing squared distance against 100.
        AABB box = new AABB(domainCentre, domainCentre).m_82400_(r);
        for (int i = 0; i < 12; i++) {
            // Each of the 12 particles lands on the ring of radius 10 around the centre, at a
            // random height between 0 and 10.
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double h = level.f_46441_.m_188500_() * r;
            level.m_8767_(new DustParticleOptions(tint(), 2.0F),
                    domainCentre.f_82479_ + Math.cos(a) * r, domainCentre.f_82480_ + h, domainCentre.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e != this && e.m_6084_() && e.m_20238_(domainCentre) <= r * r)) {
            // Creative and spectator players are passed over by the domain.
            if (e instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) continue;
            applyFamily(level, e, 2.0F);
        }
    }

    /** L'Écho — une attaque isolée. */
    private void echo(ServerLevel level, LivingEntity target) {
        Vec3 from = m_20182_().m_82520_(0, 1.4, 0);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 step = to.m_82546_(from);
        // Two particles per block with a minimum of 6 steps; a target 10 blocks away gives 20
        // steps and 21 points, since i runs to steps inclusive.
        int steps = (int) Math.max(6, step.m_82553_() * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = from.m_82549_(step.m_82490_(i / (double) steps));
            level.m_8767_(new DustParticleOptions(tint(), 1.6F), pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
        }
        // The echo deals a base of 7, against 2 for a pulse, so by family it does 4.9, 7, 4.2,
        // 9.8, 7 or 3.5.
        applyFamily(level, target, 7.0F);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11862_, SoundSource.HOSTILE, 1.2F, 0.8F);
    }

    /** Ce que sa technique lui fait à celui qu'il touche. */
    private void applyFamily(ServerLevel level, LivingEntity e, float dmg) {
        var src = m_269291_().m_269104_(this, this);
        // Health is read before the switch so the drain heal is based on the damage actually taken
        // after armour and other reductions.
        float before = e.m_21223_();
        switch (family()) {
            case RECUL -> {
                Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                e.m_5997_(away.f_82479_ * 0.9, 0.45, away.f_82481_ * 0.9);
                e.f_19864_ = true;
                e.m_6469_(src, dmg * 0.7F);
            }
            case FEU -> {
                e.m_20254_(5);
                e.m_6469_(src, dmg);
            }
            case ENTRAVE -> {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 1));
                // The root lasts 15 ticks from the current game time, shorter than the 60-tick
                // effects beside it.
                TechniqueState.markRooted(e, level.m_46467_() + 15);
                e.m_6469_(src, dmg * 0.6F);
            }
            case TRAIT -> e.m_6469_(src, dmg * 1.4F);
            case DRAIN -> {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
                e.m_6469_(src, dmg);
                // The drain only heals inside the domain: 7 health lost returns 2.45 to the boss.
                if (domainOpen) m_5634_(Math.max(0, before - e.m_21223_()) * 0.35F);
            }
            default -> {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
                e.m_6469_(src, dmg * 0.5F);
                // Mobs hit by the guard family lose their current target.
                if (e instanceof Mob m) m.m_6710_(null);
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // In phase 4 each landed melee hit heals 1% of max health, 6 at the base 600.
        if (hit && phase() >= 4) m_5634_(m_21233_() * 0.01F);
        return hit;
    }

    @Override
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean first) {
        for (ServerPlayer p : fighters) {
            IVoileProgress prog = VoileCapabilities.progressOf(p).orElse(null);
            // Players who already have the second slot receive nothing from this loop, so repeat
            // kills do not grant it twice.
            if (prog == null || prog.hasSecondSlot()) continue;
            prog.grantSecondSlot();
            // Sends the updated progress to the client right away so the new slot shows without
            // waiting for another sync.
            VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
            p.m_213846_(Component.m_237115_("voile.boss.envers.slot")
                    .m_130940_(ChatFormatting.GOLD));
            p.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 1.4F, 0.6F);
        }
        if (first) {
            for (ServerPlayer p : fighters) {
                var aube = new ItemStack(VoileItems.AUBE.get());
                // When the inventory cannot take the item, it is dropped at the player instead.
                if (!p.m_150109_().m_36054_(aube)) p.m_36176_(aube, false);
                p.m_213846_(Component.m_237115_("voile.boss.envers.aube")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
        }
        level.m_8767_(ParticleTypes.f_123810_,
                m_20185_(), m_20186_() + 1.5, m_20189_(), 200, 3.0, 3.0, 3.0, 0.2);
        // Clears the flag so that no further pulses fire after defeat.
        domainOpen = false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saved by technique id rather than ordinal; loading goes back through Technique.byId.
        tag.m_128359_("Mirrored", mirrored().id());
        tag.m_128379_("DomainOpen", domainOpen);
        // The centre coordinates are written only once a domain has been opened.
        if (domainCentre != null) {
            tag.m_128347_("DomX", domainCentre.f_82479_);
            tag.m_128347_("DomY", domainCentre.f_82480_);
            tag.m_128347_("DomZ", domainCentre.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(MIRRORED, Technique.byId(tag.m_128461_("Mirrored")).ordinal());
        domainOpen = tag.m_128471_("DomainOpen");
        // Without DomX the centre stays null, so a saved open flag with no centre produces no
        // pulses.
        if (tag.m_128441_("DomX")) domainCentre = new Vec3(tag.m_128459_("DomX"), tag.m_128459_("DomY"), tag.m_128459_("DomZ"));
    }
}
