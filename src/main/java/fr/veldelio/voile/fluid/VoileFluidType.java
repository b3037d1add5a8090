/*
 * Gives each VoileFluid a Forge fluid type. The physics come from the Properties passed in, and
 * the translation key comes from the spec. On the client it reuses the vanilla water still and
 * flowing textures, tinted and fogged with the spec's colours.
 */
package fr.veldelio.voile.fluid;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;

import org.joml.Vector3f;

/**
 * Le {@link FluidType} d'un {@link VoileFluid} : sa physique vient des propriétés bâties par
 * {@link VoileFluids}, son nom, sa teinte et son brouillard de la spec. Les textures sont celles
 * de l'eau, teintées.
 */
public class VoileFluidType extends FluidType {

    private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
    private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

    /**
     * Queried on every call of the client extension below rather than stored as separate values.
     */
    private final VoileFluid spec;

    public VoileFluidType(VoileFluid spec, Properties props) {
        super(props);
        this.spec = spec;
    }

    @Override
    public String getDescriptionId() {
        return spec.nameKey();
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOWING;
            }

            @Override
            public int getTintColor() {
                // The same tint is applied to both the still and the flowing water textures.
                return spec.tint();
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                int fog = spec.fogColor();
                // Unpacks a 0xRRGGBB int into 0..1 floats, and any higher bits are masked off. For
                // 0x3366CC this gives 0.2, 0.4 and 0.8. The fog colour passed in is ignored.
                return new Vector3f((fog >> 16 & 0xFF) / 255f, (fog >> 8 & 0xFF) / 255f, (fog & 0xFF) / 255f);
            }
        });
    }
}
