/*
 * Draws the client's visual effects once per frame, after translucent blocks. Domain effects and
 * every live effect within draw range add world-space geometry to one shared static brush, which
 * is then flushed once under a camera-offset matrix. draw dispatches on the effect's kind number
 * to a builder. Each builder turns the progress value t into fades, sizes and sweeps, then emits
 * ribbons, rings, discs and glows through the shape helpers. BRUSH and BASIS are shared mutable
 * scratch state, and the brush colour persists from one call to the next, so the order of colour
 * calls matters.
 */
package fr.veldelio.voile.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The client-side renderer for {@link Vfx} effects.
 *
 * <p>All effect geometry is built in world coordinates and the whole batch is
 * drawn with a single camera translation. Everything is emitted as one buffer
 * flush.</p>
 */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class VfxRenderer {
    /**
     * One batch shared by all effects: reset at the start of each frame's build, filled by every
     * builder, flushed once.
     */
    private static final Brush BRUSH = new Brush();
    /**
     * Scratch pair filled by Shapes.basis; builders read both entries right after filling, because
     * the next basis call overwrites them.
     */
    private static final Vec3[] BASIS = new Vec3[2];

    private VfxRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Running at a single stage keeps effects from being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean anyFx = !Vfx.live().isEmpty();
        // Nothing is built when there are no live effects and DomainFx reports nothing to draw.
        if (!anyFx && !DomainFx.any()) return;

        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        double range = Vfx.drawRange();
        double rangeSqr = range * range;

        // Reset runs before domain effects and live effects add geometry, so the batch holds only
        // this frame's work.
        BRUSH.reset();
        DomainFx.render(BRUSH, cam, partial);
        for (Vfx.Effect fx : Vfx.live()) {
            // Squared distances avoid a square root; a range of 64 gives a squared range of 4096.
            if (fx.origin.m_82557_(cam) > rangeSqr) continue;
            draw(fx, cam, partial);
        }
        // If every effect was culled or returned early, the pose push and the flush are skipped.
        if (BRUSH.isEmpty()) return;

        PoseStack pose = event.getPoseStack();
        // Geometry is in world coordinates, so the pose is pushed, translated by the negated
        // camera position, and popped after the flush to leave the stack as it was for later
        // rendering.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        BRUSH.flush(matrix);
        pose.m_85849_();
    }

    private static void draw(Vfx.Effect fx, Vec3 cam, float partial) {
        float t = fx.t(partial);
        // Kind numbers outside 0 to 11 fall through to the empty default and draw nothing.
        switch (fx.kind) {
            case 0 -> slash(fx, cam, t);
            case 1 -> beam(fx, cam, t, partial);
            case 2 -> shockwave(fx, t);
            case 3 -> impact(fx, cam, t);
            case 4 -> pillar(fx, t);
            case 5 -> tether(fx, cam, t);
            case 6 -> rune(fx, t);
            case 7 -> burst(fx, cam, t);
            case 8 -> shards(fx, t);
            case 9 -> spiral(fx, cam, t);
            case 10 -> charge(fx, cam, t);
            case 11 -> rift(fx, cam, t);
            default -> {
            }
        }
    }

    /** Energy gathering inward: shards pulled toward the origin. */
    private static void charge(Vfx.Effect fx, Vec3 cam, float t) {
        Shapes.basis(fx.offset, BASIS);
        Vec3 right = BASIS[0];
        Vec3 up = BASIS[1];
        // Cubic ease-out: pull rises fast, then settles; at t = 0.5 it is 1 - 0.125 = 0.875.
        double pull = 1.0 - Math.pow(1.0 - t, 3.0);
        int shards = 12;
        BRUSH.colour(fx.r, fx.g, fx.b);
        for (int i = 0; i < shards; i++) {
            // Each shard's hash comes from the seed and its index, so its angle and spread stay
            // the same from frame to frame.
            int h = Shapes.hash(fx.seed * 31 + i);
            double angle = ((h % 1000) / 1000.0) * Math.PI * 2.0;
            // The unsigned shift keeps this term non-negative, so spread stays between 0.6 and
            // just under 1.4.
            double spread = 0.6 + ((h >>> 10) % 1000) / 1000.0 * 0.8;
            // Distance collapses to zero as pull nears 1; with scale 1, spread 1 and t = 0.5 it is
            // 3.4 × 0.125 = 0.425.
            double away = fx.scale * 3.4 * spread * (1.0 - pull);
            Vec3 dir = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 far = fx.origin.m_82549_(dir.m_82490_(away));
            Vec3 near = fx.origin.m_82549_(dir.m_82490_(away * 0.45));
            float alpha = (float) (0.55 * pull);
            // Each streak runs from a thin, invisible outer end to a wider inner end whose alpha
            // grows with pull.
            Shapes.softRibbon(BRUSH, new Vec3[]{far, near}, new double[]{fx.scale * 0.02, fx.scale * 0.075},
                    new float[]{0f, alpha}, cam, fx.r, fx.g, fx.b, 0.55f);
        }
        // A brightening core: glyphs plus a glow that swells.
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.45f);
        // Both glyph radii shrink by up to 40%; at t = 1 they are 0.33 and 0.69 of scale.
        Shapes.glyphs(BRUSH, fx.origin.m_82520_(0.0, -0.001, 0.0),
                fx.scale * 0.55 * (1.0 - 0.4 * t), fx.scale * 1.15 * (1.0 - 0.4 * t),
                fx.scale * 0.05, 0.35f * (float) pull, 8, t * 7.0, fx.seed);
        glowHot(fx, fx.origin, fx.scale * (0.25 + 0.55 * pull), cam, (float) (0.35 + 0.65 * pull), 0.5f + 0.5f * t);
    }

    /** A tall fold of space facing the camera: a wide soft ribbon with a bright narrow core. */
    private static void rift(Vfx.Effect fx, Vec3 cam, float t) {
        // Opening ramps linearly over the first quarter, holds at 1, then closes through snap over
        // the last 0.28; at t = 0.1, open is 0.4.
        float open = t < 0.25f ? (t / 0.25f) : t > 0.72f ? Shapes.snap((t - 0.72f) / 0.28f) : 1f;
        if (open <= 0.004f) return;
        // The basis comes from the origin-to-camera direction, so the ribbon's rise and side axes
        // are built around the view.
        Vec3 view = Shapes.safeNormal(cam.m_82546_(fx.origin));
        Shapes.basis(view, BASIS);
        Vec3 side = BASIS[0];
        Vec3 rise = BASIS[1];
        int n = 15;
        double height = fx.scale;
        Vec3[] pts = new Vec3[n];
        double[] half = new double[n];
        float[] alpha = new float[n];
        for (int i = 0; i < n; i++) {
            double u = i / (double) (n - 1);
            double sway = Math.sin(u * 5.4 + fx.seed) * height * 0.045;
            pts[i] = fx.origin.m_82549_(rise.m_82490_((u - 0.5) * height)).m_82549_(side.m_82490_(sway));
            double taper = Math.sin(Math.PI * u);
            // The 0.01 term keeps a minimum width at the ends, where the sine taper reaches zero.
            half[i] = (height * 0.085 * taper) * open + 0.01;
            alpha[i] = (float) (open * (0.3 + 0.7 * taper));
        }
        Shapes.softRibbon(BRUSH, pts, half, alpha, cam, fx.r, fx.g, fx.b, 0.35f);
        for (int i = 0; i < n; i++) {
            // The same arrays are reused for the core: 30% of the width, 10% more alpha, drawn
            // with a higher heat.
            half[i] *= 0.3;
            alpha[i] *= 1.1f;
        }
        Shapes.softRibbon(BRUSH, pts, half, alpha, cam, fx.r, fx.g, fx.b, 0.95f);
        glowHot(fx, fx.origin, height * 0.28 * open, cam, open * 0.7f, 0.8f);
    }

    private static void slash(Vfx.Effect fx, Vec3 cam, float t) {
        Shapes.basis(fx.offset, BASIS);
        Vec3 right = BASIS[0];
        Vec3 up = BASIS[1];
        // The low 16 bits of the seed hash give a fixed tilt between 0 and 2π for the whole life
        // of the effect.
        double tilt = ((Shapes.hash(fx.seed) & 0xFFFF) / 65535.0) * Math.PI * 2.0;
        float fade = Shapes.snap(t);

        // Two nested arcs sweep apart: a bright core and a fainter trailing line.
        edge(fx, right, up, tilt, t, fade, fx.scale, 0.30, 1.0f, 0.85f);
        // The trailing arc lags 0.14 behind in time and is rotated 0.30 rad; the max keeps its
        // time from going negative.
        edge(fx, right, up, tilt + 0.30, Math.max(0f, t - 0.14f), fade * 0.55f, fx.scale * 0.8f, 0.20, 0.7f, 0.5f);

        // A discharge point at the start of the arc.
        Vec3 start = fx.origin.m_82549_(right.m_82490_(Math.cos(tilt - 0.95) * fx.scale))
                .m_82549_(up.m_82490_(Math.sin(tilt - 0.95) * fx.scale));
        // The angle tilt - 0.95 matches where edge starts its arc, since edge begins at tilt minus
        // half its 1.9 rad span.
        glowHot(fx, start, fx.scale * 0.30, cam, fade * 0.8f, 0.6f);
    }

    /** One swept edge arc, drawn as a planar ribbon. */
    private static void edge(Vfx.Effect fx, Vec3 right, Vec3 up, double tilt, float t, float fade, float size,
                             double thick, float alphaScale, float heat) {
        if (fade <= 0.004f) return;
        int n = 13;
        double span = 1.9;
        // Fraction of the arc drawn: t × 3.2 bounded to 0.15..1, so the arc is complete from about
        // t = 0.31 on.
        double drawn = Mth.m_14008_(t * 3.2, 0.15, 1.0);
        double radius = size * (0.85 + 0.45 * t);
        Vec3[] pts = new Vec3[n];
        double[] half = new double[n];
        float[] alpha = new float[n];
        for (int i = 0; i < n; i++) {
            double u = i / (double) (n - 1);
            // The points spread over span × drawn, so a partly drawn arc puts all 13 points on a
            // shorter sweep instead of dropping points.
            double a = tilt - span * 0.5 + span * u * drawn;
            pts[i] = fx.origin.m_82549_(right.m_82490_(Math.cos(a) * radius)).m_82549_(up.m_82490_(Math.sin(a) * radius));
            double taper = Math.sin(Math.PI * u);
            // Width thins by up to 45% over the effect's life; the 0.02 term keeps it visible at
            // the tapered ends.
            half[i] = size * thick * taper * (1.0 - 0.45 * t) + 0.02;
            // Alpha is tapered at both ends and weighted toward the leading end: the factor runs
            // from 0.5 at u = 0 to 1 at u = 1.
            alpha[i] = (float) (fade * alphaScale * (0.35 + 0.65 * taper) * (0.5 + 0.5 * u));
        }
        Shapes.planarRibbon(BRUSH, pts, half, alpha, fx.offset, fx.r, fx.g, fx.b, heat);
    }

    private static void beam(Vfx.Effect fx, Vec3 cam, float t, float partial) {
        float fade = Shapes.snap(t);
        if (fade <= 0.004f) return;
        // The beam extends during its first two ticks; at age plus partial equal to 1, reach is
        // 0.5. It never drops below 0.2.
        double reach = Mth.m_14008_((fx.age + partial) / 2.0, 0.2, 1.0);
        Vec3 to = fx.origin.m_82549_(fx.offset.m_82490_(reach));
        int n = 14;
        Vec3[] pts = new Vec3[n];
        double[] half = new double[n];
        float[] alpha = new float[n];
        Shapes.basis(fx.offset, BASIS);
        for (int i = 0; i < n; i++) {
            double u = i / (double) (n - 1);
            double wobble = Math.sin(u * 9.0 + fx.seed) * 0.06 * fx.scale;
            // Points run evenly from origin to the current tip, with a sine wobble along the
            // basis' second axis that depends on the seed.
            pts[i] = fx.origin.m_82549_(to.m_82546_(fx.origin).m_82490_(u)).m_82549_(BASIS[1].m_82490_(wobble));
            // Width narrows to 38% at the tip and also thins as fade drops.
            half[i] = fx.scale * (1.0 - 0.62 * u) * (0.45 + 0.55 * fade);
            alpha[i] = fade * (float) (1.0 - 0.3 * u);
        }
        Shapes.softRibbon(BRUSH, pts, half, alpha, cam, fx.r, fx.g, fx.b, 0.8f);
        // Bright emitter and warm lance tip.
        glowHot(fx, fx.origin, fx.scale * 2.4, cam, fade * 0.9f, 0.5f);
        glowHot(fx, to, fx.scale * 1.9 * fade, cam, fade, 0.75f);
    }

    private static void shockwave(Vfx.Effect fx, float t) {
        float fade = Shapes.snap(t);
        Vec3 ground = fx.origin.m_82520_(0.0, 0.06, 0.0);
        // Quadratic ease-out; at t = 0.5 the ring has covered 75% of its final radius.
        double eased = 1.0 - (1.0 - t) * (1.0 - t);
        double radius = fx.scale * eased;
        // About four segments per block of radius, held between 20 and 72; a radius of 10 gives
        // 40.
        int seg = Mth.m_14045_((int) (radius * 4), 20, 72);
        // Leading front (hot), then the inner ring and the fill.
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.35f);
        // The front's band width shrinks with t but never falls below 0.12.
        Shapes.ringBand(BRUSH, ground, radius, fx.scale * 0.13 * (1.0 - t) + 0.12, fade * 0.95f, seg);
        Shapes.skirt(BRUSH, ground, radius, fx.scale * 0.3 * (1.0 - t), fade * 0.45f, seg);
        BRUSH.colour(fx.r, fx.g, fx.b);
        Shapes.ringBand(BRUSH, ground, radius * 0.66, fx.scale * 0.09 + 0.08, fade * 0.5f, seg);
        // The inner fill reaches full strength once t × 2.6 hits 1, at about t = 0.38.
        Shapes.disc(BRUSH, ground, radius * 0.55, Shapes.snap(Math.min(1f, t * 2.6f)) * 0.45f, seg);
    }

    private static void impact(Vfx.Effect fx, Vec3 cam, float t) {
        float fade = Shapes.snap(t);
        BRUSH.colour(fx.r, fx.g, fx.b);
        Shapes.spikes(BRUSH, fx.origin, 10, fx.scale * (0.7 + 1.5 * t),
                fx.scale * 0.13 * (1.0 - t) + 0.01, cam, fade * 0.9f, fx.seed);
        // Fade is squared here, so the wide halo dies faster than the hot core drawn next.
        Shapes.glow(BRUSH, fx.origin, fx.scale * (0.8 + 0.7 * t), cam, fade * fade * 0.8f);
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.85f);
        Shapes.glow(BRUSH, fx.origin, fx.scale * 0.34, cam, fade);
    }

    private static void pillar(Vfx.Effect fx, float t) {
        // Fades in over the first quarter, then out through snap over the remaining three
        // quarters.
        float fade = t < 0.25f ? t / 0.25f : Shapes.snap((t - 0.25f) / 0.75f);
        if (fade <= 0.004f) return;
        // The column reaches full height at t ≈ 0.29 and holds there.
        double rise = Mth.m_14008_(t * 3.5, 0.0, 1.0);
        double height = fx.scale * rise;
        double base = fx.scale * 0.2;
        int layers = 8;
        int seg = 14;
        BRUSH.colour(fx.r, fx.g, fx.b);
        // A tapering cylinder of light, faded toward its top.
        for (int i = 0; i < layers; i++) {
            double u0 = i / (double) layers;
            double u1 = (i + 1) / (double) layers;
            // Radius tapers linearly to 28% of base at the top layer.
            double r0 = base * (1.0 - 0.72 * u0);
            double r1 = base * (1.0 - 0.72 * u1);
            double y0 = fx.origin.f_82480_ + height * u0;
            double y1 = fx.origin.f_82480_ + height * u1;
            // Alpha falls linearly from 0.55 × fade at the bottom to zero at the top.
            float a0 = fade * (float) (1.0 - u0) * 0.55f;
            float a1 = fade * (float) (1.0 - u1) * 0.55f;
            for (int j = 0; j < seg; j++) {
                double t0 = j * Math.PI * 2 / seg;
                double t1 = (j + 1) * Math.PI * 2 / seg;
                Vec3 p00 = new Vec3(fx.origin.f_82479_ + Math.cos(t0) * r0, y0, fx.origin.f_82481_ + Math.sin(t0) * r0);
                Vec3 p01 = new Vec3(fx.origin.f_82479_ + Math.cos(t1) * r0, y0, fx.origin.f_82481_ + Math.sin(t1) * r0);
                Vec3 p11 = new Vec3(fx.origin.f_82479_ + Math.cos(t1) * r1, y1, fx.origin.f_82481_ + Math.sin(t1) * r1);
                Vec3 p10 = new Vec3(fx.origin.f_82479_ + Math.cos(t0) * r1, y1, fx.origin.f_82481_ + Math.sin(t0) * r1);
                // Bottom vertices take a0 and top vertices take a1, so each band blends smoothly
                // into the next.
                BRUSH.quad(p00, p01, p11, p10, a0, a0, a1, a1);
            }
        }
        // Three rings climb the pillar; a hot disc anchors it.
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.5f);
        for (int k = 0; k < 3; k++) {
            // Three rings a third of a cycle apart wrap around modulo 1; at t = 0.5 they sit at
            // 0.8, 0.133 and 0.467 of the height.
            double u = (t * 1.6 + k / 3.0) % 1.0;
            Vec3 at = fx.origin.m_82520_(0.0, height * u + 0.05, 0.0);
            // The extra 0.12 places each ring slightly outside the tapered surface at that height.
            Shapes.ringBand(BRUSH, at, base * (1.0 - 0.72 * u) + 0.12, 0.1, fade * (float) (1.0 - u) * 0.8f, seg);
        }
        Shapes.disc(BRUSH, fx.origin.m_82520_(0.0, 0.05, 0.0), base * 1.8, fade * 0.4f, seg);
    }

    private static void tether(Vfx.Effect fx, Vec3 cam, float t) {
        float fade = t < 0.2f ? t / 0.2f : Shapes.snap((t - 0.2f) / 0.8f);
        if (fade <= 0.004f) return;
        int n = 18;
        double len = fx.offset.m_82553_();
        // Sag starts at 10% of the tether length and relaxes to 4% at t = 1.
        double sag = len * 0.1 * (1.0 - t * 0.6);
        // A pulse of brightness travels along the tether.
        double pulse = t * 1.35 - 0.15;
        Vec3[] pts = new Vec3[n];
        double[] half = new double[n];
        float[] alpha = new float[n];
        for (int i = 0; i < n; i++) {
            double u = i / (double) (n - 1);
            pts[i] = fx.origin.m_82549_(fx.offset.m_82490_(u)).m_82520_(0.0, -sag * Math.sin(Math.PI * u), 0.0);
            double d = u - pulse;
            // Gaussian bump around the pulse; at a distance of about 0.077 the head factor is e⁻¹
            // ≈ 0.37.
            float head = (float) Math.exp(-(d * d) / 0.006);
            // At the pulse centre the half-width reaches 3.2 times its base.
            half[i] = 0.055 * fx.scale * (1.0 + 2.2 * head);
            alpha[i] = fade * (0.42f + 0.58f * head);
        }
        Shapes.softRibbon(BRUSH, pts, half, alpha, cam, fx.r, fx.g, fx.b, 0.8f);
    }

    private static void rune(Vfx.Effect fx, float t) {
        float in = Math.min(1f, t * 8f);
        // Fades in over the first eighth of t and out linearly over the last 18%.
        float out = t > 0.82f ? (1f - t) / 0.18f : 1f;
        float a = in * out * 0.9f;
        if (a <= 0.004f) return;
        Vec3 g = fx.origin.m_82520_(0.0, 0.05, 0.0);
        double r = fx.scale * (0.6 + 0.4 * in);
        int seg = Mth.m_14045_((int) (r * 5), 24, 64);
        // Spin follows age rather than t, so rotation speed does not depend on the effect's
        // length.
        double spin = fx.age * 0.035;
        BRUSH.colour(fx.r, fx.g, fx.b);
        Shapes.disc(BRUSH, g, r, a * 0.10f, seg);
        Shapes.ringBand(BRUSH, g, r, 0.13, a, seg);
        Shapes.ringBand(BRUSH, g, r * 0.7, 0.07, a * 0.7f, seg);
        // Outer spokes, and an inner star of spokes turning the opposite way.
        Shapes.spokes(BRUSH, g, r * 0.72, r * 0.98, 0.055, a * 0.8f, 12, spin);
        // The inner star turns the other way, 1.7 times as fast.
        Shapes.spokes(BRUSH, g, r * 0.20, r * 0.55, 0.05, a * 0.55f, 6, -spin * 1.7);
    }

    private static void burst(Vfx.Effect fx, Vec3 cam, float t) {
        // Swells first, then detonates outward.
        boolean popping = t > 0.55f;
        // Before t = 0.55 alpha climbs to 0.7; after that it restarts at 0.9 and falls through
        // snap.
        float a = popping ? Shapes.snap((t - 0.55f) / 0.45f) * 0.9f : (t / 0.55f) * 0.7f;
        // Before the pop the radius grows from 0.2 to 1 × scale; after it, the radius grows 2.6
        // per unit of t, reaching 2.17 × scale at t = 1.
        double r = popping ? fx.scale * (1.0 + (t - 0.55) * 2.6) : fx.scale * (0.2 + 0.8 * (t / 0.55));
        if (a <= 0.004f) return;
        BRUSH.colour(fx.r, fx.g, fx.b);
        Shapes.fresnelSphere(BRUSH, fx.origin, r, cam, 8, 14, a, a * 0.1f, 1f);
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.7f);
        // The core glow drops from 55% to 25% of the radius when the burst pops.
        Shapes.glow(BRUSH, fx.origin, r * (popping ? 0.25 : 0.55), cam, a);
    }

    private static void shards(Vfx.Effect fx, float t) {
        float fade = t < 0.2f ? t / 0.2f : Shapes.snap((t - 0.2f) / 0.8f);
        if (fade <= 0.004f) return;
        // Radial spokes on the ground, plus shards rising from it.
        Vec3 g = fx.origin.m_82520_(0.0, 0.05, 0.0);
        // Spoke reach grows from 0.35 to 1.2 × scale, complete at about t = 0.45.
        double r = fx.scale * (0.35 + 0.85 * Math.min(1.0, t * 2.2));
        BRUSH.colour(fx.r, fx.g, fx.b);
        // The low 8 bits of the seed hash give a fixed spoke rotation between 0 and π.
        Shapes.spokes(BRUSH, g, r * 0.25, r, 0.10, fade * 0.6f, 9, (Shapes.hash(fx.seed) & 0xFF) / 255.0 * Math.PI);
        // Jagged ground shards rising along deterministic radial directions.
        BRUSH.colourHot(fx.r, fx.g, fx.b, 0.55f);
        double grow = Math.min(1.0, t * 3.0);
        for (int i = 0; i < 7; i++) {
            // Multiplying the index by 5701 spreads the hash inputs so each shard gets its own
            // value.
            int h = Shapes.hash(fx.seed * 31 + i * 5701);
            double a = ((h & 0xFFFF) / 65535.0) * Math.PI * 2.0;
            // Bits 16 to 23 set the foot distance, from 35% to 95% of r.
            double d = r * (0.35 + 0.6 * (((h >>> 16) & 0xFF) / 255.0));
            double height = fx.scale * (0.35 + 0.5 * (((h >>> 8) & 0xFF) / 255.0)) * grow;
            double halfW = fx.scale * 0.10;
            Vec3 foot = Shapes.polar(g, d, a);
            // Horizontal vector perpendicular to the radial direction, so each shard's base lies
            // across the ray from the centre.
            Vec3 side = new Vec3(-Math.sin(a) * halfW, 0.0, Math.cos(a) * halfW);
            Vec3 tip = foot.m_82520_(0.0, height, 0.0);
            // A thin lit triangle standing up from the ground.
            BRUSH.quad(foot.m_82546_(side), foot.m_82549_(side), tip, tip, fade * 0.85f, fade * 0.85f, 0f, 0f);
        }
    }

    private static void spiral(Vfx.Effect fx, Vec3 cam, float t) {
        float fade = t < 0.15f ? t / 0.15f : Shapes.snap((t - 0.15f) / 0.85f);
        if (fade <= 0.004f) return;
        int n = 20;
        double climb = fx.scale * 1.7 * Math.min(1.0, t * 1.4);
        for (int strand = 0; strand < 2; strand++) {
            Vec3[] pts = new Vec3[n];
            double[] half = new double[n];
            float[] alpha = new float[n];
            for (int i = 0; i < n; i++) {
                double u = i / (double) (n - 1);
                // Each strand makes two full turns (4π); the second strand is offset by π, and
                // both rotate as t advances.
                double a = u * Math.PI * 4 + t * 7.0 + strand * Math.PI;
                // Radius shrinks to 35% at the top, so the strands tighten as they climb.
                double rad = fx.scale * (1.0 - 0.65 * u);
                pts[i] = fx.origin.m_82520_(Math.cos(a) * rad, climb * u, Math.sin(a) * rad);
                half[i] = fx.scale * 0.075 * (1.0 - 0.5 * u);
                alpha[i] = fade * (float) (1.0 - u * 0.75);
            }
            Shapes.softRibbon(BRUSH, pts, half, alpha, cam, fx.r, fx.g, fx.b, 0.6f);
        }
    }

    /** Draws a soft glow with the warm core tint, then restores the effect colour. */
    private static void glowHot(Vfx.Effect fx, Vec3 at, double radius, Vec3 cam, float alpha, float heat) {
        BRUSH.colourHot(fx.r, fx.g, fx.b, heat);
        Shapes.glow(BRUSH, at, radius, cam, alpha);
        BRUSH.colour(fx.r, fx.g, fx.b);
    }
}
