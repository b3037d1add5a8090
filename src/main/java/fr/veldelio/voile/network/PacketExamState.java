/*
 * Carries the state of a running exam to the client HUD. The state holds an active flag, grade and
 * phase as bytes, a trial flag, the wave and wave count, the alive count, seconds and a leash
 * value. off() builds the inactive state. The fields travel in one fixed order, and handle passes
 * them to ExamHud.onSync on the client's main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ExamHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Examen de passage en cours, serveur vers client.
 *
 * <p>{@link #off()} fournit l'etat inactif, a envoyer quand aucun examen n'est en cours.</p>
 */
public class PacketExamState {

    private final boolean active;

    private final byte grade;

    private final boolean trial;

    private final byte phase;

    private final int wave;

    private final int waves;

    private final int alive;

    private final int seconds;

    private final int leash;

    public PacketExamState(boolean active, byte grade, boolean trial, byte phase,
                           int wave, int waves, int alive, int seconds, int leash) {
        this.active = active;
        this.grade = grade;
        this.trial = trial;
        this.phase = phase;
        this.wave = wave;
        this.waves = waves;
        this.alive = alive;
        this.seconds = seconds;
        this.leash = leash;
    }

    /**
     * Both flags are false and every numeric field is zero.
     */
    public static PacketExamState off() {
        return new PacketExamState(false, (byte) 0, false, (byte) 0, 0, 0, 0, 0, 0);
    }

    public PacketExamState(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
        this.grade = buf.readByte();
        this.trial = buf.readBoolean();
        this.phase = buf.readByte();
        this.wave = buf.m_130242_();
        this.waves = buf.m_130242_();
        this.alive = buf.m_130242_();
        this.seconds = buf.m_130242_();
        this.leash = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeByte(grade);
        buf.writeBoolean(trial);
        buf.writeByte(phase);
        buf.m_130130_(wave);
        buf.m_130130_(waves);
        buf.m_130130_(alive);
        // Seconds and leash are clamped at zero before writing, so a value of -3 arrives as 0; the
        // other integers are sent as they are.
        buf.m_130130_(Math.max(0, seconds));
        buf.m_130130_(Math.max(0, leash));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ExamHud.onSync(active, grade, trial, phase, wave, waves, alive, seconds, leash)));
        ctx.get().setPacketHandled(true);
    }
}
