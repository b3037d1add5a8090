package fr.veldelio.voile.client.fx;

import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Miroir client des domaines ouverts : suit leur âge, leur fermeture et
 * dessine leur coque, leurs motifs et leur sceau dans un {@link Brush}.
 */
public final class DomainFx {

    /** Durées d'ouverture et de fermeture, en ticks. */
    private static final int OPENING = 10;
    private static final int CLOSING = 16;

    /**
     * Closing domes stay in the list until tick() removes them.
     */
    private static final List<Dome> DOMES = new ArrayList<>();

    private DomainFx() {}

    private static final class Dome {
        final UUID id;
        final Vec3 centre;
        final double radius;
        final float r;
        final float g;
        final float b;
        final int duration;
        final int signature;
        final DomainStyles.Style style;
        int age;
        /**
         * -1 means open. A value of 0 or more counts ticks since close() was called.
         */
        int closing = -1;

        Dome(UUID id, Vec3 centre, double radius, int colour, int duration, Technique style) {
            this.id = id;
            this.centre = centre;
            this.radius = radius;
            this.r = ((colour >> 16) & 0xFF) / 255.0F;
            this.g = ((colour >> 8) & 0xFF) / 255.0F;
            this.b = (colour & 0xFF) / 255.0F;
            this.duration = Math.max(1, duration);
            // The signature depends only on RGB, so domes of the same colour share spin and glyph
            // count.
            this.signature = Shapes.hash(colour & 0xFFFFFF);
            this.style = DomainStyles.de(style);
        }

        int glyphs() {
            // The unsigned shift keeps this non-negative, giving 6, 8, 10, 12 or 14.
            return 6 + (this.signature >>> 3) % 5 * 2;
        }

        /** Sens de rotation, déterminé par la signature du domaine. */
        double spin() {
            return (this.signature & 1) == 0 ? 1.0 : -1.0;
        }
    }

    /** Ouvre un domaine, sauf si un domaine de même id est déjà ouvert. */
    public static void open(UUID id, double x, double y, double z, float radius, int colour, int duration, byte style) {
        // A duplicate id is ignored only while the existing dome is open. While it is closing, a
        // new dome with the same id is added alongside it.
        for (Dome dome : DOMES) {
            if (dome.id.equals(id) && dome.closing < 0) {
                return;
            }
        }
        Technique[] toutes = Technique.values();
        // Style bytes outside the enum range, including negative ones, fall back to NONE.
        Technique tech = style >= 0 && style < toutes.length ? toutes[style] : Technique.NONE;
        DOMES.add(new Dome(id, new Vec3(x, y, z), radius, colour, duration, tech));
    }

    public static void close(UUID id) {
        for (Dome dome : DOMES) {
            // Domes that are already closing are not restarted.
            if (dome.id.equals(id) && dome.closing < 0) {
                dome.closing = 0;
            }
        }
    }

    public static void tick() {
        // Iterating backwards keeps remove(i) from skipping entries. A dome is removed on the 17th
        // tick after close().
        for (int i = DOMES.size() - 1; i >= 0; i--) {
            Dome dome = DOMES.get(i);
            dome.age++;
            if (dome.closing >= 0 && ++dome.closing > CLOSING) {
                DOMES.remove(i);
            } else if (dome.closing < 0 && dome.age >= dome.duration) {
                // Durée écoulée : le dôme se ferme seul, la fermeture du serveur ne va qu'aux joueurs
                // proches à ce moment. Le dôme de l'examen (Integer.MAX_VALUE) attend la sienne.
                dome.closing = 0;
            }
        }
    }

    public static void reset() {
        DOMES.clear();
    }

    public static boolean any() {
        return !DOMES.isEmpty();
    }

    /** Profondeur (0..1) du point dans le domaine ouvert qui l'englobe le plus. */
    public static float insideStrength(Vec3 pos) {
        // Uses the unanimated radius, giving 1 at the centre and 0 at the edge, e.g. radius 10 at
        // distance 2.5 gives 0.75. Closing domes count as outside.
        float best = 0.0F;
        for (Dome dome : DOMES) {
            if (dome.closing >= 0) {
                continue;
            }
            double d = pos.m_82554_(dome.centre);
            if (d < dome.radius) {
                best = Math.max(best, (float) (1.0 - d / dome.radius));
            }
        }
        return best;
    }

    /** Couleur du domaine contenant ce point, pour l'incrustation ; 0 sinon. */
    public static int insideColour(Vec3 pos) {
        // Returns the first open dome in list order, which may not be the one insideStrength
        // measured.
        for (Dome dome : DOMES) {
            if (dome.closing < 0 && pos.m_82554_(dome.centre) < dome.radius) {
                return (int) (dome.r * 255) << 16 | (int) (dome.g * 255) << 8 | (int) (dome.b * 255);
            }
        }
        return 0;
    }

    /** Style du domaine contenant ce point, ou null. */
    public static DomainStyles.Style insideStyle(Vec3 pos) {
        for (Dome dome : DOMES) {
            if (dome.closing < 0 && pos.m_82554_(dome.centre) < dome.radius) {
                return dome.style;
            }
        }
        return null;
    }

    /** Âge en ticks du domaine contenant ce point, ou 0. */
    public static int insideAge(Vec3 pos) {
        for (Dome dome : DOMES) {
            if (dome.closing < 0 && pos.m_82554_(dome.centre) < dome.radius) {
                return dome.age;
            }
        }
        return 0;
    }

    /** Rend tous les domaines vers le tampon. */
    public static void render(Brush brush, Vec3 cam, float partial) {
        for (Dome dome : DOMES) {
            renderOne(brush, dome, cam, partial);
        }
    }

    private static void renderOne(Brush brush, Dome dome, Vec3 cam, float partial) {
        double age = dome.age + partial;
        // Opening progress runs from 0 to 1 over OPENING ticks.
        double open = Mth.m_14008_(age / OPENING, 0.0, 1.0);
        double radius = dome.radius * Shapes.elastic(open);
        // Respiration : le rayon oscille légèrement.
        radius *= 1.0 + 0.010 * Math.sin(age * 0.055);

        float intensity = 1.0F;
        float whiteout = 0.0F;

        if (dome.closing >= 0) {
            // Closing shrinks the radius by 1 - ct^1.6, reaching 0 at CLOSING ticks, while
            // whiteout rises to 0.7.
            double ct = Mth.m_14008_((dome.closing + partial) / (float) CLOSING, 0.0, 1.0);
            // Fermeture : le domaine se replie en quelques ticks.
            radius *= 1.0 - Math.pow(ct, 1.6);
            intensity = (float) (1.0 + 2.2 * ct) * Shapes.snap((float) (ct * 0.85));
            whiteout = (float) ct * 0.7F;
        } else if (age < OPENING) {
            // Intensity starts at 3.5 and settles to 1, while whiteout falls from 0.6 to 0.
            intensity = 1.0F + 2.5F * (float) (1.0 - open);
            whiteout = (float) (1.0 - open) * 0.6F;
        } else {
            // Dans les 40 derniers ticks, la limite se met à clignoter.
            int left = dome.duration - dome.age;
            // The flicker grows as the end nears: steady at 0.55 with 40 ticks left, swinging by
            // ±0.45 at 0.
            if (left < 40) {
                intensity = 0.55F + 0.45F * Mth.m_14031_(dome.age * 0.9F) * (1.0F - left / 40.0F);
            }
        }

        // Nothing is drawn once the radius is below half a block or intensity is near zero.
        if (radius < 0.5 || intensity <= 0.01F) {
            return;
        }

        // Tested against the animated radius, unlike the inside* queries.
        boolean inside = cam.m_82554_(dome.centre) < radius;
        double spin = age * 0.004 * dome.spin();
        DomainStyles.Style style = dome.style;

        // Coque du domaine, selon son style.
        brush.colourHot(dome.r, dome.g, dome.b, whiteout);
        DomainStyles.coque(brush, style, dome.centre, radius, cam, age, intensity,
            whiteout, inside, dome.signature, spin);

        // Anneau et barreaux tournants sur la limite.
        brush.colourHot(dome.r, dome.g, dome.b, 0.35F + whiteout * 0.4F);
        Shapes.ringBand(brush, dome.centre, radius * 1.035, radius * 0.030,
            0.30F * intensity, Mth.m_14045_((int) (radius * 3.0), 32, 80));
        Shapes.spokes(brush, dome.centre, radius * 1.005, radius * 1.075,
            radius * 0.012, 0.26F * intensity, dome.glyphs(), -spin * 3.0);

        // Motif signature du domaine, une fois ouvert et tant qu'il ne se ferme pas.
        if (dome.closing < 0 && age > OPENING) {
            brush.colourHot(dome.r, dome.g, dome.b, 0.55F);
            DomainStyles.motif(brush, style, dome.centre, radius, cam,
                age, intensity, dome.signature, spin);
        }

        // Sceau au sol, un bloc sous le centre.
        Vec3 seal = dome.centre.m_82520_(0.0, -1.0, 0.0);
        brush.colourHot(dome.r, dome.g, dome.b, 0.30F + whiteout);
        DomainStyles.sceau(brush, style, seal, radius * 0.96, intensity, whiteout,
            dome.signature, spin, dome.glyphs(), dome.r, dome.g, dome.b);

        // Éclair de lumière à l'ouverture et pendant la fermeture.
        if (age < 25.0 || dome.closing >= 0) {
            // The opening flash decays as (1 - age/25)^2, e.g. 0.25 at age 12.5. While closing it
            // follows half the intensity.
            float flash = dome.closing >= 0 ? intensity * 0.5F : (float) Math.pow(1.0 - age / 25.0, 2.0);
            brush.colourHot(dome.r, dome.g, dome.b, 0.85F);
            Shapes.glow(brush, dome.centre, radius * 0.30 * flash + 0.5, cam, flash * 0.9F);
            // Seeding from the id keeps the spike pattern stable for each dome.
            Shapes.spikes(brush, dome.centre, 12, radius * 0.9 * flash, radius * 0.020, cam,
                flash * 0.5F, dome.id.hashCode());
        }
    }
}
