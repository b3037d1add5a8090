// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public class GeckoLibUtil
{
    public static AnimatableInstanceCache createInstanceCache(GeoEntity animatable)
    {
        return new AnimatableInstanceCache(animatable);
    }
}
