/*
 * Keeps a bounded list of floating numbers: add fills it, tick ages the entries once per call and
 * removes spent ones, and onRenderLevel draws them as text in the world, turned with the camera.
 * Lifetime is counted in whole ticks on each entry, while drawing interpolates with the partial
 * tick so motion stays smooth between ticks. The list is shared static state, and reset empties
 * it.
 */
package fr.veldelio.voile.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Floating combat numbers. Each one rises off its target, coloured and sized
 * by its kind, and fades out over a short lifetime.
 */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class DamageNumbers {

    /**
     * Each number lives 34 ticks, and at most 48 exist at once.
     */
    private static final int LIFE = 34;
    private static final int MAX = 48;

    private static final class Entry {
        final double x;
        final double y;
        final double z;
        final String text;
        final int colour;
        final float scale;
        final double driftX;
        final double driftZ;
        /**
         * Counts down from LIFE; tick removes the entry when it reaches zero.
         */
        int ticks = LIFE;

        Entry(double x, double y, double z, String text, int colour, float scale,
                double dx, double dz) {
            this.x = x; this.y = y; this.z = z;
            this.text = text; this.colour = colour; this.scale = scale;
            this.driftX = dx; this.driftZ = dz;
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private DamageNumbers() {}

    /**
     * Spawn one number, dropping the oldest once the list is full. Kind 4 is
     * shown with a leading plus sign.
     */
    public static void add(double x, double y, double z, float amount, byte kind) {
        // Entries are appended in spawn order, so index 0 is the oldest.
        if (ENTRIES.size() >= MAX) ENTRIES.remove(0);
        String text = switch (kind) {
            // Every kind shows the rounded amount with a floor of 1, so 0.3 shows as 1; kind 4
            // only adds the plus sign.
            case 2 -> String.valueOf(Math.max(1, Math.round(amount)));
            case 4 -> "+" + Math.max(1, Math.round(amount));
            default -> String.valueOf(Math.max(1, Math.round(amount)));
        };
        int colour = switch (kind) {
            case 1 -> 0xFFD4A93C;
            case 2 -> 0xFFC4383F;
            case 3 -> 0xFF7FB4FF;
            case 4 -> 0xFF6FCB7F;
            default -> 0xFFEDE6D6;
        };
        // Kind 2 draws largest, at 2.1 times the base size; kind 4 and unknown kinds use the base
        // size.
        float scale = switch (kind) {
            case 1 -> 1.4f;
            case 2 -> 2.1f;
            case 3 -> 1.15f;
            default -> 1.0f;
        };
        // A hint of random horizontal drift so simultaneous numbers separate
        // instead of stacking into one column.
        double angle = Math.random() * Math.PI * 2.0;
        // Drift is 0.012 blocks per tick of age in a random direction, so a number ends about 0.41
        // blocks to the side.
        ENTRIES.add(new Entry(x, y, z, text, colour, scale,
                Math.cos(angle) * 0.012, Math.sin(angle) * 0.012));
    }

    public static void tick() {
        Iterator<Entry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            // Removing through the iterator avoids modifying the list while iterating over it.
            if (--it.next().ticks <= 0) it.remove();
        }
    }

    public static void reset() {
        ENTRIES.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame at the after-particles stage, and skips the setup when there is
        // nothing to show.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ENTRIES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        if (font == null) return;
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        float partial = event.getPartialTick();

        for (Entry e : ENTRIES) {
            // Age includes the partial tick; life falls from 1 to 0 over LIFE ticks.
            float age = LIFE - e.ticks + partial;
            float life = Mth.m_14036_(1.0f - age / LIFE, 0.0f, 1.0f);
            if (life <= 0.0f) continue;
            // Quadratic rise that slows near the end.
            double rise = 0.9 * (1.0 - Math.pow(1.0 - age / LIFE, 2.0));
            // Pop on spawn, then settle.
            float pop = age < 3.0f ? 1.4f - age * 0.13f : 1.0f;

            // The rise eases out, so at age 17 of 34 it is 0.9 * (1 - 0.25) = 0.675 blocks; the
            // pop scale starts at 1.4 and drops by 0.13 per tick until age 3, where it settles at
            // 1.0.
            pose.m_85836_();
            // Positions are made relative to the camera, with drift and rise growing with age.
            pose.m_85837_(e.x - cam.f_82479_ + e.driftX * age, e.y - cam.f_82480_ + rise, e.z - cam.f_82481_ + e.driftZ * age);
            pose.m_252781_(camera.m_253121_());
            float s = 0.025f * e.scale * pop;
            // Negative x and y flip the text upright in world space; at base size with no pop,
            // each font pixel is 0.025 blocks.
            pose.m_85841_(-s, -s, s);

            // Alpha is life * 2.2 clamped to 1, so the number stays opaque until life drops below
            // about 0.45 (around age 18.5) and then fades linearly; only the RGB of the kind's
            // colour is kept.
            int alpha = ((int) (Mth.m_14036_(life * 2.2f, 0.0f, 1.0f) * 255) & 0xFF) << 24;
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Shifting left by half the text width centres the number on its target.
            float w = font.m_92895_(e.text) / 2.0f;
            font.m_271703_(e.text, -w, 0, alpha | (e.colour & 0x00FFFFFF), true,
                    matrix, buffer, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            // Popping restores the pose for the next entry.
            pose.m_85849_();
        }
        // All entries are batched into one buffer, which is flushed once after the loop.
        buffer.m_109911_();
    }
}
