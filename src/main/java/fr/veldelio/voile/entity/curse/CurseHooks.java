package fr.veldelio.voile.entity.curse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Câblage événementiel des malédictions (côté serveur uniquement) :
 * les aiguilles y retiennent leurs proies, le Deuil y étouffe les soins alentour.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class CurseHooks {

    private CurseHooks() {}

    private static final Vector3f PIN = new Vector3f(0.55f, 0.30f, 0.62f);
    private static final double LEASH = 6.0;

    /**
     * until is a game-time tick, compared inclusively against the level's game time.
     */
    private record Pin(Vec3 anchor, long until, int needleId) {}

    /** Joueurs retenus, avec leur ancrage, leur échéance et l'aiguille qui les tient. */
    private static final Map<UUID, Pin> PINNED = new HashMap<>();

    public static void pin(ServerPlayer player, Vec3 anchor, long until, int needleId) {
        // Entries are keyed by player UUID, so pinning an already pinned player replaces the
        // earlier pin.
        PINNED.put(player.m_20148_(), new Pin(anchor, until, needleId));
    }

    /** Vrai si le joueur est cloué par une aiguille. */
    public static boolean isPinned(Player player) {
        return PINNED.containsKey(player.m_20148_());
    }

    /** Rompt tous les enchaînements issus d'une aiguille. */
    public static void releaseAll(int needleId) {
        // This removes every player held by that needle, however many there are.
        PINNED.entrySet().removeIf(entry -> entry.getValue().needleId() == needleId);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only, and costs nothing while no one is
        // pinned.
        if (event.phase != TickEvent.Phase.END || PINNED.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Pin>> it = PINNED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pin> entry = it.next();
            Pin pin = entry.getValue();
            ServerPlayer player = find(entry.getKey());
            // The deadline keeps running while the player is offline. An expired pin is dropped on
            // the first tick after they return.
            if (player == null) {
                // Déconnecté : l'entrée est conservée telle quelle.
                continue;
            }
            ServerLevel level = (ServerLevel) player.m_284548_();
            Entity needle = level.m_6815_(pin.needleId());
            // A pin holds up to and including its until tick. Losing the needle or the player ends
            // it early.
            boolean held = level.m_46467_() <= pin.until() && needle != null && needle.m_6084_() && player.m_6084_();
            if (held) {
                // Au-delà de LEASH blocs, le fil ramène le joueur vers l'ancrage.
                drawTether(level, pin.anchor(), player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0));
                Vec3 toAnchor = pin.anchor().m_82546_(player.m_20182_());
                double slack = toAnchor.m_82553_() - LEASH;
                if (slack > 0.0) {
                    // The pull grows with slack. At 2 blocks of slack it is 0.12 + 0.16 = 0.28. It
                    // reaches its cap of 0.55 from about 5.4 blocks of slack.
                    Vec3 pull = toAnchor.m_82541_().m_82490_(Math.min(0.55, 0.12 + slack * 0.08));
                    // Vertical pull is cut to 30% so the tether mostly drags sideways.
                    player.m_20256_(player.m_20184_().m_82520_(pull.f_82479_, pull.f_82480_ * 0.3, pull.f_82481_));
                    player.f_19864_ = true;
                }
                continue;
            }
            // Échéance passée, aiguille disparue ou joueur mort : le fil se rompt.
            it.remove();
            snap(level, pin.anchor());
        }
    }

    private static ServerPlayer find(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    private static void drawTether(ServerLevel level, Vec3 from, Vec3 to) {
        // There are at least 4 steps, with 1.5 steps per block. A 6-block gap gives 9 steps, which
        // draws 10 points with both ends included.
        int steps = (int) Math.max(4, from.m_82554_(to) * 1.5);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_165921_(to, (double) i / steps);
            level.m_8767_(new DustParticleOptions(PIN, 0.55f), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    private static void snap(ServerLevel level, Vec3 anchor) {
        level.m_8767_(new DustParticleOptions(PIN, 1.2f), anchor.f_82479_, anchor.f_82480_ + 0.5, anchor.f_82481_, 14, 0.4, 0.5, 0.4, 0.05);
    }

    /** Le Deuil assèche tout ce qui n'est pas lui : soins à demi-force dans son rayon. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // A Deuil's own healing is never reduced, even near another Deuil.
        if (event.getEntity().m_9236_().f_46443_ || event.getEntity() instanceof Deuil) {
            return;
        }
        if (Deuil.mourns(event.getEntity())) {
            event.setAmount(event.getAmount() * Deuil.HEAL_FACTOR);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // PINNED is static, so clearing it here keeps pins from carrying over into the next server
        // started in the same process.
        PINNED.clear();
    }
}
