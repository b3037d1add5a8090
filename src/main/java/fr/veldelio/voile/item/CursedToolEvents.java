/*
 * Reshapes the damage that players deal while holding a CursedToolItem in the main hand, and
 * tracks kills for SLAUGHTERDEMON. onHurt adds stat-based scaling, skill bonuses and a per-tool
 * effect, then writes the new amount back to the event. onKill applies skill lifesteal and raises
 * the kill counter that onHurt later reads through stacks. The two slaughter maps are static,
 * shared by all players, keyed by UUID, and emptied when the server stops. Two static queries let
 * other code ask whether ISOH or JBB is held.
 */
package fr.veldelio.voile.item;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.CombatHandler;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.skill.Skills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Dispatch de tous les effets d'outils maudits. */
@Mod.EventBusSubscriber(modid = "voile")
public final class CursedToolEvents {

    private CursedToolEvents() {}

    /**
     * BLOOD colours the CROW lifesteal dust and the slaughter kill burst; SPARK colours the
     * KAMUTOKE hit dust.
     */
    private static final Vector3f BLOOD = new Vector3f(0.77f, 0.16f, 0.20f);
    private static final Vector3f SPARK = new Vector3f(0.62f, 0.80f, 1.0f);

    // ---------- Dégâts ----------
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only hits whose m_7639_ is a ServerPlayer get past this line.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        // The source's m_7640_ must be that same player; when the two differ, the event amount is
        // left untouched.
        if (event.getSource().m_7640_() != player) return;
        // This is the same main-hand stack that heldBy reads, so its rank matches the tool found
        // below.
        ItemStack stack = player.m_21205_();
        CursedTool tool = CursedToolItem.heldBy(player);
        if (tool == null) return;
        // Without the progress capability no bonus is applied, not even the base scaling.
        IVoileProgress prog = VoileCapabilities.progressOf(player).orElse(null);
        if (prog == null) return;

        LivingEntity target = event.getEntity();
        ServerLevel level = player.m_284548_();
        float dmg = event.getAmount();

        // Bonus selon la stat de l'outil ; avec la compétence adéquate, l'outil en main
        // secondaire compte pour moitié.
        float rankScale = CursedToolRank.scalingFactor(stack) + Skills.cursedScaling(prog);
        // The skill value is added to the rank factor, not multiplied into it: a stat of 20,
        // perPoint 0.1, rank 2 (factor 1.36) and a skill scaling of 0 add 20 × 0.1 × 1.36 = 2.72.
        dmg += prog.getStat(tool.scaling()) * tool.perPoint() * rankScale;
        // The off-hand tool counts at half weight and uses only its own rank factor, without the
        // skill scaling bonus.
        if (Skills.cursedOffhand(prog)
                && player.m_21206_().m_41720_() instanceof CursedToolItem off) {
            dmg += prog.getStat(off.tool().scaling()) * off.tool().perPoint() * 0.5f
                    * CursedToolRank.scalingFactor(player.m_21206_());
        }
        // The flat bonus is added before the multiplier, so the skill multiplier scales the event
        // damage, both scaling bonuses and this flat amount together.
        dmg += Skills.cursedFlat(prog);
        dmg *= Skills.cursedDamage(prog);

        // The per-tool effects run after every generic bonus, so NANAMI and SLAUGHTERDEMON
        // multiply the full total. The DRAGONBONE bonus is added after the skill multiplier and is
        // not scaled by it.
        switch (tool) {
            case NANAMI -> {
                // 25 % de chance : coup critique ×1.7.
                if (player.m_217043_().m_188501_() < 0.25f) {
                    // For example, 10 damage becomes 17.
                    dmg *= 1.7f;
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_,
                            SoundSource.PLAYERS, 0.9f, 0.8f);
                    level.m_8767_(ParticleTypes.f_123797_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                            target.m_20189_(), 14, 0.3, 0.3, 0.3, 0.3);
                }
            }
            case SSK -> {
                // Marque la cible pour percer sa garde.
                CombatHandler.markPierce(target);
                level.m_8767_(ParticleTypes.f_123746_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                        target.m_20189_(), 8, 0.2, 0.3, 0.2, 0.02);
            }
            case ISOH -> {
                // Purge les effets de la cible, l'affaiblit et lui fait perdre sa cible.
                target.m_21219_();
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true));
                // Only Mob instances have their target cleared; player targets are only purged and
                // given the effect.
                if (target instanceof Mob mob) {
                    mob.m_6710_(null);
                }
                level.m_8767_(ParticleTypes.f_123810_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 18, 0.3, 0.4, 0.3, 0.06);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_144242_,
                        SoundSource.PLAYERS, 0.8f, 1.4f);
            }
            case KAMUTOKE -> {
                level.m_8767_(new DustParticleOptions(SPARK, 1.4f),
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7,
                        target.m_20189_(), 10, 0.3, 0.4, 0.3, 0.05);
                // Étincelle : 20 % chance d'appeler un éclair sur la cible, si elle est à ciel ouvert.
                if (player.m_217043_().m_188501_() < 0.2f && level.m_45527_(target.m_20183_())) {
                    // The bolt is made only when the 20 % roll passes and m_45527_ holds at the
                    // target's position; if the factory returns null, nothing spawns.
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                        // The owner and flag are set before m_7967_ adds the bolt, so both are in
                        // place when it enters the level.
                        bolt.m_20879_(player);
                        bolt.m_20874_(false);
                        level.m_7967_(bolt);
                    }
                }
            }
            // A player.m_21233_() of 40 adds 2.4 on top of the multiplied damage.
            case DRAGONBONE -> {
                // Bonus selon les PV max de l'attaquant.
                dmg += player.m_21233_() * 0.06f;
            }
            // Damage is not changed here; only energy is restored.
            case HITEN -> hiten(player);
            // With 8 stacks the damage is multiplied by 1.4; when the kill window has lapsed,
            // stacks returns 0 and the factor is 1.
            case SLAUGHTERDEMON -> dmg *= 1.0f + stacks(player) * 0.05f;
            case CROW -> {
                // Vampirisme : rend 12 % des dégâts, au plus 4 PV.
                player.m_5634_(Math.min(4f, dmg * 0.12f));
                level.m_8767_(new DustParticleOptions(BLOOD, 1.1f),
                        player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                        6, 0.3, 0.4, 0.3, 0.01);
            }
            // Any other tool, such as JBB or NAGINATA, gets only the generic bonuses.
            default -> {}
        }
        event.setAmount(dmg);
    }

    /** Hiten : chaque coup rend 4 points d'énergie occulte. */
    private static void hiten(ServerPlayer player) {
        ICursedEnergy ce = VoileCapabilities.of(player).orElse(null);
        if (ce == null) return;
        // The energy is clamped to the maximum, so a player at full energy gains nothing. The sync
        // then pushes the new value to that player.
        ce.setEnergy(Math.min(ce.getMaxEnergy(), ce.getEnergy() + 4f));
        VoileNetwork.syncTo(player, ce);
    }

    // ---------- Massacre : cumul de kills ----------
    private static final Map<UUID, Integer> SLAUGHTER_STACKS = new HashMap<>();
    /**
     * SLAUGHTER_TIME holds the game time of the last counted kill. The window is measured in
     * ticks, and the stack count never goes above SLAUGHTER_MAX.
     */
    private static final Map<UUID, Long> SLAUGHTER_TIME = new HashMap<>();
    private static final long SLAUGHTER_WINDOW = 200L; // 10 s
    private static final int SLAUGHTER_MAX = 8;

    private static int stacks(ServerPlayer player) {
        // An expired counter is removed here, but its time entry stays until the next kill
        // overwrites it. With a last kill at 1000, a read at 1200 still counts, while a read at
        // 1201 resets.
        Long last = SLAUGHTER_TIME.get(player.m_20148_());
        if (last == null || player.m_9236_().m_46467_() - last > SLAUGHTER_WINDOW) {
            SLAUGHTER_STACKS.remove(player.m_20148_());
            return 0;
        }
        return SLAUGHTER_STACKS.getOrDefault(player.m_20148_(), 0);
    }

    // ---------- Mort : lifesteal + compteur ----------
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKill(LivingDeathEvent event) {
        // Being LOWEST priority, this listener runs after the handlers registered at higher
        // priorities.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        CursedTool tool = CursedToolItem.heldBy(player);
        // Lifesteal needs any cursed tool in the main hand and a positive whole-number drain from
        // the skill.
        if (tool != null) {
            // Vol de vie à l'élimination, via la compétence.
            VoileCapabilities.progressOf(player).ifPresent(p -> {
                int drain = Skills.cursedLifesteal(p);
                if (drain > 0) player.m_5634_(drain);
            });
        }
        if (CursedToolItem.heldBy(player) == CursedTool.SLAUGHTERDEMON) {
            UUID id = player.m_20148_();
            long now = player.m_9236_().m_46467_();
            // Reading through stacks first means an expired counter restarts at 1 instead of
            // resuming. Three live stacks become 4, and the count stays at 8 once reached.
            int s = stacks(player);
            SLAUGHTER_STACKS.put(id, Math.min(SLAUGHTER_MAX, s + 1));
            // Each kill refreshes the time, so the 200-tick window slides from the most recent
            // kill.
            SLAUGHTER_TIME.put(id, now);
            player.m_284548_().m_8767_(new DustParticleOptions(BLOOD, 1.6f),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    12, 0.4, 0.6, 0.4, 0.02);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static and would otherwise carry counters from one server run into the next
        // one started in the same process.
        SLAUGHTER_STACKS.clear();
        SLAUGHTER_TIME.clear();
    }

    /** Vrai si le joueur tient Isoh, qui bloque sa propre technique. */
    public static boolean blocksOwnTechnique(ServerPlayer player) {
        return CursedToolItem.heldBy(player) == CursedTool.ISOH;
    }

    /** Bonus de Black Flash accordé par JBB. */
    public static float blackFlashBonus(LivingEntity attacker) {
        return CursedToolItem.heldBy(attacker) == CursedTool.JBB ? 0.08f : 0f;
    }
}
