/*
 * Hands out rewards: items at start, a periodic random forme change, and experience scaled by
 * recorded first kills. Each handler walks e.players(), and progress changes go through
 * PacketSyncProgress or Leveling.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** Events that hand out items, formes or experience. */
public final class ToolHandlers {

    private ToolHandlers() {}

    /** Every player receives two fioles, two baumes and sometimes salt. */
    public static final EventHandler LA_MANNE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                give(p, new ItemStack(VoileItems.FIOLE.get(), 2));
                give(p, new ItemStack(VoileItems.BAUME.get(), 2));
                // 35% chance of salt.
                if (p.m_217043_().m_188501_() < 0.35f) give(p, new ItemStack(VoileItems.SEL.get(), 1));
                p.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.2f);
                EventUtil.say(p, "voile.event.la_manne.gift", ChatFormatting.AQUA);
            }
        }

        private void give(ServerPlayer p, ItemStack stack) {
            // When the insert call returns false, the stack is passed to the drop call, so a full
            // inventory still gets the gift on the ground.
            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        }
    };

    /** Every 200 ticks, each player with a technique gets a random forme of it. */
    public static final EventHandler LA_MUE = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            // This also runs at elapsed 0, then every 200 ticks.
            if (e.elapsed() % 200 != 0) return;
            for (ServerPlayer p : e.players()) {
                IVoileProgress vp = EventUtil.progress(p);
                // Players with no progress or with Technique.NONE are left untouched.
                if (vp == null || vp.getTechnique() == Technique.NONE) continue;
                var choices = vp.getTechnique().formes();
                Forme pick = choices[p.m_217043_().m_188503_(choices.length)];
                // The pick is uniform over all formes, the current one included. Drawing the
                // current one skips the sync and the sound for this round.
                if (pick == vp.getForme()) continue;
                vp.setForme(pick);
                VoileNetwork.toPlayer(p, new PacketSyncProgress(vp));
                p.m_6330_(SoundEvents.f_144245_, SoundSource.PLAYERS, 0.5f, 1.6f);
            }
        }
    };

    /** Grants experience for each kind of first kill the player has recorded. */
    public static final EventHandler LE_RECENSEMENT = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                IVoileProgress vp = EventUtil.progress(p);
                if (vp == null) continue;
                // Counts the distinct recorded first kills. Zero gets the empty message and no
                // experience, and three kinds grant 240.
                int kinds = vp.getFirstKills().size();
                if (kinds <= 0) { EventUtil.say(p, "voile.event.le_recensement.empty", ChatFormatting.DARK_GRAY); continue; }
                // 80 per recorded kind.
                Leveling.grant(p, 80 * kinds);
                p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7f, 1.1f);
                EventUtil.say(p, "voile.event.le_recensement.counted", ChatFormatting.GOLD);
            }
        }
    };
}
