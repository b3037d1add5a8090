/*
 * Asks the server to buy a skill node, named by its string id, for the sending player. On the main
 * thread the handler looks up the player's progress and the node, then lets Skills.buy decide
 * using the world's boss data. On success it refreshes leveling, sends the updated progress back
 * with PacketSyncProgress, and plays a sound for nodes that are not minor.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.skill.SkillNode;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.sound.VoileSounds;
import fr.veldelio.voile.world.VoileData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/** Achat d'un nœud du sceau, client vers serveur. */
public class PacketBuySkill {

    private final String nodeId;

    public PacketBuySkill(String nodeId) {
        this.nodeId = nodeId;
    }

    public PacketBuySkill(FriendlyByteBuf buf) {
        this.nodeId = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(nodeId, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
            SkillNode node = Skills.node(nodeId);
            // An unknown id or a missing progress capability makes the request do nothing, and
            // nothing is sent back.
            if (p == null || node == null) return;
            boolean bought = Skills.buy(p, node,
                    VoileData.get(player.f_8924_).bosses());
            // A refused purchase also returns silently, so the client keeps its last synced
            // progress.
            if (!bought) return;
            Leveling.refresh(player);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
            // Minor nodes are bought without the sound.
            if (node.kind() != SkillNode.Kind.MINOR) {
                player.m_6330_(VoileSounds.UI_SCEAU.get(),
                        SoundSource.PLAYERS, 0.3F, 1.1F);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
