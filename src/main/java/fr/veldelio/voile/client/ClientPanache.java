package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;

import net.minecraft.util.Mth;

/** Panache CÔTÉ CLIENT : rang + fraction, alimentés par les syncs. La barre glisse
 *  vers la fraction cible (pas de saut), le changement de rang est daté pour l'effet. */
public final class ClientPanache {
    public static int rang;
    public static float part;
    /** Fraction montrée — lerpée vers `part` (la barre ne saute pas). */
    public static float affichee;
    /** Instant (VoileUi.now) du dernier CHANGEMENT de rang. */
    public static float changeA = -1000f;
    /** Rang précédent au moment du changement. */
    public static int precedent;

    private ClientPanache() {}

    public static void onSync(int rang, float part) {
        if (rang != ClientPanache.rang) {
            // The old rank is saved before it is overwritten below. Otherwise precedent would
            // always equal the new rank.
            precedent = ClientPanache.rang;
            changeA = VoileUi.now();
            // Rétrogradation = la barre se cale directement sur la nouvelle fraction.
            if (rang < ClientPanache.rang) affichee = part;
        }
        ClientPanache.rang = rang;
        ClientPanache.part = Mth.m_14036_(part, 0f, 1f);
    }

    public static void tick() {
        // La fraction montrée rejoint la cible mais n'y saute jamais.
        affichee = Mth.m_14179_(0.3f, affichee, part);
    }

    public static void reset() {
        rang = 0;
        precedent = 0;
        part = 0f;
        affichee = 0f;
        changeA = -1000f;
    }
}
