/*
 * Renders a codex with a row of section tabs, a scrollable list of entries for the chosen section
 * on the left, and a detail panel for the selected entry on the right. Each frame, content lays
 * out the tabs through layout and records how many rows they wrapped onto, and bodyY turns that
 * count into the top of the list and detail panels. entries and describe switch on the same
 * section and both read selected, so list order must match the arrays and enums that describe and
 * the *At helpers index. Clicks reuse layout to hit-test tabs and the same 15-pixel row grid to
 * pick entries, while the wheel moves scroll and the next render bounds it.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ui.VoileScreen;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.grade.Grade;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class CodexScreen extends VoileScreen {

    /**
     * Enum order fixes the tab order, and each name lowercased forms the label key
     * "voile.codex.<name>", used both in drawing and in layout's width measurement.
     */
    private enum Section {TECHNIQUES, FLEAUX, ZONES, POUVOIRS, SERMENTS, GRADES, CREATION}

    /**
     * Curse keys pair by position with CURSE_GRADES, so both arrays must keep the same length and
     * order.
     */
    private static final String[] CURSES = {"rejeton", "nuee", "rampant", "cierge", "ronce", "glaneur",
            "pleureuse", "machoire", "veilleur", "chuchoteur", "fossoyeur", "ossuaire", "meule", "choeur",
            "orfevre", "sablier", "echafaud", "traqueur", "cocon", "suaire", "aiguille", "deuil",
            "doppelganger", "vitrail", "gardien_du_seuil", "pleureuse_mere", "collectionneur",
            "aveugle", "roi_des_cendres", "envers"};

    /**
     * Grade shown for each curse, also used to look up the player's kill count; e.g. index 6
     * ("pleureuse") gives 3.
     */
    private static final int[] CURSE_GRADES = {4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};

    /** Les entrées de la création : clé du nom, puis clé de la description. */
    private static final String[][] CREATION = {
            {"voile.technique.construction", "voile.technique.construction.desc"},
            {"voile.technique.courroux", "voile.technique.courroux.desc"},
            {"voile.forme.outil", "voile.forme.outil.desc"},
            {"voile.forme.rempart", "voile.forme.rempart.desc"},
            {"voile.forme.salve", "voile.forme.salve.desc"},
            {"block.voile.matiere_creee", "voile.codex.creation.matiere"},
            {"block.voile.etabli_de_creation", "voile.codex.creation.etabli"},
            {"block.voile.autel_de_domaine", "voile.codex.creation.autel"},
            {"block.voile.brasier_du_voile", "voile.codex.creation.brasier"},
            {"block.voile.pilier_resonant", "voile.codex.creation.pilier"},
            {"item.voile.argile_de_creation", "voile.item.argile.desc"},
            {"item.voile.essence_de_domaine", "voile.item.essence.desc"},
            {"item.voile.etoile_de_fer", "voile.item.etoile.desc"},
            {"item.voile.diapason_du_voile", "voile.item.diapason.desc"},
            {"item.voile.lanterne_des_ames", "voile.item.lanterne.desc"},
            {"item.voile.plume_de_sceau", "voile.item.plume.desc"},
    };
    /**
     * ZONES and ZONE_COSTS pair by index; selecting "frange" (index 3) shows a price of 200.
     */
    private static final String[] ZONES = {"foyer", "seuil", "faubourgs", "frange", "terres_grises", "purgatoire", "abime", "vide"};
    private static final int[] ZONE_COSTS = {0, 32, 80, 200, 500, 1200, 3000, 5000};

    /**
     * Width of the entry list in pixels; the detail panel starts 8 pixels to its right and takes
     * the rest of the content width.
     */
    private static final int LIST_W = 128;
    /**
     * Height of one tab; wrapped tab rows are spaced SECTION_H + 3 apart, both in layout and in
     * bodyY.
     */
    private static final int SECTION_H = 18;

    /** Les sections tombent parfois à la ligne : leur nombre, relevé par le rendu, borne celui du clic. */
    private int sectionRows = 1;
    private Section section = Section.TECHNIQUES;
    /**
     * Index into the current section's entries; reset to 0 on a section change and bounded to the
     * list on every render.
     */
    private int selected;
    /**
     * Index of the first visible list row; the wheel only keeps it at or above 0, and render pulls
     * it back within the list.
     */
    private int scroll;

    public CodexScreen() {
        super(Tab.CODEX, Component.m_237115_("voile.tab.codex"));
    }

    @Override
    protected void content(GuiGraphics g, IVoileProgress p, int mx, int my, float pt) {
        // Les sections ne tiennent pas toujours sur une ligne : elles tombent
        // à la ligne plutôt que de déborder sur la fiche à droite.
        sections(g, mx, my);

        int lx = contentX();
        int ly = bodyY();
        // Height left for the list from the body top down to the bottom of the content area.
        int lh = contentH() - (ly - contentY());

        VoileUi.panel(g, lx, ly, LIST_W, lh, 0xFF8A3468);

        List<Component> entries = entries(p);
        // Rows are 15 pixels tall with 6 pixels of padding above and below; e.g. lh 162 gives (162
        // - 12) / 15 = 10 rows.
        int rows = (lh - 12) / 15;
        // Keeps the last page full: with 16 entries and 10 rows scroll can reach at most 6, and
        // with fewer entries than rows it is pinned to 0.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, entries.size() - rows));
        // On an empty list selected becomes 0, and detail stops right after drawing its panel.
        selected = Mth.m_14045_(selected, 0, Math.max(0, entries.size() - 1));

        for (int i = 0; i < rows && i + scroll < entries.size(); i++) {
            int idx = i + scroll;
            int ey = ly + 6 + i * 15;
            boolean sel = idx == selected;
            boolean hov = VoileUi.inside(mx, my, lx + 4, ey, LIST_W - 8, 14);
            // The selected row gets the brighter fill and hover the darker one; a 2-pixel gold
            // strip on the left marks the selection.
            if (sel || hov) g.m_280509_(lx + 4, ey, lx + LIST_W - 4, ey + 14, sel ? 0xFF1F1B2A : 0xFF131119);
            if (sel) g.m_280509_(lx + 4, ey, lx + 6, ey + 14, 0xFFD4A93C);
            VoileUi.fit(g, this.f_96547_, entries.get(idx), lx + 11, ey + 3, LIST_W - 20,
                    sel ? 0xFFEDE6D6 : hov ? 0xFFA79FB0 : 0xFF6E6779);
        }

        detail(g, p, entries);
    }

    /**
     * The callback always returns false, so layout visits every section and returns the full row
     * count kept for bodyY and clicks.
     */
    private void sections(GuiGraphics g, int mx, int my) {
        this.sectionRows = layout((s, x, y, w) -> {
            boolean sel = s == this.section;
            boolean hov = VoileUi.inside(mx, my, x, y, w, SECTION_H);
            g.m_280509_(x, y, x + w, y + SECTION_H, sel ? 0xFF1F1B2A : hov ? 0xFF131119 : 0xFF0E0C14);
            if (sel) g.m_280509_(x, y + SECTION_H - 1, x + w, y + SECTION_H, 0xFFD4A93C);
            VoileUi.fit(g, this.f_96547_, Component.m_237115_("voile.codex." + s.name().toLowerCase(Locale.ROOT)),
                    x + 7, y + 5, w - 14, sel ? 0xFFD4A93C : hov ? 0xFFEDE6D6 : 0xFF6E6779);
            return false;
        });
    }

    /** Place les sections et appelle chaque case ; s'arrête si {@code f} le demande. */
    private int layout(SectionCell f) {
        // Tab width is the label width plus 14 pixels of padding, capped at the whole content
        // width so one long label still fits a row.
        int limite = contentX() + contentW();
        int x = contentX(), y = contentY(), rows = 1;
        for (Section s : Section.values()) {
            Component label = Component.m_237115_("voile.codex." + s.name().toLowerCase(Locale.ROOT));
            int w = Math.min(contentW(), this.f_96547_.m_92852_(label) + 14);
            // Wraps only when the tab would overflow and is not already at the row start, so an
            // oversized tab never leaves an empty row above it.
            if (x + w > limite && x > contentX()) {
                x = contentX();
                y += SECTION_H + 3;
                rows++;
            }
            // An early stop returns the rows counted so far; the click handler uses this and
            // ignores the count.
            if (f.visit(s, x, y, w)) return rows;
            x += w + 4;
        }
        return rows;
    }

    /**
     * Receives each tab's section and bounds in layout order; returning true ends the walk.
     */
    private interface SectionCell {
        boolean visit(Section section, int x, int y, int w);
    }

    /** Là où commence la liste des entrées et son détail. */
    private int bodyY() {
        // Each tab row takes SECTION_H plus a 3-pixel gap, then a 5-pixel margin; with two rows
        // the body starts 2 * 21 + 5 = 47 pixels below contentY.
        return contentY() + (SECTION_H + 3) * this.sectionRows + 5;
    }

    /**
     * The order added here defines what selected points at, and describe and the *At helpers must
     * read the same order.
     */
    private List<Component> entries(IVoileProgress p) {
        List<Component> out = new ArrayList<>();
        switch (section) {
            case TECHNIQUES -> { for (Technique t : Technique.all()) out.add(Component.m_237115_(t.nameKey())); }
            case FLEAUX -> { for (String c : CURSES) out.add(Component.m_237115_("voile.curse." + c)); }
            case ZONES -> { for (String z : ZONES) out.add(Component.m_237115_("voile.zone." + z)); }
            case SERMENTS -> { for (Oath o : Oath.values()) out.add(Component.m_237115_(o.nameKey())); }
            case GRADES -> {
                // AUCUN n'est pas un grade : il n'a pas d'entrée.
                for (Grade g : Grade.values()) if (g != Grade.AUCUN) out.add(Component.m_237115_(g.nameKey()));
            }
            case CREATION -> { for (String[] e : CREATION) out.add(Component.m_237115_(e[0])); }
            // Six fixed entries whose positions 0 to 5 match describe's inner switch; the first
            // two take the player's technique name as a format argument.
            case POUVOIRS -> {
                out.add(Component.m_237110_("voile.skill.tech.domaine", Component.m_237115_(p.getTechnique().nameKey())));
                out.add(Component.m_237110_("voile.skill.tech.superieure", Component.m_237115_(p.getTechnique().nameKey())));
                out.add(Component.m_237115_("voile.skill.ame.inversion"));
                out.add(Component.m_237115_("voile.skill.corps.corps_noir"));
                out.add(Component.m_237115_("voile.skill.voile.seigneur"));
                out.add(Component.m_237115_("voile.codex.faille"));
            }
        }
        return out;
    }

    private void detail(GuiGraphics g, IVoileProgress p, List<Component> entries) {
        int dx = contentX() + LIST_W + 8;
        int dy = bodyY();
        int dw = contentW() - LIST_W - 8;
        int dh = contentH() - (dy - contentY());

        // The accent is looked up before the empty check, so it runs with selected clamped into
        // each source; TECHNIQUES and SERMENTS colours go through VoileUi.opaque, GRADES colours
        // are used as given.
        int accent = switch (section) {
            case TECHNIQUES -> VoileUi.opaque(techniqueAt(selected).colour());
            case FLEAUX -> 0xFFC4383F;
            case ZONES -> 0xFF8A3468;
            case SERMENTS -> VoileUi.opaque(oathAt(selected).colour());
            case GRADES -> gradeAt(selected).colour();
            case CREATION -> VoileUi.opaque(0xC9B27E);
            case POUVOIRS -> 0xFFD4A93C;
        };
        VoileUi.panel(g, dx, dy, dw, dh, accent);
        // The panel still draws for an empty list, but there is no title or text to show.
        if (entries.isEmpty()) return;

        Component title = entries.get(Mth.m_14045_(selected, 0, entries.size() - 1));
        VoileUi.fit(g, this.f_96547_, title.m_6881_().m_130940_(ChatFormatting.BOLD), dx + 10, dy + 10, dw - 20, 0xFFEDE6D6);
        VoileUi.separator(g, dx + 10, dy + 22, dw - 20, 0x55EDE6D6);

        // Each description is wrapped to the panel width; wrapped lines are 11 pixels apart, with
        // 3 extra pixels between descriptions.
        List<Component> lines = describe(p);
        int y = dy + 30;
        for (Component line : lines) {
            for (FormattedCharSequence seq : this.f_96547_.m_92923_(line, dw - 20)) {
                // Drawing stops once a line would start within 14 pixels of the panel bottom; the
                // rest is cut off, not scrolled.
                if (y > dy + dh - 14) return;
                g.m_280649_(this.f_96547_, seq, dx + 10, y, 0xFFA79FB0, false);
                y += 11;
            }
            y += 3;
        }
    }

    /**
     * List index i maps to Grade value i + 1 and the first Grade value is never returned, in line
     * with entries leaving out AUCUN; e.g. index 0 gives Grade.values()[1].
     */
    private Grade gradeAt(int i) {
        Grade[] gs = Grade.values();
        return gs[Mth.m_14045_(i + 1, 1, gs.length - 1)];
    }

    /**
     * Clamping keeps a selected value left over from a longer list inside the enum.
     */
    private Oath oathAt(int i) {
        Oath[] values = Oath.values();
        return values[Mth.m_14045_(i, 0, values.length - 1)];
    }

    private Technique techniqueAt(int i) {
        Technique[] values = Technique.all();
        return values[Mth.m_14045_(i, 0, values.length - 1)];
    }

    /**
     * Builds the detail lines for the selected entry of the current section; every array lookup is
     * clamped on its own.
     */
    private List<Component> describe(IVoileProgress p) {
        List<Component> out = new ArrayList<>();
        switch (section) {
            case TECHNIQUES -> {
                Technique t = techniqueAt(selected);
                // The cooldown two lines down is divided by 20 before formatting, so a value of 50
                // shows as "2.5".
                out.add(Component.m_237115_(t.descKey()));
                // Coût et temps de recharge, ce dernier en secondes.
                out.add(Component.m_237110_("voile.technique.cost", Math.round(t.cost()), String.format("%.1f", t.cooldown() / 20f)));
                out.add(Component.m_237110_("voile.codex.domain_line", Component.m_237115_(t.domainKey())));
                out.add(Component.m_237110_("voile.codex.maximum_line", Component.m_237115_(t.maximumKey())));
                // The gold line appears only when this technique is the player's own.
                if (p.getTechnique() == t)
                    out.add(Component.m_237115_("voile.codex.yours").m_6881_().m_130940_(ChatFormatting.GOLD));
            }
            case ZONES -> {
                // The key and price are read with separate clamps, so ZONES and ZONE_COSTS must
                // stay the same length to stay paired.
                String z = ZONES[Mth.m_14045_(selected, 0, ZONES.length - 1)];
                out.add(Component.m_237115_("voile.zone." + z + ".desc"));
                out.add(Component.m_237110_("voile.codex.price", ZONE_COSTS[Mth.m_14045_(selected, 0, ZONE_COSTS.length - 1)]));
            }
            case SERMENTS -> {
                Oath o = oathAt(selected);
                out.add(Component.m_237115_(o.vowKey()));
                out.add(Component.m_237115_(o.gainKey()));
                out.add(Component.m_237115_(o.breakable() ? "voile.codex.oath_breakable" : "voile.codex.oath_safe"));
                if (p.hasOath(o)) out.add(Component.m_237115_("voile.codex.oath_yours").m_6881_().m_130940_(ChatFormatting.GOLD));
            }
            case GRADES -> {
                Grade g = gradeAt(selected);
                out.add(Component.m_237115_(g.titleKey()));
                out.add(Component.m_237110_("voile.codex.grade_examen",
                        g.minLevel(), g.waves(), Math.round(g.arenaRadius())));
                // The XP factor becomes a percent bonus: 1.25 gives round(0.25 * 100) = 25.
                out.add(Component.m_237110_("voile.codex.grade_gain",
                        g.statCapBonus(), Math.round((g.xpFactor() - 1f) * 100f), g.skillPointsAwarded()));
                // Ce qu'il manque encore pour ce grade.
                Component missing = g.missing(p, VoileClientData.bosses());
                // A null result from missing means nothing is lacking and shows the green ready
                // line; otherwise the returned text is shown in red.
                out.add(missing == null
                        ? Component.m_237115_("voile.grade.ready").m_6881_().m_130940_(ChatFormatting.GREEN)
                        : missing.m_6881_().m_130940_(ChatFormatting.RED));
                // By ordinal comparison, every grade at or below the player's current one is
                // marked as theirs.
                if (p.getGrade().ordinal() >= g.ordinal())
                    out.add(Component.m_237115_("voile.codex.grade_yours").m_6881_().m_130940_(ChatFormatting.GOLD));
            }
            // Only the second column of CREATION, the description key, is shown here.
            case CREATION -> out.add(Component.m_237115_(CREATION[Mth.m_14045_(selected, 0, CREATION.length - 1)][1]));
            case FLEAUX -> {
                String c = CURSES[Mth.m_14045_(selected, 0, CURSES.length - 1)];
                out.add(Component.m_237115_("voile.curse." + c + ".desc"));
                out.add(Component.m_237110_("voile.codex.grade", CURSE_GRADES[Mth.m_14045_(selected, 0, CURSE_GRADES.length - 1)]));
                // Kills are counted per grade, not per curse, so every grade-3 curse shows the
                // same number.
                out.add(Component.m_237110_("voile.codex.killed",
                        p.getGradeKills(CURSE_GRADES[Mth.m_14045_(selected, 0, CURSE_GRADES.length - 1)])));
            }
            case POUVOIRS -> {
                // Positions follow the fixed POUVOIRS list in entries; index 5 and any other value
                // fall to the default.
                switch (selected) {
                    case 0 -> {
                        out.add(Component.m_237115_("voile.skill.tech.domaine." + p.getTechnique().id() + ".desc"));
                        // Radius is rounded to a whole number and the duration is divided by 20
                        // with one decimal, e.g. 300 becomes "15.0".
                        out.add(Component.m_237110_("voile.codex.domain_stats",
                                String.format("%.0f", Skills.domainRadius(p)),
                                String.format("%.1f", Skills.domainDuration(p) / 20f)));
                    }
                    case 1 -> out.add(Component.m_237115_("voile.skill.tech.superieure." + p.getTechnique().id() + ".desc"));
                    case 2 -> out.add(Component.m_237115_("voile.skill.ame.inversion.desc"));
                    case 3 -> out.add(Component.m_237115_("voile.skill.corps.corps_noir.desc"));
                    case 4 -> out.add(Component.m_237115_("voile.skill.voile.seigneur.desc"));
                    default -> out.add(Component.m_237115_("voile.codex.faille.desc"));
                }
            }
        }
        return out;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int before = scroll;
        // One step per wheel event: a positive delta lowers scroll. The page sound plays only if
        // scroll moved and a player exists, its pitch cycling 0.95, 1.01, 1.07 with scroll % 3.
        // The event is always consumed.
        scroll = Math.max(0, scroll - (int) Math.signum(delta));
        // La hauteur du son varie d'un cran à l'autre.
        if (scroll != before && this.f_96541_ != null && this.f_96541_.f_91074_ != null)
            this.f_96541_.f_91074_.m_5496_(VoileSounds.UI_PAGE.get(), 0.45f, 0.95f + (scroll % 3) * 0.06f);
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // A one-element array lets the lambda report a hit, since it cannot assign a local
            // variable.
            boolean[] hit = {false};
            layout((s, x, y, w) -> {
                if (!VoileUi.inside(mx, my, x, y, w, SECTION_H)) return false;
                hit[0] = true;
                // Clicking the tab already shown is consumed but resets nothing.
                if (s != section) {
                    section = s;
                    selected = 0;
                    scroll = 0;
                    click();
                }
                return true;
            });
            if (hit[0]) return true;

            int ly = bodyY();
            // Recomputes the row count as render does, using sectionRows from the last render.
            int rows = (contentH() - (ly - contentY()) - 12) / 15;
            for (int i = 0; i < rows; i++) {
                if (VoileUi.inside(mx, my, contentX() + 4, ly + 6 + i * 15, LIST_W - 8, 14)) {
                    // A click on an empty row below the last entry still sets selected past the
                    // end; the next render clamps it to the last entry.
                    selected = i + scroll;
                    click();
                    return true;
                }
            }
        }
        // Other buttons and clicks that hit neither a tab nor a row go to the parent screen.
        return super.m_6375_(mx, my, button);
    }
}
