/*
 * Carries a snapshot of a player's ability timers from the server to the client. The snapshot
 * holds two cooldowns with their totals, a third cooldown, the reversing flag, the remaining
 * domain ticks, and the current and maximum charges. The server fills the nine-argument
 * constructor and calls encode. The client rebuilds the packet from the buffer, and handle passes
 * all nine values to ClientAbilities.onSync. The buffer constructor and encode must keep the same
 * field order, because nothing in the stream labels the fields.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Etat des capacites, serveur vers client : cooldowns, inversion, domaine et charges. */
public class PacketAbilityState {

    private final int domainCooldown;
    private final int domainCooldownTotal;
    private final int maximumCooldown;
    private final int maximumCooldownTotal;
    private final int vitalCooldown;
    private final boolean reversing;
    private final int domainTicksLeft;
    private final int charges;
    private final int maxCharges;

    public PacketAbilityState(int domainCooldown, int domainCooldownTotal, int maximumCooldown,
                              int maximumCooldownTotal, int vitalCooldown, boolean reversing,
                              int domainTicksLeft, int charges, int maxCharges) {
        this.domainCooldown = domainCooldown;
        this.domainCooldownTotal = domainCooldownTotal;
        this.maximumCooldown = maximumCooldown;
        this.maximumCooldownTotal = maximumCooldownTotal;
        this.vitalCooldown = vitalCooldown;
        this.reversing = reversing;
        this.domainTicksLeft = domainTicksLeft;
        this.charges = charges;
        this.maxCharges = maxCharges;
    }

    /**
     * Reads in exactly the order encode writes: five integers, the boolean, then three integers.
     * Moving one line here without the matching line in encode shifts every later value.
     */
    public PacketAbilityState(FriendlyByteBuf buf) {
        this.domainCooldown = buf.m_130242_();
        this.domainCooldownTotal = buf.m_130242_();
        this.maximumCooldown = buf.m_130242_();
        this.maximumCooldownTotal = buf.m_130242_();
        this.vitalCooldown = buf.m_130242_();
        this.reversing = buf.readBoolean();
        this.domainTicksLeft = buf.m_130242_();
        this.charges = buf.m_130242_();
        this.maxCharges = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(domainCooldown);
        buf.m_130130_(domainCooldownTotal);
        buf.m_130130_(maximumCooldown);
        buf.m_130130_(maximumCooldownTotal);
        buf.m_130130_(vitalCooldown);
        buf.writeBoolean(reversing);
        buf.m_130130_(domainTicksLeft);
        buf.m_130130_(charges);
        buf.m_130130_(maxCharges);
    }

    /**
     * enqueueWork runs the update on the main thread, and unsafeRunWhenOn skips it on a dedicated
     * server. setPacketHandled is called outside the queued task, so the packet counts as handled
     * before the work runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAbilities.onSync(
                        domainCooldown, domainCooldownTotal, maximumCooldown, maximumCooldownTotal,
                        vitalCooldown, reversing, domainTicksLeft, charges, maxCharges)));
        ctx.get().setPacketHandled(true);
    }
}
