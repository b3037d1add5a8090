/*
 * Runs one bastion on the server as a state machine over floor, pendingFloor, trial and finished,
 * driven by tick() with the non-spectator players found inside the tower's box. While floor is -1
 * it waits for a player to step into pendingFloor's box, and checkPending then calls enter, which
 * seals that floor's gate, spawns the floor's mobs and shows the boss bar. Each active tick the
 * trial's rule decides when clearFloor runs: it rewards everyone inside, reopens gates and
 * advances pendingFloor, or calls complete on the top floor. The spawned list is shared by
 * spawning, progress, broadcasting and reset. After more than RESET_DELAY consecutive empty ticks,
 * tick resets the tower and returns false so TowerManager disposes of it and drops it.
 */
package fr.veldelio.voile.tower;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketJuice;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketTowerState;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.skill.Skills;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Bastion en cours : ses etages, ses epreuves, son gardien.
 * Multijoueur : tant qu'un heritier reste dedans, la tour vit.
 */
public class TowerInstance {

    /** Les epreuves d'un etage. */
    public enum Trial { ARENE, HORDE, ELITE, GARDIEN, ASSAUT }

    /** Ticks d'inactivite avant la remise a zero (15 s). */
    private static final int RESET_DELAY = 300;
    /** Periode (ticks) de re-verification du marchand. */
    private static final int MERCHANT_CHECK = 100;

    private final TowerSite site;
    private final ServerLevel level;
    private final BlockPos base;
    /**
     * One boss bar per instance; audience() keeps its viewers equal to the players currently
     * inside during a trial.
     */
    private final ServerBossEvent bar;

    /**
     * Mobs of the current trial. Dead or removed entries are pruned on each active tick, so an
     * empty list means the trial's mobs are gone.
     */
    private final List<Mob> spawned = new ArrayList<>();
    /** Etage courant (-1 : hors epreuve). */
    private int floor = -1;
    /** Prochain palier a ouvrir (sa porte se scelle quand un heritier y entre). */
    private int pendingFloor = 1;
    /**
     * Only meaningful while floor >= 0; clearFloor puts it back to ARENE between floors.
     */
    private Trial trial = Trial.ARENE;
    /** Ticks restants (horde) ou avant la prochaine vague (assaut). */
    private int timer;
    /**
     * HORDE refills this to 60 each time it reaches zero. ASSAUT fires its second wave when it
     * reaches exactly 0 and keeps counting below zero afterwards, and a negative value is what
     * marks that wave as already sent.
     */
    private int waveTimer;
    /** Tour entierement tombee. */
    private boolean finished;

    /** Compteur d'inactivite. */
    private int idle;

    /**
     * RGB components in the 0..1 range: VEIL tints the dust at each spawn, and GOLD tints the
     * burst above the summit on completion.
     */
    private static final Vector3f VEIL = new Vector3f(0.29f, 0.06f, 0.33f);
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);

    public TowerInstance(TowerSite site, ServerLevel level, BlockPos base) {
        this.site = site;
        this.level = level;
        this.base = base;
        this.bar = new ServerBossEvent(title(), BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.NOTCHED_10);
        // The bar starts hidden and only appears once enter() starts a trial.
        this.bar.m_8321_(false);
    }

    public TowerSite site() { return site; }
    public boolean finished() { return finished; }

    /**
     * Climbable floors run from 1 to floors()-1, hence that denominator; the floor is clamped to 1
     * so the title still reads sensibly between trials, when floor is -1.
     */
    private Component title() {
        return Component.m_237110_("voile.tower.title",
                site.tier(), Math.max(1, floor), site.floors() - 1);
    }

    /**
     * Returns false only after a reset, asking the manager to drop this instance. Order matters:
     * merchant check, then finished-tower idling, then empty-tower idling, then waiting for an
     * entry, and only then the running trial.
     */
    public boolean tick() {
        List<ServerPlayer> inside = playersInside();

        // Le marchand est re-assure regulierement des qu'un heritier est dans la tour,
        // meme sans etage ouvert.
        if (level.m_46467_() % MERCHANT_CHECK == 0 && !inside.isEmpty()) {
            BastionMerchants.ensure(level, site, base);
        }

        // A finished tower runs no trial logic; it just lingers until it has been empty long
        // enough to reset.
        if (finished) {
            if (inside.isEmpty()) {
                bar.m_8321_(false);
                // The pre-increment means the reset happens on the 301st consecutive empty tick.
                if (++idle > RESET_DELAY) { reset(); return false; }
            } else {
                idle = 0;
            }
            return true;
        }

        // Emptied mid-trial: the mobs stay and the gate stays sealed until the player returns,
        // unless the idle delay runs out and reset() removes everything.
        if (inside.isEmpty()) {
            bar.m_8321_(false);
            if (++idle > RESET_DELAY) { reset(); return false; }
            return true;
        }
        // Back inside during a floor's trial, the bar shows again.
        if (idle > 0 && floor >= 0) bar.m_8321_(true);
        idle = 0;

        if (floor < 0) {
            // Personne dans un etage : on attend un heritier devant le prochain palier.
            checkPending();
            broadcast(inside);
            return true;
        }

        // The audience is synced before the trial logic, so clearFloor and the bar update reach
        // exactly the current players.
        audience(inside);
        spawned.removeIf(m -> m == null || m.m_213877_() || !m.m_6084_());

        switch (trial) {
            // HORDE is survived, not killed: clearing happens when timer runs out, and the break
            // skips a wave on that tick. Waves of 2 + tier mobs come every 60 ticks, the first
            // after 20, so tier 2 gives 4 mobs per wave.
            case HORDE -> {
                timer--;
                if (timer <= 0) { clearFloor(inside); break; }
                if (--waveTimer <= 0) { waveTimer = 60; spawnWave(2 + site.tier(), 1.0f); }
            }
            case ASSAUT -> {
                // enter already sent the first wave and set waveTimer to 90. The second wave comes
                // 90 ticks later at a fixed health scale of 1.1, so killing the first wave early
                // still means waiting for and killing the second.
                if (--waveTimer == 0) spawnWave(3 + site.tier(), 1.1f);
                if (spawned.isEmpty() && waveTimer < 0) clearFloor(inside);
            }
            default -> {
                // ARENE, ELITE and GARDIEN clear when every spawned mob is gone; if no mob could
                // be created, the floor clears at once.
                if (spawned.isEmpty()) clearFloor(inside);
            }
        }

        // clearFloor may just have set floor to -1; complete() has already hidden the bar when
        // finished.
        if (floor >= 0) {
            bar.m_6456_(title());
            bar.m_142711_(progress());
        } else if (!finished) {
            bar.m_8321_(false);
        }
        broadcast(inside);
        ambience();
        return true;
    }

    /**
     * Example with floors() = 6, so steps = 5: floor 3 cleared gives (2 + 1) / 5 = 0.6, and floor
     * 2 of a horde with half its timer left gives (1 + 0.5) / 5 = 0.3.
     */
    private float progress() {
        // Monte de 0 (pied de la tour, floor=1) a 1 (sommet franchi).
        int steps = Math.max(1, site.floors() - 1);
        if (trial == Trial.HORDE) {
            return ((floor - 1) + (1.0f - (float) timer / hordeLength())) / steps;
        }
        return ((floor - 1) + (spawned.isEmpty() ? 1.0f : 0.0f)) / steps;
    }

    /**
     * Tier 1 gives 620 ticks, tier 3 gives 860.
     */
    private int hordeLength() { return 500 + site.tier() * 120; }

    /** Un heritier vient d'entrer dans l'etage : l'epreuve commence. */
    private void enter(int index, List<ServerPlayer> inside) {
        // Called only from checkPending with pendingFloor; the mob counts and multipliers below
        // grow with both tier and floor index.
        floor = index;
        trial = trialFor(index);
        spawned.clear();
        // La porte de l'etage se scelle derriere l'heritier.
        TowerBuilder.closeGate(level, site.gatePlane(base, index));

        bar.m_8321_(true);
        bar.m_6456_(title());

        // Health multiplier grows by 0.18 per floor: floor 3 gives 1.54.
        float depth = 1.0f + index * 0.18f;
        switch (trial) {
            case HORDE -> { timer = hordeLength(); waveTimer = 20; }
            case ASSAUT -> { spawnWave(3 + site.tier(), depth); waveTimer = 90; }
            case ARENE -> spawnWave(4 + site.tier() * 2, depth);
            // Example at tier 2 on floor 3: 2.5 + 1.2 + 1.2 = 4.9 times base health.
            case ELITE -> spawnElite(2.5f + site.tier() * 0.6f + index * 0.4f);
            case GARDIEN -> {
                // The guardian gets a larger multiplier plus an escort wave; all of them must die
                // before the floor clears.
                spawnElite(5.0f + site.tier() * 1.5f + index * 0.5f);
                spawnWave(3 + site.tier(), depth);
            }
            default -> { }
        }

        // Each player inside at the moment of entry gets the trial name on the action bar and a
        // PacketJuice effect at their position.
        for (ServerPlayer p : inside) {
            p.m_5661_(
                    Component.m_237115_("voile.dungeon.trial." + trial.name().toLowerCase(Locale.ROOT))
                            .m_130940_(ChatFormatting.GOLD), true);
            VoileNetwork.toPlayer(p,
                    new PacketJuice((byte) 5, 1.0f,
                            p.m_20185_(), p.m_20186_(), p.m_20189_()));
        }
        BlockPos c = site.floorCentre(base, index);
        level.m_5594_(null, c, SoundEvents.f_11859_,
                SoundSource.HOSTILE, 1.6f, 0.8f);
        level.m_5594_(null, c, SoundEvents.f_215762_,
                SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    /**
     * Used both to start a floor and to tell clients which trial the pending floor holds. The top
     * floor is always GARDIEN; the others cycle by index mod 4, so 1 is ASSAUT, 2 HORDE, 3 ELITE,
     * 4 ARENE and 5 ASSAUT again.
     */
    private Trial trialFor(int index) {
        if (site.isTop(index)) return Trial.GARDIEN;
        return switch (index % 4) {
            case 1 -> Trial.ASSAUT;
            case 2 -> Trial.HORDE;
            case 3 -> Trial.ELITE;
            default -> Trial.ARENE;
        };
    }

    /** Etage nettoye : butin pour tous, porte suivante (ou la fin). */
    private void clearFloor(List<ServerPlayer> inside) {
        // Must be read before floor is changed below.
        boolean last = site.isTop(floor);
        // No soft-lock: unseal the door you came in by.
        TowerBuilder.openGate(level, site.gatePlane(base, floor));
        // Opening the next floor's gate lets players walk up; its box then triggers checkPending.
        if (!last) TowerBuilder.openGate(level, site.gatePlane(base, floor + 1));
        level.m_5594_(null, site.floorCentre(base, floor),
                SoundEvents.f_11738_, SoundSource.HOSTILE, 1.8f, 1.3f);
        // Only players inside at the moment of clearing are rewarded.
        for (ServerPlayer p : inside) reward(p, last);

        if (last) {
            complete(inside);
            return;
        }
        // Between floors: no trial runs, and the next floor waits for a player.
        pendingFloor = floor + 1;
        floor = -1;
        trial = Trial.ARENE;
        spawned.clear();
        // An heir already standing at the next landing enters it right away (no idle door).
        checkPending();
    }

    /** Sommet franchi : coffre final, recompenses, annonce au serveur. */
    private void complete(List<ServerPlayer> inside) {
        // The tower stays in the manager's map as finished until it has been empty for RESET_DELAY
        // ticks.
        finished = true;
        floor = -1;
        spawned.clear();
        bar.m_142711_(1.0f);
        bar.m_8321_(false);
        bar.m_7706_();
        // Every gate from floor 1 to the top is opened so players can walk out freely.
        for (int i = 1; i < site.floors(); i++) TowerBuilder.openGate(level, site.gatePlane(base, i));

        // The vault fill and the two extra skill points depend on markCleared returning true.
        boolean first = TowerData.get(level.m_7654_()).markCleared(site);
        if (first) fillVault();

        for (ServerPlayer p : inside) {
            p.m_5661_(
                    Component.m_237115_("voile.tower.cleared")
                            .m_130940_(ChatFormatting.GOLD), false);
            VoileCapabilities.progressOf(p).ifPresent(prog -> {
                prog.addDungeonCleared();
                // Tier 3 gives 5 points when first is true and 3 otherwise.
                prog.addSkillPoints(site.tier() + (first ? 2 : 0));
                VoileAdvancements.award(p, "bastion");
                VoileNetwork.toPlayer(p,
                        new PacketSyncProgress(prog));
            });
        }

        // The summit is floor floors()-1, the same index isTop marks.
        BlockPos top = site.floorCentre(base, site.floors() - 1);
        level.m_8767_(new DustParticleOptions(GOLD, 3.0f),
                top.m_123341_() + 0.5, top.m_123342_() + 2, top.m_123343_() + 0.5, 180,
                4, 3, 4, 0.14);
        level.m_5594_(null, top, SoundEvents.f_11891_,
                SoundSource.HOSTILE, 0.9f, 1.5f);
        TowerManager.announce(level, site, first);
    }

    /** Remise a zero apres inactivite : le chantier peut reprendre. */
    private void reset() {
        // Les creatures de l'epreuve disparaissent.
        for (Mob m : spawned) if (m != null && !m.m_213877_()) m.m_146870_();
        // Mobs not already removed are discarded, so a later run starts with an empty floor.
        spawned.clear();
        // A fresh run: re-close every gate you reopened as you went in.
        for (int i = 1; i < site.floors(); i++) TowerBuilder.closeGate(level, site.gatePlane(base, i));
        // Gate 1 is reopened after all gates were closed, so the next run can only start from the
        // first floor.
        TowerBuilder.openGate(level, site.gatePlane(base, 1));
        floor = -1;
        pendingFloor = 1;
        finished = false;
        idle = 0;
        bar.m_8321_(false);
        bar.m_7706_();
    }

    // ------------------------------------------------------------------
    // Spawns
    // ------------------------------------------------------------------

    private void spawnWave(int count, float scale) {
        // Mobs are placed at random inside the floor box, 2 blocks from each side, one block above
        // its bottom. Math.max(1, floor) keeps the index valid when floor is -1.
        AABB box = site.floorBox(base, Math.max(1, floor));
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = pick(false);
            double x = box.f_82288_ + 2 + level.f_46441_.m_188500_() * (box.m_82362_() - 4);
            double z = box.f_82290_ + 2 + level.f_46441_.m_188500_() * (box.m_82385_() - 4);
            // Damage scales with tier only: tier 2 gives 1.2 times base damage.
            spawn(type, x, box.f_82289_ + 1, z, scale, 1.0f + site.tier() * 0.1f);
        }
    }

    /**
     * The elite spawns at the floor centre with damage 1.8 + 0.2 × tier and is named as guardian
     * on the top floor.
     */
    private void spawnElite(float scale) {
        BlockPos c = site.floorCentre(base, Math.max(1, floor));
        Mob elite = spawn(pick(true), c.m_123341_() + 0.5, c.m_123342_() + 1, c.m_123343_() + 0.5,
                scale, 1.8f + site.tier() * 0.2f);
        if (elite != null)
            elite.m_6593_(Component.m_237115_(
                    site.isTop(Math.max(1, floor)) ? "voile.tower.gardien" : "voile.dungeon.elite"));
        if (elite != null) elite.m_20340_(true);
    }

    /**
     * Strong requests always get an elite. From tier 3, each troop slot has a 30% chance of being
     * an elite instead. A name VoileEntities cannot resolve makes spawn return null.
     */
    private EntityType<? extends Mob> pick(boolean strong) {
        // A partir du rang 3, des elites se melent aux troupes.
        String[] troops = { "suaire", "aiguille", "fossoyeur", "ossuaire", "choeur", "meule" };
        String[] elites = { "deuil", "traqueur", "doppelganger", "orfevre", "sablier", "echafaud" };
        if (strong || site.tier() >= 3 && level.f_46441_.m_188501_() < 0.3f) {
            return VoileEntities.byName(
                    elites[level.f_46441_.m_188503_(elites.length)]);
        }
        return VoileEntities.byName(
                troops[level.f_46441_.m_188503_(troops.length)]);
    }

    /**
     * Returns null and records nothing if the type is null or the entity cannot be created.
     * Otherwise the mob is positioned with a random yaw, initialised, scaled, added to the level
     * and tracked in spawned.
     */
    private Mob spawn(EntityType<? extends Mob> type, double x, double y, double z,
                      float healthScale, float damageScale) {
        if (type == null) return null;
        Mob mob = type.m_20615_(level);
        if (mob == null) return null;
        mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                MobSpawnType.STRUCTURE, null, null);
        AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // The base value is multiplied and the mob healed to the new maximum: base 20 at scale
            // 1.54 gives 30.8 health.
            hp.m_22100_(hp.m_22115_() * healthScale);
            mob.m_21153_(mob.m_21233_());
        }
        AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
        if (dmg != null) dmg.m_22100_(dmg.m_22115_() * damageScale);
        mob.m_21530_();
        level.m_7967_(mob);
        level.m_8767_(new DustParticleOptions(VEIL, 2.0f),
                x, y + 1, z, 20, 0.4, 0.6, 0.4, 0.02);
        spawned.add(mob);
        return mob;
    }

    // ------------------------------------------------------------------
    // Recompenses : rang x bonus du joueur x rendement decroissant.
    // ------------------------------------------------------------------

    private void reward(ServerPlayer p, boolean last) {
        // Players without the progress capability get nothing, not even shards.
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElse(null);
        if (prog == null) return;

        // Rendement decroissant : refaire la meme tour rapporte de moins en moins.
        int runs = TowerData.get(level.m_7654_()).runsOf(site);
        // Each recorded run lowers rewards by 12%, with a floor of 35%: 3 runs give 0.64, and 6 or
        // more give 0.35.
        float decay = Math.max(0.35f, 1.0f - runs * 0.12f);
        float factor = Skills.dungeonBonus(prog)
                * Bonuses.lootFactor(prog) * decay;

        // At tier 2 with a factor of 1, a floor gives 240 fragments and 800 xp, and the summit
        // gives 1800 and 8000.
        int fragments = Math.round((last ? 900 : 120) * site.tier() * factor);
        int xp = Math.round((last ? 4000 : 400) * site.tier() * factor);
        prog.addFragments(fragments);
        Leveling.grant(p, xp);

        // Eclats d'ascension : garantis au sommet, une chance sur deux aux autres etages.
        int eclats = last ? 2 + site.tier() : level.f_46441_.m_188501_() < 0.5f ? 1 : 0;
        if (eclats > 0) give(p, new ItemStack(VoileItems.ASCENSION.get(), eclats));

        p.m_5661_(Component.m_237110_(
                last ? "voile.dungeon.reward_final" : "voile.dungeon.reward",
                fragments, xp).m_130940_(ChatFormatting.GOLD), true);
        VoileNetwork.toPlayer(p,
                new PacketSyncProgress(prog));
    }

    /** Remplit le coffre du sommet. */
    private void fillVault() {
        // Does nothing unless a chest block entity sits at the vault position. The chest is
        // emptied, then slots 0 to 8 are filled, with amounts growing with tier.
        BlockPos chest = site.vault(base);
        net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(chest);
        if (!(be instanceof ChestBlockEntity box)) return;
        box.m_6211_();
        int slot = 0;
        box.m_6836_(slot++, new ItemStack(VoileItems.ASCENSION.get(), 4 + site.tier() * 3));
        box.m_6836_(slot++, new ItemStack(VoileItems.MEMOIRE.get(), site.tier()));
        box.m_6836_(slot++, new ItemStack(VoileItems.GRAINE.get(), 1 + site.tier()));
        box.m_6836_(slot++, new ItemStack(VoileItems.SCEAU.get()));
        box.m_6836_(slot++, new ItemStack(VoileItems.ECLAT.get(), 2 * site.tier()));
        box.m_6836_(slot++, new ItemStack(VoileItems.FRAGMENT.get(), 16 * site.tier()));
        box.m_6836_(slot++, new ItemStack(VoileItems.PIERRE.get(), site.tier()));
        box.m_6836_(slot++, new ItemStack(Items.f_42418_, site.tier()));
        box.m_6836_(slot, new ItemStack(Items.f_42612_, 16 + site.tier() * 8));
        box.m_6596_();
    }

    /**
     * Whatever does not fit in the inventory is dropped at the player.
     */
    private static void give(ServerPlayer p, ItemStack stack) {
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
    }

    // ------------------------------------------------------------------
    // Audience : qui voit la barre, qui recoit l'etat de la tour.
    // ------------------------------------------------------------------

    private List<ServerPlayer> playersInside() {
        // Spectators are ignored everywhere presence matters: idling, audience, rewards and entry.
        AABB box = site.fullBox(base);
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_())
            if (!p.m_5833_() && box.m_82390_(p.m_20182_())) out.add(p);
        return out;
    }

    /**
     * Iterates over a copy because removing players changes the bar's own player collection.
     */
    private void audience(List<ServerPlayer> inside) {
        for (ServerPlayer p : new ArrayList<>(bar.m_8324_()))
            if (!inside.contains(p)) bar.m_6539_(p);
        for (ServerPlayer p : inside)
            if (!bar.m_8324_().contains(p)) bar.m_6543_(p);
    }

    /**
     * Sent only to players inside, so clients outside receive no tower state.
     */
    private void broadcast(List<ServerPlayer> inside) {
        // Annonce legere : toutes les ~0,5 s tant qu'un heritier est la.
        if (level.m_46467_() % 10 != 0) return;
        // Between trials, clients get the pending floor, its trial and a mob count of zero.
        int index = floor >= 0 ? floor : pendingFloor;
        // Horde time is sent in seconds, rounded up: 21 ticks left gives 2.
        for (ServerPlayer p : inside)
            VoileNetwork.toPlayer(p,
                    new PacketTowerState(true, site.tier(), index,
                            site.floors() - 1, (byte) trialFor(index).ordinal(),
                            floor < 0 ? 0 : spawned.size(),
                            trial == Trial.HORDE ? (timer + 19) / 20 : 0));
    }

    /** Particules d'ambiance au centre de l'etage en cours. */
    private void ambience() {
        // Every 6 ticks, and only while a floor's trial is running.
        if (level.m_46467_() % 6 != 0) return;
        if (floor < 0) return;
        BlockPos c = site.floorCentre(base, floor);
        level.m_8767_(ParticleTypes.f_123783_, c.m_123341_() + 0.5, c.m_123342_() + 4, c.m_123343_() + 0.5,
                6, 2.4000000000000004, 2.0, 2.4000000000000004, 0);
    }

    /** Retire la barre a tous les joueurs et la cache. */
    public void dispose() {
        // Also called by the manager when it drops or replaces this instance.
        bar.m_7706_();
        bar.m_8321_(false);
    }

    /**
     * Un heritier present dans le prochain etage y lance l'epreuve
     * (spectateurs exclus).
     */
    public void checkPending() {
        // Does nothing during a trial, after completion, or once pendingFloor passes the last
        // climbable floor. Otherwise it starts the trial when any non-spectator is in that floor's
        // box, and clearFloor calls it at once so a player already on the landing does not have to
        // wait.
        if (floor >= 0 || finished || pendingFloor >= site.floors()) return;
        AABB next = site.floorBox(base, pendingFloor);
        List<ServerPlayer> inside = playersInside();
        for (ServerPlayer p : inside)
            if (next.m_82390_(p.m_20182_())) { enter(pendingFloor, inside); return; }
    }
}
