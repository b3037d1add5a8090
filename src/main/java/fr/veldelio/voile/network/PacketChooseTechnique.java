/*
 * Handles a client request to take a technique, named by enum ordinal, either as the main
 * technique or into the second slot. Out-of-range ordinals are dropped, and the secondary case
 * goes to assignSecondary. For the main slot, a player with no technique gets a free first pick
 * unless it is inherited. Otherwise the technique must be wieldable, differ from both held
 * techniques and cost one exchange right. Success resets the cooldown, refreshes the oath display,
 * resyncs progress, plays a sound at the player and sends a gold message, while refusals go
 * through deny.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.oath.OathDisplay;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.technique.TechniqueExchange;
import fr.veldelio.voile.technique.TechniqueState;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/**
 * Choix de la technique, client vers serveur : premiere nomination, changement, ou technique
 * seconde.
 *
 * <p>Le serveur revalide l'index et les droits du joueur avant toute modification.</p>
 */
public class PacketChooseTechnique {

    private final int ordinal;

    private final boolean secondary;

    public PacketChooseTechnique(Technique technique) {
        this(technique, false);
    }

    public PacketChooseTechnique(Technique technique, boolean secondary) {
        this.ordinal = technique.ordinal();
        this.secondary = secondary;
    }

    public PacketChooseTechnique(FriendlyByteBuf buf) {
        this.ordinal = buf.m_130242_();
        this.secondary = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(ordinal);
        buf.writeBoolean(secondary);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Ordinal 0 is rejected together with out-of-range values, so it can never be chosen
            // through this packet.
            if (player == null || ordinal <= 0 || ordinal >= Technique.values().length) return;
            IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
            if (progress == null) return;
            Technique chosen = Technique.values()[ordinal];
            // La technique seconde se regle a part.
            if (secondary) {
                assignSecondary(player, progress, chosen);
                return;
            }
            // Premiere nomination : gratuite, mais pas une technique heritee.
            // Au-dela : technique maniable, differente, et un droit d'echange consomme.
            boolean first = progress.getTechnique() == Technique.NONE;
            // An inherited technique as a first pick is dropped without any deny message.
            if (first && chosen.inherited()) return;
            if (!first) {
                if (!progress.canWield(chosen)) {
                    deny(player, "voile.technique.locked");
                    return;
                }
                // Reprendre la technique deja portee est refuse.
                if (chosen == progress.getTechnique() || chosen == progress.getSecondary()) {
                    deny(player, "voile.technique.same");
                    return;
                }
                // The right is consumed only after the lock and sameness checks pass, so a refused
                // request never costs an exchange right.
                if (!TechniqueExchange.consume(player)) {
                    deny(player, "voile.technique.no_right");
                    return;
                }
            }
            // previous is read before setTechnique so the message can name both techniques; on a
            // first pick it is NONE.
            Technique previous = progress.getTechnique();
            progress.setTechnique(chosen);
            VoileAdvancements.award(player, "technique");
            // Changer de technique remet le rechargement a zero.
            TechniqueState.clearCooldown(player);
            // L'affichage du serment suit la technique.
            OathDisplay.refresh(player, progress);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
            ServerLevel level =
                    (ServerLevel) player.m_9236_();
            level.m_5594_(null, player.m_20183_(),
                    first ? SoundEvents.f_11736_
                          : SoundEvents.f_12326_,
                    SoundSource.PLAYERS, 1.0F, 0.9F);
            // The first flag selects the message key, but the new and previous names are passed
            // either way.
            player.m_5661_(
                    Component.m_237110_(first ? "voile.technique.chosen" : "voile.technique.swapped",
                            Component.m_237115_(chosen.nameKey()),
                            Component.m_237115_(previous.nameKey()))
                            .m_130940_(ChatFormatting.GOLD),
                    false);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Fills the second slot after the same lock, sameness and exchange-right checks as a main-slot
     * change, plus the second-slot check. It leaves the main technique, the cooldown and the oath
     * display untouched and awards no advancement.
     */
    private static void assignSecondary(ServerPlayer player, IVoileProgress progress, Technique chosen) {
        if (!progress.hasSecondSlot()) { deny(player, "voile.ability.no_second_slot"); return; }
        if (!progress.canWield(chosen)) { deny(player, "voile.technique.locked"); return; }
        if (chosen == progress.getTechnique() || chosen == progress.getSecondary()) {
            deny(player, "voile.technique.same");
            return;
        }
        if (!TechniqueExchange.consume(player)) {
            deny(player, "voile.technique.no_right");
            return;
        }
        progress.setSecondary(chosen);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
        player.m_6330_(SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.35F, 1.2F);
        player.m_5661_(
                Component.m_237110_("voile.technique.second_set", Component.m_237115_(chosen.nameKey()))
                        .m_130940_(ChatFormatting.AQUA), false);
    }

    /**
     * Shared refusal path: the key is coloured red and passed with true, unlike the false used for
     * success messages, and is followed by a sound at pitch 0.7.
     */
    private static void deny(ServerPlayer player, String key) {
        player.m_5661_(
                Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
        player.m_6330_(SoundEvents.f_12443_,
                SoundSource.PLAYERS, 0.4F, 0.7F);
    }
}
