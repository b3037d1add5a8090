package fr.veldelio.voile.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.VoileClientData;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketAscension;
import fr.veldelio.voile.network.PacketSyncVoile;
import fr.veldelio.voile.network.PacketUnlockRequest;
import fr.veldelio.voile.network.PacketVoileDelta;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 10 : le Voile. Chunks de ce fichier : (2,-2)/(1,-2), (-2,2) et voisins, autour de (-2,-2). */
class VeilTest {

    private final List<ServerPlayer> joined = new ArrayList<>();

    /** Le client quitte la session précédente ; une technique déjà choisie évite l'écran de choix. */
    private ServerPlayer join(String name) {
        Minecraft.m_91087_().leaveWorld();
        ServerPlayer player = VoileHost.join(name);
        progress(player).setTechnique(Technique.POUSSEE);
        joined.add(player);
        return player;
    }

    @AfterEach
    void leave() {
        joined.forEach(VoileHost.SERVER.m_6846_()::logout);
        Minecraft.m_91087_().leaveWorld();
    }

    private static VoileData data() {
        return VoileData.get(VoileHost.SERVER);
    }

    private static IVoileProgress progress(ServerPlayer player) {
        return VoileCapabilities.progressOf(player).orElseThrow();
    }

    /** Tenir la touche d'arrachement face au chunk voisin : PacketUnlockRequest, ouverture, delta au client. */
    @Test
    void holdingTheTearKeyOpensTheChunkAhead() {
        ChunkPos stand = new ChunkPos(2, -2);
        ChunkPos target = new ChunkPos(1, -2);
        data().unlock(stand);
        data().marqueFouille(target); // lieu déjà fouillé : pas de trouvaille au hasard dans le compte
        ServerPlayer player = join("VeilTear");
        progress(player).setFragments(40);
        // À un bloc du bord ouest du chunk, regard vers l'ouest (-X).
        player.m_7678_(stand.m_45604_() + 1.0, 65, stand.m_45605_() + 8.0, 90f, 0f);
        VoileKeys.TEAR.press();
        try {
            VoileHost.tick(20);
            assertFalse(data().isUnlocked(target), "la tenue doit durer 40 ticks");
            VoileHost.tick(25);
        } finally {
            VoileKeys.TEAR.release();
        }
        int cost = Math.round(VoileRings.cost(2) * VoileRules.chunkCost());
        assertTrue(data().isUnlocked(target));
        assertEquals(40 - cost, progress(player).getFragments());
        assertTrue(VoileClientData.isUnlocked(target), "le delta doit atteindre le client");
        assertTrue(VoileHost.awarded(player, "dechirure"));
    }

    /** Les refus passent par le paquet, disent pourquoi, et ne prennent aucun fragment. */
    @Test
    void refusedOpeningsKeepTheFragmentsAndSayWhy() {
        data().unlock(new ChunkPos(-2, 2));
        ServerPlayer player = join("VeilRefus");
        IVoileProgress p = progress(player);

        p.setFragments(10);
        VoileNetwork.toServer(new PacketUnlockRequest(new ChunkPos(-1, 2)));
        assertTrue(VoileHost.told(player, "voile.unlock.too_poor"));

        p.setFragments(500);
        VoileNetwork.toServer(new PacketUnlockRequest(new ChunkPos(-3, 2))); // anneau 3 : niveau 5
        assertTrue(VoileHost.told(player, "voile.unlock.locked"));
        VoileNetwork.toServer(new PacketUnlockRequest(new ChunkPos(-6, 6)));
        assertTrue(VoileHost.told(player, "voile.unlock.not_adjacent"));

        assertEquals(500, p.getFragments());
        assertFalse(data().isUnlocked(new ChunkPos(-1, 2)));
        assertFalse(data().isUnlocked(new ChunkPos(-3, 2)));
        assertFalse(data().isUnlocked(new ChunkPos(-6, 6)));
    }

    /** Entrer dans un chunk verrouillé : renvoyé au dernier point sûr, et le Voile mord. */
    @Test
    void aLockedChunkPushesThePlayerBack() {
        ServerPlayer player = join("VeilBarriere");
        VoileHost.tick(1);
        double x = player.m_20185_(), z = player.m_20189_();
        assertTrue(data().isUnlocked(player.m_146902_()));
        float health = player.m_21223_();

        player.m_6021_(-100.5, player.m_20186_(), 8.5);
        VoileHost.tick(1);
        assertEquals(x, player.m_20185_(), 1e-6);
        assertEquals(z, player.m_20189_(), 1e-6);
        assertEquals(health - 4f, player.m_21223_(), 1e-4);
        assertTrue(VoileHost.told(player, "voile.barrier.resonance"));
    }

    /**
     * L'Éclat tente les huit voisins : ouvre ceux de l'anneau 2 ou moins, refuse en silence ceux de
     * l'anneau 3 (niveau 5), se consomme ; sans rien à ouvrir, il reste en main.
     */
    @Test
    void theEclatOpensWhatItCanAroundThePlayer() {
        ChunkPos centre = new ChunkPos(-2, -2);
        data().unlock(centre);
        List<ChunkPos> near = new ArrayList<>(), far = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkPos c = new ChunkPos(-2 + dx, -2 + dz);
                data().marqueFouille(c); // pas de trouvaille au hasard dans le compte
                if (c.equals(centre) || data().isUnlocked(c)) continue;
                (data().ring(c) <= 2 ? near : far).add(c);
            }
        }
        ServerPlayer player = join("VeilEclat");
        progress(player).setFragments(1000);
        player.m_6021_(centre.m_151390_(), 65, centre.m_151393_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileItems.ECLAT.get(), 2));

        assertFalse(near.isEmpty());
        player.useItem(InteractionHand.MAIN_HAND);
        near.forEach(c -> assertTrue(data().isUnlocked(c), c.toString()));
        far.forEach(c -> assertFalse(data().isUnlocked(c), c.toString()));
        assertEquals(1000 - near.size() * Math.round(VoileRings.cost(2) * VoileRules.chunkCost()),
                progress(player).getFragments());
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(VoileHost.told(player, "voile.item.eclat.opened"));
        assertFalse(VoileHost.told(player, "voile.unlock.locked"), "les refus restent muets quand un voisin s'ouvre");

        // Plus rien d'ouvrable : le premier refus est rejoué à voix haute, l'Éclat reste.
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(player, "voile.unlock.locked"));
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }

    /**
     * Après l'Ascension, tout est ouvert sauf les Sceaux ; ouvrir ne fait plus que briser un Sceau.
     * Le client (PacketAscension, PacketVoileDelta) voit les mêmes Sceaux que le serveur.
     */
    @Test
    void afterAscensionOnlySealsBarTheWayOnBothSides() {
        ServerPlayer player = join("VeilSceaux");
        VoileData ascended = new VoileData(); // monde à part : l'Ascension du monde partagé toucherait les autres tests
        assertTrue(ascended.ascend());
        ChunkPos seal = null;
        for (int r = 3; seal == null; r++) seal = VoileSeals.sealOf(ascended.sealSeed(), r, 0);
        ChunkPos plain = new ChunkPos(seal.f_45578_ + 1, seal.f_45579_);
        try {
            VoileNetwork.toPlayer(player, new PacketAscension(ascended.sealSeed()));
            assertTrue(VoileClientData.isAscended());
            assertFalse(ascended.isUnlocked(seal));
            assertFalse(VoileClientData.isUnlocked(seal));
            assertTrue(ascended.isUnlocked(plain));
            assertTrue(VoileClientData.isUnlocked(plain));
            assertFalse(ascended.unlock(plain), "hors Sceau, rien à ouvrir");

            assertTrue(ascended.unlock(seal));
            VoileNetwork.toPlayer(player, new PacketVoileDelta(seal, true));
            assertTrue(ascended.isBrokenSeal(seal));
            assertTrue(VoileClientData.isUnlocked(seal));
            assertEquals(1, VoileClientData.brokenCount());
        } finally {
            VoileNetwork.toPlayer(player, new PacketSyncVoile(data()));
        }
        assertFalse(VoileClientData.isAscended());
    }
}
