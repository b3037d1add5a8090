/*
 * Turns shape parameters (centres, radii, alphas, phases, seeds) into quads handed to a Brush,
 * each with four corners and one alpha per corner. The class holds no state besides two constant
 * vectors, so every call is independent and only the brush sees the result. Basic primitives
 * (glow, ribbons, rings, discs, spokes) and latitude or longitude bands on a sphere are drawn
 * directly. Composite shapes reuse ringBand, disc, barre, fuseau and polar. Per-index variation
 * comes from hash, so the same seed gives the same layout on every frame, and most methods return
 * early when alpha is at or below 0.003.
 */
package fr.veldelio.voile.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Géométrie légère dessinée via un {@link Brush}.
 *
 * <p>L'épaisseur d'un ruban est donnée directement comme <b>demi-largeur en
 * blocs</b>.
 */
public final class Shapes {

    /**
     * Reference vertical used to build camera-facing frames and in basis(); a cross product with
     * it shrinks toward zero when the other vector is vertical, so each use has a fallback.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Unit +X returned in place of a direction whenever a vector is too short to normalise, in
     * safeNormal and in the ribbon side vectors.
     */
    private static final Vec3 SIDE_FALLBACK = new Vec3(1, 0, 0);

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Shapes() {
    }

    // ------------------------------------------------------------------
    //  Primitives de base
    // ------------------------------------------------------------------

    /** Glow camera-aligné centré sur {@code centre}. */
    public static void glow(Brush brush, Vec3 centre, double radius, Vec3 cam, float alpha) {
        // Alpha at or below 0.003 or a non-positive radius draws nothing; the same alpha threshold
        // recurs across the methods so near-invisible shapes cost no quads.
        if (alpha <= 0.003f || radius <= 0) {
            return;
        }
        // n points from centre toward the camera, and right and up are derived from it so the disc
        // lies in the plane facing the viewer; with the camera straight above or below, the cross
        // with UP collapses and safeNormal substitutes +X.
        Vec3 n = safeNormal(cam.m_82546_(centre));
        Vec3 right = safeNormal(n.m_82537_(UP));
        Vec3 up = safeNormal(right.m_82537_(n));
        // Twelve wedges; each quad repeats the centre, so it is a triangle with full alpha at the
        // centre and 0 on the rim, giving a radial fade.
        int seg = 12;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            Vec3 rimA = centre.m_82549_(right.m_82490_(Math.cos(a0) * radius)).m_82549_(up.m_82490_(Math.sin(a0) * radius));
            Vec3 rimB = centre.m_82549_(right.m_82490_(Math.cos(a1) * radius)).m_82549_(up.m_82490_(Math.sin(a1) * radius));
            brush.quad(centre, centre, rimB, rimA, alpha, alpha, 0, 0);
        }
    }

    /**
     * Ruban lumineux épais le long d'une polyligne. {@code half[i]} est la
     * demi-largeur en blocs au i-ème point. Cœur saturé + halo soft + cœur
     * blanc chaud si {@code heat > 0}.
     */
    public static void softRibbon(Brush brush, Vec3[] pts, double[] half, float[] alpha,
                                  Vec3 cam, float r, float g, float b, float heat) {
        // Precondition: half and alpha need at least pts.length entries, since both are read at
        // every index used for pts.
        int n = pts.length;
        if (n < 2) {
            return;
        }
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // Tangent by central difference, with indices clamped at the ends so endpoints use a
            // one-sided difference; for n = 3, i = 0 gives pts[1] - pts[0] and i = 1 gives pts[2]
            // - pts[0].
            Vec3 tangent = pts[Math.min(n - 1, i + 1)].m_82546_(pts[Math.max(0, i - 1)]);
            Vec3 toCam = cam.m_82546_(pts[i]);
            // The side vector is perpendicular to both the tangent and the direction to the
            // camera, so the ribbon turns its width toward the viewer; when a segment points
            // straight at the camera, the product is near zero and +X is used instead.
            Vec3 s = tangent.m_82537_(toCam);
            side[i] = s.m_82556_() < 1.0e-6 ? SIDE_FALLBACK : s.m_82541_();
        }
        // Base colour for the soft pass, set before any quad of this call.
        brush.colour(r, g, b);
        for (int i = 0; i < n - 1; i++) {
            Vec3 c0 = pts[i];
            Vec3 c1 = pts[i + 1];
            Vec3 l0 = c0.m_82546_(side[i].m_82490_(half[i]));
            Vec3 l1 = c1.m_82546_(side[i + 1].m_82490_(half[i + 1]));
            Vec3 r0 = c0.m_82549_(side[i].m_82490_(half[i]));
            Vec3 r1 = c1.m_82549_(side[i + 1].m_82490_(half[i + 1]));
            // Each segment is two quads meeting on the centre line: the centre vertices carry
            // alpha[i] and alpha[i+1] while the outer edges get 0, so the band fades out sideways
            // on both sides.
            brush.quad(l0, l1, c1, c0, 0, 0, alpha[i + 1], alpha[i]);
            brush.quad(c0, c1, r1, r0, alpha[i], alpha[i + 1], 0, 0);
        }
        // Optional hot core: a narrower strip at 28% of the half-width with full alpha across it,
        // e.g. half 0.5 gives a core half-width of 0.14 blocks.
        if (heat > 0f) {
            brush.colourHot(r, g, b, heat);
            for (int i = 0; i < n - 1; i++) {
                double h0 = half[i] * 0.28;
                double h1 = half[i + 1] * 0.28;
                Vec3 l0 = pts[i].m_82546_(side[i].m_82490_(h0));
                Vec3 l1 = pts[i + 1].m_82546_(side[i + 1].m_82490_(h1));
                Vec3 r0 = pts[i].m_82549_(side[i].m_82490_(h0));
                Vec3 r1 = pts[i + 1].m_82549_(side[i + 1].m_82490_(h1));
                brush.quad(l0, l1, r1, r0,
                        alpha[i], alpha[i + 1], alpha[i + 1], alpha[i]);
            }
            // Restores the base colour so the brush leaves this call in colour(r, g, b), not in
            // the hot colour.
            brush.colour(r, g, b);
        }
    }

    /**
     * Ruban planaire (orienté selon une normale fixe).
     */
    public static void planarRibbon(Brush brush, Vec3[] pts, double[] half, float[] alpha,
                                    Vec3 normal, float r, float g, float b, float heat) {
        int n = pts.length;
        if (n < 2) {
            return;
        }
        // Same construction as softRibbon except that the side vector comes from the tangent
        // crossed with this fixed normal, so the ribbon stays in one plane whatever the camera
        // position.
        Vec3 nrm = safeNormal(normal);
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) {
            Vec3 tangent = pts[Math.min(n - 1, i + 1)].m_82546_(pts[Math.max(0, i - 1)]);
            Vec3 s = tangent.m_82537_(nrm);
            side[i] = s.m_82556_() < 1.0e-6 ? SIDE_FALLBACK : s.m_82541_();
        }
        brush.colour(r, g, b);
        for (int i = 0; i < n - 1; i++) {
            Vec3 c0 = pts[i];
            Vec3 c1 = pts[i + 1];
            Vec3 l0 = c0.m_82546_(side[i].m_82490_(half[i]));
            Vec3 l1 = c1.m_82546_(side[i + 1].m_82490_(half[i + 1]));
            Vec3 r0 = c0.m_82549_(side[i].m_82490_(half[i]));
            Vec3 r1 = c1.m_82549_(side[i + 1].m_82490_(half[i + 1]));
            brush.quad(l0, l1, c1, c0, 0, 0, alpha[i + 1], alpha[i]);
            brush.quad(c0, c1, r1, r0, alpha[i], alpha[i + 1], 0, 0);
        }
        if (heat > 0f) {
            brush.colourHot(r, g, b, heat);
            for (int i = 0; i < n - 1; i++) {
                // Core here is 22% of the half-width, e.g. half 0.5 gives 0.11 blocks.
                double h0 = half[i] * 0.22;
                double h1 = half[i + 1] * 0.22;
                Vec3 l0 = pts[i].m_82546_(side[i].m_82490_(h0));
                Vec3 l1 = pts[i + 1].m_82546_(side[i + 1].m_82490_(h1));
                Vec3 r0 = pts[i].m_82549_(side[i].m_82490_(h0));
                Vec3 r1 = pts[i + 1].m_82549_(side[i + 1].m_82490_(h1));
                brush.quad(l0, l1, r1, r0,
                        alpha[i], alpha[i + 1], alpha[i + 1], alpha[i]);
            }
            // Back to the base colour after the hot pass, as in softRibbon.
            brush.colour(r, g, b);
        }
    }

    /** Anneau horizontal (XZ) à bords fondus. */
    public static void ringBand(Brush brush, Vec3 centre, double radius, double halfWidth,
                                float peak, int segments) {
        if (peak <= 0.003f || radius <= 0) {
            return;
        }
        // Inner radius clamped at 0, so a band wider than its radius fills in to the centre
        // instead of crossing over it.
        double inner = Math.max(0, radius - halfWidth);
        double outer = radius + halfWidth;
        // segments of 0 or less draws nothing.
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            Vec3 i0 = polar(centre, inner, a0);
            Vec3 i1 = polar(centre, inner, a1);
            Vec3 m0 = polar(centre, radius, a0);
            Vec3 m1 = polar(centre, radius, a1);
            Vec3 o0 = polar(centre, outer, a0);
            Vec3 o1 = polar(centre, outer, a1);
            // Two quads per step: peak alpha on the middle circle and 0 on the inner and outer
            // circles, so the band fades toward both edges.
            brush.quad(i0, i1, m1, m0, 0, 0, peak, peak);
            brush.quad(m0, m1, o1, o0, peak, peak, 0, 0);
        }
    }

    /** Disque horizontal (XZ), opaque au centre et fondu vers le bord. */
    public static void disc(Brush brush, Vec3 centre, double radius, float alpha, int segments) {
        // Unlike ringBand, there is no radius check here.
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            Vec3 e0 = polar(centre, radius, a0);
            Vec3 e1 = polar(centre, radius, a1);
            // Wedge triangle with full alpha at the centre and 0 on the rim.
            brush.quad(centre, centre, e1, e0, alpha, alpha, 0, 0);
        }
    }

    /** Voile cylindrique vertical (jupe). */
    public static void skirt(Brush brush, Vec3 centre, double radius, double height, float alphaBottom,
                             int segments) {
        if (alphaBottom <= 0.003f || height <= 0) {
            return;
        }
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            Vec3 b0 = polar(centre, radius, a0);
            Vec3 b1 = polar(centre, radius, a1);
            // Top edge lifted by height; alpha is alphaBottom at the base and 0 at the top, so the
            // wall fades upward.
            Vec3 t0 = b0.m_82520_(0, height, 0);
            Vec3 t1 = b1.m_82520_(0, height, 0);
            brush.quad(b0, b1, t1, t0, alphaBottom, alphaBottom, 0, 0);
        }
    }

    /** Rayons : segments radiaux dans le plan XZ. */
    public static void spokes(Brush brush, Vec3 centre, double inner, double outer, double halfWidth,
                              float alpha, int count, double phase) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Spokes are evenly spaced 2π/count apart, and phase rotates the whole set.
            double a = phase + (Math.PI * 2 * i / count);
            double cos = Math.cos(a);
            double sin = Math.sin(a);
            // (px, pz) = (-sin, cos)·halfWidth is perpendicular in XZ to the spoke direction (cos,
            // sin) and offsets the two long sides; at a = 0 the spoke runs along +X and the offset
            // is (0, halfWidth).
            double px = -sin * halfWidth;
            double pz = cos * halfWidth;
            Vec3 i0 = centre.m_82520_(cos * inner - px, 0, sin * inner - pz);
            Vec3 i1 = centre.m_82520_(cos * inner + px, 0, sin * inner + pz);
            Vec3 o1 = centre.m_82520_(cos * outer + px, 0, sin * outer + pz);
            Vec3 o0 = centre.m_82520_(cos * outer - px, 0, sin * outer - pz);
            // Full alpha at the inner end and 0 at the outer end.
            brush.quad(i0, i1, o1, o0, alpha, alpha, 0, 0);
        }
    }

    /** Pointes triangulaires hérissées autour d'un noyau, face à la caméra. */
    public static void spikes(Brush brush, Vec3 centre, int count, double length, double half, Vec3 cam,
                              float alpha, int seed) {
        if (alpha <= 0.003f) {
            return;
        }
        // Same camera-facing frame as glow, so the spikes radiate in the plane facing the viewer.
        Vec3 n = safeNormal(cam.m_82546_(centre));
        Vec3 right = safeNormal(n.m_82537_(UP));
        Vec3 up = safeNormal(right.m_82537_(n));
        for (int i = 0; i < count; i++) {
            // seed + i·7919 gives each spike its own hash; the same seed reproduces the same
            // layout on every call.
            int h = hash(seed + i * 7919);
            // Low 16 bits give the angle in [0, 2π]; bits 16 to 23 give a length factor from 0.45
            // to 1.0, e.g. byte 0 gives 0.45·length and 255 the full length.
            double a = ((h & 0xFFFF) / 65535.0) * Math.PI * 2;
            double len = length * (0.45 + 0.55 * (((h >>> 16) & 0xFF) / 255.0));
            Vec3 dir = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
            // perp is perpendicular to dir within the facing plane, scaled by half, so the spike
            // base is 2·half wide.
            Vec3 perp = right.m_82490_(-Math.sin(a)).m_82549_(up.m_82490_(Math.cos(a))).m_82490_(half);
            Vec3 tip = centre.m_82549_(dir.m_82490_(len));
            // Both far corners sit on the tip, making a triangle with alpha at the base and 0 at
            // the point.
            brush.quad(centre.m_82546_(perp), centre.m_82549_(perp), tip, tip, alpha, alpha, 0, 0);
        }
    }

    // ------------------------------------------------------------------
    //  Géométrie sphérique partagée
    // ------------------------------------------------------------------

    /** Point du cercle horizontal (XZ) de rayon {@code radius} à l'angle donné. */
    public static Vec3 polar(Vec3 centre, double radius, double angle) {
        // Angle 0 lies on +X and π/2 on +Z; y is kept from centre.
        return centre.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
    }

    /**
     * sin and cos are of the polar angle phi, computed once by the caller; phi = 0 is the top.
     * squash scales only y: 1 keeps a sphere and 0 flattens it into the XZ plane.
     */
    private static Vec3 onSphere(Vec3 centre, double radius, double sin, double cos, double theta, float squash) {
        return centre.m_82520_(sin * Math.cos(theta) * radius,
                cos * radius * squash,
                sin * Math.sin(theta) * radius);
    }

    /**
     * Sphère à <b>enveloppe de Fresnel</b> : la bordure s'allume fortement et le
     * centre n'est qu'un souffle.
     */
    public static void fresnelSphere(Brush brush, Vec3 centre, double radius, Vec3 cam,
                                     int rings, int sectors, float rim, float face, float squash) {
        // sectors+1 columns: column sectors repeats theta = 2π at the same spot as 0, so the last
        // quad needs no wrap-around index; rings and sectors must be positive.
        Vec3[][] pts = new Vec3[rings + 1][sectors + 1];
        float[][] alphas = new float[rings + 1][sectors + 1];
        for (int i = 0; i <= rings; i++) {
            double phi = Math.PI * i / rings;
            double sin = Math.sin(phi);
            double cosPhi = Math.cos(phi);
            for (int j = 0; j <= sectors; j++) {
                double theta = Math.PI * 2 * j / sectors;
                double nx = sin * Math.cos(theta);
                double ny = cosPhi;
                double nz = sin * Math.sin(theta);
                // (nx, ny, nz) is the unit direction on the unsquashed sphere and is reused as the
                // normal for the rim term even when squash flattens the shape.
                Vec3 p = centre.m_82520_(nx * radius, ny * radius * squash, nz * radius);
                pts[i][j] = p;
                Vec3 view = cam.m_82546_(p);
                double vl = view.m_82553_();
                // d is the absolute cosine between the normal and the direction to the camera, so
                // back and front count alike; a point almost at the camera takes d = 1, i.e. no
                // rim.
                double d = vl < 1e-4 ? 1.0 : Math.abs((nx * view.f_82479_ + ny * view.f_82480_ + nz * view.f_82481_) / vl);
                // f = (1 - d)^3: facing the camera, d = 1 gives alpha = face; at d = 0.5, f =
                // 0.125; edge-on, d = 0 gives face + rim, which is not clamped.
                float f = (float) Math.pow(1.0 - d, 3.0);
                alphas[i][j] = face + rim * f;
            }
        }
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < sectors; j++) {
                // One quad per grid cell, each corner with its own alpha, so the rim glow varies
                // smoothly across the surface.
                brush.quad(pts[i][j], pts[i][j + 1], pts[i + 1][j + 1], pts[i + 1][j],
                        alphas[i][j], alphas[i][j + 1], alphas[i + 1][j + 1], alphas[i + 1][j]);
            }
        }
    }

    /** Bande circulaire <b>parallèle</b> (latitude). Squash 1.0 = sphère, 0 = disque. */
    public static void sphereParallel(Brush brush, Vec3 centre, double radius, double phi,
                                      double halfWidth, float alpha, int sectors, float squash) {
        if (alpha <= 0.003f) {
            return;
        }
        // Band spans phi ± halfWidth, clamped to [0, π]; e.g. phi 0.1 with halfWidth 0.2 gives lo
        // 0 and hi 0.3.
        double lo = Math.max(0, phi - halfWidth);
        double hi = Math.min(Math.PI, phi + halfWidth);
        double s0 = Math.sin(lo), c0 = Math.cos(lo);
        double s1 = Math.sin(hi), c1 = Math.cos(hi);
        for (int j = 0; j < sectors; j++) {
            double t0 = Math.PI * 2 * j / sectors;
            double t1 = Math.PI * 2 * (j + 1) / sectors;
            Vec3 a = onSphere(centre, radius, s0, c0, t0, squash);
            Vec3 b = onSphere(centre, radius, s0, c0, t1, squash);
            Vec3 c = onSphere(centre, radius, s1, c1, t1, squash);
            Vec3 d = onSphere(centre, radius, s1, c1, t0, squash);
            // Alpha 0 on the lo edge (smaller phi, the upper side when squash is positive) and
            // full on the hi edge, so the band fades in one direction only.
            brush.quad(a, b, c, d, 0, 0, alpha, alpha);
        }
    }

    /** Bande circulaire <b>méridienne</b> (longitude). */
    public static void sphereMeridian(Brush brush, Vec3 centre, double radius, double theta,
                                      double halfWidth, float alpha, int rings, float squash) {
        if (alpha <= 0.003f) {
            return;
        }
        // The quads run pole to pole; halfWidth here is an angle in theta radians, not blocks.
        for (int i = 0; i < rings; i++) {
            double phi0 = Math.PI * i / rings;
            double phi1 = Math.PI * (i + 1) / rings;
            Vec3 a = onSphere(centre, radius, Math.sin(phi0), Math.cos(phi0), theta - halfWidth, squash);
            Vec3 b = onSphere(centre, radius, Math.sin(phi0), Math.cos(phi0), theta + halfWidth, squash);
            Vec3 c = onSphere(centre, radius, Math.sin(phi1), Math.cos(phi1), theta + halfWidth, squash);
            Vec3 d = onSphere(centre, radius, Math.sin(phi1), Math.cos(phi1), theta - halfWidth, squash);
            // fade = 1 - |cos(mid phi)|: 0 at the poles and 1 at the equator, e.g. mid phi π/3
            // gives 0.5; only the theta + halfWidth side carries alpha, the other side stays 0.
            float fade = 1.0f - (float) Math.abs(Math.cos((phi0 + phi1) * 0.5));
            brush.quad(a, b, c, d, 0, alpha * fade, alpha * fade, 0);
        }
    }

    /** Arc méridien entre deux latitudes. */
    public static void meridianArc(Brush brush, Vec3 centre, double radius, double theta,
                                   double halfWidth, float alpha, double phiFrom, double phiTo, int rings) {
        if (alpha <= 0.003f || rings <= 0) {
            return;
        }
        // Both limits are clamped to [0, π] and ordered, so swapped arguments draw the same arc;
        // an arc shorter than 1e-4 rad is skipped.
        double lo = Mth.m_14008_(Math.min(phiFrom, phiTo), 0.0, Math.PI);
        double hi = Mth.m_14008_(Math.max(phiFrom, phiTo), 0.0, Math.PI);
        if (hi - lo < 1.0e-4) {
            return;
        }
        for (int i = 0; i < rings; i++) {
            double phi0 = lo + (hi - lo) * i / rings;
            double phi1 = lo + (hi - lo) * (i + 1) / rings;
            // squash is fixed at 1 here, so the arc always lies on a round sphere.
            Vec3 a = onSphere(centre, radius, Math.sin(phi0), Math.cos(phi0), theta - halfWidth, 1f);
            Vec3 b = onSphere(centre, radius, Math.sin(phi0), Math.cos(phi0), theta + halfWidth, 1f);
            Vec3 c = onSphere(centre, radius, Math.sin(phi1), Math.cos(phi1), theta + halfWidth, 1f);
            Vec3 d = onSphere(centre, radius, Math.sin(phi1), Math.cos(phi1), theta - halfWidth, 1f);
            // f0 and f1 follow sin of the fraction along the arc: 0 at both ends and 1 in the
            // middle; with rings = 4 the corner factors are 0, 0.707, 1, 0.707, 0.
            float f0 = (float) Math.sin(Math.PI * i / rings);
            float f1 = (float) Math.sin(Math.PI * (i + 1) / rings);
            brush.quad(a, b, c, d, alpha * f0, alpha * f0, alpha * f1, alpha * f1);
        }
    }

    // ------------------------------------------------------------------
    //  Matérialisations spécifiques
    // ------------------------------------------------------------------

    /** Traits radiaux de longueur pseudo-aléatoire dans le plan XZ. */
    public static void glyphs(Brush brush, Vec3 centre, double inner, double outer, double halfWidth,
                              float alpha, int count, double phase, int seed) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Same layout as spokes, except that each outer end is shortened by its own hash.
            double a = phase + Math.PI * 2 * i / count;
            int h = hash(seed + i * 977);
            // hash is never negative, so h % 1000 is in 0..999 and span runs from 0.35 to about
            // 1.0; e.g. 500 gives span 0.675 and tip = inner + 0.675·(outer - inner).
            double span = 0.35 + ((h % 1000) / 1000.0) * 0.65;
            double tip = inner + (outer - inner) * span;
            double cos = Math.cos(a);
            double sin = Math.sin(a);
            double px = -sin * halfWidth;
            double pz = cos * halfWidth;
            Vec3 i0 = centre.m_82520_(cos * inner - px, 0, sin * inner - pz);
            Vec3 i1 = centre.m_82520_(cos * inner + px, 0, sin * inner + pz);
            Vec3 o1 = centre.m_82520_(cos * tip + px, 0, sin * tip + pz);
            Vec3 o0 = centre.m_82520_(cos * tip - px, 0, sin * tip - pz);
            // The outer end keeps 15% of alpha instead of fading to 0.
            brush.quad(i0, i1, o1, o0, alpha, alpha, alpha * 0.15f, alpha * 0.15f);
        }
    }

    /**
     * Boîte filaire : 12 arêtes en rubans + lignes de maillage sur quatre faces.
     */
    public static void boite(Brush brush, Vec3 centre, double demi, double epaisseur,
                             float alpha, int maille) {
        if (alpha <= 0.003f) {
            return;
        }
        // demi is the half-size; s holds the two coordinates -demi and +demi used for the fixed
        // axes of each edge.
        double[] s = {-demi, demi};
        // For each axis, the four combinations of the other two coordinates give four parallel
        // edges, 3 × 4 = 12 in all.
        for (int axe = 0; axe < 3; axe++) {
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    Vec3 p0, p1;
                    if (axe == 0) {
                        p0 = centre.m_82520_(-demi, s[a], s[b]);
                        p1 = centre.m_82520_(demi, s[a], s[b]);
                    } else if (axe == 1) {
                        p0 = centre.m_82520_(s[a], -demi, s[b]);
                        p1 = centre.m_82520_(s[a], demi, s[b]);
                    } else {
                        p0 = centre.m_82520_(s[a], s[b], -demi);
                        p1 = centre.m_82520_(s[a], s[b], demi);
                    }
                    barre(brush, p0, p1, epaisseur, alpha);
                }
            }
        }
        // maille of 0 or less stops after the edges.
        if (maille <= 0) {
            return;
        }
        // Mesh lines are drawn at 34% of alpha and 0.6 of the edge thickness.
        float faible = alpha * 0.34f;
        // maille - 1 interior lines per face; e.g. maille 4 with demi 1 puts them at t = -0.5, 0,
        // 0.5.
        for (int i = 1; i < maille; i++) {
            double t = -demi + (2 * demi) * i / maille;
            // These two draw horizontal lines at height t on the z = -demi and z = +demi faces.
            barre(brush, centre.m_82520_(-demi, t, -demi), centre.m_82520_(demi, t, -demi), epaisseur * 0.6, faible);
            barre(brush, centre.m_82520_(-demi, t, demi), centre.m_82520_(demi, t, demi), epaisseur * 0.6, faible);
            // These two draw vertical lines at depth t on the x = -demi and x = +demi faces; the
            // top and bottom faces get no mesh.
            barre(brush, centre.m_82520_(-demi, -demi, t), centre.m_82520_(-demi, demi, t), epaisseur * 0.6, faible);
            barre(brush, centre.m_82520_(demi, -demi, t), centre.m_82520_(demi, demi, t), epaisseur * 0.6, faible);
        }
    }

    /** Barre orientée : deux quads croisés autour de l'axe a→b. */
    public static void barre(Brush brush, Vec3 a, Vec3 b, double demiLargeur, float alpha) {
        if (alpha <= 0.003f) {
            return;
        }
        // A bar of near-zero length is skipped, since it has no axis to build a frame around.
        Vec3 axe = b.m_82546_(a);
        if (axe.m_82556_() < 1.0e-6) {
            return;
        }
        Vec3[] base = new Vec3[2];
        // basis gives two directions perpendicular to the axis and to each other; each quad lies
        // in the plane of the axis and one of them, so the crossed plates stay visible from any
        // side.
        basis(axe, base);
        Vec3 u = base[0].m_82490_(demiLargeur);
        Vec3 v = base[1].m_82490_(demiLargeur);
        // Alpha is 0 along the -u (or -v) edge and full along the + edge, so each plate ramps
        // across its width.
        brush.quad(a.m_82546_(u), a.m_82549_(u), b.m_82549_(u), b.m_82546_(u), 0, alpha, alpha, 0);
        brush.quad(a.m_82546_(v), a.m_82549_(v), b.m_82549_(v), b.m_82546_(v), 0, alpha, alpha, 0);
    }

    /** Cylindre : deux couronnes épaisses + montants verticaux + ceinture. */
    public static void cylindre(Brush brush, Vec3 pied, double rayon, double hauteur,
                                double epaisseur, float alpha, int montants, double phase) {
        if (alpha <= 0.003f) {
            return;
        }
        // Segment count from the radius, (int)(rayon·3) clamped to 28..72; e.g. rayon 5 gives 15,
        // raised to 28, and rayon 20 gives 60.
        int seg = Mth.m_14045_((int) (rayon * 3), 28, 72);
        // End rings are 1.6 times thicker than the mid-height belt, which is drawn at 60% alpha.
        ringBand(brush, pied, rayon, epaisseur * 1.6, alpha, seg);
        ringBand(brush, pied.m_82520_(0, hauteur, 0), rayon, epaisseur * 1.6, alpha, seg);
        ringBand(brush, pied.m_82520_(0, hauteur * 0.5, 0), rayon, epaisseur, alpha * 0.6f, seg);
        // Uprights are evenly spaced and rotated by phase, each a bar at 80% alpha from the base
        // circle to the top.
        for (int i = 0; i < montants; i++) {
            double a = phase + Math.PI * 2 * i / montants;
            Vec3 bas = polar(pied, rayon, a);
            barre(brush, bas, bas.m_82520_(0, hauteur, 0), epaisseur, alpha * 0.8f);
        }
    }

    /**
     * Cône : couronnes concentriques qui <b>remontent</b> vers l'ouverture +
     * nervures vers la pointe.
     */
    public static void entonnoir(Brush brush, Vec3 pointe, double rayon, double hauteur,
                                 double epaisseur, float alpha, int nervures, int couronnes, double phase) {
        if (alpha <= 0.003f) {
            return;
        }
        // c starts at 1 and t = c / couronnes, so radius and height grow together and the rings
        // trace a cone opening upward from pointe; alpha runs 0.35 + 0.65·t, e.g. couronnes 2
        // gives t = 0.5 and 1.
        for (int c = 1; c <= couronnes; c++) {
            double t = (double) c / couronnes;
            ringBand(brush, pointe.m_82520_(0, hauteur * t, 0), rayon * t, epaisseur,
                    alpha * (0.35f + 0.65f * (float) t), Mth.m_14045_((int) (rayon * t * 3), 16, 64));
        }
        for (int i = 0; i < nervures; i++) {
            double a = phase + Math.PI * 2 * i / nervures;
            // Ribs run from the apex to the rim circle at full height, at 75% alpha.
            barre(brush, pointe, polar(pointe.m_82520_(0, hauteur, 0), rayon, a), epaisseur, alpha * 0.75f);
        }
    }

    /**
     * Cristal/pierre : sphère facettée déformée d'après une graine stable (la
     * forme ne saute pas d'une frame à l'autre), arêtes soulignées par des barres.
     */
    public static void cristal(Brush brush, Vec3 centre, double rayon, Vec3 cam,
                               float alpha, float arete, int graine, int bandes) {
        if (alpha <= 0.003f) {
            return;
        }
        // At least 5 sectors and 3 stages, i.e. 4 vertex rows; rows 0 and 3 sit at the poles where
        // sin is 0, so their vertices differ only in height.
        int secteurs = Math.max(5, bandes);
        int etages = 3;
        Vec3[][] p = new Vec3[etages + 1][secteurs];
        for (int i = 0; i <= etages; i++) {
            double phi = Math.PI * i / etages;
            double sin = Math.sin(phi);
            double cos = Math.cos(phi);
            for (int j = 0; j < secteurs; j++) {
                // Odd rows are shifted by half a sector, staggering the facets between stages.
                double theta = Math.PI * 2 * (j + (i % 2) * 0.5) / secteurs;
                // Bruit déterministe par sommet — la géode reste la même.
                double bruit = 0.90 + 0.20 * ((hash(graine + i * 131 + j * 17) % 100) / 100.0);
                // Per-vertex noise runs from 0.90 to 1.09, fixed by graine, i and j.
                p[i][j] = centre.m_82520_(
                        sin * Math.cos(theta) * rayon * bruit,
                        cos * rayon * bruit,
                        sin * Math.sin(theta) * rayon * bruit);
            }
        }
        for (int i = 0; i < etages; i++) {
            for (int j = 0; j < secteurs; j++) {
                Vec3 a = p[i][j];
                // Modulo closes each ring back to column 0; there is no duplicated seam column
                // here, unlike fresnelSphere.
                Vec3 b = p[i][(j + 1) % secteurs];
                Vec3 c = p[i + 1][(j + 1) % secteurs];
                Vec3 d = p[i + 1][j];
                Vec3 milieu = a.m_82549_(b).m_82549_(c).m_82549_(d).m_82490_(0.25);
                Vec3 normale = safeNormal(milieu.m_82546_(centre));
                Vec3 vue = safeNormal(cam.m_82546_(milieu));
                // face = (1 - |n·v|)^2.2 for the facet centroid, so facets seen edge-on are
                // brighter; f then ranges from 0.2·alpha when facing the camera up to alpha.
                float face = (float) Math.pow(1.0 - Math.abs(normale.m_82526_(vue)), 2.2);
                float f = alpha * (0.2f + 0.8f * face);
                brush.quad(a, b, c, d, f, f, f, f);
                // Only the row edges a-b and d-c are outlined, with bars 1.2% of the radius thick.
                if (arete > 0.003f) {
                    double e = rayon * 0.012;
                    barre(brush, a, b, e, arete);
                    barre(brush, d, c, e, arete);
                }
            }
        }
    }

    /** Hélice : l'onde progresse en spirale selon l'axe Y, fond vers les bords. */
    public static void helice(Brush brush, Vec3 pied, double rayon, double hauteur, double tours,
                              double epaisseur, float alpha, int pas, double phase, boolean gonfle) {
        // Fewer than 2 steps draws nothing.
        if (alpha <= 0.003f || pas < 2) {
            return;
        }
        Vec3 precedent = null;
        // pas + 1 points give pas bars between consecutive points; precedent is null on the first
        // pass, which only records the point.
        for (int i = 0; i <= pas; i++) {
            double t = (double) i / pas;
            double a = phase + t * Math.PI * 2 * tours;
            // With gonfle the radius follows sin(πt), 0 at both ends and widest at mid-height;
            // otherwise it stays constant.
            double r = gonfle ? rayon * Math.sin(Math.PI * t) : rayon;
            Vec3 point = pied.m_82520_(Math.cos(a) * r, hauteur * t, Math.sin(a) * r);
            if (precedent != null) {
                // Alpha follows sin(πt) at the segment's end point, so the last bar, ending at t =
                // 1, gets almost 0.
                float f = alpha * (float) Math.sin(Math.PI * t);
                barre(brush, precedent, point, epaisseur, f);
            }
            precedent = point;
        }
    }

    /**
     * Empilement : anneaux horizontaux régulièrement étagés, au rayon en sinus
     * de la hauteur, certains remplis d'un disque léger.
     */
    public static void empilement(Brush brush, Vec3 pied, double rayon, double hauteur,
                                  int couches, float alpha, double phase, int graine) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < couches; i++) {
            // t is the middle of each layer, e.g. couches 4 gives 0.125, 0.375, 0.625, 0.875.
            double t = (i + 0.5) / couches;
            // flottement stays within ±0.06, so the radius factor runs 0.79..0.91 times sin(πt);
            // phase animates it and i·1.7 keeps layers out of step.
            double flottement = Math.sin(phase * 0.8 + i * 1.7) * 0.06;
            double r = rayon * Math.sin(Math.PI * t) * (0.85 + flottement);
            double y = hauteur * t;
            // Layer alpha runs from 0.35·alpha at the ends to alpha at mid-height; the ring is 2%
            // of rayon wide with 14..48 segments.
            float f = alpha * (0.35f + 0.65f * (float) Math.sin(Math.PI * t));
            int seg = Mth.m_14045_((int) (r * 2.5), 14, 48);
            ringBand(brush, pied.m_82520_(0, y, 0), r, rayon * 0.02, f, seg);
            // Couches denses par hachage stable du rang (relief, pas de flicker).
            if ((hash(graine + i) & 3) == 0) {
                // Only layers whose hash has its two low bits clear get the fill, at 10% of the
                // layer alpha.
                disc(brush, pied.m_82520_(0, y, 0), r, f * 0.10f, seg);
            }
        }
    }

    /** Hérisson : piques en fuseau réparties sur la sphère, tournant avec la phase. */
    public static void herisson(Brush brush, Vec3 centre, double interieur, double exterieur,
                                int nombre, double epaisseur, float alpha, int graine, double phase) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < nombre; i++) {
            // Here h only drives the spike length; the direction comes from the index.
            int h = hash(graine + i * 7717);
            // Direction quasi-uniforme sur la sphère (suite de Fibonacci).
            double y = 1.0 - 2.0 * (i + 0.5) / nombre;
            // r = sqrt(1 - y²) keeps sens at unit length, and max(0) guards rounding; y runs from
            // 1 - 1/n down to -1 + 1/n, e.g. nombre 2 gives 0.5 and -0.5.
            double r = Math.sqrt(Math.max(0, 1.0 - y * y));
            // Each spike turns a fixed 2.39996 rad from the previous one around Y, and phase spins
            // the whole set.
            double a = i * 2.39996 + phase;
            Vec3 sens = new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
            // Length is 0.55 to 1.0 of exterieur, from the low byte of h, measured from the
            // centre.
            double longueur = exterieur * (0.55 + 0.45 * ((h & 0xFF) / 255.0));
            Vec3 pied = centre.m_82549_(sens.m_82490_(interieur));
            Vec3 bout = centre.m_82549_(sens.m_82490_(longueur));
            // Pique : deux méplats croisés (se lit sous toutes les incidences).
            fuseau(brush, pied, bout, epaisseur, alpha);
        }
    }

    /** Fuseau = barre pointue : départ épais, pointe fine, méplats croisés. */
    public static void fuseau(Brush brush, Vec3 pied, Vec3 bout, double demiLargeur, float alpha) {
        // Unlike barre, there is no alpha threshold here; only a zero-length axis is skipped.
        Vec3 axe = bout.m_82546_(pied);
        if (axe.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3[] base = new Vec3[2];
        basis(axe, base);
        Vec3 u = base[0].m_82490_(demiLargeur);
        Vec3 v = base[1].m_82490_(demiLargeur);
        // The tip is doubled, so each quad is a triangle in one of two crossed planes,
        // 2·demiLargeur wide with alpha at the base and 0 at the tip.
        brush.quad(pied.m_82546_(u), pied.m_82549_(u), bout, bout, alpha, alpha, 0, 0);
        brush.quad(pied.m_82546_(v), pied.m_82549_(v), bout, bout, alpha, alpha, 0, 0);
    }

    /**
     * Toile métallique : cordes tendues entre deux points de la sphère tirés
     * d'une graine, qui tournent en sens opposés avec la phase.
     */
    public static void toile(Brush brush, Vec3 centre, double rayon, int cordes, double epaisseur,
                             float alpha, int graine, double phase) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < cordes; i++) {
            int h = hash(graine + i * 5051);
            // The azimuth of A adds phase while that of B subtracts it, so the two ends turn in
            // opposite directions; the polar angles p0 and p1 span [0, π] from bits 16 to 23.
            double a0 = ((h & 0xFFFF) / 65535.0) * Math.PI * 2 + phase;
            double p0 = (((h >>> 16) & 0xFF) / 255.0) * Math.PI;
            // A second hash with another multiplier and +3 gives B its own values, separate from
            // A.
            int g = hash(graine + i * 9091 + 3);
            double a1 = ((g & 0xFFFF) / 65535.0) * Math.PI * 2 - phase;
            double p1 = (((g >>> 16) & 0xFF) / 255.0) * Math.PI;
            Vec3 A = centre.m_82520_(Math.sin(p0) * Math.cos(a0) * rayon,
                    Math.cos(p0) * rayon, Math.sin(p0) * Math.sin(a0) * rayon);
            Vec3 B = centre.m_82520_(Math.sin(p1) * Math.cos(a1) * rayon,
                    Math.cos(p1) * rayon, Math.sin(p1) * Math.sin(a1) * rayon);
            // Each cord pulses between 0.1·alpha and alpha with phase, with i offsetting the cords
            // from one another.
            float f = alpha * (0.55f + 0.45f * (float) Math.sin(phase * 2 + i));
            barre(brush, A, B, epaisseur, f);
        }
    }

    /**
     * Pluie verticale : gouttes-bâtonnets qui tombent dans un cylindre posé
     * sur {@code pied}.
     */
    public static void pluie(Brush brush, Vec3 pied, double rayon, double hauteur, int gouttes,
                             double longueur, double epaisseur, float alpha, int graine, double temps) {
        if (alpha <= 0.003f) {
            return;
        }
        for (int i = 0; i < gouttes; i++) {
            int h = hash(graine + i * 4409);
            double a = ((h & 0xFFFF) / 65535.0) * Math.PI * 2;
            // The square root of a uniform fraction spreads drops evenly over the disc area
            // instead of crowding the centre, and 0.92 keeps them inside the rim; e.g. byte 64
            // gives about 0.50·0.92·rayon.
            double d = Math.sqrt(((h >>> 16) & 0xFF) / 255.0) * rayon * 0.92;
            // Bits 8 to 13 set the fall speed, from 0.6 to 1.4.
            double vitesse = 0.6 + ((h >>> 8) & 0x3F) / 63.0 * 0.8;
            // % 1.0 wraps the fall, so the top of the drop descends from hauteur toward 0 and then
            // jumps back; i·0.137 staggers the drops, e.g. at temps 0 drop 1 starts at
            // 0.863·hauteur.
            double y = hauteur * (1.0 - ((temps * vitesse * 0.02 + i * 0.137) % 1.0));
            Vec3 haut = pied.m_82520_(Math.cos(a) * d, y, Math.sin(a) * d);
            Vec3 bas = haut.m_82520_(0, -longueur, 0);
            // Fondu vers le sol : la goutte meurt au contact (ancrage doux).
            float f = alpha * (float) Math.min(1.0, y / (hauteur * 0.25));
            // Fade is full above a quarter of the height and linear below it, e.g. y = 0.1·hauteur
            // gives 0.4·alpha; the bar hangs longueur below its top point.
            barre(brush, haut, bas, epaisseur, f);
        }
    }

    // ------------------------------------------------------------------
    //  Utilitaires mathématiques
    // ------------------------------------------------------------------

    public static Vec3 safeNormal(Vec3 v) {
        // Threshold 1e-8 on the squared length, i.e. a length of 1e-4; anything shorter becomes +X
        // instead of being normalised.
        return v.m_82556_() < 1.0e-8 ? SIDE_FALLBACK : v.m_82541_();
    }

    /** Base orthonormée à partir d'un forward : {@code out[0]} = droite, {@code out[1]} = haut. */
    public static void basis(Vec3 forward, Vec3[] out) {
        Vec3 f = safeNormal(forward);
        Vec3 right = f.m_82537_(UP);
        // When forward is vertical, its cross with UP vanishes, so +Z is used instead; out[1] =
        // right × forward completes the frame, and out needs at least two slots.
        if (right.m_82556_() < 1.0e-6) {
            right = f.m_82537_(new Vec3(0, 0, 1));
        }
        out[0] = safeNormal(right);
        out[1] = safeNormal(out[0].m_82537_(f));
    }

    /** Décroissance quadratique de 1 à 0 sur [0, 1]. */
    public static float snap(float t) {
        // Clamping makes t ≤ 0 give 1 and t ≥ 1 give 0; e.g. t = 0.5 gives 0.25.
        float k = Mth.m_14036_(1 - t, 0f, 1f);
        return k * k;
    }

    /** Courbe élastique. */
    public static double elastic(double t) {
        // t ≥ 1 returns exactly 1 and t = 0 gives 0; at t = 0.5, k³ = 0.125 and cos(0.8π) ≈
        // -0.809, so the result is about 1.101, an overshoot before settling.
        if (t >= 1) {
            return 1;
        }
        double k = 1 - t;
        return 1 - k * k * k * Math.cos(t * Math.PI * 1.6);
    }

    /** Hachage de finalisation (non négatif) — stable pour un même index. */
    public static int hash(int x) {
        // Alternating xor-shifts and multiplications spread every input bit over the result; the
        // final mask clears the sign bit, so callers' % and bit extractions stay non-negative, and
        // the same input always gives the same output.
        x ^= x >>> 16;
        x *= 0x7feb352d;
        x ^= x >>> 15;
        x *= 0x846ca68b;
        x ^= x >>> 16;
        return x & 0x7FFFFFFF;
    }
}
