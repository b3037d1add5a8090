package fr.veldelio.voile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.EventManager;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInLoader;

/**
 * Charge le mod une seule fois par JVM à travers le stand-in de l'hôte, comme le lanceur : côté
 * client, serveur intégré dans un dossier temporaire. La config de test relève la réserve
 * d'énergie de base à 80 (défaut 40), ôte le tirage d'élite au hasard (MenaceTest les impose) et
 * montre les événements en barre de boss (défaut : non).
 */
public final class VoileHost {

    public static final Path RUN;
    public static final MinecraftServer SERVER;

    static {
        try {
            RUN = Files.createTempDirectory("voile-run");
            Files.createDirectories(RUN.resolve("config"));
            Files.writeString(RUN.resolve("config/voile-common.toml"),
                    "[energie]\nbaseMaxEnergy = 80.0\n[menace]\nchanceElite = 0.0\n"
                    + "[interface]\nbarresDeBossPourLesEvenements = true\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInLoader.load(Dist.CLIENT, RUN);
        SERVER = new MinecraftServer(RUN);
        SERVER.start();
    }

    private VoileHost() {}

    /**
     * Connecte un joueur et en fait le joueur local du client. Les tests partagent un monde : les
     * événements en cours sont arrêtés, la pioche automatique suspendue (WorldEventDrawTest la relance)
     * et les créatures laissées au point d'apparition, où chaque joueur entre, ôtées.
     */
    public static ServerPlayer join(String name) {
        EventManager.stopAll(SERVER);
        EventManager.setPaused(true);
        ServerLevel overworld = SERVER.m_129783_();
        overworld.m_6443_(Mob.class, new AABB(overworld.m_220360_()).m_82400_(32), m -> true)
                .forEach(Mob::m_146870_);
        ServerPlayer player = SERVER.m_6846_().login(name);
        Minecraft.m_91087_().joinWorld(player);
        return player;
    }

    /** Ouvre le Voile sur les chunks à {@code radius} autour de la colonne de x (chunk z = 0). */
    public static void openAround(int x, int radius) {
        VoileData data = VoileData.get(SERVER);
        for (int cx = -radius; cx <= radius; cx++) {
            for (int cz = -radius; cz <= radius; cz++) {
                data.unlock(new ChunkPos((x >> 4) + cx, cz));
            }
        }
    }

    /** Vrai si le joueur s'est vu dire un message qui commence par {@code key}. */
    public static boolean told(ServerPlayer player, String key) {
        return player.messages.stream().anyMatch(m -> m.getString().startsWith(key));
    }

    /** Vrai si le joueur a accompli le succès voile:{@code id}. */
    public static boolean awarded(ServerPlayer player, String id) {
        Advancement adv = SERVER.m_129889_().m_136041_(new ResourceLocation("voile", id));
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Fait tourner la boucle de jeu : un tick serveur puis un tick client. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer();
            Minecraft.m_91087_().runTick();
        }
    }
}
