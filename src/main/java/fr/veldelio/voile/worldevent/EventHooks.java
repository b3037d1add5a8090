package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.BlackFlash;
import fr.veldelio.voile.worldevent.handler.EnvoyHandlers;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Crochets legers pour les effets passifs des evenements : recompenses a la
 * mort, fonte automatique, degats de feu modifies, prime, immunite de
 * l'ambassadeur, adaptation, duels et tempete d'energie.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class EventHooks {

    /** Tag : la mort recompense le meurtrier. */
    public static final String CORTEGE = "VoileCortege";
    /** Tag : la mort partage la cagnotte de l'Impot du Voile entre tous les joueurs. */
    public static final String IMPOT = "VoileImpot";

    private EventHooks() {
    }

    /* ----------------------- mort : journal, tags
     * --------------- */

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Mob deaths are logged before the killer check below, so they are recorded whoever or
        // whatever caused them.
        if (dead.m_9236_().f_46443_)
            return;

        // journal des morts hostiles, dans l'overworld seulement (le Réveil des ombres s'y lève)
        if (dead instanceof Mob && !(dead instanceof Player) && dead.m_9236_() == dead.m_20194_().m_129783_())
            DeathLog.record(dead.m_20183_(), dead.m_9236_().m_46467_());

        // Everything below pays a player killer; deaths without one stop here.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer))
            return;

        // recompense au meurtrier
        if (dead.getPersistentData().m_128471_(CORTEGE))
            EventUtil.reward(killer, 90, 300);

        // Impot du Voile : la cagnotte revient a TOUS les joueurs du monde
        if (dead.getPersistentData().m_128471_(IMPOT))
            refundTax(killer, dead);

        // prime sur tete
        int prime = dead.getPersistentData().m_128451_("VoilePrime");
        // The bounty tag is removed before paying, so it pays only once. Fragments equal the
        // bounty and xp is three times it: a bounty of 50 gives 50 fragments and 150 xp.
        if (prime > 0) {
            dead.getPersistentData().m_128473_("VoilePrime");
            EventUtil.reward(killer, prime, prime * 3);
            killer.m_213846_(Component
                .m_237110_("voile.event.prime", prime)
                .m_130940_(ChatFormatting.GOLD));
        }
    }

    /* ----------------------- degats : immunite, duel, fonte
     * ---------------- */

    /** L'Ambassadeur ignore le premier degat recu. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEnvoyHurt(LivingHurtEvent event) {
        // Highest priority makes this run before onHurt. Once the event is cancelled, default
        // listeners that do not receive cancelled events skip this hit, so no scaling, adaptation
        // or duel applies to it.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_
            || !victim.getPersistentData().m_128471_("VoileAmbassadeur"))
            return;
        // Only the first hit is absorbed, because the tag is cleared right after.
        event.setCanceled(true);
        // le degat brise l'etreinte : l'Ambassadeur part
        victim.getPersistentData().m_128473_("VoileAmbassadeur");
        if (event.getSource().m_7639_() instanceof ServerPlayer culprit)
            EnvoyHandlers.onEnvoyStruck(culprit, victim);
        else victim.m_146870_();
    }

    @SubscribeEvent
    public static void onItemSpawn(EntityJoinLevelEvent event) {
        // Only loose ore or raw-material items are converted, and only while the FONTE event is
        // active.
        if (event.getLevel().f_46443_ || !EventManager.isActive(VoileEvent.FONTE))
            return;
        // fonte automatique des minerais lâches
        if (event.getEntity() instanceof ItemEntity item) {
            ItemStack stack = item.m_32055_();
            if (!stack.m_204117_(Tags.Items.ORES) && !stack.m_204117_(Tags.Items.RAW_MATERIALS))
                return;
            ServerLevel sl = (ServerLevel) event.getLevel();
            sl
                .m_7465_()
                .m_44015_(RecipeType.f_44108_,
                    new SimpleContainer(stack), sl)
                .ifPresent(recipe -> {
                    ItemStack smelted = recipe.m_8043_(sl.m_9598_()).m_41777_();
                    if (smelted.m_41619_())
                        return;
                    // Output is doubled and capped at the stack limit. Five ores with a one-item
                    // result give 10; forty ores would give 80, capped at the limit.
                    smelted
                        .m_41764_(Math.min(smelted.m_41741_(),
                            smelted.m_41613_() * stack.m_41613_() * 2));
                    item.m_32045_(smelted);
                    sl
                        .m_5594_(null, item.m_20183_(),
                            SoundEvents.f_11937_,
                            SoundSource.BLOCKS, 0.3f, 1.8f);
                });
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_)
            return;
        DamageSource source = event.getSource();

        // --- degats de feu modifies ---
        float fire = VoileRules.fireDamage();
        // Fire scaling applies to every victim, players or not, and before the attacker
        // multiplier, so both stack: 2.0 fire and 1.5 outgoing give three times the damage.
        if (fire != 1.0f && source.m_269533_(DamageTypeTags.f_268745_))
            event.setAmount(event.getAmount() * fire);

        // --- multiplicateur de degats sortants + adaptation ---
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            float out = VoileRules.outgoingDamage(attacker);
            if (out != 1.0f)
                event.setAmount(event.getAmount() * out);
            // Adaptation is checked on the already scaled hit. When it holds, the hit is cancelled
            // and the attacker is told why.
            if (adapted(event.getEntity(), attacker, source)) {
                event.setCanceled(true);
                EventUtil.say(attacker, "voile.event.adaptation.immune",
                    ChatFormatting.DARK_RED);
            }
        }

        // --- duel : le premier joueur marque qui touche l'autre gagne ---
        if (source.m_7639_() instanceof ServerPlayer attacker
            && event.getEntity() instanceof ServerPlayer victim)
            resolveDuel(attacker, victim);
    }

    /** Vrai si la victime est immunisee a la technique de son attaquant. */
    private static boolean adapted(LivingEntity victim, ServerPlayer attacker,
        DamageSource source) {
        // An empty tag never matches, so untagged entities are never immune. Only the one damage
        // type is checked and other sources pass through. An attacker with no progress data causes
        // no immunity.
        String tag =
            victim.getPersistentData().m_128461_("VoileAdapted");
        if (tag.isEmpty() || !source.m_276093_(DamageTypes.f_268530_))
            return false;
        IVoileProgress p =
            VoileCapabilities.progressOf(attacker).orElse(null);
        return p != null && p.getTechnique().id().equals(tag);
    }

    /**
     * Both players must be marked in the active DUEL. The first such hit pays the attacker,
     * announces the win to every player and stops the duel.
     */
    private static void resolveDuel(ServerPlayer attacker, ServerPlayer victim) {
        ActiveEvent duel = EventManager.find(VoileEvent.DUEL);
        if (duel == null || !duel.isMarked(attacker) || !duel.isMarked(victim))
            return;
        EventUtil.reward(attacker, 200, 500);
        attacker
            .f_8924_
            .m_6846_()
            .m_240416_(Component
                .m_237110_("voile.event.duel.won", attacker.m_7755_())
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        // le duel prend fin
        duel.stop();
    }

    /* ----------------------- tempete d'energie : foudre
     * ----------- */

    /**
     * Quand un joueur utilise une technique a ciel ouvert en pleine Tempete
     * d'energie, la foudre le frappe et il promet un Black Flash.
     */
    public static void onTechniqueCast(ServerPlayer player) {
        // Lightning needs both the storm rule and open sky above the player.
        if (!VoileRules.stormStrikes())
            return;
        if (!player.m_9236_().m_45527_(player.m_20183_()))
            return;
        ServerLevel level = player.m_284548_();
        LightningBolt bolt = EntityType.f_20465_
            .m_20615_(level);
        // The Black Flash promise and the message follow even if no bolt was created.
        if (bolt != null) {
            bolt.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            bolt.m_20874_(false);
            level.m_7967_(bolt);
        }
        // et elle lui promet la concentration du Black Flash
        BlackFlash.promise(player);
        EventUtil.say(player, "voile.meteo.tempete_energie.struck", ChatFormatting.DARK_PURPLE);
    }

    /**
     * Impot du Voile : marque une entite comme detentrice de la cagnotte.
     */
    public static void markHoard(Entity entity, int amount) {
        // Sets both the flag read in onDeath and the amount refundTax splits. An amount of zero or
        // less marks the entity but pays nothing.
        entity.getPersistentData().m_128379_(IMPOT, true);
        entity.getPersistentData().m_128405_("VoileHoard", amount);
    }

    /**
     * Impot du Voile : la cagnotte est partagee a parts egales entre tous les
     * joueurs en ligne.
     */
    private static void refundTax(ServerPlayer killer, LivingEntity bearer) {
        int hoard = bearer.getPersistentData().m_128451_("VoileHoard");
        if (hoard <= 0)
            return;
        List<ServerPlayer> all =
            killer.f_8924_.m_6846_().m_11314_();
        // This is an integer split with a floor of 1. A hoard of 10 among 3 players gives 3 each
        // and the remainder is lost; 2 among 5 gives 1 each, paying 5 in total. The killer gets
        // the same share as everyone else.
        int share = Math.max(1, hoard / Math.max(1, all.size()));
        for (ServerPlayer player : all) {
            EventUtil.fragments(player, share);
            EventUtil
                .say(player, "voile.event.impot_du_voile.refund", ChatFormatting.GOLD, share);
        }
    }
}
