/*
 * Filters every hit on a GardienDuSeuil in phase 3 or later through one hurt listener at lowest
 * priority. A hit passes only when the core is open and the hit is an enhanced strike dealt
 * directly by a ServerPlayer. Anything else is cancelled, and a cancelled enhanced strike is
 * refunded to its player. deflect then plays sparks and a sound, and tells a player attacker what
 * was missing.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.combat.CombatHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Phase 3 du Gardien du Seuil : seul un coup renforcé porté au corps à corps, cœur ouvert,
 * le touche. Tout autre dégât est dévié ; un coup renforcé dévié est remboursé.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class BossEvents {

    private static final Vector3f SPARK = new Vector3f(0.83f, 0.66f, 0.24f);

    private BossEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurtGardien(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof GardienDuSeuil boss) || boss.phase() < 3) return;

        // Counts as enhanced only when the source's m_7639_ and m_7640_ are the same ServerPlayer
        // and CombatHandler reports an enhanced strike for that player.
        boolean enhanced = event.getSource().m_7639_() instanceof ServerPlayer attacker
                && event.getSource().m_7640_() == attacker && CombatHandler.isEnhancedStrike(attacker);

        // Phase finale : seul le coup renforcé, cœur ouvert, porte.
        if (boss.isCoreOpen() && enhanced) return;

        event.setCanceled(true);
        // The pattern variable above only exists inside that expression, so the player is read
        // again here; it stays null for non-player damage.
        ServerPlayer attacker = event.getSource().m_7639_() instanceof ServerPlayer p ? p : null;
        // Reaching this point with an enhanced strike means the core was closed, so the strike is
        // refunded.
        if (enhanced && attacker != null) CombatHandler.refundStrike(attacker);
        deflect(boss, attacker, boss.isCoreOpen());
    }

    private static void deflect(GardienDuSeuil boss, ServerPlayer attacker, boolean coreOpen) {
        ServerLevel level = (ServerLevel) boss.m_9236_();
        level.m_8767_(new DustParticleOptions(SPARK, 1.5f), boss.m_20185_(),
                boss.m_20186_() + 1.6, boss.m_20189_(), 14, 0.5, 0.6, 0.5, 0.05);
        level.m_5594_(null, boss.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0f, 0.6f);
        // Damage without a player source gets only the sparks and the sound.
        if (attacker == null) return;
        // An open core means the player hit without the enhanced strike, so the message names the
        // flux key; a closed core gets the closed notice instead.
        attacker.m_5661_(coreOpen
                ? Component.m_237110_("voile.boss.needs_strike", Component.m_237117_("key.voile.flux"))
                        .m_130940_(ChatFormatting.GOLD)
                : Component.m_237115_("voile.boss.closed").m_130940_(ChatFormatting.DARK_PURPLE), true);
    }
}
