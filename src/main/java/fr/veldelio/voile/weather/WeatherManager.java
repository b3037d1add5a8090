package fr.veldelio.voile.weather;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.PacketWorldState;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Source serveur de la météo des Voiles : l'état courant, la durée restante,
 * et l'application des effets chaque seconde.
 *
 * <p>L'état n'est qu'en mémoire : il ne survit pas à un redémarrage.</p>
 */
public final class WeatherManager {

    /**
     * A single state for the whole server, not one per dimension.
     */
    private static VoileWeather current = VoileWeather.AUCUNE;
    private static int remaining;

    private WeatherManager() {}

    public static VoileWeather current() {
        return current;
    }

    public static boolean is(VoileWeather weather) {
        return current == weather;
    }

    public static int remaining() {
        return remaining;
    }

    /**
     * Lance (ou remplace) la météo : fixe l'état, règle le temps vanilla
     * sur sa durée, et avertit tout le monde.
     */
    public static void set(MinecraftServer server, VoileWeather weather, int durationTicks) {
        current = weather;
        // An active weather lasts at least 1 tick. AUCUNE always gets 0.
        remaining = weather.active() ? Math.max(1, durationTicks) : 0;
        if (weather.active()) {
            ServerLevel overworld = server.m_129783_();
            // Vanilla weather is held clear for the duration plus 200 ticks (10 s), so vanilla
            // rain cannot start while this weather runs.
            overworld.m_8606_(remaining + 200, 0, false, false);
        }
        // Clients are told both when a weather starts and when it is cleared.
        syncAll(server);
    }

    public static void clear(MinecraftServer server) {
        set(server, VoileWeather.AUCUNE, 0);
    }

    /** Remet l'état à zéro sans synchroniser les clients. */
    public static void reset() {
        // Clients keep showing their last synced state until the next sync.
        current = VoileWeather.AUCUNE;
        remaining = 0;
    }

    public static void syncAll(MinecraftServer server) {
        VoileNetwork.toAll(server, new PacketWorldState(current, remaining));
    }

    public static void syncTo(ServerPlayer player) {
        VoileNetwork.toPlayer(player, new PacketWorldState(current, remaining));
    }

    /** Tick serveur : décompte de la durée, effets une fois par seconde. */
    public static void tick(MinecraftServer server) {
        // While inactive, remaining is not decremented.
        if (!current.active()) return;
        // Decrements before checking. A weather set for 1 tick is cleared on the very next tick.
        if (--remaining <= 0) {
            clear(server);
            return;
        }
        // resynchronise les clients de temps à autre
        if (remaining % 200 == 0) syncAll(server);

        // Effects follow the server tick counter, once every 20 ticks, not the remaining count.
        if (server.m_129921_() % 20 == 0) applyEffects(server);
    }

    private static void applyEffects(MinecraftServer server) {
        ServerLevel level = server.m_129783_();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Creative and spectator players take no weather effects.
            if (player.m_7500_() || player.m_5833_()) continue;
            boolean outside = player.m_9236_().m_45527_(player.m_20183_());
            // pluie écarlate : dégâts à découvert sans casque
            if (current == VoileWeather.PLUIE_ECARLATE && outside && player.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
                player.m_6469_(player.m_269291_().m_269251_(), 0.5F);
            }
            if (current == VoileWeather.CENDREE && outside && server.m_129921_() % 100 == 0) {
                player.m_6330_(SoundEvents.f_12335_, SoundSource.WEATHER, 0.4F, 0.6F);
            }
        }

        // cendrée : les malédictions proches se soignent, les cultures meurent
        if (current == VoileWeather.CENDREE) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player.m_9236_() != level) continue;
                // Heals living curses within 48 blocks of each player. A curse near two players is
                // healed twice per second.
                for (Curse curse : level.m_6443_(Curse.class, player.m_20191_().m_82400_(48.0), LivingEntity::m_6084_)) {
                    if (curse.m_21223_() < curse.m_21233_()) {
                        curse.m_5634_(1.0F);
                    }
                }
                killCropsAround(level, player);
            }
        }
    }

    /** Tente quelques positions au hasard autour du joueur et change la
     *  première culture à ciel ouvert en buisson mort. */
    private static void killCropsAround(ServerLevel level, ServerPlayer player) {
        // Crops are left alone when this gamerule is off.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        BlockPos centre = player.m_20183_();
        // Makes at most 4 tries and changes at most one crop per player per second.
        for (int attempt = 0; attempt < 4; attempt++) {
            // Offsets are -8 to 8 on x and z, and -2 to 2 on y.
            BlockPos pos = centre.m_7918_(
                    level.f_46441_.m_188503_(17) - 8,
                    level.f_46441_.m_188503_(5) - 2,
                    level.f_46441_.m_188503_(17) - 8);
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof CropBlock && level.m_45527_(pos)) {
                level.m_46597_(pos, Blocks.f_50036_.m_49966_());
                return;
            }
        }
    }

    // ───── Accesseurs consommés par les systèmes (côté serveur) ─────

    /** Facteur appliqué à la régénération d'énergie maudite des joueurs. */
    public static float energyRegenFactor() {
        return switch (current) {
            case AURORE_OCCULTE -> 3.0F;
            case BRUME_DE_VOILE -> 1.5F;
            default -> 1.0F;
        };
    }

    /** Facteur sur les dégâts de feu. */
    public static float fireDamageFactor() {
        return current == VoileWeather.CIEL_ECARLATE ? 1.5F : 1.0F;
    }

    /** Facteur sur les taux de drop. */
    public static float dropFactor() {
        return switch (current) {
            case ECLIPSE -> 2.0F;
            case NUIT_SANS_LUNE -> 2.0F;
            default -> 1.0F;
        };
    }

    /** Facteur sur les spawns. */
    public static float spawnFactor() {
        return current == VoileWeather.NUIT_SANS_LUNE ? 3.0F : 1.0F;
    }

    /** Facteur sur la santé des malédictions. */
    public static float curseHealthFactor() {
        return current == VoileWeather.ECLIPSE ? 1.5F : 1.0F;
    }

    /** Domaines gratuits pendant l'éclipse. */
    public static boolean domainFree() {
        return current == VoileWeather.ECLIPSE;
    }

    /** Techniques gratuites pendant l'aurore, 200 ticks sur chaque cycle de 1200. */
    public static boolean techniqueFree() {
        // remaining counts down, so the free window is the last 200 ticks of each 1200-tick block.
        // Remaining 1399 gives 199, which is free; 1200 gives 0, which is free; 1199 gives 1199,
        // which is not.
        return current == VoileWeather.AURORE_OCCULTE && remaining % 1200 < 200;
    }

    /** Vrai pendant la tempête d'énergie. */
    public static boolean stormStrikes() {
        return current == VoileWeather.TEMPETE_ENERGIE;
    }
}
