/*
 * Puts many different right-click effects behind one item class, chosen by the Kind given at
 * construction. A single right-click entry point runs on the server only and dispatches on the
 * kind to one private handler per constant. Each handler returns whether one item should be
 * removed from the held stack. Handlers read and write the player's progress or energy capability
 * and the server-wide VoileData, then push changes to the client through VoileNetwork packets.
 * Many refusals go through the shared refuse helper. The Reliquaire kind also reacts to a click on
 * a creature, and every kind builds its tooltip from a key derived from its name.
 */
package fr.veldelio.voile.item;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketAscension;
import fr.veldelio.voile.network.PacketOpenTechniqueChoice;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketSyncVoile;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.pact.PactManager;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Outil du Voile : un seul item à « genre ».
 * Le clic droit applique l'effet ; l'objet n'est consommé que si l'effet le demande,
 * jamais en créatif.
 */
public class VoileToolItem extends Item {

    /**
     * Each constant selects one branch of the right-click switch and one tooltip key of the form
     * voile.item.<lowercase name>.desc, so renaming a constant also changes the translation key it
     * looks up.
     */
    public enum Kind {
        ECLAT,         // ouvre les 8 chunks autour
        FRAGMENT,      // fragments, l'empilement × valeur
        ENCENS,        // rembourse les points
        CLE,           // indique le donjon le plus proche
        CARNET,        // donne le VoileGuide
        OEIL,          // un niveau de plus ; accroupi : points, fragments, recharges effacées
        CATALYSEUR,    // rite : ouvre le choix de technique
        DOIGT,         // rite : confère une technique héritée encore scellée
        FIOLE,         // +50 d'énergie
        BAUME,         // soin + résistance + régénération
        SEL,           // protège le chunk des malédictions
        BOUSSOLE,      // anneau + coût + distance à l'origine
        PIERRE,        // un rang de plus à l'arme maudite en main secondaire
        GRIMOIRE,      // retire l'offre en attente
        CONVOCATION,   // lance l'examen (accroupi : la version d'essai)
        ARGILE,        // prolonge de 10 s la création la plus proche de sa fin
        DIAPASON,      // fait luire les malédictions proches
        LANTERNE,      // les créatures proches oublient leur cible un instant
        ESSENCE,       // efface la recharge du domaine
        PLUME,         // rend au domaine son style naturel
        ETOILE,        // tire un rayon
        AUBE,          // déclenche l'Ascension (Envers vaincu)
        ASCENSION,     // compte les exemplaires portés
        SCEAU,         // indique le sceau le plus proche
        GRAINE,        // un tirage de plus
        MEMOIRE,       // un point de compétence
        RELIQUAIRE     // lie un pacte avec une créature (clic sur elle)
    }

    /**
     * Set once in the constructor and never changed; this field alone decides which handler runs
     * and which tooltip key is used.
     */
    private final Kind kind;

    public VoileToolItem(Kind kind, Properties props) { super(props); this.kind = kind; }

    /**
     * Exposed so code can recognise an item's kind, as ascension() does when it counts stacks of
     * the ASCENSION kind.
     */
    public Kind kind() { return kind; }

    /**
     * Right-click in the air. On the server with a ServerPlayer it runs the kind's handler and may
     * shrink the stack by one. On the client it returns the unchanged stack with the client flag
     * set, so no effect is ever applied client-side.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The stack in the hand that was used; some handlers change its count or durability
        // directly instead of relying on the consume flag.
        ItemStack stack = player.m_21120_(hand);
        // Effects run only on the logical server and only for a ServerPlayer; any other case falls
        // through to the final return with no side effects.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // The switch covers every Kind constant, so a new constant without a case fails to
            // compile; a true result means take one item.
            boolean consume = switch (kind) {
                case ECLAT -> eclat(sp);
                case FRAGMENT -> fragment(sp, stack);
                case ENCENS -> encens(sp);
                case CLE -> cle(sp);
                case CARNET -> carnet(sp);
                case OEIL -> oeil(sp);
                case CATALYSEUR -> catalyseur(sp);
                case DOIGT -> doigt(sp);
                case FIOLE -> fiole(sp);
                case BAUME -> baume(sp);
                case SEL -> sel(sp);
                case BOUSSOLE -> boussole(sp);
                case PIERRE -> pierre(sp);
                case GRIMOIRE -> grimoire(sp);
                case CONVOCATION -> convocation(sp);
                case ARGILE -> argile(sp);
                case DIAPASON -> diapason(sp, stack);
                case LANTERNE -> lanterne(sp, stack);
                case ESSENCE -> essence(sp);
                case PLUME -> plume(sp, stack);
                case ETOILE -> etoile(sp);
                case AUBE -> aube(sp);
                case ASCENSION -> ascension(sp);
                case SCEAU -> sceau(sp);
                case GRAINE -> graine(sp);
                case MEMOIRE -> memoire(sp);
                case RELIQUAIRE -> reliquaire(sp);
            };
            // One item is removed only when the handler asks for it and the player is not in
            // creative. FRAGMENT returns false because it has already emptied the whole stack
            // itself, so the stack is never shrunk twice.
            if (consume && !sp.m_7500_()) stack.m_41774_(1);
            return InteractionResultHolder.m_19092_(stack, false);
        }
        // Reached on the client, or on the server when the player is not a ServerPlayer; the
        // second argument mirrors the client-side flag.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Clic droit sur une créature — le Reliquaire tente d'y lier un pacte, point. */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Every other kind passes, so the normal entity interaction proceeds untouched.
        if (kind != Kind.RELIQUAIRE) return InteractionResult.PASS;
        // The client reports success at once without touching pacts; whether the bond forms is
        // decided only on the server.
        if (player.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        if (player instanceof ServerPlayer sp) {
            // A non-null result is the translation key of the refusal reason; null means the pact
            // was bound.
            String refus = PactManager.lier(sp, target);
            if (refus != null) {
                sp.m_5661_(Component.m_237115_(refus).m_130940_(ChatFormatting.DARK_GRAY), true);
                sp.m_6330_(VoileSounds.UI_DENIED.get(), SoundSource.PLAYERS, 0.5f, 1f);
                // A refusal still returns CONSUME, so the click is not handed on to the creature,
                // and it costs no durability.
                return InteractionResult.CONSUME;
            }
            // A successful bind costs 16 durability outside creative; if the stack breaks, the
            // callback signals the break for the hand that was used.
            if (!sp.m_7500_()) stack.m_41622_(16, sp, p -> p.m_21190_(hand));
            return InteractionResult.CONSUME;
        }
        // Only reached on the server when the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }

    /** Clic droit dans le vide — accroupi, passe au pacte suivant ; sinon bascule. */
    private boolean reliquaire(ServerPlayer sp) {
        // Sneaking moves to the next pact; otherwise bascule is called. Neither path uses up the
        // item, since the method returns false.
        if (sp.m_6144_()) PactManager.suivant(sp);
        else PactManager.bascule(sp);
        return false;
    }

    /** Le Diapason — fait luire les malédictions dans un rayon de 24 blocs. */
    private boolean diapason(ServerPlayer sp, ItemStack stack) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        // The search area is the player's bounding box grown by 24 blocks on every side, so it is
        // a cube, not a sphere. A curse 24 blocks away along both x and z, about 34 blocks
        // diagonally, is still found.
        net.minecraft.world.phys.AABB box = sp.m_20191_().m_82400_(24);
        int rabattus = 0;
        for (net.minecraft.world.entity.LivingEntity le : level.m_6443_(
                net.minecraft.world.entity.LivingEntity.class, box,
                e -> e instanceof fr.veldelio.voile.entity.Curse && e.m_6084_())) {
            // Each living curse gets the glow effect for 200 ticks, which is 10 seconds, at
            // amplifier 0 with the ambient and visible-particle flags off.
            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19619_, 200, 0, false, false));
            // Counts only the curses that were affected; the count feeds the message below.
            rabattus++;
        }
        fr.veldelio.voile.fx.Fx.shockwave(level, sp.m_20182_(), new org.joml.Vector3f(0.62f, 0.84f, 0.90f), 6f);
        level.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.25f);
        fr.veldelio.voile.sound.Sfx.differe(level, sp.m_20182_(),
                net.minecraft.sounds.SoundEvents.f_276532_, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.85f, 4);
        // Picks the "nothing" key when no curse was found; otherwise the count fills the compte
        // key, for example 3 curses gives the argument 3.
        sp.m_5661_(rabattus == 0
                ? Component.m_237115_("voile.item.diapason.rien")
                : Component.m_237110_("voile.item.diapason.compte", rabattus), true);
        // Each use costs one durability point and then puts this item on a 60-tick (3 s) cooldown.
        // The item is therefore never consumed through the return value; it wears out instead.
        stack.m_41622_(1, sp, p -> p.m_21190_(sp.m_7655_()));
        sp.m_36335_().m_41524_(this, 60);
        return false;
    }

    /** La Lanterne Apaisée — les créatures proches oublient leur cible un instant. */
    private boolean lanterne(ServerPlayer sp, ItemStack stack) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        // The flee deadline is an absolute game time, now plus 120 ticks (6 s). It is handed to
        // TechniqueState.markFleeing as an end tick, not as a duration.
        long jusqua = level.m_46467_() + 120;
        int oublies = 0;
        // Only living mobs within 8 blocks of the player's box that currently have a target are
        // affected. Mobs without a target are neither touched nor counted.
        for (net.minecraft.world.entity.Mob mob : level.m_6443_(
                net.minecraft.world.entity.Mob.class, sp.m_20191_().m_82400_(8),
                e -> e.m_6084_() && e.m_5448_() != null)) {
            // The target is cleared before the mob is marked as fleeing, so it drops its current
            // aim at once.
            mob.m_6710_(null);
            fr.veldelio.voile.technique.TechniqueState.markFleeing(mob, jusqua);
            oublies++;
            // Particles rise from 70% of the mob's height so they sit around the head, whatever
            // the mob's size.
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                    mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.7, mob.m_20189_(), 8, 0.25, 0.3, 0.25, 0.02);
        }
        fr.veldelio.voile.fx.Fx.burst(level, sp.m_20182_().m_82520_(0, 1, 0), new org.joml.Vector3f(0.85f, 0.82f, 0.62f), 3f);
        level.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12404_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.7f);
        sp.m_5661_(oublies == 0
                ? Component.m_237115_("voile.item.lanterne.rien")
                : Component.m_237110_("voile.item.lanterne.oubli", oublies), true);
        // Costs one durability point, then a 200-tick (10 s) cooldown. The cooldown is longer than
        // the Diapason's, and the item is not consumed here either.
        stack.m_41622_(1, sp, p -> p.m_21190_(sp.m_7655_()));
        sp.m_36335_().m_41524_(this, 200);
        return false;
    }

    /** La fiole condensée d'Essence — rend le domaine prêt, aussitôt. */
    private boolean essence(ServerPlayer sp) {
        // Refuses while the domain is ready, so the vial is never spent when there is no cooldown
        // to clear.
        if (!fr.veldelio.voile.skill.Abilities.domainOnCooldown(sp)) {
            refuse(sp, "voile.item.essence.prete"); return false;
        }
        // The cooldown is cleared before any effect plays; the tint below only affects visuals and
        // falls back to a fixed colour when the progress capability is absent.
        fr.veldelio.voile.skill.Abilities.clearDomainCooldown(sp);
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        // teinte de la technique, sinon la teinte par défaut
        org.joml.Vector3f teinte = VoileCapabilities.progressOf(sp).map(p -> p.getTechnique().rgb())
                .orElse(new org.joml.Vector3f(0.54f, 0.2f, 0.41f));
        fr.veldelio.voile.fx.Fx.rune(level, sp.m_20182_(), teinte, 2.2f, 30);
        fr.veldelio.voile.fx.Fx.pillar(level, sp.m_20182_(), teinte, 4f);
        level.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12376_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.1f, 1.3f);
        sp.m_5661_(Component.m_237115_("voile.item.essence.prete_maintenant"), true);
        // Consumed only on this success path; the refusal above keeps the vial.
        return true;
    }

    /** La Plume — rend au domaine son style naturel. */
    private boolean plume(ServerPlayer sp, net.minecraft.world.item.ItemStack stack) {
        IVoileProgress p = VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // Style 0 is treated as the natural style, so using the feather when it is already 0 is
        // refused and costs nothing.
        if (p.getDomainStyle() == 0) { refuse(sp, "voile.item.plume.deja_naturel"); return false; }
        p.setDomainStyle(0);
        // The progress packet is sent after the change so the client sees the reset style.
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_284548_().m_5594_(null, sp.m_20183_(), VoileSounds.UI_SCEAU.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.1f);
        sp.m_5661_(net.minecraft.network.chat.Component.m_237115_("voile.item.plume.efface"), true);
        // Only durability is spent and the method returns false, so the feather lasts until it
        // breaks.
        stack.m_41622_(1, sp, q -> q.m_21190_(sp.m_7655_()));
        return false;
    }

    /** L'Étoile — tire un rayon sur le premier être visé (sinon le sol), puis frappe la zone d'impact. */
    private boolean etoile(ServerPlayer sp) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        org.joml.Vector3f azur = new org.joml.Vector3f(0.95f, 0.36f, 0.48f);
        // The ray starts at the player's eye position rather than the feet.
        Vec3 de = sp.m_146892_();
        // The ray ends 24 blocks along the look direction, which sets the beam's maximum reach.
        Vec3 vers = de.m_82549_(sp.m_20154_().m_82490_(24));
        // le premier être au rayon pris pour cible (sinon le sol), puis le spectacle et les dégâts.
        net.minecraft.world.phys.BlockHitResult sol = level.m_45547_(new net.minecraft.world.level.ClipContext(
                de, vers, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, sp));
        // This is the first block hit, or the 24-block end point if nothing solid was hit.
        // Creatures are then tested only on the segment up to this point, so none can be hit
        // through a wall.
        Vec3 point = sol.m_82450_();
        double proche = Double.MAX_VALUE;
        Vec3 cible = null;
        // Candidates are every other living entity within 24 blocks of the player's box; the
        // shooter is excluded so the ray cannot pick the shooter.
        for (net.minecraft.world.entity.LivingEntity le : level.m_6443_(
                net.minecraft.world.entity.LivingEntity.class, sp.m_20191_().m_82400_(24),
                e -> e != sp && e.m_6084_())) {
            // Each hitbox is grown by 0.35 blocks so shots that graze a small or thin creature
            // still count.
            net.minecraft.world.phys.AABB b = le.m_20191_().m_82400_(0.35);
            java.util.Optional<Vec3> hit = b.m_82371_(de, point);
            if (hit.isEmpty()) continue;
            // Squared distances are compared; only the order matters here, so no square root is
            // needed.
            double dd = hit.get().m_82557_(de);
            // Keeps the entry point closest to the eye, so the nearest creature along the ray wins
            // even if a farther one is bigger.
            if (dd < proche) { proche = dd; cible = hit.get(); }
        }
        // When a creature was hit, the impact moves from the block to the entry point on its
        // hitbox.
        if (cible != null) point = cible;
        fr.veldelio.voile.fx.Fx.beam(level, de, point, azur, 0.16f);
        fr.veldelio.voile.fx.Fx.impact(level, point, azur, 1.8f);
        fr.veldelio.voile.fx.Fx.shards(level, point, azur, 1.4f);
        // Deals a flat 7 damage, attributed to the player, to every other living entity within 2.6
        // blocks of the impact point. The aimed creature and anyone standing next to it are all
        // hit.
        float degats = 7f;
        for (net.minecraft.world.entity.LivingEntity le : level.m_6443_(
                net.minecraft.world.entity.LivingEntity.class, new net.minecraft.world.phys.AABB(point, point).m_82400_(2.6), e -> e != sp && e.m_6084_())) {
            le.m_6469_(sp.m_269291_().m_269104_(sp, sp), degats);
        }
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, net.minecraft.sounds.SoundEvents.f_144242_, net.minecraft.sounds.SoundSource.PLAYERS, 1.1f, 0.85f);
        // écho différé.
        fr.veldelio.voile.sound.Sfx.differe(level, point, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.7f, 1);
        // Consumed on every use, even when the ray hits nothing but a block or empty air.
        return true;
    }

    /**
     * Scans every inventory slot for creations and keeps the one with the fewest ticks left, then
     * pushes its end time back by 200 ticks.
     */
    private boolean argile(ServerPlayer sp) {
        // Prolonge de 10 s la création de l'inventaire la plus proche de sa fin, sinon rien.
        int meilleur = -1;
        long plusProche = Long.MAX_VALUE;
        var inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            var pile = inv.m_8020_(i);
            if (!fr.veldelio.voile.creation.CreationManager.estCreation(pile)) continue;
            long reste = fr.veldelio.voile.creation.CreationManager.resteA(pile, sp.m_284548_());
            // Negative remaining times are skipped. The strict comparison means that, on a tie,
            // the earliest slot wins.
            if (reste >= 0 && reste < plusProche) { plusProche = reste; meilleur = i; }
        }
        if (meilleur < 0) { refuse(sp, "voile.item.argile.rien"); return false; }
        // A remaining time of 3600 ticks (three minutes) or more is already at the cap, so it is
        // refused and the clay is kept.
        if (plusProche >= 3600) { refuse(sp, "voile.item.argile.plein"); return false; }
        // For example, 1000 ticks left becomes 1200. With 3500 left the result is capped at 3600,
        // so only 5 seconds are really added.
        long neuf = Math.min(3600, plusProche + 200);   // +10 s, plafond de trois minutes
        // The new end is stored as an absolute game time, now plus the new remaining time, in the
        // stack's VoileCreationFin tag.
        inv.m_8020_(meilleur).m_41784_()
                .m_128356_("VoileCreationFin", sp.m_284548_().m_46467_() + neuf);
        // The reported seconds are the ticks actually added divided by 20, for example (3600 -
        // 3500) / 20 = 5.
        sp.m_5661_(Component.m_237110_("voile.item.argile.donne",
                inv.m_8020_(meilleur).m_41786_(), (neuf - plusProche) / 20), true);
        fr.veldelio.voile.sound.Sfx.creation(sp.m_284548_(), sp.m_20182_().m_82520_(0, 1, 0), 0.5f);
        return true;
    }

    /**
     * Both the outcome and the consumption are decided by ExamManager.start; the sneak flag
     * selects the trial version.
     */
    private boolean convocation(ServerPlayer sp) {
        // Accroupi → la version d'essai de l'examen.
        return fr.veldelio.voile.grade.ExamManager.start(sp, sp.m_6144_());
    }

    private boolean fiole(ServerPlayer sp) {
        var c = VoileCapabilities.of(sp).orElse(null);
        if (c == null) return false;
        // Refused at full energy so the vial is not wasted.
        if (c.getEnergy() >= c.getMaxEnergy()) { refuse(sp, "voile.item.fiole.full"); return false; }
        // Adds 50 energy, capped at the maximum. At 80 of 100 it lands on 100, a gain of only 20,
        // yet the vial is still consumed.
        c.setEnergy(Math.min(c.getMaxEnergy(), c.getEnergy() + 50f));
        // The regen lock is set back to 0 along with the refill.
        c.setRegenLock(0);
        // Energy is synced separately from progress, through its own packet.
        VoileNetwork.toPlayer(sp, new PacketSyncEnergy(c));
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.3f);
        fr.veldelio.voile.fx.Fx.spiral(sp.m_284548_(), sp.m_20182_(), new org.joml.Vector3f(0.56f, 0.91f, 1f), 0.7f);
        return true;
    }

    private boolean baume(ServerPlayer sp) {
        // Refused only when health is full and the first effect is already active. At full health
        // without that effect, the balm can still be used to gain the effects.
        if (sp.m_21223_() >= sp.m_21233_() && sp.m_21023_(net.minecraft.world.effect.MobEffects.f_19606_)) {
            refuse(sp, "voile.item.baume.full"); return false;
        }
        // Heals 6 health points, which is three hearts, before the effects are applied.
        sp.m_5634_(6f);
        // The first effect lasts 200 ticks at amplifier 1 (level II); the second lasts 100 ticks
        // at amplifier 0. Both are added with their icons shown.
        sp.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19606_, 200, 1, false, true));
        sp.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, 100, 0, false, true));
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11968_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 0.8f);
        return true;
    }

    private boolean sel(ServerPlayer sp) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        net.minecraft.world.level.ChunkPos cp = sp.m_146902_();
        // Wards apply to the player's current chunk; a chunk that is already warded is refused and
        // the salt is kept.
        if (fr.veldelio.voile.entity.CurseSpawns.isWarded(level, cp)) {
            refuse(sp, "voile.item.sel.already"); return false;
        }
        fr.veldelio.voile.entity.CurseSpawns.ward(level, cp);
        sp.m_5661_(Component.m_237110_("voile.item.sel.placed", 10)
                .m_130940_(ChatFormatting.AQUA), true);
        level.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11772_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.7f);
        fr.veldelio.voile.fx.Fx.rune(level, sp.m_20182_(), new org.joml.Vector3f(0.93f, 0.90f, 0.84f), 8f, 60);
        return true;
    }

    private boolean boussole(ServerPlayer sp) {
        fr.veldelio.voile.world.VoileData data = fr.veldelio.voile.world.VoileData.get(sp.f_8924_);
        net.minecraft.world.level.ChunkPos cp = sp.m_146902_();
        // The ring, its name key and the cost are all read for the player's current chunk and sent
        // to chat, not to the action bar.
        int ring = data.ring(cp);
        sp.m_5661_(Component.m_237110_("voile.item.boussole.here",
                ring, Component.m_237115_(fr.veldelio.voile.world.VoileRings.nameKey(ring)), data.cost(cp))
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        int dx = cp.f_45578_, dz = cp.f_45579_;   // distance en chunks à l'origine
        // Euclidean distance in chunks from chunk (0,0), computed in double to avoid integer
        // overflow, then rounded. For example, chunk (3,4) reports 5.
        sp.m_5661_(Component.m_237110_("voile.item.boussole.home",
                Math.round(Math.sqrt(dx * (double) dx + dz * (double) dz)))
                .m_130940_(ChatFormatting.DARK_AQUA), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.5f);
        // Never consumed, whatever it reports.
        return false;   // outil, pas consommable
    }

    private boolean pierre(ServerPlayer sp) {
        // Only the off-hand item is checked, so a cursed weapon held in the main hand is refused.
        ItemStack arme = sp.m_21206_();
        if (!(arme.m_41720_() instanceof fr.veldelio.voile.item.CursedToolItem)) {
            refuse(sp, "voile.item.pierre.no_weapon"); return false;
        }
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // The rank is read from the weapon stack itself, so each weapon keeps its own rank.
        int rang = fr.veldelio.voile.item.CursedToolRank.of(arme);
        // The highest allowed rank comes from the player's skills, not from a fixed constant.
        if (rang >= fr.veldelio.voile.skill.Skills.cursedMaxRank(p)) {
            refuse(sp, "voile.tool.rank_max"); return false;
        }
        // The level check uses the current rank, not the next one. At rank 2 the player needs
        // levelRequired(2) to reach rank 3.
        if (p.getLevel() < fr.veldelio.voile.item.CursedToolRank.levelRequired(rang)) {
            refuse(sp, "voile.tool.rank_level", fr.veldelio.voile.item.CursedToolRank.levelRequired(rang)); return false;
        }
        // The rank is raised before XP is granted, and the forge XP is scaled by the new rank.
        fr.veldelio.voile.item.CursedToolRank.set(arme, rang + 1);
        fr.veldelio.voile.progress.XpSources.forge(sp, rang + 1);
        sp.m_5661_(Component.m_237110_("voile.tool.rank_up",
                arme.m_41786_(), fr.veldelio.voile.item.CursedToolRank.roman(rang + 1))
                .m_130940_(ChatFormatting.GOLD), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11671_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.6f);
        // Consumed only when the rank actually goes up.
        return true;
    }

    // Retire l'offre en attente, s'il reste un tirage.
    private boolean grimoire(ServerPlayer sp) {
        IVoileProgress p = VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // Needs both a pending draw and a non-empty offer; either one missing is refused without
        // cost.
        if (p.getPendingDraws() <= 0 || p.getOffer().isEmpty()) {
            refuse(sp, "voile.item.grimoire.nothing"); return false;
        }
        // The world's ascended state is passed to the draw, so the card pool can differ after the
        // Ascension.
        boolean apogee = fr.veldelio.voile.world.VoileData.get(sp.f_8924_).isAscended();
        // Replaces the current offer with a fresh draw; the pending draw count is not changed
        // here.
        p.setOffer(fr.veldelio.voile.progress.CardPool.draw(p, sp.m_217043_(), apogee));
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_5661_(Component.m_237115_("voile.item.grimoire.rerolled")
                .m_130940_(ChatFormatting.GOLD), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11713_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.8f);
        return true;
    }

    // L'Aube — l'Ascension. Refusée (jamais consommée) avant la victoire sur l'Envers.
    private boolean aube(ServerPlayer sp) {
        fr.veldelio.voile.world.VoileData data = fr.veldelio.voile.world.VoileData.get(sp.f_8924_);
        // The lock depends on the server-wide defeat of the "envers" boss, not on anything the
        // user did.
        if (!data.isBossDefeated("envers")) {
            sp.m_5661_(Component.m_237115_("voile.item.aube.locked")
                    .m_130940_(ChatFormatting.DARK_PURPLE), false);
            sp.m_9236_().m_5594_(null, sp.m_20183_(),
                    net.minecraft.sounds.SoundEvents.f_12018_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.5f);
            return false;   // l'Aube reste à la main (jamais gaspillée)
        }
        // A false result from ascend() is treated as already ascended and refused, so the item is
        // kept.
        if (!data.ascend()) { refuse(sp, "voile.item.aube.already"); return false; }

        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        // Both packets go to every player: first the seal seed, then the updated Voile data.
        VoileNetwork.toAll(sp.f_8924_, new PacketAscension(data.sealSeed()));
        VoileNetwork.toAll(sp.f_8924_, new PacketSyncVoile(data));
        sp.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("voile.ascension.announce", sp.m_5446_())
                        .m_130940_(ChatFormatting.GOLD), false);
        sp.f_8924_.m_6846_().m_240416_(
                Component.m_237115_("voile.ascension.sub").m_130940_(ChatFormatting.DARK_PURPLE), false);
        // Each online player gets the sound and the ascension advancement, not only the user.
        for (ServerPlayer q : sp.f_8924_.m_6846_().m_11314_()) {
            q.m_6330_(net.minecraft.sounds.SoundEvents.f_11860_,
                    net.minecraft.sounds.SoundSource.AMBIENT, 1f, 0.8f);
            fr.veldelio.voile.progress.VoileAdvancements.award(q, "ascension");
        }
        // 400 particles are spread 8 blocks across horizontally and 6 vertically around the user.
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 400, 8, 6, 8, 0.25);
        level.m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11736_,
                net.minecraft.sounds.SoundSource.AMBIENT, 2f, 0.5f);
        // Consumed only after a successful ascension.
        return true;
    }

    // L'Ascension — compte les exemplaires de l'inventaire.
    private boolean ascension(ServerPlayer sp) {
        int possedees = 0;
        net.minecraft.world.entity.player.Inventory inv = sp.m_150109_();
        // Sums the counts over every slot of the inventory container; for example, stacks of 3 and
        // 2 report 5. The item is never consumed.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof VoileToolItem t && t.kind() == Kind.ASCENSION)
                possedees += s.m_41613_();
        }
        sp.m_5661_(Component.m_237110_("voile.item.ascension.held", possedees)
                .m_130940_(ChatFormatting.GOLD), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.6f);
        return false;
    }

    // La Boussole des Sceaux : le sceau (intact ou brisé) le plus proche, sa distance et son rang.
    private boolean sceau(ServerPlayer sp) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        // Returns null when no seal is found; in that case only a grey message is shown.
        net.minecraft.world.level.ChunkPos sceau =
                fr.veldelio.voile.tower.TowerManager.nearestSeal(level, sp.m_20183_());
        if (sceau == null) {
            sp.m_5661_(Component.m_237115_("voile.item.sceau.none")
                    .m_130940_(ChatFormatting.GRAY), false);
            return false;
        }
        fr.veldelio.voile.world.VoileData data = fr.veldelio.voile.world.VoileData.get(sp.f_8924_);
        // These are the block coordinates of the seal chunk's minimum corner.
        int x = sceau.m_151390_(), z = sceau.m_151393_();
        // The y coordinate is taken from the player, so the distance is essentially horizontal. It
        // is then truncated: offsets of 30 and 40 blocks give 50.
        int d = (int) Math.sqrt(sp.m_20183_().m_203198_(x + 0.5, sp.m_20186_(), z + 0.5));
        // Broken and intact seals share the same arguments and differ only in the message key.
        String cle = data.isBrokenSeal(sceau) ? "voile.item.sceau.broken" : "voile.item.sceau.found";
        sp.m_5661_(Component.m_237110_(cle, x, z, d, data.sealTier(sceau))
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12288_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.4f);
        return false;
    }

    // +1 tirage d'offre (sans attendre le Niveau).
    private boolean graine(ServerPlayer sp) {
        IVoileProgress p = VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // Adds one pending draw without waiting for a level-up.
        p.setPendingDraws(p.getPendingDraws() + 1);
        // ensureOffer runs before the sync so the packet carries any offer it sets up.
        fr.veldelio.voile.progress.Leveling.ensureOffer(sp, p);
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_5661_(Component.m_237115_("voile.item.graine.used")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.2f);
        return true;
    }

    // +1 point de compétence.
    private boolean memoire(ServerPlayer sp) {
        IVoileProgress p = VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // Grants exactly one skill point, and the message shows the new total.
        p.addSkillPoints(1);
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_5661_(Component.m_237110_("voile.item.memoire.used", p.getSkillPoints())
                .m_130940_(ChatFormatting.GOLD), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11887_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.4f);
        return true;
    }

    /** Refus sec : son creux, message gris. */
    private static void refuse(ServerPlayer sp, String key, Object... args) {
        // Any extra arguments fill the key's placeholders. The message always goes to the action
        // bar in dark grey, followed by a quiet low-pitched sound.
        sp.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.DARK_GRAY), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12443_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.7f);
    }

    /** L'Éclat — tente d'ouvrir les huit chunks voisins encore fermés et non scellés. */
    private boolean eclat(ServerPlayer sp) {
        fr.veldelio.voile.world.VoileData data = fr.veldelio.voile.world.VoileData.get(sp.f_8924_);
        net.minecraft.world.level.ChunkPos c0 = sp.m_146902_();
        int ouverts = 0;
        net.minecraft.world.level.ChunkPos premierRefus = null;
        // The four edge neighbours are tried first, then the four corners; this order decides
        // which refused chunk is explained later.
        for (int[] d : new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}}) {
            net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(c0.f_45578_ + d[0], c0.f_45579_ + d[1]);
            // Chunks that are already open or sealed are skipped. They are neither attempted nor
            // counted as refusals.
            if (data.isUnlocked(cp) || data.isSealed(cp)) continue;
            // Attempts run with quiet feedback so up to eight failures don't each send a message.
            fr.veldelio.voile.world.VoileUnlock.Result r =
                    fr.veldelio.voile.world.VoileUnlock.attempt(sp, cp, fr.veldelio.voile.world.VoileUnlock.Feedback.QUIET);
            if (r == fr.veldelio.voile.world.VoileUnlock.Result.OK) ouverts++;
            else if (premierRefus == null) premierRefus = cp;
        }
        // If nothing opened, the first refused chunk is tried again with full feedback to show
        // why. If no chunk was even eligible, a plain "nothing" message is shown, and the shard is
        // kept either way.
        if (ouverts == 0) {
            if (premierRefus == null) sp.m_5661_(Component.m_237115_("voile.item.eclat.nothing")
                    .m_130940_(ChatFormatting.GRAY), true);
            else fr.veldelio.voile.world.VoileUnlock.attempt(sp, premierRefus, fr.veldelio.voile.world.VoileUnlock.Feedback.FULL);
            return false;
        }
        sp.m_5661_(Component.m_237110_("voile.item.eclat.opened", ouverts)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        // Every player is told the user's name, the number of chunks opened, and the centre
        // chunk's coordinates.
        sp.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("voile.unlock.opened_many", sp.m_5446_(), ouverts, c0.f_45578_, c0.f_45579_), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12326_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.8f);
        return true;
    }

    /** Fragment de puissance — toute la pile, ×10. */
    private boolean fragment(ServerPlayer sp, ItemStack stack) {
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // The whole stack is used at once, 10 fragments per item; a stack of 16 gives 160.
        int n = stack.m_41613_();
        int gain = 10 * n;
        p.addFragments(gain);
        // Outside creative the stack is emptied here; in creative its count is put back unchanged.
        stack.m_41764_(sp.m_7500_() ? n : 0);   // consomme tout d'un coup
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_5661_(Component.m_237110_("voile.item.fragment.used", gain)
                .m_130940_(ChatFormatting.GOLD), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.3f);
        return false;   // déjà retiré à la main
    }

    private boolean encens(ServerPlayer sp) {
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        int returned = 0;
        // Every stat is reset to 0 and its value returned as points; stats of 3, 5 and 0 give back
        // 8.
        for (fr.veldelio.voile.progress.Stat s : fr.veldelio.voile.progress.Stat.values()) {
            returned += p.getStat(s);
            p.setStat(s, 0);
        }
        p.setStatPoints(p.getStatPoints() + returned);
        // Skills are refunded as well, and the refunded count is shown in the message next to the
        // stat points.
        int refunded = fr.veldelio.voile.skill.Skills.refund(p);   // rembourse aussi les compétences
        // Leveling.refresh runs after all changes and before the sync, so the packet reflects the
        // refreshed state.
        Leveling.refresh(sp);
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_5661_(Component.m_237110_("voile.item.encens.used", returned, refunded)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11887_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.6f);
        return true;
    }

    /** La Clé Scellée : le donjon le plus proche ; le sourcier cherche dans un rayon étendu. */
    private boolean cle(ServerPlayer sp) {
        net.minecraft.server.level.ServerLevel level = sp.m_284548_();
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        // The dowser bonus needs the progress capability; without it the player searches like
        // everyone else.
        boolean chercheur = p != null && fr.veldelio.voile.skill.Skills.dowser(p);

        // Le rayon ordinaire d'abord ; sinon le sourcier renifle le rayon étendu.
        fr.veldelio.voile.dungeon.DungeonSite orbe = fr.veldelio.voile.dungeon.DungeonManager.nearest(level, sp.m_20183_());
        boolean reniflee = false;
        // The second search, with the extra argument 4, runs only when the normal search failed
        // and the player is a dowser.
        if (orbe == null && chercheur) {
            orbe = fr.veldelio.voile.dungeon.DungeonManager.nearest(level, sp.m_20183_(), 4);
            reniflee = orbe != null;
        }
        if (orbe == null) {
            sp.m_5661_(Component.m_237115_("voile.item.cle.none")
                    .m_130940_(ChatFormatting.GRAY), false);
            return false;
        }
        // These are the minimum-corner block coordinates of the dungeon's chunk; the distance is
        // computed the same way as in sceau().
        int x = orbe.chunk().m_151390_(), z = orbe.chunk().m_151393_();
        int d = (int) Math.sqrt(sp.m_20183_().m_203198_(x + 0.5, sp.m_20186_(), z + 0.5));
        sp.m_5661_(Component.m_237110_("voile.item.cle.found", x, z, d, orbe.tier())
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        if (reniflee)
            sp.m_5661_(Component.m_237115_("voile.skill.voile.sourcier.felt")
                    .m_130940_(ChatFormatting.GOLD), false);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_12288_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, reniflee ? 1f : 1.4f);
        // Never consumed, whether or not a dungeon was found.
        return false;   // outil, pas consommable
    }

    /** Le Carnet : donne le guide. */
    private boolean carnet(ServerPlayer sp) {
        // Only hands over the guide; the notebook itself is never consumed.
        fr.veldelio.voile.guide.VoileGuide.give(sp);
        return false;
    }

    // L'Œil intérieur : un niveau de plus, ou accroupi : +10 pts, +2000 fragments et recharges effacées.
    private boolean oeil(ServerPlayer sp) {
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // The crouching branch grants 10 skill points and 2000 fragments and clears the cooldowns,
        // instead of granting a level.
        if (sp.m_6047_()) {
            p.addSkillPoints(10);
            p.addFragments(2000);
            fr.veldelio.voile.skill.Abilities.clearCooldowns(sp);
            sp.m_5661_(Component.m_237115_("voile.item.oeil.points")
                    .m_130940_(ChatFormatting.AQUA), true);
        } else {
            // XP still needed for the next level: with 500 required and 320 held, 180 is granted.
            int d = fr.veldelio.voile.progress.Leveling.xpForNext(p.getLevel()) - p.getXp();
            fr.veldelio.voile.progress.Leveling.grant(sp, d);
            // The level is read after the grant, so the message shows the new level.
            sp.m_5661_(Component.m_237110_("voile.item.oeil.level", p.getLevel())
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
        return false;   // l'Œil n'est pas consommé
    }

    // Le Catalyseur : accorde l'échange contre le catalyseur, puis ouvre le choix de technique.
    private boolean catalyseur(ServerPlayer sp) {
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        // A player without a technique is turned away before anything is granted.
        if (p.getTechnique() == Technique.NONE) {
            sp.m_5661_(Component.m_237115_("voile.item.catalyseur.no_technique").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // The exchange is granted first, then the client is told to open the choice screen; the
        // item is not removed here.
        fr.veldelio.voile.technique.TechniqueExchange.grantAgainstCatalyst(sp);
        VoileNetwork.toPlayer(sp, new PacketOpenTechniqueChoice(true));
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 0.7f);
        return false;
    }

    // Le Rite du Doigt : accorde une technique HÉRITÉE pas encore débloquée, bien consommé.
    private boolean doigt(ServerPlayer sp) {
        IVoileProgress p =
                VoileCapabilities.progressOf(sp).orElse(null);
        if (p == null) return false;
        java.util.List<Technique> restantes = new java.util.ArrayList<>();
        // Keeps only the inherited techniques the player has not unlocked yet.
        for (Technique t : Technique.heritees())
            if (!p.getUnlockedTechniques().contains(t)) restantes.add(t);
        // When every inherited technique is already unlocked, nothing is granted and the finger is
        // kept.
        if (restantes.isEmpty()) {
            sp.m_5661_(Component.m_237115_("voile.item.doigt.all").m_130940_(ChatFormatting.GRAY), true);
            return false;   // rien dépensé, rien à gagner — le doigt reste
        }
        // Picks uniformly at random among those left; with 3 left, the index is 0, 1 or 2.
        Technique gagnee = restantes.get(sp.m_217043_().m_188503_(restantes.size()));
        p.unlockTechnique(gagnee);
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
        // The granted technique goes to chat as a lasting message, while the hint goes to the
        // action bar.
        sp.m_213846_(Component.m_237110_("voile.item.doigt.granted",
                Component.m_237115_(gagnee.nameKey())).m_130940_(ChatFormatting.LIGHT_PURPLE));
        sp.m_5661_(Component.m_237115_("voile.item.doigt.hint")
                .m_130940_(ChatFormatting.DARK_GRAY), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), net.minecraft.sounds.SoundEvents.f_11860_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.4f);
        // The particles need a ServerLevel, so they are sent only when the level is one.
        if (sp.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                    sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 60, 0.6, 0.9, 0.6, 0.05);
        }
        // Consumed only after a technique has been unlocked.
        return true;   // consommé
    }

    /**
     * The tooltip key is built from the kind's name in lowercase; for example, OEIL gives
     * voile.item.oeil.desc. Locale.ROOT keeps the lowercasing the same under any default locale.
     */
    @Override
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("voile.item." + kind.name().toLowerCase(java.util.Locale.ROOT) + ".desc").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
