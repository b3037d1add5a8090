// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds the animatable's manager, built on first use from its registered controllers. */
public class AnimatableInstanceCache
{
    private final GeoEntity animatable;
    private AnimatableManager manager;

    public AnimatableInstanceCache(GeoEntity animatable)
    {
        this.animatable = animatable;
    }

    public AnimatableManager getManagerForId(long uniqueId)
    {
        if (manager == null) {
            manager = new AnimatableManager(animatable);
        }
        return manager;
    }
}
