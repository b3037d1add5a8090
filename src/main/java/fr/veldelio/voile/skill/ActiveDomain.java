package fr.veldelio.voile.skill;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.creation.CreationManager;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.network.PacketDomain;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.Sfx;
import fr.veldelio.voile.technique.TechniqueState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * <p>A running domain: a sphere around the point where it was opened. Entities that were inside
 * are held back in when they cross the wall, and every pulse applies the technique's effect to
 * everything caught inside.</p>
 *
 * <p>Nearby players are told about the domain so their client can draw it; the boss bar is shown
 * only to players standing inside.</p>
 */
public final class ActiveDomain {

    /** Ticks between two pulses. */
    private static final int PULSE = 10;

    private final UUID owner;
    private final Technique technique;
    private final ServerLevel level;
    private final Vec3 centre;
    private final double radius;
    private final float power;
    private final int duration;

    private final ServerBossEvent bar;
    private final Vector3f colour;
    /** Visual style sent to clients: the caster's chosen domain style, or the technique itself. */
    private final Technique style;
    private int ticksLeft;
    private int pulseTimer;
    private int pulses;
    /** Entities that were inside the wall on the last tick; only these are held in. */
    private final Set<UUID> dedans = new HashSet<>();
    /** Players that have already received the opening packet. */
    private final Set<UUID> told = new HashSet<>();
    /** Ruine stacks per target. */
    private final Map<UUID, Integer> crans = new HashMap<>();
    /** Where each target stood at the last pulse, read by Filaments. */
    private final Map<UUID, Vec3> traces = new HashMap<>();
    /** Health of each target at the last pulse, read by Echo. */
    private final Map<UUID, Float> echos = new HashMap<>();
    /** Targets caught by the last pulse. */
    private List<LivingEntity> presents = List.of();

    public ActiveDomain(ServerPlayer opener, Technique technique, double radius, float power, int duration) {
        this.owner = opener.m_20148_();
        this.technique = technique;
        this.level = opener.m_284548_();
        // one block above the caster's feet
        this.centre = opener.m_20182_().m_82520_(0.0, 1.0, 0.0);
        this.radius = radius;
        this.power = power;
        // The duration is clamped to at least 1 so the bar fraction in tick always has a non-zero
        // divisor.
        this.duration = Math.max(1, duration);
        this.ticksLeft = this.duration;
        colour = technique.rgb();
        int grave = VoileCapabilities.progressOf(opener).map(IVoileProgress::getDomainStyle).orElse(0);
        Technique[] catalogue = Technique.all();
        // The stored style is 1-based into the catalogue: 3 selects catalogue[2]. Zero, negative
        // or too-large values fall back to the technique itself.
        style = grave <= 0 || grave > catalogue.length ? technique : catalogue[grave - 1];

        bar = new ServerBossEvent(
                Component.m_237115_(technique.domainKey()),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        bar.m_7003_(true);
        bar.m_7006_(true);
    }

    public UUID owner() { return owner; }

    public ServerLevel level() { return level; }

    public Vec3 centre() { return centre; }

    public double radius() { return radius; }

    public int ticksLeft() { return ticksLeft; }

    public Technique technique() { return technique; }

    /**
     * The wall itself counts as inside.
     */
    public boolean contains(Vec3 pos) { return pos.m_82557_(centre) <= radius * radius; }

    /** Announces the domain and plays the opening effects and sound. */
    public void open() {
        announce();
        // This is lowered by one block to the caster's feet, since the centre sits one block up.
        Fx.shockwave(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 1.35));
        Fx.pillar(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 1.6));
        Fx.burst(level, centre, colour, (float) (radius * 0.35));

        level.m_8767_(ParticleTypes.f_123747_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_235902_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        Sfx.domaineOuvre(level, centre, technique);
    }

    /** Sends the opening packet once to each player in range; players who leave the range are
     *  forgotten so they get it again when they come back. */
    private void announce() {
        Set<UUID> aPortee = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            // Squared distances are compared to avoid a square root. For a radius of 10, players
            // within 138 blocks are told.
            if (player.m_20182_().m_82557_(centre) > (radius + 128.0) * (radius + 128.0)) continue;
            aPortee.add(player.m_20148_());
            // add returns false for a player already told, so each player gets the opening packet
            // once per stay in range.
            if (!told.add(player.m_20148_())) continue;
            VoileNetwork.toPlayer(player, new PacketDomain(
                    (byte) 0, owner, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                    (float) radius, Fx.pack(colour), ticksLeft, (byte) style.ordinal()));
        }
        // Players outside the range are dropped, so they are told again if they come back.
        told.retainAll(aPortee);
    }

    private void broadcast(Object packet) {
        // This uses the same radius + 128 range as announce, but goes to everyone near at that
        // moment, whether or not they were told.
        VoileNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        centre.f_82479_, centre.f_82480_, centre.f_82481_, radius + 128.0, level.m_46472_())),
                packet);
    }

    /** @return false once the domain has closed. */
    public boolean tick() {
        // The counter is decremented before the check. A domain of duration 200 has 199 live ticks
        // and closes on the 200th call, and a duration of 1 closes on the first call.
        if (--ticksLeft <= 0) {
            close();
            return false;
        }
        // Progress is the fraction of time left. For example, 150 ticks left of 200 shows a bar
        // three quarters full. The duration is at least 1, so this never divides by zero.
        bar.m_142711_((float) ticksLeft / duration);
        // once a second, catch players who came into range
        if (ticksLeft % 20 == 0) announce();
        shell();
        audience();
        seal();
        // pulseTimer starts at 0, so the first tick pulses at once. Later pulses come every PULSE
        // ticks.
        if (--pulseTimer <= 0) {
            pulseTimer = PULSE;
            pulse();
        }
        return true;
    }

    /** Particles filling the sphere, every third tick. */
    private void shell() {
        long t = level.m_46467_();
        if (t % 3L != 0L) return;
        level.m_8767_(ParticleTypes.f_123810_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 3,
                radius * 0.42, radius * 0.42, radius * 0.42, 0.015);
        level.m_8767_(new DustParticleOptions(colour, 1.6F), centre.f_82479_, centre.f_82480_, centre.f_82481_,
                4, radius * 0.45, radius * 0.4, radius * 0.45, 0.0);
    }

    /** Shows the bar to players inside, removes it from players outside, and hides it while the
     *  domain is empty. */
    private void audience() {
        List<ServerPlayer> inside = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (contains(player.m_20182_())) {
                inside.add(player);
                if (!bar.m_8324_().contains(player)) bar.m_6543_(player);
            } else if (bar.m_8324_().contains(player)) {
                bar.m_6539_(player);
            }
        }
        // The bar is hidden while nobody is inside, even for players still listed on it.
        if (inside.isEmpty()) bar.m_8321_(false);
        else bar.m_8321_(true);
    }

    /** Pushes back inward any living entity that was inside and crossed the wall, skipping
     *  players in creative or spectator mode. */
    private void seal() {
        // The box is padded by 4 blocks to match the band outside the wall in which held entities
        // are pulled back.
        List<LivingEntity> dehors = level.m_6443_(LivingEntity.class, new AABB(
                        centre.f_82479_ - radius - 4.0, centre.f_82480_ - radius - 4.0, centre.f_82481_ - radius - 4.0,
                        centre.f_82479_ + radius + 4.0, centre.f_82480_ + radius + 4.0, centre.f_82481_ + radius + 4.0),
                LivingEntity::m_6084_);
        Set<UUID> encore = new HashSet<>();
        for (LivingEntity entity : dehors) {
            if (entity instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) continue;
            // This is the true distance, not squared, because it is compared against offsets from
            // the radius.
            double distance = entity.m_20182_().m_82554_(centre);
            // An entity counts as inside only 0.5 blocks within the wall. Something walking in
            // from outside must pass that margin before it is held. One already held stays held
            // anywhere up to 4 blocks outside.
            if (distance <= radius - 0.5) {
                encore.add(entity.m_20148_());
                continue;
            }
            if (distance > radius + 4.0) continue; // too far out, left alone
            // only entities that were held in on the previous tick are pulled back
            if (!dedans.contains(entity.m_20148_())) continue;
            encore.add(entity.m_20148_());
            // Only horizontal motion is replaced, at 0.45 per tick toward the centre. The entity
            // keeps its vertical speed, so it can still fall or jump.
            Vec3 inward = centre.m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.45);
            entity.m_20334_(inward.f_82479_, entity.m_20184_().f_82480_, inward.f_82481_);
            entity.f_19864_ = true;
            // spark on the wall at the point facing the entity
            Vec3 chest = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
            Vec3 edge = centre.m_82549_(chest.m_82546_(centre).m_82541_().m_82490_(radius));
            if (level.m_46467_() % 4L == 0L) Fx.impact(level, edge, colour, 1.4F);
            level.m_8767_(new DustParticleOptions(colour, 1.4F),
                    chest.f_82479_, chest.f_82480_, chest.f_82481_, 4, 0.3, 0.5, 0.3, 0.0);
        }
        // The set is rebuilt every tick. An entity is released for good if it is skipped for a
        // single tick, for example by going past radius + 4 or switching to creative or spectator.
        dedans.clear();
        dedans.addAll(encore);
    }

    /** Applies the domain to the caster and to every living entity inside. */
    private void pulse() {
        pulses++;
        ServerPlayer holder = level.m_7654_().m_6846_().m_11259_(owner);
        AABB box = new AABB(centre.f_82479_ - radius, centre.f_82480_ - radius, centre.f_82481_ - radius,
                centre.f_82479_ + radius, centre.f_82480_ + radius, centre.f_82481_ + radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                entity -> entity.m_6084_()
                        && !entity.m_20148_().equals(owner)
                        && contains(entity.m_20182_()));
        // This is set before any target is processed, so plusLoin, plusProche and PRISME all see
        // this pulse's list.
        presents = targets;
        // Stacks, positions and health readings are kept only while a target stays inside. A
        // target that leaves and comes back starts from nothing.
        oublie(targets);

        long now = level.m_46467_();

        if (technique == Technique.ILLIMITE) {
            // projectiles inside that were not fired by the caster are destroyed
            for (Projectile projectile : level.m_6443_(Projectile.class, box,
                    p -> contains(p.m_20182_()) && p.m_19749_() != holder)) {
                Fx.impact(level, projectile.m_20182_(), colour, 0.7F);
                projectile.m_146870_();
            }
        }

        // Buffs and caster effects apply only while the caster is online and inside the sphere.
        // Targets are hit either way.
        if (holder != null && contains(holder.m_20182_())) {
            holder.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 1, false, false));
            holder.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false));

            switch (technique) {
                case ANCRAGE -> {
                    // shield grows with the number of targets, up to eight
                    float mur = 12.0F * power * (1.0F + Math.min(8, targets.size()) * 0.35F);
                    TechniqueState.grantShield(holder, mur, now + 30L, true, true);
                }
                case VAISSEAUX -> {
                    // costs the caster one health every fourth pulse, never below two
                    if (pulses % 4 == 0 && holder.m_21223_() > 2.0F) {
                        holder.m_6469_(level.m_269111_().m_269425_(), 1.0F);
                        Fx.impact(level, holder.m_20182_().m_82520_(0.0, 1.0, 0.0), colour, 0.8F);
                    }
                }
                case MIRAGE -> {
                    holder.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false));
                }
                default -> {
                }
            }
        }

        for (LivingEntity target : targets) {
            applyTo(holder, target);
        }
    }

    /** Drops the per-target memory of entities no longer inside. */
    private void oublie(List<LivingEntity> presents) {
        // This avoids building a set on every pulse for techniques that keep no per-target memory.
        if (crans.isEmpty() && traces.isEmpty() && echos.isEmpty()) return;
        Set<UUID> dedans = new HashSet<>();
        for (LivingEntity e : presents) dedans.add(e.m_20148_());
        crans.keySet().retainAll(dedans);
        traces.keySet().retainAll(dedans);
        echos.keySet().retainAll(dedans);
    }

    /** Applies the technique's effect to one target. */
    private void applyTo(ServerPlayer holder, LivingEntity target) {
        // With no online caster, the damage falls back to a source not tied to any player.
        DamageSource source = holder != null ? holder.m_269291_().m_269104_(holder, holder)
                : level.m_269111_().m_269425_();
        long now = level.m_46467_();
        float bite = 2.0F * power;

        switch (technique) {
            case ANCRAGE -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 2, false, false));
                target.m_21195_(MobEffects.f_19605_);
                target.m_6469_(source, bite * 0.35F);
            }
            case VAISSEAUX -> {
                // ignores the invulnerability window
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269425_(), bite * 1.5F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0, false, false));
            }
            case MIRAGE -> {
                // mobs lose their target
                if (target instanceof Mob mob) mob.m_6710_(null);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
                target.m_6469_(source, bite * 0.45F);
            }
            case POUSSEE -> {
                // pushed away from the centre
                Vec3 out = target.m_20182_().m_82546_(centre).m_82541_().m_82490_(0.9 * power);
                target.m_5997_(out.f_82479_, 0.35, out.f_82481_);
                target.f_19864_ = true;
                target.m_6469_(source, bite);
            }
            case BRAISE -> {
                // burning targets take more and spread the fire to nearby entities
                boolean dejaEnFeu = target.m_6060_();
                target.m_20254_(6);
                target.m_6469_(source, bite * (dejaEnFeu ? 1.8F : 0.45F));
                if (dejaEnFeu) {
                    Vec3 depuis = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                    for (LivingEntity voisin : level.m_6443_(LivingEntity.class,
                            target.m_20191_().m_82400_(3.0),
                            e -> e != target && e.m_6084_() && !e.m_6060_()
                                    && !e.m_20148_().equals(owner) && contains(e.m_20182_()))) {
                        voisin.m_20254_(4);
                        Fx.beam(level, depuis, voisin.m_20182_().m_82520_(0.0, voisin.m_20206_() * 0.5, 0.0),
                                colour, 0.1F);
                    }
                }
            }
            case FILAMENTS -> {
                // damage grows with the distance moved since the last pulse
                Vec3 avant = traces.put(target.m_20148_(), target.m_20182_());
                double parcouru = avant == null ? 0.0 : target.m_20182_().m_82554_(avant);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false));
                if (parcouru > 0.35) {
                    // Distance is capped at 4. Moving 6 blocks at power 1 deals 4 × 1.7 = 6.8.
                    target.m_6469_(source, (float) Math.min(4.0, parcouru) * 1.7F * power);
                    Fx.tether(level, avant.m_82520_(0.0, target.m_20206_() * 0.5, 0.0),
                            target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), colour);
                }
            }
            case ECHO -> {
                // repeats half of the health lost since the last pulse
                Float avant = echos.get(target.m_20148_());
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false));
                if (avant != null && avant > target.m_21223_() + 0.05F) {
                    // For example, health falling from 20 to 14 echoes 3. The echo is capped at 20
                    // × power.
                    float rappel = Math.min((avant - target.m_21223_()) * 0.5F, 20.0F * power);
                    target.f_19802_ = 0;
                    target.m_6469_(source, rappel);
                    Fx.spiral(level, target.m_20182_(), colour, 0.7F);
                }
                // Health is read after this pulse's own hit, so the echo never echoes itself.
                echos.put(target.m_20148_(), target.m_21223_());
            }
            case LEST -> {
                // pulled down; damage grows with height above the floor
                double sol = centre.f_82480_ - 1.0;
                double hauteur = Math.max(0.0, target.m_20186_() - sol);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 3, false, false));
                target.m_20256_(target.m_20184_().m_82520_(0.0, -0.45, 0.0));
                target.f_19864_ = true;
                target.m_183634_();
                // Height is capped at 8. At 5 blocks up the multiplier is 0.3 + 1.1 = 1.4, and at
                // 8 or more it is 2.06.
                target.m_6469_(source, bite * (0.3F + 0.22F * (float) Math.min(hauteur, 8.0)));
            }
            case ECLAT -> {
                // only the target farthest from the centre is struck
                if (target != plusLoin()) return;
                target.f_19802_ = 0;
                target.m_6469_(source, bite * 6.0F);
                Vec3 to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                Fx.beam(level, centre, to, colour, 0.24F);
                Fx.impact(level, to, colour, 1.8F);
                Fx.shards(level, to, colour, 1.2F);
            }
            case FRISSON -> {
                // mobs drop their target and flee for a second
                if (target instanceof Mob mob) {
                    mob.m_6710_(null);
                    TechniqueState.markFleeing(mob, now + 20L);
                }
                TechniqueState.mark(target, now + 20L, 0.6F);
                target.m_6469_(source, bite * 0.9F);
            }
            case RUINE -> {
                // stacks per target; every fifth stack leaves a rune
                int niveau = crans.merge(target.m_20148_(), 1, Integer::sum);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, Math.min(3, niveau / 5), false, false));
                // This stops growing at 20 stacks: 0.22 + 2.6 = 2.82 × bite.
                target.m_6469_(source, bite * (0.22F + 0.13F * Math.min(niveau, 20)));
                if (niveau % 5 == 0) Fx.rune(level, target.m_20182_(), colour, 1.2F, 12);
            }
            case MOISSON -> {
                // the caster heals for part of the damage dealt
                float before = target.m_21223_();
                target.m_6469_(source, bite * 1.1F);
                if (holder != null) {
                    // The heal uses the health actually lost, after any reduction. If the hit is
                    // cancelled, nothing is healed.
                    holder.m_5634_(Math.max(0.0F, before - target.m_21223_()) * 0.3F);
                    Fx.spiral(level, target.m_20182_(), colour, 0.7F);
                    Fx.tether(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0),
                            holder.m_20182_().m_82520_(0.0, 1.0, 0.0), colour);
                }
            }
            case CHAINE -> {
                // pulled toward the nearest other target; closer pairs take more damage
                LivingEntity voisin = plusProche(target);
                if (voisin == null) {
                    target.m_6469_(source, bite * 0.6F);
                    // This break leaves only the switch, so a lone target still gets the shared
                    // impact particles below.
                    break;
                }
                Vec3 vers = voisin.m_20182_().m_82546_(target.m_20182_());
                double ecart = vers.m_82553_();
                // Targets already within 0.6 blocks of their neighbour are not pulled further.
                if (ecart > 0.6) {
                    Vec3 tire = vers.m_82541_().m_82490_(0.45 * power);
                    target.m_5997_(tire.f_82479_, 0.05, tire.f_82481_);
                    target.f_19864_ = true;
                }
                // Closeness is 0 at 8 blocks or more. At 2 blocks apart it is 0.75, which gives
                // 0.6 + 0.825 = 1.425 × bite.
                float serrage = (float) Math.max(0.0, 1.0 - ecart / 8.0);
                target.m_6469_(source, bite * (0.6F + 1.1F * serrage));
                Fx.tether(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0),
                        voisin.m_20182_().m_82520_(0.0, voisin.m_20206_() * 0.5, 0.0), colour);
            }
            case REFLUX -> {
                // pulled toward the centre
                Vec3 in = centre.m_82546_(target.m_20182_()).m_82541_().m_82490_(0.7 * power);
                target.m_5997_(in.f_82479_, 0.1, in.f_82481_);
                target.f_19864_ = true;
                target.m_6469_(source, bite * 0.7F);
            }
            case SISMIQUE -> {
                // thrown up, then rooted
                target.m_5997_(0.0, 0.45, 0.0);
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 2, false, false));
                target.m_6469_(source, bite * 1.05F);
                TechniqueState.markRooted(target, now + 12L);
            }
            case PRISME -> {
                // damage grows with the number of targets inside, capped
                float renfort = 1.0F + Math.min(1.2F, presents.size() * 0.12F);
                target.f_19802_ = 0;
                target.m_6469_(source, bite * 0.75F * renfort);
                Fx.beam(level, centre, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0),
                        colour, 0.1F);
            }
            case MAREE -> {
                // alternates every PULSE ticks between pulling in and pushing out
                boolean flux = (now / PULSE) % 2 == 0;
                Vec3 sens = flux ? centre.m_82546_(target.m_20182_()) : target.m_20182_().m_82546_(centre);
                // A target standing exactly on the centre has no direction to normalise, so it is
                // not pushed.
                if (sens.m_82556_() > 1.0E-4) {
                    Vec3 pousse = sens.m_82541_().m_82490_(0.75 * power);
                    target.m_5997_(pousse.f_82479_, flux ? 0.05 : 0.3, pousse.f_82481_);
                    target.f_19864_ = true;
                }
                target.m_6469_(source, bite * (flux ? 0.5F : 1.2F));
            }
            case ILLIMITE -> {
                // heavy slowdown and most of the momentum removed
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 4, false, false));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 3, false, false));
                target.m_20256_(target.m_20184_().m_82490_(0.15));
                target.f_19864_ = true;
                target.m_6469_(source, bite * 0.5F);
            }
            case DEMANTELEMENT -> {
                // adds a share of the target's max health, capped
                float share = target.m_21233_() * 0.035F * power;
                target.f_19802_ = 0;
                // For example, with max health 100 at power 1: 2.4 + 3.5 = 5.9, below the cap of
                // 14.
                target.m_6469_(source, Math.min(bite * 1.2F + share, 14.0F * power));
            }
            case DIX_OMBRES -> {
                // mobs are turned on the nearest other target
                target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
                if (target instanceof Mob mob) {
                    LivingEntity proie = plusProche(target);
                    if (proie != null) {
                        mob.m_6710_(proie);
                        Fx.tether(level, mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.6, 0.0),
                                proie.m_20182_().m_82520_(0.0, proie.m_20206_() * 0.6, 0.0), colour);
                    }
                }
                target.m_6469_(source, bite * 0.45F);
            }
            case AMOUR_MAUDIT -> {
                // each hit refills some of the caster's energy
                target.m_6469_(source, bite * 1.0F);
                if (holder != null) {
                    Fx.tether(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0),
                            holder.m_20182_().m_82520_(0.0, 1.0, 0.0), colour);
                    VoileCapabilities.of(holder).ifPresent(cap -> {
                        cap.setEnergy(Math.min(cap.getMaxEnergy(), cap.getEnergy() + 1.5F * power));
                        VoileNetwork.toPlayer(holder, new PacketSyncEnergy(cap));
                    });
                }
            }
            case BOOGIE_WOOGIE -> {
                // one chance in four to be teleported to a random spot inside
                if (level.m_213780_().m_188503_(4) == 0) {
                    double a = level.m_213780_().m_188500_() * Math.PI * 2.0;
                    // The distance is uniform in radius, not area, so landings cluster toward the
                    // centre. Height is always the centre's.
                    double r = level.m_213780_().m_188500_() * radius * 0.8;
                    target.m_6021_(centre.f_82479_ + Math.cos(a) * r, centre.f_82480_,
                            centre.f_82481_ + Math.sin(a) * r);
                    // The fall distance is cleared so the jump itself causes no fall damage.
                    target.f_19789_ = 0.0F;
                    target.f_19864_ = true;
                }
                target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
                target.m_6469_(source, bite * 0.8F);
            }
            case CENDRES -> {
                target.m_20254_(8);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, false));
                target.m_6469_(source, bite * 0.9F);
                // pulses is incremented before the techniques run, so the parity checks here and
                // below fire on even pulses or every fourth pulse.
                if (pulses % 2 == 0) {
                    CreationManager.poser(level, target.m_20183_().m_7495_(),
                            Blocks.f_50450_.m_49966_(), 240, technique.colour());
                }
            }
            case GEL -> {
                target.m_146917_(target.m_146888_() + 60);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4, false, false));
                target.m_20095_();
                target.m_6469_(level.m_269111_().m_269109_(), bite * 0.6F);
                Fx.shards(level, target.m_20182_(), colour, 1.1F);
            }
            case AME_MALLEABLE -> {
                // damage grows with the health the target is already missing
                float lost = Math.max(0.0F, target.m_21233_() - target.m_21223_());
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269425_(), bite * 0.6F + lost * 0.06F * power);
                level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                        6, 0.25, 0.35, 0.25, 0.02);
            }
            case CONSTRUCTION -> {
                // every fourth pulse, a temporary block is placed at the target's feet
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false));
                target.m_6469_(source, bite * 0.85F);
                if (pulses % 4 == 0) {
                    CreationManager.poser(level, target.m_20183_(),
                            VoileBlocks.MATIERE_CREEE.get().m_49966_(), 160, technique.colour());
                }
            }
            case COURROUX -> {
                // every other pulse, a temporary block is placed three above the target
                target.f_19802_ = 0;
                target.m_6469_(source, bite * 1.45F);
                Fx.shards(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.7, 0.0), colour, 1.3F);
                if (pulses % 2 == 0) {
                    CreationManager.poser(level, target.m_20183_().m_6630_(3),
                            VoileBlocks.MATIERE_CREEE.get().m_49966_(), 40, technique.colour());
                }
            }
            default -> {
            }
        }

        Fx.impact(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0), colour, 0.85F);
        level.m_8767_(new DustParticleOptions(colour, 1.2F), target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 4, 0.3, 0.4, 0.3, 0.01);
    }

    /** The living target farthest from the centre. */
    private LivingEntity plusLoin() {
        LivingEntity trouve = null;
        // Starting below zero means a target standing exactly on the centre can still be chosen.
        double meilleur = -1.0;
        for (LivingEntity autre : presents) {
            if (!autre.m_6084_()) continue;
            double d = autre.m_20182_().m_82557_(centre);
            if (d > meilleur) {
                meilleur = d;
                trouve = autre;
            }
        }
        return trouve;
    }

    /** The living target nearest to {@code de}, other than itself. */
    private LivingEntity plusProche(LivingEntity de) {
        LivingEntity trouve = null;
        double meilleur = Double.MAX_VALUE;
        // Squared distances are enough for choosing the nearest. Returns null when no other living
        // target is present.
        for (LivingEntity autre : presents) {
            if (autre == de || !autre.m_6084_()) continue;
            double d = autre.m_20182_().m_82557_(de.m_20182_());
            if (d < meilleur) {
                meilleur = d;
                trouve = autre;
            }
        }
        return trouve;
    }

    /** Removes the bar, tells clients the domain closed, and plays the closing effects. */
    public void close() {
        // Called by tick when time runs out. The bar is emptied and hidden before the close packet
        // goes out.
        bar.m_7706_();
        bar.m_8321_(false);
        broadcast(PacketDomain.close(owner));
        Fx.shockwave(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 0.9));
        Fx.impact(level, centre, colour, (float) (radius * 0.25));
        Sfx.domaineFerme(level, centre, technique);
    }
}
