// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event
{
    /** Mouse wheel turned while no screen is open; cancel to keep the hotbar still. */
    public static class MouseScrollingEvent extends InputEvent
    {
        private final double scrollDelta;

        public MouseScrollingEvent(double scrollDelta)
        {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta()
        {
            return scrollDelta;
        }
    }

    /** The attack, use or pick key triggered an interaction; cancel to stop it. */
    public static class InteractionKeyMappingTriggered extends InputEvent
    {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand)
        {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isUseItem()
        {
            return keyMapping == Minecraft.m_91087_().f_91066_.f_92095_;
        }

        public void setSwingHand(boolean value)
        {
            handSwing = value;
        }

        public boolean shouldSwingHand()
        {
            return handSwing;
        }
    }
}
