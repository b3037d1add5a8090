/*
 * Grants a possible prize for a player's first dig at a distant place. `onDechirure` screens out
 * near rings, creative players and a missing server, then asks `VoileData` to mark the place, and
 * only a new place goes on to the dice. `rare` or `ordinaire` then hands over the reward. Each
 * path ends with a chat notice and `scene`. The mark is stored before the rolls, so a place that
 * yields nothing is still spent.
 */
package fr.veldelio.voile.world;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;

import org.joml.Vector3f;

/**
 * Les trouvailles : la première fouille d'un lieu assez lointain peut
 * rapporter des fragments ou un objet, parfois un objet rare.
 *
 * <p>Les lieux déjà fouillés sont tenus par {@link VoileData}.</p>
 */
public final class Curiosites {

    /** Une fouille sur {@link #CHANCE} rapporte quelque chose. */
    private static final int CHANCE = 5;
    /** Une trouvaille sur {@link #RARE} est rare : graine, mémoire ou éclat. */
    private static final int RARE = 8;

    /** Anneau minimal pour qu'une fouille ait lieu. */
    private static final int ANNEAU_MIN = 2;
    /** Couleur des poussières de trouvaille. */
    private static final Vector3f TROUVAILLE = new Vector3f(0.72F, 0.66F, 0.31F);

    private Curiosites() {
    }

    /**
     * Fouille d'un lieu d'anneau ≥ {@link #ANNEAU_MIN}, hors mode créatif :
     * n'a lieu que si {@link VoileData#marqueFouille} indique un lieu neuf.
     */
    public static void onDechirure(ServerPlayer player, IVoileProgress voile, ChunkPos lieu, int anneau) {
        // The server check comes first because `VoileData.get` needs it.
        if (anneau < ANNEAU_MIN || player.m_7500_() || player.m_20194_() == null) return;
        VoileData data = VoileData.get(player.m_20194_());
        // `marqueFouille` returning false means the place was already dug, so a repeat dig stops
        // here without rolling.
        if (!data.marqueFouille(lieu)) return;
        RandomSource random = player.m_217043_();
        // Overall odds per new place: 1 in 5 finds something; 1 in 40 (1/5 × 1/8) is rare and 7 in
        // 40 is ordinary.
        if (random.m_188503_(CHANCE) != 0) return;
        if (random.m_188503_(RARE) == 0) {
            rare(player, anneau, random);
        } else {
            ordinaire(player, voile, anneau, random);
        }
    }

    private static void ordinaire(ServerPlayer player, IVoileProgress voile, int anneau, RandomSource random) {
        // Four equally likely branches; the default branch covers roll 3.
        switch (random.m_188503_(4)) {
            case 0 -> {
                // Worked example at ring 2: 40 + 52 = 92, plus `nextInt(40)`, gives 92 to 131
                // fragments. The bound stays positive because rings below 2 never reach this line.
                int gain = 40 + 26 * anneau + random.m_188503_(20 + 10 * anneau);
                voile.addFragments(gain);
                // Fragments live in the progress capability, so the client gets a fresh
                // `PacketSyncProgress` to show the new count.
                VoileNetwork.toPlayer(player, new PacketSyncProgress(voile));
                annonce(player, "voile.curiosite.fragments", gain);
                scene(player, false);
            }
            case 1 -> {
                // `1 + nextInt(2)` yields 1 or 2 items.
                donne(player, new ItemStack(VoileItems.FIOLE.get(), 1 + random.m_188503_(2)));
                annonce(player, "voile.curiosite.fiole");
                scene(player, false);
            }
            case 2 -> {
                donne(player, new ItemStack(VoileItems.BAUME.get(), 1 + random.m_188503_(2)));
                annonce(player, "voile.curiosite.baume");
                scene(player, false);
            }
            default -> {
                donne(player, new ItemStack(VoileItems.SEL.get()));
                annonce(player, "voile.curiosite.sel");
                scene(player, false);
            }
        }
    }

    private static void rare(ServerPlayer player, int anneau, RandomSource random) {
        ItemStack found = switch (random.m_188503_(3)) {
            case 0 -> new ItemStack(VoileItems.GRAINE.get());
            case 1 -> new ItemStack(VoileItems.MEMOIRE.get());
            default -> new ItemStack(VoileItems.ECLAT.get());
        };
        Component nom = found.m_41786_();
        // Unlike `donne`, the rare item does not try the inventory first; it goes straight through
        // this call.
        player.m_7197_(found, false, false);
        player.m_213846_(Component.m_237110_("voile.curiosite.rare", nom).m_130940_(ChatFormatting.GOLD));
        scene(player, true);
    }

    private static void donne(ServerPlayer player, ItemStack stack) {
        // `Inventory.add` returns false when the stack did not fully fit; the remainder is then
        // dropped near the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static void annonce(ServerPlayer player, String cle, Object... args) {
        // The arguments fill the translated key (e.g. the fragment gain), and false sends the line
        // to chat rather than the action bar.
        player.m_5661_(Component.m_237110_(cle, args).m_130940_(ChatFormatting.AQUA), false);
    }

    /** Particules et son de la trouvaille, plus marqués pour une rare. */
    private static void scene(ServerPlayer player, boolean rare) {
        ServerLevel level = player.m_284548_();
        BlockPos at = player.m_20183_();
        // A rare find uses larger dust (2.4 vs 1.4), more particles (70 vs 22), a higher origin
        // and a taller spread.
        level.m_8767_(new DustParticleOptions(TROUVAILLE, rare ? 2.4F : 1.4F),
                at.m_123341_() + 0.5, at.m_123342_() + (rare ? 1.4 : 0.4), at.m_123343_() + 0.5,
                rare ? 70 : 22, 0.5, rare ? 1.5 : 0.3, 0.5, rare ? 0.04 : 0.01);
        if (rare) {
            level.m_8767_(ParticleTypes.f_123810_,
                    at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5, 30, 0.3, 1.2, 0.3, 0.03);
            level.m_5594_(null, at, SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 0.7F);
        } else {
            level.m_5594_(null, at, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.2F);
        }
    }
}
