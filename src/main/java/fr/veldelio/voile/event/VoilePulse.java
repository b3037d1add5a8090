package fr.veldelio.voile.event;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.Panache;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.pact.PactManager;
import fr.veldelio.voile.world.Murmures;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** pouls d'une seconde du joueur (contrats, pactes, Panache, Murmures) et câblage des événements de pacte et de Panache. */
@Mod.EventBusSubscriber(modid = "voile")
public final class VoilePulse {

    private VoilePulse() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // The count is the player's own f_19797_, so different players pulse on different ticks.
        if (player.f_19797_ % 20 != 0) return; // une fois par seconde
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) return;
        // The cap can be null; it is passed to Murmures unchanged.
        ICursedEnergy cap = VoileCapabilities.of(player).orElse(null);
        // A push only happens when assure returns true. At login, push runs unconditionally.
        if (ContractBoard.assure(player, p)) ContractBoard.pousse(player, p);
        PactManager.tick(player, p);
        Panache.tick(player);
        Murmures.tick(player, p, cap);
    }

    /** mort de joueur : Panache perdu, compagnons rangés, contrat prévenu ; mort d'un mob : le pacte est prévenu. */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Returns here so a player's death never reaches the mob branch.
        if (event.getEntity() instanceof ServerPlayer player) {
            Panache.reset(player);
            PactManager.ranger(player, true);
            ContractBoard.onMort(player);
            return;
        }
        if (event.getEntity() instanceof Mob mob) {
            PactManager.onMort(mob);
        }
    }

    /** un joueur ne blesse jamais ses propres compagnons de pacte. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFriendlyFire(LivingHurtEvent event) {
        // Cancelled at HIGHEST priority so that listeners which skip cancelled events never see
        // the hit.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && PactManager.appartientA(event.getEntity(), attacker)) {
            event.setCanceled(true);
        }
    }

    /** un mob marqué d'un pacte qui rejoint le monde est repris par le gestionnaire de pactes. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        // Only mobs carrying the boolean persistent tag "VoilePacte" are handed back to the pact
        // manager.
        if (event.getEntity() instanceof Mob mob && mob.getPersistentData().m_128471_("VoilePacte")) {
            PactManager.onCharge(mob);
        }
    }

    /** changement de dimension : les compagnons sont rangés. */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PactManager.ranger(player, true);
    }

    /** déconnexion : compagnons rangés, Panache remis à zéro. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PactManager.ranger(player, true);
            Panache.reset(player);
        }
    }

    /** connexion : contrats assurés et poussés, pactes synchronisés. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            VoileCapabilities.progressOf(player).ifPresent(p -> {
                ContractBoard.assure(player, p);
                ContractBoard.pousse(player, p);
                PactManager.sync(player, p);
            });
        }
    }
}
