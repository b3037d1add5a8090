/*
 * Lists the branches of the skill tree, each with a short key and an ARGB colour as a signed int.
 * Translation keys for the name and description are built from the key. byKey turns a stored
 * string back into a branch.
 */
package fr.veldelio.voile.skill;

/** A branch of the tree. Colour is ARGB. Names and descriptions are translation keys. */
public enum SkillTree {
    /**
     * The colours are negative because the alpha byte sets the sign bit.
     */
    CORPS("corps", -2840260),
    AME("ame", -3917761),
    VOILE("voile", -7719832),
    TECHNIQUE("tech", -12822360),
    MAUDIT("maudit", -8711642),
    ASCENSION("ascension", -1517144);

    private final String key;
    private final int colour;

    SkillTree(String key, int colour) {
        this.key = key;
        this.colour = colour;
    }

    public String key() {
        return key;
    }

    public int colour() {
        return colour;
    }

    public String nameKey() {
        return "voile.tree." + key;
    }

    public String descKey() {
        return "voile.tree." + key + ".desc";
    }

    /**
     * Matching ignores case; an unknown string, or null, falls back to CORPS instead of failing.
     */
    public static SkillTree byKey(String value) {
        for (SkillTree t : values()) {
            if (t.key.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return CORPS;
    }
}
