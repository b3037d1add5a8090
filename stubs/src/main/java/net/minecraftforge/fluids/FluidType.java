// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundAction;
import net.minecraftforge.registries.ForgeRegistries;

/** The physical properties of a fluid, shared by its source and flowing forms. */
public class FluidType
{
    /**
     * Forge's FluidType copies these properties into its own fields and answers them through
     * getters such as getDensity, getViscosity and getSound; this stub keeps the Properties object
     * and has no such getters, so the values set below are never read back.
     */
    private final Properties properties;
    private String descriptionId;

    public FluidType(Properties properties)
    {
        this.properties = properties;
    }

    /** {@code fluid_type.<namespace>.<path>} of this type's registry id. */
    public String getDescriptionId()
    {
        if (descriptionId == null)
        {
            ResourceLocation id = ForgeRegistries.FLUID_TYPES.get().getKey(this);
            descriptionId = "fluid_type." + (id == null ? "unregistered" : id.m_135827_() + "." + id.m_135815_());
        }
        return descriptionId;
    }

    /** Client-only rendering properties; the stand-in draws nothing, so nothing calls this. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer)
    {
    }

    public static final class Properties
    {
        private int density = 1000;
        private int viscosity = 1000;
        private int lightLevel;
        private int temperature = 300;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean supportsBoating;
        private BlockPathTypes pathType = BlockPathTypes.WATER;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties()
        {
        }

        public static Properties create()
        {
            return new Properties();
        }

        public Properties density(int density)
        {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity)
        {
            this.viscosity = viscosity;
            return this;
        }

        public Properties lightLevel(int lightLevel)
        {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties temperature(int temperature)
        {
            this.temperature = temperature;
            return this;
        }

        public Properties canSwim(boolean canSwim)
        {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown)
        {
            this.canDrown = canDrown;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating)
        {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties pathType(BlockPathTypes pathType)
        {
            this.pathType = pathType;
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound)
        {
            sounds.put(action, sound);
            return this;
        }
    }
}
