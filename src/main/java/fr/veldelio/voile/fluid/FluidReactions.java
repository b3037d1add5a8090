package fr.veldelio.voile.fluid;

import fr.veldelio.voile.block.VoileBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Les réactions entre fluides.
 *
 * Dès qu'un fluide de la Voile touche un autre fluide (ou l'eau, la
 * lave, le feu ordinaires), la rencontre laisse un bloc nouveau, une
 * vapeur, ou déplace les deux ailleurs.
 */
public final class FluidReactions {

    /** Étiquette des nuages de vapeur, reconnue par les effets. */
    public static final String VAPEUR = "VoileVapeur";

    private FluidReactions() {}

    /** Vrai pendant que la larme pose les blocs à l'arrivée : ils n'y réagissent pas de nouveau. */
    private static boolean settling;

    /**
     * Server only. Neighbours are tried in Direction.values() order, and the first reaction stops
     * the scan, so at most one happens per call.
     */
    public static void check(Level level, BlockPos pos, VoileFluid spec) {
        if (settling || level.f_46443_ || !(level instanceof ServerLevel server)) return;
        for (Direction dir : Direction.values()) {
            BlockPos other = pos.m_121945_(dir);
            if (react(server, pos, spec, other)) return;
        }
    }

    /* ------ Le tableau des rencontres ------ */

    private static boolean react(ServerLevel level, BlockPos pos,
                                 VoileFluid spec, BlockPos other) {
        BlockState state = level.m_8055_(other);
        VoileFluid partner = VoileFluids.specOf(state.m_60819_().m_76152_());
        boolean water = state.m_60819_().m_192917_(Fluids.f_76193_)
                || state.m_60819_().m_192917_(Fluids.f_76192_);
        boolean lava = state.m_60819_().m_192917_(Fluids.f_76195_)
                || state.m_60819_().m_192917_(Fluids.f_76194_);
        boolean ember = lava
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50450_);

        /* Larme du vide : elle emporte tout ce qui la mouille. */
        if (spec == VoileFluid.LARME_DU_VIDE && partner == VoileFluid.LARME_DU_VIDE) return false;
        if (spec == VoileFluid.LARME_DU_VIDE
                && (partner != null || water || lava)) {
            displace(level, pos, other);
            return true;
        }
        if (partner == VoileFluid.LARME_DU_VIDE) {
            // Arguments are swapped so displace always gets the tear's position first.
            displace(level, other, pos);
            return true;
        }

        /* Ichor : cristal avec la lave, vapeur avec l'eau, néant avec
           l'eau cendrée. */
        if (spec == VoileFluid.ICHOR) {
            // Other ichor pairings fall through and return false, so the next direction is tried.
            if (lava) {
                return produce(level, pos, other, VoileBlocks.CRISTAL_ENERGIE.get(),
                        SoundEvents.f_276532_);
            }
            if (water) return vapour(level, pos, other);
            if (partner == VoileFluid.EAU_CENDREE) {
                return annihilate(level, pos, other);
            }
        }

        if (spec == VoileFluid.EAU_CENDREE) {
            if (partner == VoileFluid.ICHOR) {
                return annihilate(level, pos, other);
            }
            if (partner == VoileFluid.SANG_MAUDIT) {
                /* L'eau des malheurs et le sang qui a tout versé : il
                   ne reste rien que de la cendre. */
                return produce(level, pos, other, VoileBlocks.CENDRE.get(),
                        SoundEvents.f_12334_);
            }
        }

        // Mirror of the cinder-water case. Either way the ash lands on the block being checked.
        if (spec == VoileFluid.SANG_MAUDIT && partner == VoileFluid.EAU_CENDREE) {
            /* Présence déjà traitée du côté de l'eau cendrée par
               symétrie ; si l'on tombe ici, c'est l'autre sens. */
            return produce(level, pos, other, VoileBlocks.CENDRE.get(),
                    SoundEvents.f_12334_);
        }

        if (spec == VoileFluid.VIF_ARGENT && partner == VoileFluid.OBSIDIENNE_FONDUE) {
            /* Deux liquides lourds se figent en alliage de Voile. */
            return produce(level, pos, other, VoileBlocks.ALLIAGE_DE_VOILE.get(),
                    SoundEvents.f_11668_);
        }
        if (spec == VoileFluid.OBSIDIENNE_FONDUE && partner == VoileFluid.VIF_ARGENT) {
            // Swapped so the alloy always forms where the vif argent was, whichever side runs the
            // check.
            return produce(level, other, pos, VoileBlocks.ALLIAGE_DE_VOILE.get(),
                    SoundEvents.f_11668_);
        }

        /* Goudron vivant : tombé sur ce qui couve, il cuit et met le
           feu au-dessus de lui. */
        if (spec == VoileFluid.GOUDRON_VIVANT && ember) {
            // Only the tar changes. The glowing neighbour is left in place.
            return burn(level, pos, other);
        }

        // False lets check move on to the next direction.
        return false;
    }

    /* ------ Conséquences ------ */

    /** La première position devient le bloc produit ; l'autre disparaît. */
    private static boolean produce(ServerLevel level, BlockPos pos,
                                   BlockPos other, Block result, SoundEvent sound) {
        // The result is placed first, then the partner is cleared. Particles rise above the
        // result.
        level.m_46597_(pos, result.m_49966_());
        level.m_46597_(other, Blocks.f_50016_.m_49966_());
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, 1.0f, 0.8f);
        level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5,
                pos.m_123342_() + 1, pos.m_123343_() + 0.5, 20,
                0.4, 0.4, 0.4, 0.02);
        return true;
    }

    /** Vapeur de réaction : les deux disparaissent, un nuage reste,
        qui dessèche la Voile de qui s'y attarde. */
    private static boolean vapour(ServerLevel level, BlockPos pos, BlockPos other) {
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_46597_(other, Blocks.f_50016_.m_49966_());
        net.minecraft.world.entity.AreaEffectCloud cloud =
                new net.minecraft.world.entity.AreaEffectCloud(
                        level, pos.m_123341_() + 0.5, pos.m_123342_(),
                        pos.m_123343_() + 0.5);
        cloud.m_19712_(3.0f);
        cloud.m_19734_(400);
        cloud.m_19738_(-0.004f);
        cloud.m_19724_(ParticleTypes.f_123746_);
        // onVapourTick only drains players near clouds carrying this tag. Without it the cloud
        // would be harmless.
        cloud.getPersistentData().m_128379_(VAPEUR, true);
        level.m_7967_(cloud);
        level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 1.2f, 0.6f);
        return true;
    }

    /** Les deux fluides s'annulent et disparaissent. */
    private static boolean annihilate(ServerLevel level, BlockPos pos, BlockPos other) {
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_46597_(other, Blocks.f_50016_.m_49966_());
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 40,
                0.6, 0.6, 0.6, 0.08);
        return true;
    }

    /** Goudron qui brûle : il cuit, et enflamme l'air juste au-dessus. */
    private static boolean burn(ServerLevel level, BlockPos pos, BlockPos other) {
        level.m_46597_(pos, VoileBlocks.GOUDRON_CUIT.get().m_49966_());
        BlockPos above = pos.m_7494_();
        // Fire is placed only when the block above passes m_60795_. Otherwise the tar just cooks.
        if (level.m_8055_(above).m_60795_()) {
            level.m_46597_(above, Blocks.f_50083_.m_49966_());
        }
        level.m_5594_(null, pos, SoundEvents.f_11936_, SoundSource.BLOCKS, 1.4f, 0.7f);
        return true;
    }

    /* ------ La larme de vide déplace le réel ------ */

    /**
     * Retire les deux blocs et, si le chunk d'arrivée est chargé, les
     * replace côte à côte à 100 blocs dans une direction au hasard.
     */
    private static void displace(ServerLevel level, BlockPos tear, BlockPos other) {
        BlockState tearState = level.m_8055_(tear);
        BlockState otherState = level.m_8055_(other);
        // The cast truncates, so the landing is about 100 blocks out at the same Y. Angle 0 gives
        // +100 X, and π/4 gives +70, +70.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        BlockPos landing = new BlockPos(
                tear.m_123341_() + (int) (Math.cos(angle) * 100),
                tear.m_123342_(),
                tear.m_123343_() + (int) (Math.sin(angle) * 100));
        // Both blocks are cleared first. If the landing chunk is not loaded, both are simply lost.
        level.m_46597_(tear, Blocks.f_50016_.m_49966_());
        level.m_46597_(other, Blocks.f_50016_.m_49966_());
        // Shifting by 4 gives chunk coordinates and floors toward negative infinity: X = -1 gives
        // chunk -1.
        if (level.m_7232_(landing.m_123341_() >> 4, landing.m_123343_() >> 4)) {
            // Each block is placed on its own test, so one can land while the other is dropped.
            // The pair comes to rest: its own placements set off no reaction.
            settling = true;
            if (level.m_8055_(landing).m_247087_()) {
                level.m_46597_(landing, tearState);
            }
            BlockPos beside = landing.m_122029_();
            if (level.m_8055_(beside).m_247087_()) {
                level.m_46597_(beside, otherState);
            }
            settling = false;
        }
        // Sound and particles play at the origin, whether or not anything landed.
        level.m_5594_(null, tear, SoundEvents.f_11852_, SoundSource.BLOCKS, 1.0f, 0.6f);
        level.m_8767_(ParticleTypes.f_123789_, tear.m_123341_() + 0.5,
                tear.m_123342_() + 0.5, tear.m_123343_() + 0.5, 40,
                0.5, 0.5, 0.5, 0.1);
    }
}
