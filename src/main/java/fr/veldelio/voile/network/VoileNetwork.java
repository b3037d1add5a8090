/*
 * Owns the mod's single SimpleChannel and the order in which every packet class is registered on
 * it, and offers send helpers that each pick a PacketDistributor target. register must run before
 * any packet is sent, since the channel only knows a message class once it has an id, an encoder,
 * a decoder and a handler. toPlayer, toAll, syncTo, blackFlashAround and juiceAround are for the
 * server to reach clients through CHANNEL.send. toServer goes the other way through sendToServer.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.capability.ICursedEnergy;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Canal reseau du Voile : enregistrement des paquets et raccourcis d'envoi. */
public final class VoileNetwork {

    /** Client et serveur doivent porter la meme version, sinon la connexion est refusee. */
    private static final String PROTOCOL = "1";

    /**
     * The channel is named after VoileMod.MODID with the path main. The version supplier and both
     * acceptance predicates use PROTOCOL, and PROTOCOL::equals accepts only the exact same string,
     * so changing "1" in one build locks out peers still on the old value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(VoileMod.MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * The constructor is private: only the static members are meant to be used.
     */
    private VoileNetwork() {}

    /** Enregistre chaque paquet avec son sens. L'ordre fixe les ids : ne pas le changer d'un cote seulement. */
    public static void register() {
        // Ids start at 0 and rise by one per call, for 34 messages in all. The 22 client-bound
        // messages take ids 0 to 21, and the 12 server-bound ones take 22 to 33.
        int id = 0;
        // The Optional direction binds each message to one way of travel, which is why every
        // registration names either toClient or toServer.
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        // Serveur vers client.
        CHANNEL.registerMessage(id++, PacketSyncEnergy.class, PacketSyncEnergy::encode, PacketSyncEnergy::new, PacketSyncEnergy::handle, toClient);
        // PacketSyncProgress takes id 1, right after PacketSyncEnergy at 0.
        CHANNEL.registerMessage(id++, PacketSyncProgress.class, PacketSyncProgress::encode, PacketSyncProgress::new, PacketSyncProgress::handle, toClient);
        // PacketTechniqueFired is the third call, so it gets id 2. Inserting a packet above it
        // would move it to 3 and push every later id up by one.
        CHANNEL.registerMessage(id++, PacketTechniqueFired.class, PacketTechniqueFired::encode, PacketTechniqueFired::new, PacketTechniqueFired::handle, toClient);
        CHANNEL.registerMessage(id++, PacketOpenTechniqueChoice.class, PacketOpenTechniqueChoice::encode, PacketOpenTechniqueChoice::new, PacketOpenTechniqueChoice::handle, toClient);
        CHANNEL.registerMessage(id++, PacketPacte.class, PacketPacte::encode, PacketPacte::new, PacketPacte::handle, toClient);
        CHANNEL.registerMessage(id++, PacketPanache.class, PacketPanache::encode, PacketPanache::new, PacketPanache::handle, toClient);
        CHANNEL.registerMessage(id++, PacketJuice.class, PacketJuice::encode, PacketJuice::new, PacketJuice::handle, toClient);
        CHANNEL.registerMessage(id++, PacketDamageNumber.class, PacketDamageNumber::encode, PacketDamageNumber::new, PacketDamageNumber::handle, toClient);
        CHANNEL.registerMessage(id++, PacketVfx.class, PacketVfx::encode, PacketVfx::new, PacketVfx::handle, toClient);
        CHANNEL.registerMessage(id++, PacketDomain.class, PacketDomain::encode, PacketDomain::new, PacketDomain::handle, toClient);
        CHANNEL.registerMessage(id++, PacketSyncVoile.class, PacketSyncVoile::encode, PacketSyncVoile::new, PacketSyncVoile::handle, toClient);
        CHANNEL.registerMessage(id++, PacketVoileDelta.class, PacketVoileDelta::encode, PacketVoileDelta::new, PacketVoileDelta::handle, toClient);
        CHANNEL.registerMessage(id++, PacketAscension.class, PacketAscension::encode, PacketAscension::new, PacketAscension::handle, toClient);
        CHANNEL.registerMessage(id++, PacketWorldState.class, PacketWorldState::encode, PacketWorldState::new, PacketWorldState::handle, toClient);
        CHANNEL.registerMessage(id++, PacketEventCard.class, PacketEventCard::encode, PacketEventCard::new, PacketEventCard::handle, toClient);
        CHANNEL.registerMessage(id++, PacketTowerState.class, PacketTowerState::encode, PacketTowerState::new, PacketTowerState::handle, toClient);
        CHANNEL.registerMessage(id++, PacketBlackFlash.class, PacketBlackFlash::encode, PacketBlackFlash::new, PacketBlackFlash::handle, toClient);
        CHANNEL.registerMessage(id++, PacketAbilityState.class, PacketAbilityState::encode, PacketAbilityState::new, PacketAbilityState::handle, toClient);
        CHANNEL.registerMessage(id++, PacketContrats.class, PacketContrats::encode, PacketContrats::new, PacketContrats::handle, toClient);
        CHANNEL.registerMessage(id++, PacketDungeonState.class, PacketDungeonState::encode, PacketDungeonState::new, PacketDungeonState::handle, toClient);
        CHANNEL.registerMessage(id++, PacketEventBoard.class, PacketEventBoard::encode, PacketEventBoard::new, PacketEventBoard::handle, toClient);
        CHANNEL.registerMessage(id++, PacketExamState.class, PacketExamState::encode, PacketExamState::new, PacketExamState::handle, toClient);
        // Client vers serveur.
        CHANNEL.registerMessage(id++, PacketUseTechnique.class, PacketUseTechnique::encode, PacketUseTechnique::new, PacketUseTechnique::handle, toServer);
        // Server-bound ids continue from the same counter: PacketUseTechnique above is 22,
        // PacketDash here is 23, and PacketUnlockRequest is 24.
        CHANNEL.registerMessage(id++, PacketDash.class, PacketDash::encode, PacketDash::new, PacketDash::handle, toServer);
        CHANNEL.registerMessage(id++, PacketUnlockRequest.class, PacketUnlockRequest::encode, PacketUnlockRequest::new, PacketUnlockRequest::handle, toServer);
        CHANNEL.registerMessage(id++, PacketClaimContrat.class, PacketClaimContrat::encode, PacketClaimContrat::new, PacketClaimContrat::handle, toServer);
        CHANNEL.registerMessage(id++, PacketSpendPoint.class, PacketSpendPoint::encode, PacketSpendPoint::new, PacketSpendPoint::handle, toServer);
        CHANNEL.registerMessage(id++, PacketPickCard.class, PacketPickCard::encode, PacketPickCard::new, PacketPickCard::handle, toServer);
        CHANNEL.registerMessage(id++, PacketSwearOath.class, PacketSwearOath::encode, PacketSwearOath::new, PacketSwearOath::handle, toServer);
        CHANNEL.registerMessage(id++, PacketAbility.class, PacketAbility::encode, PacketAbility::new, PacketAbility::handle, toServer);
        CHANNEL.registerMessage(id++, PacketBuySkill.class, PacketBuySkill::encode, PacketBuySkill::new, PacketBuySkill::handle, toServer);
        CHANNEL.registerMessage(id++, PacketChooseForme.class, PacketChooseForme::encode, PacketChooseForme::new, PacketChooseForme::handle, toServer);
        CHANNEL.registerMessage(id++, PacketChooseTechnique.class, PacketChooseTechnique::encode, PacketChooseTechnique::new, PacketChooseTechnique::handle, toServer);
        // As the last call, PacketFluxState takes id 33; new packets appended after it leave every
        // existing id unchanged.
        CHANNEL.registerMessage(id++, PacketFluxState.class, PacketFluxState::encode, PacketFluxState::new, PacketFluxState::handle, toServer);
    }

    /**
     * Sends to a single player's connection, using the PLAYER distributor with a supplier of that
     * player.
     */
    public static void toPlayer(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Sends from the client to the server it is connected to; the message must be registered with
     * toServer.
     */
    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    /** A tous les joueurs connectes ; le serveur n'est la que pour les appelants. */
    public static void toAll(MinecraftServer server, Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    /**
     * Wraps the player's energy capability in a PacketSyncEnergy and sends it to that player
     * alone.
     */
    public static void syncTo(ServerPlayer player, ICursedEnergy cap) {
        toPlayer(player, new PacketSyncEnergy(cap));
    }

    /** Au joueur et a ceux qui le voient : les temoins voient aussi l'eclair. */
    public static void blackFlashAround(ServerPlayer player, PacketBlackFlash msg) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), msg);
    }

    /**
     * Uses the same audience as blackFlashAround: the player plus every client that is tracking
     * that player.
     */
    public static void juiceAround(ServerPlayer player, PacketJuice msg) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), msg);
    }
}
