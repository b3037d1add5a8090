/*
 * Altar block whose block entity Ame stores three values: whether a domain is folded in (charge),
 * that domain's colour (teinte), and an engraved style index. The server-side use handler branches
 * on the held item. A PLUME advances the style and copies it into the player's progress, an
 * ESSENCE charges the altar with the player's technique colour, and any other click on a charged
 * altar spends the charge to open a domain for free. After each change the entity calls m_6596_
 * and diffuse. A server-only ticker draws an orbiting halo while the altar is charged. The saved
 * tag and the client update packet carry the same three fields.
 */
package fr.veldelio.voile.block.entity;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.skill.Abilities;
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
 * L'Autel de Domaine : une Plume y fait défiler le style gravé (naturel ou
 * l'une des techniques), une Essence y plie un domaine, et un clic à main
 * nue sur un autel chargé ouvre ce domaine.
 */
public class AutelBlock extends BaseEntityBlock {

    /**
     * Fixed colour that rgb() returns whenever the altar is not charged, so bursts from an
     * uncharged altar use it regardless of teinte.
     */
    private static final Vector3f VIOLET = new Vector3f(0.54f, 0.2f, 0.41f);

    public AutelBlock(BlockBehaviour.Properties properties) {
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
     * No ticker is returned when f_46443_ is set, so tick, and with it the halo, only runs on the
     * other side, where tick also requires a ServerLevel.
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
     * Order matters: PLUME and ESSENCE are handled before the charge test, so holding either one
     * never opens the domain, even on a charged altar.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // PASS, not CONSUME, when the player or level is not the server type or the block entity
        // at pos is not an Ame, so the click is not claimed.
        if (!(player instanceof ServerPlayer joueur) || !(level instanceof ServerLevel monde)
                || !(level.m_7702_(pos) instanceof Ame ame)) {
            return InteractionResult.PASS;
        }
        ItemStack main = player.m_21120_(hand);
        if (main.m_150930_(VoileItems.PLUME.get())) {
            return grave(monde, pos, joueur, main, ame);
        }
        if (main.m_150930_(VoileItems.ESSENCE.get())) {
            return plier(monde, pos, joueur, main, ame);
        }
        // Reached with any other stack, an empty hand included. The charge is cleared before the
        // domain opens, so one Essence pays for exactly one opening.
        if (ame.charge) {
            ame.charge = false;
            ame.m_6596_();
            ame.diffuse(monde);
            eclat(monde, pos, 3.0f, ame.rgb());
            Abilities.openDomainFree(joueur);
            VoileAdvancements.award(joueur, "autel");
            return InteractionResult.CONSUME;
        }
        joueur.m_5661_(Component.m_237115_("voile.autel.vide"), false);
        monde.m_5594_(null, pos, VoileSounds.BLOC_AUTEL.get(), SoundSource.BLOCKS, 0.5f, 1.5f);
        return InteractionResult.CONSUME;
    }

    /** Plie un domaine dans l'autel à partir d'une Essence. */
    private InteractionResult plier(ServerLevel monde, BlockPos pos, ServerPlayer joueur,
                                    ItemStack main, Ame ame) {
        // charge is a single boolean, so a second fold is refused rather than stacked. The Essence
        // is only shrunk past this check, so nothing is spent on refusal.
        if (ame.charge) {
            joueur.m_5661_(Component.m_237115_("voile.autel.deja_charge"), true);
            monde.m_5594_(null, pos, VoileSounds.UI_DENIED.get(), SoundSource.BLOCKS, 0.6f, 0.9f);
            return InteractionResult.CONSUME;
        }
        main.m_41774_(1);
        ame.charge = true;
        // The colour comes from the player who folds, at fold time, and falls back to the field's
        // default when that player has no progress capability. The altar keeps this colour for
        // whoever opens it later.
        ame.teinte = VoileCapabilities.progressOf(joueur)
                .map(p -> p.getTechnique().colour()).orElse(0x8A3468);
        ame.m_6596_();
        ame.diffuse(monde);
        eclat(monde, pos, 2.0f, ame.rgb());
        monde.m_5594_(null, pos, VoileSounds.BLOC_AUTEL.get(), SoundSource.BLOCKS, 1.2f, 0.9f);
        joueur.m_5661_(Component.m_237115_("voile.autel.plie"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Cycles the style through technique count + 1 values: 0 is the natural domain and n selects
     * toutes[n - 1]. The new value is stored both on the altar and in the clicking player's
     * progress.
     */
    private InteractionResult grave(ServerLevel monde, BlockPos pos, ServerPlayer joueur,
                                    ItemStack plume, Ame ame) {
        Technique[] toutes = Technique.all();
        // With, say, 3 techniques the modulus is 4, so successive clicks give 0 → 1 → 2 → 3 → 0.
        ame.style = (ame.style + 1) % (toutes.length + 1);
        ame.m_6596_();
        ame.diffuse(monde);

        Component nom = ame.style == 0 ? Component.m_237115_("voile.autel.style_naturel")
                : Component.m_237115_(toutes[ame.style - 1].domainKey());
        // on consigne le style dans la progression joueur et on y pousse le
        // client via un paquet de synchronisation
        VoileCapabilities.progressOf(joueur).ifPresent(p -> p.setDomainStyle(ame.style));
        // Requires the progress capability. If it is absent, the ifPresent above does nothing, but
        // orElseThrow raises NoSuchElementException here, after ame.style has already changed.
        VoileNetwork.toPlayer(joueur, new PacketSyncProgress(
                VoileCapabilities.progressOf(joueur).orElseThrow()));
        plume.m_41622_(1, joueur, p -> {
        });
        eclat(monde, pos, 1.2f, ame.rgb());
        monde.m_5594_(null, pos, VoileSounds.UI_SCEAU.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        joueur.m_5661_(Component.m_237110_("voile.autel.grave", nom), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Particle burst centred 1.1 above the block's origin at its horizontal middle, with counts
     * scaled by ampleur and truncated by the int cast. At 3.0 it gives 72 dust particles of size
     * 4.5 plus 24 of the second type. At 1.2 it gives 28 and 9. The last call always emits one
     * particle with no spread.
     */
    private static void eclat(ServerLevel monde, BlockPos pos, float ampleur, Vector3f rgb) {
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 1.1;
        double z = pos.m_123343_() + 0.5;
        monde.m_8767_(new DustParticleOptions(rgb, 1.5f * ampleur), x, y, z,
                (int) (24 * ampleur), 0.35, 0.35, 0.35, 0.02);
        monde.m_8767_(ParticleTypes.f_123745_, x, y, z, (int) (8 * ampleur), 0.2, 0.3, 0.2, 0.03);
        monde.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /** Âme de l'autel : domaine plié ou non, et son halo. */
    public static class Ame extends BlockEntity {

        /**
         * True from an Essence fold until the next opening; rgb() and the halo in tick both read
         * it.
         */
        boolean charge;
        /** Teinte (RGB) du domaine plié — selon la technique du joueur. */
        int teinte = 0x8A3468;
        /** 0 = domaine naturel ; n = technique d'indice n - 1. */
        int style;

        public Ame(BlockPos pos, BlockState state) {
            super(VoileBlockEntities.AUTEL.get(), pos, state);
        }

        public boolean charge() {
            return charge;
        }

        public int teinte() {
            return teinte;
        }

        /**
         * Unpacks 0xRRGGBB into 0–1 floats. For example, 0x8A3468 gives 138/255, 52/255 and
         * 104/255 ≈ (0.54, 0.20, 0.41), which equals VIOLET. When uncharged it returns the shared
         * VIOLET instance itself.
         */
        Vector3f rgb() {
            return charge
                    ? new Vector3f(((teinte >> 16) & 0xFF) / 255f, ((teinte >> 8) & 0xFF) / 255f,
                    (teinte & 0xFF) / 255f)
                    : VIOLET;
        }

        /**
         * Incremented on every tick, charged or not, so the halo's phase keeps running across
         * charges.
         */
        private int age;

        /**
         * Every 10 ticks it places three dust points 120° apart on a circle of radius 0.45 around
         * the block centre. The angle advances 0.6 rad between emissions (10 × 0.06), and the
         * height bobs ±0.08 on a separate sine of age.
         */
        void tick(Level level, BlockPos pos) {
            age++;
            if (!charge || !(level instanceof ServerLevel monde)) {
                return;
            }
            // le halo ondule et orbite autour de l'autel
            if (age % 10 == 0) {
                double a = age * 0.06;
                for (int i = 0; i < 3; i++) {
                    double ang = a + i * (2 * Math.PI / 3);
                    monde.m_8767_(new DustParticleOptions(rgb(), 0.9f),
                            pos.m_123341_() + 0.5 + Math.cos(ang) * 0.45,
                            pos.m_123342_() + 1.15 + Math.sin(age * 0.05) * 0.08,
                            pos.m_123343_() + 0.5 + Math.sin(ang) * 0.45,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        /**
         * Passes the current state as both old and new state to m_7260_ with flag 3. It is called
         * after every change to charge, teinte or style in this file.
         */
        void diffuse(ServerLevel monde) {
            monde.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128379_("charge", charge);
            tag.m_128405_("teinte", teinte);
            tag.m_128405_("style", style);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            charge = tag.m_128471_("charge");
            // A tag without "teinte" falls back to the default colour rather than reading 0, which
            // would be black.
            teinte = tag.m_128441_("teinte") ? tag.m_128451_("teinte") : 0x8A3468;
            style = tag.m_128451_("style");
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
