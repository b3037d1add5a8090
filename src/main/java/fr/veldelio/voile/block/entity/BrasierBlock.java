/*
 * Brazier block whose block entity keeps a fuel reserve counted in ticks, filled with SEL one DOSE
 * at a time up to RESERVE_MAX. The server ticker burns one tick of reserve per tick. While fuel
 * remains, it calls CurseSpawns.ward on the 3×3 chunks around the block every 100 ticks, restores
 * energy to nearby players every 20 ticks and emits flame particles. When the reserve hits zero it
 * warns nearby players once and falls back to ash smoke. The use handler either adds a dose or
 * reports the time left as reserve / 1200, which is minutes at the 20 ticks per second the tick
 * code assumes.
 */
package fr.veldelio.voile.block.entity;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.joml.Vector3f;

/**
 * Le Brasier du Voile : nourri de Sel (4 doses au plus), il brûle tant que
 * sa réserve dure ; tant que la flamme vit, il protège les tronçons voisins
 * des apparitions de malédictions et rend de l'énergie aux joueurs proches.
 */
public class BrasierBlock extends BaseEntityBlock {

    /** Une dose de Sel : 12 000 ticks de flamme. */
    public static final int DOSE = 12_000;
    /**
     * Four doses is 48 000 ticks, reported to players as 40 (48 000 / 1200).
     */
    public static final int RESERVE_MAX = DOSE * 4;

    /** Rayon du souffle, en blocs. */
    private static final double RAYON_SOUFFLE = 12.0;

    /**
     * Live-flame dust colour, also used in bouffee.
     */
    private static final Vector3f FLAMME = new Vector3f(0.88f, 0.4f, 0.16f);
    /**
     * Dust colour for the thin smoke of an unlit brazier.
     */
    private static final Vector3f CENDRE = new Vector3f(0.36f, 0.33f, 0.3f);

    public BrasierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new Ame(pos, state);
    }

    /**
     * No ticker when f_46443_ is set, so fuel only burns down where a ServerLevel ticks it.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.f_46443_) {
            return null;
        }
        return (l, p, s, be) -> {
            if (be instanceof Ame ame) {
                ame.tick(l, p);
            }
        };
    }

    /**
     * Only SEL changes state; any other stack, an empty hand included, just gets a status message.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer joueur) || !(level instanceof ServerLevel monde)
                || !(level.m_7702_(pos) instanceof Ame ame)) {
            return InteractionResult.PASS;
        }
        ItemStack main = player.m_21120_(hand);
        if (main.m_150930_(VoileItems.SEL.get())) {
            // A dose is refused whole, never clipped. At reserve 36 001, adding 12 000 would reach
            // 48 001 > 48 000, so the brazier must burn one more tick before it accepts. Nothing
            // is consumed on refusal.
            if (ame.reserve + DOSE > RESERVE_MAX) {
                joueur.m_5661_(Component.m_237110_("voile.brasier.plein", RESERVE_MAX / 1200), true);
                monde.m_5594_(null, pos, VoileSounds.UI_DENIED.get(), SoundSource.BLOCKS, 0.6f, 0.9f);
                return InteractionResult.CONSUME;
            }
            main.m_41774_(1);
            // rallume si la flamme était morte
            boolean etaitEteint = ame.reserve <= 0;
            ame.reserve += DOSE;
            ame.m_6596_();
            ame.diffuse(monde);
            monde.m_5594_(null, pos, VoileSounds.BLOC_BRASIER.get(), SoundSource.BLOCKS,
                    etaitEteint ? 1.4f : 0.8f, etaitEteint ? 0.9f : 1.2f);
            bouffee(monde, pos, etaitEteint ? 2.0f : 1.0f);
            // Integer division floors: 12 000 and 12 599 both report 10.
            joueur.m_5661_(Component.m_237110_("voile.brasier.nourri", ame.reserve / 1200), true);
            return InteractionResult.CONSUME;
        }
        // info : autonomie restante
        joueur.m_5661_(ame.reserve > 0
                ? Component.m_237110_("voile.brasier.brule", ame.reserve / 1200)
                : Component.m_237115_("voile.brasier.eteint"), false);
        return InteractionResult.CONSUME;
    }

    /**
     * Burst 1.0 above the block origin at its horizontal middle. At ampleur 1.0 it gives 14, 20
     * and 10 particles; at 2.0 (relight) it gives 28, 40 and 20, with flame dust of size 3.2.
     */
    private static void bouffee(ServerLevel monde, BlockPos pos, float ampleur) {
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 1.0;
        double z = pos.m_123343_() + 0.5;
        monde.m_8767_(ParticleTypes.f_123755_, x, y, z,
                (int) (14 * ampleur), 0.25, 0.15, 0.25, 0.03);
        monde.m_8767_(new DustParticleOptions(FLAMME, 1.6f * ampleur), x, y, z,
                (int) (20 * ampleur), 0.3, 0.4, 0.3, 0.04);
        monde.m_8767_(ParticleTypes.f_123744_, x, y, z,
                (int) (10 * ampleur), 0.2, 0.2, 0.2, 0.05);
    }

    /** Âme du brasier : sa réserve de Sel et ses effets sur le monde. */
    public static class Ame extends BlockEntity {

        /**
         * Remaining burn in ticks, where 0 means unlit. It only changes by +DOSE when fed, which
         * is capped at RESERVE_MAX, and by -1 per tick while positive, so it stays within
         * 0..RESERVE_MAX.
         */
        int reserve;

        public Ame(BlockPos pos, BlockState state) {
            super(VoileBlockEntities.BRASIER.get(), pos, state);
        }

        public boolean allume() {
            return reserve > 0;
        }

        /**
         * Intensity relative to one dose, capped at 1: any reserve ≥ DOSE gives 1, and 6000 gives
         * 0.5. In tick it sizes the flame dust from 1.1 up to 1.6.
         */
        public float ardeur() {
            return Math.min(1f, reserve / (float) DOSE);
        }

        /**
         * Counts every tick, lit or not, and gates the 4-, 20-, 40- and 100-tick periods below.
         */
        private int age;

        void tick(Level level, BlockPos pos) {
            age++;
            if (!(level instanceof ServerLevel monde)) {
                return;
            }
            if (reserve <= 0) {
                // éteint : une mince fumée de cendre, et c'est tout
                if (age % 40 == 0) {
                    monde.m_8767_(new DustParticleOptions(CENDRE, 0.9f),
                            pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                            2, 0.2, 0.1, 0.2, 0.005);
                }
                return;
            }
            // Decrementing before the zero test makes the extinction branch run exactly once, on
            // the tick the last unit burns. From the next tick on, the reserve <= 0 branch applies
            // instead.
            reserve--;
            if (reserve == 0) {
                // la flamme s'éteint
                monde.m_5594_(null, pos, VoileSounds.BLOC_BRASIER.get(), SoundSource.BLOCKS,
                        1.0f, 0.55f);
                monde.m_8767_(ParticleTypes.f_123777_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                        30, 0.3, 0.3, 0.3, 0.02);
                // prévient les joueurs à moins de 64 blocs
                for (ServerPlayer joueur : monde.m_6907_()) {
                    // Compares squared distance between the player's block position and the
                    // brazier with 64 × 64 = 4096.
                    if (joueur.m_20183_().m_123331_(pos) < 64 * 64) {
                        joueur.m_5661_(Component.m_237115_("voile.brasier.mort"), true);
                    }
                }
                // The brazier may go out between 100-tick marks, so the unlit state is pushed and
                // m_6596_ is called right here.
                diffuse(monde);
                m_6596_();
                return;
            }
            // toutes les 5 secondes, protège les 3×3 tronçons autour du brasier
            if (age % 100 == 0) {
                ChunkPos c = new ChunkPos(pos);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        CurseSpawns.ward(monde, new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz));
                    }
                }
                m_6596_();
            }
            // Every 20 ticks, players within 12 blocks of the block centre (squared distance ≤
            // 144) gain 2% of their max energy, clamped to the max. With max 100 and energy 99.5,
            // the result is min(100, 101.5) = 100. Players already full get no packet.
            if (age % 20 == 0) {
                // chaque seconde, rend 2 % d'énergie aux joueurs à moins de 12 blocs
                for (ServerPlayer joueur : monde.m_6907_()) {
                    if (joueur.m_20182_().m_82531_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5) > 12 * 12) {
                        continue;
                    }
                    VoileCapabilities.of(joueur).ifPresent(cap -> {
                        float bonus = cap.getMaxEnergy() * 0.02f;
                        if (cap.getEnergy() < cap.getMaxEnergy()) {
                            cap.setEnergy(Math.min(cap.getMaxEnergy(), cap.getEnergy() + bonus));
                            VoileNetwork.toPlayer(joueur, new PacketSyncEnergy(cap));
                        }
                    });
                }
            }
            // la flamme vit : braises et fumée incandescente
            if (age % 4 == 0) {
                double x = pos.m_123341_() + 0.5;
                double y = pos.m_123342_() + 0.95;
                double z = pos.m_123343_() + 0.5;
                monde.m_8767_(new DustParticleOptions(FLAMME, 1.1f + ardeur() * 0.5f),
                        x, y, z, 3, 0.16, 0.1, 0.16, 0.01);
                monde.m_8767_(ParticleTypes.f_175834_,
                        x, y, z, 2, 0.1, 0.05, 0.1, 0.02);
                if (age % 20 == 0) {
                    monde.m_8767_(ParticleTypes.f_123777_,
                            x, y + 0.3, z, 1, 0.05, 0.0, 0.05, 0.01);
                }
            }
        }

        /**
         * Same state passed as both old and new state with flag 3; called when the brazier is fed
         * and when it goes out.
         */
        void diffuse(ServerLevel monde) {
            monde.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("reserve", reserve);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Only the reserve is saved, so age restarts at 0 after loading and shifts the phase
            // of every periodic effect.
            reserve = tag.m_128451_("reserve");
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            m_183515_(tag);
            return tag;
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }
}
