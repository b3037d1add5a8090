/*
 * Lists the six oaths a sorcerer can swear; each pairs a lookup id with a display colour and a
 * breakable flag, and the id also builds the name, vow and gain translation keys.
 */
package fr.veldelio.voile.progress;

/**
 * Les serments qu'un sorcier peut prêter.
 * {@code breakable} indique si le serment peut être rompu.
 */
public enum Oath {
    NU("nu", 0xEDE6D6, true), JEUNE("jeune", 0xC9A227, false), AVEU("aveu", 0x3FA9B5, false),
    LE_SEUIL("le_seuil", 0x8A3468, true), SILENCE("silence", 0x6E6779, true), MORTEL("mortel", 0xC4383F, true);

    private final String id; private final int colour; private final boolean breakable;
    Oath(String id, int colour, boolean breakable) { this.id = id; this.colour = colour; this.breakable = breakable; }

    public String id() { return id; }
    public int colour() { return colour; }
    public boolean breakable() { return breakable; }
    public String nameKey() { return "voile.oath." + id; }
    public String vowKey() { return "voile.oath." + id + ".vow"; }
    public String gainKey() { return "voile.oath." + id + ".gain"; }

    /**
     * Matches ids case-insensitively and returns null for an unknown or null id, so callers must
     * handle a missing oath.
     */
    public static Oath byId(String v) { for (Oath o : values()) if (o.id.equalsIgnoreCase(v)) return o; return null; }
}
