// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** A loaded advancement: its id and its requirements (groups of criterion names; one per group completes it). */
public class Advancement
{
    private final ResourceLocation id;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, String[][] requirements)
    {
        this.id = id;
        this.requirements = requirements;
    }

    /** getId() */
    public ResourceLocation m_138327_()
    {
        return id;
    }

    /** getRequirements() */
    public String[][] m_138329_()
    {
        return requirements;
    }

    @Override
    public String toString()
    {
        return "Advancement{" + id + "}";
    }
}
