/*
 * Declares every tunable value of the mod as a Forge config entry and builds the spec once, in a
 * static block. The constructor walks a ForgeConfigSpec.Builder section by section: each group
 * opens with comment(...).push(name), defines its entries with defineInRange, define or
 * defineList, and closes with pop(), so keys in the file read as section.key. VoileMod registers
 * the resulting SPEC as a COMMON config, and gameplay reads the value handles held by CFG through
 * get(). The bounds given to defineInRange are what Forge checks the loaded file against.
 */
package fr.veldelio.voile;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Les réglages du Voile, en un seul endroit.
 *
 * <p>Le gameplay consulte ces valeurs. Les bornes de chaque entrée évitent
 * les valeurs absurdes : un coût énergétique negatif, un recul infini, une
 * fenêtre de timing nulle.
 */
public class VoileConfig
{

    /**
     * Built spec describing every entry. It has to be registered with the mod loading context and
     * loaded before any handle in CFG returns a value; Forge throws if a config value is read
     * before its config is loaded.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Single instance whose fields are handles into SPEC, not stored numbers; each read goes
     * through get() and so reflects the currently loaded file.
     */
    public static final VoileConfig CFG;

    /**
     * Runs once at class initialisation, which lets both static fields be final and guarantees CFG
     * and SPEC come from the same builder.
     */
    static
    {
        // configure hands the builder to the constructor, then builds the spec, so every entry
        // defined in the constructor belongs to SPEC and the two halves of the pair match.
        Pair<VoileConfig, ForgeConfigSpec> pair =
                new ForgeConfigSpec.Builder().configure(VoileConfig::new);
        // Left is the constructed instance, right is the spec built from it.
        CFG = pair.getLeft();
        SPEC = pair.getRight();
    }

    // --- Energie occulte ------------------------------------------------------

    /** Reserve maximale de base. */
    public final ForgeConfigSpec.DoubleValue baseMaxEnergy;
    /** Regeneration passive par seconde de jeu. */
    public final ForgeConfigSpec.DoubleValue regenPerSecond;
    /** Ticks sans regeneration apres une depense. */
    public final ForgeConfigSpec.IntValue regenLockTicks;

    // --- Le Flux, defense ------------------------------------------------------

    /** Cout par seconde tant que le Flux est maintenu. */
    public final ForgeConfigSpec.DoubleValue fluxCostPerSecond;
    /** Fraction des degats annulee par le Flux. */
    public final ForgeConfigSpec.DoubleValue fluxDamageReduction;
    /** Surcout par seconde quand on sprinte en Flux. */
    public final ForgeConfigSpec.DoubleValue sprintCostPerSecond;
    /** Bonus de vitesse de course multiplicatif. */
    public final ForgeConfigSpec.DoubleValue sprintSpeedBonus;

    // --- La Frappe Renforcee --------------------------------------------------

    /** Cout d'une Frappe Renforcee. */
    public final ForgeConfigSpec.DoubleValue strikeCost;
    /** Multiplicateur de degats de la frappe. */
    public final ForgeConfigSpec.DoubleValue strikeMultiplier;
    /** Recul additionnel. */
    public final ForgeConfigSpec.DoubleValue strikeKnockback;
    /** Fenetre, en ticks, ouverte par l'appui sur la touche de Flux. */
    public final ForgeConfigSpec.IntValue concentrationWindow;
    /** Sous-fenetre de timing parfait, en ticks ; bonus de Coup Noir. */
    public final ForgeConfigSpec.IntValue perfectWindow;

    // --- Le Coup Noir ---------------------------------------------------------

    public final ForgeConfigSpec.DoubleValue blackFlashBaseChance;
    /**
     * Read together with blackFlashParryWindow below, which sets how many ticks after taking a hit
     * this bonus stays available; range 0 to 1.
     */
    public final ForgeConfigSpec.DoubleValue blackFlashParryBonus;
    /**
     * Range 1 to 40 ticks, so the parry window can never be zero; default 4 ticks is 0.2 s at 20
     * ticks per second.
     */
    public final ForgeConfigSpec.IntValue blackFlashParryWindow;
    public final ForgeConfigSpec.DoubleValue blackFlashPerfectBonus;
    public final ForgeConfigSpec.DoubleValue blackFlashHeartBonus;
    /**
     * Ceiling on the Black Flash chance, itself limited to 0 to 1; default 0.95 keeps a chance
     * short of certainty.
     */
    public final ForgeConfigSpec.DoubleValue blackFlashMaxChance;
    /**
     * Minimum 1, so a Black Flash never deals less than the base hit; default 2.5.
     */
    public final ForgeConfigSpec.DoubleValue blackFlashMultiplier;
    /**
     * Chain window in ticks, 1 to 600; default 100 ticks is 5 s.
     */
    public final ForgeConfigSpec.IntValue blackFlashChainWindow;
    /**
     * Number of chance doublings in a chain, 0 to 10; 0 is an accepted value.
     */
    public final ForgeConfigSpec.IntValue blackFlashMaxChain;
    /**
     * Hit-stop length in ticks, 0 to 20; default 6 ticks is 0.3 s.
     */
    public final ForgeConfigSpec.IntValue hitStopTicks;

    // --- Les fleaux -----------------------------------------------------------

    public final ForgeConfigSpec.DoubleValue menaceScale;
    /**
     * Defined in the "menace" section rather than "fleaux", under key echelleBoss; range 0 to 3,
     * default 0.5.
     */
    public final ForgeConfigSpec.DoubleValue bossMenaceScale;
    /**
     * Multiplier on the elite chance, key chanceElite in "menace", range 0 to 4.
     */
    public final ForgeConfigSpec.DoubleValue eliteChance;
    /**
     * The four ring-band chances are bounded separately to 0 to 1; nothing in this class forces
     * deeper bands to be higher, the defaults just rise from 0.30 to 0.75.
     */
    public final ForgeConfigSpec.DoubleValue curseChanceSeuil;
    public final ForgeConfigSpec.DoubleValue curseChanceFaubourgs;
    public final ForgeConfigSpec.DoubleValue curseChanceFrange;
    public final ForgeConfigSpec.DoubleValue curseChanceDeep;

    // --- La progression -------------------------------------------------------

    public final ForgeConfigSpec.DoubleValue xpCurveScale;
    /**
     * Integer points granted per level, 0 to 20.
     */
    public final ForgeConfigSpec.IntValue skillPointsPerLevel;
    /**
     * 0 is allowed and, per its file comment, means no bonus point.
     */
    public final ForgeConfigSpec.IntValue skillPointsBonusEvery;
    public final ForgeConfigSpec.IntValue skillPointsPerBoss;

    // --- Les grandes techniques ----------------------------------------------

    /** Part de la reserve maximale brulee par l'ouverture d'un domaine. */
    public final ForgeConfigSpec.DoubleValue domainCostFraction;
    /** Recharge de l'Extension. */
    public final ForgeConfigSpec.IntValue domainCooldown;
    /** Energie brulee par seconde de Sortilege Inverse. */
    public final ForgeConfigSpec.DoubleValue reverseDrainPerSecond;
    /** PV rendus par point d'energie brule. */
    public final ForgeConfigSpec.DoubleValue reverseHealPerEnergy;
    /** Recharge de l'Inversion Vitale. */
    public final ForgeConfigSpec.IntValue vitalInversionCooldown;

    // --- La musique -----------------------------------------------------------

    /** Active la musique du mod. Elle prend la main sur la musique vanilla. */
    public final ForgeConfigSpec.BooleanValue musicEnabled;
    /** Volume, en plus du reglage Musique du jeu. */
    public final ForgeConfigSpec.DoubleValue musicVolume;

    // --- L'interface -----------------------------------------------------------

    /** Logo du Voile sur l'écran-titre. */
    public final ForgeConfigSpec.BooleanValue titleLogo;

    /** La barre de boss pour les evenements. Faux par defaut. */
    public final ForgeConfigSpec.BooleanValue eventBossBar;

    /** Le rappel permanent des evenements. Vrai par defaut. */
    public final ForgeConfigSpec.BooleanValue eventHud;

    // --- Les grades ------------------------------------------------------------

    /** Delai apres un examen rate, en ticks. */
    public final ForgeConfigSpec.IntValue examRetryTicks;
    /** Echelle des creatures d'examen. 1.0 = les chiffres prevus. */
    public final ForgeConfigSpec.DoubleValue examScale;
    /** Autorise les epreuves libres. */
    public final ForgeConfigSpec.BooleanValue trialsEnabled;

    // --- Les evenements -----------------------------------------------------

    /** Active le tirage automatique. Le declenchement a la main marche toujours. */
    public final ForgeConfigSpec.BooleanValue eventsEnabled;
    /** Ticks entre deux tentatives de tirage. */
    public final ForgeConfigSpec.IntValue eventInterval;
    /** Delai avant qu'un evenement reapparaisse, en ticks. */
    public final ForgeConfigSpec.IntValue eventCooldown;
    /** Combien d'evenements s'installent en meme temps, au maximum. */
    public final ForgeConfigSpec.IntValue eventMaxConcurrent;
    /** Identifiants d'evenements que le tirage ne doit jamais retenir. */
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> eventBlacklist;

    // --- L'Eveil Noir ------------------------------------------------------------

    public final ForgeConfigSpec.IntValue awakeningDuration;
    /**
     * Range 0 to 1, so the Awakening can only lower technique costs or keep them unchanged.
     */
    public final ForgeConfigSpec.DoubleValue awakeningCostFactor;
    /**
     * Range 1 to 10, so the Awakening can only raise regeneration or keep it unchanged.
     */
    public final ForgeConfigSpec.DoubleValue awakeningRegenFactor;

    /**
     * Definition order here sets the order of entries and sections in the generated file; each
     * push must be matched by the pop that follows its group, otherwise later groups would nest
     * under the previous section.
     */
    VoileConfig(ForgeConfigSpec.Builder b)
    {
        // Comment placed before push attaches to the section itself; entries below get keys under
        // "energie".
        b.comment("Energie occulte — la ressource centrale du mod.").push("energie");
        // Lower bound 1 keeps the maximum reserve above zero; default 40.
        baseMaxEnergy = b.comment(
                        "Energie occulte maximale de base. Petite reserve, volontairement.")
                .defineInRange("baseMaxEnergy", 40D, 1D, 10000D);
        // With the defaults a reserve of 40 refills at 8 per second, so an empty reserve is full
        // again after 5 s of regeneration.
        regenPerSecond = b.comment("Regeneration passive par seconde. Elevee : la reserve est un rythme, pas un stock.")
                .defineInRange("regenPerSecond", 8D, 0D, 100D);
        // Ticks run at 20 per second, hence 15 ticks is 0.75 s; 0 removes the lock.
        regenLockTicks = b.comment("Ticks sans regeneration apres une depense (15 = 0,75 s).")
                .defineInRange("regenLockTicks", 15, 0, 400);
        // Closes "energie"; the next push opens a sibling section, not a child.
        b.pop();

        b.comment("Flux — le renforcement defensif (touche maintenue).").push("flux");
        // At the default 5 per second, a full default reserve of 40 pays for 8 s of Flux if
        // nothing refills it.
        fluxCostPerSecond = b.comment("Cout du Flux par seconde.").defineInRange("fluxCostPerSecond", 5D, 0D, 100D);
        // Fraction between 0 and 1; by its own description 0.45 turns a 10-damage hit into 5.5.
        fluxDamageReduction = b.comment("Fraction des degats annulee par le Flux (0.45 = -45%).")
                .defineInRange("fluxDamageReduction", 0.45D, 0D, 1D);
        b.pop();

        b.comment("Course renforcee — Flux maintenu en sprintant.").push("course");
        // Added on top of the Flux cost, so sprinting in Flux costs 5 + 6 = 11 per second with the
        // defaults.
        sprintCostPerSecond = b.comment("Cout supplementaire par seconde quand on sprinte en Flux.")
                .defineInRange("sprintCostPerSecond", 6D, 0D, 100D);
        // Multiplicative bonus from 0 to 5, so speed can at most reach six times its base.
        sprintSpeedBonus = b.comment("Bonus de vitesse multiplicatif (0.40 = +40%).")
                .defineInRange("sprintSpeedBonus", 0.40D, 0D, 5D);
        b.pop();


        // The capitalised APPUYER is meant for readers of the file: pressing, not holding, opens
        // the strike window.
        b.comment("Frappe Renforcee — APPUYER sur la touche, puis frapper dans la foulee.")
                .push("frappe");
        // Default 12 means a full default reserve of 40 pays for three strikes, leaving 4.
        strikeCost = b.comment("Cout en energie occulte d'une Frappe Renforcee.")
                .defineInRange("strikeCost", 12D, 0D, 500D);
        // Minimum 1, so the strike never lowers damage.
        strikeMultiplier = b.comment("Multiplicateur de degats de la Frappe Renforcee.")
                .defineInRange("strikeMultiplier", 1.8D, 1D, 10D);
        strikeKnockback = b.comment("Force du recul additionnel.")
                .defineInRange("strikeKnockback", 0.7D, 0D, 5D);
        // File key is concentrationWindowTicks, not the field name; renaming the string would
        // orphan the value stored in existing files. Range 1 to 40 so the window always spans at
        // least one tick.
        concentrationWindow = b.comment(
                        "Fenetre ouverte par l'APPUI sur la touche de Flux (7 ticks = 0,35 s).",
                        "Frapper dedans = Frappe Renforcee. Une fenetre ne sert qu'une fois :",
                        "il faut relacher et re-appuyer pour la rouvrir. C'est LE reglage de skill du mod.")
                .defineInRange("concentrationWindowTicks", 7, 1, 40);
        // Defaults put a 3-tick perfect sub-window inside the 7-tick concentration window; the two
        // ranges are set independently of each other.
        perfectWindow = b.comment("Sous-fenetre de timing parfait (3 ticks = 0,15 s). Bonus de Coup Noir.")
                .defineInRange("perfectWindowTicks", 3, 1, 40);
        b.pop();

        // Keys in this section drop the blackFlash prefix used by the fields, e.g. baseChance for
        // blackFlashBaseChance.
        b.comment("Coup Noir — le moment signature. Ne le rends pas frequent.").push("coup_noir");
        blackFlashBaseChance = b.comment("Chance de base sur une Frappe Renforcee.")
                .defineInRange("baseChance", 0.03D, 0D, 1D);
        // Applies when the strike follows a hit taken within parryWindowTicks.
        blackFlashParryBonus = b.comment("Bonus si la frappe part juste apres avoir encaisse un coup.")
                .defineInRange("parryBonus", 0.12D, 0D, 1D);
        blackFlashParryWindow = b.comment("Largeur de cette fenetre, en ticks (4 = 0,2 s).")
                .defineInRange("parryWindowTicks", 4, 1, 40);
        blackFlashPerfectBonus = b.comment("Bonus quand la frappe tombe dans la sous-fenetre parfaite.")
                .defineInRange("perfectBonus", 0.15D, 0D, 1D);
        // Bonus counted per missing heart, only below 50% health according to its description.
        blackFlashHeartBonus = b.comment("Bonus par coeur manquant, sous 50% de PV.")
                .defineInRange("heartBonus", 0.08D, 0D, 1D);
        blackFlashMaxChance = b.comment("Plafond absolu de la chance.")
                .defineInRange("maxChance", 0.95D, 0D, 1D);
        blackFlashMultiplier = b.comment("Multiplicateur de degats du Coup Noir.")
                .defineInRange("multiplier", 2.5D, 1D, 20D);
        blackFlashChainWindow = b.comment("Fenetre de chaine en ticks (100 = 5 s).")
                .defineInRange("chainWindowTicks", 100, 1, 600);
        // Caps how many times the chance can double inside one chain window.
        blackFlashMaxChain = b.comment("Nombre max de doublements de chance en chaine.")
                .defineInRange("maxChain", 4, 0, 10);
        hitStopTicks = b.comment("Duree du hit-stop : la cible est reellement figee.")
                .defineInRange("hitStopTicks", 6, 0, 20);
        b.pop();


        // Each string passed to comment becomes its own comment line in the file.
        b.comment("Fleaux — quelle part des monstres naturels devient un fleau, selon l'anneau.",
                        "Aucun fleau n'apparait a l'anneau 0 : le Foyer reste le Foyer.")
                .push("fleaux");
        // Bands cover rings 1-2, 3-5, 6-9 and 10 onward; ring 0 has no entry, matching the section
        // note that no scourge appears there.
        curseChanceSeuil = b.comment("Anneaux 1-2, Le Seuil.").defineInRange("chanceSeuil", 0.30D, 0D, 1D);
        curseChanceFaubourgs = b.comment("Anneaux 3-5, Les Faubourgs. Le grade 3 apparait a partir de l'anneau 4.").defineInRange("chanceFaubourgs", 0.50D, 0D, 1D);
        curseChanceFrange = b.comment("Anneaux 6-9, La Frange.").defineInRange("chanceFrange", 0.65D, 0D, 1D);
        curseChanceDeep = b.comment("Anneau 10 et au-dela.").defineInRange("chanceProfonde", 0.75D, 0D, 1D);
        b.pop();


        // Scale 0 switches off the threat scaling, per the section text.
        b.comment("LA MENACE — ce que le Voile pense de toi.",
                "Chaque fleau nait avec la menace du joueur le plus avance a portee :",
                "niveau et points de stat depenses, ramenes entre 0 et 1.",
                "A menace 1 et echelle 1, un fleau a 3,4x ses points de vie et 2,7x ses degats.",
                "Mets echelle a 0 pour retrouver le comportement d'avant : des fleaux",
                "qui ne bougent jamais, quel que soit le niveau du joueur.")
                .push("menace");
        // Range 0 to 3 for ordinary scourges; default 1.0.
        menaceScale = b.comment("Echelle du renfort des fleaux ordinaires. 0 = desactive.")
                .defineInRange("echelle", 1.0D, 0D, 3D);
        bossMenaceScale = b.comment("Echelle appliquee aux boss. Plus basse : ils sont deja regles a la main,",
                        "et leurs phases se cassent si on double leurs chiffres.")
                .defineInRange("echelleBoss", 0.5D, 0D, 3D);
        // The 5% to 27% base and the 0.30 threshold live outside this class; only the multiplier
        // is tunable here.
        eliteChance = b.comment("Multiplicateur de la chance qu'un fleau naisse elite.",
                        "La chance de base va de 5% a 27% selon la menace, et reste nulle",
                        "sous une menace de 0,30 — un debutant n'en croise jamais.")
                .defineInRange("chanceElite", 1.0D, 0D, 4D);
        b.pop();

        b.comment("Progression — la duree de vie du mod dans un pack.",
                        "Le mod est concu pour un pack : la courbe par defaut est ETIREE.",
                        "Baisse xpCurveScale a 1.0 pour retrouver la courbe du document.")
                .push("progression");
        // Lower bound 0.1 keeps the multiplier positive; default 1.6 asks for 60% more XP than
        // scale 1.0.
        xpCurveScale = b.comment("Multiplicateur de l'XP exigee par niveau. 1.6 = ~60% plus long.")
                .defineInRange("xpCurveScale", 1.6D, 0.1D, 20D);
        skillPointsPerLevel = b.comment("Points de competence par niveau.")
                .defineInRange("skillPointsPerLevel", 2, 0, 20);
        // With the defaults, every fifth level grants one point more than the usual 2.
        skillPointsBonusEvery = b.comment("Un point de plus tous les N niveaux (0 = jamais).")
                .defineInRange("skillPointsBonusEvery", 5, 0, 100);
        // Points per boss killed, 0 to 100.
        skillPointsPerBoss = b.comment("Points accordes par un boss abattu.")
                .defineInRange("skillPointsPerBoss", 5, 0, 100);
        b.pop();

        b.comment("Extension de Territoire, Technique Superieure, Sortilege Inverse.").push("pouvoirs");
        // Fraction of the maximum reserve, not the current one: with the default 40 and 0.6,
        // opening a domain burns 24.
        domainCostFraction = b.comment("Part de la reserve MAXIMALE bruleee pour ouvrir un domaine.")
                .defineInRange("domainCostFraction", 0.6D, 0D, 1D);
        // Minimum 20 ticks is one second; default 7200 ticks is 6 minutes.
        domainCooldown = b.comment("Recharge de l'Extension, en ticks (7200 = 6 minutes).")
                .defineInRange("domainCooldownTicks", 7200, 20, 72000);
        // Minimum 0.1 keeps the drain positive.
        reverseDrainPerSecond = b.comment("Energie occulte brulee par seconde de Sortilege Inverse.")
                .defineInRange("reverseDrainPerSecond", 14D, 0.1D, 200D);
        // At the defaults, 14 energy per second times 0.05 gives 0.7 health per second, and 20
        // energy buys one heart of 2 points.
        reverseHealPerEnergy = b.comment("Points de vie rendus par point d'energie brule.",
                        "0.05 = 20 d'energie pour un coeur, le chiffre du document.")
                .defineInRange("reverseHealPerEnergy", 0.05D, 0.001D, 5D);
        // Default 12000 ticks is 10 minutes; minimum 20 ticks.
        vitalInversionCooldown = b.comment("Recharge de l'Inversion Vitale, en ticks (12000 = 10 min).")
                .defineInRange("vitalInversionCooldownTicks", 12000, 20, 200000);
        b.pop();

        // The second string contains an embedded newline, so it splits across two lines in the
        // file.
        b.comment("Musique dynamique — cinq etats : exploration, combat, boss, faille, extension.",
                        "Elle PREND LA MAIN sur la musique vanilla. Sur un pack qui a deja sa\npropre bande-son, mets enabled a false.")
                .push("musique");
        // Key "enabled" is also used in "evenements"; the section path keeps them apart.
        musicEnabled = b.comment("Active la musique du mod.").define("enabled", true);
        // Range 0 to 1, applied on top of the game's music volume per its description.
        musicVolume = b.comment("Volume, en plus du reglage Musique du jeu.").defineInRange("volume", 0.7D, 0D, 1D);
        b.pop();

        b.comment("Interface.").push("interface");
        // Key logoEcranTitre; true by default.
        titleLogo = b.comment("Affiche le logo du Voile sur l'ecran-titre, sous celui de Minecraft.").define("logoEcranTitre", true);
        // False by default; event panels in the inventory stay the main place to read events.
        eventBossBar = b.comment("Affiche les evenements en cours dans une barre de boss.",
                        "Faux par defaut : trois evenements simultanes = trois barres, et le haut",
                        "de l'ecran ne sert plus qu'a ca. Les evenements se lisent desormais dans",
                        "un panneau greffe a l'inventaire, ou on a le temps de les lire.")
                .define("barresDeBossPourLesEvenements", false);
        // True by default; the HUD shows at most three lines, matching the default maxConcurrent.
        eventHud = b.comment("Rappelle les evenements en cours dans le coin haut-gauche.",
                        "Vrai par defaut : sans lui, un evenement n'existe que le temps de sa",
                        "carte de titre, et celui qui minait a ce moment-la n'a aucun moyen de",
                        "savoir ce qui tourne sans ouvrir son inventaire. Une ligne de onze",
                        "pixels par evenement, trois au maximum, et rien dans ce coin chez vanilla.")
                .define("rappelDesEvenements", true);
        b.pop();

        b.comment("Grades et examens — les cinq paliers qui portent la fin du mod.",
                        "Sans grade, puis 4, 3, 2, 1, et la classe speciale. Chacun se passe au bout",
                        "d'une epreuve de vagues qu'on perd en mourant ou en sortant du cercle.",
                        "Les niveaux exiges vont de 8 a 60 et ne se reglent pas ici : ils sont la",
                        "colonne vertebrale de la progression, pas un curseur d'equilibrage.")
                .push("grades");
        // Range 0 to 400000 ticks; 0 allows an immediate retry. Default 6000 ticks is 5 minutes.
        examRetryTicks = b.comment("Delai avant de retenter un examen rate (6000 = 5 minutes).",
                        "Sans lui, echouer ne coute rien : on relance dans la seconde, et une",
                        "epreuve qu'on relance a l'infini se gagne a l'usure, pas a la preparation.")
                .defineInRange("delaiApresEchecTicks", 6000, 0, 400000);
        // Range 0.2 to 3 scales everything spawned in an exam; 1.0 keeps planned numbers.
        examScale = b.comment("Echelle appliquee a tout ce qui nait dans un examen.",
                        "1.0 = les chiffres prevus. Baisse-la si ton pack donne des armes",
                        "beaucoup plus faibles que celles du mod.")
                .defineInRange("echelleExamen", 1.0D, 0.2D, 3D);
        // Key epreuvesLibres; true by default.
        trialsEnabled = b.comment("Autorise les epreuves libres : rejouer son propre examen pour l'XP.",
                        "C'est le contenu repetable difficile de fin de partie ; le desactiver",
                        "rend la fin du mod nettement plus lente.")
                .define("epreuvesLibres", true);
        b.pop();

        b.comment("Evenements — le monde qui bouge tout seul.",
                        "Le pool disponible depend de l'anneau le plus loin ouvert sur le serveur :",
                        "au Foyer on ne tire que des douceurs, les horreurs se debloquent avec le monde.",
                        "La liste noire prend les identifiants du catalogue : [\"jugement\", \"inversion\"].")
                .push("evenements");
        // Governs only automatic draws; commands still trigger events.
        eventsEnabled = b.comment("Active le tirage automatique. Les commandes marchent quand meme.")
                .define("enabled", true);
        // Minimum 100 ticks, so draws are at least 5 s apart; default 1200 ticks is 60 s.
        eventInterval = b.comment("Ticks entre deux tirages (1200 = 60 s).")
                .defineInRange("intervalTicks", 1200, 100, 72000);
        // Per-event lock, 0 to 400000 ticks; 0 lets the same event be drawn twice in a row.
        eventCooldown = b.comment("Recharge individuelle d'un evenement, en ticks (18000 = 15 min).",
                        "Sans ce verrou, la roue finit toujours par tomber deux fois de suite",
                        "sur le meme, et c'est ce que le joueur retient du systeme.")
                .defineInRange("cooldownTicks", 18000, 0, 400000);
        // Minimum 1 so at least one event can run; maximum 10.
        eventMaxConcurrent = b.comment("Evenements simultanes au maximum.",
                        "Au-dela de trois, plus personne ne sait a quoi attribuer ce qui lui arrive.")
                .defineInRange("maxConcurrent", 3, 1, 10);
        // Default is an empty list; the validator accepts only String elements, and entries are
        // catalogue identifiers.
        eventBlacklist = b.comment("Identifiants d'evenements a ne jamais tirer.")
                .defineList("blacklist", List.of(), o -> o instanceof String);
        b.pop();

        b.comment("Eveil Noir — le buff accorde par un Coup Noir.").push("eveil");
        // Range 0 to 6000 ticks; default 600 is 30 s.
        awakeningDuration = b.comment("Duree en ticks (600 = 30 s).")
                .defineInRange("durationTicks", 600, 0, 6000);
        awakeningCostFactor = b.comment("Multiplicateur du cout des techniques (0.7 = -30%).")
                .defineInRange("costFactor", 0.7D, 0D, 1D);
        // Default 2.0 doubles regeneration during the Awakening.
        awakeningRegenFactor = b.comment("Multiplicateur de regeneration.")
                .defineInRange("regenFactor", 2.0D, 1D, 10D);
        // Closes the last section; every push in the constructor is now matched.
        b.pop();
    }
}
