/*
 * Picks a Style for each Technique and draws its three layers through a Brush. coque builds the
 * shell around the centre, motif adds a time-driven effect on or inside that shell, and sceau
 * paints a flat seal at ground level, then ends with a tinted disc and skirt. The layers share no
 * state: callers pick the Style once with de and pass it to each draw method, and each derives its
 * element counts from densite. age and rotation drive the animation, and graine seeds the
 * per-effect randomness.
 */
package fr.veldelio.voile.client.fx;

import fr.veldelio.voile.progress.Technique;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Layered domain styles (shell + motif + seal).
 */
public final class DomainStyles {

    private DomainStyles() {
    }

    public enum Coque {
        SPHERE,
        BOITE,
        CYLINDRE,
        ENTONNOIR,
        CRISTAL,
        HELICE,
        EMPILEMENT,
        HERISSON,
        TOILE
    }

    public enum Motif {
        BALAYAGE,
        MONTEE,
        PLUIE,
        PULSE,
        ORBITE,
        RESSAC,
        ECLAIR
    }

    public enum Sceau {
        ROUE,
        CROIX,
        SPIRALE,
        RUNES,
        ANNEAUX,
        BRISURE,
        GRILLE
    }

    /**
     * densite scales how many elements each layer draws, and int casts truncate the counts: with
     * densite 1.25, the box's 2 + (int)(1.25 * 4) gives 7.
     */
    public record Style(Coque coque, Motif motif, Sceau sceau, float densite) {
    }

    /**
     * With no default branch, this switch expression must list every Technique constant, so a new
     * constant in Technique needs a case here. NONE falls back to a sphere with a sweeping band
     * and a wheel seal.
     */
    public static Style de(Technique technique) {
        return switch (technique) {
            case POUSSEE -> new Style(Coque.SPHERE, Motif.RESSAC, Sceau.ANNEAUX, 1.00f);
            case BRAISE -> new Style(Coque.ENTONNOIR, Motif.MONTEE, Sceau.BRISURE, 1.15f);
            case FILAMENTS -> new Style(Coque.TOILE, Motif.PULSE, Sceau.RUNES, 1.25f);
            case ECHO -> new Style(Coque.EMPILEMENT, Motif.ORBITE, Sceau.ANNEAUX, 0.85f);
            case LEST -> new Style(Coque.CYLINDRE, Motif.PLUIE, Sceau.GRILLE, 1.10f);
            case ECLAT -> new Style(Coque.CRISTAL, Motif.ECLAIR, Sceau.CROIX, 0.95f);
            case ANCRAGE -> new Style(Coque.BOITE, Motif.PULSE, Sceau.GRILLE, 0.90f);
            case FRISSON -> new Style(Coque.EMPILEMENT, Motif.BALAYAGE, Sceau.SPIRALE, 0.75f);
            case RUINE -> new Style(Coque.ENTONNOIR, Motif.PLUIE, Sceau.BRISURE, 1.05f);
            case MOISSON -> new Style(Coque.HELICE, Motif.MONTEE, Sceau.SPIRALE, 1.20f);
            case CHAINE -> new Style(Coque.TOILE, Motif.ECLAIR, Sceau.ROUE, 1.30f);
            case REFLUX -> new Style(Coque.HELICE, Motif.RESSAC, Sceau.SPIRALE, 0.95f);
            case MIRAGE -> new Style(Coque.EMPILEMENT, Motif.PULSE, Sceau.CROIX, 0.80f);
            case SISMIQUE -> new Style(Coque.CYLINDRE, Motif.RESSAC, Sceau.BRISURE, 1.20f);
            case PRISME -> new Style(Coque.CRISTAL, Motif.BALAYAGE, Sceau.CROIX, 1.05f);
            case MAREE -> new Style(Coque.HELICE, Motif.RESSAC, Sceau.ANNEAUX, 1.00f);
            case ILLIMITE -> new Style(Coque.SPHERE, Motif.ORBITE, Sceau.ROUE, 1.35f);
            case DEMANTELEMENT -> new Style(Coque.HERISSON, Motif.ECLAIR, Sceau.BRISURE, 1.25f);
            case DIX_OMBRES -> new Style(Coque.TOILE, Motif.PLUIE, Sceau.RUNES, 0.85f);
            case AMOUR_MAUDIT -> new Style(Coque.SPHERE, Motif.PULSE, Sceau.RUNES, 1.10f);
            case VAISSEAUX -> new Style(Coque.HERISSON, Motif.PLUIE, Sceau.BRISURE, 1.30f);
            case BOOGIE_WOOGIE -> new Style(Coque.BOITE, Motif.ECLAIR, Sceau.GRILLE, 1.15f);
            case CENDRES -> new Style(Coque.ENTONNOIR, Motif.MONTEE, Sceau.ROUE, 1.25f);
            case GEL -> new Style(Coque.CRISTAL, Motif.PULSE, Sceau.ANNEAUX, 0.80f);
            case AME_MALLEABLE -> new Style(Coque.EMPILEMENT, Motif.ORBITE, Sceau.SPIRALE, 0.90f);
            case CONSTRUCTION -> new Style(Coque.BOITE, Motif.MONTEE, Sceau.GRILLE, 1.05f);
            case COURROUX -> new Style(Coque.HERISSON, Motif.PLUIE, Sceau.ROUE, 1.40f);
            case NONE -> new Style(Coque.SPHERE, Motif.BALAYAGE, Sceau.ROUE, 1.0f);
        };
    }

    // ------------------------------------------------------------------
    // Layer 1 - shell
    // ------------------------------------------------------------------
    public static void coque(Brush brush, Style style, Vec3 centre, double rayon, Vec3 cam,
                             double age, float intensite, float blanc, boolean dedans, int graine,
                             double rotation) {
        // pied is the bottom pole of the shell. Upward-built shells (cylinder, funnel, helix,
        // stack) start here and span hauteur, the full diameter.
        Vec3 pied = centre.m_82520_(0, -rayon, 0);
        double hauteur = rayon * 2.0;
        // Stroke thickness scales with radius, so a radius of 10 gives 0.14.
        double epaisseur = rayon * 0.014;

        switch (style.coque()) {
            case SPHERE -> {
                // When the viewer is inside, the rim term drops and the face term rises, and
                // grille draws more parallels.
                float ras = (dedans ? 0.30f : 0.62f) * intensite;
                float face = (dedans ? 0.055f : 0.022f) * intensite;
                Shapes.fresnelSphere(brush, centre, rayon, cam, 18, 30, ras, face, 1.0f);
                grille(brush, centre, rayon, intensite, dedans, rotation, style);
            }
            case BOITE -> {
                double demi = rayon * 0.82;
                // The box's line count is 2 + (int)(densite * 4), so densite 0.90 gives 5.
                Shapes.boite(brush, centre, demi, epaisseur * 1.6, 0.55f * intensite,
                        2 + (int) (style.densite() * 4));
                // socle
                Shapes.disc(brush, centre.m_82520_(0, -demi, 0), demi * 1.35, 0.05f * intensite, 4);
            }
            case CYLINDRE -> {
                // The cylinder's line count is 6 + (int)(densite * 10), so densite 1.10 gives 17.
                Shapes.cylindre(brush, pied, rayon * 0.94, hauteur, epaisseur * 1.4,
                        0.50f * intensite, 6 + (int) (style.densite() * 10), rotation);
                Shapes.fresnelSphere(brush, centre, rayon, cam, 8, 20, 0.16f * intensite, 0.01f * intensite, 1.0f);
            }
            case ENTONNOIR -> {
                // Both funnel counts are truncated separately: densite 1.15 gives 4 + 13 = 17 and
                // 3 + 6 = 9.
                Shapes.entonnoir(brush, pied, rayon * 1.02, hauteur, epaisseur * 1.5,
                        0.52f * intensite, 4 + (int) (style.densite() * 12),
                        3 + (int) (style.densite() * 6), rotation);
                // The glow sits 0.4 above the funnel's bottom point, with a radius of 16% of the
                // shell.
                Shapes.glow(brush, pied.m_82520_(0, 0.4, 0), rayon * 0.16, cam, 0.55f * intensite);
            }
            case CRISTAL -> {
                Shapes.cristal(brush, centre, rayon, cam, 0.38f * intensite, 0.45f * intensite,
                        graine, 4 + (int) (style.densite() * 7));
            }
            case HELICE -> {
                // Strands are spaced 2π/brins apart around the axis and all turn at four times
                // rotation. Densite 1.20 gives 2 + 3 = 5 strands.
                int brins = 2 + (int) (style.densite() * 3);
                for (int i = 0; i < brins; i++) {
                    Shapes.helice(brush, pied, rayon, hauteur, 2.2, epaisseur * 2.2, 0.55f * intensite,
                            26, rotation * 4 + i * Math.PI * 2.0 / brins, true);
                }
                Shapes.fresnelSphere(brush, centre, rayon, cam, 8, 18, 0.14f * intensite, 0.008f * intensite, 1.0f);
            }
            case EMPILEMENT -> {
                // The stack animates from age * 0.03 and varies with graine, with 5 +
                // (int)(densite * 9) layers.
                Shapes.empilement(brush, pied, rayon, hauteur, 5 + (int) (style.densite() * 9),
                        0.42f * intensite, age * 0.03, graine);
            }
            case HERISSON -> {
                // The inner sphere sits at 0.86 of the radius. Spikes run from 0.84 to 1.30 of it,
                // so they stick out past the shell; densite 1.40 gives 10 + 36 = 46 spikes.
                Shapes.fresnelSphere(brush, centre, rayon * 0.86, cam, 12, 22, 0.34f * intensite, 0.02f * intensite, 1.0f);
                Shapes.herisson(brush, centre, rayon * 0.84, rayon * 1.30,
                        10 + (int) (style.densite() * 26), rayon * 0.018, 0.48f * intensite, graine, rotation * 0.6);
            }
            case TOILE -> {
                Shapes.fresnelSphere(brush, centre, rayon, cam, 12, 24, 0.26f * intensite, 0.014f * intensite, 1.0f);
                // The web drifts slowly with age * 0.012, and its thread count is 8 +
                // (int)(densite * 22).
                Shapes.toile(brush, centre, rayon * 0.97, 8 + (int) (style.densite() * 22),
                        rayon * 0.01, 0.34f * intensite, graine, age * 0.012);
            }
        }
    }

    /**
     * Latitude and longitude lattice used only by the SPHERE shell.
     */
    private static void grille(Brush brush, Vec3 centre, double rayon, float intensite,
                               boolean dedans, double rotation, Style style) {
        int paralleles = dedans ? 11 : 7;
        // Parallels at polar angles k·π/n for k = 1 to n−1 leave out both poles, so outside draws
        // 6 rings and inside 10.
        for (int k = 1; k < paralleles; k++) {
            Shapes.sphereParallel(brush, centre, rayon, Math.PI * k / paralleles, 0.010,
                    0.26f * intensite, 34, 1.0f);
        }
        // Meridians are spaced evenly in longitude and the whole set is shifted by rotation, so
        // the lattice spins.
        int meridiens = 4 + (int) (style.densite() * 10);
        for (int j = 0; j < meridiens; j++) {
            Shapes.sphereMeridian(brush, centre, rayon, j * Math.PI * 2.0 / meridiens + rotation,
                    0.009, 0.22f * intensite, 20, 1.0f);
        }
    }

    // ------------------------------------------------------------------
    // Layer 2 - dynamic motif
    // ------------------------------------------------------------------
    public static void motif(Brush brush, Style style, Vec3 centre, double rayon, Vec3 cam,
                             double age, float intensite, int graine, double rotation) {
        Vec3 pied = centre.m_82520_(0, -rayon, 0);
        double hauteur = rayon * 2.0;

        switch (style.motif()) {
            case BALAYAGE -> {
                // graine & 63 shifts each effect by up to 63 ticks so sweeps fall out of step. t
                // loops every 80 ticks and moves the band from polar angle 0 to π. Alpha peaks
                // mid-sweep: t = 0.5 gives factor 1.0, and t = 0 gives 0.5.
                double t = ((age + (graine & 63)) % 80.0) / 80.0;
                Shapes.sphereParallel(brush, centre, rayon, t * Math.PI, 0.055,
                        0.42f * intensite * (float) (1.0 - Math.abs(t - 0.5)), 34, 1.0f);
            }
            case MONTEE -> {
                // (int)(12 * densite) arcs: densite 1.15 gives 13. Below 1/12 no arcs are drawn.
                int eclats = (int) (12 * style.densite());
                for (int i = 0; i < eclats; i++) {
                    // Each arc is offset by i/eclats in a 100-tick cycle. phi falls from π to 0 as
                    // phase grows, and the sine fade is zero at both ends of the climb.
                    double phase = ((age * 0.01) + (double) i / eclats) % 1.0;
                    double phi = (1.0 - phase) * Math.PI;
                    float fondu = (float) Math.sin(phase * Math.PI);
                    // Arcs spread evenly in longitude, turn the other way at twice rotation, and
                    // each spans ±0.16π around phi.
                    Shapes.meridianArc(brush, centre, rayon * 0.995,
                            i * Math.PI * 2.0 / eclats - rotation * 2.0, 0.020,
                            0.34f * intensite * fondu, phi - 0.16 * Math.PI, phi + 0.16 * Math.PI, 4);
                }
            }
            case PLUIE -> {
                // Drop count is (int)(34 * densite), so densite 1.10 gives 37.
                Shapes.pluie(brush, pied, rayon * 0.9, hauteur,
                        (int) (34 * style.densite()), rayon * 0.16, rayon * 0.008,
                        0.40f * intensite, graine, age);
            }
            case PULSE -> {
                // Each 40-tick cycle grows a sphere from 0.15 to 1.0 of the radius, faded by
                // (1−t)², so t = 0.5 gives 0.25.
                double t = (age % 40.0) / 40.0;
                float fondu = (float) (1.0 - t) * (float) (1.0 - t);
                Shapes.fresnelSphere(brush, centre, rayon * (0.15 + 0.85 * t), cam,
                        8, 18, 0.30f * intensite * fondu, 0.02f * intensite * fondu, 1.0f);
            }
            case ORBITE -> {
                // Ring count is 1 + (int)(densite * 3), so densite 1.35 gives 5 rings.
                int anneaux = 1 + (int) (style.densite() * 3);
                for (int i = 0; i < anneaux; i++) {
                    // Tilt runs from 0.2π upward in even steps. Radii run from 0.55 + 0.40/n of
                    // the radius to 0.95 on the last ring. Ring i turns at (3 + i) times rotation.
                    double inclinaison = Math.PI * (0.2 + 0.6 * i / Math.max(1, anneaux));
                    double r = rayon * (0.55 + 0.40 * ((i + 1) / (double) anneaux));
                    orbite(brush, centre, r, inclinaison, rotation * (3 + i), 0.36f * intensite,
                            rayon * 0.02, 30);
                }
            }
            case RESSAC -> {
                for (int v = 0; v < 2; v++) {
                    // Two waves run half a cycle apart, each repeating about every 55.6 ticks
                    // (1/0.018).
                    double t = ((age * 0.018) + v * 0.5) % 1.0;
                    // Each wave expands from 0.10 to 1.05 of the radius and rises by up to a
                    // quarter of it. Its segment count r * 3 (r * 2.5 for the skirt) is clamped
                    // between the given bounds.
                    double r = rayon * (0.10 + 0.95 * t);
                    float fondu = (float) Math.sin(t * Math.PI);
                    Shapes.ringBand(brush, pied.m_82520_(0, 0.12 + t * rayon * 0.25, 0), r,
                            rayon * 0.035, 0.50f * intensite * fondu, Mth.m_14045_((int) (r * 3), 20, 64));
                    Shapes.skirt(brush, pied.m_82520_(0, 0.12, 0), r, rayon * 0.14 * fondu,
                            0.24f * intensite * fondu, Mth.m_14045_((int) (r * 2.5), 18, 56));
                }
            }
            case ECLAIR -> {
                // lot changes every 6 ticks and reseeds every bolt. The multipliers 7919 and 131
                // mix the batch and the bolt index into the hash input.
                int lot = (int) (age / 6.0);
                int nombre = 1 + (int) (style.densite() * 3);
                for (int i = 0; i < nombre; i++) {
                    int h = Shapes.hash(graine + lot * 7919 + i * 131);
                    // A bolt whose hash has both low bits clear is skipped for the whole batch.
                    if ((h & 3) == 0) {
                        continue;
                    }
                    // Bits 0–15 give the azimuth and bits 16–23 the polar angle. The second hash g
                    // gives the other endpoint the same way.
                    double a0 = (h & 0xffff) / 65535.0 * Math.PI * 2.0;
                    double p0 = ((h >>> 16) & 0xff) / 255.0 * Math.PI;
                    int g = Shapes.hash(h + 17);
                    double a1 = (g & 0xffff) / 65535.0 * Math.PI * 2.0;
                    double p1 = ((g >>> 16) & 0xff) / 255.0 * Math.PI;
                    Vec3 A = surSphere(centre, rayon, p0, a0);
                    Vec3 B = surSphere(centre, rayon, p1, a1);
                    // The midpoint of A and B is pushed to a radius between 0.55 and 0.90, chosen
                    // by bits 8–15 of g, so each bolt is two bars bent inward.
                    Vec3 M = A.m_82549_(B).m_82490_(0.5).m_82546_(centre).m_82541_()
                            .m_82490_(rayon * (0.55 + 0.35 * (((g >>> 8) & 0xff) / 255.0))).m_82549_(centre);
                    // Brightness drops linearly from full to zero across each 6-tick batch.
                    float f = 0.55f * intensite * (float) (1.0 - (age % 6.0) / 6.0);
                    Shapes.barre(brush, A, M, rayon * 0.012, f);
                    Shapes.barre(brush, M, B, rayon * 0.012, f);
                }
            }
        }
    }

    /**
     * Draws a closed ring of segments bars. The loop runs to i == segments so the last point meets
     * the first.
     */
    private static void orbite(Brush brush, Vec3 centre, double rayon, double inclinaison,
                               double phase, float alpha, double epaisseur, int segments) {
        double cosI = Math.cos(inclinaison);
        double sinI = Math.sin(inclinaison);
        Vec3 precedent = null;
        for (int i = 0; i <= segments; i++) {
            double a = phase + i * Math.PI * 2.0 / segments;
            double x = Math.cos(a) * rayon;
            double z = Math.sin(a) * rayon;
            // A circle in the x/z plane is tilted about the x axis: its z part is split between y
            // (sinI) and z (cosI).
            Vec3 point = centre.m_82520_(x, z * sinI, z * cosI);
            if (precedent != null) {
                Shapes.barre(brush, precedent, point, epaisseur, alpha);
            }
            precedent = point;
        }
    }

    /**
     * phi is the polar angle from +y and theta the azimuth in the x/z plane.
     */
    private static Vec3 surSphere(Vec3 centre, double rayon, double phi, double theta) {
        return centre.m_82520_(Math.sin(phi) * Math.cos(theta) * rayon,
                Math.cos(phi) * rayon,
                Math.sin(phi) * Math.sin(theta) * rayon);
    }

    // ------------------------------------------------------------------
    // Layer 3 - ground seal
    // ------------------------------------------------------------------
    public static void sceau(Brush brush, Style style, Vec3 sol, double rayon, float intensite,
                             float blanc, int graine, double rotation, int glyphes,
                             float r, float g, float b) {
        // Segment count is radius * 3 clamped to 28–72, so a radius of 10 gives 30.
        int seg = Mth.m_14045_((int) (rayon * 3), 28, 72);
        switch (style.sceau()) {
            case ROUE -> {
                // Four concentric bands plus 16 spokes near the rim, turning at six times
                // rotation.
                Shapes.ringBand(brush, sol, rayon, 0.22, 0.85f * intensite, seg);
                Shapes.ringBand(brush, sol, rayon * 0.88, 0.09, 0.45f * intensite, seg);
                Shapes.ringBand(brush, sol, rayon * 0.62, 0.07, 0.30f * intensite, seg);
                Shapes.ringBand(brush, sol, rayon * 0.30, 0.12, 0.50f * intensite, seg);
                Shapes.spokes(brush, sol, rayon * 0.90, rayon * 0.99, 0.10, 0.60f * intensite, 16, rotation * 6);
            }
            case CROIX -> {
                Shapes.ringBand(brush, sol, rayon, 0.20, 0.80f * intensite, seg);
                Shapes.ringBand(brush, sol, rayon * 0.45, 0.14, 0.55f * intensite, seg);
                // Four spokes run from the centre. A second set, shifted by π/4, spans 0.5–0.8 of
                // the radius.
                Shapes.spokes(brush, sol, 0, rayon * 0.99, 0.20, 0.70f * intensite, 4, rotation * 2);
                Shapes.spokes(brush, sol, rayon * 0.5, rayon * 0.8, 0.10, 0.40f * intensite, 4, rotation * 2 + Math.PI / 4);
            }
            case SPIRALE -> {
                // 3 * seg steps sweep 5π, or 2.5 turns, from 0.08 to 0.98 of the radius. Alpha
                // grows outward from 0.35 to 1.0 of the base.
                int pas = seg * 3;
                Vec3 precedent = null;
                for (int i = 0; i <= pas; i++) {
                    double t = i / (double) pas;
                    double a = rotation * 3 + t * Math.PI * 5;
                    Vec3 point = Shapes.polar(sol, rayon * (0.08 + 0.90 * t), a);
                    if (precedent != null) {
                        Shapes.barre(brush, precedent, point, rayon * 0.022,
                                0.60f * intensite * (0.35f + 0.65f * (float) t));
                    }
                    precedent = point;
                }
                Shapes.ringBand(brush, sol, rayon, 0.16, 0.45f * intensite, seg);
            }
            case RUNES -> {
                Shapes.ringBand(brush, sol, rayon, 0.22, 0.80f * intensite, seg);
                Shapes.ringBand(brush, sol, rayon * 0.30, 0.10, 0.45f * intensite, seg);
                // The outer glyph ring turns at −9 × rotation. The inner one turns at 14 × with
                // half the glyphs (at least 3) and a different seed, graine + 7.
                Shapes.glyphs(brush, sol, rayon * 0.34, rayon * 0.84, 0.085, 0.50f * intensite,
                        glyphes, -rotation * 9, graine);
                Shapes.glyphs(brush, sol, rayon * 0.10, rayon * 0.28, 0.055, 0.35f * intensite,
                        Math.max(3, glyphes / 2), rotation * 14, graine + 7);
            }
            case ANNEAUX -> {
                for (int i = 0; i < 5; i++) {
                    // Five rings at 0.22 to 0.98 of the radius, with widths from 0.24 down to 0.10
                    // and alpha from 0.75 down to 0.39.
                    double ra = rayon * (0.22 + 0.19 * i);
                    Shapes.ringBand(brush, sol, ra, 0.24 - i * 0.035, (0.75f - i * 0.09f) * intensite,
                            Mth.m_14045_((int) (ra * 3), 20, 64));
                }
            }
            case BRISURE -> {
                // Each crown has 6 arcs, each filling 62% of its 60° slot and leaving gaps. Crowns
                // sit at 0.42, 0.70 and 0.98 of the radius; even crowns turn at 3×, odd crowns at
                // −4×.
                int arcs = 6;
                for (int couronne = 0; couronne < 3; couronne++) {
                    double ra = rayon * (0.42 + 0.28 * couronne);
                    double biais = rotation * (couronne % 2 == 0 ? 3 : -4);
                    for (int i = 0; i < arcs; i++) {
                        double a0 = biais + i * Math.PI * 2.0 / arcs;
                        double a1 = a0 + (Math.PI * 2.0 / arcs) * 0.62;
                        arc(brush, sol, ra, a0, a1, rayon * 0.030,
                                (0.70f - couronne * 0.15f) * intensite, 8);
                    }
                }
            }
            case GRILLE -> {
                int secteurs = 8;
                for (int c = 0; c < 3; c++) {
                    double ri = rayon * (0.25 + 0.24 * c);
                    double ro = rayon * (0.25 + 0.24 * (c + 1));
                    for (int i = 0; i < secteurs; i++) {
                        // Sectors where i + c is even are skipped, so each ring of 8 fills 4 and
                        // the filled cells alternate between rings like a checkerboard.
                        if (((i + c) & 1) == 0) {
                            continue;
                        }
                        double a0 = rotation * 2 + i * Math.PI * 2.0 / secteurs;
                        double a1 = a0 + Math.PI * 2.0 / secteurs;
                        secteur(brush, sol, ri, ro, a0, a1, 0.30f * intensite);
                    }
                }
                Shapes.ringBand(brush, sol, rayon, 0.20, 0.75f * intensite, seg);
            }
        }
        // Colour is set only after the variant shapes are drawn. The hot skirt's factor rises with
        // blanc: blanc 1 gives 0.70.
        brush.colour(r, g, b);
        Shapes.disc(brush, sol, rayon, 0.055f * intensite, seg);
        brush.colourHot(r, g, b, 0.20f + blanc * 0.5f);
        Shapes.skirt(brush, sol, rayon, 2.0, 0.22f * intensite, seg);
    }

    /**
     * Splits the arc into pas quads, each 2·demiLargeur wide. Alpha follows a sine over the span,
     * so both ends fade to zero and the middle is full.
     */
    private static void arc(Brush brush, Vec3 centre, double rayon, double de, double a,
                            double demiLargeur, float alpha, int pas) {
        for (int i = 0; i < pas; i++) {
            double a0 = de + (a - de) * i / pas;
            double a1 = de + (a - de) * (i + 1) / pas;
            float f0 = alpha * (float) Math.sin(Math.PI * i / pas);
            float f1 = alpha * (float) Math.sin(Math.PI * (i + 1) / pas);
            Vec3 i0 = Shapes.polar(centre, rayon - demiLargeur, a0);
            Vec3 i1 = Shapes.polar(centre, rayon - demiLargeur, a1);
            Vec3 o1 = Shapes.polar(centre, rayon + demiLargeur, a1);
            Vec3 o0 = Shapes.polar(centre, rayon + demiLargeur, a0);
            brush.quad(i0, i1, o1, o0, f0, f1, f1, f0);
        }
    }

    /**
     * Fills the annular sector with four quads. The inner edge has full alpha and the outer edge
     * 25%, so it fades outward.
     */
    private static void secteur(Brush brush, Vec3 centre, double ri, double ro,
                                double a0, double a1, float alpha) {
        int pas = 4;
        for (int i = 0; i < pas; i++) {
            double b0 = a0 + (a1 - a0) * i / pas;
            double b1 = a0 + (a1 - a0) * (i + 1) / pas;
            brush.quad(Shapes.polar(centre, ri, b0),
                    Shapes.polar(centre, ri, b1),
                    Shapes.polar(centre, ro, b1),
                    Shapes.polar(centre, ro, b0),
                    alpha, alpha, alpha * 0.25f, alpha * 0.25f);
        }
    }
}
