/*
 * Shows three contract slots below a heading, each filled from ClientContrats.at(i), and sends a
 * claim when the gold button of a complete, unclaimed contract is clicked. Rendering and clicks
 * share ligneY and the button constants, so the clickable area matches what is drawn. A card's
 * look follows its state: an empty placeholder, a grey claimed card with no reward line, an
 * in-progress card with its reward text, or a ready card with a gold accent, button and hover
 * tooltip.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ui.VoileScreen;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.contract.Contract;
import fr.veldelio.voile.network.PacketClaimContrat;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ContractScreen extends VoileScreen {

    private static final int CARTE_H = 60;
    private static final int ECART = 8;
    private static final int ENTETE = 20;
    private static final int BOUTON_W = 86;
    private static final int BOUTON_H = 20;
    private static final int MARGE = 12;

    public ContractScreen() {
        super(Tab.CONTRATS, Component.m_237115_("voile.tab.contrats"));
    }

    @Override
    protected void content(GuiGraphics g, IVoileProgress p, int mx, int my, float pt) {
        // L'entête, puis un filet sous elle.
        int x = contentX(), w = contentW();
        VoileUi.fit(g, this.f_96547_, Component.m_237115_("voile.contrat.entete"),
                x + 2, contentY(), w - 4, 0xFFA79FB0);
        VoileUi.separator(g, x, contentY() + 12, w, 0x2AEDE6D6);

        for (int i = 0; i < 3; i++) carte(g, p, i, x, ligneY(i), w, mx, my, pt);
    }

    private int ligneY(int i) {
        // Cards sit 68 pixels apart below a 20-pixel header; e.g. the third card (i = 2) starts at
        // contentY + 20 + 136 = contentY + 156.
        return contentY() + ENTETE + i * (CARTE_H + ECART);
    }

    private void carte(GuiGraphics g, IVoileProgress p, int index,
                       int x, int y, int w, int mx, int my, float pt) {
        Contract c = ClientContrats.at(index);
        if (c == null) {
            // Pas de contrat : une place réservée, sobre, qui attend.
            VoileUi.panelFlat(g, x, y, w, CARTE_H, 0xFF0E0C14);
            VoileUi.frame(g, x, y, w, CARTE_H, 0x2AEDE6D6);
            VoileUi.fitCentered(g, this.f_96547_, Component.m_237115_("voile.contrat.aucun"), x, y + CARTE_H / 2 - 4, w, 0xFF6E6779);
            return;
        }

        // Ready means complete and not yet claimed; the accent is grey once claimed, gold when
        // ready, and the third colour otherwise.
        boolean pret = c.complet() && !c.reclame();
        int accent = c.reclame() ? 0xFF6E6779 : pret ? 0xFFD4A93C : 0xFF8A3468;
        VoileUi.panel(g, x, y, w, CARTE_H, accent);

        int gauche = x + MARGE;
        // The text column leaves room for the button and margins; the title gets 56 pixels less so
        // the 52-pixel state text fits at its right.
        int large = w - BOUTON_W - MARGE * 2 - 10;

        // Ligne de tête : le titre, et l'état à droite.
        VoileUi.fit(g, this.f_96547_, c.titre(), gauche, y + 8, large - 56,
                c.reclame() ? 0xFF6E6779 : 0xFFEDE6D6);
        VoileUi.fitRight(g, this.f_96547_, c.etat(), gauche + large, y + 8, 52,
                pret ? 0xFFD4A93C : 0xFFA79FB0);

        // Le service demandé, puis son avancement.
        VoileUi.fit(g, this.f_96547_, Component.m_237115_("voile.contrat." + c.genre().key() + ".desc"),
                gauche, y + 21, large, 0xFF6E6779);
        VoileUi.bar(g, gauche, y + 34, large, 8, c.part(), accent);

        if (c.reclame()) {
            VoileUi.fit(g, this.f_96547_, Component.m_237115_("voile.contrat.deja"), gauche, y + 46, large, 0xFF6E6779);
            return;
        }

        // Ce qui tombe si le contrat est réclamé.
        int niveau = p.getLevel();
        // Amounts come from the player's level; generous contracts use a different key and a gold
        // colour.
        Component paie = c.genereux()
                ? Component.m_237110_("voile.contrat.paie.plus", c.fragments(niveau), c.xp(niveau))
                : Component.m_237110_("voile.contrat.paie", c.fragments(niveau), c.xp(niveau));
        VoileUi.fit(g, this.f_96547_, paie, gauche, y + 46, large, c.genereux() ? 0xFFD4A93C : 0xFFA79FB0);

        // Only ready cards get a claim button and tooltip.
        if (!pret) return;

        int bx = x + w - BOUTON_W - MARGE;
        // Centres the button vertically: (60 - 20) / 2 = 20 pixels below the card top.
        int by = y + (CARTE_H - BOUTON_H) / 2;
        boolean apr = VoileUi.inside(mx, my, bx, by, BOUTON_W, BOUTON_H);
        VoileUi.glow(g, bx + BOUTON_W / 2, by + BOUTON_H / 2, apr ? 16 : 11, 0xFFD4A93C, apr ? 0.55f : 0.30f);
        g.m_280024_(bx, by, bx + BOUTON_W, by + BOUTON_H, apr ? 0xFF1F1B2A : 0xFF131119, 0xFF0E0C14);
        VoileUi.frame(g, bx, by, BOUTON_W, BOUTON_H, 0xFFD4A93C);
        VoileUi.fitCentered(g, this.f_96547_, Component.m_237115_("voile.contrat.reclamer"),
                bx, by + (BOUTON_H - 8) / 2, BOUTON_W,
                apr ? VoileUi.mix(0xFFD4A93C, 0xFFEDE6D6, VoileUi.pulse(ticksOf(pt), 0.2f)) : 0xFFD4A93C);

        // The tooltip is set only while the pointer is over the button.
        if (apr) {
            tooltip = new ArrayList<>(List.of(c.titre().m_6881_().m_130940_(ChatFormatting.WHITE),
                    Component.m_237110_("voile.contrat.paie", c.fragments(niveau), c.xp(niveau)).m_130940_(ChatFormatting.GOLD)));
            if (c.genereux()) tooltip.add(Component.m_237115_("voile.contrat.graine").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Player ticks plus the partial tick give a smooth pulse; with no player it stays at 0.
     */
    private float ticksOf(float pt) {
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.f_19797_ + pt : 0f;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int x = contentX(), w = contentW();
            for (int i = 0; i < 3; i++) {
                Contract c = ClientContrats.at(i);
                // Skips the same cards that draw no button, so a hidden button's area cannot be
                // clicked.
                if (c == null || !c.complet() || c.reclame()) continue;
                int bx = x + w - BOUTON_W - MARGE;
                int by = ligneY(i) + (CARTE_H - BOUTON_H) / 2;
                if (VoileUi.inside(mx, my, bx, by, BOUTON_W, BOUTON_H)) {
                    // The slot index tells the server which contract to claim; this screen does
                    // not mark it claimed itself.
                    VoileNetwork.toServer(new PacketClaimContrat(i));
                    play(VoileSounds.UI_BUY.get(), 0.8f);
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }
}
