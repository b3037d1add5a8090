/*
 * Declares the mod's sound events through one Forge deferred register under the "voile" namespace,
 * each added by the private string helper when the class initializes. The entries become real
 * events only after register(IEventBus) attaches the register to a bus and that bus fires the
 * registry event. Until then, get() on any field, such as the voice lookups in Sfx.Voix, has no
 * event to return, so sound playback must come after registration.
 */
package fr.veldelio.voile.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sons data-driven du mod.
 */
public final class VoileSounds {
    /**
     * Static holder only; nothing creates an instance.
     */
    private VoileSounds() {}

    /**
     * Keyed on the sound-event registry and the "voile" namespace, so every name below becomes an
     * identifier like voile:extension.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voile");

    /**
     * Adds one entry and returns its handle. The name serves both as registry key and as resource
     * path, so it must be a valid path; dots are allowed, and "voix.lame" gives voile:voix.lame.
     * The supplier runs later, when the registry event fires, not at this call.
     */
    private static RegistryObject<SoundEvent> register(final String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("voile", name)));
    }

    public static final RegistryObject<SoundEvent> COUP_NOIR = register("coup_noir");

    /** Ouverture du domaine. */
    public static final RegistryObject<SoundEvent> EXTENSION = register("extension");
    /** Création. */
    public static final RegistryObject<SoundEvent> CREATION = register("creation");
    /** Dissolution d'une création. */
    public static final RegistryObject<SoundEvent> CREATION_DISSOUT = register("creation_dissout");
    /** Effondrement du domaine. */
    public static final RegistryObject<SoundEvent> DOMAINE_EFFONDREMENT = register("domaine_effondrement");

    // -------------------------------------------------------------------
    // voix des techniques, une par école : chaque technique module la
    // hauteur sur la sienne (cf. Sfx.hauteur)
    // -------------------------------------------------------------------

    public static final RegistryObject<SoundEvent> VOIX_LAME = register("voix.lame");
    /**
     * Sfx maps every technique to one of these four voices and then shifts the pitch per
     * technique, so a new school needs both a field here and a case in Sfx.Voix.
     */
    public static final RegistryObject<SoundEvent> VOIX_ONDE = register("voix.onde");
    public static final RegistryObject<SoundEvent> VOIX_LIEN = register("voix.lien");
    public static final RegistryObject<SoundEvent> VOIX_SOUFFLE = register("voix.souffle");

    // -------------------------------------------------------------------
    // blocs voile
    // -------------------------------------------------------------------

    public static final RegistryObject<SoundEvent> BLOC_ETABLI = register("bloc.etabli");
    /**
     * Block sounds follow the same dotted naming, which groups them under a "bloc." prefix in the
     * namespace.
     */
    public static final RegistryObject<SoundEvent> BLOC_AUTEL = register("bloc.autel");
    public static final RegistryObject<SoundEvent> BLOC_BRASIER = register("bloc.brasier");
    public static final RegistryObject<SoundEvent> BLOC_PILIER = register("bloc.pilier");

    // -------------------------------------------------------------------
    // fléaux
    // -------------------------------------------------------------------

    public static final RegistryObject<SoundEvent> FLEAU_ORFEVRE = register("fleau.orfevre");
    public static final RegistryObject<SoundEvent> FLEAU_SABLIER = register("fleau.sablier");
    public static final RegistryObject<SoundEvent> FLEAU_ECHAFAUD = register("fleau.echafaud");
    public static final RegistryObject<SoundEvent> FLEAU_VITRAIL = register("fleau.vitrail");

    // -------------------------------------------------------------------
    // interface
    // -------------------------------------------------------------------

    public static final RegistryObject<SoundEvent> UI_CLICK = register("ui.click");
    /**
     * Interface sounds are registered like every other entry; the SoundSource they play under is
     * chosen by whoever plays them, not here.
     */
    public static final RegistryObject<SoundEvent> UI_HOVER = register("ui.hover");
    public static final RegistryObject<SoundEvent> UI_BUY = register("ui.buy");
    public static final RegistryObject<SoundEvent> UI_DENIED = register("ui.denied");
    public static final RegistryObject<SoundEvent> UI_PAGE = register("ui.page");
    public static final RegistryObject<SoundEvent> UI_SCEAU = register("ui.sceau");

    // -------------------------------------------------------------------
    // musique
    // -------------------------------------------------------------------

    /** Exploration : trois pistes. */
    public static final RegistryObject<SoundEvent> MUSIC_EXPLORATION_1 = register("music.exploration_1");
    /**
     * Music tracks are numbered variants of one theme, each a separate event, so choosing among
     * them is left to the caller.
     */
    public static final RegistryObject<SoundEvent> MUSIC_EXPLORATION_2 = register("music.exploration_2");
    public static final RegistryObject<SoundEvent> MUSIC_EXPLORATION_3 = register("music.exploration_3");

    /** Combat : quatre pistes. */
    public static final RegistryObject<SoundEvent> MUSIC_COMBAT_1 = register("music.combat_1");
    /**
     * Combat, like the other numbered themes, has no shared entry; adding a fifth track means
     * adding a fifth field.
     */
    public static final RegistryObject<SoundEvent> MUSIC_COMBAT_2 = register("music.combat_2");
    public static final RegistryObject<SoundEvent> MUSIC_COMBAT_3 = register("music.combat_3");
    public static final RegistryObject<SoundEvent> MUSIC_COMBAT_4 = register("music.combat_4");

    /** Boss : trois pistes. */
    public static final RegistryObject<SoundEvent> MUSIC_BOSS_1 = register("music.boss_1");
    public static final RegistryObject<SoundEvent> MUSIC_BOSS_2 = register("music.boss_2");
    public static final RegistryObject<SoundEvent> MUSIC_BOSS_3 = register("music.boss_3");

    /** Failles : trois pistes. */
    public static final RegistryObject<SoundEvent> MUSIC_FAILLE_1 = register("music.faille_1");
    public static final RegistryObject<SoundEvent> MUSIC_FAILLE_2 = register("music.faille_2");
    public static final RegistryObject<SoundEvent> MUSIC_FAILLE_3 = register("music.faille_3");

    /** Domaine : une seule piste. */
    public static final RegistryObject<SoundEvent> MUSIC_DOMAINE = register("music.domaine");

    /**
     * Hooks the deferred register onto the given bus. The fields above are already queued by then,
     * because static initialization runs before this method can execute.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
