/*
 * Registers the /voile operator command when Forge fires the command registration event, and
 * routes each subcommand to a small handler. The event branch drives EventManager: start by id,
 * stop all, pause or resume the automatic draw, and show the time to the next draw. The bastion
 * branch drives TowerManager: list the active bastions, or raise one of tier 1 to 4 where the
 * player stands. Each handler reports back to the command source and returns an int as the command
 * result. That result is 1 on success and 0 for an unknown event id, while stop, next and list
 * return a count or a tick value.
 */
package fr.veldelio.voile.event;

import fr.veldelio.voile.tower.TowerManager;
import fr.veldelio.voile.tower.TowerSite;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.VoileEvent;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * La commande d'administration {@code /voile} : la main sur les evenements du
 * monde (depart, arret, pause de la pioche) et sur les bastions. Reservee aux
 * operateurs.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class VoileCommands {

    /** Niveau d'operateur exige (celui des commandes de triche). */
    private static final int PERMISSION = 2;

    /**
     * Static holder only, never instantiated.
     */
    private VoileCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root node, so every branch below it needs operator
        // level PERMISSION. The tree gives voile event start with a one-word id, then stop, pause,
        // resume and next, plus voile bastion list or voile bastion followed by a tier. The tier
        // argument accepts only 1 to 4, so a value like 5 is rejected by the parser before bastion
        // runs.
        dispatcher.register(Commands.m_82127_("voile")
                .requires(src -> src.m_6761_(PERMISSION))
                .then(Commands.m_82127_("event")
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> start(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("stop").executes(ctx -> stop(ctx.getSource())))
                        .then(Commands.m_82127_("pause").executes(ctx -> pause(ctx.getSource(), true)))
                        .then(Commands.m_82127_("resume").executes(ctx -> pause(ctx.getSource(), false)))
                        .then(Commands.m_82127_("next").executes(ctx -> next(ctx.getSource()))))
                .then(Commands.m_82127_("bastion")
                        .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource())))
                        .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, 4))
                                .executes(ctx -> bastion(ctx.getSource().m_81375_(),
                                        ctx.getSource(), IntegerArgumentType.getInteger(ctx, "tier"))))));
    }

    /** Lance l'evenement nomme tout de suite ; un identifiant inconnu est refuse. */
    private static int start(CommandSourceStack src, String id) {
        VoileEvent type = VoileEvent.byId(id);
        // VoileEvent.byId gives null for an unknown id. The error goes back to the source, and the
        // 0 marks that nothing started.
        if (type == null) {
            src.m_81352_(Component.m_237110_("voile.command.event.unknown", id));
            return 0;
        }
        EventManager.start(src.m_81377_(), type);
        src.m_288197_(() -> Component.m_237110_("voile.command.event.started", type.displayName()), true);
        return 1;
    }

    /** Arrete tous les evenements en cours. */
    private static int stop(CommandSourceStack src) {
        // Counted before stopAll, so that the message and the return value report how many events
        // were running.
        int count = EventManager.active().size();
        EventManager.stopAll(src.m_81377_());
        src.m_288197_(() -> Component.m_237110_("voile.command.event.stopped", count), true);
        return count;
    }

    /** Met la pioche automatique en pause, ou la relance. */
    private static int pause(CommandSourceStack src, boolean value) {
        EventManager.setPaused(value);
        src.m_288197_(() -> Component.m_237115_(value ? "voile.command.event.paused"
                : "voile.command.event.resumed"), true);
        return 1;
    }

    /** Temps avant la prochaine pioche, en ticks et en secondes. */
    private static int next(CommandSourceStack src) {
        int ticks = EventManager.ticksToNextDraw();
        // Integer division truncates, so 1210 ticks shows as 60 seconds and 19 ticks shows as 0.
        src.m_288197_(() -> Component.m_237110_("voile.command.event.next", ticks, ticks / 20), false);
        return ticks;
    }

    /** Dresse un bastion du rang donne la ou se tient le joueur. */
    private static int bastion(ServerPlayer player, CommandSourceStack src, int tier) {
        // The feedback reads the tier, floor count and key from the site that forceHere returns.
        TowerSite site = TowerManager.forceHere(player, tier);
        src.m_288197_(() -> Component.m_237110_("voile.command.bastion.raised",
                site.tier(), site.floors(), site.key()), true);
        return 1;
    }

    /** Les bastions actifs, par quartier. */
    private static int list(CommandSourceStack src) {
        List<String> keys = TowerManager.active();
        // An empty list gets its own message. Otherwise, with keys a and b, the message receives 2
        // and the text "a, b".
        src.m_288197_(() -> keys.isEmpty() ? Component.m_237115_("voile.command.bastion.none")
                : Component.m_237110_("voile.command.bastion.list", keys.size(), String.join(", ", keys)), false);
        return keys.size();
    }
}
