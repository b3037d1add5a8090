// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client;

/** Client options: the vanilla key mappings the mod reads, HUD hiding, graphics mode. */
public class Options
{
    /** keyAttack (left mouse button) */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    /** keyUse (right mouse button) */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");
    /** keyJump (space) */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    /** hideGui (F1) */
    public boolean f_92062_;
    /** renderDebug (F3) */
    public boolean f_92063_;

    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);

    /** graphicsMode() */
    public OptionInstance<GraphicsStatus> m_232060_()
    {
        return graphicsMode;
    }
}
