// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The client's player. It follows the server player of the same account (position, rotation,
 * level, hurt time), as the integrated server's updates would.
 */
public class LocalPlayer extends Player
{
    public LocalPlayer(ClientLevel level, Player serverPlayer)
    {
        super(level, serverPlayer.m_20183_(), serverPlayer.m_146908_(), serverPlayer.m_36316_());
        follow(serverPlayer);
    }

    /** Stand-in: takes the server player's position, rotation and hurt time (the host's hurt packet). */
    public void follow(Player serverPlayer)
    {
        m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                serverPlayer.m_146908_(), serverPlayer.m_146909_());
        f_20916_ = serverPlayer.f_20916_;
    }
}
