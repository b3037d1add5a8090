// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoEntity;

/** The controllers an animatable registered, by name. */
public class AnimatableManager
{
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoEntity animatable)
    {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public static class ControllerRegistrar
    {
        private final AnimatableManager manager;

        ControllerRegistrar(AnimatableManager manager)
        {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller)
        {
            manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
