/*
 * Draws the progression tab: a stats panel on the left, and beside it either the pending card
 * offer or the list of owned cards, all read from the IVoileProgress passed in each frame. Clicks
 * are hit-tested against the same layout constants the drawing uses, and their only effect is to
 * send PacketSpendPoint or PacketPickCard to the server, so what the screen shows changes only
 * when the progress it reads changes. The scroll field is the only state this class keeps between
 * frames. Hover tooltips are written to the inherited tooltip field.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ui.VoileScreen;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.network.PacketPickCard;
import fr.veldelio.voile.network.PacketSpendPoint;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Progression: the invested stats (with their derived effect) and the cards.
 * When a draw is pending, the cards panel turns into the choice.
 */
public class ProgressScreen extends VoileScreen {

    /**
     * Pixel layout shared by drawing and by m_6375_. The plus button sits 170 px into the 196 px
     * stats panel and is 16 px wide, leaving 10 px to the right edge.
     */
    private static final int STATS_W = 196;
    private static final int ROW = 26;
    private static final int CARD_H = 62;
    private static final int PLUS_X = 170;
    private static final int PLUS_W = 16;

    /**
     * Index of the first owned-card row shown. The wheel handler changes it without an upper
     * limit, and owned() bounds it again each frame before use.
     */
    private int scroll;

    public ProgressScreen() {
        super(Tab.PROGRESSION, Component.m_237115_("voile.tab.progression"));
    }

    @Override
    protected void content(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY, float partialTick) {
        stats(g, p, mouseX, mouseY, partialTick);
        // The offer only replaces the owned list when a draw is pending and the offer is
        // non-empty. Pending draws with an empty offer still show the owned cards.
        boolean choosing = p.getPendingDraws() > 0 && !p.getOffer().isEmpty();
        if (choosing) {
            offer(g, p, mouseX, mouseY, partialTick);
        } else {
            owned(g, p, mouseX, mouseY);
        }
    }

    // ---- stats ----

    private void stats(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY, float partialTick) {
        int x = contentX(), y = contentY(), h = contentH();
        VoileUi.panel(g, x, y, STATS_W, h, 0xFFD4A93C);

        // The header turns gold only while points remain to spend.
        boolean hasPoints = p.getStatPoints() > 0;
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.stats", p.getStatPoints()),
                x + 9, y + 8, STATS_W - 18, hasPoints ? 0xFFD4A93C : 0xFFA79FB0);

        // The grade-based cap drives three things in each row: the bar fill, whether the plus
        // button appears, and, in m_6375_, whether a click on it counts.
        int cap = Stat.capFor(p.getGrade());
        int ry = y + 24;
        for (Stat stat : Stat.values()) {
            int value = p.getStat(stat);
            // The hover box is ROW - 3 tall, so adjacent rows keep a 3 px gap and only one row can
            // be hovered at a time.
            boolean rowHover = VoileUi.inside(mouseX, mouseY, x + 5, ry, STATS_W - 10, ROW - 3);
            if (rowHover) {
                g.m_280509_(x + 5, ry, x + STATS_W - 5, ry + ROW - 3, 0xFF1F1B2A);
                tooltip = List.of(
                        Component.m_237115_(stat.nameKey()).m_130940_(ChatFormatting.WHITE),
                        Component.m_237115_(stat.descKey()).m_130940_(ChatFormatting.GRAY),
                        Component.m_237110_("voile.screen.stat_cap", value, cap)
                                .m_130940_(ChatFormatting.DARK_GRAY));
            }

            VoileUi.fit(g, f_96547_, Component.m_237115_(stat.nameKey()),
                    x + 10, ry + 2, 74, value > 0 ? 0xFFEDE6D6 : 0xFFA79FB0);
            // value, then derived effect towards the right
            VoileUi.fitRight(g, f_96547_, String.valueOf(value),
                    x + 108, ry + 2, 26, value > 0 ? 0xFFD4A93C : 0xFF6E6779);
            String derived = derived(stat, value);
            VoileUi.fit(g, f_96547_, derived,
                    x + 113, ry + 2, 53, 0xFF6E6779);
            // progress towards the cap
            VoileUi.bar(g, x + 10, ry + 14, STATS_W - 42, 3, value / (float) cap, 0xFFD4A93C);
            // upgrade button
            if (hasPoints && value < cap) {
                // The button pulses between its base colour and an 18 percent gold blend, and
                // turns solid gold under the mouse.
                boolean plusHover = VoileUi.inside(mouseX, mouseY, x + PLUS_X, ry + 1, PLUS_W, 14);
                float pulse = VoileUi.pulse(ticks() + partialTick, 0.14F);
                g.m_280509_(x + PLUS_X, ry + 1, x + PLUS_X + PLUS_W, ry + 15,
                        plusHover ? 0xFFD4A93C
                                : VoileUi.mix(0xFF1F1B2A, 0xFFD4A93C, 0.18F * pulse));
                VoileUi.frame(g, x + PLUS_X, ry + 1, PLUS_W, 14, 0x2AEDE6D6);
                g.m_280056_(f_96547_, "+", x + PLUS_X + 5, ry + 4, plusHover ? 0xFF0B0A0F : 0xFFEDE6D6, false);
            }
            // Rows step by 26 from y + 24, so the third stat starts at y + 76 and its plus button
            // covers y + 77 to y + 91.
            ry += ROW;
        }

        // derived totals summary near the bottom of the panel
        int sy = y + h - 46;
        VoileUi.separator(g, x + 9, sy - 8, STATS_W - 18, 0x55EDE6D6);
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.energy", Math.round(ClientState.maxEnergy)),
                x + 10, sy, STATS_W - 20, 0xFF6E6779);
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.regen",
                        String.format("%.1f", Bonuses.regenPerSecond(p))),
                x + 10, sy + 12, STATS_W - 20, 0xFF6E6779);
        // Power is the multiplier cursedDamage applies to a base of 1, shown as a percentage. A
        // result of 1.25 displays as 25.
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.power",
                        Math.round((Bonuses.cursedDamage(p, 1.0f, false) - 1.0f) * 100)),
                x + 10, sy + 24, STATS_W - 20, 0xFF6E6779);
    }

    /**
     * The derived effect for display only, formatted from the stat's own rate.
     */
    private static String derived(Stat stat, int value) {
        // The switch has no default branch, so it must name every Stat constant. Adding a stat
        // without a case here stops compilation.
        return switch (stat) {
            case VITALITE -> "+" + Math.round(value * stat.perPoint()) + " PV";
            case FLUX -> "+" + Math.round(value * stat.perPoint()) + " EO";
            case CONTROLE -> String.format("+%.1f/s", value * stat.perPoint());
            // Percentage stats scale the rate by 100. A value of 4 at a rate of 0.05 prints
            // "+20.0%".
            case PUISSANCE, CORPS, CELERITE -> String.format("+%.1f%%", value * stat.perPoint() * 100.0);
        };
    }

    // ---- card draw offer ----

    private void offer(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY, float partialTick) {
        int x = cardsX(), w = cardsW();
        VoileUi.panel(g, x, contentY(), w, contentH(), 0xFF8A3468);
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.choose", p.getPendingDraws()),
                x + 9, contentY() + 8, w - 18, 0xFFD4A93C);

        List<Card> offer = p.getOffer();
        for (int i = 0; i < offer.size(); i++) {
            Card card = offer.get(i);
            // Offered cards stack 67 px apart (CARD_H plus a 5 px gap). Card 1 starts at contentY
            // + 91, matching the hit-test in m_6375_.
            int cx = x + 8, cy = contentY() + 24 + i * (CARD_H + 5), cw = w - 16;
            boolean hover = VoileUi.inside(mouseX, mouseY, cx, cy, cw, CARD_H);
            int rarity = card.rarity().colour();

            // A hovered card's background blends 14 percent of the rarity colour into the base.
            g.m_280024_(cx, cy, cx + cw, cy + CARD_H,
                    hover ? VoileUi.mix(0xFF1F1B2A, rarity, 0.14f) : 0xFF131119,
                    0xFF0E0C14);
            VoileUi.frame(g, cx, cy, cw, CARD_H, hover ? rarity : 0x2AEDE6D6);
            g.m_280509_(cx, cy, cx + 3, cy + CARD_H, rarity);
            if (hover) {
                float pulse = VoileUi.pulse(ticks() + partialTick, 0.2f);
                // The underline spans half the card width plus half again scaled by pulse.
                g.m_280509_(cx, cy + CARD_H - 2, cx + Math.round(cw * (0.5f + 0.5f * pulse)), cy + CARD_H - 1,
                        VoileUi.alpha(rarity, 0.8f));
            }

            // rarity label on the right, name on the left -> no overlap
            Component rar = Component.m_237115_(card.rarity().nameKey());
            // The rarity label gets at most 64 px at the right. The name is fitted into the width
            // that remains, minus 26 px of padding, so the two cannot overlap.
            int rarW = Math.min(64, f_96547_.m_92852_(rar));
            VoileUi.fitRight(g, f_96547_, rar, cx + cw - 8, cy + 8, rarW, rarity);
            VoileUi.fit(g, f_96547_, Component.m_237115_(card.nameKey()),
                    cx + 10, cy + 8, cw - 26 - rarW, hover ? 0xFFEDE6D6 : 0xFFA79FB0);
            VoileUi.wrap(g, f_96547_, Component.m_237115_(card.descKey()),
                    cx + 10, cy + 24, cw - 20, cy + CARD_H - 12, 10,
                    hover ? 0xFFA79FB0 : 0xFF6E6779);

            // Stack progress is shown only for cards that can stack more than once.
            if (card.maxStacks() > 1) {
                String stacks = p.stacks(card) + "/" + card.maxStacks();
                g.m_280056_(f_96547_, stacks, cx + cw - 8 - f_96547_.m_92895_(stacks), cy + CARD_H - 13,
                        0xFF6E6779, false);
            }
        }

        Component hint = Component.m_237115_("voile.screen.hint_pick");
        VoileUi.fit(g, f_96547_, hint, x + 9, contentY() + contentH() - 14, w - 18, 0xFF6E6779);
    }

    // ---- owned cards ----

    private void owned(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY) {
        int x = cardsX(), w = cardsW();
        VoileUi.panel(g, x, contentY(), w, contentH(), 0xFF8A3468);
        VoileUi.fit(g, f_96547_, Component.m_237110_("voile.screen.owned", p.getCards().size()),
                x + 9, contentY() + 8, w - 18, 0xFFEDE6D6);
        if (p.getCards().isEmpty()) {
            VoileUi.fit(g, f_96547_, Component.m_237115_("voile.screen.none"),
                    x + 9, contentY() + 26, w - 18, 0xFF6E6779);
            return;
        }

        int viewTop = contentY() + 22;
        int viewBottom = contentY() + contentH() - 8;
        // Each owned row is 16 px. A 100 px view holds 6 rows, because integer division drops the
        // remainder.
        int rows = (viewBottom - viewTop) / 16;
        List<Map.Entry<Card, Integer>> entries = new ArrayList<>(p.getCards().entrySet());
        // Entries are ordered by rarity's compareTo. List.sort is stable, so cards of equal rarity
        // keep the map's iteration order.
        entries.sort((a, b) -> a.getKey().rarity().compareTo(b.getKey().rarity()));
        // Scroll is bounded to 0 through entries minus visible rows. With 20 entries and 6 rows
        // the largest offset is 14, and with fewer entries than rows it is 0.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, entries.size() - rows));

        // The loop stops at whichever comes first: the visible row count or the end of the list.
        for (int i = 0; i < rows && i + scroll < entries.size(); i++) {
            Map.Entry<Card, Integer> entry = entries.get(i + scroll);
            Card card = entry.getKey();
            int cy = viewTop + i * 16;
            boolean hover = VoileUi.inside(mouseX, mouseY, x + 6, cy, w - 12, 15);
            if (hover) {
                g.m_280509_(x + 6, cy, x + w - 6, cy + 15, 0xFF1F1B2A);
                tooltip = List.of(
                        Component.m_237115_(card.nameKey()).m_130940_(ChatFormatting.WHITE),
                        Component.m_237115_(card.rarity().nameKey()).m_130940_(card.isCursed()
                                ? ChatFormatting.DARK_RED : ChatFormatting.GRAY),
                        Component.m_237115_(card.descKey()).m_130940_(ChatFormatting.GRAY));
            }
            g.m_280509_(x + 8, cy + 3, x + 11, cy + 12, card.rarity().colour());
            // 22 px are reserved for the count label only when more than one copy is owned, which
            // narrows the name.
            int countW = entry.getValue() > 1 ? 22 : 0;
            if (entry.getValue() > 1) {
                VoileUi.fitRight(g, f_96547_, "x" + entry.getValue(), x + w - 10, cy + 4, 20, 0xFF6E6779);
            }
            VoileUi.fit(g, f_96547_, Component.m_237115_(card.nameKey()),
                    x + 16, cy + 4, w - 30 - countW, hover ? 0xFFEDE6D6 : 0xFFA79FB0);
        }

        if (entries.size() > rows) {
            // The thumb height is proportional to the visible share of the list, but never under
            // 12 px. In a 100 px view with 6 of 20 rows visible it is 30 px. At scroll 7 it sits
            // at viewTop + 70 * 7 / 14 = viewTop + 35.
            int barH = Math.max(12, (viewBottom - viewTop) * rows / entries.size());
            int barY = viewTop + (viewBottom - viewTop - barH) * scroll / Math.max(1, entries.size() - rows);
            g.m_280509_(x + w - 6, viewTop, x + w - 4, viewBottom, 0xFF1A1723);
            g.m_280509_(x + w - 6, barY, x + w - 4, barY + barH, 0xFF6E6779);
        }
    }

    /**
     * The cards panel starts 8 px right of the stats panel and takes the rest of the content
     * width.
     */
    private int cardsX() {
        return contentX() + STATS_W + 8;
    }

    private int cardsW() {
        return contentW() - STATS_W - 8;
    }

    /**
     * Returns 0 when either referenced field is null, so pulses stay still instead of failing.
     */
    private float ticks() {
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.f_19797_ : 0.0f;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel notch moves one row, and upward movement lowers the offset. Any event is
        // consumed, even while the offer is shown.
        scroll = Math.max(0, scroll - (int) Math.signum(delta));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. The progress is read fresh, because this method
        // has no parameter carrying it.
        if (button == 0) {
            IVoileProgress p = ClientProgress.get();
            if (p.getStatPoints() > 0) {
                // This replays the row layout from stats(): first row at contentY + 24 and 26 px
                // per row, so a click maps to the same stat whose button was drawn.
                int ry = contentY() + 24;
                int cap = Stat.capFor(p.getGrade());
                for (Stat stat : Stat.values()) {
                    // A row whose stat is at the cap has no button, so clicks there are ignored.
                    if (p.getStat(stat) < cap
                            && VoileUi.inside(mouseX, mouseY, contentX() + PLUS_X, ry + 1, PLUS_W, 14)) {
                        VoileNetwork.toServer(new PacketSpendPoint(stat));
                        return true;
                    }
                    ry += ROW;
                }
            }
            if (p.getPendingDraws() > 0) {
                for (int i = 0; i < p.getOffer().size(); i++) {
                    // This repeats offer()'s card geometry. The index sent is the card's position
                    // in the current offer list.
                    if (VoileUi.inside(mouseX, mouseY, cardsX() + 8, contentY() + 24 + i * (CARD_H + 5),
                            cardsW() - 16, CARD_H)) {
                        VoileNetwork.toServer(new PacketPickCard(i));
                        return true;
                    }
                }
            }
        }
        // Clicks that hit no button fall through to VoileScreen's handling.
        return super.m_6375_(mouseX, mouseY, button);
    }
}
