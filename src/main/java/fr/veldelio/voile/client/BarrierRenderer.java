package fr.veldelio.voile.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.veldelio.voile.world.VoileSeals;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The translucent wall on every face between an unlocked chunk and a locked one, drawn for the
 * chunks around the player.
 *
 * <p>Hung on {@link RenderLevelStageEvent}, after the translucent blocks.</p>
 */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class BarrierRenderer {

    /**
     * 13 by 13 chunks around the player are scanned, each giving up to four walls.
     */
    private static final int CHUNK_RADIUS = 6;  // around the PLAYER's chunk — bounded, not view distance
    private static final int STRIPS = 18;       // slabs stacked per wall — enough for the fade to be a fade
    private static final double HEIGHT = 46;    // total wall height

    /**
     * The alpha byte is ignored and the channels are scaled to 0..1.
     */
    private static float[] rgb(int packed) {
        return new float[]{(packed >> 16 & 0xFF) / 255f, (packed >> 8 & 0xFF) / 255f, (packed & 0xFF) / 255f};
    }
    private static final float[] VEIL = rgb(0x290A33);

    /** One quad corner: x, y, z, alpha, r, g, b. */
    private static final int STRIDE = 7;
    /**
     * Shared across frames and reset on each render. A full wall is 18 strips * 4 corners * 7 =
     * 504 floats, so 8192 holds 16 of them before the array doubles.
     */
    private static float[] verts = new float[8192];
    private static int used;

    private BarrierRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !VoileClientData.isReady()) return;

        Vec3 cam = event.getCamera().m_90583_();
        ChunkPos centre = mc.f_91074_.m_146902_();
        // The wall is centred one block above the player's feet.
        double eye = mc.f_91074_.m_20186_() + 1.0;
        // The energy flows upward; its phase lives on the shared cycle, so all walls move together.
        float time = mc.f_91073_.m_46467_() % 24000L + event.getPartialTick();

        used = 0;
        for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; dx++) {
            for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; dz++) {
                int x = centre.f_45578_ + dx, z = centre.f_45579_ + dz;
                // Only unlocked chunks are walked. Each border between an unlocked and a locked
                // chunk is therefore drawn once, from the unlocked side, and two unlocked
                // neighbours get no wall.
                if (!VoileClientData.isUnlocked(x, z)) continue;
                double ax = x * 16.0, az = z * 16.0;
                // A wall exists only on the faces bordering a LOCKED chunk.
                if (!VoileClientData.isUnlocked(x + 1, z)) {
                    wall(ax + 16, az, ax + 16, az + 16, eye, time, cam, tint(x + 1, z));   // +x face
                }
                if (!VoileClientData.isUnlocked(x - 1, z)) {
                    wall(ax, az, ax, az + 16, eye, time, cam, tint(x - 1, z));             // -x face
                }
                if (!VoileClientData.isUnlocked(x, z + 1)) {
                    wall(ax, az + 16, ax + 16, az + 16, eye, time, cam, tint(x, z + 1));   // +z face
                }
                if (!VoileClientData.isUnlocked(x, z - 1)) {
                    wall(ax, az, ax + 16, az, eye, time, cam, tint(x, z - 1));             // -z face
                }
            }
        }
        // Nothing queued, so none of the render state below is touched.
        if (used == 0) return;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Vertices hold world coordinates. Shifting by minus the camera position places them
        // relative to the camera.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();     // seen from either side
        RenderSystem.depthMask(false);  // translucent: read the depth, never write it
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // POSITION_COLOR carries no light, so the wall answers night and cave alike.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // used is always a multiple of STRIDE, since push writes exactly seven floats.
        for (int i = 0; i < used; i += STRIDE) {
            // The colour call takes r, g, b and then alpha, so the alpha stored at offset 3 is
            // passed last.
            buf.m_252986_(m, verts[i], verts[i + 1], verts[i + 2])
                    .m_85950_(verts[i + 4], verts[i + 5], verts[i + 6], verts[i + 3])
                    .m_5752_();
        }
        tess.m_85914_();

        // Undo the depth, cull and blend changes made above before popping the pose.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /** The seal tints by tier, unpacked once. */
    private static final float[][] RANKS = {
            rgb(VoileSeals.tierColour(1)), rgb(VoileSeals.tierColour(2)),
            rgb(VoileSeals.tierColour(3)), rgb(VoileSeals.tierColour(4))};

    /** A sealed chunk's wall takes its tier's tint; any other locked chunk keeps the veil colour. */
    private static float[] tint(int x, int z) {
        if (!VoileClientData.isSealed(x, z)) return VEIL;
        // Tiers below 1 clamp to the first tint as well.
        int tier = VoileSeals.tierFor(VoileClientData.ring(x, z));
        // Tiers past 4 share the fourth tint.
        return RANKS[Math.max(1, Math.min(4, tier)) - 1];
    }

    /**
     * One face, stacked into slabs whose alpha follows the energy field. Neighbouring slabs share
     * the alpha of their common edge, so the blend leaves no seams and the whole wall breathes as
     * one. The band is centred on the eye height.
     */
    private static void wall(double x0, double z0, double x1, double z1, double eye, float time, Vec3 cam, float[] colour) {
        // Full strength within eight blocks, fading with distance down to a floor of 0.12.
        double mx = (x0 + x1) * 0.5, mz = (z0 + z1) * 0.5;
        double dist = Math.sqrt((mx - cam.f_82479_) * (mx - cam.f_82479_) + (mz - cam.f_82481_) * (mz - cam.f_82481_));
        // Example: 8 blocks away gives 1.0 and 43 blocks gives 0.5. From about 69.6 blocks on, the
        // floor of 0.12 holds.
        float near = (float) Mth.m_14008_(1.0 - (dist - 8.0) / 70.0, 0.12, 1.0);
        // The wall spans 23 blocks either side of eye height, cut into 18 strips of about 2.56
        // blocks.
        double base = eye - HEIGHT * 0.5;
        double sh = HEIGHT / STRIPS;
        for (int i = 0; i < STRIPS; i++) {
            double ya = base + i * sh;
            double yb = ya + sh;
            float aa = alpha(ya, eye, time) * near;
            float ab = alpha(yb, eye, time) * near;
            // A strip with both edges under 0.004 alpha is skipped, which saves vertices near the
            // faded ends.
            if (aa <= 0.004f && ab <= 0.004f) continue;
            // The corners go in order around the quad. Culling is off, so the winding does not
            // matter.
            push(x0, ya, z0, aa, colour);
            push(x1, ya, z1, aa, colour);
            push(x1, yb, z1, ab, colour);
            push(x0, yb, z0, ab, colour);
        }
    }

    private static void push(double x, double y, double z, float a, float[] c) {
        // Doubling keeps growth rare. The check runs per corner, a full seven floats ahead.
        if (used + STRIDE > verts.length) verts = Arrays.copyOf(verts, verts.length * 2);
        verts[used++] = (float) x;
        verts[used++] = (float) y;
        verts[used++] = (float) z;
        verts[used++] = a;
        verts[used++] = c[0];
        verts[used++] = c[1];
        verts[used++] = c[2];
    }

    /**
     * Distance from the eye fades the wall in and out, and a vertical wave runs bands of light
     * upward over time.
     */
    private static float alpha(double y, double eye, float time) {
        double d = Math.abs(y - eye) / (HEIGHT * 0.5);
        // At the band's ends d is 1, so the alpha there is 0. Halfway out, d = 0.5 gives 0.75.
        float fade = (float) Mth.m_14008_(1.0 - d * d, 0.0, 1.0); // squared: bright centre, swift feather
        // flow swings between 0.44 and 1.0, so the alpha peaks at 0.86.
        float flow = 0.72f + 0.28f * Mth.m_14031_((float) (y * 0.55) - time * 0.14f);
        return 0.86f * fade * flow;
    }
}
