/*
 * Holds world event handlers as static anonymous EventHandler instances, each reacting to an
 * ActiveEvent that supplies the server, overworld, random source, players and a per-event state
 * tag. Most act once in start, but RESONANCE also polls in tick using coordinates that its start
 * stored in the state, and INVERSION undoes its start effect in end. Handlers that find no target
 * call e.stop() at once.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.dungeon.DungeonManager;
import fr.veldelio.voile.dungeon.DungeonSite;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

/** World events touching the terrain / dimension itself. */
public final class WorldHandlers {

    /**
     * Only the static handler constants are used, so the class is never instantiated.
     */
    private WorldHandlers() {}

    /** Echo of the Veil: reveals the exact position of a still-locked neighbouring domain. */
    public static final EventHandler RESONANCE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // The saved data's packed list gives the chunks already known; each long is rebuilt
            // into a ChunkPos below.
            VoileData data = VoileData.get(e.server());
            long[] known = data.packed();
            if (known.length == 0) { e.stop(); return; }
            // Pick a known chunk and look for a neighbour that is still locked.
            for (int t = 0; t < 40; t++) {
                // Each of the 40 attempts draws a random known chunk as anchor. If every anchor
                // drawn has all four sides unlocked, the loop runs out and the event stops.
                ChunkPos anchor = new ChunkPos(known[e.random().nextInt(known.length)]);
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    // The neighbour is the anchor shifted one chunk by the direction's X and Z
                    // steps. The four horizontal directions are tried in order, and the first
                    // locked one wins.
                    ChunkPos cand = new ChunkPos(anchor.f_45578_ + d.m_122429_(), anchor.f_45579_ + d.m_122431_());
                    if (data.isUnlocked(cand)) continue;
                    // The coordinates are kept in the event state so that tick can find the target
                    // again on later calls.
                    e.state().m_128405_("ChunkX", cand.f_45578_);
                    e.state().m_128405_("ChunkZ", cand.f_45579_);
                    announce(e, cand);
                    return;
                }
            }
            e.stop();
        }

        @Override
        public void tick(ActiveEvent e) {
            // Work is done only every 10 elapsed ticks. A state without ChunkX means start found
            // no target.
            if (e.elapsed() % 10 != 0 || !e.state().m_128441_("ChunkX")) return;
            ChunkPos cand = new ChunkPos(e.state().m_128451_("ChunkX"), e.state().m_128451_("ChunkZ"));
            // Once the chunk has been unlocked, the event is over.
            if (VoileData.get(e.server()).isUnlocked(cand)) { e.stop(); return; }
            ServerLevel ow = e.overworld();
            // The target is the block at the middle of the chunk, with Y left at 0 for
            // EventUtil.ground to settle.
            BlockPos centre = new BlockPos(cand.m_151390_(), 0, cand.m_151393_());
            // The chunk-loaded check comes first, so EventUtil.ground only looks at a loaded
            // chunk.
            if (!ow.m_7232_(cand.f_45578_, cand.f_45579_)) return; // unloaded
            BlockPos pillar = EventUtil.ground(ow, centre);
            // Y steps 0, 2, …, 38 give 20 particle points, rising 38 blocks above the ground spot.
            for (int y = 0; y < 40; y += 2) {
                ow.m_8767_(ParticleTypes.f_123810_, pillar.m_123341_() + 0.5, pillar.m_123342_() + y,
                    pillar.m_123343_() + 0.5, 1, 0.2, 0.4, 0.2, 0.0);
            }
        }

        private void announce(ActiveEvent e, ChunkPos cand) {
            for (ServerPlayer pl : e.players()) {
                // The chunk's middle block X and Z fill the translation's arguments, so every
                // player is told the same spot.
                pl.m_213846_(Component.m_237110_("voile.event.resonance_de_voile.where",
                    cand.m_151390_(), cand.m_151393_()).m_130940_(ChatFormatting.AQUA));
            }
        }
    };

    /** The Fissure: forces a dungeon of random tier (1 to 3) where a random player stands. */
    public static final EventHandler LA_FAILLE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer p = e.randomPlayer();
            if (p == null) { e.stop(); return; }
            // nextInt(3) yields 0 to 2, so the tier is 1, 2 or 3.
            int tier = 1 + e.random().nextInt(3);
            DungeonSite site = DungeonManager.forceHere(p, tier);
            p.m_213846_(Component.m_237110_("voile.event.la_faille.opened",
                site.chunk().m_151390_(), site.chunk().m_151393_(), tier)
                .m_130940_(ChatFormatting.DARK_PURPLE));
            p.m_6330_(SoundEvents.f_12288_, SoundSource.AMBIENT, 1f, 0.5f);
        }
    };

    /** Inversion: the participants levitate, then fall slowly back down. */
    public static final EventHandler INVERSION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.victims()) {
                // The effect lasts the event type's whole duration, so end is what finishes it.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19620_, e.type().duration(), 0, false, true));
            }
        }

        @Override
        public void end(ActiveEvent e) {
            for (ServerPlayer p : e.victims()) {
                // The start effect is removed before the fall begins, so it cannot outlast the
                // event.
                p.m_21195_(MobEffects.f_19620_);
                // The second effect runs at least 200 ticks. With a duration of 120 it lasts 200,
                // and with a duration of 600 it lasts 600.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, Math.max(200, e.type().duration()), 0, false, true));
                p.f_19789_ = 0f; // reset accumulated fall distance
            }
        }
    };

    /** A hollow chamber with a cache and guards, built near a random player. */
    public static final EventHandler FRACTURE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer witness = e.randomPlayer();
            if (witness == null) { e.stop(); return; }
            ServerLevel ow = e.overworld();
            // A ground spot is picked near the witness using the distance bounds 25 and 50. It
            // becomes the cube's minimum corner.
            BlockPos corner = EventUtil.groundNear(ow, witness.m_20183_(), 25, 50, e.random());
            build(ow, corner, e);
            witness.m_213846_(Component.m_237110_("voile.event.fracture.where",
                corner.m_123341_(), corner.m_123343_()).m_130940_(ChatFormatting.GREEN));
        }

        private void build(ServerLevel ow, BlockPos corner, ActiveEvent e) {
            // With coordinates 0..n inclusive, the chamber is a 16×16×16 cube with a 14-block
            // hollow inside.
            final int n = 15;
            // Shell: wall blocks, with a different block on the edges.
            for (int x = 0; x <= n; x++) for (int y = 0; y <= n; y++) for (int z = 0; z <= n; z++) {
                boolean shell = x == 0 || y == 0 || z == 0 || x == n || y == n || z == n;
                BlockPos p = corner.m_7918_(x, y, z);
                if (shell) {
                    // A block is an edge when at least two of its coordinates lie on a boundary.
                    // For example, (0,0,7) is an edge, but (0,7,7) is only a face.
                    boolean edge = ((x == 0 || x == n) ? 1 : 0) + ((y == 0 || y == n) ? 1 : 0)
                        + ((z == 0 || z == n) ? 1 : 0) >= 2;
                    ow.m_46597_(p, edge ? Blocks.f_50706_.m_49966_() : Blocks.f_50734_.m_49966_());
                } else {
                    ow.m_46597_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()); // hollow interior
                }
            }
            // Two-block-high opening through the door wall, then the cache in the centre.
            ow.m_46597_(corner.m_7918_(n / 2, 1, 0), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            // The door sits mid-wall at x=7 on the z=0 face. Y 1 and 2 sit just above the floor
            // layer.
            ow.m_46597_(corner.m_7918_(n / 2, 2, 0), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            // The cache goes at the floor centre (7,1,7), using the value 3 and the event's random
            // source.
            EventUtil.lootChest(ow, corner.m_7918_(n / 2, 1, n / 2), 3, e.random());
            // Three guards, scaled to the current ring.
            int ring = EventManager.maxRing(e.server());
            for (int i = 0; i < 3; i++) {
                // Each guard's type is drawn again, so the three guards may differ.
                var type = CurseSpawns.pickFor(ring, ow.m_213780_());
                Mob guard = (Mob) type.m_20615_(ow);
                // A type whose create returns null is skipped, so fewer than three guards can
                // appear.
                if (guard == null) continue;
                // The guards stand at X offsets 3, 6 and 9, one block above the corner and 4
                // blocks in, all inside the hollow.
                guard.m_7678_(corner.m_123341_() + 3 + i * 3.0, corner.m_123342_() + 1, corner.m_123343_() + 4.0, 0, 0);
                guard.m_6518_(ow, ow.m_6436_(guard.m_20183_()), MobSpawnType.EVENT, null, null);
                guard.m_21530_();
                ow.m_7967_(guard);
            }
        }
    };

    /** Silence: stops ambient sounds and music for every player. */
    public static final EventHandler SILENCE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                // With no sound named, each packet targets the whole sound source for that one
                // player.
                p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(null, SoundSource.AMBIENT));
                p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(null, SoundSource.MUSIC));
            }
        }
    };

    /** Growth: a burst of instant growth around everyone. */
    public static final EventHandler CROISSANCE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel ow = e.overworld();
            for (ServerPlayer p : e.players()) {
                BlockPos centre = p.m_20183_();
                int bloomed = 0;
                // A player is done after 900 tries or after 220 successes, whichever comes first.
                // Offsets span −16..16 horizontally and −4..4 vertically.
                for (int t = 0; t < 900 && bloomed < 220; t++) {
                    BlockPos at = centre.m_7918_(e.random().nextInt(33) - 16, e.random().nextInt(9) - 4,
                        e.random().nextInt(33) - 16);
                    var st = ow.m_8055_(at);
                    // Air positions are skipped without trying bone meal, but they still use up a
                    // try.
                    if (st.m_60795_()) continue;
                    // Reuse bone-meal logic: apply to a fake stack on the block.
                    if (net.minecraft.world.item.BoneMealItem.applyBonemeal(
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42499_), ow, at, p)) {
                        // Only positions where applyBonemeal returns true are counted. That count
                        // is what the message reports.
                        bloomed++;
                    }
                }
                EventUtil.say(p, "voile.event.croissance.done", ChatFormatting.GREEN, bloomed);
            }
        }
    };

    /** Collapse: the ground under the caught players drops them a few blocks. */
    public static final EventHandler EFFONDREMENT = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel ow = e.overworld();
            for (ServerPlayer p : e.victims()) {
                if (!p.m_20096_()) continue; // only players standing on the ground
                // Carving starts one block below the player's position.
                BlockPos under = p.m_20183_().m_7495_();
                int fell = 0;
                // Carving stops after seven layers, or 8 layers above the lowest build height.
                for (int y = under.m_123342_(); y > ow.m_141937_() + 8; y--) {
                    // Carve a 3×3 column: vanilla gravity does the rest.
                    for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                        BlockPos q = new BlockPos(under.m_123341_() + dx, y, under.m_123343_() + dz);
                        var st = ow.m_8055_(q);
                        // A negative destroy speed marks an unbreakable block. Such a block is
                        // left in place, so the column may be partly carved.
                        if (st.m_60800_(ow, q) < 0f) continue; // unbreakable blocks stay
                        ow.m_46597_(q, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                    }
                    fell++;
                    // The counter reaches 7 on the seventh layer, and only then does the break
                    // fire.
                    if (fell > 6) break; // past six layers
                }
                // The effect, sound and message are applied even when no layer could be carved.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, true));
                ow.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.2f, 0.4f);
                EventUtil.say(p, "voile.event.effondrement.fall", ChatFormatting.DARK_GREEN);
            }
        }
    };
}
