/*
 * Supplies three EventHandler constants that act only in start: one pours a round pool of a random
 * voile liquid near a random player, one turns solid blocks below each player into cursed ore, and
 * one swaps each voile bucket in every player's inventory for a random liquid's bucket. Each draws
 * its choices from the event's random source and tells players through chat messages.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.fluid.VoileFluid;
import fr.veldelio.voile.fluid.VoileFluids;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Liquid and matter events: voile pools, cursed veins, inventory alchemy. */
public final class LiquidHandlers {

    private LiquidHandlers() {}

    /** Maree liquide: a pool of a random voile liquid appears near a random player, and every player
     * is told where. */
    public static final EventHandler MAREE_LIQUIDE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer anchor = e.randomPlayer();
            // With no player to anchor on, the event is stopped.
            if (anchor == null) { e.stop(); return; }
            ServerLevel level = e.overworld();
            VoileFluid[] all = VoileFluid.values();
            // Any liquid may be picked, each index equally likely.
            VoileFluid liquid = all[e.random().nextInt(all.length)];
            BlockPos centre = EventUtil.groundNear(level, anchor.m_20183_(), 20, 45, e.random());
            // The radius is 4, 5 or 6.
            int radius = 4 + e.random().nextInt(3);
            var state = VoileFluids.of(liquid).block().m_49966_();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps the pool round: columns outside the circle are skipped.
                    if (dx * dx + dz * dz > radius * radius) continue;
                    // Depth shrinks toward the edges, like a pond.
                    int depth = 1 + (radius * radius - (dx * dx + dz * dz)) / Math.max(1, radius * 2);
                    for (int dy = 0; dy < depth; dy++) {
                        BlockPos pos = centre.m_7918_(dx, -dy, dz);
                        // Blocks whose destroy speed reads negative are left as they are.
                        if (level.m_8055_(pos).m_60800_(level, pos) < 0) continue;
                        level.m_46597_(pos, state);
                    }
                    // The block just under each column's lowest liquid layer is checked, and an
                    // air block there is filled.
                    BlockPos floor = centre.m_7918_(dx, -depth, dz);
                    if (level.m_8055_(floor).m_60795_()) {
                        level.m_46597_(floor, Blocks.f_152550_.m_49966_()); // close any gap under the pool
                    }
                }
            }
            for (ServerPlayer p : e.players()) {
                // Every player is told the liquid's name and the pool centre's X and Z.
                p.m_213846_(Component.m_237110_("voile.event.maree_liquide.where",
                        Component.m_237115_(liquid.nameKey()), centre.m_123341_(), centre.m_123343_())
                        .m_130940_(ChatFormatting.GREEN));
            }
        }
    };

    /** Veine maudite: a cluster of cursed ore appears below every player. */
    public static final EventHandler VEINE_MAUDITE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel level = e.overworld();
            BlockState ore = VoileBlocks.VEINE_MAUDITE.get().m_49966_();
            for (ServerPlayer p : e.players()) {
                // The origin is 3 to 6 blocks straight below the player.
                BlockPos origin = p.m_20183_().m_6625_(3 + e.random().nextInt(4));
                int placed = 0;
                // Up to 60 random tries in a 5 by 5 by 5 cube around the origin, ending at 12
                // placed. Tries on air, on blocks with negative destroy speed or on non-solid
                // blocks are lost, and picking an ore block already placed counts again, so the
                // real cluster may be smaller than 12.
                for (int i = 0; i < 60 && placed < 12; i++) {
                    BlockPos pos = origin.m_7918_(e.random().nextInt(5) - 2, e.random().nextInt(5) - 2,
                            e.random().nextInt(5) - 2);
                    BlockState s = level.m_8055_(pos);
                    if (s.m_60795_() || s.m_60800_(level, pos) < 0) continue;
                    if (!s.m_60804_(level, pos)) continue;
                    level.m_46597_(pos, ore);
                    placed++;
                }
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 0.6F);
                // The message carries the count of blocks placed.
                EventUtil.say(p, "voile.event.veine_maudite.below", ChatFormatting.LIGHT_PURPLE, placed);
            }
        }
    };

    /** Alchimie: voile buckets in inventories change liquid type. */
    public static final EventHandler ALCHIMIE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            VoileFluid[] all = VoileFluid.values();
            for (ServerPlayer p : e.players()) {
                int changed = 0;
                for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                    ItemStack stack = p.m_150109_().m_8020_(i);
                    if (stack.m_41619_()) continue;
                    if (!isVoileBucket(stack)) continue;
                    // The new liquid may be the same as the old one, yet the slot still counts as
                    // changed.
                    VoileFluid next = all[e.random().nextInt(all.length)];
                    // Replaced by a new stack of the same count, so only the item and count carry
                    // over from the old stack.
                    p.m_150109_().m_6836_(i, new ItemStack(
                            VoileFluids.of(next).bucket(), stack.m_41613_()));
                    changed++;
                }
                // Players with no voile buckets get no particles, sound or message.
                if (changed == 0) continue;
                ((ServerLevel) p.m_9236_()).m_8767_(ParticleTypes.f_123771_,
                        p.m_20185_(), p.m_20188_(), p.m_20189_(), 30, 0.4, 0.4, 0.4, 0.05);
                p.m_6330_(SoundEvents.f_11772_, SoundSource.PLAYERS, 1.0F, 0.8F);
                EventUtil.say(p, "voile.event.alchimie.changed", ChatFormatting.GOLD, changed);
            }
        }

        // True when the stack is the bucket item of any fluid family.
        private boolean isVoileBucket(ItemStack stack) {
            for (VoileFluids.Family family : VoileFluids.families()) {
                if (stack.m_150930_(family.bucket())) return true;
            }
            return false;
        }
    };
}
