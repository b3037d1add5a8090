/*
 * Registers thirty monster entity types with Forge's deferred entity-type registry under the
 * "voile" namespace, and supplies one attribute set per type when Forge raises the
 * attribute-creation event on the mod bus. Each type is built lazily from a constructor reference
 * and a chain of builder calls. The RegistryObject fields are the state every other member reads:
 * isBossType, byName and onCreateAttributes all call get() on them, so they only work after the
 * registry has been filled. BOSS_NAMES and CURSE_NAMES hold registry IDs as plain strings, which
 * byName turns back into types, and everything in the class is static.
 */
package fr.veldelio.voile.entity;

import fr.veldelio.voile.entity.boss.Aveugle;
import fr.veldelio.voile.entity.boss.Collectionneur;
import fr.veldelio.voile.entity.boss.Envers;
import fr.veldelio.voile.entity.boss.GardienDuSeuil;
import fr.veldelio.voile.entity.boss.PleureuseMere;
import fr.veldelio.voile.entity.boss.RoiDesCendres;
import fr.veldelio.voile.entity.curse.Aiguille;
import fr.veldelio.voile.entity.curse.Choeur;
import fr.veldelio.voile.entity.curse.Chuchoteur;
import fr.veldelio.voile.entity.curse.Cierge;
import fr.veldelio.voile.entity.curse.Cocon;
import fr.veldelio.voile.entity.curse.Deuil;
import fr.veldelio.voile.entity.curse.Doppelganger;
import fr.veldelio.voile.entity.curse.Echafaud;
import fr.veldelio.voile.entity.curse.Fossoyeur;
import fr.veldelio.voile.entity.curse.Glaneur;
import fr.veldelio.voile.entity.curse.Machoire;
import fr.veldelio.voile.entity.curse.Meule;
import fr.veldelio.voile.entity.curse.Nuee;
import fr.veldelio.voile.entity.curse.Orfevre;
import fr.veldelio.voile.entity.curse.Ossuaire;
import fr.veldelio.voile.entity.curse.Pleureuse;
import fr.veldelio.voile.entity.curse.Rampant;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.entity.curse.Ronce;
import fr.veldelio.voile.entity.curse.Sablier;
import fr.veldelio.voile.entity.curse.Suaire;
import fr.veldelio.voile.entity.curse.Traqueur;
import fr.veldelio.voile.entity.curse.Veilleur;
import fr.veldelio.voile.entity.curse.Vitrail;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Central registry for mod entities. */
@Mod.EventBusSubscriber(modid = "voile", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoileEntities {

    /**
     * This must stay above every register call, because static fields initialise in textual order:
     * a field declared earlier would call register on a null TYPES, and class loading would fail
     * with a NullPointerException. Registering entries here creates nothing on its own. They exist
     * only once TYPES has been attached to the mod event bus and Forge fires its registration
     * event.
     */
    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voile");

    /**
     * Every entry below follows this pattern. register takes an ID inside the "voile" namespace
     * and a supplier, so the builder chain runs only when Forge asks for the entry, not when this
     * class loads. The string passed to m_20712_ repeats the registry ID in each entry, and
     * changing one without the other makes them disagree. All thirty entries use
     * MobCategory.MONSTER.
     */
    public static final RegistryObject<EntityType<Rejeton>> REJETON = TYPES.register("rejeton",
            () -> EntityType.Builder.m_20704_(Rejeton::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 0.8F)
                    .m_20702_(8)
                    .m_20712_("rejeton"));

    public static final RegistryObject<EntityType<Nuee>> NUEE = TYPES.register("nuee",
            () -> EntityType.Builder.m_20704_(Nuee::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 0.55F)
                    .m_20702_(8)
                    .m_20712_("nuee"));

    public static final RegistryObject<EntityType<Rampant>> RAMPANT = TYPES.register("rampant",
            () -> EntityType.Builder.m_20704_(Rampant::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 0.7F)
                    .m_20702_(8)
                    .m_20712_("rampant"));

    public static final RegistryObject<EntityType<Pleureuse>> PLEUREUSE = TYPES.register("pleureuse",
            () -> EntityType.Builder.m_20704_(Pleureuse::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("pleureuse"));

    public static final RegistryObject<EntityType<Machoire>> MACHOIRE = TYPES.register("machoire",
            () -> EntityType.Builder.m_20704_(Machoire::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 1.0F)
                    .m_20702_(10)
                    .m_20712_("machoire"));

    public static final RegistryObject<EntityType<Veilleur>> VEILLEUR = TYPES.register("veilleur",
            () -> EntityType.Builder.m_20704_(Veilleur::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.2F)
                    .m_20702_(12)
                    .m_20712_("veilleur"));

    /**
     * This is the first of the ten entries that add m_20719_ to the chain. The others are deuil,
     * traqueur, vitrail and all six bosses; the remaining twenty entries leave it out.
     */
    public static final RegistryObject<EntityType<Cierge>> CIERGE = TYPES.register("cierge",
            () -> EntityType.Builder.m_20704_(Cierge::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.0F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("cierge"));

    public static final RegistryObject<EntityType<Ronce>> RONCE = TYPES.register("ronce",
            () -> EntityType.Builder.m_20704_(Ronce::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 1.1F)
                    .m_20702_(10)
                    .m_20712_("ronce"));

    /**
     * Glaneur, like meule, choeur, traqueur, cocon and doppelganger, is registered, resolvable
     * through byName and given attributes, but it appears in neither BOSS_NAMES nor CURSE_NAMES.
     * Code that walks only those two lists never sees these six types.
     */
    public static final RegistryObject<EntityType<Glaneur>> GLANEUR = TYPES.register("glaneur",
            () -> EntityType.Builder.m_20704_(Glaneur::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 1.1F)
                    .m_20702_(10)
                    .m_20712_("glaneur"));

    public static final RegistryObject<EntityType<Meule>> MEULE = TYPES.register("meule",
            () -> EntityType.Builder.m_20704_(Meule::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 1.2F)
                    .m_20702_(12)
                    .m_20712_("meule"));

    public static final RegistryObject<EntityType<Choeur>> CHOEUR = TYPES.register("choeur",
            () -> EntityType.Builder.m_20704_(Choeur::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.4F)
                    .m_20702_(10)
                    .m_20712_("choeur"));

    public static final RegistryObject<EntityType<Chuchoteur>> CHUCHOTEUR = TYPES.register("chuchoteur",
            () -> EntityType.Builder.m_20704_(Chuchoteur::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 1.8F)
                    .m_20702_(14)
                    .m_20712_("chuchoteur"));

    public static final RegistryObject<EntityType<Fossoyeur>> FOSSOYEUR = TYPES.register("fossoyeur",
            () -> EntityType.Builder.m_20704_(Fossoyeur::new, MobCategory.MONSTER)
                    .m_20699_(1.3F, 2.6F)
                    .m_20702_(14)
                    .m_20712_("fossoyeur"));

    public static final RegistryObject<EntityType<Ossuaire>> OSSUAIRE = TYPES.register("ossuaire",
            () -> EntityType.Builder.m_20704_(Ossuaire::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 1.6F)
                    .m_20702_(12)
                    .m_20712_("ossuaire"));

    public static final RegistryObject<EntityType<Suaire>> SUAIRE = TYPES.register("suaire",
            () -> EntityType.Builder.m_20704_(Suaire::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.3F)
                    .m_20702_(20)
                    .m_20712_("suaire"));

    public static final RegistryObject<EntityType<Aiguille>> AIGUILLE = TYPES.register("aiguille",
            () -> EntityType.Builder.m_20704_(Aiguille::new, MobCategory.MONSTER)
                    .m_20699_(0.5F, 2.6F)
                    .m_20702_(18)
                    .m_20712_("aiguille"));

    public static final RegistryObject<EntityType<Deuil>> DEUIL = TYPES.register("deuil",
            () -> EntityType.Builder.m_20704_(Deuil::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 2.6F)
                    .m_20702_(20)
                    .m_20719_()
                    .m_20712_("deuil"));

    public static final RegistryObject<EntityType<Traqueur>> TRAQUEUR = TYPES.register("traqueur",
            () -> EntityType.Builder.m_20704_(Traqueur::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.4F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("traqueur"));

    public static final RegistryObject<EntityType<Cocon>> COCON = TYPES.register("cocon",
            () -> EntityType.Builder.m_20704_(Cocon::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 1.4F)
                    .m_20702_(12)
                    .m_20712_("cocon"));

    public static final RegistryObject<EntityType<Doppelganger>> DOPPELGANGER = TYPES.register("doppelganger",
            () -> EntityType.Builder.m_20704_(Doppelganger::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(16)
                    .m_20712_("doppelganger"));

    /**
     * The field name GARDIEN differs from the registry ID "gardien_du_seuil". String lookups such
     * as byName and the BOSS_NAMES entry must use the full ID, not the field name.
     */
    public static final RegistryObject<EntityType<GardienDuSeuil>> GARDIEN = TYPES.register("gardien_du_seuil",
            () -> EntityType.Builder.m_20704_(GardienDuSeuil::new, MobCategory.MONSTER)
                    .m_20699_(1.6F, 3.4F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("gardien_du_seuil"));

    public static final RegistryObject<EntityType<PleureuseMere>> PLEUREUSE_MERE = TYPES.register("pleureuse_mere",
            () -> EntityType.Builder.m_20704_(PleureuseMere::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 4.0F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("pleureuse_mere"));

    public static final RegistryObject<EntityType<Collectionneur>> COLLECTIONNEUR = TYPES.register("collectionneur",
            () -> EntityType.Builder.m_20704_(Collectionneur::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.8F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("collectionneur"));

    public static final RegistryObject<EntityType<Aveugle>> AVEUGLE = TYPES.register("aveugle",
            () -> EntityType.Builder.m_20704_(Aveugle::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 3.2F)
                    .m_20702_(20)
                    .m_20719_()
                    .m_20712_("aveugle"));

    public static final RegistryObject<EntityType<RoiDesCendres>> ROI_DES_CENDRES = TYPES.register("roi_des_cendres",
            () -> EntityType.Builder.m_20704_(RoiDesCendres::new, MobCategory.MONSTER)
                    .m_20699_(1.8F, 3.0F)
                    .m_20702_(20)
                    .m_20719_()
                    .m_20712_("roi_des_cendres"));

    public static final RegistryObject<EntityType<Envers>> ENVERS = TYPES.register("envers",
            () -> EntityType.Builder.m_20704_(Envers::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(20)
                    .m_20719_()
                    .m_20712_("envers"));

    public static final RegistryObject<EntityType<Orfevre>> ORFEVRE = TYPES.register("orfevre",
            () -> EntityType.Builder.m_20704_(Orfevre::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.9F)
                    .m_20702_(12)
                    .m_20712_("orfevre"));

    public static final RegistryObject<EntityType<Sablier>> SABLIER = TYPES.register("sablier",
            () -> EntityType.Builder.m_20704_(Sablier::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.0F)
                    .m_20702_(16)
                    .m_20712_("sablier"));

    public static final RegistryObject<EntityType<Echafaud>> ECHAFAUD = TYPES.register("echafaud",
            () -> EntityType.Builder.m_20704_(Echafaud::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 2.4F)
                    .m_20702_(14)
                    .m_20712_("echafaud"));

    public static final RegistryObject<EntityType<Vitrail>> VITRAIL = TYPES.register("vitrail",
            () -> EntityType.Builder.m_20704_(Vitrail::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.1F)
                    .m_20702_(12)
                    .m_20719_()
                    .m_20712_("vitrail"));

    /**
     * The private constructor keeps the class static-only, so no code outside it can create an
     * instance.
     */
    private VoileEntities() {
    }

    /** IDs of the boss entities. */
    public static final List<String> BOSS_NAMES = List.of(
            "gardien_du_seuil", "pleureuse_mere", "collectionneur",
            "aveugle", "roi_des_cendres", "envers");

    /**
     * The check compares by reference identity. This works because the registry holds one
     * EntityType object per ID and get() returns that same object. Each get() fails if its entry
     * has not been registered yet, so calling this before registration events have run breaks. A
     * null argument or any of the twenty-four non-boss types gives false. For example,
     * AVEUGLE.get() yields true and REJETON.get() yields false.
     */
    public static boolean isBossType(EntityType<?> type) {
        // These six fields match the six IDs in BOSS_NAMES, but nothing ties the two together.
        // Adding or removing a boss means editing both places. The chain stops at the first match,
        // and the order of the comparisons does not change the result.
        return type == GARDIEN.get() || type == PLEUREUSE_MERE.get()
                || type == COLLECTIONNEUR.get() || type == AVEUGLE.get()
                || type == ROI_DES_CENDRES.get() || type == ENVERS.get();
    }

    /** The eighteen common curses. */
    public static final List<String> CURSE_NAMES = List.of(
            "rejeton", "nuee", "rampant", "cierge", "ronce",
            "pleureuse", "machoire", "veilleur", "chuchoteur",
            "fossoyeur", "ossuaire", "suaire", "aiguille",
            "deuil", "orfevre", "sablier", "echafaud", "vitrail");

    /** Resolve an entity type by its registry name, or {@code null} if unknown. */
    public static EntityType<? extends Mob> byName(String name) {
        // A switch on a null String throws NullPointerException, so null input does not reach the
        // default arm. Matching is exact and case-sensitive: "Aveugle" or "voile:aveugle" both
        // return null. The thirty cases cover every registered ID, so every entry of BOSS_NAMES
        // and CURSE_NAMES resolves to a type once registration is done. Each arm compiles against
        // the declared return type only because every registered class is a Mob subtype.
        return switch (name) {
            case "rejeton" -> REJETON.get();
            case "nuee" -> NUEE.get();
            case "rampant" -> RAMPANT.get();
            case "pleureuse" -> PLEUREUSE.get();
            case "machoire" -> MACHOIRE.get();
            case "veilleur" -> VEILLEUR.get();
            case "cierge" -> CIERGE.get();
            case "ronce" -> RONCE.get();
            case "chuchoteur" -> CHUCHOTEUR.get();
            case "fossoyeur" -> FOSSOYEUR.get();
            case "ossuaire" -> OSSUAIRE.get();
            case "suaire" -> SUAIRE.get();
            case "aiguille" -> AIGUILLE.get();
            case "deuil" -> DEUIL.get();
            case "orfevre" -> ORFEVRE.get();
            case "sablier" -> SABLIER.get();
            case "echafaud" -> ECHAFAUD.get();
            case "vitrail" -> VITRAIL.get();
            case "glaneur" -> GLANEUR.get();
            case "meule" -> MEULE.get();
            case "choeur" -> CHOEUR.get();
            case "traqueur" -> TRAQUEUR.get();
            case "cocon" -> COCON.get();
            case "doppelganger" -> DOPPELGANGER.get();
            case "pleureuse_mere" -> PLEUREUSE_MERE.get();
            case "collectionneur" -> COLLECTIONNEUR.get();
            // The registry ID "gardien_du_seuil" maps to the GARDIEN field. The lookup key is the
            // ID, not the field name.
            case "gardien_du_seuil" -> GARDIEN.get();
            case "aveugle" -> AVEUGLE.get();
            case "roi_des_cendres" -> ROI_DES_CENDRES.get();
            case "envers" -> ENVERS.get();
            // This is the only arm that produces null, so callers passing names from outside the
            // two lists, such as user input, must check the result.
            default -> null;
        };
    }

    /**
     * Forge finds this static handler through the class-level EventBusSubscriber annotation, which
     * points at the mod bus. The attribute-creation event is raised after entity types are
     * registered, so each get() in the body returns a live type rather than failing.
     */
    @SubscribeEvent
    public static void onCreateAttributes(EntityAttributeCreationEvent event) {
        // Each line builds the attribute set from the entity class's own static createAttributes,
        // finishes it with m_22265_, and hands it to the event keyed by the type. Because the key
        // is the type, the order of these lines does not matter, and it differs from the
        // registration order above. A type registered above but left out here gets no attributes
        // from this handler.
        event.put(REJETON.get(), Rejeton.createAttributes().m_22265_());
        event.put(NUEE.get(), Nuee.createAttributes().m_22265_());
        event.put(RAMPANT.get(), Rampant.createAttributes().m_22265_());
        event.put(PLEUREUSE.get(), Pleureuse.createAttributes().m_22265_());
        event.put(MACHOIRE.get(), Machoire.createAttributes().m_22265_());
        event.put(VEILLEUR.get(), Veilleur.createAttributes().m_22265_());
        event.put(CIERGE.get(), Cierge.createAttributes().m_22265_());
        event.put(RONCE.get(), Ronce.createAttributes().m_22265_());
        event.put(CHUCHOTEUR.get(), Chuchoteur.createAttributes().m_22265_());
        event.put(FOSSOYEUR.get(), Fossoyeur.createAttributes().m_22265_());
        event.put(OSSUAIRE.get(), Ossuaire.createAttributes().m_22265_());
        event.put(SUAIRE.get(), Suaire.createAttributes().m_22265_());
        event.put(AIGUILLE.get(), Aiguille.createAttributes().m_22265_());
        event.put(DEUIL.get(), Deuil.createAttributes().m_22265_());
        event.put(TRAQUEUR.get(), Traqueur.createAttributes().m_22265_());
        event.put(COCON.get(), Cocon.createAttributes().m_22265_());
        event.put(DOPPELGANGER.get(), Doppelganger.createAttributes().m_22265_());
        // Boss attributes come from each boss class's own createAttributes. GARDIEN takes
        // GardienDuSeuil's, matching the constructor reference used when that type was registered.
        event.put(GARDIEN.get(), GardienDuSeuil.createAttributes().m_22265_());
        event.put(PLEUREUSE_MERE.get(), PleureuseMere.createAttributes().m_22265_());
        event.put(COLLECTIONNEUR.get(), Collectionneur.createAttributes().m_22265_());
        event.put(AVEUGLE.get(), Aveugle.createAttributes().m_22265_());
        event.put(ROI_DES_CENDRES.get(), RoiDesCendres.createAttributes().m_22265_());
        event.put(ENVERS.get(), Envers.createAttributes().m_22265_());
        // The last six puts cover the types registered among the others but listed in neither name
        // list, apart from traqueur, cocon and doppelganger, which appear earlier in this handler.
        event.put(GLANEUR.get(), Glaneur.createAttributes().m_22265_());
        event.put(MEULE.get(), Meule.createAttributes().m_22265_());
        event.put(CHOEUR.get(), Choeur.createAttributes().m_22265_());
        event.put(ORFEVRE.get(), Orfevre.createAttributes().m_22265_());
        event.put(SABLIER.get(), Sablier.createAttributes().m_22265_());
        event.put(ECHAFAUD.get(), Echafaud.createAttributes().m_22265_());
        // There are thirty puts here, one per RegistryObject field. A new entity type needs four
        // things to stay consistent with the rest of the class: a register call, a byName case, a
        // put here, and, for a boss, entries in both BOSS_NAMES and isBossType.
        event.put(VITRAIL.get(), Vitrail.createAttributes().m_22265_());
    }
}
