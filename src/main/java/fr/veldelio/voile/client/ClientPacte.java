package fr.veldelio.voile.client;

import fr.veldelio.voile.pact.Pact;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Pacte synchronisé par le serveur. Nom vide si aucun nom n'est reçu. */
public final class ClientPacte {
    public static Component nom = Component.m_237119_();
    public static int niveau;
    public static float vie;
    public static float vieMax;
    public static boolean dehors;
    public static int compte;
    /** Barre de vie montrée, lissée par un lerp. */
    public static float affichee;

    private ClientPacte() {}

    public static void onSync(int nomA, int nomB, int niveau, float vie, float vieMax, boolean dehors, int compte) {
        // En passant dehors, la barre se recale directement sur la vie reçue.
        boolean sortie = dehors && !ClientPacte.dehors;
        nom = nomA >= 0 && nomB >= 0 ? Pact.nom(nomA, nomB) : Component.m_237119_();
        ClientPacte.niveau = niveau;
        ClientPacte.vie = vie;
        // Floored at 1 so the fraction below never divides by zero.
        ClientPacte.vieMax = Math.max(1f, vieMax);
        ClientPacte.dehors = dehors;
        ClientPacte.compte = compte;
        if (sortie) affichee = vie / ClientPacte.vieMax;
    }

    public static void tick() {
        // Moves a quarter of the remaining gap each tick. From 0 toward 1 it gives 0.25, then
        // 0.4375. The target is clamped to 0..1.
        affichee = Mth.m_14179_(0.25f, affichee, Mth.m_14036_(vie / Math.max(1f, vieMax), 0f, 1f));
    }

    public static void reset() {
        nom = Component.m_237119_();
        niveau = 0;
        vie = 0f;
        vieMax = 1f;
        dehors = false;
        compte = 0;
        affichee = 0f;
    }
}
