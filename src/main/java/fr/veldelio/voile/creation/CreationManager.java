package fr.veldelio.voile.creation;

import fr.veldelio.voile.sound.Sfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registre des créations.
 *
 * <p>Rien de ce qui naît d'un sort n'est permanent : tout a une échéance.
 * Les blocs posés sont notés dans un livre persistant, puis rendus à leur
 * état précédent une fois l'échéance passée. Le livre accepte au plus
 * 2 048 poses par monde.
 *
 * <p>Les piles d'objets, les objets au sol et les entités portent leur
 * échéance dans un tag NBT et se dissolvent une fois celle-ci atteinte.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class CreationManager {
    private CreationManager() {}

    /**
     * Livre persistant : quels blocs ont été posés, où, pour combien.
     *
     * <p>Chaque pose garde l'état précédent, rendu à l'échéance.
     */
    public static final class Livre extends SavedData {
        private static final String NOM = "voile_creation";

        private final List<Pose> poses = new ArrayList<>();

        /**
         * There is one book per level, created empty on first use and saved under NOM.
         */
        public static Livre de(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    tag -> charge(level, tag), Livre::new, NOM);
        }

        private static Livre charge(ServerLevel level, CompoundTag tag) {
            Livre livre = new Livre();
            // 10 : type des entrées composées
            ListTag liste = tag.m_128437_("poses", 10);
            HolderLookup<Block> registre = level.m_246945_(Registries.f_256747_);
            for (int i = 0; i < liste.size(); i++) {
                CompoundTag t = liste.m_128728_(i);
                livre.poses.add(new Pose(
                        NbtUtils.m_129239_(t.m_128469_("pos")),
                        NbtUtils.m_247651_(registre, t.m_128469_("avant")),
                        t.m_128454_("fin"),
                        t.m_128451_("teinte")));
            }
            return livre;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag liste = new ListTag();
            for (Pose p : poses) {
                CompoundTag t = new CompoundTag();
                t.m_128365_("pos", NbtUtils.m_129224_(p.pos));
                t.m_128365_("avant", NbtUtils.m_129202_(p.avant));
                t.m_128356_("fin", p.fin);
                t.m_128405_("teinte", p.teinte);
                liste.add(t);
            }
            tag.m_128365_("poses", liste);
            return tag;
        }
    }

    /**
     * fin is an absolute game time of the level the pose belongs to.
     */
    private record Pose(BlockPos pos, BlockState avant, long fin, int teinte) {}

    // --- API pour les sorts ---------------------------------------------

    /**
     * Pose un bloc voilé à {@code pos} et le programme pour disparaître au
     * bout de {@code ticks} ticks.
     *
     * <p>Refuse si le livre est plein, si le bloc en place n'est pas
     * remplaçable, ou si un sort a déjà posé quelque chose à cet endroit.
     */
    public static boolean poser(ServerLevel level, BlockPos pos, BlockState etat, int ticks, int teinte) {
        Livre livre = Livre.de(level);
        // The cap is 2048 poses per level. Beyond it every placement is refused until some expire.
        if (livre.poses.size() >= 2048) return false;

        BlockState avant = level.m_8055_(pos);
        // Only replaceable states such as air are overwritten, so no real block is ever swallowed.
        if (!avant.m_247087_()) return false;
        // At most one pose per position, so the one stored avant is the state rendered back at
        // expiry.
        for (Pose p : livre.poses) {
            if (p.pos.equals(pos)) return false;
        }

        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, etat, 3);
        // The position is stored immutable, so a mutable position reused by the caller cannot move
        // the entry.
        livre.poses.add(new Pose(pos.m_7949_(), avant,
                level.m_46467_() + ticks, teinte));
        // Without marking the book dirty, the new pose would be lost on save.
        livre.m_77762_();
        return true;
    }

    /** Combien de blocs ont été posés par les sorts, à ce moment-là. */
    public static int comptePoses(ServerLevel level) {
        return Livre.de(level).poses.size();
    }

    // --- entretien du monde ---------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer serveur = event.getServer();
        long t = serveur.m_129921_();
        // Blocks are checked every 5 ticks and items and entities every 20, so a removal can come
        // up to 4 or 19 ticks after its due time.
        if (t % 5 == 0) {
            for (ServerLevel level : serveur.m_129785_()) expireBlocs(level);
        }
        if (t % 20 == 0) {
            for (ServerPlayer joueur : serveur.m_6846_().m_11314_()) expireInventaire(joueur);
            for (ServerLevel level : serveur.m_129785_()) {
                expireAuSol(level);
                expireCorps(level);
            }
        }
    }

    /**
     * Rend chaque bloc à son état précédent quand son échéance est passée.
     *
     * <p>Un bloc dans un chunk non chargé est reporté de 40 ticks.
     */
    private static void expireBlocs(ServerLevel level) {
        Livre livre = Livre.de(level);
        if (livre.poses.isEmpty()) return;
        long maintenant = level.m_46467_();
        boolean touche = false;
        // Les poses reportées sont remises dans le livre au lieu d'être
        // oubliées, sinon le bloc resterait pour toujours.
        List<Pose> reportees = new ArrayList<>();
        var it = livre.poses.iterator();
        while (it.hasNext()) {
            Pose p = it.next();
            if (maintenant < p.fin) continue;
            it.remove();
            touche = true;
            // In an unloaded chunk the state cannot be restored. The pose is retried 40 ticks
            // later.
            if (!level.m_46749_(p.pos)) {
                reportees.add(new Pose(p.pos, p.avant, maintenant + 40L, p.teinte));
                continue;
            }
            BlockState actuel = level.m_8055_(p.pos);
            // Any non-air state other than avant is overwritten with avant, even if it is no
            // longer the created block. An air state, or one already equal to avant, is left as it
            // is.
            if (!actuel.m_60795_() && actuel != p.avant) {
                // Un bloc déjà cassé (air) est laissé tel quel.
                level.m_7731_(p.pos, p.avant, 3);
                poussiere(level, Vec3.m_82512_(p.pos), p.teinte);
            }
        }
        // Re-adding after the loop avoids modifying the list while iterating it.
        livre.poses.addAll(reportees);
        if (touche) livre.m_77762_();
    }

    /** Un bloc posé par une entité à la place d'une création n'est plus rendu à l'échéance. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Livre livre = Livre.de(level);
        if (livre.poses.removeIf(p -> p.pos.equals(event.getPos()))) livre.m_77762_();
    }

    // --- inventaires ------------------------------------------------------

    /**
     * Marque une pile comme création : l'échéance (en ticks de jeu) et la
     * teinte sont écrites dans son NBT.
     */
    public static ItemStack marque(ItemStack pile, ServerLevel level, int ticks, int teinte) {
        CompoundTag tag = pile.m_41784_();
        // This overwrites any earlier expiry, so marking again restarts the count.
        tag.m_128356_(CLE_ECHEANCE, level.m_46467_() + ticks);
        tag.m_128405_(CLE_TEINTE, teinte);
        return pile;
    }

    public static boolean estCreation(ItemStack pile) {
        // Empty stacks and stacks without the key are never creations.
        return !pile.m_41619_() && pile.m_41782_() && pile.m_41783_().m_128441_(CLE_ECHEANCE);
    }

    /** Ticks restants avant l'échéance, -1 si la pile n'est pas une création. */
    public static long resteA(ItemStack pile, ServerLevel level) {
        if (!estCreation(pile)) return -1;
        // This can be negative between expiry and the next sweep.
        return pile.m_41783_().m_128454_(CLE_ECHEANCE) - level.m_46467_();
    }

    private static void expireInventaire(ServerPlayer joueur) {
        ServerLevel level = joueur.m_284548_();
        long maintenant = level.m_46467_();
        Inventory inv = joueur.m_150109_();
        boolean dissous = false;
        int teinte = 0;
        // Every slot of the player inventory is scanned. Stacks in other containers are not swept
        // here.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack pile = inv.m_8020_(i);
            if (!estCreation(pile)) continue;
            if (pile.m_41783_().m_128454_(CLE_ECHEANCE) <= maintenant) {
                // When several stacks dissolve together, the particles take the colour of the last
                // one.
                teinte = pile.m_41783_().m_128451_(CLE_TEINTE);
                inv.m_6836_(i, ItemStack.f_41583_);
                dissous = true;
            }
        }
        if (!dissous) return;
        // The open menu is synced so the client stops showing the removed stacks.
        joueur.f_36096_.m_38946_();
        joueur.m_5661_(Component.m_237115_("voile.creation.dissout"), true);
        Sfx.dissolution(level, joueur.m_20182_().m_82520_(0, 1, 0));
        poussiere(level, joueur.m_20182_().m_82520_(0, 1.2, 0), teinte);
    }

    // --- objets au sol ------------------------------------------------

    /**
     * Une création jetée au sol se dissout à la même échéance que si elle
     * était restée dans l'inventaire.
     */
    private static void expireAuSol(ServerLevel level) {
        long maintenant = level.m_46467_();
        List<ItemEntity> perimes = new ArrayList<>();
        // Expired items are collected first and removed afterwards, so the entity list is never
        // changed while iterating it.
        for (Entity e : level.m_142646_().m_142273_()) {
            if (!(e instanceof ItemEntity objet)) continue;
            ItemStack pile = objet.m_32055_();
            if (!estCreation(pile)) continue;
            if (pile.m_41783_().m_128454_(CLE_ECHEANCE) <= maintenant) perimes.add(objet);
        }
        for (ItemEntity objet : perimes) {
            ItemStack pile = objet.m_32055_();
            poussiere(level, objet.m_20182_(),
                    pile.m_41783_().m_128451_(CLE_TEINTE));
            Sfx.dissolution(level, objet.m_20182_());
            objet.m_146870_();
        }
    }

    // --- entités temporaires -------------------------------------------

    /**
     * Programme la disparition d'une entité au bout de {@code ticks} ticks.
     * Un {@code explosionFranche} positif blesse ses voisins à ce moment.
     */
    public static void programmeDisparition(ServerLevel level, Entity corps, int ticks, int teinte, float explosionFranche) {
        // The expiry sits in the entity's persistent data, so it survives saving and reloading.
        CompoundTag tag = corps.getPersistentData();
        tag.m_128356_(CLE_ECHEANCE, level.m_46467_() + ticks);
        tag.m_128405_(CLE_TEINTE, teinte);
        tag.m_128350_(CLE_SOUFFLE, explosionFranche);
    }

    /**
     * Retire les entités dont l'échéance est passée ; une entité vivante
     * avec un souffle blesse les créatures proches (hors joueurs).
     */
    private static void expireCorps(ServerLevel level) {
        long maintenant = level.m_46467_();
        List<Entity> perimes = new ArrayList<>();
        for (Entity e : level.m_142646_().m_142273_()) {
            if (e instanceof ItemEntity) continue; // traité par expireAuSol
            var tag = e.getPersistentData();
            if (!tag.m_128441_(CLE_ECHEANCE)) continue;
            if (tag.m_128454_(CLE_ECHEANCE) <= maintenant) perimes.add(e);
        }
        for (Entity e : perimes) {
            var tag = e.getPersistentData();
            int teinte = tag.m_128451_(CLE_TEINTE);
            float souffle = tag.m_128457_(CLE_SOUFFLE);
            Vec3 ou = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            // Only living entities with a positive blast hurt neighbours: those within 4 blocks of
            // their box, excluding players and the entity itself.
            if (souffle > 0 && e instanceof LivingEntity) {
                for (LivingEntity v : level.m_6443_(LivingEntity.class,
                        e.m_20191_().m_82400_(4), x -> x != e && x.m_6084_() && !(x instanceof ServerPlayer))) {
                    v.m_6469_(level.m_269111_().m_269425_(), souffle);
                }
                level.m_6263_(null, ou.f_82479_, ou.f_82480_, ou.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.4f);
            }
            poussiere(level, ou, teinte);
            Sfx.dissolution(level, ou);
            e.m_146870_();
        }
    }

    /** Une création ne passe pas à l'enclume. */
    @SubscribeEvent
    public static void onEnclume(AnvilUpdateEvent event) {
        // The anvil is blocked if either input slot holds a creation.
        if (estCreation(event.getLeft()) || estCreation(event.getRight())) {
            event.setCanceled(true);
        }
    }

    // --- clés NBT ------------------------------------------------------

    /** Date absolue de disparition, en ticks de jeu. */
    public static final String CLE_ECHEANCE = "VoileCreationFin";
    /** Teinte d'origine, reprise pour les particules de dissolution. */
    public static final String CLE_TEINTE = "VoileCreationTeinte";

    /** Dégâts infligés aux voisins à la disparition d'une entité (0 = aucun). */
    public static final String CLE_SOUFFLE = "VoileCreationSouffle";

    public static void poussiere(ServerLevel level, Vec3 at, int teinte) {
        // A teinte of 0 means the fixed fallback colour, so pure black can never be shown here,
        // unlike rgb().
        Vector3f rgb = teinte == 0
                ? new Vector3f(0.79f, 0.70f, 0.49f)
                : new Vector3f(((teinte >> 16) & 0xFF) / 255f,
                               ((teinte >> 8) & 0xFF) / 255f,
                               (teinte & 0xFF) / 255f);
        level.m_8767_(new DustParticleOptions(rgb, 1.3f),
                at.f_82479_, at.f_82480_, at.f_82481_,
                22, 0.35, 0.45, 0.35, 0.02);
        level.m_8767_(ParticleTypes.f_123810_,
                at.f_82479_, at.f_82480_, at.f_82481_,
                6, 0.2, 0.3, 0.2, 0.03);
    }

    public static BlockState matiere() {
        return Blocks.f_152490_.m_49966_();
    }
}
