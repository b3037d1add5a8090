/*
 * Declares the mod's items and its one creative tab through two deferred registers, ITEMS and
 * TABS, which hold no real objects until register attaches them to the event bus. Each static
 * field keeps a RegistryObject whose supplier builds the item only when Forge fires the registry
 * event, so nothing here may call get() during class initialization. Items come from three
 * sources: the tool and durable helpers for VoileToolItem kinds, a loop over CursedTool for cursed
 * items, and one ForgeSpawnEggItem per entity. The tab's content lambda then lists these, plus the
 * guide stack, fluid buckets and block items, in a hand-written order.
 */
package fr.veldelio.voile.item;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.fluid.VoileFluids;
import fr.veldelio.voile.guide.VoileGuide;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Objets et onglet créatif du mod. Le guide-livre est une pile fournie par
 * {@link VoileGuide}, placée dans l'onglet.
 */
public final class VoileItems {

    /**
     * Holds static registry fields only; the private constructor keeps it from being instantiated.
     */
    private VoileItems() {
    }

    /**
     * Must stay declared above every field that calls tool, durable or ITEMS.register, because
     * static initializers run in text order and ITEMS would still be null at the first
     * registration. Every name given to it becomes a key in the voile namespace, so it must be
     * unique and follow resource-location rules (lowercase, no spaces).
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "voile");
    /**
     * Register for creative tabs under the same voile namespace; it only ever receives TAB.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "voile");

    /**
     * Registers a VoileToolItem of the given kind on fresh Properties, passing stack to m_41487_
     * and r to m_41497_. The supplier runs at registration time, so each item gets its own
     * Properties object; for ECLAT that is kind ECLAT, 16 and RARE.
     */
    private static RegistryObject<Item> tool(String name, VoileToolItem.Kind kind, int stack, Rarity r) {
        return ITEMS.register(name, () -> new VoileToolItem(kind, new Item.Properties().m_41487_(stack).m_41497_(r)));
    }
    /**
     * Same as tool but passes dur to m_41503_ instead of stack to m_41487_, so m_41487_ keeps its
     * Properties default. DIAPASON, LANTERNE, PLUME and RELIQUAIRE use it, with 128, 64, 256 and
     * 64.
     */
    private static RegistryObject<Item> durable(String name, VoileToolItem.Kind kind, int dur, Rarity r) {
        return ITEMS.register(name, () -> new VoileToolItem(kind, new Item.Properties().m_41503_(dur).m_41497_(r)));
    }

    /**
     * The registry name string, not the field name, is the item's identifier in the registry, so
     * renaming a field is harmless while changing a string changes the item's key. get() on any of
     * these handles succeeds only after the item registry event has run.
     */
    public static final RegistryObject<Item> ECLAT       = tool("eclat_de_voile", VoileToolItem.Kind.ECLAT, 16, Rarity.RARE);
    public static final RegistryObject<Item> FRAGMENT    = tool("fragment_de_voile", VoileToolItem.Kind.FRAGMENT, 64, Rarity.COMMON);
    public static final RegistryObject<Item> ENCENS      = tool("encens_oubli", VoileToolItem.Kind.ENCENS, 4, Rarity.EPIC);
    public static final RegistryObject<Item> CLE         = tool("cle_de_faille", VoileToolItem.Kind.CLE, 1, Rarity.UNCOMMON);
    public static final RegistryObject<Item> CARNET      = tool("carnet_du_voile", VoileToolItem.Kind.CARNET, 1, Rarity.COMMON);
    public static final RegistryObject<Item> OEIL        = tool("oeil_du_voile", VoileToolItem.Kind.OEIL, 1, Rarity.EPIC);
    public static final RegistryObject<Item> CATALYSEUR  = tool("catalyseur_du_vide", VoileToolItem.Kind.CATALYSEUR, 4, Rarity.EPIC);
    public static final RegistryObject<Item> DOIGT       = tool("doigt_scelle", VoileToolItem.Kind.DOIGT, 9, Rarity.EPIC);
    public static final RegistryObject<Item> FIOLE       = tool("fiole_energie", VoileToolItem.Kind.FIOLE, 16, Rarity.COMMON);
    public static final RegistryObject<Item> BAUME       = tool("baume_du_voile", VoileToolItem.Kind.BAUME, 16, Rarity.COMMON);
    public static final RegistryObject<Item> SEL         = tool("sel_de_voile", VoileToolItem.Kind.SEL, 16, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BOUSSOLE    = tool("boussole_des_anneaux", VoileToolItem.Kind.BOUSSOLE, 1, Rarity.UNCOMMON);
    public static final RegistryObject<Item> PIERRE      = tool("pierre_de_forge", VoileToolItem.Kind.PIERRE, 8, Rarity.RARE);
    public static final RegistryObject<Item> GRIMOIRE    = tool("grimoire_vierge", VoileToolItem.Kind.GRIMOIRE, 8, Rarity.RARE);
    public static final RegistryObject<Item> CONVOCATION = tool("convocation_du_voile", VoileToolItem.Kind.CONVOCATION, 1, Rarity.EPIC);
    public static final RegistryObject<Item> ARGILE      = tool("argile_de_creation", VoileToolItem.Kind.ARGILE, 16, Rarity.UNCOMMON);
    public static final RegistryObject<Item> ESSENCE     = tool("essence_de_domaine", VoileToolItem.Kind.ESSENCE, 8, Rarity.EPIC);
    public static final RegistryObject<Item> ETOILE      = tool("etoile_de_fer", VoileToolItem.Kind.ETOILE, 32, Rarity.RARE);
    public static final RegistryObject<Item> DIAPASON    = durable("diapason_du_voile", VoileToolItem.Kind.DIAPASON, 128, Rarity.RARE);
    public static final RegistryObject<Item> LANTERNE    = durable("lanterne_des_ames", VoileToolItem.Kind.LANTERNE, 64, Rarity.RARE);
    public static final RegistryObject<Item> PLUME       = durable("plume_de_sceau", VoileToolItem.Kind.PLUME, 256, Rarity.UNCOMMON);
    public static final RegistryObject<Item> AUBE        = tool("aube_du_voile", VoileToolItem.Kind.AUBE, 1, Rarity.EPIC);
    public static final RegistryObject<Item> ASCENSION   = tool("eclat_ascension", VoileToolItem.Kind.ASCENSION, 64, Rarity.EPIC);
    public static final RegistryObject<Item> SCEAU       = tool("sceau_de_bastion", VoileToolItem.Kind.SCEAU, 1, Rarity.RARE);
    public static final RegistryObject<Item> GRAINE      = tool("graine_de_talent", VoileToolItem.Kind.GRAINE, 16, Rarity.RARE);
    public static final RegistryObject<Item> MEMOIRE     = tool("memoire_du_voile", VoileToolItem.Kind.MEMOIRE, 16, Rarity.EPIC);
    /**
     * RELIQUAIRE is declared last but shown in the tab between PLUME and AUBE; tab position
     * depends only on the order of calls in the tab lambda, not on declaration order.
     */
    public static final RegistryObject<Item> RELIQUAIRE  = durable("reliquaire", VoileToolItem.Kind.RELIQUAIRE, 64, Rarity.RARE);

    /** Un objet maudit par entrée de {@link CursedTool}. */
    public static final Map<CursedTool, RegistryObject<Item>> TOOLS = new EnumMap<>(CursedTool.class);
    static {
        // One item per CursedTool constant, so adding a constant to the enum adds an item without
        // touching this class. The enhanced for gives each lambda its own captured tool, so every
        // supplier builds the item for its own constant, and EnumMap keeps entries in enum
        // declaration order.
        for (CursedTool tool : CursedTool.values()) {
            // tool.id() is the registry name, so ids must be unique across CursedTool and must not
            // collide with any other name registered on ITEMS.
            TOOLS.put(tool, ITEMS.register(tool.id(), () -> new CursedToolItem(tool)));
        }
    }
    /** Œufs d'apparition. */
    public static final RegistryObject<Item> EGG_REJETON  = ITEMS.register("rejeton_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.REJETON, 0x151119, 0x8A3468, new Item.Properties()));
    /**
     * Each egg is given the VoileEntities field rather than a resolved entity type, and
     * ForgeSpawnEggItem accepts a supplier it resolves later, so the entity register need not have
     * fired when this item is built. The two hex ints are the egg's base and spot colours in
     * ForgeSpawnEggItem's constructor. A new egg needs both a field here and a matching line in
     * the tab lambda, since nothing lists them automatically.
     */
    public static final RegistryObject<Item> EGG_NUEE     = ITEMS.register("nuee_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.NUEE, 0x151119, 0x6E6779, new Item.Properties()));
    public static final RegistryObject<Item> EGG_RAMPANT  = ITEMS.register("rampant_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.RAMPANT, 0x151119, 0x3C58A8, new Item.Properties()));
    public static final RegistryObject<Item> EGG_PLEUREUSE = ITEMS.register("pleureuse_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.PLEUREUSE, 0xEDE6D6, 0xC4383F, new Item.Properties()));
    public static final RegistryObject<Item> EGG_MACHOIRE = ITEMS.register("machoire_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.MACHOIRE, 0x2A2430, 0xC4383F, new Item.Properties()));
    public static final RegistryObject<Item> EGG_VEILLEUR = ITEMS.register("veilleur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.VEILLEUR, 0x151119, 0xD4A93C, new Item.Properties()));
    public static final RegistryObject<Item> EGG_GARDIEN  = ITEMS.register("gardien_du_seuil_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.GARDIEN, 0x0B0A0F, 0xD4A93C, new Item.Properties()));
    public static final RegistryObject<Item> EGG_CIERGE    = ITEMS.register("cierge_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.CIERGE, 0x1A1520, 0xE0552A, new Item.Properties()));
    public static final RegistryObject<Item> EGG_RONCE    = ITEMS.register("ronce_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.RONCE, 0x1A2418, 0x5FB98C, new Item.Properties()));
    public static final RegistryObject<Item> EGG_CHUCHOTEUR = ITEMS.register("chuchoteur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.CHUCHOTEUR, 0x151119, 0x3FA9B5, new Item.Properties()));
    public static final RegistryObject<Item> EGG_FOSSOYEUR = ITEMS.register("fossoyeur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.FOSSOYEUR, 0x241E18, 0x8A6C22, new Item.Properties()));
    public static final RegistryObject<Item> EGG_OSSUAIRE  = ITEMS.register("ossuaire_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.OSSUAIRE, 0xEDE6D6, 0x4A1C38, new Item.Properties()));
    public static final RegistryObject<Item> EGG_SUAIRE    = ITEMS.register("suaire_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.SUAIRE, 0xD8D2C4, 0x6E6779, new Item.Properties()));
    public static final RegistryObject<Item> EGG_AIGUILLE  = ITEMS.register("aiguille_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.AIGUILLE, 0x1F1B2A, 0xB5AC99, new Item.Properties()));
    public static final RegistryObject<Item> EGG_DEUIL     = ITEMS.register("deuil_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.DEUIL, 0x0E0C14, 0x8A3468, new Item.Properties()));
    public static final RegistryObject<Item> EGG_TRAQUEUR  = ITEMS.register("traqueur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.TRAQUEUR, 0x191219, 0xC4383F, new Item.Properties()));
    public static final RegistryObject<Item> EGG_COCON     = ITEMS.register("cocon_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.COCON, 0x2A2430, 0xA79FB0, new Item.Properties()));
    public static final RegistryObject<Item> EGG_DOPPELGANGER = ITEMS.register("doppelganger_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.DOPPELGANGER, 0x3A3543, 0xEDE6D6, new Item.Properties()));
    public static final RegistryObject<Item> EGG_PLEUREUSE_MERE = ITEMS.register("pleureuse_mere_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.PLEUREUSE_MERE, 0xEDE6D6, 0x8A3468, new Item.Properties()));
    public static final RegistryObject<Item> EGG_COLLECTIONNEUR = ITEMS.register("collectionneur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.COLLECTIONNEUR, 0x131119, 0xD4A93C, new Item.Properties()));
    public static final RegistryObject<Item> EGG_AVEUGLE   = ITEMS.register("aveugle_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.AVEUGLE, 0x0B0A0F, 0xB5AC99, new Item.Properties()));
    public static final RegistryObject<Item> EGG_ROI_DES_CENDRES = ITEMS.register("roi_des_cendres_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.ROI_DES_CENDRES, 0x241812, 0xE0552A, new Item.Properties()));
    public static final RegistryObject<Item> EGG_ENVERS    = ITEMS.register("envers_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.ENVERS, 0x1F1B2A, 0x8FE9FF, new Item.Properties()));
    public static final RegistryObject<Item> EGG_GLANEUR   = ITEMS.register("glaneur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.GLANEUR, 0x2A2430, 0xD4A93C, new Item.Properties()));
    public static final RegistryObject<Item> EGG_MEULE     = ITEMS.register("meule_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.MEULE,     0x3A3543, 0xC4383F, new Item.Properties()));
    public static final RegistryObject<Item> EGG_CHOEUR    = ITEMS.register("choeur_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.CHOEUR,    0x151119, 0x9FB6FF, new Item.Properties()));
    public static final RegistryObject<Item> EGG_ORFEVRE   = ITEMS.register("orfevre_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.ORFEVRE,   0x2A2430, 0xD1A24A, new Item.Properties()));
    public static final RegistryObject<Item> EGG_SABLIER   = ITEMS.register("sablier_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.SABLIER,   0x1F1B2A, 0xCCB673, new Item.Properties()));
    public static final RegistryObject<Item> EGG_ECHAFAUD  = ITEMS.register("echafaud_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.ECHAFAUD,  0x241E18, 0x9E8055, new Item.Properties()));
    /**
     * EGG_VITRAIL is declared last, yet the tab places it in the middle of the eggs; declaration
     * order has no effect on display.
     */
    public static final RegistryObject<Item> EGG_VITRAIL   = ITEMS.register("vitrail_spawn_egg",
            () -> new ForgeSpawnEggItem(VoileEntities.VITRAIL,   0x151119, 0xB8CCEB, new Item.Properties()));

    // onglet
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.voile"))
            .m_257737_(() -> new ItemStack(ECLAT.get()))
            .m_257501_((params, output) -> {
                // This lambda runs when the tab's contents are built, after registration, so get()
                // resolves here though it would throw in a static initializer. Each m_246326_ call
                // adds one entry, and the sequence of calls is the order shown; all 27
                // VoileToolItem fields appear once, RELIQUAIRE moved up after PLUME.
                output.m_246326_(ECLAT.get());
                output.m_246326_(FRAGMENT.get());
                output.m_246326_(ENCENS.get());
                output.m_246326_(CLE.get());
                output.m_246326_(CARNET.get());
                output.m_246326_(OEIL.get());
                output.m_246326_(CATALYSEUR.get());
                output.m_246326_(DOIGT.get());
                output.m_246326_(FIOLE.get());
                output.m_246326_(BAUME.get());
                output.m_246326_(SEL.get());
                output.m_246326_(BOUSSOLE.get());
                output.m_246326_(PIERRE.get());
                output.m_246326_(GRIMOIRE.get());
                output.m_246326_(CONVOCATION.get());
                output.m_246326_(ARGILE.get());
                output.m_246326_(ESSENCE.get());
                output.m_246326_(ETOILE.get());
                output.m_246326_(DIAPASON.get());
                output.m_246326_(LANTERNE.get());
                output.m_246326_(PLUME.get());
                output.m_246326_(RELIQUAIRE.get());
                output.m_246326_(AUBE.get());
                output.m_246326_(ASCENSION.get());
                output.m_246326_(SCEAU.get());
                output.m_246326_(GRAINE.get());
                output.m_246326_(MEMOIRE.get());
                // Le guide-livre.
                output.m_246342_(VoileGuide.create());
                // Les objets maudits puis les œufs d'apparition.
                for (CursedTool ct : CursedTool.values()) {
                    // The static block filled TOOLS for every constant, so TOOLS.get(ct) is never
                    // null here; iterating values() lists the cursed items in enum order, after
                    // the guide stack added just before.
                    output.m_246326_(TOOLS.get(ct).get());
                }
                // Egg order here differs from declaration order (CHUCHOTEUR follows VEILLEUR,
                // GARDIEN sits near the end), but each of the 30 EGG_ fields appears exactly once.
                output.m_246326_(EGG_REJETON.get());
                output.m_246326_(EGG_NUEE.get());
                output.m_246326_(EGG_RAMPANT.get());
                output.m_246326_(EGG_PLEUREUSE.get());
                output.m_246326_(EGG_MACHOIRE.get());
                output.m_246326_(EGG_VEILLEUR.get());
                output.m_246326_(EGG_CHUCHOTEUR.get());
                output.m_246326_(EGG_GLANEUR.get());
                output.m_246326_(EGG_MEULE.get());
                output.m_246326_(EGG_CHOEUR.get());
                output.m_246326_(EGG_SUAIRE.get());
                output.m_246326_(EGG_ORFEVRE.get());
                output.m_246326_(EGG_SABLIER.get());
                output.m_246326_(EGG_ECHAFAUD.get());
                output.m_246326_(EGG_VITRAIL.get());
                output.m_246326_(EGG_CIERGE.get());
                output.m_246326_(EGG_RONCE.get());
                output.m_246326_(EGG_FOSSOYEUR.get());
                output.m_246326_(EGG_OSSUAIRE.get());
                output.m_246326_(EGG_AIGUILLE.get());
                output.m_246326_(EGG_DEUIL.get());
                output.m_246326_(EGG_TRAQUEUR.get());
                output.m_246326_(EGG_COCON.get());
                output.m_246326_(EGG_DOPPELGANGER.get());
                output.m_246326_(EGG_GARDIEN.get());
                output.m_246326_(EGG_PLEUREUSE_MERE.get());
                output.m_246326_(EGG_COLLECTIONNEUR.get());
                output.m_246326_(EGG_AVEUGLE.get());
                output.m_246326_(EGG_ROI_DES_CENDRES.get());
                output.m_246326_(EGG_ENVERS.get());
                // Fluides : seaux.
                for (VoileFluids.Family family : VoileFluids.families()) {
                    // One entry per family, in the order VoileFluids.families yields them; no
                    // bucket field is declared in this class, so new fluids appear here without
                    // edits.
                    output.m_246326_(family.bucket());
                }
                for (RegistryObject<Item> reg : VoileBlocks.tabOrder()) {
                    // Block items come last, in the order VoileBlocks.tabOrder returns; each reg
                    // is resolved with get() at build time like the fields above.
                    output.m_246326_(reg.get());
                }
            }).m_257652_());

    /**
     * Attaches both registers to the given bus so their suppliers run when Forge fires the
     * registry events. It must be called once and before those events; otherwise no item or tab
     * from this class exists and every get() above throws.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        TABS.register(bus);
    }
}
