// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A sequence of named animations, each played once or looped. */
public class RawAnimation
{
    private final List<Stage> stages = new ArrayList<>();

    public static RawAnimation begin()
    {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName)
    {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName)
    {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public record Stage(String animationName, boolean loop)
    {
    }
}
