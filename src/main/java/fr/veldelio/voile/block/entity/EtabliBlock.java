/*
 * Defines a workbench block that reacts to what a player holds when it is used, doing its work
 * only with the ServerPlayer and ServerLevel casts. A stack that passes
 * CreationManager.estCreation goes to prolonge, and a FRAGMENT stack goes to petrit. Anything else
 * gets a help message whose numbers come from the class constants. Both working branches end in
 * travail for particles and sound, and petrit also calls Ame.compte on the block entity at the
 * clicked position, which keeps that count under the "doses" key. Tick values are divided by 20 to
 * give the whole seconds shown in messages.
 */
package fr.veldelio.voile.block.entity;

import fr.veldelio.voile.creation.CreationManager;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;

import org.joml.Vector3f;

public class EtabliBlock extends BaseEntityBlock {

    /**
     * Fragments a stack must hold, and the amount petrit takes from it, for one clay.
     */
    public static final int PRIX_ARGILE = 8;
    /**
     * Ticks added per clay in prolonge, shown as SURSIS / 20 = 20 seconds.
     */
    public static final int SURSIS = 400;
    /**
     * Ceiling on the remaining ticks after an extension; 3600 / 20 gives the 180 seconds shown in
     * messages.
     */
    public static final int SURSIS_MAX = 3600;

    /**
     * RGB colour of the dust particles in travail, each component in the 0 to 1 range.
     */
    private static final Vector3f TEINTE = new Vector3f(0.79f, 0.70f, 0.49f);

    public EtabliBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own Ame, which holds the dose count.
        return new Ame(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is set, SUCCESS is returned before any work; everything below needs both
        // server casts, and PASS is returned if either fails.
        if (level.f_46443_)       return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer joueur)
                || !(level instanceof ServerLevel monde)) return InteractionResult.PASS;

        ItemStack main = player.m_21120_(hand);

        // The creation test comes first, so a held item that is both a creation and a fragment is
        // extended, not kneaded.
        if (CreationManager.estCreation(main))
            return prolonge(monde, pos, joueur, main);

        if (main.m_150930_(VoileItems.FRAGMENT.get()))
            return petrit(monde, pos, joueur, main);

        // Help message: its three arguments are the fragment cost and the two durations in
        // seconds, here 8, 20 and 180.
        joueur.m_5661_(Component.m_237110_("voile.etabli.aide",
                new Object[]{PRIX_ARGILE, SURSIS / 20, SURSIS_MAX / 20}), false);
        monde.m_5594_(null, pos, VoileSounds.BLOC_ETABLI.get(), SoundSource.BLOCKS, 0.5f, 1.4f);
        return InteractionResult.CONSUME;
    }

    // Turns PRIX_ARGILE fragments into one clay
    private InteractionResult petrit(ServerLevel monde, BlockPos pos, ServerPlayer joueur, ItemStack fragments) {
        // Too few fragments: the shortfall is reported, for example a stack of 5 gives 8 - 5 = 3,
        // and the stack is left as it is.
        if (fragments.m_41613_() < PRIX_ARGILE) {
            joueur.m_5661_(Component.m_237110_("voile.etabli.trop_peu",
                    new Object[]{PRIX_ARGILE - fragments.m_41613_()}), true);
            monde.m_5594_(null, pos, VoileSounds.UI_DENIED.get(), SoundSource.BLOCKS, 0.6f, 0.9f);
            return InteractionResult.CONSUME;
        }

        fragments.m_41774_(PRIX_ARGILE);
        // The dose is counted only if the block entity at pos is an Ame; the clay is handed out
        // either way.
        if (monde.m_7702_(pos) instanceof Ame ame) ame.compte();

        ItemStack argile = new ItemStack(VoileItems.ARGILE.get());
        // If m_36054_ on the inventory returns false, the clay goes to m_36176_ instead.
        if (!joueur.m_150109_().m_36054_(argile)) joueur.m_36176_(argile, false);

        travail(monde, pos, 1.0f);
        joueur.m_5661_(Component.m_237115_("voile.etabli.petri"), true);
        VoileAdvancements.award(joueur, "atelier");
        return InteractionResult.CONSUME;
    }

    // Spends one clay to extend the creation's lifetime, capped at SURSIS_MAX ticks
    private InteractionResult prolonge(ServerLevel monde, BlockPos pos, ServerPlayer joueur, ItemStack creation) {
        // Index of the first ARGILE slot, or -1 when there is none; only that slot is charged
        // later.
        int argile = -1;
        Inventory inv = joueur.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(VoileItems.ARGILE.get())) { argile = i; break; }
        }
        if (argile < 0) {
            joueur.m_5661_(Component.m_237115_("voile.etabli.sans_argile"), true);
            monde.m_5594_(null, pos, VoileSounds.UI_DENIED.get(), SoundSource.BLOCKS, 0.6f, 0.9f);
            return InteractionResult.CONSUME;
        }

        // Negative values from CreationManager.resteA are treated as zero by the Math.max calls
        // below.
        long reste = CreationManager.resteA(creation, monde);
        // A creation already at or above SURSIS_MAX is refused before any clay is taken.
        if (reste >= SURSIS_MAX) {
            joueur.m_5661_(Component.m_237110_("voile.etabli.deja_plein",
                    new Object[]{SURSIS_MAX / 20}), true);
            monde.m_5594_(null, pos, VoileSounds.UI_DENIED.get(), SoundSource.BLOCKS, 0.6f, 0.9f);
            return InteractionResult.CONSUME;
        }

        inv.m_8020_(argile).m_41774_(1);
        // New remaining time is the non-negative rest plus SURSIS, capped at SURSIS_MAX; for
        // example, reste 3400 gives min(3600, 3800) = 3600, so only 200 ticks are added.
        long neuf = Math.min((long) SURSIS_MAX, Math.max(0, reste) + SURSIS);
        // The end point is stored as m_46467_ plus neuf under VoileCreationFin in the stack's tag.
        creation.m_41784_().m_128356_("VoileCreationFin", monde.m_46467_() + neuf);

        travail(monde, pos, 1.6f);
        // Reports the ticks actually gained, in seconds; in the example above, (3600 - 3400) / 20
        // = 10.
        joueur.m_5661_(Component.m_237110_("voile.etabli.prolonge",
                new Object[]{(neuf - Math.max(0, reste)) / 20}), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Scales particle counts, dust size and sound pitch by ampleur: 1.0 gives 16 dust and 14 of
     * the second type with pitch 1.1, while 1.6 gives 25 and 22 with pitch 1.19; the third burst
     * stays at 4.
     */
    private void travail(ServerLevel monde, BlockPos pos, float ampleur) {
        // Particles centre on the top face of the block, half a block in from its corner.
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 1.0, z = pos.m_123343_() + 0.5;
        monde.m_8767_(new DustParticleOptions(TEINTE, 1.2f * ampleur),
                x, y, z, (int) (16 * ampleur), 0.30, 0.20, 0.30, 0.01);
        monde.m_8767_(ParticleTypes.f_123809_, x, y + 0.4, z,
                (int) (14 * ampleur), 0.25, 0.25, 0.25, 0.4);
        monde.m_8767_(ParticleTypes.f_123810_, x, y, z, 4, 0.1, 0.2, 0.1, 0.03);
        monde.m_5594_(null, pos, VoileSounds.BLOC_ETABLI.get(), SoundSource.BLOCKS,
                0.9f, 0.95f + 0.15f * ampleur);
    }

    public static class Ame extends BlockEntity {

        /**
         * Number of kneadings done at this block; raised only by compte and read back from the
         * "doses" key.
         */
        private int doses;

        public Ame(BlockPos pos, BlockState state) {
            super(VoileBlockEntities.ETABLI.get(), pos, state);
        }

        public int doses() {
            return doses;
        }

        public void compte() {
            doses++;
            // m_6596_ follows each increment, the same call PilierBlock.Ame makes after changing
            // its saved fields.
            m_6596_();
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Written under "doses" and read from the same key below, so the two strings must stay
            // equal.
            tag.m_128405_("doses", doses);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            doses = tag.m_128451_("doses");
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState suivant, boolean moved) {
        // m_46747_ is called only when state does not match the block of suivant, so a change to
        // another state of this same block skips it.
        if (!state.m_60713_(suivant.m_60734_())) level.m_46747_(pos);
        super.m_6810_(state, level, pos, suivant, moved);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }
}
