package fr.veldelio.voile.pact;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * Les objectifs de combat et de suite des créatures liées à un maître.
 */
public final class PactGoals {

    private PactGoals() {
    }

    /** Le maître de la créature s'il est en ligne, dans le même monde. */
    static ServerPlayer maitre(Mob mob) {
        // There is no master without the VoileOwner entry or when the server check fails.
        if (!mob.getPersistentData().m_128403_("VoileOwner")) return null;
        if (mob.m_9236_().m_7654_() == null) return null;
        Player joueur = mob.m_9236_().m_46003_(mob.getPersistentData().m_128342_("VoileOwner"));
        // A master counts only as a ServerPlayer in the mob's own level, so the goals never chase
        // across dimensions.
        return joueur instanceof ServerPlayer sp && sp.m_9236_() == mob.m_9236_() ? sp : null;
    }

    /**
     * Suit le maître tant qu'aucun combat proche n'occupe la créature. Au-delà de
     * dix blocs elle marche vers lui ; au-delà de trente, elle le rejoint tout de suite.
     */
    public static final class Suivre extends Goal {
        /**
         * ARRET is already squared (25). Times 4 it gives 100, so following starts only beyond 10
         * blocks.
         */
        private static final double ARRET = 5.0 * 5.0;

        private final PathfinderMob mob;
        private final double vitesse;
        private ServerPlayer cible;
        private int repos;

        public Suivre(PathfinderMob mob, double vitesse) {
            this.mob = mob;
            this.vitesse = vitesse;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            var maitre = maitre(mob);
            if (maitre == null || maitre.m_5833_()) return false;
            // Un ennemi à portée : c'est l'objectif de combat qui décide.
            LivingEntity hostile = mob.m_5448_();
            // A live enemy within 20 blocks (400 squared) leaves the mob to the combat goals.
            if (hostile != null && hostile.m_6084_() && mob.m_20280_(hostile) < 20.0 * 20.0) return false;
            if (mob.m_20280_(maitre) < ARRET * 4) return false;
            cible = maitre;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Following stops within 6 blocks (36 squared). That is below the 10-block start, so
            // the goal does not flip on and off at one distance.
            return cible != null && cible.m_6084_()
                    && !mob.m_21573_().m_26571_()
                    && mob.m_20280_(cible) > 6.0 * 6.0;
        }

        @Override
        public void m_8056_() {
            // Zeroing the counter makes the first tick act at once, because --repos gives -1.
            repos = 0;
        }

        @Override
        public void m_8041_() {
            cible = null;
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (cible == null) return;
            mob.m_21563_().m_24960_(cible, 10f, mob.m_8132_());
            // The mob turns to look every tick but repaths or teleports only every 10 ticks.
            if (--repos > 0) return;
            repos = 10;
            // Beyond 30 blocks (900 squared) walking is skipped and the mob is moved next to the
            // master.
            if (mob.m_20280_(cible) > 30.0 * 30.0) {
                rejoins();
            } else {
                mob.m_21573_().m_5624_(cible, vitesse);
            }
        }

        /** Loin : on se place à deux blocs du maître, sans collision, sinon sur lui. */
        private void rejoins() {
            // Eight random angles on a 2-block circle at the master's height are tried, and the
            // first spot without collision is used. Otherwise the mob lands on the master. The
            // path is stopped each time so the old route does not pull it back.
            for (int essai = 0; essai < 8; essai++) {
                double a = mob.m_217043_().m_188500_() * Math.PI * 2;
                double x = cible.m_20185_() + Math.cos(a) * 2.0;
                double z = cible.m_20189_() + Math.sin(a) * 2.0;
                double y = cible.m_20186_();
                if (mob.m_9236_().m_45772_(mob.m_6095_().m_20585_(x, y, z))) {
                    mob.m_7678_(x, y, z, mob.m_146908_(), mob.m_146909_());
                    mob.m_21573_().m_26573_();
                    return;
                }
            }
            mob.m_7678_(cible.m_20185_(), cible.m_20186_(), cible.m_20189_(), mob.m_146908_(), mob.m_146909_());
            mob.m_21573_().m_26573_();
        }
    }

    /** La cible du maître, s'il vient d'en frapper une : la créature l'attaque aussi. */
    public static final class CibleDuMaitre extends TargetGoal {
        private final Mob mob;
        private LivingEntity trouvee;

        public CibleDuMaitre(Mob mob) {
            super(mob, false);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            var maitre = maitre(mob);
            if (maitre == null) return false;
            var vise = maitre.m_21214_();
            if (vise == null || !vise.m_6084_() || vise == mob) return false;
            // Only a hit landed by the master within the last 40 ticks counts.
            if (maitre.m_21215_() + 40 < maitre.f_19797_) return false;
            // Jamais un joueur, ni une créature du même maître.
            if (vise instanceof Player || PactManager.appartientA(vise, maitre)) return false;
            this.trouvee = vise;
            return true;
        }

        @Override
        public void m_8056_() {
            // The entity stored in canUse becomes the target before the base class starts.
            mob.m_6710_(trouvee);
            super.m_8056_();
        }
    }

    /** L'attaquant qui vient de frapper le maître : la créature le couvre. */
    public static final class DefenseDuMaitre extends TargetGoal {
        private final Mob mob;
        private LivingEntity trouvee;

        public DefenseDuMaitre(Mob mob) {
            super(mob, false);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            var maitre = maitre(mob);
            if (maitre == null) return false;
            var agresseur = maitre.m_21188_();
            if (agresseur == null || !agresseur.m_6084_() || agresseur == mob) return false;
            // Defence reacts for 100 ticks after the master was hit, longer than the 40-tick
            // window for joining an attack.
            if (maitre.m_21213_() + 100 < maitre.f_19797_) return false;
            if (agresseur instanceof Player || PactManager.appartientA(agresseur, maitre)) return false;
            this.trouvee = agresseur;
            return true;
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(trouvee);
            super.m_8056_();
        }
    }

    /** Riposte à qui frappe la créature. */
    public static final class Riposte extends TargetGoal {
        private final Mob mob;

        public Riposte(Mob mob) {
            super(mob, true);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            LivingEntity agresseur = mob.m_21188_();
            if (agresseur == null || !agresseur.m_6084_()) return false;
            // Jamais contre un joueur, ni contre une créature du même maître.
            if (agresseur instanceof Player) return false;
            var maitre = maitre(mob);
            if (maitre != null && PactManager.appartientA(agresseur, maitre)) return false;
            // Even after these exclusions the attacker must still pass the default targeting
            // conditions.
            return m_26150_(agresseur, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(mob.m_21188_());
            super.m_8056_();
        }
    }
}
