// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event
{
    private final Screen screen;

    protected ScreenEvent(Screen screen)
    {
        // A null screen is stored as given in this stub, unlike Forge, whose constructor rejects
        // it with Objects.requireNonNull.
        this.screen = screen;
    }

    public Screen getScreen()
    {
        return screen;
    }

    public abstract static class Render extends ScreenEvent
    {
        private final GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
        {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics()
        {
            return guiGraphics;
        }

        public int getMouseX()
        {
            return mouseX;
        }

        public int getMouseY()
        {
            return mouseY;
        }

        public float getPartialTick()
        {
            return partialTick;
        }

        /** Posted after the screen has drawn itself. */
        public static class Post extends Render
        {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
            {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent
    {
        private final double mouseX;
        private final double mouseY;
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button)
        {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.button = button;
        }

        public double getMouseX()
        {
            return mouseX;
        }

        public double getMouseY()
        {
            return mouseY;
        }

        public int getButton()
        {
            return button;
        }

        /** Posted before the screen handles a click; cancel to keep the click from it. */
        public static class Pre extends MouseButtonPressed
        {
            public Pre(Screen screen, double mouseX, double mouseY, int button)
            {
                super(screen, mouseX, mouseY, button);
            }
        }
    }
}
