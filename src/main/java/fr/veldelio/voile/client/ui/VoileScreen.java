package fr.veldelio.voile.client.ui;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ClientContrats;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.client.CodexScreen;
import fr.veldelio.voile.client.ContractScreen;
import fr.veldelio.voile.client.ProgressScreen;
import fr.veldelio.voile.client.SkillTreeScreen;
import fr.veldelio.voile.client.TitleLogo;
import fr.veldelio.voile.grade.Grade;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

/**
 * Cadre commun des écrans : fond sombre sous la vignette, bordures à chanfrein, et
 * la bande d'onglets à gauche. Les quatre écrans (Progression / Arbres / Codex / Contrats) partagent
 * ainsi la même charpente, seul le contenu central change, avec des entrées animées.
 */
public abstract class VoileScreen extends Screen {

    protected static final int W = 466;
    protected static final int H = 284;
    /** Largeur de la bande d'onglets. */
    protected static final int RAIL = 34;
    /** Hauteur de l'en-tête (HUD du panneau). */
    protected static final int HEADER = 44;

    /** Origine de la fenêtre, mise à jour à chaque {@link #m_7856_} (et donc à chaque resize). */
    protected int left;
    protected int top;

    /** À afficher en fin de rendu si rempli. */
    protected List<Component> tooltip;

    /** Instant d'ouverture, pour les entrées animées. */
    private float openedAt = -1f;
    /** Survol lissé de chaque onglet de la bande. */
    private final float[] hoverEase = new float[Tab.values().length];

    private final Tab tab;

    protected VoileScreen(Tab tab, Component title) {
        super(title);
        this.tab = tab;
    }

    protected void m_7856_() {
        // Integer centring: a width of 854 gives left = (854 - 466) / 2 = 194. On a screen
        // narrower than W, left goes negative.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        // openedAt is only set the first time, so running this again on a resize recomputes the
        // origin without restarting the entry animation.
        if (openedAt < 0f) openedAt = VoileUi.now();
    }

    /** Avancée de l'entrée animée, de 0 à 1. */
    protected float opening() {
        // Before the first call that sets openedAt, the screen counts as fully open, so no curtain
        // is drawn.
        return openedAt < 0f ? 1f : VoileUi.ease(VoileUi.now() - openedAt, 5f);
    }

    /** Pas de pause en solo. */
    public boolean m_7043_() {
        return false;
    }

    /** Origine et taille de la zone utile, commune à toutes les pages. */
    protected int contentX() {
        return left + RAIL + 8;
    }

    protected int contentY() {
        return top + HEADER + 8;
    }

    protected int contentW() {
        // With W = 466 and RAIL = 34 this is 416: 8 px of margin on each side of the content.
        return W - RAIL - 16;
    }

    protected int contentH() {
        // 284 - 44 - 16 = 224 px of height below the header.
        return H - HEADER - 16;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Cleared every frame so a tooltip from the last frame doesn't linger. rail() may set it
        // before content() runs, so a page that sets its own tooltip replaces the tab's.
        tooltip = null;
        IVoileProgress p = ClientProgress.get();

        chrome(g);
        header(g, p, partialTick);
        rail(g, mouseX, mouseY, partialTick);

        content(g, p, mouseX, mouseY, partialTick);

        // Rideau d'ouverture, par-dessus le contenu mais sous les tooltips.
        float open = opening();
        if (open < 1f) {
            // Inset by 1 px so the frame stays visible; the curtain fades out as opening() reaches
            // 1.
            g.m_280509_(left + 1, top + 1, left + W - 1, top + H - 1,
                    VoileUi.alpha(-16053745, 1f - open));
        }
        VoileUi.corners(g, left, top, W, H, 7,
                VoileUi.alpha(-2840260, 0.5f * open));

        // The superclass pass runs after the curtain, so what it draws is not dimmed by it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Drawn last so the tooltip sits above everything, curtain included.
        if (tooltip != null) g.m_280666_(f_96547_, tooltip, mouseX, mouseY);
    }

    /** Contenu de la page, dessiné sous l'en-tête, à droite de la bande d'onglets. */
    protected abstract void content(GuiGraphics g, IVoileProgress p, int mouseX, int mouseY, float partialTick);

    // --- Charpente ----------------------------------------------------------

    private void chrome(GuiGraphics g) {
        VoileUi.shadow(g, left, top, W, H);
        g.m_280509_(left, top, left + W, top + H, -234157553);
        // Scanlines sur toute la surface, très discrètes, façon CRT.
        VoileUi.scanlines(g, left + 1, top + 1, W - 2, H - 2, 0.05f);
        VoileUi.vignette(g, left + 1, top + 1, W - 2, H - 2, 20);
        VoileUi.bevel(g, left, top, W, H);
        VoileUi.frame(g, left, top, W, H, 1441654486);

        // Liseré lumineux qui se déroule au sommet à l'ouverture.
        int accent = Math.round(W * opening());
        // The line grows from the centre. At opening 0.5, accent is 233, spanning left + 116 to
        // left + 349.
        g.m_280509_(left + (W - accent) / 2, top, left + (W + accent) / 2, top + 1, -7719832);

        // Fond de la bande d'onglets, un ton un peu plus net que le panneau.
        g.m_280024_(left + 1, top + 1, left + RAIL, top + H - 1, -15527655, -15856620);
        g.m_280509_(left + RAIL, top + 1, left + RAIL + 1, top + H - 1, 720234198);
    }

    // --- En-tête : blason, grade, progression -------------------------------

    private void header(GuiGraphics g, IVoileProgress p, float partialTick) {
        int cx = left + RAIL;
        // Fond un peu plus clair, pour poser l'en-tête.
        g.m_280024_(cx + 1, top + 1, left + W - 1, top + HEADER, -15527655, -15856620);
        VoileUi.separator(g, cx + 1, top + HEADER, W - RAIL - 2, 1441654486);
        VoileUi.separator(g, cx + 1, top + HEADER + 1, W - RAIL - 2, VoileUi.alpha(-7719832, 0.45f));

        // Blason, puis puce de grade, puis niveau et barre de XP.
        int mark = 78;
        TitleLogo.draw(g, cx + 10 + mark / 2, top + 6, mark);

        Grade grade = p.getGrade();
        int chipX = cx + 10 + 4 + mark;
        VoileUi.chip(g, f_96547_, grade.label(), chipX, top + 7, 30, grade.colour(),
                grade == Grade.AUCUN ? -9541767 : -1186090);

        Component lvl = Component.m_237110_("voile.screen.level", p.getLevel());
        // Largeur du niveau bornée entre 58 et 72 ; la barre commence juste après.
        int lvlW = Math.min(72, Math.max(58, f_96547_.m_92852_(lvl)));
        VoileUi.fit(g, f_96547_, lvl, cx + 10, top + 24, lvlW, -2840260);

        // Barre de XP finement encadrée, largeur adaptée à l'espace disponible.
        int col = 132;
        int colRight = left + W - 12;
        int bx = cx + 10 + 6 + lvlW;
        // bx = left + 50 + lvlW and colRight = left + 454, so bw = 264 - lvlW. A lvlW of 58 gives
        // 206, and 72 gives 192.
        int bw = Math.max(40, colRight - 8 - col - bx);
        int need = Leveling.xpForNext(p.getLevel());
        // Math.max(1, need) avoids dividing by zero. The clamp keeps the bar full when XP goes
        // past need.
        float ratio = Mth.m_14036_((float) p.getXp() / Math.max(1, need), 0f, 1f);
        VoileUi.bar(g, bx, top + 23, bw, 9, ratio, -2840260);
        String xp = p.getXp() + " / " + need;
        VoileUi.fitCentered(g, f_96547_, Component.m_237113_(xp), bx, top + 24, bw,
                ratio > 0.55f ? -16053745 : -5791824);

        // Indicateurs à droite : fragments et points de compétence (le second pulse s'il y en a).
        VoileUi.fitRight(g, f_96547_, Component.m_237110_("voile.screen.fragments", p.getFragments()),
                colRight, top + 10, col, -5791824);
        boolean free = p.getSkillPoints() > 0;
        int colour = free ? VoileUi.mix(-2840260, -1186090, VoileUi.pulse(ticks() + partialTick, 0.15f))
                : -9541767;
        VoileUi.fitRight(g, f_96547_, Component.m_237110_("voile.screen.skill_points", p.getSkillPoints()),
                colRight, top + 24, col, colour);
    }

    private float ticks() {
        // With no client or player the tick count is 0, so the pulses stay still.
        return f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.f_19797_ : 0f;
    }

    // --- Bande d'onglets ------------------------------------------------------

    private float lastNow = -1f;

    private void rail(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Tab[] tabs = Tab.values();
        float now = VoileUi.now();
        // The first frame gets dt 0. The clamp keeps a long gap between frames from making the
        // hover smoothing jump.
        float dt = lastNow < 0f ? 0f : Mth.m_14036_(now - lastNow, 0f, 4f);
        lastNow = now;
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int x = left + 3;
            // 28 px tabs on a 32 px step leave a 4 px gap. These coordinates must match the hit
            // test in m_6375_.
            int y = top + 10 + i * 32;
            boolean active = t == tab;
            boolean hover = VoileUi.inside(mouseX, mouseY, x, y, 28, 28);
            // Survol lissé dans le temps, d'après le délai écoulé depuis la dernière image.
            hoverEase[i] = VoileUi.approach(hoverEase[i], hover ? 1f : 0f, dt, 0.32f);
            float e = hoverEase[i];

            if (active) {
                VoileUi.glow(g, x + 14, y + 14, 10, -2840260, 0.9f);
                g.m_280024_(x, y, x + 28, y + 28, -14738646, -15527655);
                VoileUi.bevel(g, x, y, 28, 28);
                // Barre d'accent sur le bord gauche : l'onglet courant se lit d'un coup d'œil.
                g.m_280509_(x - 3, y + 2, x, y + 28 - 2, -2840260);
            } else if (e > 0.01f) {
                // Le fond et le liseré apparaissent avec le survol, puis se retirent.
                g.m_280509_(x, y, x + 28, y + 28, VoileUi.alpha(-14738646, e));
                int half = Math.round(8f * e);
                // At full hover, half = 8 gives a 16 px strip centred on the tab.
                g.m_280509_(x - 2, y + 14 - half, x, y + 14 + half, VoileUi.alpha(-1186090, 0.45f * e));
            }
            VoileUi.frame(g, x, y, 28, 28, active ? 1441654486 : VoileUi.mix(720234198, 1441654486, e));
            icon(g, t, x + 14, y + 14, active ? -2840260 : VoileUi.mix(-9541767, -1186090, e));

            if (hover) {
                // Locale.ROOT keeps keys like "voile.tab.codex" unchanged whatever the system
                // locale is.
                tooltip = new ArrayList<>(List.of(
                        Component.m_237115_("voile.tab." + t.name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.WHITE),
                        Component.m_237115_("voile.tab." + t.name().toLowerCase(Locale.ROOT) + ".desc").m_130940_(ChatFormatting.GRAY)));
            }

            // Pastille qui pulse quand cet onglet réclame un choix au joueur.
            boolean pending = switch (t) {
                case PROGRESSION -> ClientProgress.get().getPendingDraws() > 0;
                case ARBRES -> ClientProgress.get().getSkillPoints() > 0;
                case CODEX -> false;
                case CONTRATS -> ClientContrats.enAttente();
            };
            if (pending) {
                float pulse = VoileUi.pulse(ticks() + partialTick, 0.2f);
                int dot = x + 28 - 5;
                VoileUi.glow(g, dot, y + 5, 3, -2840260, 0.5f + 0.5f * pulse);
                VoileUi.diamond(g, dot, y + 5, 3, VoileUi.alpha(-2840260, 0.45f + 0.55f * pulse));
                VoileUi.diamond(g, dot, y + 5, 1, VoileUi.alpha(-1186090, 0.5f + 0.5f * pulse));
            }
        }
    }

    /** Pictogramme géométrique de chaque page, dessiné à même les pixels. */
    private static void icon(GuiGraphics g, Tab tab, int cx, int cy, int colour) {
        switch (tab) {
            case PROGRESSION -> {
                // Histogramme de trois barres croissantes.
                g.m_280509_(cx - 7, cy + 1, cx - 4, cy + 6, colour);
                g.m_280509_(cx - 2, cy - 3, cx + 1, cy + 6, colour);
                g.m_280509_(cx + 3, cy - 7, cx + 6, cy + 6, colour);
            }
            case ARBRES -> {
                // Un nœud et ses deux branches.
                VoileUi.line(g, cx, cy - 6, cx - 6, cy + 5, colour, 1);
                VoileUi.line(g, cx, cy - 6, cx + 6, cy + 5, colour, 1);
                VoileUi.disc(g, cx, cy - 6, 2, colour);
                VoileUi.disc(g, cx - 6, cy + 5, 2, colour);
                VoileUi.disc(g, cx + 6, cy + 5, 2, colour);
            }
            case CODEX -> {
                // Une page ouverte et ses lignes de texte.
                VoileUi.frame(g, cx - 7, cy - 7, 14, 14, colour);
                g.m_280509_(cx - 4, cy - 4, cx + 4, cy - 3, colour);
                g.m_280509_(cx - 4, cy - 1, cx + 4, cy, colour);
                g.m_280509_(cx - 4, cy + 2, cx + 1, cy + 3, colour);
            }
            case CONTRATS -> {
                // Une feuille pleine, ses lignes évidées et ses deux pieds.
                VoileUi.disc(g, cx, cy - 7, 2, colour);
                g.m_280509_(cx - 6, cy - 5, cx + 6, cy + 5, colour);
                g.m_280509_(cx - 4, cy - 3, cx + 4, cy - 2, -16053745);
                g.m_280509_(cx - 4, cy, cx + 4, cy + 1, -16053745);
                g.m_280509_(cx - 4, cy + 3, cx + 1, cy + 4, -16053745);
                g.m_280509_(cx - 6, cy + 5, cx - 3, cy + 7, colour);
                g.m_280509_(cx, cy + 5, cx + 3, cy + 7, colour);
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 switches tabs. Other buttons go straight to the superclass.
        if (button == 0) {
            Tab[] tabs = Tab.values();
            for (int i = 0; i < tabs.length; i++) {
                int x = left + 3;
                int y = top + 10 + i * 32;
                // Same geometry as rail(): x = left + 3, y = top + 10 + i * 32, 28 px square.
                if (VoileUi.inside(mouseX, mouseY, x, y, 28, 28)) {
                    // Clicking the current tab does nothing but still consumes the click.
                    if (tabs[i] != tab) {
                        click();
                        open(tabs[i]);
                    }
                    // Returning true keeps a click on the rail from reaching the superclass.
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Un clic d'interface discret. */
    protected void click() {
        play(VoileSounds.UI_CLICK.get(), 0.7f);
    }

    protected void play(SoundEvent sound, float volume) {
        if (f_96541_ != null)
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, 1f, volume));
    }

    /** Bascule vers l'écran de l'onglet donné. */
    public void open(Tab target) {
        if (f_96541_ == null) return;
        // A fresh screen is built each time, so the target plays its entry animation again.
        f_96541_.m_91152_(create(target));
    }

    public static Screen create(Tab target) {
        return switch (target) {
            case PROGRESSION -> new ProgressScreen();
            case ARBRES -> new SkillTreeScreen();
            case CODEX -> new CodexScreen();
            case CONTRATS -> new ContractScreen();
        };
    }

    public enum Tab {
        PROGRESSION,
        ARBRES,
        CODEX,
        CONTRATS
    }
}
