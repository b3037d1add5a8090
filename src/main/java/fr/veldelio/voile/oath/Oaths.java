package fr.veldelio.voile.oath;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.progress.XpSources;

import net.minecraft.server.level.ServerPlayer;

/**
 * Règles des serments : ce que chacun rapporte et coûte, la prestation, et la rupture.
 * Sans serment, chaque facteur vaut 1 et chaque bonus 0.
 */
public final class Oaths {

    /** Durée de la cicatrice d'un serment rompu : 72000 ticks, l'unité que l'écran des serments compte. */
    private static final long SCAR_TICKS = 72000L;

    private Oaths() {}

    /** Nu : +25 % de dégâts maudits. */
    public static float damageFactor(IVoileProgress p) {
        return p.hasOath(Oath.NU) ? 1.25f : 1f;
    }

    /** Jeûne : une offre de carte de plus par niveau. */
    public static int extraDraws(IVoileProgress p) {
        return p.hasOath(Oath.JEUNE) ? 1 : 0;
    }

    /** Le Seuil : régénération ×1,5. Jeûne la paie : ×0,75. */
    public static float energyRegen(IVoileProgress p) {
        return (p.hasOath(Oath.LE_SEUIL) ? 1.5f : 1f) * (p.hasOath(Oath.JEUNE) ? 0.75f : 1f);
    }

    /** Silence : techniques à −25 %. Aveu les renchérit : +25 %. */
    public static float techniqueCost(IVoileProgress p) {
        return (p.hasOath(Oath.SILENCE) ? 0.75f : 1f) * (p.hasOath(Oath.AVEU) ? 1.25f : 1f);
    }

    /** Mortel et Aveu : +30 % de puissance de technique chacun. */
    public static float techniquePower(IVoileProgress p) {
        return (p.hasOath(Oath.MORTEL) ? 1.3f : 1f) * (p.hasOath(Oath.AVEU) ? 1.3f : 1f);
    }

    /**
     * Prête un serment. Refusé (false) s'il est déjà prêté ou encore cicatrisé, comme l'écran
     * le vérifie déjà côté client.
     */
    public static boolean swear(ServerPlayer player, Oath oath) {
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null || oath == null || p.hasOath(oath)
                || p.oathScar(oath) > player.m_9236_().m_46467_()) {
            return false;
        }
        p.swearOath(oath);
        XpSources.oath(player);
        VoileAdvancements.award(player, VoileAdvancements.SERMENT);
        OathDisplay.refresh(player, p);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        return true;
    }

    /** Ouvrir un chunk rompt chaque serment rompable prêté, et laisse sa cicatrice. */
    public static void onChunkOpened(ServerPlayer player) {
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) return;
        boolean broken = false;
        for (Oath oath : Oath.values()) {
            if (oath.breakable() && p.hasOath(oath)) {
                p.forgetOath(oath);
                p.setOathScar(oath, player.m_9236_().m_46467_() + SCAR_TICKS);
                broken = true;
            }
        }
        if (!broken) return;
        OathDisplay.refresh(player, p);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
    }
}
