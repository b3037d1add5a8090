/*
 * A walking curse whose landed hits on a player also destroy one inventory slot, followed by a
 * recharge. Its melee goal drives attacks into the hit override. That override picks the slot with
 * the largest remaining time reported by CreationManager.resteA and empties it. It then tells the
 * player, shows dust and sound, and sets repos. The per-tick override counts repos back down to
 * zero, which is the only state gating the next dissolution.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.creation.CreationManager;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.sound.Sfx;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * L'Orfevre : chaque frappe réussie sur un joueur dissout l'objet de son
 * inventaire qui a le plus de temps restant, puis il doit se recharger.
 */
public class Orfevre extends Curse {

    /** Recharge entre deux dissolutions, en ticks. */
    private static final int RECHARGE = 60;

    /**
     * One shared vector is returned as the aura colour on every call.
     */
    private static final Vector3f LAITON = new Vector3f(0.82F, 0.66F, 0.31F);

    /**
     * Ticks left before the next dissolution; 0 means ready. It is not saved.
     */
    private int repos;

    public Orfevre(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 34.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22277_, 30.0);
    }

    @Override
    protected void m_8099_() {
        // peu directif : il avance, frappe, avance.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // This melee goal produces the hits that reach the hit override below.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Retaliating against an attacker comes before seeking the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        return LAITON;
    }

    @Override
    protected int auraInterval() {
        return 6;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counting stops at 0, so 60 ticks after a dissolution the next landed hit can dissolve
        // again.
        if (repos > 0) {
            repos--;
        }
    }

    @Override
    public boolean m_7327_(Entity cible) {
        boolean touche = super.m_7327_(cible);
        // The plain attack result is returned unchanged if the hit missed, the recharge is
        // running, the target is not a server player or the level is not a server level.
        if (!touche || repos > 0 || !(cible instanceof ServerPlayer joueur) || !(this.m_9236_() instanceof ServerLevel monde)) {
            return touche;
        }
        // Vise l'objet de l'inventaire qui a le plus de temps restant.
        int meilleur = -1;
        // Starting at -1 with a strict comparison makes any slot whose remaining time is 0 or more
        // eligible, and keeps the earliest slot on ties. For example, slots returning -1, 40, 120,
        // 120 select slot 2.
        long plusLong = -1L;
        Inventory inv = joueur.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack pile = inv.m_8020_(i);
            long reste = CreationManager.resteA(pile, monde);
            if (reste > plusLong) {
                plusLong = reste;
                meilleur = i;
            }
        }
        // Nothing qualified, so repos stays unset and the next landed hit tries again.
        if (meilleur < 0) {
            return true; // rien à dissoudre — la frappe compte quand même
        }
        ItemStack perdue = inv.m_8020_(meilleur);
        // The tint is read before the slot is emptied, because the dust colour depends on it.
        int teinte = perdue.m_41783_().m_128451_("VoileCreationTeinte");
        // The message uses the stack's name while the stack is still there.
        joueur.m_5661_(Component.m_237110_("voile.fleau.orfevre.confisque", perdue.m_41786_()), true);
        inv.m_6836_(meilleur, ItemStack.f_41583_);
        // Pushes the emptied slot to the player's open menu.
        joueur.f_36096_.m_38946_();
        CreationManager.poussiere(monde, joueur.m_20182_().m_82520_(0.0, 1.1, 0.0), teinte);
        Sfx.dissolution(monde, joueur.m_20182_().m_82520_(0.0, 1.0, 0.0));
        monde.m_5594_(null, m_20183_(), VoileSounds.FLEAU_ORFEVRE.get(), SoundSource.HOSTILE, 1.2F, 1.0F);
        // The recharge starts only after an actual dissolution.
        repos = RECHARGE;
        return true;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // Hurt, death and ambient sounds all use the same sound event.
        return VoileSounds.FLEAU_ORFEVRE.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return VoileSounds.FLEAU_ORFEVRE.get();
    }

    @Override
    protected SoundEvent m_7515_() {
        return VoileSounds.FLEAU_ORFEVRE.get();
    }
}
