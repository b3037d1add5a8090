// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.animatable.GeoEntity;

/** An animatable's instance cache; the stand-in keeps nothing in it. */
public class AnimatableInstanceCache
{
    public AnimatableInstanceCache(GeoEntity animatable)
    {
    }
}
