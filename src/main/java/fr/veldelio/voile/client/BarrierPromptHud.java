package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.tower.TowerSite;
import fr.veldelio.voile.world.VoileRings;
import fr.veldelio.voile.world.VoileSeals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The lock-on prompt: a panel naming the targeted chunk, its zone, what it costs and where you
 * stand, with a bar that fills while the tear key is held.
 *
 * <p>Centred below the crosshair; invisible whenever nothing is targeted.
 */
public class BarrierPromptHud implements IGuiOverlay {

    private static final int PANEL_BG = 0xD00B0A0F;
    private static final int PANEL_EDGE = 0xFF8A3468;
    private static final int TITLE = 0xFFEDE6D6;
    private static final int SUB = 0xFFA79FB0;
    private static final int AFFORDABLE = 0xFFD4A93C;
    private static final int TOO_POOR = 0xFFC4383F;
    private static final int TRACK = 0xFF1A1723;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        ChunkPos target = ClientVoileTarget.current();
        if (target == null) return;

        IVoileProgress data = ClientProgress.get();
        int ring = VoileClientData.ring(target);
        int fragments = data.getFragments();
        float progress = ClientVoileTarget.holdProgress();

        // A seal costs its tier's price and is gated by the seal requirement; any other chunk
        // uses its ring's price and requirement.
        boolean isSeal = VoileClientData.isSealed(target);
        int tier = VoileSeals.tierFor(ring);
        // Example for a seal: a base of 200 with discounts 0.3 + 0.5 is capped at 0.6, so the cost
        // shown is round(200 * 0.4) = 80.
        int baseCost = isSeal ? VoileRings.sealCost(tier) : VoileRings.cost(ring);
        // Show the discounted price for a seal, the discount capped at 0.6.
        int cost = isSeal
                ? Math.round(baseCost * (1f - Math.min(0.6f,
                        Skills.sealDiscount(data) + Bonuses.sealDiscount(data))))
                : baseCost;
        Component missing = isSeal
                ? VoileRings.sealRequirement(data)
                : VoileRings.missingRequirement(ring, data, VoileClientData.bosses());
        // A non-null requirement message locks the chunk. A locked chunk is never affordable,
        // whatever the fragment count.
        boolean locked = missing != null;
        boolean affordable = !locked && fragments >= cost;

        Component title = Component.m_237110_("voile.prompt.chunk", target.f_45578_, target.f_45579_);
        // A seal names its tier and its tower's floor count.
        Component zone = isSeal
                ? Component.m_237110_("voile.prompt.seal", Component.m_237115_("voile.zone.vestige"),
                        VoileSeals.tierFor(ring), TowerSite.floorsFor(VoileSeals.tierFor(ring)))
                : Component.m_237110_("voile.prompt.zone", Component.m_237115_(VoileRings.nameKey(ring)), ring);
        // When locked, the requirement message takes the cost line's place and is drawn in the
        // too-poor red.
        Component cost_ = locked
                ? missing
                : Component.m_237110_("voile.prompt.cost", cost, fragments);
        Component hint = Component.m_237115_(locked ? "voile.prompt.locked"
                : affordable ? "voile.prompt.hold" : "voile.prompt.poor");

        // The tear key's keycap, shown beside the hold hint.
        String keyLabel = Keycap.label(VoileKeys.TEAR);
        int keyW = Keycap.width(mc.f_91062_, keyLabel);
        // The panel fits the widest line, with the hint counting its keycap and 5-pixel gap. The
        // +18 adds 9 pixels of padding each side, where the text starts.
        int width = Math.max(Math.max(mc.f_91062_.m_92852_(title), mc.f_91062_.m_92852_(zone)),
                Math.max(mc.f_91062_.m_92852_(cost_), keyW + 5 + mc.f_91062_.m_92852_(hint))) + 18;
        int height = 56;
        int screenCenterX = (screenWidth - width) / 2;
        // Top edge 18 pixels below the screen centre. The 56-pixel panel holds rows at 7, 18, 29
        // and 40, with the bar in its bottom 3 pixels.
        int y = screenHeight / 2 + 18;

        // A seal's tier colour tints its accent line and subtitle; a plain chunk keeps the panel edge colour.
        int accent = isSeal ? lift(VoileSeals.tierColour(VoileSeals.tierFor(ring))) : PANEL_EDGE;
        g.m_280509_(screenCenterX, y, screenCenterX + width, y + height, PANEL_BG);
        g.m_280509_(screenCenterX, y, screenCenterX + width, y + 1, accent);
        g.m_280614_(mc.f_91062_, title, screenCenterX + 9, y + 7, TITLE, false);
        g.m_280614_(mc.f_91062_, zone, screenCenterX + 9, y + 18, isSeal ? accent : SUB, false);
        g.m_280614_(mc.f_91062_, cost_, screenCenterX + 9, y + 29, affordable ? AFFORDABLE : TOO_POOR, false);
        // The keycap beside its hold hint — or the plain reason when the tear cannot be done.
        if (affordable) {
            // Keycap.draw returns the width it took, so the hint starts 5 pixels past it. The flag
            // is set once holding has begun.
            int afterFlier = Keycap.draw(g, mc.f_91062_, screenCenterX + 9, y + 40, keyLabel, progress > 0f);
            g.m_280614_(mc.f_91062_, hint, screenCenterX + 9 + afterFlier + 5, y + 42, SUB, false);
        } else {
            g.m_280614_(mc.f_91062_, hint, screenCenterX + 9, y + 42, TOO_POOR, false);
        }

        // The tear bar — along the panel's lower edge, so it reads as part of the panel.
        g.m_280509_(screenCenterX + 1, y + height - 3, screenCenterX + width - 1, y + height, TRACK);
        // The fill scales the inner width: a 120-wide panel at half progress fills round(118 *
        // 0.5) = 59 pixels.
        if (progress > 0f) {
            g.m_280509_(screenCenterX + 1, y + height - 3,
                    screenCenterX + 1 + Math.round((width - 2) * progress), y + height, AFFORDABLE);
        }
    }

    /** Lighten a tier colour halfway toward white for the accent/subtitle — keeps hue, lifts it off
     *  the dark panel. */
    private static int lift(int rgb) {
        // Each channel moves halfway to 255 with integer division, so 0x40 (64) becomes 64 + 95 =
        // 159. Any incoming alpha is dropped and the result is fully opaque.
        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        r += (255 - r) / 2; gr += (255 - gr) / 2; b += (255 - b) / 2;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }
}
