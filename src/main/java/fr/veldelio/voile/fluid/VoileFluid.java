package fr.veldelio.voile.fluid;

/**
 * Les fluides de la Voile.
 *
 * Chacun a sa teinte, sa couleur de brouillard, un éclat, une densité
 * et une viscosité, et — le cœur de l'idée — un comportement quand un
 * autre fluide le rencontre.
 */
public enum VoileFluid {
                                            /* éclat densité viscosité fondu */
    ICHOR(         "ichor",          0xFF3B6BD8, 0xFF1A2E63, 6,  1200, 1200, false),
    SANG_MAUDIT(   "sang_maudit",    0xFF7A0B18, 0xFF3A0510, 0,  2500, 1600, false),
    LARME_DU_VIDE( "larme_du_vide",  0xFF2A1247, 0xFF120820, 4,   800,  900, false),
    VIF_ARGENT(    "vif_argent",     0xFFB9C4CC, 0xFF5B6469, 0,  4000, 3000, false),
    GOUDRON_VIVANT("goudron_vivant", 0xFF16130F, 0xFF090807, 0,  6000, 2400, false),
    SEVE_LUMINESCENTE("seve_luminescente", 0xFFC8E85A, 0xFF5A6B22, 15, 1500, 1400, false),
    EAU_CENDREE(   "eau_cendree",    0xFFD9D2C4, 0xFF6E695E, 2,  1000, 1000, false),
    OBSIDIENNE_FONDUE("obsidienne_fondue", 0xFF3A1F2E, 0xFF1A0C14, 8, 6000, 4000, true),
    /**
     * ETHER is the only negative density, and OBSIDIENNE_FONDUE the only molten fluid. Light
     * values run from 0 to 15.
     */
    ETHER(         "ether",          0xFF9AE0E8, 0xFF3A6E75, 10,  -800,  600, false);

    private final String id;
    private final int tint;
    private final int fogColor;
    private final int light;
    private final int density;
    private final int viscosity;
    private final boolean molten;

    /**
     * Both colours carry FF in their top byte for every fluid.
     */
    VoileFluid(String id, int tint, int fogColor, int light,
               int density, int viscosity, boolean molten) {
        this.id = id;
        this.tint = tint;
        this.fogColor = fogColor;
        this.light = light;
        this.density = density;
        this.viscosity = viscosity;
        this.molten = molten;
    }

    /**
     * The id is stored in player data as the current fluid and builds the bucket id and
     * translation keys. Renaming one resets soak and changes those keys.
     */
    public String id() { return id; }
    public int tint() { return tint; }
    public int fogColor() { return fogColor; }
    public int light() { return light; }
    public int density() { return density; }
    public int viscosity() { return viscosity; }
    public boolean molten() { return molten; }

    /** "seau_ichor…" — l'identifiant du seau rempli de ce fluide. */
    public String bucketId() { return "seau_" + id; }

    /**
     * Shown in the action bar when a player enters this fluid.
     */
    public String nameKey() { return "voile.fluide." + id + ".name"; }

    public String descriptionKey() { return "voile.fluide." + id + ".desc"; }
}
