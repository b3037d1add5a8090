package fr.veldelio.voile.oath;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.progress.Oath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/** Montre à son joueur, en barre de boss, chaque serment qu'il a prêté. */
public final class OathDisplay {

    /** Barres affichées, par joueur. */
    private static final Map<UUID, List<ServerBossEvent>> BARS = new HashMap<>();

    private OathDisplay() {}

    /** Refait les barres d'après les serments prêtés (aucune sans serment). */
    public static void refresh(ServerPlayer player, IVoileProgress p) {
        clear(player);
        List<ServerBossEvent> bars = new ArrayList<>();
        for (Oath oath : p.getOaths()) {
            ServerBossEvent bar = new ServerBossEvent(Component.m_237115_(oath.nameKey()),
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
            bar.m_6543_(player);
            bars.add(bar);
        }
        BARS.put(player.m_20148_(), bars);
    }

    /** Retire les barres du joueur (déconnexion). */
    public static void clear(ServerPlayer player) {
        List<ServerBossEvent> bars = BARS.remove(player.m_20148_());
        if (bars != null) bars.forEach(ServerBossEvent::m_7706_);
    }
}
