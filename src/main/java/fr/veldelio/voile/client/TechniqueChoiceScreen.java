/*
 * Draws a technique picker that is either a one-time starting choice or an exchange mode with
 * three tabs, and turns clicks into packets for the server. m_88315_ draws the header, then either
 * the tab strip or pulsing embers, then either the oath list (tab 2) or a card grid taken from
 * page(), and finally a detail strip for the hovered or held technique. m_6375_ rebuilds the same
 * positions through slot, oathSlot and clickTab, so clicks land on what was drawn. Card and oath
 * states are read from ClientProgress on every frame and click. The origin left/top must be set by
 * m_7856_ before anything is drawn or clicked.
 */
package fr.veldelio.voile.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Écran de choix d'une technique.
 *
 * Au départ : une seule grille, celle des techniques de départ.
 * En « Échanger » : trois onglets, départ, héritées et serments. Les cartes
 * que la progression ne permet pas de porter sont verrouillées ; Maj + clic
 * place une technique dans l'emplacement secondaire quand il est débloqué.
 */
public class TechniqueChoiceScreen extends Screen {

    // ── géométrie : largeur fixe, hauteur SELON LE NOMBRE DE TECHNIQUES ──
    private static final int W = 440, COLS = 4, CARD_W = 104, CARD_H = 34;
    /**
     * Oath cards are wider and taller than technique cards, so the oath tab uses its own 3-column
     * grid instead of the 4-column one.
     */
    private static final int OATH_COLS = 3, OATH_W = 136, OATH_H = 46;
    /**
     * Height of the detail strip at the bottom of the panel; detail() and the second-slot hint are
     * positioned from top + H backwards using this value.
     */
    private static final int DETAIL_H = 40;
    /**
     * Sizes the grid for the longer of the two technique lists, so switching tabs never changes
     * the panel height; for example, 9 techniques give (9 + 3) / 4 = 3 rows.
     */
    private static int rows() {
        int page = Math.max(fr.veldelio.voile.progress.Technique.starters().length,
                fr.veldelio.voile.progress.Technique.heritees().length);
        return (page + COLS - 1) / COLS;
    }
    /**
     * Computed once when the class loads: with 3 rows, H = 52 + 3 * 38 + 40 = 206. Oath rows are
     * 50 pixels apart, not 38, and do not enter this sum.
     */
    private static final int H = 52 + rows() * 38 + DETAIL_H;  /* header + grilles + bandeau */

    // ── palette ──
    private static final int BG          = 0xF60B_0A0F;
    private static final int PANEL       = 0xFF13_1119;
    private static final int PANEL_HOVER = 0xFF23_1A2C;
    private static final int PANEL_LOCKED= 0xFF0E_0D13;
    private static final int VIOLET = 0xFF8A_3468;
    private static final int GOLD   = 0xFFD4_A93C;
    private static final int BONE   = 0xFFED_E6D6;
    private static final int MUTED  = 0xFFA7_9FB0;
    private static final int DIM    = 0xFF6E_6779;
    private static final int LOCKED = 0xFF44_3E4C;

    /**
     * Fixed for the life of the screen; it selects the title keys, the tabs, whether cards can be
     * locked, whether Shift-click is offered and whether Escape closes the screen.
     */
    private final boolean exchange;
    private int left, top;
    /**
     * Starts at 0 for each new screen; only clickTab changes it, and both render and click
     * handling read it to choose the grid.
     */
    private int tab;                                      // onglet échange : 0 départ, 1 héritées, 2 SERMENTS
    private static final String[] TABS = { "voile.technique.tab.depart",
            "voile.technique.tab.heritees", "voile.technique.tab.serments" };

    public TechniqueChoiceScreen(boolean exchange) {
        // The same key is built again in render, in bold, because the header is drawn by hand
        // rather than from this title.
        super(Component.m_237115_(exchange ? "voile.technique.swap"
                                            : "voile.technique.choose"));
        this.exchange = exchange;
    }

    @Override
    protected void m_7856_() {
        // Offsets the fixed W×H panel by half the spare room in f_96543_ and f_96544_; slot,
        // oathSlot, tabs and detail all measure from left and top.
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;
    }

    /** Ne met pas le jeu en pause. */
    @Override
    public boolean m_7043_() { return false; }

    /** Fermable à Échap UNIQUEMENT en échange. */
    @Override
    public boolean m_6913_() { return exchange; }

    /** Les cartes affichées, selon le mode et l'onglet. */
    private fr.veldelio.voile.progress.Technique[] page() {
        // Outside exchange mode the tab is ignored, so only starters can ever be offered at the
        // start.
        if (!exchange) return fr.veldelio.voile.progress.Technique.starters();
        // Tab 2 never reaches this method, because both render and click divert to the oath code
        // first; any other non-zero tab shows heritees.
        return tab == 0 ? fr.veldelio.voile.progress.Technique.starters()
                        : fr.veldelio.voile.progress.Technique.heritees();
    }

    /** Toujours vrai au départ ; en échange, selon ce que la progression permet de porter. */
    private boolean allowed(fr.veldelio.voile.progress.Technique t) {
        if (!exchange) return true;
        // While ClientProgress is not ready, every exchange card counts as locked, so nothing can
        // be chosen before progress data arrives.
        return ClientProgress.isReady() && ClientProgress.get().canWield(t);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn first, then the panel fill, and the one-pixel violet line goes on
        // top of the fill.
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, BG);
        g.m_280509_(left, top, left + W, top + 1, VIOLET);     // ligne violette du haut

        Component title = Component.m_237115_(exchange ? "voile.technique.swap"
                                                        : "voile.technique.choose")
                .m_6881_().m_130940_(net.minecraft.ChatFormatting.BOLD);
        // Centring: the text width is subtracted from W and halved, so a 100-pixel title starts at
        // left + 170.
        g.m_280614_(this.f_96547_, title, left + (W - f_96547_.m_92852_(title)) / 2, top + 12, BONE, false);
        Component sub = Component.m_237115_(exchange ? "voile.technique.swap_sub"
                                                      : "voile.technique.choose_sub");
        g.m_280614_(this.f_96547_, sub, left + (W - f_96547_.m_92852_(sub)) / 2, top + 26, DIM, false);

        if (exchange) {
            tabs(g, mouseX, mouseY);
        } else {
            // au départ : quatre braises qui pulsent à la place des onglets
            float glow = 0.5f + 0.5f * net.minecraft.util.Mth.m_14031_(
                    (f_96541_.f_91074_.f_19797_ + partialTick) * 0.08f);
            // The glow factor is scaled to at most 200, masked to one byte and shifted into the
            // alpha byte, so the violet RGB below pulses in opacity only.
            int a = ((int) (glow * 200) & 0xFF) << 24;
            for (int i = 0; i < COLS; i++) {
                // The ember step of 133 pixels puts the four embers at left + 20, 153, 286 and
                // 419, within the 440-pixel panel.
                int ex = left + 20 + i * 133;
                g.m_280509_(ex - 2, top + 40, ex + 2, top + 44, a | 0x8A3468);
            }
        }

        // L'onglet SERMENTS n'est pas une grille de cartes mais une liste de
        // serments : la géométrie y diffère.
        if (exchange && tab == 2) {
            oaths(g, mouseX, mouseY);
            // The inherited render is still called before the early return, so it runs after the
            // oath list exactly as it does after the card grid.
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }
        fr.veldelio.voile.progress.Technique[] cards = page();
        // Falls back to NONE before progress is ready, so no card is marked as held and the detail
        // strip shows its empty text.
        fr.veldelio.voile.progress.Technique held = ClientProgress.isReady()
                ? ClientProgress.get().getTechnique()
                : fr.veldelio.voile.progress.Technique.NONE;

        // Stays null when the cursor is over no card; the last hovered card wins, although cards
        // do not overlap.
        fr.veldelio.voile.progress.Technique survolee = null;
        for (int i = 0; i < cards.length; i++) {
            fr.veldelio.voile.progress.Technique t = cards[i];
            int[] xy = slot(i);
            boolean open = allowed(t);
            boolean hover = inside(mouseX, mouseY, xy[0], xy[1], CARD_W, CARD_H);
            boolean current = t == held;
            boolean stowed = ClientProgress.isReady()
                    && ClientProgress.get().getSecondary() == t;  // technique secondaire
            if (hover) survolee = t;

            g.m_280509_(xy[0], xy[1], xy[0] + CARD_W, xy[1] + CARD_H,
                    open ? (hover ? PANEL_HOVER : PANEL) : PANEL_LOCKED);
            // bordure à gauche : éteinte pour ce qui ne se porte pas
            int border = !open ? LOCKED
                    : current ? 0xFF3F_A9B5 /* portée */
                    : stowed ? 0xFF8A_9A3B  /* secondaire */
                    : hover ? GOLD : VIOLET;
            g.m_280509_(xy[0], xy[1], xy[0] + 3, xy[1] + CARD_H, border);

            int nameColour = !open ? LOCKED : (hover ? GOLD
                    : current ? 0xFF3F_A9B5               // déjà portée
                    : BONE);
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_,
                    Component.m_237115_(t.nameKey()),
                    xy[0] + 9, xy[1] + 6, CARD_W - 16, nameColour);
            // The cost is rounded to a whole number and the cooldown is divided by 20 with one
            // decimal, so a cooldown of 70 is shown as 3.5.
            String cost = Component.m_237110_("voile.technique.cost",
                            Math.round(t.cost()),
                            String.format("%.1f", t.cooldown() / 20f)).getString();
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, cost,
                    xy[0] + 9, xy[1] + 19, CARD_W - 16, open ? DIM : LOCKED);
        }

        // With no card hovered, the strip describes the held technique, or the empty text when
        // that is NONE.
        detail(g, survolee != null ? survolee : held);

        // rappel de l'emplacement secondaire (en « échanger » seulement)
        if (exchange && ClientProgress.isReady() && ClientProgress.get().hasSecondSlot()) {
            // The hint names the secondary technique, or the second_empty key when the secondary
            // slot holds NONE.
            Component hint = Component.m_237110_("voile.technique.second_hint",
                    Component.m_237115_(ClientProgress.get().getSecondary()
                            == fr.veldelio.voile.progress.Technique.NONE
                            ? "voile.technique.second_empty"
                            : ClientProgress.get().getSecondary().nameKey()));
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, hint,
                    left + 12, top + H - 11, W - 24, DIM);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * La fiche de la technique survolée (ou portée) : nom, domaine et
     * description.
     */
    private void detail(GuiGraphics g, fr.veldelio.voile.progress.Technique t) {
        // The strip starts 2 pixels below top + H - DETAIL_H and its fill stops 6 pixels above the
        // bottom edge.
        int y = top + H - DETAIL_H + 2;
        g.m_280509_(left + 8, y, left + W - 8, top + H - 6, PANEL_LOCKED);
        // OR-ing 0xFF000000 forces full opacity onto the technique's RGB colour, which may not
        // carry an alpha byte.
        g.m_280509_(left + 8, y, left + W - 8, y + 1,
                t == fr.veldelio.voile.progress.Technique.NONE ? DIM : (0xFF000000 | t.colour()));
        if (t == fr.veldelio.voile.progress.Technique.NONE) {
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_,
                    Component.m_237115_("voile.technique.detail_vide"),
                    left + 14, y + 8, W - 28, DIM);
            return;
        }
        Component nom = Component.m_237115_(t.nameKey());
        g.m_280614_(this.f_96547_, nom, left + 14, y + 6, 0xFF000000 | t.colour(), false);
        Component domaine = Component.m_237110_("voile.technique.detail_domaine",
                Component.m_237115_(t.domainKey()));
        // The domain is right-aligned, and its width budget subtracts the name width so the two
        // labels do not overlap.
        fr.veldelio.voile.client.ui.VoileUi.fitRight(g, f_96547_, domaine.getString(),
                left + W - 14, y + 6, W - 40 - f_96547_.m_92852_(nom), MUTED);
        // Wraps the description at a 10-pixel line step and stops at top + H - 8, inside the
        // strip.
        fr.veldelio.voile.client.ui.VoileUi.wrap(g, f_96547_, Component.m_237115_(t.descKey()),
                left + 14, y + 18, W - 28, top + H - 8, 10, DIM);
    }

    /** Les onglets. */
    private void tabs(GuiGraphics g, int mouseX, int mouseY) {
        int x = left + 12;
        for (int i = 0; i < TABS.length; i++) {
            Component label = Component.m_237115_(TABS[i]);
            // +16px : 8px de marge de part et d'autre du libellé (comme dans
            // clickTab ci-dessous).
            int w = f_96547_.m_92852_(label) + 16;
            boolean active = tab == i;
            boolean hover = inside(mouseX, mouseY, x, top + 38, w, 12);
            g.m_280509_(x, top + 38, x + w, top + 50, active ? PANEL_HOVER : PANEL);
            g.m_280509_(x, top + 38, x + w, top + 39, active ? GOLD : VIOLET);
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, label,
                    x + 8, top + 40, w - 16, active ? GOLD : (hover ? BONE : DIM));
            x += w + 4;
        }
    }

    /**
     * L'onglet des SERMENTS : chaque serment avec son vœu et ce qu'il donne.
     * Un serment déjà prêté ou encore cicatrisé n'est pas ouvert.
     */
    private void oaths(GuiGraphics g, int mouseX, int mouseY) {
        fr.veldelio.voile.progress.Oath[] all = fr.veldelio.voile.progress.Oath.values();
        // With f_96541_.f_91073_ null, now is 0, so any positive scar time still counts as a mark.
        long now = f_96541_.f_91073_ == null ? 0 : f_96541_.f_91073_.m_46467_();
        for (int i = 0; i < all.length; i++) {
            fr.veldelio.voile.progress.Oath oath = all[i];
            int[] xy = oathSlot(i);
            boolean sworn = ClientProgress.isReady() && ClientProgress.get().hasOath(oath);
            long scar = ClientProgress.isReady() ? ClientProgress.get().oathScar(oath) : 0;
            // An oath is marked while its scar time lies ahead of now; a sworn oath can also be
            // marked, and then sworn decides the colours.
            boolean marked = scar > now;
            boolean open = !sworn && !marked;
            // Only open oaths react to hover, so closed ones never turn gold.
            boolean hover = open && inside(mouseX, mouseY, xy[0], xy[1], OATH_W, OATH_H);

            g.m_280509_(xy[0], xy[1], xy[0] + OATH_W, xy[1] + OATH_H,
                    open ? (hover ? PANEL_HOVER : PANEL) : PANEL_LOCKED);
            // bordure : la couleur du serment, rouge s'il est cicatrisé,
            // vert s'il est prêté
            int border = sworn ? 0xFF3F_A9B5
                    : marked ? 0xFFC4_383F : (hover ? GOLD : (0xFF000000 | oath.colour()));
            g.m_280509_(xy[0], xy[1], xy[0] + 3, xy[1] + OATH_H, border);

            String state = sworn ? Component.m_237115_("voile.oath.state.sworn").getString()
                    : marked ? Component.m_237110_("voile.oath.state.scarred",
                    (scar - now) / 72000 + 1).getString() : "";
            // The state label is capped at 64 pixels, and the name's width budget below shrinks by
            // the same amount so the two never collide.
            int stateW = state.isEmpty() ? 0 : Math.min(64, f_96547_.m_92895_(state));
            if (!state.isEmpty()) {
                fr.veldelio.voile.client.ui.VoileUi.fitRight(g, f_96547_, state,
                        xy[0] + OATH_W - 8, xy[1] + 6, stateW, sworn ? 0xFF3F_A9B5 : 0xFFC4_383F);
            }
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, Component.m_237115_(oath.nameKey()),
                    xy[0] + 10, xy[1] + 6, OATH_W - 24 - stateW,
                    sworn ? 0xFF3F_A9B5 : (marked ? LOCKED : (hover ? GOLD : BONE)));
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, Component.m_237115_(oath.vowKey()),
                    xy[0] + 10, xy[1] + 18, OATH_W - 20,
                    marked ? LOCKED : DIM);
            fr.veldelio.voile.client.ui.VoileUi.fit(g, f_96547_, Component.m_237115_(oath.gainKey()),
                    xy[0] + 10, xy[1] + 29, OATH_W - 20,
                    marked ? LOCKED : (open ? MUTED : 0xFF3F_A9B5));
        }
    }

    /** Clic sur un serment : l'envoie au serveur s'il est ouvert. */
    private boolean clickOath(int mouseX, int mouseY) {
        fr.veldelio.voile.progress.Oath[] all = fr.veldelio.voile.progress.Oath.values();
        // Uses the same now as the drawing code, so an oath drawn as closed also refuses the
        // click.
        long now = f_96541_.f_91073_ == null ? 0 : f_96541_.f_91073_.m_46467_();
        for (int i = 0; i < all.length; i++) {
            int[] xy = oathSlot(i);
            if (!inside(mouseX, mouseY, xy[0], xy[1], OATH_W, OATH_H)) continue;
            boolean sworn = ClientProgress.isReady() && ClientProgress.get().hasOath(all[i]);
            boolean marked = ClientProgress.isReady() && ClientProgress.get().oathScar(all[i]) > now;
            // A closed oath still consumes the click, but only a sound plays and nothing is sent.
            if (sworn || marked) {
                f_96541_.m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(
                                net.minecraft.sounds.SoundEvents.f_12443_, 0.7f));
                return true;
            }
            // Only a request is sent; the card stays open until ClientProgress reports the oath,
            // and the screen stays open.
            fr.veldelio.voile.network.VoileNetwork.toServer(
                    new fr.veldelio.voile.network.PacketSwearOath(all[i]));
            return true;
        }
        return false;
    }

    /** Case n d'un serment sur la grille 3 colonnes. */
    private int[] oathSlot(int index) {
        int col = index % OATH_COLS, row = index / OATH_COLS;
        // Divides the spare width into four equal gaps: (440 - 3 * 136) / 4 = 8, so the oath at
        // index 4 sits at left + 152, top + 102.
        int gapX = (W - OATH_COLS * OATH_W) / (OATH_COLS + 1);
        return new int[] { left + gapX + col * (OATH_W + gapX), top + 52 + row * (OATH_H + 4) };
    }

    /** Case n sur la grille à 4 colonnes. */
    private int[] slot(int index) {
        int col = index % COLS, row = index / COLS;
        // Integer division drops the remainder: (440 - 416) / 5 = 4, so the card at index 5 sits
        // at left + 112, top + 90.
        int gapX = (W - COLS * CARD_W) / (COLS + 1);
        return new int[] { left + gapX + col * (CARD_W + gapX), top + 52 + row * 38 };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Tabs are tested first so a click on the strip never reaches a card behind it.
            if (exchange && clickTab((int) mouseX, (int) mouseY)) return true;
            // On the oath tab the result of clickOath is returned directly, so a miss there
            // returns false without reaching the inherited handler.
            if (exchange && tab == 2) return clickOath((int) mouseX, (int) mouseY);
            fr.veldelio.voile.progress.Technique[] cards = page();
            for (int i = 0; i < cards.length; i++) {
                int[] xy = slot(i);
                if (!inside((int) mouseX, (int) mouseY, xy[0], xy[1], CARD_W, CARD_H)) continue;
                // Cards are only locked in exchange mode, since allowed() is always true at the
                // start.
                if (!allowed(cards[i])) {
                    f_96541_.m_91106_().m_120367_(
                            net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(
                                    net.minecraft.sounds.SoundEvents.f_12443_, 0.7f));
                    return true;     // verrouillé (échange) : simple clic sonore
                }
                // Maj + clic : place la technique dans l'emplacement secondaire
                if (m_96638_() && exchange && ClientProgress.isReady()
                        && ClientProgress.get().hasSecondSlot()) {
                    fr.veldelio.voile.network.VoileNetwork.toServer(
                            new fr.veldelio.voile.network.PacketChooseTechnique(cards[i], true));
                    return true;     // l'écran reste ouvert
                }
                fr.veldelio.voile.network.VoileNetwork.toServer(
                        new fr.veldelio.voile.network.PacketChooseTechnique(cards[i]));
                // Notifies ClientTechnique that a choice was sent before m_7379_ is called, and
                // the click is consumed either way.
                fr.veldelio.voile.client.ClientTechnique.choiceSent();
                this.m_7379_();
                return true;
            }
        }
        // Buttons other than 0, and left clicks that hit no card, go to the inherited handler.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Clic sur l'un des onglets. */
    private boolean clickTab(int mouseX, int mouseY) {
        // Walks the same positions as tabs(): start at left + 12, width = label width + 16, then
        // step w + 4.
        int x = left + 12;
        for (int i = 0; i < TABS.length; i++) {
            int w = f_96547_.m_92852_(Component.m_237115_(TABS[i])) + 16;
            if (inside(mouseX, mouseY, x, top + 38, w, 12)) {
                tab = i;                       // commutation : la grille se redessine
                return true;
            }
            x += w + 4;
        }
        return false;
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive, so adjacent boxes never both claim the same
        // pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
