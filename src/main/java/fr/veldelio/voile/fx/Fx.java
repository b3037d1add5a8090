package fr.veldelio.voile.fx;

import fr.veldelio.voile.network.PacketVfx;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-side emitters of visual effects. Each call sends a small
 * {@link PacketVfx} to the players near the effect, and the client draws it.
 * Each emitter uses its own {@link PacketVfx} kind code:
 * slash(0) beam(1) shockwave(2) impact(3) pillar(4) tether(5) rune(6)
 * burst(7) shards(8) spiral(9) charge(10) rift(11).
 */
public final class Fx {

    // Send ranges: small effects reach nearby players, large ones reach farther.
    private static final double NEAR = 64.0;
    /**
     * FAR is used by shockwave, pillar, rune and rift. Every other effect uses NEAR.
     */
    private static final double FAR = 160.0;

    private Fx() {
    }

    /** A cutting arc along a direction. */
    public static void slash(ServerLevel level, Vec3 at, Vec3 dir, Vector3f colour, float scale) {
        // The kind codes must stay in step with the table in the class comment. Reusing or
        // reordering a code changes which effect the client draws.
        send(level, at, (byte) 0, colour, dir, scale, 8, NEAR);
    }

    /** A straight line from one point to another. */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to, Vector3f colour, float width) {
        // Beam and tether send to.m_82546_(from) as aim, not the endpoint itself.
        send(level, from, (byte) 1, colour, to.m_82546_(from), width, 7, NEAR);
    }

    /** An expanding ring. */
    public static void shockwave(ServerLevel level, Vec3 at, Vector3f colour, float radius) {
        send(level, at, (byte) 2, colour, Vec3.f_82478_, radius, 14, FAR);
    }

    /** A short hit flash at a point. */
    public static void impact(ServerLevel level, Vec3 at, Vector3f colour, float scale) {
        send(level, at, (byte) 3, colour, Vec3.f_82478_, scale, 6, NEAR);
    }

    /** A rising column. */
    public static void pillar(ServerLevel level, Vec3 at, Vector3f colour, float height) {
        send(level, at, (byte) 4, colour, Vec3.f_82478_, height, 22, FAR);
    }

    /** A link between two points. */
    public static void tether(ServerLevel level, Vec3 from, Vec3 to, Vector3f colour) {
        send(level, from, (byte) 5, colour, to.m_82546_(from), 1.0f, 12, NEAR);
    }

    /** A glyph ring at a point, lasting {@code life} ticks. */
    public static void rune(ServerLevel level, Vec3 at, Vector3f colour, float radius, int life) {
        // Rune and rift are the only emitters whose life is caller-chosen. It is sent unchecked.
        send(level, at, (byte) 6, colour, Vec3.f_82478_, radius, life, FAR);
    }

    /** A radial burst. */
    public static void burst(ServerLevel level, Vec3 at, Vector3f colour, float radius) {
        send(level, at, (byte) 7, colour, Vec3.f_82478_, radius, 10, NEAR);
    }

    /** Flying debris. */
    public static void shards(ServerLevel level, Vec3 at, Vector3f colour, float scale) {
        send(level, at, (byte) 8, colour, Vec3.f_82478_, scale, 12, NEAR);
    }

    /** A helix around a point. */
    public static void spiral(ServerLevel level, Vec3 at, Vector3f colour, float radius) {
        send(level, at, (byte) 9, colour, Vec3.f_82478_, radius, 20, NEAR);
    }

    /** A converging charge at a point, oriented by {@code facing}. */
    public static void charge(ServerLevel level, Vec3 at, Vec3 facing, Vector3f colour, float scale) {
        send(level, at, (byte) 10, colour, facing, scale, 7, NEAR);
    }

    /** A rift at a point, oriented by {@code facing}, lasting {@code life} ticks. */
    public static void rift(ServerLevel level, Vec3 at, Vec3 facing, Vector3f colour, float height, int life) {
        send(level, at, (byte) 11, colour, facing, height, life, FAR);
    }

    // ------------------------------------------------------------------
    // Transport
    // ------------------------------------------------------------------

    private static void send(ServerLevel level, Vec3 at, byte kind, Vector3f colour, Vec3 aim, float scale, int life, double range) {
        // The position is sent at full double precision, but the aim components are narrowed to
        // float.
        PacketVfx packet = new PacketVfx(kind, pack(colour),
                at.f_82479_, at.f_82480_, at.f_82481_,
                (float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_,
                scale, life);
        // Players within range of the point, and only in this level's dimension, receive the
        // packet.
        VoileNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        at.f_82479_, at.f_82480_, at.f_82481_, range, level.m_46472_())),
                packet);
    }

    /** Packs a {@code 0xRRGGBB} colour from an RGB vector, clamping each component to [0, 1]. */
    public static int pack(Vector3f colour) {
        // Each component is clamped, then scaled and truncated. For example, (1.0, 0.5, -0.2)
        // packs to 0xFF7F00, since 0.5 × 255 = 127.5 truncates to 127. NaN becomes 0, because the
        // clamp passes it through and the int cast of NaN is 0.
        int r = (int) (Math.min(1.0f, Math.max(0.0f, colour.x)) * 255.0f);
        int g = (int) (Math.min(1.0f, Math.max(0.0f, colour.y)) * 255.0f);
        int b = (int) (Math.min(1.0f, Math.max(0.0f, colour.z)) * 255.0f);
        // The result uses only the low 24 bits, and the top byte is always zero.
        return (r << 16) | (g << 8) | b;
    }
}
