// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Tells a client to stop a sound (null name: every sound) of a source (null: every source). */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener>
{
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source)
    {
        this.name = name;
        this.source = source;
    }

    @Override
    public String toString()
    {
        return "ClientboundStopSoundPacket{" + name + ", " + source + "}";
    }
}
