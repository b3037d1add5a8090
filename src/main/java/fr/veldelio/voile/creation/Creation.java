package fr.veldelio.voile.creation;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.Sfx;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le verbe : poser de l'arcane dans le monde.
 *
 * <p>Cinq usages, tous éphémères :
 * <ul>
 *   <li><b>Outil</b> — une lame ou une masse aux mains, à caducité.</li>
 *   <li><b>Étoiles</b> — une pile d'étoiles marquées.</li>
 *   <li><b>Rempart</b> — un mur devant vous.</li>
 *   <li><b>Cage</b> — des parois autour de la cible visée.</li>
 *   <li><b>Pointes</b> — des coups sur les ennemis proches.</li>
 * </ul>
 *
 * <p>Tout ce qui est créé porte une échéance et disparaît ensuite.
 */
public final class Creation {
    private Creation() {}

    /* ------------------------------------------------------------------
     * Outils tenus dans les mains
     * ------------------------------------------------------------------ */

    /**
     * Une lame (ou une masse) faite de matière arcanique.
     *
     * <p>Teintée, incassable, et surtout éphémère : après
     * {@code duree} ticks elle s'efface de l'inventaire.
     */
    public static void outil(ServerPlayer joueur, ServerLevel monde, int duree, int teinte, int degatsEpee, boolean masse) {
        // Both items carry the same sharpness-style enchant; only the mace variant gets the second
        // enchant.
        ItemStack arme = new ItemStack(masse ? Items.f_42396_ : Items.f_42393_);
        // The level is clamped to 1..6, so 0 gives 1 and 9 gives 6.
        arme.m_41663_(Enchantments.f_44977_, Math.max(1, Math.min(6, degatsEpee)));
        if (masse) {
            arme.m_41663_(Enchantments.f_44980_, 2);
        }
        arme.m_41784_().m_128379_("Unbreakable", true);
        arme.m_41784_().m_128405_("HideFlags", 4);
        arme.m_41714_(Component.m_237115_("voile.creation." + (masse ? "masse" : "lame")));

        // The expiry is absolute game time plus duree, so it still holds if the item changes hands
        // or is dropped.
        CreationManager.marque(arme, monde, duree, teinte);

        // The weapon goes to the main hand only when that hand is empty. Otherwise it goes to the
        // inventory, and if the inventory is full it is dropped. A dropped copy keeps its mark, so
        // the ground sweep still dissolves it.
        if (joueur.m_21205_().m_41619_()) {
            joueur.m_21008_(InteractionHand.MAIN_HAND, arme);
        } else if (!joueur.m_150109_().m_36054_(arme)) {
            joueur.m_36176_(arme, false);
        }

        // duree / 20 is whole seconds, rounded down: 90 ticks shows 4.
        joueur.m_5661_(Component.m_237110_("voile.creation.donne",
                arme.m_41786_(), duree / 20), true);
        CreationManager.poussiere(monde, joueur.m_20182_().m_82520_(0, 1, 0), teinte);
    }

    /* ------------------------------------------------------------------
     * Étoiles
     * ------------------------------------------------------------------ */

    /**
     * Donne quelques étoiles arcaniques, marquées pour disparaître au bout
     * de {@code duree} ticks.
     */
    public static void etoiles(ServerPlayer joueur, ServerLevel monde, int nombre, int duree, int teinte) {
        ItemStack lot = new ItemStack(VoileItems.ETOILE.get(), nombre);
        CreationManager.marque(lot, monde, duree, teinte);

        // As with the weapon, a full inventory drops the stack instead of losing it.
        if (!joueur.m_150109_().m_36054_(lot)) {
            joueur.m_36176_(lot, false);
        }
        joueur.m_5661_(Component.m_237110_(
                "voile.creation.etoiles", nombre, duree / 20), true);
        CreationManager.poussiere(monde, joueur.m_20182_().m_82520_(0, 1, 0), teinte);
    }

    /* ------------------------------------------------------------------
     * Le rempart : un mur devant soi
     * ------------------------------------------------------------------ */

    /**
     * Dresse un mur de matière créée devant le joueur.
     *
     * <p>Orienté selon le regard, deux blocs devant lui, centré, à la
     * largeur et à la hauteur demandées. Chaque bloc a une échéance.
     */
    public static int rempart(ServerPlayer joueur, ServerLevel monde, int largeur, int hauteur,
                              int duree, int teinte) {
        Vec3 regard = joueur.m_20154_();
        // Only the horizontal part of the look counts, so the wall is always vertical.
        Vec3 face = new Vec3(regard.f_82479_, 0, regard.f_82481_);
        // Looking straight up or down leaves almost no horizontal length, and normalizing that
        // would be meaningless. The code falls back to facing +X.
        if (face.m_82556_() < 1e-4) face = new Vec3(1, 0, 0);
        face = face.m_82541_();

        // This is the facing turned 90° in the horizontal plane, giving the direction along the
        // wall.
        Vec3 cote = new Vec3(-face.f_82481_, 0, face.f_82479_);
        // The wall is centred two blocks ahead, at foot height.
        Vec3 centre = joueur.m_20182_().m_82549_(face.m_82490_(2.0));

        BlockState matiere = VoileBlocks.MATIERE_CREEE.get().m_49966_();
        int poses = 0;
        // Columns run from -(largeur/2) to largeur/2 inclusive, so the wall is always an odd
        // width: 4 gives 5 columns, and 0 still gives 1.
        for (int h = -(largeur / 2); h <= largeur / 2; h++) {
            for (int v = 0; v < hauteur; v++) {
                Vec3 cible = centre.m_82549_(cote.m_82490_(h)).m_82520_(0, v, 0);
                // Positions are rounded down to whole blocks. On a diagonal facing, two offsets
                // can land in one block, and poser refuses the second.
                BlockPos pos = BlockPos.m_274446_(cible);
                if (CreationManager.poser(monde, pos, matiere, duree, teinte)) {
                    poses++;
                    Creation.etincelle(monde, pos, teinte);
                }
            }
        }
        joueur.m_5661_(Component.m_237110_(
                "voile.creation.rempart", poses, duree / 20), true);
        // This is the number of blocks actually placed. It can fall short of largeur × hauteur
        // when cells are occupied or the book is full.
        return poses;
    }

    /* ------------------------------------------------------------------
     * La cage : des parois autour de la cible
     * ------------------------------------------------------------------ */

    /**
     * Enferme la cible visée dans de la matière créée.
     *
     * <p>Parois de 5×5 sur 4 de haut, avec un plafond de 3×3. La cage a
     * une échéance, bien sûr.
     */
    public static int cage(ServerPlayer joueur, ServerLevel monde, double portee, int duree, int teinte) {
        Vec3 oeil = joueur.m_146892_();
        Vec3 fin = oeil.m_82549_(joueur.m_20154_().m_82490_(portee));

        LivingEntity cible = null;
        double distance = Double.MAX_VALUE;
        // The search box is the ray's box grown by 2. Each candidate's own box is grown by 0.6
        // before the ray test, so near misses still count.
        for (LivingEntity e : monde.m_6443_(LivingEntity.class,
                new AABB(oeil, fin).m_82400_(2.0),
                x -> x != joueur && x.m_6084_())) {
            final Optional<Vec3> touche = e.m_20191_().m_82400_(0.6).m_82371_(oeil, fin);
            if (touche.isEmpty()) continue;
            // The squared distance to the hit point is enough to pick the nearest target.
            double d = touche.get().m_82557_(oeil);
            if (d < distance) { distance = d; cible = e; }
        }
        if (cible == null) {
            joueur.m_5661_(Component.m_237115_("voile.creation.sans_cible"), true);
            return 0;
        }

        BlockPos centre = cible.m_20183_();
        BlockState matiere = VoileBlocks.MATIERE_CREEE.get().m_49966_();
        int poses = 0;
        // The footprint is 5×5 for dy 0..3. The outer ring gives 16 columns × 4 = 64 wall cells,
        // and the inner 3×3 at dy 3 gives 9 ceiling cells, 73 at most. The inner space below the
        // ceiling stays free for the target.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = 0; dy <= 3; dy++) {
                    boolean paroi = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    boolean plafond = dy == 3 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                    if (!paroi && !plafond) continue;
                    if (CreationManager.poser(monde, centre.m_7918_(dx, dy, dz), matiere, duree, teinte)) {
                        poses++;
                    }
                }

        Fx.rune(monde, Vec3.m_82512_(centre), rgb(teinte), 3f, 20);
        joueur.m_5661_(Component.m_237110_(
                "voile.creation.cage", cible.m_5446_(), duree / 20), true);
        return poses;
    }

    /* ------------------------------------------------------------------
     * Les pointes
     * ------------------------------------------------------------------ */

    /**
     * Frappe au plus {@code nombre} ennemis, les plus proches d'abord.
     *
     * <p>Chaque ennemi touché prend des dégâts, est soulevé, et reçoit un
     * bloc de matière créée à ses pieds.
     */
    public static int pointes(ServerPlayer joueur, ServerLevel monde, int nombre, double portee,
                              float degats, int duree, int teinte) {
        // The box around the caster is grown by portee, so corners reach beyond a sphere of that
        // radius. Any living entity other than the caster is a candidate.
        List<LivingEntity> proies = monde.m_6443_(LivingEntity.class,
                joueur.m_20191_().m_82400_(portee),
                e -> e != joueur && e.m_6084_());
        proies.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(joueur.m_20182_())));

        BlockState matiere = VoileBlocks.MATIERE_CREEE.get().m_49966_();
        int touchees = 0;
        for (LivingEntity e : proies) {
            // When nombre ≤ 0, nothing is hit and the no-target message is shown.
            if (touchees >= nombre) break;
            e.m_6469_(joueur.m_269291_().m_269104_(joueur, joueur), degats);
            e.m_5997_(0, 0.35, 0);
            e.f_19864_ = true;
            BlockPos sous = e.m_20183_();
            // The result is ignored: a target counts as hit even if its foot block could not be
            // replaced.
            CreationManager.poser(monde, sous, matiere, duree, teinte);
            Creation.etincelle(monde, sous, teinte);
            Fx.impact(monde, e.m_20182_().m_82520_(0, e.m_20206_() * 0.4, 0), rgb(teinte), 1.5f);
            Sfx.toucher(monde, e.m_20182_().m_82520_(0, e.m_20206_() * 0.4, 0), Technique.CONSTRUCTION);
            touchees++;
        }
        if (touchees == 0) {
            joueur.m_5661_(Component.m_237115_("voile.creation.sans_cible"), true);
        }
        return touchees;
    }

    /* ------------------------------------------------------------------
     * Helpers
     * ------------------------------------------------------------------ */

    private static void etincelle(ServerLevel monde, BlockPos pos, int teinte) {
        monde.m_8767_(new DustParticleOptions(rgb(teinte), 1.4f),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                8, 0.35, 0.35, 0.35, 0.03);
    }

    /**
     * teinte is read as 0xRRGGBB and the top byte is ignored: 0xFF8000 gives (1.0, ~0.5, 0).
     */
    static Vector3f rgb(int teinte) {
        return new Vector3f(
                ((teinte >> 16) & 0xFF) / 255f,
                ((teinte >> 8) & 0xFF) / 255f,
                (teinte & 0xFF) / 255f);
    }
}
