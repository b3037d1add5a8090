package fr.veldelio.voile.fluid;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Effets concrets des fluides : ce que fait un fluide à qui s'y
 * immerge. Avec leurs caractéristiques distinctes — un fluide à base
 * d'énergie et un ether n'agissent pas pareil.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class FluidEffects {

    /**
     * Keys in the player's persistent data. SOAK counts consecutive ticks spent in the same fluid,
     * SOAKED_IN holds that fluid's id, and TEAR_COOLDOWN counts down between scatters.
     */
    private static final String SOAK = "VoileSoak";
    private static final String SOAKED_IN = "VoileSoakedIn";
    private static final String TEAR_COOLDOWN = "VoileTearCooldown";

    private FluidEffects() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only for ServerPlayer, so only the server
        // updates the counters.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        VoileFluid spec = fluidAt(player);
        /* Le temps d'immersion repart de zéro dès que le fluide change. */
        String previous = player.getPersistentData().m_128461_(SOAKED_IN);
        // Outside any fluid the id is "", so stepping into any fluid counts as a change and soak
        // starts at 0. Outside a fluid the counter keeps rising but is never used.
        String current = spec == null ? "" : spec.id();
        int soak = current.equals(previous)
                ? player.getPersistentData().m_128451_(SOAK) + 1 : 0;
        player.getPersistentData().m_128359_(SOAKED_IN, current);
        player.getPersistentData().m_128405_(SOAK, soak);

        if (spec == null) return;
        // Soak is 0 only on the first tick in a new fluid, so onEnter runs once per entry and
        // always before that tick's apply.
        if (soak == 0) onEnter(player, spec);
        apply(player, spec, soak);
    }

    private static VoileFluid fluidAt(net.minecraft.world.entity.player.Player player) {
        return VoileFluids.specOf(
                player.m_9236_().m_6425_(player.m_20183_()).m_76152_());
    }

    private static void onEnter(ServerPlayer player, VoileFluid spec) {
        player.m_5661_(Component.m_237115_(spec.nameKey())
                .m_130940_(ChatFormatting.AQUA), true);
        if (spec == VoileFluid.SEVE_LUMINESCENTE) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_, 6000, 0, false, true));
        }
        if (spec == VoileFluid.EAU_CENDREE) {
            /* Tous les effets actifs s'éteignent. */
            player.m_21219_();
            player.m_6330_(SoundEvents.f_11772_,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    private static void apply(ServerPlayer player, VoileFluid spec, int soak) {
        // The capability may be missing. Only ICHOR and EAU_CENDREE read it, and both guard
        // against null.
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);

        switch (spec) {
            case ICHOR -> {
                if (energy == null) return;
                // Adds 0.5 per tick, clamped to the max. Once full, the player takes 2.0 damage
                // every 20 ticks instead, including on the entry tick.
                if (energy.getEnergy() < energy.getMaxEnergy()) {
                    energy.setEnergy(Math.min(energy.getMaxEnergy(),
                            energy.getEnergy() + 0.5f));
                    energy.setRegenLock(0);
                    // Synced only every 5th tick to limit packets, so the client value can trail
                    // by up to 4 ticks.
                    if (soak % 5 == 0) VoileNetwork.syncTo(player, energy);
                } else if (soak % 20 == 0) {
                    player.m_6469_(player.m_269291_().m_269425_(), 2.0f);
                }
            }
            case SANG_MAUDIT -> {
                // Fires on the entry tick (soak 0), then every 20 ticks.
                if (soak % 20 == 0) {
                    player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19614_, 60, 0, false, true));
                }
                /* Dans le sang maudit, les malédictions proches se
                   restaurent — un allié, à sa manière. */
                healCursesAround(player);
            }
            case LARME_DU_VIDE -> {
                /* Au plus une dispersion toutes les 60 ticks d'immersion. */
                int cooldown = player.getPersistentData().m_128451_(TEAR_COOLDOWN);
                if (cooldown > 0) {
                    player.getPersistentData().m_128405_(TEAR_COOLDOWN, cooldown - 1);
                    return;
                }
                player.getPersistentData().m_128405_(TEAR_COOLDOWN, 60);
                scatter(player);
            }
            case VIF_ARGENT -> {
                // While sprinting, vertical speed is held at 0.08 or more so the player stays on
                // the surface.
                if (player.m_20142_()) {
                    /* Assez lourd pour marcher dessus à la course. */
                    Vec3 v = player.m_20184_();
                    player.m_20334_(v.f_82479_,
                            Math.max(v.f_82480_, 0.08), v.f_82481_);
                    player.m_183634_();
                    player.f_19864_ = true;
                } else if (soak % 10 == 0) {
                    // The 20-tick effect is re-applied every 10 ticks, so it never lapses while
                    // the player is in and not sprinting.
                    player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_, 20, 3, false, false));
                }
            }
            case GOUDRON_VIVANT -> {
                /* Très épais, puis ça colle... puis ça mord. */
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 20, 2, false, false));
                // No bite during the first 200 ticks, then one every 20 ticks. For example, soak
                // 260 gives 1 + 60/60 = 2.0. The cap of 8.0 is reached at soak 620.
                if (soak > 200 && soak % 20 == 0) {
                    float bite = 1.0f + (soak - 200) / 60f;
                    player.m_6469_(player.m_269291_().m_269425_(),
                            Math.min(bite, 8.0f));
                }
            }
            case SEVE_LUMINESCENTE -> {
                player.m_20095_(); /* éteint le feu */
                // A 100-tick effect renewed every 40 ticks stays on without gaps.
                if (soak % 40 == 0) {
                    player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19607_, 100, 0, false, false));
                }
            }
            case EAU_CENDREE -> {
                /* L'eau cendrée vide et bloque l'énergie. */
                if (energy != null) {
                    // Energy is zeroed and the lock rewritten to 40 on every tick, so the lock
                    // never runs out while immersed.
                    energy.setFluxActive(false);
                    energy.setRegenLock(40);
                    energy.setEnergy(0);
                    if (soak % 10 == 0) VoileNetwork.syncTo(player, energy);
                }
            }
            case OBSIDIENNE_FONDUE -> {
                player.m_20095_(); /* éteint le feu */
                // One stage per 40 ticks, capped at 6: stage 4 (visible particles) at soak 160,
                // stage 6 at 240.
                int stage = Math.min(6, soak / 40);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        40, stage, false, stage >= 4));
                if (stage >= 6) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
                            40, 2, false, true));
                    if (soak % 20 == 0) {
                        player.m_5661_(Component.m_237115_("voile.fluide.petrifie")
                                .m_130940_(ChatFormatting.DARK_GRAY), true);
                    }
                }
            }
            case ETHER -> {
                /* Freine le mouvement, fait flotter et annule la chute. */
                Vec3 v = player.m_20184_();
                // Vertical speed tends to 0.05 upward, since v = 0.6v + 0.02 settles at 0.05. A
                // fall at -1.0 becomes -0.58, then -0.328.
                player.m_20334_(v.f_82479_ * 0.92,
                        v.f_82480_ * 0.6 + 0.02, v.f_82481_ * 0.92);
                player.m_183634_();
                player.f_19864_ = true;
            }
        }
    }

    /** Le sang maudit referme les plaies des malédictions du voisinage. */
    private static void healCursesAround(ServerPlayer player) {
        // Paced by f_19797_ rather than soak. Each matching curse within 8 blocks of the box gets
        // 2.0 per pass.
        if (player.f_19797_ % 20 != 0) return;
        for (fr.veldelio.voile.entity.Curse curse : player.m_284548_().m_6443_(
                fr.veldelio.voile.entity.Curse.class,
                player.m_20191_().m_82400_(8.0), LivingEntity::m_6084_)) {
            curse.m_5634_(2.0f);
        }
    }

    /** La larme de vide disperse le joueur entre 40 et 200 blocs plus
        loin, à la surface. */
    private static void scatter(ServerPlayer player) {
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        // With a factor in [0,1), the distance is 40 + r·160, so from 40 up to 200 blocks.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double distance = 40 + level.f_46441_.m_188500_() * 160;
        // The Y of 0 is only a query column. The height comes from the heightmap, which ignores
        // leaves. The (int) cast truncates toward zero, so -3.7 becomes -3. The column's chunk is
        // loaded first: in an unloaded chunk the heightmap gives the lowest build height.
        BlockPos column = new BlockPos(
                (int) (player.m_20185_() + Math.cos(angle) * distance),
                0,
                (int) (player.m_20189_() + Math.sin(angle) * distance));
        level.m_46745_(column);
        BlockPos landing = level.m_5452_(
                net.minecraft.world.level.levelgen.Heightmap
                        .Types.MOTION_BLOCKING_NO_LEAVES, column);
        // Particles mark the departure point, so they are spawned before moving.
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                40, 0.5, 1.0, 0.5, 0.4);
        // Adding 0.5 centres the player on the landing block.
        player.m_8999_(level, landing.m_123341_() + 0.5, landing.m_123342_(),
                landing.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Dans l'eau cendrée, les malédictions souffrent trois fois plus. */
    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (!(event.getEntity() instanceof fr.veldelio.voile.entity.Curse curse)) return;
        // Client copies are skipped. The fluid is tested at the curse's block position only.
        if (curse.m_9236_().f_46443_) return;
        VoileFluid spec = VoileFluids.specOf(
                curse.m_9236_().m_6425_(curse.m_20183_()).m_76152_());
        if (spec == VoileFluid.EAU_CENDREE) {
            event.setAmount(event.getAmount() * 3.0f);
        }
    }

    /* ------ La vapeur : un nuage qui mord l'énergie ------ */

    /**
     * Les nuages de vapeur de réaction dessèchent la Voile de
     * quiconque s'y trouve. Détection simple : un AreaEffectCloud
     * marqué de notre clé personnalisée.
     */
    @SubscribeEvent
    public static void onVapourTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        // Runs every 10 server ticks. A lock of 40 outlasts that gap, so energy cannot regenerate
        // while the player stays in vapour.
        if (server == null || server.m_129921_() % 10 != 0) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean inVapour = false;
            for (net.minecraft.world.entity.AreaEffectCloud cloud : player.m_284548_()
                    .m_6443_(net.minecraft.world.entity.AreaEffectCloud.class,
                            player.m_20191_().m_82400_(0.5),
                            c -> c.getPersistentData().m_128471_(FluidReactions.VAPEUR))) {
                if (player.m_20270_(cloud) <= cloud.m_19743_()) {
                    inVapour = true;
                    break;
                }
            }
            if (!inVapour) continue;
            final ServerPlayer target = player;
            VoileCapabilities.of(target).ifPresent(e -> {
                // Drains 6 per pass, clamped at 0. At 60 every 10 ticks, a full bar empties in 100
                // ticks.
                e.setEnergy(Math.max(0, e.getEnergy() - 6.0f));
                e.setRegenLock(40);
                VoileNetwork.syncTo(target, e);
            });
            // The message is shown even when the player has no energy capability.
            player.m_5661_(Component.m_237115_("voile.fluide.vapeur")
                    .m_130940_(ChatFormatting.DARK_AQUA), true);
        }
    }
}
