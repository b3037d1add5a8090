/*
 * Declares the mod's ten blocks under the "voile" namespace through one DeferredRegister and gives
 * each one a BlockItem of the same name in VoileItems.ITEMS. Every block goes through solid, which
 * appends its item to TAB_ORDER. The list therefore follows the order of the static field
 * initializers: the six decorative blocks first, then the four that use their own block classes.
 * Neither block is built until the register runs on the bus given to register.
 */
package fr.veldelio.voile.block;

import fr.veldelio.voile.block.entity.AutelBlock;
import fr.veldelio.voile.block.entity.BrasierBlock;
import fr.veldelio.voile.block.entity.EtabliBlock;
import fr.veldelio.voile.block.entity.PilierBlock;
import fr.veldelio.voile.item.VoileItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Blocs du jeu — décoratifs (matériaux de construction du voile) et
 * fonctionnels (établi, autel, brasier…). Chaque bloc créé ajoute son
 * BlockItem au créatif, dans l'ordre fixé ici.
 */
public final class VoileBlocks {

    /**
     * Holds suppliers only. No Block instance exists until this register has been attached to a
     * bus through register(IEventBus) and fires.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "voile");

    /** Ordre d'apparition des blocs (décoratifs puis fonctionnels) dans le créatif. */
    private static final List<RegistryObject<Item>> TAB_ORDER = new ArrayList<>();

    /**
     * Static holder with no instances.
     */
    private VoileBlocks() {
    }

    /**
     * Registers the block and a same-named BlockItem, then appends the item to TAB_ORDER. The item
     * supplier calls registered.get() lazily, when the item is created. Calling it here would
     * fail, because the block entry is not filled yet at field-initialization time. Every block in
     * this class comes through this method, so each one gets exactly one item.
     */
    private static RegistryObject<Block> solid(String name, Supplier<Block> block) {
        RegistryObject<Block> registered = BLOCKS.register(name, block);
        TAB_ORDER.add(VoileItems.ITEMS.register(name,
                () -> new BlockItem(registered.get(), new Item.Properties())));
        return registered;
    }

    // --- décoratifs ---

    public static final RegistryObject<Block> CRISTAL_ENERGIE = solid("cristal_energie", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_)
                    .m_284180_(MapColor.f_283743_)
                    .m_60953_(state -> 9)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_154654_)));

    /**
     * Field order is registration order and so creative order: moving a declaration in this class
     * moves its item inside tabOrder().
     */
    public static final RegistryObject<Block> CENDRE = solid("cendre", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49994_)
                    .m_284180_(MapColor.f_283779_)
                    .m_60978_(0.6f)
                    .m_60918_(SoundType.f_56746_)));

    public static final RegistryObject<Block> GOUDRON_CUIT = solid("goudron_cuit", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50730_)
                    .m_284180_(MapColor.f_283927_)
                    .m_60978_(1.8f)));

    public static final RegistryObject<Block> ALLIAGE_DE_VOILE = solid("alliage_de_voile", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_)
                    .m_284180_(MapColor.f_283818_)
                    .m_60953_(state -> 3))); // lueur ténue

    public static final RegistryObject<Block> VEINE_MAUDITE = solid("veine_maudite", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152467_)
                    .m_284180_(MapColor.f_283889_)
                    .m_60953_(state -> 5)
                    .m_60978_(3.5f)));

    public static final RegistryObject<Block> MATIERE_CREEE = solid("matiere_creee", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_)
                    .m_284180_(MapColor.f_283919_)
                    .m_60953_(state -> 10)
                    .m_60978_(0.2f)
                    .m_60955_() // sans occlusion
                    .m_60918_(SoundType.f_154654_)));

    // --- fonctionnels ---

    public static final RegistryObject<Block> ETABLI = solid("etabli_de_creation", () ->
            new EtabliBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50625_)
                    .m_284180_(MapColor.f_283748_)
                    .m_60953_(state -> 4)
                    .m_60978_(2.5f)));

    /**
     * AutelBlock's block entity looks up VoileBlockEntities.AUTEL when it is constructed, so that
     * type must be registered before this block can hold its Ame.
     */
    public static final RegistryObject<Block> AUTEL = solid("autel_de_domaine", () ->
            new AutelBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_)
                    .m_284180_(MapColor.f_283889_)
                    .m_60953_(state -> 6)
                    .m_60913_(12f, 600f)));

    /**
     * BrasierBlock's Ame likewise needs VoileBlockEntities.BRASIER to be registered.
     */
    public static final RegistryObject<Block> BRASIER = solid("brasier_du_voile", () ->
            new BrasierBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50134_)
                    .m_284180_(MapColor.f_283750_)
                    .m_60953_(state -> 13)
                    .m_60978_(3.0f)
                    .m_60918_(SoundType.f_56718_)));

    public static final RegistryObject<Block> PILIER = solid("pilier_resonant", () ->
            new PilierBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50283_)
                    .m_284180_(MapColor.f_283869_)
                    .m_60953_(state -> 8)
                    .m_60978_(3.5f)));

    /**
     * Returns the live list, not a copy, so callers share and could alter it. Any call here
     * triggers the class's static initialization, so the list already holds all ten items when it
     * is returned.
     */
    public static List<RegistryObject<Item>> tabOrder() {
        return TAB_ORDER;
    }

    /**
     * Attaches only the block register. The BlockItems are queued in VoileItems.ITEMS, and this
     * call does not register them.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
