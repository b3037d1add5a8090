// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;

/** What a controller's handler sees; setAnimation sets the controller's animation. */
public class AnimationState<T extends GeoEntity>
{
    private final T animatable;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, AnimationController<T> controller)
    {
        this.animatable = animatable;
        this.controller = controller;
    }

    public void setAnimation(RawAnimation animation)
    {
        controller.setAnimation(animation);
    }
}
