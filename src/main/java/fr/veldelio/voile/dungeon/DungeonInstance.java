/*
 * Runs one live descent through a dungeon site and drives its rooms as a state machine. Its owner
 * calls tick repeatedly, and each call gathers the non-spectator players inside the site's full
 * box. While room is -1 the instance waits until checkPending sees a player in pendingRoom; enter
 * then closes that room's gate, picks a trial from the index and spawns mobs. clearRoom opens the
 * next gate and rewards everyone inside, then either waits again or, for the boss room, calls
 * complete. If nobody is inside for more than RESET_DELAY ticks, reset removes the tracked mobs,
 * closes every gate except the first, and tick returns false.
 */
package fr.veldelio.voile.dungeon;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketDungeonState;
import fr.veldelio.voile.network.PacketJuice;
import fr.veldelio.voile.network.PacketSyncProgress;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Un donjon en cours de descente : salle courante, épreuve en cours, vagues,
 * minuteur, barre de boss et ambiance de la faille (particules, sons).
 * Quand elle reste vide trop longtemps, la faille se remet à zéro : ses
 * portes se referment, prêtes pour la suivante.
 */
public class DungeonInstance {

    /** Délai avant remise à zéro après l'évacuation des joueurs (~10 s). */
    private static final int RESET_DELAY = 200;

    /**
     * ARENE, ELITE and GARDIEN rooms end once every tracked mob is gone, while HORDE ends when its
     * timer runs out, however many mobs are still alive.
     */
    public enum Trial { ARENE, HORDE, ELITE, GARDIEN }

    /**
     * RGB colour with components between 0 and 1, used for the dust shown at spawns and on the
     * active gate.
     */
    private static final Vector3f VEIL = new Vector3f(0.29F, 0.06F, 0.33F);

    private final DungeonSite site;
    private final ServerLevel level;
    private final BlockPos floor;

    private final ServerBossEvent bar;
    /**
     * Mobs spawned for the current room; dead or removed ones are pruned every tick, and an empty
     * list is what clears a non-horde room.
     */
    private final List<Mob> spawned = new ArrayList<>();

    /**
     * Index of the room being fought, or -1 while waiting between rooms (the initial state), in
     * which case pendingRoom names the room to enter next.
     */
    private int room = -1;
    private Trial trial = Trial.ARENE;
    /**
     * HORDE countdown in ticks, with waveTimer counting down to the next wave; both are read only
     * during a HORDE trial.
     */
    private int timer;
    private int waveTimer;
    /**
     * Count of consecutive ticks with nobody inside; it goes back to 0 as soon as any player is
     * present.
     */
    private int idle;
    /**
     * Set once the boss room is cleared; from then on checkPending enters no room.
     */
    private boolean finished;
    private int pendingRoom;

    public DungeonInstance(DungeonSite site, ServerLevel level, BlockPos floor) {
        this.site = site;
        this.level = level;
        this.floor = floor;
        // The bar starts hidden and is shown only when a room is entered.
        this.bar = new ServerBossEvent(title(), colour(site.tier()), BossEvent.BossBarOverlay.NOTCHED_10);
        this.bar.m_8321_(false);
    }

    public DungeonSite site() { return site; }
    public ServerLevel level() { return level; }
    public boolean finished()  { return finished; }

    /**
     * Tiers 2 to 4 get their own colours; any other tier, including 1, gets WHITE.
     */
    private static BossEvent.BossBarColor colour(int tier) {
        return switch (tier) {
            case 4 -> BossEvent.BossBarColor.RED;
            case 3 -> BossEvent.BossBarColor.BLUE;
            case 2 -> BossEvent.BossBarColor.PURPLE;
            default -> BossEvent.BossBarColor.WHITE;
        };
    }

    private Component title() {
        // Math.max keeps the displayed room at 1 or more, so while waiting at room -1 the title
        // reads room 1.
        return Component.m_237110_("voile.dungeon.title", site.tier(), Math.max(1, room + 1), site.rooms());
    }

    /** @return false quand la faille, restée vide, a été remise à zéro. */
    public boolean tick() {
        List<ServerPlayer> inside = playersInside();

        if (inside.isEmpty()) {
            bar.m_8321_(false);
            // idle is incremented before the comparison, so it first exceeds 200 on the 201st
            // empty tick, about ten seconds at 20 ticks per second.
            if (++idle > RESET_DELAY) {
                reset();
                return false;
            }
            return true;
        }
        // The empty branch hid the bar, so it is shown again when players return, but only if a
        // room is active and the run is not finished.
        if (idle > 0 && room >= 0 && !finished) bar.m_8321_(true);
        idle = 0;

        // Entre deux salles : attendre qu'un joueur entre dans la suivante.
        if (room < 0) {
            checkPending();
            broadcast(inside);
            return true;
        }

        audience(inside);
        // Pruning happens before the trial check so that a mob which died this tick already counts
        // towards clearing the room.
        spawned.removeIf(m -> m == null || m.m_213877_() || !m.m_6084_());

        switch (trial) {
            case HORDE -> {
                timer--;
                // A horde room clears once time runs out, even when some horde mobs are still
                // alive.
                if (timer <= 0) {
                    clearRoom(inside);
                } else if (--waveTimer <= 0) {
                    waveTimer = 70; // ~3,5 s entre deux vagues
                    // Wave size grows with tier: at tier 3, five mobs at base health arrive every
                    // 70 ticks.
                    spawnWave(2 + site.tier(), 1.0F);
                }
            }
            case ARENE, ELITE, GARDIEN -> {
                if (spawned.isEmpty()) {
                    clearRoom(inside);
                }
            }
        }

        bar.m_6456_(title());
        bar.m_142711_(progress());
        broadcast(inside);
        ambience();
        return true;
    }

    /**
     * Each room is worth 1/rooms of the bar. For HORDE, that share fills with elapsed time: with 5
     * rooms at tier 2, room 1 with a timer of 300 out of 600 gives (1 + 0.5) / 5 = 0.3. Other
     * trials jump from room/rooms to (room + 1)/rooms once spawned is empty.
     */
    private float progress() {
        if (trial == Trial.HORDE) {
            float base = 1.0F / site.rooms();
            return (room + (1.0F - (float) timer / hordeLength())) * base;
        }
        return (room + (spawned.isEmpty() ? 1.0F : 0.0F)) / site.rooms();
    }

    private int hordeLength() {
        // Horde length in ticks is 400 plus 100 per tier, so a tier-2 horde lasts 600 ticks.
        return 400 + site.tier() * 100;
    }

    /**
     * Closes the gate plane for this index, which clearRoom had opened for the room before,
     * sealing the players into the room.
     */
    private void enter(int index, List<ServerPlayer> inside) {
        room = index;
        trial = trialFor(index);
        spawned.clear();
        DungeonBuilder.closeGate(level, site.gatePlane(floor, index));
        bar.m_8321_(true);
        bar.m_6456_(title());

        switch (trial) {
            case ARENE -> spawnWave(4 + site.tier() * 2, 1.0F);
            case HORDE -> {
                timer = hordeLength();
                // The first horde wave arrives after 20 ticks, and later waves every 70.
                waveTimer = 20;
            }
            // Elite health scale runs from 3.0 at tier 1 to 4.5 at tier 4; GARDIEN uses 4 + tier
            // and adds an escort wave at 0.8 health.
            case ELITE -> spawnElite(2.5F + site.tier() * 0.5F);
            case GARDIEN -> {
                spawnElite(4.0F + site.tier());
                spawnWave(3 + site.tier(), 0.8F);
            }
        }

        for (ServerPlayer player : inside) {
            player.m_5661_(Component.m_237115_("voile.dungeon.trial." + trial.name().toLowerCase(Locale.ROOT))
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            VoileNetwork.toPlayer(player, new PacketJuice(
                    (byte) 5, 1.0F, player.m_20185_(), player.m_20186_(), player.m_20189_()));
        }
        level.m_5594_(null, site.roomCentre(floor, index), SoundEvents.f_11859_,
                SoundSource.HOSTILE, 1.6F, 0.6F);
        level.m_5594_(null, site.roomCentre(floor, index), SoundEvents.f_215762_,
                SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    /**
     * The boss room is always GARDIEN. Other rooms cycle by index: 0 is ARENE, 1 HORDE, 2 ELITE, 3
     * ARENE again, and so on.
     */
    private Trial trialFor(int index) {
        if (site.isBossRoom(index)) return Trial.GARDIEN;
        return switch (index % 3) {
            case 1 -> Trial.HORDE;
            case 2 -> Trial.ELITE;
            default -> Trial.ARENE;
        };
    }

    private void clearRoom(List<ServerPlayer> inside) {
        boolean last = site.isBossRoom(room);
        // The index is capped at rooms - 1 so that clearing the last room never asks for a gate
        // beyond the final one.
        DungeonBuilder.openGate(level, site.gatePlane(floor, Math.min(room + 1, site.rooms() - 1)));
        level.m_5594_(null, site.roomCentre(floor, room), SoundEvents.f_11738_,
                SoundSource.HOSTILE, 1.8F, 1.2F);

        for (ServerPlayer player : inside) {
            reward(player, last);
        }

        if (last) {
            complete(inside);
            return;
        }
        // After switching to the waiting state, checkPending runs at once, so a player already
        // standing in the next room enters it on this same tick.
        pendingRoom = room + 1;
        room = -1;
        trial = Trial.ARENE;
        spawned.clear();
        checkPending();
    }

    /**
     * Runs once per run: it sets finished, opens every gate, fills the final chest, credits each
     * player inside and then records the site as cleared through DungeonManager.
     */
    private void complete(List<ServerPlayer> inside) {
        finished = true;
        bar.m_142711_(1.0F);
        bar.m_8321_(false);
        bar.m_7706_();
        // Tout est dégagé : on ouvre toutes les portes et on remplit le coffre final.
        for (int i = 0; i < site.rooms(); i++) {
            DungeonBuilder.openGate(level, site.gatePlane(floor, i));
        }
        fillChest();
        for (ServerPlayer player : inside) {
            player.m_5661_(Component.m_237115_("voile.dungeon.cleared")
                    .m_130940_(ChatFormatting.GOLD), false);
            // A player without the progress capability still gets the message but receives no
            // clear credit or skill points.
            VoileCapabilities.progressOf(player).ifPresent(p -> {
                p.addDungeonCleared();
                VoileAdvancements.award(player, "faille");
                p.addSkillPoints(site.tier()); // un point de compétence par rang de la faille
                ContractBoard.onFaille(player);
                VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
            });
        }
        level.m_5594_(null, site.roomCentre(floor, site.rooms() - 1), SoundEvents.f_11891_,
                SoundSource.HOSTILE, 0.8F, 1.4F);
        DungeonManager.markCleared(level, site);
    }

    /**
     * Only gate 0 stays open so a new group can start; room -1 with pendingRoom 0 restores the
     * waiting state a fresh instance begins in.
     */
    private void reset() {
        for (Mob mob : spawned) {
            if (mob != null && !mob.m_213877_()) mob.m_146870_();
        }
        spawned.clear();
        for (int i = 0; i < site.rooms(); i++) {
            if (i == 0) DungeonBuilder.openGate(level, site.gatePlane(floor, i));
            else DungeonBuilder.closeGate(level, site.gatePlane(floor, i));
        }
        room = -1;
        pendingRoom = 0;
        idle = 0;
        bar.m_8321_(false);
        bar.m_7706_();
    }

    // ---------- apparitions ----------

    private void spawnWave(int count, float scale) {
        AABB box = site.roomBox(floor, Math.max(0, room));
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = pick(false);
            // Each position keeps a margin of 2 from both sides of the box: for a box 16 wide, x
            // falls between minX + 2 and minX + 14.
            double x = box.f_82288_ + 2 + level.f_46441_.m_188500_() * (box.m_82362_() - 4);
            double z = box.f_82290_ + 2 + level.f_46441_.m_188500_() * (box.m_82385_() - 4);
            spawn(type, x, box.f_82289_ + 1, z, scale, 1.0F);
        }
    }

    private void spawnElite(float scale) {
        BlockPos c = site.roomCentre(floor, Math.max(0, room));
        // Elites get a damage scale of 1.6, while wave mobs keep 1.0.
        Mob elite = spawn(pick(true), c.m_123341_() + 0.5, c.m_123342_() + 1, c.m_123343_() + 0.5, scale, 1.6F);
        if (elite != null) {
            elite.m_6593_(Component.m_237115_(site.isBossRoom(Math.max(0, room))
                    ? "voile.dungeon.boss" : "voile.dungeon.elite"));
            elite.m_20340_(true);
        }
    }

    /**
     * Strong picks draw from hard only at tier 2 and above, so a tier-1 elite comes from weak.
     * From tier 3, each wave mob has a 35% chance of coming from hard.
     */
    private EntityType<? extends Mob> pick(boolean strong) {
        String[] weak = { "rejeton", "nuee", "rampant" };
        String[] hard = { "pleureuse", "machoire", "veilleur" };
        if (strong && site.tier() >= 2) {
            return VoileEntities.byName(hard[level.f_46441_.m_188503_(hard.length)]);
        }
        if (!strong && site.tier() >= 3 && level.f_46441_.m_188501_() < 0.35F) {
            return VoileEntities.byName(hard[level.f_46441_.m_188503_(hard.length)]);
        }
        return VoileEntities.byName(weak[level.f_46441_.m_188503_(weak.length)]);
    }

    /**
     * Returns null when there is no type or no created entity, and in that case nothing is
     * tracked. Each of the two attributes is scaled only if the mob has it.
     */
    private Mob spawn(EntityType<? extends Mob> type, double x, double y, double z, float healthScale, float damageScale) {
        if (type == null) return null;
        Mob mob = (Mob) type.m_20615_(level);
        if (mob == null) return null;
        mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.STRUCTURE, null, null);

        AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22100_(hp.m_22115_() * healthScale);
            mob.m_21153_(mob.m_21233_());
        }
        AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            dmg.m_22100_(dmg.m_22115_() * damageScale);
        }
        mob.m_21530_();
        level.m_7967_(mob);
        level.m_8767_(new DustParticleOptions(VEIL, 2.0F), x, y + 1, z, 20, 0.4, 0.6, 0.4, 0.02);
        // Only mobs added here count towards the clearing checks in tick.
        spawned.add(mob);
        return mob;
    }

    // ---------- récompense & coffre ----------

    private void reward(ServerPlayer player, boolean last) {
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) return;
        // Bonus de compétence et de butin combinés.
        float factor = Skills.dungeonBonus(p) * Bonuses.lootFactor(p);
        // Rewards scale with tier and with the combined factor: a normal tier-2 room with a factor
        // of 1.0 gives 90 fragments and 320 xp, and the boss room gives 520 fragments and 2800 xp.
        int fragments = Math.round((last ? 260 : 45) * site.tier() * factor);
        int xp = Math.round((last ? 1400 : 160) * site.tier() * factor);
        p.addFragments(fragments);
        Leveling.grant(player, xp);
        player.m_5661_(Component.m_237110_(last ? "voile.dungeon.reward_final" : "voile.dungeon.reward",
                fragments, xp).m_130940_(ChatFormatting.GOLD), true);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
    }

    private void fillChest() {
        // The final chest sits two blocks above the last room's centre; if no chest block entity
        // is there, nothing is filled.
        BlockPos chest = site.roomCentre(floor, site.rooms() - 1).m_7918_(0, 2, 0);
        if (!(level.m_7702_(chest) instanceof ChestBlockEntity box)) return;
        // The old contents are cleared first, and items then go into consecutive slots from 0, so
        // the optional tier-3 item pushes the later ones one slot along.
        box.m_6211_();
        int slot = 0;
        box.m_6836_(slot++, new ItemStack((ItemLike) VoileItems.ECLAT.get(), site.tier()));
        box.m_6836_(slot++, new ItemStack((ItemLike) VoileItems.FRAGMENT.get(), 8 * site.tier()));
        if (site.tier() >= 3) {
            box.m_6836_(slot++, new ItemStack((ItemLike) VoileItems.ENCENS.get()));
        }
        box.m_6836_(slot++, new ItemStack((ItemLike) VoileItems.CONVOCATION.get()));
        box.m_6836_(slot++, new ItemStack(Items.f_42415_, 2 + site.tier() * 2));
        box.m_6836_(slot++, new ItemStack(Items.f_42417_, 6 + site.tier() * 3));
        box.m_6836_(slot++, new ItemStack(Items.f_42612_, 8 + site.tier() * 4));
        if (site.tier() >= 4) {
            box.m_6836_(slot, new ItemStack(Items.f_42419_, 2));
        }
        box.m_6596_();
    }

    // ---------- audience & ambiance ----------

    private List<ServerPlayer> playersInside() {
        // Spectators are excluded, so they neither keep the site from resetting nor trigger entry
        // into a room.
        AABB box = site.fullBox(floor);
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && box.m_82390_(player.m_20182_())) {
                out.add(player);
            }
        }
        return out;
    }

    private void audience(List<ServerPlayer> inside) {
        // A copy is iterated because players are removed from the bar's own set inside the loop.
        for (ServerPlayer player : new ArrayList<>(bar.m_8324_())) {
            if (!inside.contains(player)) {
                bar.m_6539_(player);
            }
        }
        for (ServerPlayer player : inside) {
            if (!bar.m_8324_().contains(player)) {
                bar.m_6543_(player);
            }
        }
    }

    private void broadcast(List<ServerPlayer> inside) {
        // Sends only on game ticks that are multiples of 10.
        if (level.m_46467_() % 10L != 0) return;
        // Entre deux salles, le HUD nomme l'épreuve de la salle qui vient.
        int index = room >= 0 ? room : pendingRoom;
        for (ServerPlayer player : inside) {
            // Seconds left are rounded up: a timer of 21 shows 2 and a timer of 1 shows 1. The mob
            // count reads 0 while waiting between rooms.
            VoileNetwork.toPlayer(player, new PacketDungeonState(true,
                    site.tier(), index + 1, site.rooms(), (byte) trialFor(index).ordinal(),
                    room < 0 ? 0 : spawned.size(),
                    trial == Trial.HORDE ? (timer + 19) / 20 : 0));
        }
    }

    private void ambience() {
        // Particles appear only every 6 ticks, and only while a room is active.
        if (level.m_46467_() % 6L != 0) return;
        if (room >= 0) {
            for (BlockPos gate : site.gatePlane(floor, room)) {
                level.m_8767_(new DustParticleOptions(VEIL, 1.2F),
                        gate.m_123341_() + 0.5, gate.m_123342_() + 0.5, gate.m_123343_() + 0.5, 1, 0.2, 0.2, 0.2, 0.0);
            }
            BlockPos c = site.roomCentre(floor, room);
            // The horizontal spread is 0.35 times the room size, so larger rooms get a wider
            // cloud.
            level.m_8767_(ParticleTypes.f_123783_, c.m_123341_() + 0.5, c.m_123342_() + 4.0, c.m_123343_() + 0.5,
                    6, site.roomSize(room) * 0.35, 2.0, site.roomSize(room) * 0.35, 0.0);
        }
    }

    /** Retire la barre de boss de tous les joueurs et la masque. */
    public void dispose() {
        bar.m_7706_();
        bar.m_8321_(false);
    }

    /** Entre dans la salle en attente dès qu'un joueur s'y trouve. */
    public void checkPending() {
        // Does nothing while a room is active or after the run has been completed.
        if (room >= 0 || finished) return;
        AABB next = site.roomBox(floor, pendingRoom);
        List<ServerPlayer> inside = playersInside();
        for (ServerPlayer player : inside) {
            // The whole inside list is passed to enter so that every player in the site gets the
            // trial message, not only the one who stepped in.
            if (next.m_82390_(player.m_20182_())) {
                enter(pendingRoom, inside);
                return;
            }
        }
    }
}
