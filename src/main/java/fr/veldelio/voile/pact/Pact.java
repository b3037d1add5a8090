package fr.veldelio.voile.pact;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Le pacte qui lie une créature à son maître : son espèce, son nom, son niveau,
 * et ses points de vie réels.
 *
 * <p>Le nom n'est <em>jamais</em> stocké comme du texte : seuls les indices de
 * deux mots sont gardés, chacun rendu par une clé de traduction.
 */
public final class Pact {

    /** Niveau au-delà duquel la créature ne prend plus d'expérience. */
    public static final int NIVEAU_MAX = 10;
    /** Nombre de mots des tables des noms. */
    public static final int NOMS = 12;
    public static final int EPITHETES = 8;

    private static final float PAS_DE_REPOS = 0.2f;

    private final String type;
    private final int nomA;
    private final int nomB;
    private int niveau;
    private int xp;
    private float sante;

    public Pact(String type, int nomA, int nomB, int niveau, int xp, float sante) {
        this.type = type;
        // floorMod keeps saved or random indices inside the word tables even when negative or too
        // large; with NOMS at 12, -1 becomes 11 and 14 becomes 2.
        this.nomA = Math.floorMod(nomA, NOMS);
        this.nomB = Math.floorMod(nomB, EPITHETES);
        this.niveau = Mth.m_14045_(niveau, 1, NIVEAU_MAX);
        this.xp = Math.max(0, xp);
        this.sante = sante;
    }

    /** Nouveau pacte, nom tiré au hasard. La santé reste inconnue (négative). */
    public static Pact neuf(EntityType<?> entite, RandomSource random) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entite);
        // An unregistered entity type falls back to the pig id, so type is never null.
        return new Pact(id == null ? "minecraft:pig" : id.toString(),
                random.m_188503_(NOMS), random.m_188503_(EPITHETES), 1, 0, -1.0f);
    }

    public String type() { return type; }
    public int niveau() { return niveau; }
    public int xp() { return xp; }

    /** Santé absolue ; négative tant qu'elle n'est pas connue. */
    public float sante() { return sante; }

    public void setSante(float sante) { this.sante = sante; }

    /** Expérience nécessaire au prochain degré — infini au plafond. */
    public int requis() {
        // Level 3 needs 180 xp. At the cap the value is out of reach, so the loop in gagne stops
        // there.
        return niveau >= NIVEAU_MAX ? Integer.MAX_VALUE : 60 * niveau;
    }

    /** Accorde de l'expérience ; vrai si la créature a franchi au moins un degré. */
    public boolean gagne(int amount) {
        if (niveau >= NIVEAU_MAX || amount <= 0) return false;
        xp += amount;
        boolean monte = false;
        while (niveau < NIVEAU_MAX && xp >= requis()) {
            // The cost is subtracted before the level goes up, so leftover xp carries over. At
            // level 1, gaining 150 spends 60, reaches level 2 with 90, then stops because 90 is
            // under 120.
            xp -= requis();
            niveau++;
            monte = true;
        }
        // At the cap requis can never be met, so stored xp is dropped rather than left to grow.
        if (niveau >= NIVEAU_MAX) xp = 0;
        return monte;
    }

    /** Le repos referme une part de la plaie ; jamais au-delà du maximum passé en référence. */
    public void repose(float max) {
        // A negative value means the health is unknown; resting leaves it unknown instead of
        // pushing it toward a real value.
        if (sante < 0) return;
        sante = Math.min(max, sante + PAS_DE_REPOS);
    }

    /** Prime de vie du niveau : +18 % par degré au-dessus du premier. */
    public float facteurVie() {
        // At level 10 this gives 1 + 0.18 × 9 = 2.62.
        return 1.0f + 0.18f * (niveau - 1);
    }

    /** Prime d'attaque du niveau : +15 % par degré au-dessus du premier. */
    public float facteurDegats() {
        return 1.0f + 0.15f * (niveau - 1);
    }

    public int nomA() { return nomA; }
    public int nomB() { return nomB; }

    /** Le nom de la créature, composé de deux clés de traduction. */
    public Component nom() {
        return nom(nomA, nomB);
    }

    /** Le nom formé par deux indices de mots. */
    public static Component nom(int nomA, int nomB) {
        // The indices are wrapped again here because this static form accepts any ints, not only
        // those from a Pact.
        return Component.m_237110_("voile.pacte.nom", new Object[]{
                Component.m_237115_("voile.pacte.nom.a." + Math.floorMod(nomA, NOMS)),
                Component.m_237115_("voile.pacte.nom.b." + Math.floorMod(nomB, EPITHETES))});
    }

    /** L'espèce du pacte, si elle existe encore dans ce monde. */
    public EntityType<?> entityType() {
        return ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Type", type);
        tag.m_128405_("NomA", nomA);
        tag.m_128405_("NomB", nomB);
        tag.m_128405_("Niveau", niveau);
        tag.m_128405_("Xp", xp);
        tag.m_128350_("Sante", sante);
        return tag;
    }

    public static Pact load(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("Type")) return null;
        String type = tag.m_128461_("Type");
        // Malformed or unregistered ids give null, so callers must handle a missing pact.
        if (!ResourceLocation.m_135830_(type)
                || !ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation(type))) return null;
        return new Pact(type, tag.m_128451_("NomA"), tag.m_128451_("NomB"), tag.m_128451_("Niveau"),
                tag.m_128451_("Xp"), tag.m_128441_("Sante") ? tag.m_128457_("Sante") : -1.0f);
    }
}
