/*
 * Handles right-clicks on an altar core on the server side. It checks the four horizontal
 * neighbours, the player's Flux state, the VoileData unlock and ring of the core's chunk, and that
 * no GardienDuSeuil is within SPACING, and only then summons. Without Flux an incomplete altar
 * leaves the click alone; with Flux the click is cancelled and the missing sides are marked.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Autel d'invocation du Gardien du Seuil : un bloc central entouré du même bloc
 * sur ses quatre côtés horizontaux. Un clic droit sur le cœur, Flux actif, dans
 * une zone déverrouillée, invoque le Gardien.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class SeuilAltar {

    /**
     * VEIL colours the summon burst, MISSING the markers over absent sides.
     */
    private static final Vector3f VEIL = new Vector3f(0.29f, 0.06f, 0.33f);
    private static final Vector3f MISSING = new Vector3f(0.78f, 0.18f, 0.16f);

    /** Rayon dans lequel un Gardien déjà présent empêche une nouvelle invocation. */
    private static final double SPACING = 48.0;

    private SeuilAltar() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only the server-side main-hand event acts, so one click is handled once.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ServerLevel level = player.m_284548_();
        BlockPos core = event.getPos();
        if (!level.m_8055_(core).m_60713_(Blocks.f_50074_)) return;

        // A player without the capability counts as Flux off.
        boolean flux = VoileCapabilities.of(player).map(cap -> cap.isFluxActive()).orElse(false);

        if (!isAltar(level, core)) {
            // Structure incomplète : avec le Flux actif, on montre les blocs manquants.
            if (flux) {
                // Only with Flux is the click cancelled; without it the event goes on as normal.
                event.setCanceled(true);
                showMissing(level, core, player);
            }
            return;
        }
        // The refusal goes out with the second argument true, and the event stays uncancelled.
        if (!flux) {
            // Le Flux doit être actif pour invoquer.
            player.m_5661_(Component.m_237115_("voile.altar.needs_flux")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            return;
        }

        // From here the click is consumed whatever the checks below decide.
        event.setCanceled(true);
        VoileData data = VoileData.get(level.m_7654_());
        ChunkPos chunk = new ChunkPos(core);
        // The core's chunk must be unlocked with a ring of at least 1; ring 0 refuses.
        if (!data.isUnlocked(chunk) || data.ring(chunk) < 1) {
            player.m_5661_(Component.m_237115_("voile.altar.wrong_ring")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        // Any GardienDuSeuil within 48 blocks of the core's box blocks another summon.
        if (!level.m_45976_(GardienDuSeuil.class,
                new AABB(core).m_82400_(SPACING)).isEmpty()) {
            player.m_5661_(Component.m_237115_("voile.altar.already")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        summon(level, core, player);
    }

    private static void showMissing(ServerLevel level, BlockPos core, ServerPlayer player) {
        int missing = 0;
        // Uses the same side test as isAltar, so after isAltar fails the count is 1 to 4.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = core.m_121945_(side);
            if (level.m_8055_(at).m_60713_(Blocks.f_50734_)) continue;
            missing++;
            // Each missing side gets 12 markers rising from 0.6 to 2.36 above it in steps of 0.16.
            for (int i = 0; i < 12; i++) {
                level.m_8767_(new DustParticleOptions(MISSING, 1.4f),
                        at.m_123341_() + 0.5, at.m_123342_() + 0.6 + i * 0.16, at.m_123343_() + 0.5,
                        1, 0.12, 0.0, 0.12, 0.0);
            }
        }
        player.m_5661_(Component.m_237110_("voile.altar.incomplete", missing)
                .m_130940_(ChatFormatting.RED), false);
        level.m_5594_(null, core, SoundEvents.f_12018_, SoundSource.BLOCKS, 0.6f, 0.7f);
    }

    private static boolean isAltar(ServerLevel level, BlockPos core) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (!level.m_8055_(core.m_121945_(side)).m_60713_(Blocks.f_50734_)) return false;
        }
        return true;
    }

    private static void summon(ServerLevel level, BlockPos core, ServerPlayer player) {
        level.m_7471_(core, false);
        GardienDuSeuil boss = VoileEntities.GARDIEN.get().m_20615_(level);
        // A failed creation ends the method before any effect or broadcast.
        if (boss == null) return;
        BlockPos feet = core.m_7494_();
        // Centred on the block above the core, yaw turned 180 from the player's so it faces them.
        boss.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                player.m_146908_() + 180f, 0f);
        boss.m_6518_(level, level.m_6436_(feet), MobSpawnType.EVENT, null, null);
        // The core, not the feet, becomes the arena centre; it and the target are set before the
        // boss is added to the level.
        boss.setArenaCenter(core);
        boss.m_6710_(player);
        level.m_7967_(boss);

        level.m_8767_(new DustParticleOptions(VEIL, 3.0f),
                core.m_123341_() + 0.5, core.m_123342_() + 1.5, core.m_123343_() + 0.5,
                200, 2.5, 2.5, 2.5, 0.1);
        level.m_8767_(ParticleTypes.f_123810_, core.m_123341_() + 0.5, core.m_123342_() + 1.5,
                core.m_123343_() + 0.5, 60, 1.5, 1.5, 1.5, 0.12);
        level.m_5594_(null, core, SoundEvents.f_12563_, SoundSource.HOSTILE, 2.0f, 0.7f);
        level.m_5594_(null, core, SoundEvents.f_144103_, SoundSource.HOSTILE, 2.0f, 0.4f);

        // The awakening line names the summoner and goes to every player on the server.
        level.m_7654_().m_6846_().m_240416_(Component.m_237110_("voile.boss.awakened",
                        player.m_5446_(),
                        Component.m_237115_("voile.boss.gardien_du_seuil"))
                .m_130940_(ChatFormatting.GOLD), false);
    }
}
