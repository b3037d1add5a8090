package fr.veldelio.voile.event;

import fr.veldelio.voile.block.entity.PilierBlock;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.BlackFlash;
import fr.veldelio.voile.combat.CombatHandler;
import fr.veldelio.voile.combat.Panache;
import fr.veldelio.voile.combat.VoileStep;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.guide.VoileGuide;
import fr.veldelio.voile.item.CursedToolItem;
import fr.veldelio.voile.network.PacketOpenTechniqueChoice;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketSyncVoile;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.pact.PactManager;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.progress.XpSources;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.technique.TechniqueEffects;
import fr.veldelio.voile.world.Murmures;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.world.VoileRings;
import fr.veldelio.voile.world.VoileUnlock;
import fr.veldelio.voile.worldevent.DeathLog;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Barrière du Voile : repousse les joueurs hors des chunks verrouillés, ramène les égarés à la connexion, et récompense les éliminations. */
@Mod.EventBusSubscriber(modid = "voile")
public final class VoileBarrierEvents {

    /**
     * A point is only reused as a return point in the dimension where it was recorded.
     */
    private record Anchor(ResourceKey<Level> dimension, Vec3 pos) {}

    private static final Map<UUID, Anchor> SAFE = new HashMap<>();
    private static final Map<UUID, Long> LAST_RESONANCE = new HashMap<>();
    private static final Map<UUID, Long> WALK_START = new HashMap<>();
    private static final Map<UUID, Long> LAST_PUSH = new HashMap<>();
    private static final Map<UUID, Integer> GRIND = new HashMap<>();
    private static final double SAFE_MARGIN = 1.25;
    private static final int GRIND_LIMIT = 8;
    private static final long GRIND_WINDOW = 40L;
    /**
     * Far-past sentinel: now - NEVER is at least 100000, so a first push, walk or resonance never
     * falls inside any window or cooldown.
     */
    private static final long NEVER = -100000L;
    private static final long WALK_DURATION = 60L;
    private static final long WALK_COOLDOWN = 1200L;
    private static final long RESONANCE_COOLDOWN = 20L;
    private static final float RESONANCE_DAMAGE = 4.0F;
    private static final Vector3f VEIL = new Vector3f(0.24F, 0.05F, 0.28F);

    private VoileBarrierEvents() {}

    /** repousse hors des chunks verrouillés, sauf si le Voile est poreux ; jamais les créatifs/spectateurs. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        VoileData data = VoileData.get(player.f_8924_);
        // Exempt players are still anchored, so their last spot stays current if they leave the
        // exemption.
        if (player.m_7500_() || player.m_5833_()) { anchor(player, data); return; }

        ChunkPos pos = player.m_146902_();
        if (data.isUnlocked(pos)) { anchor(player, data); return; }
        // When the veil is porous, no anchor is recorded outside unlocked chunks, so the last one
        // from an unlocked chunk stays in place.
        if (VoileRules.veilPorous()) return; // Voile poreux : on laisse passer
        pushBack(player, data);
    }

    /** renvoie le joueur au dernier point sûr ; après trop de poussées rapprochées, cherche un point plus libre. */
    private static void pushBack(ServerPlayer player, VoileData data) {
        // This returns before the grind counters and the resonance, so time spent inside a walk
        // window neither counts toward GRIND_LIMIT nor hurts.
        if (veilWalk(player)) return; // le Marcheur de voile traverse le revêtement quelques secondes par minute
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        Vec3 safe = safeSpot(player, data);
        long last = LAST_PUSH.getOrDefault(id, NEVER);
        // Pushes closer than 40 ticks apart add to the previous count; a longer gap restarts it at
        // 1. A player pushed on every tick reaches GRIND_LIMIT on the 8th consecutive push.
        int grind = (now - last <= GRIND_WINDOW ? GRIND.getOrDefault(id, 0) : 0) + 1;
        LAST_PUSH.put(id, now);
        GRIND.put(id, grind);
        // The counter is dropped and the anchor itself is replaced, so later pushes also return
        // the player to the freer spot rather than to the old cramped one.
        if (grind >= GRIND_LIMIT) {
            GRIND.remove(id);
            safe = freeSpot(player, data, safe); // change seulement le retour : la résonance, elle, s'applique
            SAFE.put(id, new Anchor(player.m_9236_().m_46472_(), safe));
        }
        // Motion is zeroed before the teleport so momentum cannot carry the player straight back
        // across.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        player.f_19789_ = 0f;

        Long lastR = LAST_RESONANCE.get(id);
        if (lastR != null && now - lastR < RESONANCE_COOLDOWN) return;
        // The timestamp is written before the bite check, so a resonance cancelled by a zero
        // factor still uses up the 20-tick cooldown.
        LAST_RESONANCE.put(id, now);
        // 4 × the skill factor, or 4 when the player has no progress capability. For example, a
        // factor of 0.5 gives 2.
        float bite = RESONANCE_DAMAGE * VoileCapabilities.progressOf(player).map(Skills::resonanceFactor).orElse(1F);
        if (bite <= 0.01F) return; // Résonance annulée : le Voile te repousse, sans mordre
        player.m_6469_(player.m_269291_().m_287287_(), bite);
        player.m_5661_(Component.m_237115_("voile.barrier.resonance").m_130940_(ChatFormatting.DARK_PURPLE), true);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(new DustParticleOptions(VEIL, 2.0F), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.6, 1.0, 0.6, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.AMBIENT, 1.2F, 0.4F);
    }

    /** mémorise la position du joueur comme sûre si elle a une marge libre, ou s'il n'a encore aucun ancrage. */
    private static void anchor(ServerPlayer player, VoileData data) {
        if (hasMargin(player, data) || !SAFE.containsKey(player.m_20148_())) {
            SAFE.put(player.m_20148_(), new Anchor(player.m_9236_().m_46472_(), player.m_20182_()));
        }
    }

    /** vrai si le joueur a ~1,25 bloc d'ouvert dans les quatre diagonales. */
    private static boolean hasMargin(ServerPlayer player, VoileData data) {
        double x = player.m_20185_();
        double z = player.m_20189_();
        // Each corner is 1.25 blocks away on both axes, so standing near an edge fails. At x =
        // 15.5, x + 1.25 = 16.75, which lies in the next chunk.
        return open(data, x - SAFE_MARGIN, z - SAFE_MARGIN) && open(data, x + SAFE_MARGIN, z - SAFE_MARGIN)
                && open(data, x - SAFE_MARGIN, z + SAFE_MARGIN) && open(data, x + SAFE_MARGIN, z + SAFE_MARGIN);
    }

    private static boolean open(VoileData data, double x, double z) {
        // Flooring before >> 4 keeps negative coordinates right: -0.5 floors to -1, and -1 >> 4 is
        // chunk -1.
        return data.isUnlocked(new ChunkPos(Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4));
    }

    /** le point où reposer le joueur : dernier ancrage dans cette dimension, replié sur le spawn sinon. */
    private static Vec3 safeSpot(ServerPlayer player, VoileData data) {
        Anchor a = SAFE.get(player.m_20148_());
        // An anchor saved in another dimension is ignored, and the player goes back to the origin
        // spawn.
        if (a != null && a.dimension() == player.m_9236_().m_46472_()) return a.pos();
        return originSpawn(player, data);
    }

    /** décale l'ancrage de deux blocs s'il y a la place, sinon prend le sol du coin du chunk ; spawn d'origine si le chunk est verrouillé. */
    private static Vec3 freeSpot(ServerPlayer player, VoileData data, Vec3 safe) {
        ServerLevel level = player.m_284548_();
        ChunkPos chunk = new ChunkPos(Mth.m_14107_(safe.f_82479_) >> 4, Mth.m_14107_(safe.f_82481_) >> 4);
        if (!data.isUnlocked(chunk)) return originSpawn(player, data);
        double cx = chunk.m_151390_() + 0.5;
        double cz = chunk.m_151393_() + 0.5;
        // Steps 2 blocks on each axis toward the corner point (cx, cz). If safe x is 20.3 and cx
        // is 16.5, x becomes 18.3. An axis already level with the corner gets signum 0 and does
        // not move.
        Vec3 inward = new Vec3(safe.f_82479_ + Math.signum(cx - safe.f_82479_) * 2.0, safe.f_82480_, safe.f_82481_ + Math.signum(cz - safe.f_82481_) * 2.0);
        EntityDimensions size = player.m_6972_(player.m_20089_());
        // The shifted point is kept only if the player's current bounding box fits there.
        // Otherwise the ground at the chunk corner column is used.
        if (level.m_45756_(player, size.m_20393_(inward))) return inward;
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(chunk.m_151390_(), 0, chunk.m_151393_()));
        return new Vec3(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
    }

    /** Marcheur de voile : pendant la fenêtre, le revêtement s'efface pour le porteur (chaque minute). */
    private static boolean veilWalk(ServerPlayer player) {
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null || (p.stacks(Card.MARCHEUR_DE_VOILE) <= 0 && !Skills.veilWalker(p))) return false;
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        // The cooldown runs from the window start, not its end. If a walk starts at 1000, it lasts
        // through 1060, is refused from 1061 to 2199, and reopens at 2200. That reopening push is
        // already let through.
        long since = now - WALK_START.getOrDefault(id, NEVER);
        if (since <= WALK_DURATION) {
            if (player.f_19797_ % 4 == 0) {
                ((ServerLevel) player.m_9236_()).m_8767_(new DustParticleOptions(VEIL, 1.2F),
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.3, 0.6, 0.3, 0.0);
            }
            return true;
        }
        if (since < WALK_COOLDOWN) return false;
        WALK_START.put(id, now);
        player.m_5661_(Component.m_237115_("voile.card.marcheur.open").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** position sûre de repli : le sol au coin du chunk d'origine. */
    private static Vec3 originSpawn(ServerPlayer player, VoileData data) {
        ChunkPos origin = data.origin();
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(origin.m_151390_(), 0, origin.m_151393_()));
        return new Vec3(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
    }

    /** mort d'un monstre : fragments (×paliers pour les fléaux), XP (scalée au palier si fléau), et compte par grade. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // Runs before the killer and monster checks, so Le Prix costs a card on any player death,
        // whatever the cause.
        losePriceCard(event);
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(event.getEntity() instanceof Monster monster)) return;

        VoileData data = VoileData.get(player.f_8924_);
        int ringAt = data.ring(new ChunkPos(monster.m_20183_()));
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        // Without a progress capability nothing is paid, devour energy included.
        if (p == null) return;
        // Dévoration : le tueur récupère une part de son énergie maximale.
        float devour = Bonuses.devourFraction(p);
        if (devour > 0F) {
            VoileCapabilities.of(player).ifPresent(c -> {
                // Adds a fraction of maximum energy: with a maximum of 100 and a fraction of 0.1,
                // the gain is 10.
                c.setEnergy(c.getEnergy() + c.getMaxEnergy() * devour);
                c.setRegenLock(0);
                VoileNetwork.syncTo(player, c);
            });
        }
        // un fléau qui ne paie pas directement son tueur ne rapporte rien ici
        if (monster instanceof Curse curse && !curse.paysKillerDirectly()) return;
        // Fléau et son palier (null = ordinaire) : tout ce qui suit bénéficie aux deux.
        Menace.EliteTrait eliteTrait = Menace.traitOf(monster);
        boolean elite = eliteTrait != null;
        // The empty string stands for "no trait". The resulting multiplier applies to both
        // fragments and XP.
        float eliteBonus = switch (eliteTrait == null ? "" : eliteTrait.name()) {
            case "RESURGENT" -> 4.5F;
            case "PROFANE", "TENACE" -> 4F;
            case "" -> 1F; // ordinaire
            default -> 3F; // fléau
        };
        if (elite) VoileAdvancements.award(player, "elite"); // jalon : un fléau abattu
        // fragments : butin de l'anneau × grade, bonus passifs et outil maudit, le tout × bonus de fléau
        int burned = monster instanceof Curse curse ? Math.max(1, 5 - curse.grade()) : 1;
        int passive = Bonuses.fragmentBonus(p);
        int pickUp = CursedToolItem.heldBy(player) != null ? Skills.cursedFragments(p) : 0;
        int base = VoileRings.fragmentDrop(ringAt) * burned + passive + pickUp;
        // Example: drop 3 × burned 4 + passive 1 = 13. With PROFANE that becomes 52, and a panache
        // of 1.2 gives round(62.4) = 62 fragments.
        int amount = Math.round(base * eliteBonus); // le fléau casse en gros fragments
        // Panache : joue sur le butin comme sur l'XP
        float panache = Panache.gainFactor(player);
        p.addFragments(Math.round(amount * VoileRules.drops() * panache));
        XpSources.firstKill(player, p, monster);
        XpSources.streak(player);
        float scale = Menace.scaleOf(monster);
        if (elite) XpSources.eliteBounty(player, scale);
        if (player.m_21223_() <= player.m_21233_() * 0.25F) XpSources.peril(player, scale);
        // grades d'exorcisme
        int xp;
        if (monster instanceof Curse curse) {
            p.addGradeKill(curse.grade());
            xp = curse.voileXp() + ringAt * 2;
        } else {
            // 5 + round(m_21233_ / 4) + 2 × ring. A value of 20 in ring 3 gives 5 + 5 + 6 = 16.
            xp = 5 + Math.round(monster.m_21233_() / 4F) + ringAt * 2; // ordinaire
        }
        // With a scale of 0.5 this is 2.1, so 16 XP with every other factor at 1 becomes
        // round(33.6) = 34.
        float echelle = 1f + 2.2f * Menace.scaleOf(monster);              // le palier amplifie la montée
        float alliance = CursedToolItem.heldBy(player) != null ? VoileRules.cursedToolXp() : 1f;
        Leveling.grant(player, Math.round(xp * eliteBonus * alliance * echelle * panache));
        ContractBoard.onKill(player, p, monster, ringAt);
        PactManager.onKill(player, p, monster);
    }

    /** avec Le Prix, chaque MORT retire une carte au hasard (jamais elle-même) — revers de la puissance payée. */
    private static void losePriceCard(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null || progress.stacks(Card.LE_PRIX) <= 0) return;
        List<Card> others = new ArrayList<>(progress.getCards().keySet());
        // Le Prix can never be lost. If it is the only card, nothing is removed. The pick is
        // uniform across card types, whatever their stack counts.
        others.remove(Card.LE_PRIX);
        if (others.isEmpty()) return;
        Card lost = others.get(player.m_217043_().m_188503_(others.size()));
        progress.removeCard(lost);
        player.m_5661_(Component.m_237110_("voile.card.lost", Component.m_237115_(lost.nameKey()))
                .m_130940_(ChatFormatting.DARK_RED), false);
    }

    /** si un joueur (hors créatif/spectateur) se trouve dans un chunk verrouillé, le ramène au spawn sûr et l'y ancre. */
    private static void rescueOutside(ServerPlayer player) {
        if (player.m_7500_() || player.m_5833_()) return;
        VoileData data = VoileData.get(player.f_8924_);
        if (data.isUnlocked(player.m_146902_())) return;
        BlockPos safe = data.safeSpawn(player.m_284548_());
        player.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0; // pas de dégâts de chute après le retour
        // ces coordonnées neuves deviennent le point tenable ; l'anti-acharnement repart de zéro.
        SAFE.put(player.m_20148_(), new Anchor(player.m_9236_().m_46472_(), player.m_20182_()));
        GRIND.remove(player.m_20148_());
    }

    /** à la connexion : ramène l'égaré, synchronise l'état et propose le choix de technique si besoin. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        rescueOutside(player);
        // synchroniser l'état du Voile à chaque connexion
        VoileNetwork.toPlayer(player, new PacketSyncVoile(VoileData.get(player.f_8924_)));
        Leveling.refresh(player);
        VoileGuide.giveOnce(player); // le guide n'est donné qu'une fois
        VoileCapabilities.progressOf(player).ifPresent(p -> {
            Leveling.ensureOffer(player, p);
            VoileNetwork.toPlayer(player,
                    new PacketSyncProgress(p));
        });
        // Au tick suivant : ouvrir le choix de technique si le joueur n'en a pas encore.
        player.f_8924_.execute(() -> {
            if (player.m_9232_()) return;
            VoileCapabilities.progressOf(player).ifPresent(p -> {
                if (p.getTechnique() == Technique.NONE) {
                    VoileNetwork.toPlayer(player,
                            new PacketOpenTechniqueChoice());
                }
            });
        });
    }

    /** à la réapparition : ramène l'égaré et rafraîchit sa progression. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        rescueOutside(player);
        Leveling.refresh(player);
        VoileCapabilities.progressOf(player).ifPresent(p ->
                VoileNetwork.toPlayer(player,
                        new PacketSyncProgress(p)));
    }

    /** vide les états en mémoire à l'arrêt du serveur. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These maps are static, so without clearing they would carry over into a later server
        // started in the same JVM.
        SAFE.clear();
        LAST_RESONANCE.clear();
        WALK_START.clear();
        LAST_PUSH.clear();
        GRIND.clear();
        // les caches des systèmes de combat/effets ne survivent pas à un arrêt
        CombatHandler.clear();
        VoileStep.clear();
        TechniqueEffects.clear();
        BlackFlash.clear();
        CurseSpawns.clearWards();
        XpSources.clear();
        VoileUnlock.clear();
        DeathLog.clear();
        PilierBlock.Ame.clear();
        Panache.clear();
        PactManager.clear();
        Murmures.clear();
    }

    /** fragments portés par le joueur. */
    public static int fragmentsOf(ServerPlayer player) {
        return VoileCapabilities.progressOf(player).map(IVoileProgress::getFragments).orElse(0);
    }
}
