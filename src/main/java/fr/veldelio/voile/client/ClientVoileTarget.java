package fr.veldelio.voile.client;

import fr.veldelio.voile.network.PacketUnlockRequest;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Quel chunk le joueur tente-t-il d'arracher ? Chaque tick on résout le chunk
 * visé, et la tenue recommence si l'on change de chunk.
 */
public final class ClientVoileTarget {

    private static final int HOLD_TICKS = 40;
    private static final double REACH = 2.6;

    private static ChunkPos current;
    private static int held;

    private ClientVoileTarget() {}

    public static ChunkPos current() {
        return current;
    }

    /** Fraction de l'arrachement (0 à 1). */
    public static float holdProgress() {
        return held <= 0 ? 0f : Math.min(1f, held / (float) HOLD_TICKS);
    }

    public static void reset() {
        current = null;
        held = 0;
    }

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // No player, no data yet, or any open screen drops the target and all progress.
        if (player == null || !VoileClientData.isReady() || mc.f_91080_ != null) {
            reset();
            return;
        }

        ChunkPos target = resolve(player);
        // The tick that picks a new chunk isn't counted. Progress starts on the next tick with the
        // key down.
        if (target == null || !target.equals(current)) {
            current = target; // nouveau chunk visé (ou rien) : la tenue recommence
            held = 0;
            return;
        }

        // Releasing the key loses all progress, so the hold must be unbroken.
        if (!VoileKeys.TEAR.m_90857_()) {
            held = 0;
            return;
        }
        held++;
        // A sound plays every 6 ticks with rising pitch: 0.835 at tick 6 and 1.51 at tick 36.
        if (held % 6 == 0 && mc.f_91073_ != null) {
            mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144245_, SoundSource.PLAYERS,
                    0.5f, 0.7f + 0.9f * holdProgress(), false);
        }
        // After sending, clearing current makes the next tick resolve the chunk again from zero.
        // Keeping the key down sends again only after another 40 ticks.
        if (held >= HOLD_TICKS) {
            // Arrachement complet : on envoie la demande au serveur.
            VoileNetwork.toServer(new PacketUnlockRequest(current));
            held = 0;
            current = null;
        }
    }

    /**
     * Le chunk situé à REACH blocs devant les yeux (à l'horizontale), ou null
     * s'il s'agit du chunk du joueur, d'un chunk déjà déverrouillé ou d'un
     * chunk sans voisin déverrouillé.
     */
    private static ChunkPos resolve(LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        ChunkPos own = player.m_146902_();
        // Only the horizontal part of the look vector is scaled, so looking up or down shortens
        // the reach. Looking straight down lands in the player's own chunk and resolves to null.
        BlockPos ahead = BlockPos.m_274561_(
                eye.f_82479_ + look.f_82479_ * REACH, eye.f_82480_, eye.f_82481_ + look.f_82481_ * REACH);
        ChunkPos chunk = new ChunkPos(ahead);
        if (chunk.equals(own) || VoileClientData.isUnlocked(chunk)) return null;
        if (!VoileClientData.hasUnlockedNeighbour(chunk)) return null;
        return chunk;
    }
}
