package fr.veldelio.voile.pact;

import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.PacketPacte;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Le cœur du système de lien. Trois moments : on LIE un grade 3+ affaibli, on INVOQUE ou l'on RANGE (une seule
 * invocation active à la fois), et l'on NOURRIT les liens par les morts du lié dehors. Mort du lié = perte de son
 * emplacement. Tout est rattaché au lié par des clés persistantes : un monde chargé rend les invocations.
 */
public final class PactManager {

    // clés persistantes posées sur le lié : elles le rattachent au maître et à son pacte dans le monde, et survivent.
    public static final String OWNER = "VoileOwner";
    public static final String PACTE = "VoilePacte";
    private static final String SLOT = "VoilePacteSlot";
    private static final Vector3f LIEN = new Vector3f(0.55F, 0.35F, 0.2F);

    /** Part de santé maximale à laquelle un esprit se laisse lier : il faut l'avoir presque brisé. */
    public static final float SEUIL = 0.25F;

    // les espèces qui ne se lient pas.
    private static final Set<String> REFUSES = Set.of(
        "voile:cierge", "voile:suaire", "voile:traqueur", "voile:ronce", "voile:cocon");

    // le lié dehors de chaque joueur : n'existe qu'en mémoire.
    private static final Map<UUID, UUID> DEHORS = new HashMap<>();

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private PactManager() {
    }

    // ------------------------------------------------------------------ le lien

    /** Vrai si la cible peut être liée en ce moment. */
    public static boolean liable(LivingEntity cible) {
        // Mirrors the checks in lier; keep both in step, or the client may be told a target is
        // bindable and then see it refused.
        if (!(cible instanceof Curse curse) || curse.isBoss() || !curse.m_6084_()) {
            return false;
        }
        if (curse.grade() < 3 || curse.getPersistentData().m_128403_(OWNER)) {
            return false;
        }
        // Health must be at or below a quarter of the maximum: with a maximum of 40, 10 still
        // passes and 10.5 does not.
        if (curse.m_21223_() > curse.m_21233_() * SEUIL) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(curse.m_6095_());
        return id != null && !REFUSES.contains(id.toString());
    }

    /**
     * Lie la cible au premier emplacement libre. Renvoie la clé du refus (à afficher au joueur), ou {@code null} en cas de succès.
     */
    public static String lier(ServerPlayer player, LivingEntity cible) {
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return "voile.pacte.refus.interne";
        }
        if (!(cible instanceof Curse curse)) {
            return "voile.pacte.refus.espece";
        }
        if (curse.isBoss() || curse.grade() < 3 || !curse.m_6084_()) {
            return "voile.pacte.refus.grade";
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(curse.m_6095_());
        if (id == null || REFUSES.contains(id.toString())) {
            return "voile.pacte.refus.espece";
        }
        // The owner key is what marks a spirit as already bound, whether it was bound by this
        // player or another.
        if (curse.getPersistentData().m_128403_(OWNER)) {
            return "voile.pacte.refus.deja";
        }
        if (curse.m_21223_() > curse.m_21233_() * SEUIL) {
            return "voile.pacte.refus.sante";
        }
        // Only three slots, 0 to 2; the first empty one wins, and -1 means every slot is taken.
        int libre = -1;
        for (int i = 0; i < 3; i++) {
            if (progress.getPact(i) == null) {
                libre = i;
                break;
            }
        }
        if (libre < 0) {
            return "voile.pacte.refus.plein";
        }
        Pact pact = Pact.neuf(curse.m_6095_(), player.m_217043_());
        progress.setPact(libre, pact);
        // A fresh bond becomes the active slot at once, replacing whatever was active before.
        progress.setActivePact(libre);

        ServerLevel level = player.m_284548_();
        Vec3 at = curse.m_20182_().m_82520_(0, curse.m_20206_() * 0.5, 0);
        level.m_8767_(new DustParticleOptions(LIEN, 2.2F), at.f_82479_, at.f_82480_, at.f_82481_, 60, 0.5, 0.7, 0.5, 0.02D);
        level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.4, 0.6, 0.4, 0.05D);
        level.m_5594_(null, curse.m_20183_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 1.1F, 0.55F);
        player.m_6330_(SoundEvents.f_276532_, SoundSource.PLAYERS, 0.8F, 0.7F);

        // The effects above read the spirit's position, so it is removed only after them.
        curse.m_146870_();
        player.m_5661_(Component.m_237110_("voile.pacte.lie", pact.nom()).m_130940_(ChatFormatting.GOLD), false);
        sync(player, progress);
        return null;
    }

    // ------------------------------------------------------------------ l'invocation

    /** Le lié dehors de ce joueur, s'il est encore en vie quelque part dans le monde. */
    public static Mob dehors(ServerPlayer player) {
        // The map is empty after a restart until onCharge rebuilds entries from the keys stored on
        // the bound mobs.
        UUID id = DEHORS.get(player.m_20148_());
        if (id == null || player.m_20194_() == null) {
            return null;
        }
        // Every level is searched, since the bound mob may be in a different dimension from its
        // owner.
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            if (level.m_8791_(id) instanceof Mob mob && mob.m_6084_()) {
                return mob;
            }
        }
        // le lié n'est plus nulle part : on efface la trace.
        DEHORS.remove(player.m_20148_());
        return null;
    }

    /** Le geste unique de l'invocation : l'esprit sort s'il reste, rentre s'il est dehors. */
    public static void bascule(ServerPlayer player) {
        if (dehors(player) != null) {
            ranger(player, false);
        } else {
            sortir(player);
        }
    }

    /** Invoque le pacte actif près du joueur. Il repart à la santé qu'il avait quand on l'a ramené. */
    public static void sortir(ServerPlayer player) {
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return;
        }
        int slot = progress.getActivePact();
        // A negative active slot means none is selected.
        Pact pact = slot < 0 ? null : progress.getPact(slot);
        if (pact == null) {
            refus(player, "voile.pacte.refus.vide");
            return;
        }
        EntityType<?> type = pact.entityType();
        if (type == null) {
            refus(player, "voile.pacte.refus.espece");
            return;
        }
        ServerLevel level = player.m_284548_();
        Entity brut = type.m_20615_(level);
        if (!(brut instanceof Mob mob)) {
            refus(player, "voile.pacte.refus.espece");
            return;
        }
        // Spawns 1.6 blocks ahead along the player's facing.
        Vec3 at = player.m_20182_().m_82549_(player.m_20154_().m_82490_(1.6));
        mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0);
        // applique runs after this spawn setup, so its attributes, name and goals are applied
        // last.
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);

        applique(mob, pact, player.m_20148_(), slot);
        Menace.exempte(mob);

        // il repart à la santé qu'il avait quand on l'a ramené.
        if (pact.sante() > 0) {
            mob.m_21153_(Math.min(mob.m_21233_(), pact.sante()));
        } else {
            mob.m_21153_(mob.m_21233_());
        }
        level.m_7967_(mob);
        // Recorded only once the mob is in the level, so dehors can find it.
        DEHORS.put(player.m_20148_(), mob.m_20148_());

        level.m_8767_(new DustParticleOptions(LIEN, 1.8F), at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 30, 0.4, 0.5, 0.4, 0.02D);
        level.m_5594_(null, mob.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8F, 1.3F);
        sync(player, progress);
    }

    /**
     * Ramène le lié. Relit sa santé vers le registre avant de l'effacer : c'est la seule façon de
     * "sauver" un esprit qui commençait à faiblir. {@code silencieux} pour le rangement mécanique quand on change de lié :
     * pas deux bruits l'un sur l'autre.
     */
    public static void ranger(ServerPlayer player, boolean silencieux) {
        Mob mob = dehors(player);
        // Cleared before the null check, so a stale entry is dropped even when nothing is found.
        DEHORS.remove(player.m_20148_());
        if (mob == null) {
            return;
        }
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress != null) {
            int slot = mob.getPersistentData().m_128451_(SLOT);
            Pact pact = progress.getPact(slot);
            if (pact != null) {
                // Health is read back before the mob is removed; setPact is called again so the
                // stored slot holds the updated pact.
                pact.setSante(mob.m_21223_());
                progress.setPact(slot, pact);
            }
        }
        if (!silencieux) {
            ServerLevel level = (ServerLevel) mob.m_9236_();
            level.m_8767_(new DustParticleOptions(LIEN, 1.6F), mob.m_20185_(), mob.m_20186_() + 0.7, mob.m_20189_(), 24, 0.3, 0.4, 0.3, 0.02D);
            level.m_5594_(null, mob.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.6F, 1.9F);
        }
        mob.m_146870_();
        if (progress != null) {
            sync(player, progress);
        }
    }

    /** Active l'emplacement suivant rempli et ramène celui qui était dehors ; le nouveau sort à sa place s'il y en avait un dehors. */
    public static void suivant(ServerPlayer player) {
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return;
        }
        // Must be read before ranger, which clears the entry.
        boolean etaitDehors = dehors(player) != null;
        ranger(player, true);
        // Read after ranger; a value of -1 still works, because floorMod(-1 + 1, 3) is 0.
        int depart = progress.getActivePact();
        // Three steps end on the starting slot, so with a single filled slot that slot is
        // reselected.
        for (int pas = 1; pas <= 3; pas++) {
            int essai = Math.floorMod(depart + pas, 3);
            if (progress.getPact(essai) != null) {
                progress.setActivePact(essai);
                Pact pact = progress.getPact(essai);
                player.m_5661_(Component.m_237110_("voile.pacte.actif", pact.nom()).m_130940_(ChatFormatting.AQUA), true);
                player.m_6330_(VoileSounds.UI_CLICK.get(), SoundSource.PLAYERS, 0.6F, 1.2F);
                if (etaitDehors) {
                    sortir(player);
                }
                sync(player, progress);
                return;
            }
        }
        // Reached only when every slot is empty; whatever was out has already been put away.
        refus(player, "voile.pacte.refus.vide");
    }

    // ------------------------------------------------------------------ le montage

    /** Pose le montage sur un lié : maître, attributs, nom, buts et cibles. */
    static void applique(Mob mob, Pact pact, UUID owner, int slot) {
        // These keys let onCharge and onMort find the owner and the slot after a reload or a
        // death.
        mob.getPersistentData().m_128362_(OWNER, owner);
        mob.getPersistentData().m_128379_(PACTE, true);
        mob.getPersistentData().m_128405_(SLOT, slot);

        attributs(mob, pact);
        mob.m_6593_(Component.m_237110_("voile.pacte.etiquette", pact.nom(), pact.niveau()));
        mob.m_20340_(true);
        mob.m_21530_();

        // le montage remplace les volontés d'origine : d'autres règles, d'autres cibles.
        mob.f_21345_.m_262460_(g -> true);
        mob.f_21346_.m_262460_(g -> true);
        mob.m_6710_(null);

        mob.f_21345_.m_25352_(0, new FloatGoal(mob));
        // Melee, following and wandering need a PathfinderMob; any other mob only floats and looks
        // around.
        if (mob instanceof PathfinderMob pathfinder) {
            mob.f_21345_.m_25352_(2, new MeleeAttackGoal(pathfinder, 1.15, true));
            mob.f_21345_.m_25352_(3, new PactGoals.Suivre(pathfinder, 1.3));
            mob.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(pathfinder, 0.7));
        }
        mob.f_21345_.m_25352_(8, new RandomLookAroundGoal(mob));

        mob.f_21346_.m_25352_(1, new PactGoals.Riposte(mob));
        mob.f_21346_.m_25352_(2, new PactGoals.CibleDuMaitre(mob));
        mob.f_21346_.m_25352_(3, new PactGoals.DefenseDuMaitre(mob));
    }

    /** Règle vie et dégâts de base d'après un témoin neuf de l'espèce, multipliés par les facteurs du pacte. */
    private static void attributs(Mob mob, Pact pact) {
        EntityType<?> type = pact.entityType();
        if (type == null) {
            return;
        }
        // The base values come from a fresh, unspawned mob of the same species, so repeated calls
        // from reapplique never compound: a base of 20 with factor 1.5 gives 30 every time.
        Entity temoin = type.m_20615_(mob.m_9236_());
        if (!(temoin instanceof Mob neuf)) {
            return;
        }
        base(mob, neuf, Attributes.f_22276_, pact.facteurVie());
        base(mob, neuf, Attributes.f_22281_, pact.facteurDegats());
        // The witness is never added to the level; it is only removed.
        neuf.m_146870_();
    }

    // ------------------------------------------------------------------ les saisons

    /**
     * La vie des liés, à chaque appel. Ceux qui ne sont pas dehors se reposent ; le lié dehors inscrit sa santé
     * dans son pacte, et un son avertit le maître quand elle tombe sous le seuil.
     */
    public static void tick(ServerPlayer player, IVoileProgress progress) {
        Mob mob = dehors(player);
        for (int i = 0; i < 3; i++) {
            Pact pact = progress.getPact(i);
            if (pact == null) {
                continue;
            }
            // The mob that is out is matched to its pact by the slot key it carries.
            boolean sorti = mob != null && mob.getPersistentData().m_128451_(SLOT) == i;
            // Only pacts that are not out and have a health value of zero or more are rested.
            if (!sorti && pact.sante() >= 0) {
                pact.repose(1024);
            }
        }
        if (mob != null) {
            int slot = mob.getPersistentData().m_128451_(SLOT);
            Pact pact = progress.getPact(slot);
            if (pact != null) {
                pact.setSante(mob.m_21223_());
            }
            // Plays on every call while the mob that is out stays at or below a quarter of its
            // maximum.
            if (mob.m_21223_() <= mob.m_21233_() * SEUIL) {
                player.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 0.55F, 1.4F);
            }
        }
        sync(player, progress);
    }

    // ------------------------------------------------------------------ la mort du lié

    /** Le lié vient de mourir : on délie pour de bon et on l'annonce. Sans pacte à libérer, ne fait rien. */
    public static void onMort(Mob mob) {
        if (!mob.getPersistentData().m_128471_(PACTE) || !mob.getPersistentData().m_128403_(OWNER)) {
            return;
        }
        UUID owner = mob.getPersistentData().m_128342_(OWNER);
        // The entry is removed even when the owner is offline, so no stale id lingers.
        DEHORS.remove(owner);
        if (mob.m_9236_().m_7654_() == null) {
            return;
        }
        ServerPlayer player = mob.m_9236_().m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            return;
        }
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return;
        }
        int slot = mob.getPersistentData().m_128451_(SLOT);
        Pact pact = progress.getPact(slot);
        if (pact == null) {
            return;
        }
        // The slot is freed for good; the pact cannot be summoned again.
        progress.setPact(slot, null);
        // The first occupied slot is chosen only when no slot is active, and stays -1 if every
        // slot is empty.
        if (progress.getActivePact() < 0) {
            progress.setActivePact(premierOccupe(progress));
        }
        player.m_213846_(Component.m_237110_("voile.pacte.mort", pact.nom(), pact.niveau()).m_130940_(ChatFormatting.DARK_RED));
        player.m_6330_(SoundEvents.f_12563_, SoundSource.PLAYERS, 0.35F, 1.9F);
        sync(player, progress);
    }

    private static int premierOccupe(IVoileProgress progress) {
        for (int i = 0; i < 3; i++) {
            if (progress.getPact(i) != null) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ les victoires

    /** Une mort proche du lié dehors : il gagne de l'expérience, et peut monter de niveau. */
    public static void onKill(ServerPlayer killer, IVoileProgress progress, LivingEntity victim) {
        Mob mob = dehors(killer);
        // Compared squared, so the limit is 24 blocks (576).
        if (mob == null || mob.m_20280_(victim) > 24 * 24) {
            return;
        }
        int slot = mob.getPersistentData().m_128451_(SLOT);
        Pact pact = progress.getPact(slot);
        if (pact == null) {
            return;
        }
        // A victim that is not a Curse always gives 5.
        int gagne = victim instanceof Curse curse ? curse.voileXp() : 5;
        if (pact.gagne(gagne)) {
            reapplique(mob, pact);
            killer.m_5661_(Component.m_237110_("voile.pacte.niveau", pact.nom(), pact.niveau()).m_130940_(ChatFormatting.GOLD), false);
            killer.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.45F, 1.5F);
            ServerLevel level = killer.m_284548_();
            level.m_8767_(ParticleTypes.f_123748_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.7,
                    mob.m_20189_(), 16, 0.4, 0.5, 0.4, 0.02D);
        }
        sync(killer, progress);
    }

    /** Le niveau a monté : on rejoue les bornes, la vie reste à BON POURCENTAGE — sans quoi chaque montée soignerait le lié. */
    private static void reapplique(Mob mob, Pact pact) {
        // The health share is taken before attributs changes the maximum; Math.max avoids dividing
        // by zero. For example, 12 of 40 is 0.3, and a new maximum of 60 gives 18.
        float part = mob.m_21223_() / Math.max(1, mob.m_21233_());
        attributs(mob, pact);
        // Never below a tenth of the new maximum.
        mob.m_21153_(mob.m_21233_() * Math.max(0.1F, part));
        mob.m_6593_(Component.m_237110_("voile.pacte.etiquette", pact.nom(), pact.niveau()));
    }

    private static void base(Mob cible, Mob temoin, Attribute which, float facteur) {
        AttributeInstance depart = temoin.m_21051_(which);
        AttributeInstance instance = cible.m_21051_(which);
        if (depart == null || instance == null) {
            return;
        }
        instance.m_22100_(depart.m_22115_() * facteur);
    }

    // ------------------------------------------------------------------ entretiens discrets

    /** Cette entité est-elle le lié de ce joueur ? */
    public static boolean appartientA(Entity entity, ServerPlayer player) {
        return entity != null
            && entity.getPersistentData().m_128403_(OWNER)
            && player.m_20148_().equals(entity.getPersistentData().m_128342_(OWNER));
    }

    /**
     * Un lié vient de charger : on le rattache à son maître. Si le maître est absent ou le pacte rompu, il disparaît —
     * mieux vaut un lié de moins qu'un esprit fantôme.
     */
    public static void onCharge(Mob mob) {
        // Nothing happens without a server.
        if (!mob.getPersistentData().m_128471_(PACTE) || !mob.getPersistentData().m_128403_(OWNER) || mob.m_9236_().m_7654_() == null) {
            return;
        }
        UUID owner = mob.getPersistentData().m_128342_(OWNER);
        ServerPlayer player = mob.m_9236_().m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            // If the owner is offline, the mob is discarded rather than left unattached.
            mob.m_146870_();
            return;
        }
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        int slot = mob.getPersistentData().m_128451_(SLOT);
        Pact pact = progress == null ? null : progress.getPact(slot);
        if (pact == null) {
            mob.m_146870_();
            return;
        }
        UUID connu = DEHORS.get(owner);
        // Another mob is already recorded as out for this owner, so this one is removed.
        if (connu != null && !connu.equals(mob.m_20148_())) {
            // un autre lié est déjà dehors pour ce maître : celui-ci est un double.
            mob.m_146870_();
            return;
        }
        applique(mob, pact, owner, slot);
        // The loaded mob becomes the one recorded as out for its owner.
        DEHORS.put(owner, mob.m_20148_());
        VoileMod.LOG.debug("Lie rattache a {} apres chargement", player.m_36316_().getName());
    }

    // ------------------------------------------------------------------ transmission

    private static void refus(ServerPlayer player, String cle) {
        player.m_5661_(Component.m_237115_(cle).m_130940_(ChatFormatting.DARK_GRAY), true);
        player.m_6330_(VoileSounds.UI_DENIED.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
    }

    /** Pousse l'état des pactes au client. Cheap : un paquet, pas un fil. */
    public static void sync(ServerPlayer player, IVoileProgress progress) {
        Mob mob = dehors(player);
        int slot = progress.getActivePact();
        Pact pact = slot < 0 ? null : progress.getPact(slot);
        // With no active pact or nothing out, the packet sends -1 for the name parts and 0 for
        // level and health.
        VoileNetwork.toPlayer(player, new PacketPacte(
            pact == null ? -1 : pact.nomA(),
            pact == null ? -1 : pact.nomB(),
            pact == null ? 0 : pact.niveau(),
            mob == null ? 0 : mob.m_21223_(),
            mob == null ? 0 : mob.m_21233_(),
            mob != null,
            compte(progress)));
    }

    private static int compte(IVoileProgress progress) {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (progress.getPact(i) != null) {
                n++;
            }
        }
        return n;
    }

    /** Oublie tous les liés dehors. */
    public static void clear() {
        // Empties the in-memory record of mobs that are out; the keys stored on the mobs are left
        // as they are.
        DEHORS.clear();
    }
}
