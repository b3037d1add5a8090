package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileProgress;

import net.minecraft.nbt.CompoundTag;

/**
 * Local mirror of the caster's progress, kept in sync by the server. The server is
 * authoritative; this is read-only from the client's perspective.
 */
public final class ClientProgress {
    private static final VoileProgress LOCAL = new VoileProgress();
    private static boolean ready;

    private ClientProgress() {}

    public static void onSync(CompoundTag tag) {
        if (tag == null) {
            return;
        }
        // -1 marks "no sync yet". It is used before LOCAL is overwritten, so the old values can
        // still be read.
        int wasLevel = ready ? LOCAL.getLevel() : -1;
        int wasXp = ready ? LOCAL.getXp() : -1;
        LOCAL.deserializeNBT(tag);
        ready = true;
        if (wasLevel < 0) {
            return; // premier sync : rien à annoncer
        }
        // A level-up takes priority over the XP announcement. A lower level, or a drop in XP,
        // announces nothing.
        if (LOCAL.getLevel() > wasLevel) {
            ClientFeedback.onLevelUp(LOCAL.getLevel(), LOCAL.getStatPoints(), LOCAL.getPendingDraws());
        } else if (LOCAL.getLevel() == wasLevel && LOCAL.getXp() > wasXp) {
            ClientFeedback.onXpGain(LOCAL.getXp() - wasXp);
        }
    }

    public static void reset() {
        LOCAL.deserializeNBT(new CompoundTag());
        // Clearing ready makes the next session's first sync count as a first sync again, with
        // nothing announced.
        ready = false;
        ClientFeedback.reset();
    }

    public static boolean isReady() {
        return ready;
    }

    public static IVoileProgress get() {
        return LOCAL;
    }
}
