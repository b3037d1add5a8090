package fr.veldelio.voile.difficulty;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.grade.Grade;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Stat;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>This is the heart of the power scaling: the further the nearby players have climbed, the more
 * imposing the Curses around them are. {@link #of} reduces a player's progress to a <em>Menace</em>
 * index between 0 and 1, and a Curse joining the world near such a player gets stronger stats and
 * may become an elite.</p>
 *
 * <p>A level <em>1</em> player with no stats and the lowest grade faces fresh, weak Curses. As level,
 * invested stats and grade rise, Menace approaches <em>1</em> and even common Curses become brutes.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class Menace {

    /** Level at which the scaling reaches its maximum. Beyond, it stays at <em>1</em>. */
    private static final int REF_LEVEL = 60;
    /** Number of points invested at which the scaling also reaches its maximum. */
    private static final int REF_POINTS = 300;
    /** Above this Menace, Curses can become elite. */
    private static final float ELITE_FLOOR = 0.30f;

    /**
     * Marks a Curse that onJoin has already handled, scaled or not. exempte sets the same key, so
     * an exempt Curse simply looks already handled.
     */
    private static final String MARK = "voile:menace";
    private static final String ELITE = "voile:elite";
    /**
     * Holds the strength applied at spawn plus anything added through addScale. scaleOf reads it
     * back.
     */
    private static final String SCALE = "voile:renfort";
    /**
     * Set on a Resurgent's first revival. It persists with the entity, so the second death is
     * final.
     */
    private static final String REVIVED = "voile:releve";

    private Menace() {
    }

    /** Menace index of a player, between 0 (fresh) and 1 (a Curse hunter). */
    public static float of(IVoileProgress progress) {
        if (progress == null) {
            return 0f;
        }
        int points = 0;
        for (Stat stat : Stat.values()) {
            points += progress.getStat(stat);
        }
        // Level 1 maps to 0 and REF_LEVEL maps to 1. Level 30 gives 29 / 59 ≈ 0.49.
        float fromLevel = Mth.m_14036_((progress.getLevel() - 1) / (float) (REF_LEVEL - 1), 0f, 1f);
        float fromPoints = Mth.m_14036_(points / (float) REF_POINTS, 0f, 1f);
        // The first grade gives 0 and the last gives 1. This term is not clamped on its own.
        float fromGrade = progress.getGrade().ordinal() / (float) (Grade.values().length - 1);
        // The weights sum to 1, so maxing all three inputs reaches exactly 1. Level 30, 150 points
        // and the lowest grade give 0.45 × 0.49 + 0.30 × 0.5 ≈ 0.37.
        return Mth.m_14036_(fromLevel * 0.45f + fromPoints * 0.30f + fromGrade * 0.25f, 0f, 1f);
    }

    /**
     * Grade factor: +18% to the power per grade. Menace already carries part of the grade weight,
     * but it saturates at 1; this factor keeps the top grades distinct.
     */
    public static float gradeFactor(IVoileProgress progress) {
        // The lowest grade gives 1 and ordinal 3 gives 1.54. A player with no progress counts as
        // the lowest grade.
        return progress == null ? 1f : 1f + 0.18f * progress.getGrade().ordinal();
    }

    /**
     * The strongest grade factor among the non-spectator players within 96 blocks of
     * {@code center}, or <em>1</em> if nobody is nearby.
     */
    public static float gradeFactorAround(ServerLevel level, Vec3 center) {
        float best = 1f;
        for (ServerPlayer player : level.m_6907_()) {
            // 9216 is 96 squared; comparing squared distances avoids a square root.
            if (player.m_5833_() || player.m_20182_().m_82557_(center) > 9216.0) {
                continue;
            }
            // A player without the progress capability counts as factor 1.
            best = Math.max(best, gradeFactor(VoileCapabilities.progressOf(player).orElse(null)));
        }
        return best;
    }

    public static float of(ServerPlayer player) {
        return of(VoileCapabilities.progressOf(player).orElse(null));
    }

    /**
     * The Menace of a <em>place</em>: that of the strongest non-spectator player within 96 blocks,
     * or <em>0</em> if nobody is nearby.
     */
    public static float around(ServerLevel level, Vec3 center) {
        // Starts at 0, so a place with nobody nearby gives no scaling in onJoin.
        float best = 0f;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_20182_().m_82557_(center) > 9216.0) {
                continue;
            }
            best = Math.max(best, of(player));
        }
        return best;
    }

    /** Tags a Curse as <em>exempt</em>: scaling will not come to reinforce it. */
    public static void exempte(Mob curse) {
        // Has an effect only before the Curse joins a level, because onJoin skips anything already
        // carrying MARK.
        curse.getPersistentData().m_128379_(MARK, true);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins and non-Curse entities are ignored, so scaling and the elite roll only
        // happen on the server.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Curse curse)) {
            return;
        }
        CompoundTag data = curse.getPersistentData();
        // A Curse loaded again keeps its persistent data, and this check stops it from being
        // scaled a second time.
        if (data.m_128471_(MARK)) {
            return;
        }
        // Marked before anything else, so the Curse is never scaled twice.
        data.m_128379_(MARK, true);

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        float menace = around(level, curse.m_20182_());
        // The Curse stays marked even when it returns here. One that joins with no player within
        // 96 blocks keeps its base stats for good.
        if (menace <= 0.001f) {
            return;
        }

        // Bosses and ordinary Curses have separate config multipliers. Zero or a negative value
        // disables scaling for that kind.
        float scale = (float) (curse.isBoss() ? VoileConfig.CFG.bossMenaceScale.get()
                : VoileConfig.CFG.menaceScale.get()).doubleValue();
        if (scale <= 0f) {
            return;
        }
        // This comes from the highest-grade nearby player, who need not be the player that set
        // menace.
        float gradeFactor = gradeFactorAround(level, curse.m_20182_());
        // Strength is not capped at 1. Menace 0.5, scale 1 and grade factor 1.36 give 0.68, so
        // f_22276_ becomes ×(1 + 2.4 × 0.68) ≈ ×2.63.
        scaleStats(curse, menace * scale * gradeFactor);
        // Stored so the scaling can be read back later, see scaleOf.
        data.m_128350_(SCALE, menace * scale * gradeFactor);

        // Bosses never become elite. The threshold uses raw menace, before scale and grade factor
        // are applied.
        if (!curse.isBoss() && menace >= ELITE_FLOOR) {
            // Menace 0.5 with every multiplier at 1 gives 0.05 + 0.11 = 0.16. A product of 1 or
            // more makes every such Curse elite.
            float chance = (0.05f + 0.22f * menace)
                    * (float) VoileConfig.CFG.eliteChance.get().doubleValue()
                    * gradeFactor
                    * VoileRules.eliteChance();
            if (curse.m_217043_().m_188501_() < chance) {
                makeElite(curse, EliteTrait.roll(curse.m_217043_()));
            }
        }
        // Refills health after all the stat changes above. Without this the Curse would keep its
        // pre-scaling health under a raised maximum.
        curse.m_21153_(curse.m_21233_());
    }

    // ---- Scaling -------------------------------------------------------

    private static void scaleStats(Curse curse, float menace) {
        // At strength 1 this gives f_22276_ ×3.4, f_22281_ ×2.7, f_22279_ ×1.15 and f_22277_ ×1.6,
        // plus 8 on f_22284_ and 0.35 on f_22278_. Elite and revival changes later compound on
        // these same values.
        multiply(curse, Attributes.f_22276_, 1f + 2.4f * menace);
        multiply(curse, Attributes.f_22281_, 1f + 1.7f * menace);
        multiply(curse, Attributes.f_22279_, 1f + 0.15f * menace);
        multiply(curse, Attributes.f_22277_, 1f + 0.6f * menace);
        add(curse, Attributes.f_22284_, 8f * menace);
        add(curse, Attributes.f_22278_, 0.35f * menace);
    }

    /**
     * An attribute the Curse lacks is skipped silently.
     */
    private static void multiply(Curse curse, Attribute attribute, float factor) {
        AttributeInstance instance = curse.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(instance.m_22115_() * factor);
        }
    }

    private static void add(Curse curse, Attribute attribute, float amount) {
        AttributeInstance instance = curse.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(instance.m_22115_() + amount);
        }
    }

    // ---- Elite Curses --------------------------------------------------

    public enum EliteTrait {
        /** An armoured brute: tough, slow, protected. */
        BLINDE,
        /** Fast and hard-hitting, but frailer. */
        FEBRILE,
        /** Heals by part of the damage it deals. */
        VORACE,
        /** Wounds you back while you strike it. */
        ECORCHE,
        /** Tanky: a large pool of life, difficult to bring down — see {@link #TENACE_CAP}. */
        TENACE,
        /** Drains your energy when it strikes. */
        PROFANE,
        /** Gets back up after the final blow, the strength of despair. */
        RESURGENT;

        /** Share of maximum health beyond which no single blow can strip an Elite Tenace at once. */
        public static final float TENACE_CAP = 0.125f;

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Uniform pick, so each of the seven traits has a 1 in 7 chance. Adding a constant changes
         * every share.
         */
        public static EliteTrait roll(RandomSource random) {
            EliteTrait[] all = values();
            return all[random.m_188503_(all.length)];
        }
    }

    /**
     * The trait is stored by constant name and traitOf reads it back with valueOf, so renaming a
     * constant strips that trait from Curses already saved. Health is not refilled here; both
     * callers do it.
     */
    private static void makeElite(Curse curse, EliteTrait trait) {
        CompoundTag data = curse.getPersistentData();
        data.m_128359_(ELITE, trait.name());
        // Vorace, Écorché and Profane get no stat change; their effects live in onHurt.
        switch (trait) {
            case BLINDE -> {
                add(curse, Attributes.f_22284_, 12f);
                add(curse, Attributes.f_22278_, 0.7f);
                multiply(curse, Attributes.f_22279_, 0.85f);
            }
            case FEBRILE -> {
                multiply(curse, Attributes.f_22279_, 1.5f);
                multiply(curse, Attributes.f_22281_, 1.5f);
                multiply(curse, Attributes.f_22276_, 0.7f);
            }
            case TENACE -> {
                // A large pool of life; the per-hit cap in onDamage is what actually keeps it from
                // being folded in a single blow, not this multiplier alone.
                multiply(curse, Attributes.f_22276_, 2.2f);
            }
            case RESURGENT -> {
                multiply(curse, Attributes.f_22276_, 0.85f);
                multiply(curse, Attributes.f_22279_, 1.1f);
            }
            default -> {
            }
        }
        // The name uses the key "voile.elite." plus the lowercase trait, for example
        // voile.elite.tenace, so every trait needs a matching translation.
        curse.m_6593_(Component.m_237110_("voile.elite." + trait.key(),
                curse.m_6095_().m_20676_()));
        curse.m_20340_(false);
    }

    /**
     * Forces a Curse into a given Elite rather than rolling the trait by chance. A no-op if the
     * Curse already carries a trait, or if either argument is {@code null}.
     */
    public static void forceElite(Curse curse, EliteTrait trait) {
        // The trait check stops a second call from stacking another set of stat changes. Unlike
        // onJoin, bosses are not excluded here.
        if (curse == null || trait == null || traitOf(curse) != null) {
            return;
        }
        makeElite(curse, trait);
        curse.m_21153_(curse.m_21233_());
    }

    /**
     * The scaling strength an entity received at spawn, plus anything added since; <em>0</em> for a
     * {@code null} entity.
     */
    public static float scaleOf(LivingEntity entity) {
        // A missing key reads as 0, which is also what a Curse left unscaled at spawn carries.
        return entity == null ? 0f : entity.getPersistentData().m_128457_(SCALE);
    }

    /**
     * Adds {@code extra} to an entity's stored scaling strength. A no-op for a non-positive
     * {@code extra} or a {@code null} entity.
     */
    public static void addScale(LivingEntity entity, float extra) {
        // Non-positive amounts are ignored, so this method never lowers the stored strength.
        if (entity == null || extra <= 0f) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128350_(SCALE, data.m_128457_(SCALE) + extra);
    }

    /**
     * The entity must not be null. An absent key or an unknown constant name yields null rather
     * than throwing.
     */
    public static EliteTrait traitOf(LivingEntity entity) {
        String name = entity.getPersistentData().m_128461_(ELITE);
        if (name.isEmpty()) {
            return null;
        }
        try {
            return EliteTrait.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Vorace: when it strikes, it recovers part of what it spills.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && traitOf(attacker) == EliteTrait.VORACE) {
            // Heals 35% of the event amount, so a 10-point hit restores 3.5.
            attacker.m_5634_(event.getAmount() * 0.35f);
        }
        // Profane: its blows drain your energy.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && traitOf(attacker) == EliteTrait.PROFANE
                && victim instanceof ServerPlayer player) {
            VoileCapabilities.of(player).ifPresent(cap -> {
                // Removes a tenth of maximum energy per hit and never goes below 0. With 200
                // maximum, each hit takes 20.
                cap.setEnergy(Math.max(0f, cap.getEnergy() - cap.getMaxEnergy() * 0.10f));
                // Only ever extends the lock; a longer lock already running is kept.
                cap.setRegenLock(Math.max(cap.getRegenLock(), 40));
                // Sent after both changes so the client sees the new energy and lock together.
                VoileNetwork.syncTo(player, cap);
            });
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12404_,
                    SoundSource.HOSTILE, 0.7f, 0.6f);
        }
        // Écorché: it strikes back at whoever strikes it.
        if (traitOf(victim) == EliteTrait.ECORCHE
                && event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != victim) {
            // Reflects a quarter of the incoming amount, with the victim as the source. The
            // attacker != victim check keeps a self-inflicted hit from reflecting onto itself.
            attacker.m_6469_(victim.m_269291_().m_269374_(victim), event.getAmount() * 0.25f);
        }
    }

    /**
     * When an Elite with {@link EliteTrait#TENACE} takes damage, every individual hit is capped at
     * {@link EliteTrait#TENACE_CAP} of its own maximum life, regardless of the original hit's size.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingDamageEvent event) {
        // HIGH priority means normal-priority listeners already see the capped amount.
        LivingEntity victim = event.getEntity();
        if (traitOf(victim) != EliteTrait.TENACE) {
            return;
        }
        // With 100 maximum health the cap is 12.5, so killing it from full takes at least 8 hits.
        float cap = victim.m_21233_() * EliteTrait.TENACE_CAP;
        if (event.getAmount() > cap) {
            event.setAmount(cap);
        }
    }

    /**
     * One revival per Elite <em>Resurgent</em>: after the final blow, the death is cancelled and it
     * gets back up at 40% of its life, battered but enraged. The second death is final.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Client side and every other trait die normally.
        if (victim.m_9236_().f_46443_ || traitOf(victim) != EliteTrait.RESURGENT) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        if (data.m_128471_(REVIVED)) {
            return; // Second blow: this time it goes down for good.
        }
        // The flag is set before cancelling, so any later death takes the branch above.
        data.m_128379_(REVIVED, true);
        event.setCanceled(true);
        // Returns at 40% of maximum health, for example 20 of 50.
        victim.m_21153_(victim.m_21233_() * 0.4f);
        victim.f_20919_ = 0;
        victim.f_20916_ = 0;
        // It comes back hotter: more damage and more speed.
        multiply(victim, Attributes.f_22281_, 1.25f);
        multiply(victim, Attributes.f_22279_, 1.15f);
        if (victim.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123746_,
                    victim.m_20185_(), victim.m_20186_() + 1, victim.m_20189_(), 40, 0.4, 0.7, 0.4, 0.08);
            level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12563_,
                    SoundSource.HOSTILE, 0.8f, 1.6f);
        }
    }

    /**
     * Same as the Curse overload, for entities typed as LivingEntity in the event handlers.
     */
    private static void multiply(LivingEntity entity, Attribute attribute, float factor) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(instance.m_22115_() * factor);
        }
    }
}
