// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

/** A named animation channel whose handler picks the animation to play. */
public class AnimationController<T extends GeoEntity>
{
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler)
    {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName()
    {
        return name;
    }

    public void setAnimation(RawAnimation animation)
    {
        this.currentAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation()
    {
        return currentAnimation;
    }

    /** Runs the handler once, as GeckoLib does each frame, and returns what it decided. */
    public PlayState process()
    {
        return stateHandler.handle(new AnimationState<>(animatable, this));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity>
    {
        PlayState handle(AnimationState<A> state);
    }
}
