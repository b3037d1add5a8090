package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

/**
 * L'ÉCONOMIE DU FEEDBACK — un seul endroit qui décide quoi afficher et quand.
 *
 * <ul>
 *   <li>un nouveau gain d'XP proche du précédent s'y ajoute et relance l'affichage
 *       (un total vivant, pas une liste) ;</li>
 *   <li>plusieurs niveaux d'un coup s'annoncent en une seule fois, au nouveau total ;</li>
 *   <li>une montée de niveau remplace l'affichage d'XP.</li>
 * </ul>
 *
 * <p>Les valeurs viennent du progrès synchronisé par le serveur.
 */
public final class ClientFeedback {
    /** Durées d'affichage (ticks). */
    private static final int XP_LIFE = 55;
    /** Fenêtre de fusion : un gain arrivé dans ce délai s'ajoute au précédent. */
    private static final int XP_MERGE = 30;
    private static final int LEVEL_LIFE = 90;

    private static int xpAmount;
    private static int xpTicks;

    private static int level;
    private static int levelPoints;
    private static int levelDraws;
    private static int levelTicks;

    private ClientFeedback() {}

    /** Un gain d'XP vient d'être reçu. */
    public static void onXpGain(int amount) {
        // Zero and negative gains change nothing, and no sound is played for them.
        if (amount <= 0) return;
        // Un nouveau gain avant la fin de l'affichage relève le précédent : le
        // chiffre grossit et repart, il ne se coupe pas net.
        xpAmount = xpTicks > XP_LIFE - XP_MERGE ? xpAmount + amount : amount;
        xpTicks = XP_LIFE;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_11871_, 0.35f, 1.7f);
        }
    }

    public static void onLevelUp(int newLevel, int points, int draws) {
        // Plusieurs niveaux avalés d'un coup : le dernier seul compte, les points et tirages
        // s'annoncent au total.
        level = newLevel;
        levelPoints = points;
        levelDraws = draws;
        levelTicks = LEVEL_LIFE;
        // Hiding the XP display here means a level-up never shares the screen with an XP total.
        xpTicks = 0; // une montée de niveau remplace l'affichage d'XP
    }

    public static void tick() {
        if (xpTicks > 0) xpTicks--;
        if (levelTicks > 0) levelTicks--;
    }

    public static void reset() {
        // The level fields are left in place. With levelTicks at 0, hasLevel hides them anyway.
        xpTicks = 0;
        levelTicks = 0;
        xpAmount = 0;
    }

    // === XP ===

    public static boolean hasXp() {
        return xpTicks > 0;
    }

    /** Total visible; il grossit pendant que le suivant arrive. */
    public static int xpAmount() {
        return xpAmount;
    }

    /** 1 pendant l'affichage, puis descend vers 0 sur la fin. */
    public static float xpFade(float partialTick) {
        // Stays at 1 until fewer than about 25 ticks are left. Example: xpTicks 10 gives about
        // 0.40.
        return Math.min(1f, (xpTicks - partialTick) / 24.75f);
    }

    /** 0→1 : monte sur toute la durée d'affichage. */
    public static float xpRise(float partialTick) {
        return 1f - (xpTicks - partialTick) / (float) XP_LIFE;
    }

    // === Niveau ===

    public static boolean hasLevel() {
        return levelTicks > 0;
    }

    public static int level() {
        return level;
    }

    public static int levelPoints() {
        return levelPoints;
    }

    public static int levelDraws() {
        return levelDraws;
    }

    /** 1 pendant l'annonce, puis descend vers 0 sur la fin. */
    public static float levelFade(float partialTick) {
        return Math.min(1f, (levelTicks - partialTick) / 31.5f);
    }

    /** 0→1 : chute rapide du haut pendant les premiers ticks. */
    public static float levelDrop(float partialTick) {
        // Reaches 1 eight ticks after the announcement starts and stays there.
        float t = (LEVEL_LIFE - (levelTicks - partialTick)) / 8f;
        return Math.min(1f, t);
    }
}
