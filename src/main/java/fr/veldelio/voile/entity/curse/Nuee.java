/*
 * A flying curse that picks up dropped items, flees whoever hurts it and drops its haul when it
 * dies. Its goals compete by priority: FleeGoal (0), then StealGoal (1), then melee (3), then
 * DriftGoal (6). A hit on the server sets fleeUntil and clears the target, which hands movement to
 * FleeGoal and makes StealGoal stop. The stolen list is shared by four paths: StealGoal adds to
 * it, the death override empties it, and save and load write and rebuild it. After each change
 * LOAD is set to the list size so the client can read the count.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * La Nuée vole : elle ramasse les items au sol (cinq au plus), fuit son
 * agresseur quand on la touche et rend tout son butin à sa mort.
 */
public class Nuee extends Curse {

    /**
     * Length of a flight in ticks. A hit at tick 200 keeps isFleeing true up to tick 309, and each
     * new hit restarts the window from its own tick.
     */
    private static final int FLEE_TICKS = 110;
    /**
     * Counts stacks, not items: five picked-up stacks fill the pockets whatever their sizes, and
     * StealGoal will neither start nor continue once the list reaches that.
     */
    private static final int POCKETS = 5;
    /** Nombre de piles volées, synchronisé : le client dessine la Nuée à sa charge. */
    private static final EntityDataAccessor<Integer> LOAD =
            SynchedEntityData.m_135353_(Nuee.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side haul. It is never synced directly; every change to it is followed by writing
     * LOAD so the client count follows.
     */
    private final List<ItemStack> stolen = new ArrayList<>();
    /**
     * MIN_VALUE keeps isFleeing false from spawn. It is not written by the save override, so a
     * reloaded Nuée starts out not fleeing.
     */
    private int fleeUntil = Integer.MIN_VALUE;

    public Nuee(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Flying move control replaces the ground one, so move targets set by the goals can
        // include height.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21364_ = 2;
        this.m_20242_(true); // une Nuée n'atterrit jamais
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 6.0)          // ne tient rien
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22280_, 0.62)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // LOAD has to be defined here, at 0, before getLoad or any later set can use it; a freshly
        // spawned Nuée reports an empty load.
        this.f_19804_.m_135372_(LOAD, 0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // MeleeAttackGoal uses this navigation to path to its target, so that path follows flying
        // rules rather than walking ones.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        // FleeGoal and StealGoal both claim MOVE; with FleeGoal at the lower number it wins
        // whenever both could run.
        this.f_21345_.m_25352_(0, new FleeGoal()); // essaim en fuite : prioritaire
        this.f_21345_.m_25352_(1, new StealGoal());
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.1D, true));
        this.f_21345_.m_25352_(6, new DriftGoal());

        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 4;
    }

    @Override
    protected Vector3f auraColor() {
        return new Vector3f(0.30F, 0.26F, 0.10F); // or sale d'essaim
    }

    @Override
    protected int auraInterval() {
        return 5;
    }

    @Override
    protected float auraSize() {
        return 0.6F;
    }

    public boolean isFleeing() {
        return this.f_19797_ < this.fleeUntil;
    }

    public int getLoad() {
        return this.f_19804_.m_135370_(LOAD);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Only a hit that landed, and only on the server, starts a flight. Clearing the target
        // stops the melee chase, so FleeGoal can steer away from the last attacker.
        if (hit && !this.m_9236_().f_46443_) {
            fleeUntil = this.f_19797_ + FLEE_TICKS;
            m_6710_(null);
            m_5496_(SoundEvents.f_11735_, 0.8F, 1.6F);
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // Stacks are dropped before the superclass death handling runs. Clearing the list and
        // zeroing LOAD ensures nothing stays counted afterwards.
        if (!this.m_9236_().f_46443_) {
            for (ItemStack stack : stolen) {
                m_19983_(stack);
            }
            stolen.clear();
            this.f_19804_.m_135381_(LOAD, 0);
        }
        super.m_6667_(cause);
    }

    /**
     * Empty override: no fall distance is tracked while flying.
     */
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // vol permanent : aucune chute à compter.
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returning false keeps fall damage from applying.
        return false;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return SoundEvents.f_12230_;
    }

    // ------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Each stolen stack is stored as its own compound under "Stolen" so the haul survives a
        // reload.
        ListTag list = new ListTag();
        for (ItemStack stack : stolen) {
            list.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Stolen", list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        stolen.clear();
        // Type 10 selects compound entries, matching what the save override writes.
        ListTag list = tag.m_128437_("Stolen", 10);
        for (int i = 0; i < list.size(); i++) {
            stolen.add(ItemStack.m_41712_(list.m_128728_(i)));
        }
        // After loading, LOAD is resynced to the list size so the client sees the restored count.
        this.f_19804_.m_135381_(LOAD, stolen.size());
    }

    // ------------------------------------------------------------------

    /** Dérive au hasard : une Nuée ne patrouille pas, elle erre. */
    private class DriftGoal extends Goal {
        DriftGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Starts only when the move control reports no pending move, and even then only on one
            // check in twenty, so drifts are rare and never override another goal's move.
            return !Nuee.this.m_21566_().m_24995_() && Nuee.this.f_19796_.m_188503_(20) == 0;
        }

        @Override
        public void m_8056_() {
            // The offsets are x and z in [-5, 5) and y in [-1.2, 2.8). For example, a roll of 0.8
            // gives y = (0.8 - 0.3) * 4 = +2.0, so wandering leans upward.
            Vec3 goal = Nuee.this.m_20182_().m_82520_(
                    (Nuee.this.f_19796_.m_188500_() - 0.5) * 10,
                    (Nuee.this.f_19796_.m_188500_() - 0.3) * 4,
                    (Nuee.this.f_19796_.m_188500_() - 0.5) * 10);
            Nuee.this.m_21566_().m_6849_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 0.9D);
        }
    }

    /** Pique l'item au sol le plus proche, tant qu'il reste de la place. */
    private class StealGoal extends Goal {
        private ItemEntity prey;

        StealGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Checked before any search, so a full or fleeing Nuée does not scan for items at all.
            if (Nuee.this.isFleeing() || Nuee.this.stolen.size() >= POCKETS) {
                return false;
            }
            // The nearest item is cached as prey for the rest of the run.
            prey = nearestItem();
            return prey != null;
        }

        @Override
        public boolean m_8045_() {
            // Ends the run as soon as the item is gone, a flight begins or the pockets fill.
            return prey != null && prey.m_6084_() && !Nuee.this.isFleeing()
                    && Nuee.this.stolen.size() < POCKETS;
        }

        @Override
        public void m_8041_() {
            prey = null;
        }

        @Override
        public void m_8037_() {
            // Prey is set to null right after a pickup, so any further tick in the same run
            // returns here.
            if (prey == null) {
                return;
            }
            Nuee.this.m_21563_().m_24960_(prey, 30.0F, 30.0F);
            // Aims 0.4 above the item at speed 1.4.
            Nuee.this.m_21566_().m_6849_(prey.m_20185_(), prey.m_20186_() + 0.4D, prey.m_20189_(), 1.4D);
            // Uses the same distance measure that nearestItem ranks by.
            if (Nuee.this.m_20280_(prey) < 1.6D) {
                // A copy of the item's stack is stored, and only then is the item entity removed.
                Nuee.this.stolen.add(prey.m_32055_().m_41777_());
                // LOAD follows the new list size at once.
                Nuee.this.f_19804_.m_135381_(LOAD, Nuee.this.stolen.size());
                prey.m_146870_();
                // With prey null the run ends; the next item has to be found through a fresh start
                // check.
                prey = null;
                Nuee.this.m_9236_().m_5594_(null, Nuee.this.m_20183_(),
                        SoundEvents.f_12019_, SoundSource.HOSTILE, 0.8F, 0.6F);
            }
        }

        private ItemEntity nearestItem() {
            // The search box extends 14 horizontally and 8 vertically from the Nuée's own bounds.
            AABB box = Nuee.this.m_20191_().m_82377_(14.0D, 8.0D, 14.0D);
            ItemEntity best = null;
            double bestDist = Double.MAX_VALUE;
            // Only living item entities are candidates. On equal distance, the first one found is
            // kept.
            for (ItemEntity item : Nuee.this.m_9236_().m_6443_(ItemEntity.class, box, Entity::m_6084_)) {
                double d = Nuee.this.m_20280_(item);
                if (d < bestDist) {
                    bestDist = d;
                    best = item;
                }
            }
            return best;
        }
    }

    /** Panique d'essaim : droit à l'opposé du dernier agresseur, sans pathfinding. */
    private class FleeGoal extends Goal {
        FleeGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Both conditions are needed: a hit whose source left no recorded attacker starts the
            // flight window but never this goal.
            return Nuee.this.isFleeing() && Nuee.this.m_21188_() != null;
        }

        @Override
        public void m_8037_() {
            LivingEntity threat = Nuee.this.m_21188_();
            if (threat == null) {
                return;
            }
            // The escape vector runs from the threat to the Nuée, normalised and scaled to 8. For
            // a threat 3 blocks east, the result is 8 blocks west.
            Vec3 away = Nuee.this.m_20182_().m_82546_(threat.m_20182_()).m_82541_().m_82490_(8.0D);
            // The vertical part of the escape vector is discarded in favour of a flat 2-block
            // climb.
            Vec3 goal = Nuee.this.m_20182_().m_82520_(away.f_82479_, 2.0D, away.f_82481_);
            Nuee.this.m_21566_().m_6849_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 1.6D);
        }
    }
}
