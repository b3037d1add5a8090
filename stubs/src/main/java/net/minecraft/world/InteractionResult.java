// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

/** The outcome of using a block, an item or an entity. */
public enum InteractionResult
{
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** consumesAction(): SUCCESS or CONSUME. */
    public boolean m_19077_()
    {
        return this == SUCCESS || this == CONSUME;
    }

    /** sidedSuccess(isClientSide): SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean isClientSide)
    {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
