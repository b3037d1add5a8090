// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

/** A named animation channel whose handler picks the animation to play. */
public class AnimationController<T extends GeoEntity>
{
    private final String name;
    private final int transitionLength;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler)
    {
        this.name = name;
        this.transitionLength = transitionTickTime;
    }

    public String getName()
    {
        return name;
    }

    public void setAnimation(RawAnimation animation)
    {
        this.currentAnimation = animation;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity>
    {
        PlayState handle(AnimationState<A> state);
    }
}
