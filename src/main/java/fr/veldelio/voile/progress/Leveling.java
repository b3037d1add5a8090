package fr.veldelio.voile.progress;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;

/** Applies XP, rolls upward level-ups, and queues card draws and stat/skill points. */
public final class Leveling {
    /** Gold used by the level-up flash. */
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);
    /** Points de statistiques gagnés par niveau. */
    public static final int POINTS_PER_LEVEL = 3;
    private Leveling() {}

    /** XP needed to advance from {@code level} to {@code level + 1}. */
    public static int xpForNext(int level) {
        // Worked numbers at scale 1.0: level 1 needs 100 and level 10 needs 3548 (10^1.55 ≈
        // 35.48). The cast truncates. Level 0 needs 0, so any XP lifts it at once. The scale must
        // keep this above zero, or the loop in grant never ends.
        double base = 100.0 * Math.pow(level, 1.55);
        return (int) (base * VoileConfig.CFG.xpCurveScale.get());
    }

    public static int skillPointsFor(int level) {
        int base = VoileConfig.CFG.skillPointsPerLevel.get();
        int every = VoileConfig.CFG.skillPointsBonusEvery.get();
        // With every = 5, levels 5, 10, 15… give base + 1. Setting every to 0 or less turns the
        // bonus off.
        return base + (every > 0 && level % every == 0 ? 1 : 0);
    }

    /** Add raw XP and roll any level-ups. */
    public static void grant(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) return;

        // Skill and bonus multipliers, plus the world's XP rate, scale XP gain.
        float mul = (1f + Skills.xpBonus(p)) * Bonuses.xpFactor(p)
                * VoileRules.xpRate();
        // Each grant adds at least 1 XP, even when the multipliers round it to zero (amount 1 ×
        // 0.4 → 1).
        p.setXp(p.getXp() + Math.max(1, Math.round(amount * mul)));

        boolean leveledAny = false;
        // One grant can roll several levels. Each pass subtracts the cost of the current level
        // before incrementing. Skill points are then counted for the new level.
        while (p.getXp() >= xpForNext(p.getLevel())) {
            p.setXp(p.getXp() - xpForNext(p.getLevel()));
            p.setLevel(p.getLevel() + 1);
            p.setStatPoints(p.getStatPoints() + POINTS_PER_LEVEL);
            p.addSkillPoints(skillPointsFor(p.getLevel()));
            // At least one card draw per level, more if bonuses grant extra draws.
            p.setPendingDraws(p.getPendingDraws() + Math.max(1, Bonuses.extraDrawsPerLevel(p)));
            leveledAny = true;
        }
        // This runs on every grant, not only after a level-up. award() skips accomplishments that
        // are already done.
        fr.veldelio.voile.progress.VoileAdvancements.level(player, p.getLevel());
        if (leveledAny) onLevelUp(player, p);
        // This runs before the sync, so the packet carries any offer rolled here.
        ensureOffer(player, p);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
    }

    /**
     * Attributes are refreshed first, then energy and health are refilled to the new maxima.
     */
    private static void onLevelUp(ServerPlayer player, IVoileProgress p) {
        StatAttributes.apply(player, p);                       // refresh HP etc. at the new point totals
        VoileCapabilities.of(player).ifPresent(e -> {
            e.setMaxEnergy(Bonuses.maxEnergy(p));
            e.setEnergy(e.getMaxEnergy());                     // refill energy to the new max
        });
        player.m_21153_(player.m_21233_());

        ServerLevel level = (ServerLevel) player.m_9236_();
        // Gold dust around the body…
        level.m_8767_(new DustParticleOptions(GOLD, 2.0f), player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 60, 0.6, 1.2, 0.6, 0.03);
        // …and a second burst of particles.
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                25, 0.4, 1.0, 0.4, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** Roll a fresh draw if there are pending draws and no live offer. */
    public static void ensureOffer(ServerPlayer player, IVoileProgress p) {
        // Only one offer is live at a time. Pending draws wait until the current offer is cleared.
        if (p.getPendingDraws() <= 0 || !p.getOffer().isEmpty()) return;
        List<Card> offer = CardPool.draw(p, player.m_217043_(), VoileData.get(player.f_8924_).isAscended());
        // Zeroing the draws means the exhausted message shows once, instead of on every later
        // grant.
        if (offer.isEmpty()) {
            // Nothing left to draw: drop all pending draws.
            p.setPendingDraws(0);
            player.m_5661_(Component.m_237115_("voile.card.exhausted").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        p.setOffer(offer);
    }

    /** Re-apply stat attributes and rescale energy to the current max. */
    public static void refresh(ServerPlayer player) {
        // No level-up effects and no progress sync here. Energy keeps its fill fraction instead of
        // being refilled.
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) return;
        StatAttributes.apply(player, p);
        VoileCapabilities.of(player).ifPresent(e -> {
            float max = Bonuses.maxEnergy(p);
            if (e.getMaxEnergy() != max) {
                // Keeps the fill fraction: 30 of 60 becomes 40 of 80. The floor of 1 avoids
                // dividing by a zero max.
                float ratio = e.getEnergy() / Math.max(1f, e.getMaxEnergy());
                e.setMaxEnergy(max);
                e.setEnergy(max * ratio);
            }
        });
    }
}
