package fr.veldelio.voile.fluid;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.item.VoileItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers, for every {@link VoileFluid}, a {@link FluidType} carrying its
 * physics (density, viscosity, light, temperature, swim/drown/boating, pathing,
 * bucket sounds), the {@link ForgeFlowingFluid} source and flowing variants,
 * the in-world {@link VoileLiquidBlock}, and the matching bucket {@link Item},
 * then groups them in a {@link Family}.
 *
 * <p>Class loading runs the static initializer, which builds the full family
 * table in enum order.</p>
 */
public final class VoileFluids {

    /**
     * Entries are queued by the static initializer, and calling register() loads this class, so
     * every family is queued before the bus is attached.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "voile");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "voile");

    /**
     * EnumMap iterates in enum declaration order, so families() and specOf() follow the order of
     * VoileFluid. Every constant gets an entry.
     */
    private static final Map<VoileFluid, Family> FAMILIES = new EnumMap<>(VoileFluid.class);

    static {
        for (VoileFluid spec : VoileFluid.values()) {
            FAMILIES.put(spec, build(spec));
        }
    }

    private VoileFluids() {
    }

    /**
     * Builds one fluid's full set and returns its {@link Family}. Entries are
     * registered in the order type → source → flowing → block → bucket; the
     * fluid properties reference the other holders, so they are bound lazily
     * through the {@link Family}.
     */
    private static Family build(VoileFluid spec) {
        // The Family exists before its holders. The supplier lambdas capture it and read the
        // holders only when the registry runs them, by which time build() has assigned all five.
        Family family = new Family(spec);

        // Molten fluids get temperature 1500 and others 300. Swimming is disabled only for
        // OBSIDIENNE_FONDUE, drowning only for ETHER, and boating is allowed only on ICHOR and
        // EAU_CENDREE.
        family.type = TYPES.register(spec.id(), () -> new VoileFluidType(spec,
                FluidType.Properties.create().density(spec.density()).viscosity(spec.viscosity())
                        .lightLevel(spec.light()).temperature(spec.molten() ? 1500 : 300)
                        .canSwim(spec != VoileFluid.OBSIDIENNE_FONDUE).canDrown(spec != VoileFluid.ETHER)
                        .supportsBoating(spec == VoileFluid.ICHOR || spec == VoileFluid.EAU_CENDREE)
                        .pathType(BlockPathTypes.WATER).sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
                        .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_)));

        // The source shares the type's id, which works because they live in different registries.
        // The flowing variant takes the same id plus "_flowing".
        family.source = FLUIDS.register(spec.id(), () -> new ForgeFlowingFluid.Source(family.properties()));
        family.flowing = FLUIDS.register(spec.id() + "_flowing", () -> new ForgeFlowingFluid.Flowing(family.properties()));

        // The block goes to VoileBlocks.BLOCKS, which register(bus) does not attach. Its light is
        // spec.light() whatever the state, and PushReaction.DESTROY makes pistons break it rather
        // than move it.
        family.block = VoileBlocks.BLOCKS.register(spec.id(),
                () -> new VoileLiquidBlock(spec, family.flowing, BlockBehaviour.Properties.m_60926_(Blocks.f_49990_)
                        .m_60953_(state -> spec.light())
                        .m_278166_(PushReaction.DESTROY)
                        .m_222994_()));

        // The bucket goes to VoileItems.ITEMS, outside register(bus), and is tied to the source
        // holder, not the flowing one.
        family.bucket = VoileItems.ITEMS.register(spec.bucketId(),
                () -> new net.minecraft.world.item.BucketItem(family.source,
                        new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));
        return family;
    }

    /** The {@link Family} for a spec. */
    public static Family of(VoileFluid spec) {
        // Every VoileFluid constant is filled in by the static initializer, so a non-null spec
        // always finds its family.
        return FAMILIES.get(spec);
    }

    /** All families, in enum order. */
    public static Iterable<Family> families() {
        return FAMILIES.values();
    }

    /** Registers the fluid types and fluids on the given bus. */
    public static void register(IEventBus bus) {
        // Only fluid types and fluids are attached here. Blocks and buckets depend on their own
        // registers being attached elsewhere.
        TYPES.register(bus);
        FLUIDS.register(bus);
    }

    /**
     * The registered set for one fluid: its {@link FluidType}, source and
     * flowing {@link ForgeFlowingFluid}s, in-world block, and bucket
     * {@link Item}, all held as registry holders.
     */
    public static final class Family {

        private final VoileFluid spec;
        /**
         * These are not final because build() assigns them after construction. They are written
         * once and never changed.
         */
        private RegistryObject<FluidType> type;
        private RegistryObject<FlowingFluid> source;
        private RegistryObject<FlowingFluid> flowing;
        private RegistryObject<Block> block;
        private RegistryObject<Item> bucket;

        private Family(VoileFluid spec) {
            this.spec = spec;
        }

        public VoileFluid spec() {
            return spec;
        }

        public FlowingFluid source() {
            // The holder accessors resolve only after registration has filled the holders.
            return source.get();
        }

        public FlowingFluid flowing() {
            return flowing.get();
        }

        public Block block() {
            return block.get();
        }

        public net.minecraft.world.item.Item bucket() {
            return bucket.get();
        }

        /** The bucket holder, for callers that take a supplier. */
        public RegistryObject<Item> bucketObject() {
            return bucket;
        }

        /** The shared {@link ForgeFlowingFluid.Properties} wiring type, fluids, block and bucket. */
        private ForgeFlowingFluid.Properties properties() {
            // A fresh Properties is built for each caller, so source and flowing get separate but
            // identical wiring. The tick rate is viscosity / 200 with a floor of 5: viscosity 6000
            // gives 30 ticks, and anything up to 1199 gives 5.
            return new ForgeFlowingFluid.Properties(type, source, flowing)
                    .block(() -> (LiquidBlock) block.get())
                    .bucket(bucket)
                    // VIF_ARGENT looks only 2 blocks for a slope; viscous fluids (> 3000) lose 2 levels per block.
                    .slopeFindDistance(spec == VoileFluid.VIF_ARGENT ? 2 : 4)
                    .levelDecreasePerBlock(spec.viscosity() > 3000 ? 2 : 1)
                    .tickRate(Math.max(5, spec.viscosity() / 200));
        }
    }

    /** Maps a {@link VoileFluid} back from a registered fluid (source or flowing), or {@code null}. */
    public static VoileFluid specOf(Fluid fluid) {
        // This is a linear scan over all families, and it resolves holders, so it is usable only
        // after registration. Any fluid outside this set, such as vanilla ones, yields null.
        for (Family f : FAMILIES.values()) {
            if (f.source.get() == fluid || f.flowing.get() == fluid) {
                return f.spec;
            }
        }
        return null;
    }
}
