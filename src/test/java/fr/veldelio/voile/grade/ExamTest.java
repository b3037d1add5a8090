package fr.veldelio.voile.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 16 (grades and exams), with the exam HUD's leash. */
class ExamTest {

    /** Un joueur prêt pour l'examen du grade 4, dans des chunks ouverts autour de x. */
    private static ServerPlayer candidate(String name, int x) {
        ServerPlayer p = VoileHost.join(name);
        Minecraft.m_91087_().m_91152_(null);
        VoileHost.openAround(x, 4);
        p.m_6021_(x + 0.5, 64, 0.5);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setLevel(8);
        prog.setDeepestRing(2);
        for (int i = 0; i < 25; i++) {
            prog.addGradeKill(4);
        }
        return p;
    }

    /** Clic droit avec la Convocation en main, comme le ferait le joueur. */
    private static void convoke(ServerPlayer p) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileItems.CONVOCATION.get()));
        p.useItem(InteractionHand.MAIN_HAND);
    }

    private static List<String> hud() {
        return Minecraft.m_91087_().lastFrame.drawn;
    }

    private static List<Mob> examMobs(ServerPlayer p) {
        return p.m_284548_().m_6443_(Mob.class, new AABB(p.m_20183_()).m_82400_(64),
                ExamManager::isExamMob);
    }

    /** Dans le dôme, le bandeau montre grade, vague et horloge ; dehors, l'alerte et les secondes. */
    @Test
    void hudShowsTheRunInsideAndTheLeashWarningOutside() {
        int x = 52000;
        ServerPlayer p = candidate("ExamLaisse", x);
        convoke(p);
        assertTrue(ExamManager.isSitting(p));

        VoileHost.tick(10);
        assertTrue(hud().contains("voile.exam.hud_prepare 2"), hud().toString());
        assertTrue(hud().contains(Grade.QUATRE.label()));
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud ")));
        assertFalse(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud_out")));

        VoileHost.tick(60);   // première vague lancée
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud_alive ")), hud().toString());

        p.m_6021_(x + 30.5, 64, 0.5);   // hors du dôme (rayon 18)
        VoileHost.tick(20);
        assertTrue(hud().contains("voile.exam.hud_out 5"), hud().toString());
        assertFalse(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud_alive")));
        assertTrue(VoileHost.told(p, "voile.exam.outside 5"));
        VoileHost.tick(40);
        assertTrue(hud().contains("voile.exam.hud_out 3"), hud().toString());

        p.m_6021_(x + 0.5, 64, 0.5);   // retour : la laisse retombe à zéro
        VoileHost.tick(5);
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud_alive ")), hud().toString());
        ExamManager.abort(p);
    }

    /** Vider chaque vague promeut au grade 4 et éteint le bandeau. */
    @Test
    void clearingEveryWavePromotesTheCandidate() {
        int x = 54000;
        ServerPlayer p = candidate("ExamReussite", x);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        int fragments = prog.getFragments();
        convoke(p);
        // Tuer quand le temps vaut 4 mod 5 : la dernière vague se vide sur un tick de sync,
        // qui ne doit pas rallumer le bandeau après le off().
        for (int i = 0; i < 600 && ExamManager.isSitting(p); i++) {
            p.m_6021_(x + 0.5, 64, 0.5); // les coups ne le chassent pas du dôme
            for (Mob mob : p.m_9236_().m_46467_() % 5 == 4 ? examMobs(p) : List.<Mob>of()) {
                mob.m_6469_(p.m_269291_().m_269425_(), 10000f);
            }
            VoileHost.tick(1);
        }
        assertFalse(ExamManager.isSitting(p));
        assertEquals(Grade.QUATRE, prog.getGrade());
        assertEquals(fragments + Grade.QUATRE.fragmentsAwarded(), prog.getFragments());
        assertTrue(VoileHost.told(p, "voile.exam.pass"));
        VoileHost.tick(1);
        assertFalse(hud().stream().anyMatch(s -> s.startsWith("voile.exam.hud")), hud().toString());
    }

    /** Refus sans les exigences ; rester hors du dôme fait échouer, compte l'échec et pose le délai. */
    @Test
    void refusalsAndFailureOutsideTheDome() {
        int x = 56000;
        ServerPlayer p = candidate("ExamEchec", x);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setLevel(3);
        convoke(p);
        assertFalse(ExamManager.isSitting(p));
        assertTrue(VoileHost.told(p, "voile.grade.need.level 8 3"));
        p.m_20260_(true);   // accroupi : l'épreuve, refusée sans grade
        convoke(p);
        assertTrue(VoileHost.told(p, "voile.exam.trial_needs_grade"));
        p.m_20260_(false);

        prog.setLevel(8);
        convoke(p);
        assertTrue(ExamManager.isSitting(p));
        p.m_6021_(x + 40.5, 64, 0.5);
        VoileHost.tick(100);
        assertFalse(ExamManager.isSitting(p));
        assertTrue(VoileHost.told(p, "voile.exam.fail_out"));
        assertEquals(1, prog.getExamFailures());
        assertEquals(Grade.AUCUN, prog.getGrade());
        assertTrue(prog.getExamCooldown() > p.m_9236_().m_46467_());
        assertTrue(examMobs(p).isEmpty());

        convoke(p);
        assertFalse(ExamManager.isSitting(p));
        assertTrue(VoileHost.told(p, "voile.exam.cooldown"));
    }
}
