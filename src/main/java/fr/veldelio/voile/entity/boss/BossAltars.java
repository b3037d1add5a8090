/*
 * Turns a right-click on a matching block pattern into a boss summon. The click handler identifies
 * the rite from the clicked block and its four horizontal neighbours. It then checks, in order:
 * active flux, an unlocked chunk of high enough ring, the prerequisite boss already defeated, and
 * no VoileBoss nearby. Only then does it remove the core block and summon. summon places,
 * prepares, targets and reveals a boss with particles and sound. nightBoss maps a ring number to a
 * boss type using the same ring thresholds as the rites.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.world.VoileData;

import java.util.List;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * Les autels de convocation des boss.
 *
 * <p>Un autel est un bloc central entouré, sur ses quatre côtés horizontaux, de blocs de
 * couronne. Un clic droit dessus, flux actif, dans un chunk débloqué d'anneau suffisant et
 * une fois le boss précédent vaincu, consume le bloc central et éveille le boss.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class BossAltars {

    /**
     * Dust colour for the large burst around a freshly summoned boss.
     */
    private static final Vector3f VEIL = new Vector3f(0.29f, 0.06f, 0.33f);

    /** Rayon dans lequel un seul boss peut être éveillé à la fois. */
    private static final double SPACING = 48.0;

    private BossAltars() {}

    /** Boss convoqué, clé de nom, bloc central, bloc de couronne, anneau minimal et boss à vaincre d'abord. */
    private record Rite(RegistryObject<? extends EntityType<? extends Mob>> boss,
                        String nameKey, Block core, Block crown, int minRing, String requires) {}

    /**
     * Each rite requires the boss of the rite before it, and minRing rises 6, 10, 15, 21, 30,
     * matching the steps in nightBoss. The first rite requires gardien_du_seuil, which has no
     * altar in this list. riteAt tests the rites in this order and takes the first match.
     */
    private static final java.util.List<Rite> RITES = java.util.List.of(
            new Rite(VoileEntities.PLEUREUSE_MERE,  "voile.boss.pleureuse_mere",  Blocks.f_50379_,  Blocks.f_50378_,  6,  "gardien_du_seuil"),
            new Rite(VoileEntities.COLLECTIONNEUR,  "voile.boss.collectionneur",  Blocks.f_152490_, Blocks.f_50074_,  10, "pleureuse_mere"),
            new Rite(VoileEntities.AVEUGLE,         "voile.boss.aveugle",         Blocks.f_220857_, Blocks.f_50737_,  15, "collectionneur"),
            new Rite(VoileEntities.ROI_DES_CENDRES, "voile.boss.roi_des_cendres", Blocks.f_50450_,  Blocks.f_50730_,  21, "aveugle"),
            new Rite(VoileEntities.ENVERS,          "voile.boss.envers",          Blocks.f_50723_,  Blocks.f_220863_, 30, "roi_des_cendres")
    );

    // ------------------------------------------------------------------
    // Allumage
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only a server-side call for a ServerPlayer does anything; anything else returns early
        // and leaves the event untouched.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos core = event.getPos();
        Rite rite = riteAt(level, core);
        // With no matching pattern, the click is left alone for normal block behaviour.
        if (rite == null) return;

        // Sans le flux actif, le bloc réagit normalement.
        boolean flux = VoileCapabilities.of(player).map(c -> c.isFluxActive()).orElse(false);
        // Without flux the event is not cancelled, so the block still reacts normally after the
        // hint.
        if (!flux) {
            player.m_5661_(Component.m_237115_("voile.altar.needs_flux")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        // From here on the click is consumed, even if a later check refuses the rite.
        event.setCanceled(true);

        VoileData data = VoileData.get(level.m_7654_());
        ChunkPos chunk = new ChunkPos(core);
        // A locked chunk is refused the same way as a low ring, and the message shows the rite's
        // minRing.
        if (!data.isUnlocked(chunk) || data.ring(chunk) < rite.minRing()) {
            player.m_5661_(Component.m_237110_("voile.altar.ring", rite.minRing())
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        // The prerequisite key also builds the displayed name: "voile.boss." followed by the key.
        if (!data.isBossDefeated(rite.requires())) {
            player.m_5661_(Component.m_237110_("voile.altar.requires",
                    Component.m_237115_("voile.boss." + rite.requires())).m_130940_(ChatFormatting.RED), false);
            return;
        }
        // Any VoileBoss inside the box built from the core and SPACING blocks the rite, so two
        // awakened bosses never stand within that range.
        if (!level.m_45976_(VoileBoss.class, new net.minecraft.world.phys.AABB(core).m_82400_(SPACING)).isEmpty()) {
            player.m_5661_(Component.m_237115_("voile.altar.already").m_130940_(ChatFormatting.RED), false);
            return;
        }

        // L'autel ne sert qu'une fois : le bloc central est retiré.
        level.m_7471_(core, false);
        Mob boss = summon(level, rite.boss().get(), core.m_7494_(), player);
        // A null result from summon stops here, without the server-wide announcement.
        if (boss == null) return;

        // Sent to every player on the server, naming the summoner and the boss.
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237110_("voile.boss.awakened", player.m_5446_(),
                        Component.m_237115_(rite.nameKey())).m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * For each rite the core block must match and all four horizontal neighbours must be its
     * crown; the loop breaks at the first wrong side. Returns null when no rite fits.
     */
    private static Rite riteAt(ServerLevel level, BlockPos core) {
        for (Rite rite : RITES) {
            if (!level.m_8055_(core).m_60713_(rite.core())) continue;
            boolean complete = true;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (!level.m_8055_(core.m_121945_(side)).m_60713_(rite.crown())) { complete = false; break; }
            }
            if (complete) return rite;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Convocation
    // ------------------------------------------------------------------

    /** @return le boss posé, ou {@code null} si le type n'a pu naître. */
    public static Mob summon(ServerLevel level, EntityType<? extends Mob> type, BlockPos feet, ServerPlayer target) {
        // The type's factory may return null, in which case nothing is placed.
        Mob boss = type.m_20615_(level);
        if (boss == null) return null;
        // Centred on the block with x and z plus 0.5, turned 180 degrees from the player's yaw so
        // it faces back toward them, with pitch 0.
        boss.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                target.m_146908_() + 180, 0);
        // Spawn preparation runs with MobSpawnType.EVENT before the entity is added to the level.
        boss.m_6518_(level, level.m_6436_(feet), MobSpawnType.EVENT, null, null);
        // Both boss kinds take their arena centre from feet.m_7495_().
        if (boss instanceof VoileBoss veiled) veiled.setArenaCenter(feet.m_7495_());
        else if (boss instanceof GardienDuSeuil gardien)
            gardien.setArenaCenter(feet.m_7495_());
        // Targets the summoning player; an Envers also receives that player through mirror.
        boss.m_6710_(target);
        if (boss instanceof fr.veldelio.voile.entity.boss.Envers envers) envers.mirror(target);
        level.m_7967_(boss);
        // 200 dust particles of size 3, then 60 more, both centred 1.5 above feet.
        level.m_8767_(new DustParticleOptions(VEIL, 3.0f), feet.m_123341_() + 0.5,
                feet.m_123342_() + 1.5, feet.m_123343_() + 0.5, 200, 2.5, 2.5, 2.5, 0.1);
        level.m_8767_(ParticleTypes.f_123810_, feet.m_123341_() + 0.5, feet.m_123342_() + 1.5,
                feet.m_123343_() + 0.5, 60, 1.5, 1.5, 1.5, 0.12);
        level.m_5594_(null, feet, SoundEvents.f_12563_, SoundSource.HOSTILE, 2.0f, 0.7f);
        return boss;
    }

    // ------------------------------------------------------------------
    // La nuit
    // ------------------------------------------------------------------

    /**
     * Le boss nocturne correspondant à cet anneau : celui du plus haut palier atteint.
     */
    public static EntityType<? extends Mob> nightBoss(int ring) {
        // Checked from the top tier down, so the highest threshold reached wins: ring 17 yields
        // AVEUGLE, and ring 5 or less falls through to GARDIEN. Each registry value is cast to the
        // Mob-bound type callers expect.
        if (ring >= 30) return (EntityType<? extends Mob>) VoileEntities.ENVERS.get();
        if (ring >= 21) return (EntityType<? extends Mob>) VoileEntities.ROI_DES_CENDRES.get();
        if (ring >= 15) return (EntityType<? extends Mob>) VoileEntities.AVEUGLE.get();
        if (ring >= 10) return (EntityType<? extends Mob>) VoileEntities.COLLECTIONNEUR.get();
        if (ring >= 6)  return (EntityType<? extends Mob>) VoileEntities.PLEUREUSE_MERE.get();
        return (EntityType<? extends Mob>) VoileEntities.GARDIEN.get();
    }

}
