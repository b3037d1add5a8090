/*
 * Defines the loot-themed world events as static anonymous EventHandler constants, each overriding
 * only the hooks it needs and taking its players, random source, timer and overworld from the
 * ActiveEvent it is given. The chest rain spreads its work across ticks: a deploy step queues an
 * entry with EventUtil.schedule, and a later tick reads it back through EventUtil.due, filtered by
 * the CHEST kind. The treasure hunt stores its surface spot as the event anchor in start so that
 * tick can draw the beacon there. The veil tax moves fragments from players onto a single spawned
 * mob through EventHooks.markHoard.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventHooks;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

/**
 * Handlers that hand out or throw items and premium loot during an event.
 */
public final class LootHandlers {

    /**
     * Private constructor, since only the static handler constants are ever used.
     */
    private LootHandlers() {
    }

    /**
     * Kind tag written by EventUtil.schedule below and compared on arrival, so entries of any
     * other kind returned by due are ignored here.
     */
    private static final int CHEST = 1;

    // =======================================================================
    // Rain of chests — airdropped parachutes of loot
    // =======================================================================

    /**
     * Every 80 ticks, drops a parachute near each player; the loot chest
     * lands 45 ticks later on the landing block.
     */
    public static final EventHandler PLUIE_DE_COFFRES = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            ServerLevel level = e.overworld();
            // 1. arrivals
            for (CompoundTag entry : EventUtil.due(e)) {
                if (EventUtil.kindOf(entry) != CHEST) {
                    continue;
                }
                BlockPos pos = EventUtil.posOf(entry);
                // The third argument is 2 here, while the buried treasure chest uses 3.
                EventUtil.lootChest(level, pos, 2, e.random());
                level.m_5594_(null, pos, SoundEvents.f_11747_, SoundSource.BLOCKS, 1.2f, 0.8f);
                // Offsets of 0.5 centre the burst on the block; 30 particles are spread 0.5 by 0.2
                // by 0.5 around it.
                level.m_8767_(ParticleTypes.f_123796_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        30, 0.5, 0.2, 0.5, 0.03);
            }
            // 2. deploy a new parachute every 4 seconds
            if (e.elapsed() % 80 != 0) {
                return;
            }
            for (ServerPlayer p : e.players()) {
                BlockPos landing = EventUtil.groundNear(level, p.m_20183_(), 5, 20, e.random());
                // The landing block's state must pass one of these two checks; otherwise that
                // player gets no parachute and no chest this round.
                if (level.m_8055_(landing).m_247087_() || level.m_8055_(landing).m_60795_()) {
                    parachute(level, landing);
                    // The chest is due 45 ticks after this deploy, for example at tick 205 for a
                    // drop made at tick 160, if the delay counts from the current tick.
                    EventUtil.schedule(e, landing, 45, CHEST);
                }
            }
        }

        private void parachute(ServerLevel level, BlockPos landing) {
            // Draws 12 puffs at heights 4, 6, up to 26 above the landing block, making a falling
            // trail.
            for (int h = 4; h < 28; h += 2) {
                level.m_8767_(ParticleTypes.f_123777_,
                        landing.m_123341_() + 0.5, landing.m_123342_() + h, landing.m_123343_() + 0.5,
                        3, 0.4, 0.2, 0.4, 0.0);
            }
            level.m_5594_(null, landing, SoundEvents.f_11886_,
                    SoundSource.AMBIENT, 0.8f, 1.4f);
        }
    };

    // =======================================================================
    // Small events — messaged, nothing more
    // =======================================================================

    public static final EventHandler FONTE = new EventHandler() {
        // The only hook used: a gold chat line sent to each player at start, with nothing after
        // it.
        @Override public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                EventUtil.say(p, "voile.event.fonte.on", ChatFormatting.GOLD);
            }
        }
    };

    public static final EventHandler REDUCTION = new EventHandler() {
        // Same as the event above, but the message component is built inline instead of through
        // EventUtil.say.
        @Override public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                p.m_213846_(Component.m_237115_("voile.event.reduction.on")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
    };

    // =======================================================================
    // Hunt — a buried grand chest with a beacon overhead
    // =======================================================================

    public static final EventHandler CHASSE_AU_TRESOR = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer target = e.randomPlayer();
            // With no player the event stops before any block is touched.
            if (target == null) {
                e.stop();
                return;
            }
            ServerLevel level = e.overworld();
            // Passes bounds of 25 and 60 around the target, where the chest rain uses 5 and 20.
            BlockPos surface = EventUtil.groundNear(level, target.m_20183_(), 25, 60, e.random());
            // Depth is 4 plus nextInt(6), that is 4 to 9 blocks.
            BlockPos buried = surface.m_6625_(4 + e.random().nextInt(6));
            EventUtil.lootChest(level, buried, 3, e.random());
            // Clear the breakable blocks around the chest.
            for (Direction d : Direction.values()) {
                BlockPos p = buried.m_121945_(d);
                // Blocks with a negative hardness are left in place; every other neighbour on the
                // six faces becomes air.
                if (level.m_8055_(p).m_60800_(level, p) >= 0) {
                    level.m_46597_(p, Blocks.f_50016_.m_49966_());
                }
            }
            // Players are told the surface X and Z rather than the chest position, so they must
            // dig down the 4 to 9 blocks themselves.
            e.setAnchor(surface);
            for (ServerPlayer p : e.players()) {
                p.m_213846_(Component.m_237110_("voile.event.chasse_au_tresor.where",
                        surface.m_123341_(), surface.m_123343_()).m_130940_(ChatFormatting.GOLD));
            }
        }

        @Override
        public void tick(ActiveEvent e) {
            // Runs every 10 ticks, and only once start has set an anchor; an event stopped in
            // start has no anchor.
            if (e.elapsed() % 10 != 0 || e.anchor() == null) {
                return;
            }
            ServerLevel level = e.overworld();
            // Beacon column rising from the surface position.
            for (int h = 0; h < 45; h += 2) {
                level.m_8767_(ParticleTypes.f_175828_,
                        e.anchor().m_123341_() + 0.5, e.anchor().m_123342_() + h, e.anchor().m_123343_() + 0.5,
                        1, 0.15, 0.4, 0.15, 0.0);
            }
        }
    };

    // =======================================================================
    // Veil tax — a hoarder spawns carrying the stolen fragments
    // =======================================================================

    /**
     * Takes 10% of every player's fragments and spawns a bearer marked
     * with the total hoard.
     */
    public static final EventHandler IMPOT_DU_VOILE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            int hoard = 0;
            for (ServerPlayer p : e.players()) {
                IVoileProgress prog = EventUtil.progress(p);
                if (prog == null) {
                    continue;
                }
                // Integer division rounds down: 25 fragments cost 2, and a player holding 9 or
                // fewer loses nothing and gets no message.
                int tax = prog.getFragments() / 10;
                if (tax <= 0) {
                    continue;
                }
                prog.setFragments(prog.getFragments() - tax);
                // The client copy of the progress is refreshed right after the change.
                VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
                EventUtil.say(p, "voile.event.impot_du_voile.taken", ChatFormatting.RED, tax);
                hoard += tax;
            }
            // No bearer is spawned if nobody paid anything.
            if (hoard <= 0) {
                return;
            }
            // The spawn is placed near a random player, who need not be one of those taxed.
            ServerPlayer anchor = e.randomPlayer();
            if (anchor == null) {
                return;
            }
            ServerLevel level = e.overworld();
            BlockPos pos = EventUtil.groundNear(level, anchor.m_20183_(), 15, 35, e.random());
            EntityType<?> type = CurseSpawns.pickFor(
                    EventManager.maxRing(e.server()), level.m_213780_());
            // The cast assumes the chosen type builds a Mob; a null result ends start, and the
            // fragments already taken stay taken.
            Mob bearer = (Mob) type.m_20615_(level);
            if (bearer == null) {
                return;
            }
            bearer.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
            // Placed first, then finalised with the EVENT spawn reason before its stats change.
            bearer.m_6518_(level, level.m_6436_(pos),
                    MobSpawnType.EVENT, null, null);
            // Triple health, persistent and glowing.
            bearer.m_21051_(Attributes.f_22276_).m_22100_(bearer.m_21233_() * 3.0);
            bearer.m_21153_(bearer.m_21233_());
            bearer.m_21530_();
            bearer.m_6593_(Component.m_237115_("voile.event.impot_du_voile.bearer")
                    .m_130940_(ChatFormatting.GOLD));
            bearer.m_20340_(true);
            // 6000 ticks is five minutes, at amplifier 0, not ambient and without visible
            // particles.
            bearer.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 6000, 0, false, false));
            // The hoard total is attached before the mob is added to the world.
            EventHooks.markHoard(bearer, hoard);
            level.m_7967_(bearer);
        }
    };
}
