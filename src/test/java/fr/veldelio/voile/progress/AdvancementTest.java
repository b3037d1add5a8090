/*
 * Checks that advancements are granted by id, against the advancements loaded by the shared
 * server. The first test reflects over the public static String constants of VoileAdvancements and
 * expects 33 of them. It requires each one to have a loaded advancement that award() turns from
 * not done to done. The second test checks that ring tiers and level milestones are granted
 * cumulatively. Each test stores its player in the field so the AfterEach method can log that
 * player out.
 */
package fr.veldelio.voile.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 25 : les accomplissements, octroyés par id. */
class AdvancementTest {

    private ServerPlayer player;

    @AfterEach
    void leave() {
        VoileHost.SERVER.m_6846_().logout(player);
    }

    private static Advancement get(String id) {
        // The lookup uses the voile namespace, and the test treats a null result as a missing
        // advancement JSON file.
        return VoileHost.SERVER.m_129889_().m_136041_(new ResourceLocation("voile", id));
    }

    /** Chaque id que le code définit a son fichier, et award() l'accomplit d'un coup ; un id inconnu ne fait rien. */
    @Test
    void everyIdTheCodeDefinesIsAwardedById() throws Exception {
        player = VoileHost.join("AdvancementParId");
        List<String> ids = new ArrayList<>();
        // getFields only sees public members, so only public static String constants are counted
        // toward the 33.
        for (Field f : VoileAdvancements.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) ids.add((String) f.get(null));
        }
        assertEquals(33, ids.size());
        for (String id : ids) {
            assertNotNull(get(id), "pas de data/voile/advancements/" + id + ".json");
            assertFalse(VoileHost.awarded(player, id), id);
            VoileAdvancements.award(player, id);
            assertTrue(VoileHost.awarded(player, id), id);
        }
        // An unknown id has no assertion: the call only has to return without throwing.
        VoileAdvancements.award(player, "inconnu");
    }

    /** Paliers d'anneau et de niveau : cumulatifs, et rien au-delà du seuil atteint. */
    @Test
    void ringAndLevelMilestonesAreCumulative() {
        player = VoileHost.join("AdvancementPaliers");
        // Tier 21 grants frange, terres_grises, purgatoire and abime but not vide, so 21 lies past
        // the abime threshold and short of the vide one.
        VoileAdvancements.tier(player, 21);
        for (String id : List.of("frange", "terres_grises", "purgatoire", "abime")) assertTrue(VoileHost.awarded(player, id), id);
        assertFalse(VoileHost.awarded(player, "vide"));

        // Level 10 grants eveil and niveau_10 together but not niveau_25.
        VoileAdvancements.level(player, 10);
        assertTrue(VoileHost.awarded(player, "eveil"));
        assertTrue(VoileHost.awarded(player, "niveau_10"));
        assertFalse(VoileHost.awarded(player, "niveau_25"));
    }
}
