/*
 * Draws the skill-tree screen and turns mouse input into tree selection, buy requests and view
 * panning or zooming. Each frame, content lays out a sidebar of tree cards on the left and a
 * clipped, pannable view on the right. In that view, links are drawn, then nodes, then a footer,
 * and the hovered node's tooltip is built. hovered is written during rendering and read by the
 * next click, so a purchase applies to the node under the cursor in the last drawn frame. The
 * selected tree is static and survives reopening, while zoom and pan are per instance.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ui.VoileScreen;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.network.PacketBuySkill;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.skill.SkillNode;
import fr.veldelio.voile.skill.SkillTree;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Arbres de compétences. On s'y promène à la molette et à la souris.
 *
 * La barre latérale sélectionne l'arbre ; le reste de la surface lui est
 * rendu, sans autre onglet à l'écran.
 */
public class SkillTreeScreen extends VoileScreen {

    /**
     * Width of the sidebar tree cards; the view starts COL_W + 6 pixels right of the content edge.
     */
    private static final int COL_W = 92;

    /**
     * Pixel spacing between node columns and rows at zoom 1, scaled by zoom in pos.
     */
    private static final int GRID_X = 74;
    private static final int GRID_Y = 46;

    /** Mémorisé d'un passage à l'autre — on repart là où l'on s'était arrêté. */
    private static SkillTree selected = SkillTree.CORPS;

    /**
     * View scale; centre sets it between 0.62 and 1, while the scroll wheel allows 0.5 to 1.6.
     */
    private float zoom = 1f;
    /**
     * Offset of the tree from its centred position, in screen pixels at the current zoom.
     */
    private float panX, panY;
    private boolean dragging;
    /**
     * Last mouse position seen while dragging; each drag event pans by the distance from here,
     * then stores the new position.
     */
    private double dragFromX, dragFromY;

    /**
     * False forces the next frame to recompute zoom and pan, because only rendering knows the
     * view's width and height.
     */
    private boolean centred;
    /**
     * Node under the cursor in the last rendered frame, or null; the click handler and the tooltip
     * rely on it.
     */
    private SkillNode hovered;

    public SkillTreeScreen() {
        super(Tab.ARBRES, Component.m_237115_("voile.tab.arbres"));
    }

    /**
     * Screen init, which also runs when the window is resized, so the view is re-centred for the
     * new size.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        centred = false;
    }

    @Override
    protected void content(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY, float partialTick) {
        trees(g, p, mouseX, mouseY);

        // The view sits 6 px right of the sidebar and leaves 16 px at the bottom, where footer
        // draws at y0 + h.
        int x0 = contentX() + COL_W + 6;
        int y0 = contentY();
        int w = contentW() - COL_W - 6;
        int h = contentH() - 16;

        // Centring happens here rather than in init because it needs the view's w and h.
        if (!centred) {
            centre(w, h);
            centred = true;
        }

        VoileUi.panelFlat(g, x0, y0, w, h, 0xFF0E0C14);
        // Turns on scissor clipping to the panel's inner rectangle, so the grid, links and nodes
        // panned past the edges are cut off; it is turned off again after the nodes.
        g.m_280588_(x0 + 1, y0 + 1, x0 + w - 1, y0 + h - 1);
        VoileUi.scanlines(g, x0 + 1, y0 + 1, w - 2, h - 2, 0.06f);
        VoileUi.vignette(g, x0 + 1, y0 + 1, w - 2, h - 2, 0x18);

        backdrop(g, x0, y0, w, h);

        // Reset before drawNode, which sets it for each hovered node; when nodes overlap, the last
        // one drawn wins.
        hovered = null;
        Technique technique = p.getTechnique();
        List<SkillNode> nodes = Skills.of(selected);

        /** Liens d'abord, sous les nœuds — sinon ils les traversent. */
        links(g, p, nodes, x0, y0, w, h);
        for (SkillNode node : nodes) {
            drawNode(g, p, node, technique, x0, y0, w, h, mouseX, mouseY, partialTick);
        }

        // Clipping must end before the footer, which is drawn below the view.
        g.m_280618_();

        footer(g, p, x0, y0 + h, w);

        if (hovered != null) {
            tooltip = describe(p, hovered, technique);
        }
    }

    // ========================================================================
    //  Sélecteur d'arbre
    // ========================================================================

    /**
     * La hauteur d'une rangée s'adapte à la fenêtre, bornée entre 28 et 48.
     */
    private int treeRowH() {
        // Example: available 200 with five trees gives 40, and 400 with five gives 80, capped to
        // 48.
        int available = contentH() - 8;
        return Math.max(28, Math.min(48, available / SkillTree.values().length));
    }

    /**
     * Draws one card per tree, stacked every treeRowH pixels; the card is 4 px shorter, and the
     * click handler uses the same geometry for hit tests.
     */
    private void trees(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY) {
        int rowH = treeRowH();
        int cardH = rowH - 4;
        int y = contentY();
        for (SkillTree tree : SkillTree.values()) {
            boolean active = tree == selected;
            // Hover covers only the card height, not the 4 px gap below it.
            boolean hover = VoileUi.inside(mouseX, mouseY, contentX(), y, COL_W, cardH);
            /** Verrouillé tant qu'aucune technique n'est choisie. */
            boolean locked = tree == SkillTree.TECHNIQUE && p.getTechnique() == Technique.NONE;
            // The technique tree takes the chosen technique's colour once one is set, as accent
            // does for the view.
            int accent = tree == SkillTree.TECHNIQUE && !locked
                    ? VoileUi.opaque(p.getTechnique().colour())
                    : tree.colour();

            g.m_280024_(contentX(), y, contentX() + COL_W, y + cardH,
                    active ? 0xFF1F1B2A : hover ? 0xFF131119 : 0xFF0E0C14, 0xFF0E0C14);
            VoileUi.frame(g, contentX(), y, COL_W, cardH, active ? 0x55EDE6D6 : 0x2AEDE6D6);
            g.m_280509_(contentX(), y, contentX() + 3, y + cardH, locked ? 0xFF3A3543 : accent);

            Component name = tree == SkillTree.TECHNIQUE && !locked
                    ? Component.m_237115_(p.getTechnique().nameKey())
                    : Component.m_237115_(tree.nameKey());
            VoileUi.fit(g, f_96547_, name, contentX() + 9, y + 5, COL_W - 18,
                    locked ? 0xFF6E6779 : active ? 0xFFEDE6D6 : 0xFFA79FB0);

            /** Le compte se cale à droite, le nom court se tronque dans la
             *  place restante. La barre donne l'avancement dans l'arbre. */
            int spent = Skills.spentIn(p, tree);
            String count = String.valueOf(spent);
            // The count is capped at 24 px, so the short name gets at least 47 px (COL_W - 21 -
            // 24).
            int countW = Math.min(24, f_96547_.m_92895_(count));
            VoileUi.fitRight(g, f_96547_, count, contentX() + COL_W - 8, y + 16, countW,
                    spent > 0 ? accent : 0xFF3A3543);
            VoileUi.fit(g, f_96547_, Component.m_237115_(tree.nameKey() + ".short"),
                    contentX() + 9, y + 16, COL_W - 21 - countW, 0xFF6E6779);

            // Total cost of completing the tree; e.g. a node of 3 ranks at cost 1 plus one of 1
            // rank at cost 2 gives 5, so 2 points spent fill 0.4 of the bar, and an empty tree
            // shows 0.
            int total = 0;
            for (SkillNode n : Skills.of(tree)) total += n.maxRank() * n.cost();
            VoileUi.bar(g, contentX() + 9, y + cardH - 6, COL_W - 18, 3,
                    total == 0 ? 0 : (float) spent / total, accent);

            y += rowH;
        }
    }

    // ========================================================================
    //  Arrière-plan
    // ========================================================================

    private void backdrop(GuiGraphics g, int x0, int y0, int w, int h) {
        /** Une grille à peine : juste de quoi sentir qu'on déplace quelque chose. */
        int step = Math.max(12, Math.round(24 * zoom));
        // floorMod keeps the offset in 0..step-1 even for negative pan; e.g. panX -30 with step 24
        // gives 18, so the dots slide with the tree.
        int ox = Math.floorMod(Math.round(panX), step);
        int oy = Math.floorMod(Math.round(panY), step);
        // Starting one step before x0 and y0 fills the leading edge; dots outside the panel are
        // clipped.
        for (int x = x0 + ox - step; x < x0 + w; x += step) {
            for (int y = y0 + oy - step; y < y0 + h; y += step) {
                g.m_280509_(x, y, x + 1, y + 1, 0x18EDE6D6);
            }
        }
    }

    /**
     * Draws an elbow link from each parent to its child; a parent id that Skills.node cannot
     * resolve is skipped without a line.
     */
    private void links(GuiGraphics g, IVoileProgress p, List<SkillNode> nodes, int x0, int y0, int w, int h) {
        for (SkillNode node : nodes) {
            int[] to = pos(node, x0, y0, w, h);
            for (String parentId : node.parents()) {
                SkillNode parent = Skills.node(parentId);
                if (parent == null) continue;
                int[] from = pos(parent, x0, y0, w, h);

                // The link's state follows the child's rank (route done) and the parent's rank
                // (route open), not the verdict of canBuy.
                boolean owned = p.skillRank(node.id()) > 0;
                boolean open = p.skillRank(parentId) > 0;
                /** Allumé si la route est faite, à moitié si elle est ouverte,
                 *  éteint sinon — sans aller jusqu'à nier la liaison. */
                int colour = owned ? VoileUi.alpha(accent(p), 0.95f)
                        : open ? VoileUi.alpha(accent(p), 0.45f)
                        : 0x33EDE6D6;
                VoileUi.elbow(g, from[0], from[1], to[0], to[1], colour, owned ? 2 : 1);
                if (open && !owned) {
                    // The spark's position along the link repeats every 30 units of VoileUi.now(),
                    // mapped to 0..1.
                    VoileUi.spark(g, from[0], from[1], to[0], to[1],
                            (VoileUi.now() % 30f) / 30f, VoileUi.alpha(accent(p), 0.9f));
                }
            }
        }
    }

    /**
     * Colour for links and nodes of the selected tree: the chosen technique's colour on the
     * technique tree, otherwise the tree's own colour.
     */
    private int accent(IVoileProgress p) {
        return selected == SkillTree.TECHNIQUE && p.getTechnique() != Technique.NONE
                ? VoileUi.opaque(p.getTechnique().colour())
                : selected.colour();
    }

    // ========================================================================
    //  Nœud
    // ========================================================================

    private void drawNode(GuiGraphics g, IVoileProgress p, SkillNode node, Technique technique,
                          int x0, int y0, int w, int h, int mouseX, int mouseY, float partialTick) {
        // Hit box is a square of side 2 * radius + 5 around the centre, and must also lie inside
        // the view, so nodes panned under the sidebar or footer cannot be hovered or bought.
        int[] at = pos(node, x0, y0, w, h);
        int radius = radius(node);
        boolean hover = VoileUi.inside(mouseX, mouseY, at[0] - radius - 2, at[1] - radius - 2,
                radius * 2 + 5, radius * 2 + 5) && VoileUi.inside(mouseX, mouseY, x0, y0, w, h);

        int rank = p.skillRank(node.id());
        boolean owned = rank > 0;
        boolean maxed = rank >= node.maxRank();
        // Same verdict as the tooltip and the click handler, computed with the client's copy of
        // the boss data.
        Skills.Verdict verdict = Skills.canBuy(p, node, VoileClientData.bosses());
        boolean buyable = verdict == Skills.Verdict.OK;

        int colour = accent(p);
        int body = owned ? colour : 0xFF131119;
        // The edge colour goes from maxed (pale) to owned (accent mixed 40% toward pale) to
        // buyable (accent) to dim.
        int edge = maxed ? 0xFFEDE6D6
                : owned ? VoileUi.mix(colour, 0xFFEDE6D6, 0.4f)
                : buyable ? colour : 0xFF3A3543;

        /** L'achetable et le rang entamé battent ; un nœud complet, hors
         *  mineur, brille sans battre. */
        if (buyable || (owned && !maxed)) {
            float pulse = VoileUi.pulse(ticks() + partialTick, 0.12f);
            VoileUi.glow(g, at[0], at[1], radius, colour, 0.5f + 0.5f * pulse);
        } else if (maxed && node.kind() != SkillNode.Kind.MINOR) {
            VoileUi.glow(g, at[0], at[1], radius, 0xFFEDE6D6, 0.5f);
        }

        switch (node.kind()) {
            case MINOR -> {
                VoileUi.disc(g, at[0], at[1], radius, body);
                VoileUi.ring(g, at[0], at[1], radius, hover ? 2 : 1, edge);
            }
            case MAJOR -> {
                VoileUi.diamond(g, at[0], at[1], radius, body);
                VoileUi.diamond(g, at[0], at[1], radius, VoileUi.alpha(edge, hover ? 0.0f : 0.0f));
                /** Le losange n'a pas d'anneau commode : on trace son contour. */
                outlineDiamond(g, at[0], at[1], radius, edge);
            }
            case ULTIMATE -> {
                /** Un anneau autour, et un cadenas tant qu'il n'est pas acquis. */
                VoileUi.ring(g, at[0], at[1], radius + 3, 1, VoileUi.alpha(edge, owned ? 0.9f : 0.45f));
                VoileUi.diamond(g, at[0], at[1], radius, body);
                outlineDiamond(g, at[0], at[1], radius, edge);
                if (!owned) {
                    g.m_280509_(at[0] - 3, at[1] - 1, at[0] + 4, at[1] + 4, VoileUi.alpha(0xFFEDE6D6, 0.55f));
                    g.m_280509_(at[0] - 2, at[1] - 4, at[0] + 3, at[1] - 1, VoileUi.alpha(0xFFEDE6D6, 0.3f));
                }
            }
        }

        /** Les rangs : un petit segment par rang, allumé s'il est acquis. */
        if (node.maxRank() > 1) {
            // Example: maxRank 3 gives 3 pips of 4 px plus 2 gaps of 1 px, 14 px wide, centred 3
            // px below the shape.
            int pipW = 4;
            int totalW = node.maxRank() * pipW + (node.maxRank() - 1);
            int px = at[0] - totalW / 2;
            int py = at[1] + radius + 3;
            for (int i = 0; i < node.maxRank(); i++) {
                g.m_280509_(px + i * (pipW + 1), py, px + i * (pipW + 1) + pipW, py + 3,
                        i < rank ? colour : 0xFF3A3543);
            }
        }

        // Labels show only above zoom 0.82, each clipped to 82 px and centred under the node.
        if (zoom > 0.82f) {
            String text = VoileUi.clipped(f_96547_, node.name(technique).getString(), 82);
            g.m_280056_(f_96547_, text, at[0] - f_96547_.m_92895_(text) / 2, at[1] + radius + 8,
                    owned ? 0xFFEDE6D6 : buyable ? 0xFFA79FB0 : 0xFF6E6779, false);
        }

        if (hover) hovered = node;
    }

    /**
     * Plots one pixel on each side per row, with half-width r - |dy|; e.g. r = 2 plots at dx 0, 1,
     * 2, 1, 0, tracing a diamond's outline.
     */
    private static void outlineDiamond(GuiGraphics g, int cx, int cy, int r, int colour) {
        for (int dy = -r; dy <= r; dy++) {
            int dx = r - Math.abs(dy);
            g.m_280509_(cx - dx, cy + dy, cx - dx + 1, cy + dy + 1, colour);
            g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, colour);
        }
    }

    // ========================================================================
    //  Pied de page
    // ========================================================================

    private void footer(GuiGraphics g, IVoileProgress p, int x0, int y0, int w) {
        // The points text is capped at 70 px and right-aligned to the view's right edge; the hint
        // fills the width left over, minus 8 px.
        Component points = Component.m_237110_("voile.screen.skill_points", p.getSkillPoints());
        int pointsW = Math.min(70, f_96547_.m_92852_(points));
        VoileUi.fitRight(g, f_96547_, points, x0 + w, y0 + 5, pointsW,
                p.getSkillPoints() > 0 ? 0xFFD4A93C : 0xFF6E6779);
        /** L'indice tient sur une ligne, tronqué dans la place laissée par les points. */
        VoileUi.fit(g, f_96547_, Component.m_237115_("voile.skill.hint"), x0, y0 + 5,
                w - pointsW - 8, 0xFF6E6779);
    }

    /**
     * Builds the tooltip lines: the name coloured by kind, the kind label, a blank line, the
     * description, a blank line, rank/max, then one line that follows the canBuy verdict.
     */
    private List<Component> describe(IVoileProgress p, SkillNode node, Technique technique) {
        List<Component> lines = new ArrayList<>();
        int rank = p.skillRank(node.id());

        lines.add(node.name(technique).m_6881_().m_130940_(
                node.kind() == SkillNode.Kind.ULTIMATE ? ChatFormatting.GOLD
                        : node.kind() == SkillNode.Kind.MAJOR ? ChatFormatting.AQUA
                        : ChatFormatting.WHITE));
        // The kind's enum name is lower-cased with Locale.ROOT, so the key does not change with
        // the system language; e.g. MAJOR gives voile.skill.kind.major.
        lines.add(Component.m_237115_("voile.skill.kind." + node.kind().name().toLowerCase(Locale.ROOT))
                .m_130940_(ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237119_());
        lines.add(node.description(technique).m_6881_().m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237119_());
        lines.add(Component.m_237110_("voile.skill.rank", rank, node.maxRank())
                .m_130940_(rank >= node.maxRank() ? ChatFormatting.GREEN : ChatFormatting.YELLOW));

        switch (Skills.canBuy(p, node, VoileClientData.bosses())) {
            case OK -> lines.add(Component.m_237110_("voile.skill.buy", node.cost())
                    .m_130940_(ChatFormatting.GOLD));
            case MAXED -> lines.add(Component.m_237115_("voile.skill.maxed")
                    .m_130940_(ChatFormatting.DARK_GREEN));
            case NO_POINTS -> lines.add(Component.m_237110_("voile.skill.no_points", node.cost())
                    .m_130940_(ChatFormatting.RED));
            case NEEDS_PARENT -> lines.add(Component.m_237115_("voile.skill.needs_parent")
                    .m_130940_(ChatFormatting.RED));
            case NEEDS_LEVEL -> lines.add(Component.m_237110_("voile.skill.needs_level", node.minLevel())
                    .m_130940_(ChatFormatting.RED));
            case NEEDS_BOSS -> lines.add(Component.m_237110_("voile.skill.needs_boss",
                            Component.m_237115_("voile.boss." + node.boss()))
                    .m_130940_(ChatFormatting.RED));
            case NEEDS_TECHNIQUE -> lines.add(Component.m_237115_("voile.skill.needs_technique")
                    .m_130940_(ChatFormatting.RED));
        }
        return lines;
    }

    // ========================================================================
    //  Géométrie
    // ========================================================================

    private int[] pos(SkillNode node, int x0, int y0, int w, int h) {
        // Column 2 sits on the view's centre line and row 0 sits 30 px below its top; e.g. column
        // 4 at zoom 1 with no pan lands 148 px right of centre.
        float cx = x0 + w / 2f + panX + (node.col() - 2) * GRID_X * zoom;
        float cy = y0 + 30 + panY + node.row() * GRID_Y * zoom;
        return new int[] { Math.round(cx), Math.round(cy) };
    }

    private int radius(SkillNode node) {
        int base = switch (node.kind()) {
            case MINOR -> 8;
            case MAJOR -> 10;
            case ULTIMATE -> 13;
        };
        // Example: a MAJOR node at zoom 0.62 gives round(6.2) = 6; the floor of 4 stops shapes
        // from vanishing.
        return Math.max(4, Math.round(base * zoom));
    }

    /** Centre l'arbre, et le cale à la fenêtre si l'échelle naturelle déborde. */
    private void centre(int w, int h) {
        panX = 0;
        panY = 0;
        // Fits every row plus 40 px of margin into the view height minus 60; e.g. h 300 with
        // maxRow 6 gives 240 / 316 ≈ 0.76.
        zoom = Math.min(1f, (h - 60f) / (Skills.maxRow() * GRID_Y + 40f));
        // The clamp also covers small windows where h - 60 is zero or negative, which would
        // otherwise give a zero or negative zoom.
        zoom = Mth.m_14036_(zoom, 0.62f, 1f);
    }

    private float ticks() {
        // Player tick count used as the clock for pulsing; 0 when there is no client or player.
        return f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.f_19797_ : 0;
    }

    // ========================================================================
    //  Interaction
    // ========================================================================

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left button only; priority goes to the sidebar, then the hovered node, then starting a
        // drag, and any other click falls to the parent screen.
        if (button == 0) {
            int rowH = treeRowH();
            int y = contentY();
            for (SkillTree tree : SkillTree.values()) {
                // Clicking the tree that is already selected consumes the click with no sound and
                // keeps the view as it is.
                if (VoileUi.inside(mouseX, mouseY, contentX(), y, COL_W, rowH - 4)) {
                    if (tree != selected) {
                        selected = tree;
                        centred = false;
                        click();
                    }
                    return true;
                }
                y += rowH;
            }

            // The check uses the client's copy of the progress; the buy sound plays when the
            // packet is sent, before any reply from the server.
            if (hovered != null) {
                if (Skills.canBuy(ClientProgress.get(), hovered, VoileClientData.bosses()) == Skills.Verdict.OK) {
                    VoileNetwork.toServer(new PacketBuySkill(hovered.id()));
                    play(VoileSounds.UI_BUY.get(), 0.3f);
                } else {
                    play(VoileSounds.UI_DENIED.get(), 0.4f);
                }
                return true;
            }

            /** Glisser dans le vide déplace la vue — un arbre ne tient pas dans une fenêtre. */
            int x0 = contentX() + COL_W + 6;
            // Dragging starts only inside the view, using the same rectangle as content.
            if (VoileUi.inside(mouseX, mouseY, x0, contentY(), contentW() - COL_W - 6, contentH() - 16)) {
                dragging = true;
                dragFromX = mouseX;
                dragFromY = mouseY;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (dragging) {
            // Pans by the distance since the last stored position, not by the dx and dy arguments.
            panX += (float) (mouseX - dragFromX);
            panY += (float) (mouseY - dragFromY);
            dragFromX = mouseX;
            dragFromY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared on any button release, even one the view never received.
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        float before = zoom;
        // Each wheel step changes zoom by 0.12 per unit of delta, clamped to 0.5 to 1.6.
        zoom = Mth.m_14036_(zoom + (float) delta * 0.12f, 0.5f, 1.6f);
        /** On zoome vers le centre de la vue, pas vers le coin : l'arbre ne file pas. */
        panX *= zoom / before;
        // Scaling the pan by the zoom ratio keeps the same tree point under the view's centre;
        // e.g. panX 50 going from zoom 1 to 1.12 becomes 56.
        panY *= zoom / before;
        return true;
    }
}
