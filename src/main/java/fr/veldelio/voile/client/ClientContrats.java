package fr.veldelio.voile.client;

import fr.veldelio.voile.contract.Contract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Les 3 contrats, synchronisés par le serveur. Ce sont des *objectifs* : une fois
 *  complets, leur récompense reste à réclamer. */
public final class ClientContrats {
    private static List<Contract> lignes = vide();

    private ClientContrats() {}

    public static void onSync(List<Contract> recues) {
        // Stores the received list as it is. Slots in it may be null.
        lignes = recues;
    }

    /** Les 3 slots (null si non reçus). */
    public static List<Contract> get() {
        return lignes;
    }

    public static Contract at(int i) {
        // Out-of-range indexes return null like an empty slot, so callers need only a single null
        // check.
        return i >= 0 && i < lignes.size() ? lignes.get(i) : null;
    }

    /** Y a-t-il une récompense en attente d'être réclamée ? (pastille du bouton) */
    public static boolean enAttente() {
        // Empty slots are skipped. Only a complete contract whose reward is still unclaimed
        // counts.
        for (Contract c : lignes) if (c != null && c.complet() && !c.reclame()) return true;
        return false;
    }

    public static void reset() {
        lignes = vide();
    }

    private static List<Contract> vide() {
        // Three null slots in a resizable list. A fresh one is built on each reset.
        return new ArrayList<>(Arrays.asList(new Contract[3]));
    }
}
