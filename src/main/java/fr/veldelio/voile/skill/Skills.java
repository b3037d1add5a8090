/*
 * Builds a fixed skill web in a static initializer and answers queries about it. Each node is
 * registered through node(...) into two indexes: NODES, keyed by id in declaration order, and
 * BY_TREE, a per-tree list in the same order. Purchases go through canBuy, which checks its gates
 * in a fixed order, and then buy, which spends points and raises one rank on the IVoileProgress.
 * refund walks the whole web to undo every purchase. The remaining static helpers turn held ranks
 * into numeric bonuses or on/off flags, each reading ranks through the null-tolerant rank(...).
 */
package fr.veldelio.voile.skill;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The static skill web for every tree: node placement, purchase rules and the
 * per-rank effect helpers read by the rest of the game.
 */
public final class Skills {

    /**
     * Id-to-node index. It is a LinkedHashMap, so iteration in maxRow and refund follows
     * declaration order. Ids must be unique: a repeated id would overwrite the entry here while
     * BY_TREE kept both copies.
     */
    private static final Map<String, SkillNode> NODES = new LinkedHashMap<>();
    /**
     * Per-tree node lists, filled by node(...) in declaration order, so each tree's base nodes
     * come before its Affinite and row-7 additions. Only trees that received a node have a key
     * here; of(...) covers the rest.
     */
    private static final Map<SkillTree, List<SkillNode>> BY_TREE = new EnumMap<>(SkillTree.class);

    /**
     * Node ids are tree-prefixed strings. These constants are the keys of NODES and the ids passed
     * to IVoileProgress.skillRank.
     */
    public static final String CORPS_SOCLE = "corps/socle";
    public static final String CORPS_CUIR = "corps/cuir";
    public static final String CORPS_IMPACT = "corps/impact";
    public static final String CORPS_GARDE = "corps/garde";
    public static final String CORPS_FENETRE = "corps/fenetre";
    public static final String CORPS_ETINCELLE = "corps/etincelle";
    public static final String CORPS_INEBRANLABLE = "corps/inebranlable";
    public static final String CORPS_SILLAGE = "corps/sillage";
    public static final String CORPS_CONTRE = "corps/contre";
    public static final String CORPS_ARRET = "corps/arret";
    public static final String CORPS_RUPTURE = "corps/rupture";
    public static final String CORPS_CHAINE = "corps/chaine";
    public static final String CORPS_EXECUTION = "corps/execution";
    public static final String CORPS_NOIR = "corps/corps_noir";
    public static final String AME_RESERVE = "ame/reserve";
    public static final String AME_COURANT = "ame/courant";
    public static final String AME_ECONOME = "ame/econome";
    public static final String AME_SOUFFLE = "ame/souffle";
    public static final String AME_PUITS = "ame/puits";
    public static final String AME_EVEIL = "ame/eveil";
    public static final String AME_FERVEUR = "ame/ferveur";
    public static final String AME_MEDITATION = "ame/meditation";
    public static final String AME_INVERSION = "ame/inversion";
    public static final String AME_INVERSION_FLUX = "ame/inversion_flux";
    public static final String AME_INVERSION_LARGE = "ame/inversion_large";
    public static final String AME_INVERSION_VITALE = "ame/inversion_vitale";
    public static final String AME_RETOURNEE = "ame/ame_retournee";
    public static final String VOILE_GLANEUR = "voile/glaneur";
    public static final String VOILE_AVIDE = "voile/avide";
    public static final String VOILE_PAS_LEGER = "voile/pas_leger";
    public static final String VOILE_RESONANCE = "voile/resonance";
    public static final String VOILE_DECHIRURE = "voile/dechirure";
    public static final String VOILE_PAS_LONG = "voile/pas_long";
    public static final String VOILE_OEIL = "voile/oeil";
    public static final String VOILE_SOURCIER = "voile/sourcier";
    public static final String VOILE_PAS_REPETE = "voile/pas_repete";
    public static final String VOILE_CELERITE = "voile/celerite";
    public static final String VOILE_PILLEUR = "voile/pilleur";
    public static final String VOILE_MARCHEUR = "voile/marcheur";
    public static final String VOILE_SEIGNEUR = "voile/seigneur";
    public static final String TECH_MAITRISE = "tech/maitrise";
    public static final String TECH_ECONOMIE = "tech/economie";
    public static final String TECH_CADENCE = "tech/cadence";
    public static final String TECH_PORTEE = "tech/portee";
    public static final String TECH_ECHO = "tech/echo";
    public static final String TECH_TRAME = "tech/trame";
    public static final String TECH_SIGNATURE_A = "tech/signature_a";
    public static final String TECH_REMANENCE = "tech/remanence";
    public static final String TECH_SIGNATURE_B = "tech/signature_b";
    public static final String TECH_DOMAINE = "tech/domaine";
    public static final String TECH_DOMAINE_DUREE = "tech/domaine_duree";
    public static final String TECH_DOMAINE_PUISSANCE = "tech/domaine_puissance";
    public static final String TECH_SUPERIEURE = "tech/superieure";

    // ---- Affinite ----
    public static final String CORPS_POIGNE = "corps/poigne";
    public static final String CORPS_ACIER = "corps/acier";
    public static final String CORPS_CARCASSE = "corps/carcasse";
    public static final String AME_ECLOSION = "ame/eclosion";
    public static final String AME_VASE = "ame/vase";
    public static final String AME_SILENCE = "ame/silence";
    public static final String VOILE_CARTOGRAPHE = "voile/cartographe";
    public static final String VOILE_NEGOCE = "voile/negoce";
    public static final String VOILE_CHASSEUR = "voile/chasseur";
    public static final String TECH_PRECISION = "tech/precision";
    public static final String TECH_SOUFFLE = "tech/souffle";
    public static final String TECH_PATIENCE = "tech/patience";
    // ---- Maudit ----
    public static final String MAUDIT_PRISE = "maudit/prise";
    public static final String MAUDIT_TRANCHANT = "maudit/tranchant";
    public static final String MAUDIT_AFFINITE = "maudit/affinite";
    public static final String MAUDIT_ENTRETIEN = "maudit/entretien";
    public static final String MAUDIT_APPEL = "maudit/appel";
    public static final String MAUDIT_TENUE = "maudit/tenue";
    public static final String MAUDIT_ECLAT = "maudit/eclat_noir";
    public static final String MAUDIT_SECONDE_MAIN = "maudit/seconde_main";
    public static final String MAUDIT_MOISSON = "maudit/moisson";
    public static final String MAUDIT_RESONANCE = "maudit/resonance";
    public static final String MAUDIT_FORGE = "maudit/forge_noire";
    public static final String MAUDIT_HERITAGE = "maudit/heritage";
    // ---- Mode Ascension ----
    public static final String ASC_REVEIL = "ascension/reveil";
    public static final String ASC_LUMIERE = "ascension/lumiere";
    public static final String ASC_CHAIR = "ascension/chair";
    public static final String ASC_CARAPACE = "ascension/carapace";
    public static final String ASC_FLUX = "ascension/flux";
    public static final String ASC_ELAN = "ascension/elan";
    public static final String ASC_SCEAU = "ascension/sceau";
    public static final String ASC_MOISSON = "ascension/moisson";
    public static final String ASC_ECHO = "ascension/echo";
    public static final String ASC_REMPART = "ascension/rempart";
    public static final String ASC_FOUDRE = "ascension/foudre";
    public static final String ASC_BUTIN = "ascension/butin";
    public static final String ASC_COURONNE = "ascension/couronne";
    public static final String ASC_PRISME = "ascension/prisme";
    public static final String ASC_VEINE = "ascension/veine";
    public static final String ASC_AUBE = "ascension/aube";

    // ---- Envers (row 7) ----
    public static final String CORPS_TITAN = "corps/titan";
    public static final String CORPS_ECORCE = "corps/ecorce";
    public static final String AME_ABYSSE = "ame/abysse";
    public static final String AME_LITURGIE = "ame/liturgie";
    public static final String VOILE_PELERIN = "voile/pelerin";
    public static final String VOILE_THESAURIER = "voile/thesaurier";
    public static final String TECH_APOTHEOSE = "tech/apotheose";
    public static final String TECH_FULGURANCE = "tech/fulgurance";
    public static final String MAUDIT_LEGENDE = "maudit/legende";
    public static final String MAUDIT_SERRE = "maudit/serre";

    /**
     * Holds only static state and is never instantiated.
     */
    private Skills() { }

    /**
     * Registers one node in both indexes. Arguments are positional: col and row are stored on the
     * node, and row also feeds maxRow. maxRank caps purchases, cost is charged per rank, and
     * minLevel and boss gate buying, with a null boss meaning no boss gate. Parents are plain id
     * strings that are resolved only when ranks are read, so a node may name a parent declared
     * later.
     */
    private static void node(String id, SkillTree tree, int col, int row, int maxRank,
            int cost, int minLevel, String boss, SkillNode.Kind kind, String... parents) {
        SkillNode n = new SkillNode(id, tree, col, row, maxRank, cost, minLevel, boss, kind, parents);
        NODES.put(n.id(), n);
        // computeIfAbsent creates a tree's list on its first node, so a tree appears in BY_TREE
        // only once it is populated.
        BY_TREE.computeIfAbsent(n.tree(), t -> new ArrayList<>()).add(n);
    }

    static {
        // Short local aliases that keep the registration lines compact; they are visible only
        // inside this initializer.
        SkillNode.Kind MINOR = SkillNode.Kind.MINOR;
        SkillNode.Kind MAJOR = SkillNode.Kind.MAJOR;
        SkillNode.Kind ULT = SkillNode.Kind.ULTIMATE;
        // Boss id string that canBuy looks up in the caller's bosses set. It is used on the row-6
        // ultimates and on TECH_DOMAINE.
        final String GARDIEN = "gardien_du_seuil";

        // ======================= CORPS =======================
        // Row 0 root
        node(CORPS_SOCLE, SkillTree.CORPS, 2, 0, 3, 1, 0, null, MINOR);
        // Row 1
        node(CORPS_CUIR, SkillTree.CORPS, 1, 1, 3, 1, 0, null, MINOR, CORPS_SOCLE);
        // Reading an entry: CORPS_IMPACT sits at column 3, row 1. It takes up to 3 ranks at 1
        // point each, 3 points to max. It needs no level or boss and opens once CORPS_SOCLE holds
        // any rank.
        node(CORPS_IMPACT, SkillTree.CORPS, 3, 1, 3, 1, 0, null, MINOR, CORPS_SOCLE);
        // Row 2
        node(CORPS_GARDE, SkillTree.CORPS, 0, 2, 3, 1, 0, null, MINOR, CORPS_CUIR);
        // CORPS_FENETRE hangs directly off the root, so this level-10 major can be reached without
        // passing through row 1. Each of its 2 ranks costs 2 points.
        node(CORPS_FENETRE, SkillTree.CORPS, 2, 2, 2, 2, 10, null, MAJOR, CORPS_SOCLE);
        node(CORPS_ETINCELLE, SkillTree.CORPS, 4, 2, 3, 2, 0, null, MINOR, CORPS_IMPACT);
        // Row 3
        node(CORPS_INEBRANLABLE, SkillTree.CORPS, 0, 3, 2, 2, 0, null, MINOR, CORPS_GARDE);
        node(CORPS_SILLAGE, SkillTree.CORPS, 2, 3, 2, 2, 15, null, MAJOR, CORPS_FENETRE);
        node(CORPS_CONTRE, SkillTree.CORPS, 4, 3, 2, 2, 0, null, MINOR, CORPS_ETINCELLE);
        // Row 4
        node(CORPS_ARRET, SkillTree.CORPS, 1, 4, 2, 2, 0, null, MINOR, CORPS_INEBRANLABLE, CORPS_SILLAGE);
        // Two parents under the OR rule: CORPS_RUPTURE becomes buyable with a rank in either
        // CORPS_SILLAGE or CORPS_CONTRE, plus level 20 and 3 points.
        node(CORPS_RUPTURE, SkillTree.CORPS, 3, 4, 1, 3, 20, null, MAJOR, CORPS_SILLAGE, CORPS_CONTRE);
        // Row 5
        node(CORPS_EXECUTION, SkillTree.CORPS, 0, 5, 1, 4, 30, null, MAJOR, CORPS_ARRET);
        // CORPS_CHAINE has no level gate, yet one of its parents, CORPS_RUPTURE, needs level 20.
        // Going through CORPS_ARRET via CORPS_INEBRANLABLE reaches it at any level.
        node(CORPS_CHAINE, SkillTree.CORPS, 3, 5, 3, 3, 0, null, MINOR, CORPS_ARRET, CORPS_RUPTURE);
        // Row 6
        node(CORPS_NOIR, SkillTree.CORPS, 2, 6, 1, 6, 45, GARDIEN, ULT, CORPS_CHAINE, CORPS_EXECUTION);

        // ======================= AME =======================
        node(AME_RESERVE, SkillTree.AME, 2, 0, 5, 1, 0, null, MINOR);
        node(AME_COURANT, SkillTree.AME, 1, 1, 5, 1, 0, null, MINOR, AME_RESERVE);
        node(AME_ECONOME, SkillTree.AME, 3, 1, 4, 1, 0, null, MINOR, AME_RESERVE);
        node(AME_SOUFFLE, SkillTree.AME, 0, 2, 2, 2, 0, null, MINOR, AME_COURANT);
        node(AME_PUITS, SkillTree.AME, 2, 2, 3, 2, 0, null, MINOR, AME_RESERVE);
        node(AME_EVEIL, SkillTree.AME, 4, 2, 3, 2, 0, null, MINOR, AME_ECONOME);
        node(AME_MEDITATION, SkillTree.AME, 0, 3, 1, 3, 12, null, MAJOR, AME_SOUFFLE);
        // AME_INVERSION is the single gate to the inversion branch. AME_INVERSION_FLUX and
        // AME_INVERSION_LARGE list only it as parent, and AME_INVERSION_VITALE needs one of those,
        // so this level-25, 5-point purchase comes first.
        node(AME_INVERSION, SkillTree.AME, 2, 3, 1, 5, 25, null, MAJOR, AME_PUITS);
        node(AME_FERVEUR, SkillTree.AME, 4, 3, 3, 2, 0, null, MINOR, AME_EVEIL);
        node(AME_INVERSION_FLUX, SkillTree.AME, 1, 4, 3, 3, 0, null, MINOR, AME_INVERSION);
        node(AME_INVERSION_LARGE, SkillTree.AME, 3, 4, 2, 3, 0, null, MINOR, AME_INVERSION);
        node(AME_INVERSION_VITALE, SkillTree.AME, 2, 5, 1, 5, 40, null, MAJOR, AME_INVERSION_FLUX, AME_INVERSION_LARGE);
        // The Ame ultimate needs level 50 and the GARDIEN boss, and costs 6 points for its single
        // rank.
        node(AME_RETOURNEE, SkillTree.AME, 2, 6, 1, 6, 50, GARDIEN, ULT, AME_INVERSION_VITALE);

        // ======================= VOILE =======================
        node(VOILE_GLANEUR, SkillTree.VOILE, 2, 0, 4, 1, 0, null, MINOR);
        node(VOILE_AVIDE, SkillTree.VOILE, 1, 1, 3, 1, 0, null, MINOR, VOILE_GLANEUR);
        node(VOILE_PAS_LEGER, SkillTree.VOILE, 3, 1, 3, 1, 0, null, MINOR, VOILE_GLANEUR);
        node(VOILE_RESONANCE, SkillTree.VOILE, 0, 2, 2, 2, 0, null, MINOR, VOILE_AVIDE);
        node(VOILE_DECHIRURE, SkillTree.VOILE, 2, 2, 3, 2, 0, null, MINOR, VOILE_GLANEUR);
        node(VOILE_PAS_LONG, SkillTree.VOILE, 4, 2, 3, 2, 0, null, MINOR, VOILE_PAS_LEGER);
        node(VOILE_OEIL, SkillTree.VOILE, 0, 3, 2, 2, 0, null, MINOR, VOILE_RESONANCE);
        node(VOILE_SOURCIER, SkillTree.VOILE, 2, 3, 1, 3, 15, null, MAJOR, VOILE_DECHIRURE);
        node(VOILE_PAS_REPETE, SkillTree.VOILE, 4, 3, 3, 2, 0, null, MINOR, VOILE_PAS_LONG);
        // VOILE_CELERITE bridges the left column and the centre: either VOILE_OEIL or
        // VOILE_SOURCIER opens it.
        node(VOILE_CELERITE, SkillTree.VOILE, 1, 4, 3, 2, 0, null, MINOR, VOILE_OEIL, VOILE_SOURCIER);
        node(VOILE_PILLEUR, SkillTree.VOILE, 3, 4, 3, 2, 0, null, MINOR, VOILE_SOURCIER, VOILE_PAS_REPETE);
        node(VOILE_MARCHEUR, SkillTree.VOILE, 0, 5, 1, 4, 30, null, MAJOR, VOILE_CELERITE);
        // VOILE_SEIGNEUR does not list VOILE_MARCHEUR as a parent, so that level-30 major is
        // optional on the way to the ultimate.
        node(VOILE_SEIGNEUR, SkillTree.VOILE, 2, 6, 1, 6, 45, GARDIEN, ULT, VOILE_CELERITE, VOILE_PILLEUR);

        // ======================= TECHNIQUE =======================
        node(TECH_MAITRISE, SkillTree.TECHNIQUE, 2, 0, 5, 1, 0, null, MINOR);
        node(TECH_ECONOMIE, SkillTree.TECHNIQUE, 1, 1, 4, 1, 0, null, MINOR, TECH_MAITRISE);
        node(TECH_CADENCE, SkillTree.TECHNIQUE, 3, 1, 4, 1, 0, null, MINOR, TECH_MAITRISE);
        node(TECH_PORTEE, SkillTree.TECHNIQUE, 0, 2, 3, 2, 0, null, MINOR, TECH_ECONOMIE);
        node(TECH_ECHO, SkillTree.TECHNIQUE, 2, 2, 3, 2, 0, null, MINOR, TECH_MAITRISE);
        node(TECH_TRAME, SkillTree.TECHNIQUE, 4, 2, 2, 3, 0, null, MINOR, TECH_CADENCE);
        node(TECH_SIGNATURE_A, SkillTree.TECHNIQUE, 0, 3, 1, 4, 20, null, MAJOR, TECH_PORTEE);
        node(TECH_REMANENCE, SkillTree.TECHNIQUE, 2, 3, 2, 3, 0, null, MINOR, TECH_ECHO);
        node(TECH_SIGNATURE_B, SkillTree.TECHNIQUE, 4, 3, 1, 4, 20, null, MAJOR, TECH_TRAME);
        // TECH_DOMAINE is declared MAJOR yet carries the GARDIEN boss gate and costs 8 points at
        // level 35. It is the only parent of both domain upgrades, so TECH_DOMAINE_DUREE,
        // TECH_DOMAINE_PUISSANCE and TECH_SUPERIEURE all wait on it.
        node(TECH_DOMAINE, SkillTree.TECHNIQUE, 2, 4, 1, 8, 35, GARDIEN, MAJOR, TECH_REMANENCE, TECH_SIGNATURE_A, TECH_SIGNATURE_B);
        node(TECH_DOMAINE_DUREE, SkillTree.TECHNIQUE, 1, 5, 3, 3, 0, null, MINOR, TECH_DOMAINE);
        node(TECH_DOMAINE_PUISSANCE, SkillTree.TECHNIQUE, 3, 5, 3, 3, 0, null, MINOR, TECH_DOMAINE);
        // At 10 points for one rank, TECH_SUPERIEURE is the costliest node outside Ascension.
        node(TECH_SUPERIEURE, SkillTree.TECHNIQUE, 2, 6, 1, 10, 50, GARDIEN, ULT, TECH_DOMAINE_DUREE, TECH_DOMAINE_PUISSANCE);

        // ---- Affinite ----
        node(CORPS_POIGNE, SkillTree.CORPS, 4, 4, 3, 2, 0, null, MINOR, CORPS_CONTRE);
        // These Affinite nodes fill cells the base Corps rows leave empty, such as column 1 and
        // column 4 of row 5. CORPS_CARCASSE takes CORPS_ARRET as its only parent.
        node(CORPS_CARCASSE, SkillTree.CORPS, 1, 5, 3, 2, 0, null, MINOR, CORPS_ARRET);
        // CORPS_ACIER opens from either CORPS_POIGNE or the base CORPS_CHAINE. Its ranks feed two
        // helpers, fluxUpkeepReduction and knockbackBonus.
        node(CORPS_ACIER, SkillTree.CORPS, 4, 5, 2, 3, 25, null, MAJOR, CORPS_POIGNE, CORPS_CHAINE);

        // AME_ECLOSION can be reached straight from AME_SOUFFLE, skipping the level-12
        // AME_MEDITATION.
        node(AME_ECLOSION, SkillTree.AME, 0, 4, 4, 1, 0, null, MINOR, AME_MEDITATION, AME_SOUFFLE);
        node(AME_VASE, SkillTree.AME, 4, 4, 3, 2, 0, null, MINOR, AME_FERVEUR);
        node(AME_SILENCE, SkillTree.AME, 4, 5, 2, 3, 25, null, MAJOR, AME_VASE);

        node(VOILE_CARTOGRAPHE, SkillTree.VOILE, 2, 4, 3, 2, 0, null, MINOR, VOILE_SOURCIER);
        node(VOILE_NEGOCE, SkillTree.VOILE, 4, 4, 3, 2, 0, null, MINOR, VOILE_PAS_REPETE);
        node(VOILE_CHASSEUR, SkillTree.VOILE, 3, 5, 2, 3, 20, null, MAJOR, VOILE_PILLEUR, VOILE_NEGOCE);

        node(TECH_PRECISION, SkillTree.TECHNIQUE, 0, 4, 3, 2, 0, null, MINOR, TECH_SIGNATURE_A);
        node(TECH_SOUFFLE, SkillTree.TECHNIQUE, 4, 4, 3, 2, 0, null, MINOR, TECH_SIGNATURE_B);
        node(TECH_PATIENCE, SkillTree.TECHNIQUE, 0, 5, 2, 3, 25, null, MAJOR, TECH_PRECISION);

        // ---- Maudit ----
        node(MAUDIT_PRISE, SkillTree.MAUDIT, 2, 0, 4, 1, 0, null, MINOR);
        node(MAUDIT_TRANCHANT, SkillTree.MAUDIT, 1, 1, 3, 1, 0, null, MINOR, MAUDIT_PRISE);
        node(MAUDIT_AFFINITE, SkillTree.MAUDIT, 3, 1, 4, 1, 0, null, MINOR, MAUDIT_PRISE);
        node(MAUDIT_ENTRETIEN, SkillTree.MAUDIT, 0, 2, 3, 2, 0, null, MINOR, MAUDIT_TRANCHANT);
        // MAUDIT_APPEL joins both row-1 branches: a rank in either MAUDIT_TRANCHANT or
        // MAUDIT_AFFINITE is enough.
        node(MAUDIT_APPEL, SkillTree.MAUDIT, 2, 2, 3, 2, 0, null, MINOR, MAUDIT_TRANCHANT, MAUDIT_AFFINITE);
        node(MAUDIT_TENUE, SkillTree.MAUDIT, 4, 2, 2, 2, 0, null, MINOR, MAUDIT_AFFINITE);
        // MAUDIT_ECLAT is MINOR but still needs level 10; the kind alone does not imply a zero
        // level gate.
        node(MAUDIT_ECLAT, SkillTree.MAUDIT, 0, 3, 2, 2, 10, null, MINOR, MAUDIT_ENTRETIEN);
        node(MAUDIT_SECONDE_MAIN, SkillTree.MAUDIT, 2, 3, 1, 4, 20, null, MAJOR, MAUDIT_APPEL);
        node(MAUDIT_MOISSON, SkillTree.MAUDIT, 4, 3, 3, 2, 0, null, MINOR, MAUDIT_TENUE);
        node(MAUDIT_RESONANCE, SkillTree.MAUDIT, 1, 4, 1, 4, 25, null, MAJOR, MAUDIT_ECLAT, MAUDIT_SECONDE_MAIN);
        node(MAUDIT_FORGE, SkillTree.MAUDIT, 3, 4, 1, 5, 35, null, MAJOR, MAUDIT_SECONDE_MAIN, MAUDIT_MOISSON);
        // The Maudit ultimate sits on row 6 even though row 5 of this tree is empty.
        // parentsSatisfied reads only parent ranks, so the gap has no effect on reachability.
        node(MAUDIT_HERITAGE, SkillTree.MAUDIT, 2, 6, 1, 6, 50, GARDIEN, ULT, MAUDIT_RESONANCE, MAUDIT_FORGE);

        // ------------------ Mode Ascension ------------------
        // Every node needs the "envers" boss and level 50 or more.
        String ENVERS = "envers";
        // Ascension's root has no parent, so only the level and envers gates stand before it.
        // Ranks cost 2 points here, 10 for all five.
        node(ASC_REVEIL, SkillTree.ASCENSION, 2, 0, 5, 2, 50, ENVERS, MINOR);
        node(ASC_LUMIERE, SkillTree.ASCENSION, 1, 1, 4, 2, 50, ENVERS, MINOR, ASC_REVEIL);
        node(ASC_CHAIR, SkillTree.ASCENSION, 3, 1, 4, 2, 50, ENVERS, MINOR, ASC_REVEIL);
        node(ASC_CARAPACE, SkillTree.ASCENSION, 0, 2, 3, 2, 50, ENVERS, MINOR, ASC_LUMIERE);
        node(ASC_FLUX, SkillTree.ASCENSION, 2, 2, 3, 2, 50, ENVERS, MINOR, ASC_REVEIL);
        node(ASC_ELAN, SkillTree.ASCENSION, 4, 2, 3, 2, 50, ENVERS, MINOR, ASC_CHAIR);
        // Level gates climb along this path: 52 for ASC_SCEAU, 55 for ASC_REMPART, 58 for
        // ASC_COURONNE and 65 for ASC_AUBE.
        node(ASC_SCEAU, SkillTree.ASCENSION, 0, 3, 1, 4, 52, ENVERS, MAJOR, ASC_CARAPACE);
        node(ASC_MOISSON, SkillTree.ASCENSION, 2, 3, 3, 2, 50, ENVERS, MINOR, ASC_FLUX);
        node(ASC_ECHO, SkillTree.ASCENSION, 4, 3, 3, 3, 50, ENVERS, MINOR, ASC_ELAN);
        node(ASC_REMPART, SkillTree.ASCENSION, 0, 4, 1, 4, 55, ENVERS, MAJOR, ASC_SCEAU);
        node(ASC_FOUDRE, SkillTree.ASCENSION, 2, 4, 3, 3, 50, ENVERS, MINOR, ASC_MOISSON);
        node(ASC_BUTIN, SkillTree.ASCENSION, 4, 4, 3, 3, 50, ENVERS, MINOR, ASC_ECHO);
        node(ASC_COURONNE, SkillTree.ASCENSION, 1, 5, 1, 5, 58, ENVERS, MAJOR, ASC_REMPART, ASC_FOUDRE);
        node(ASC_PRISME, SkillTree.ASCENSION, 3, 5, 2, 4, 55, ENVERS, MINOR, ASC_BUTIN, ASC_FOUDRE);
        node(ASC_VEINE, SkillTree.ASCENSION, 4, 5, 2, 4, 55, ENVERS, MINOR, ASC_BUTIN);
        // ASC_AUBE opens from any of three parents and costs 12 points for its one rank. Holding
        // it is what ascendant() reports, which also adds 2 to concentrationBonus.
        node(ASC_AUBE, SkillTree.ASCENSION, 2, 6, 1, 12, 65, ENVERS, ULT, ASC_COURONNE, ASC_PRISME, ASC_VEINE);

        // Envers nodes on row 7 of each branch.
        node(CORPS_TITAN, SkillTree.CORPS, 1, 7, 3, 3, 55, ENVERS, MINOR, CORPS_NOIR, CORPS_EXECUTION);
        // Each tree's two row-7 nodes list the tree's ultimate plus one other late node as
        // parents, so under the OR rule either one opens them. All need level 55, the envers boss
        // and 3 points per rank.
        node(CORPS_ECORCE, SkillTree.CORPS, 3, 7, 3, 3, 55, ENVERS, MINOR, CORPS_NOIR, CORPS_ACIER);
        node(AME_ABYSSE, SkillTree.AME, 1, 7, 3, 3, 55, ENVERS, MINOR, AME_RETOURNEE, AME_ECLOSION);
        node(AME_LITURGIE, SkillTree.AME, 3, 7, 3, 3, 55, ENVERS, MINOR, AME_RETOURNEE, AME_SILENCE);
        node(VOILE_PELERIN, SkillTree.VOILE, 1, 7, 3, 3, 55, ENVERS, MINOR, VOILE_SEIGNEUR, VOILE_MARCHEUR);
        node(VOILE_THESAURIER, SkillTree.VOILE, 3, 7, 3, 3, 55, ENVERS, MINOR, VOILE_SEIGNEUR, VOILE_CHASSEUR);
        node(TECH_APOTHEOSE, SkillTree.TECHNIQUE, 1, 7, 3, 3, 55, ENVERS, MINOR, TECH_SUPERIEURE, TECH_PATIENCE);
        node(TECH_FULGURANCE, SkillTree.TECHNIQUE, 3, 7, 3, 3, 55, ENVERS, MINOR, TECH_SUPERIEURE, TECH_SOUFFLE);
        node(MAUDIT_LEGENDE, SkillTree.MAUDIT, 1, 7, 3, 3, 55, ENVERS, MINOR, MAUDIT_HERITAGE, MAUDIT_RESONANCE);
        node(MAUDIT_SERRE, SkillTree.MAUDIT, 3, 7, 3, 3, 55, ENVERS, MINOR, MAUDIT_HERITAGE, MAUDIT_FORGE);
    }

    // ------------------------------------------------------------------
    //  Queries
    // ------------------------------------------------------------------

    /** The bottom-most row used by any node. */
    public static int maxRow() {
        // Starts from 0, so an empty web reports row 0. With the nodes declared above, it returns
        // 7, the row of the Envers nodes. It rescans every node on each call.
        int max = 0;
        for (SkillNode n : NODES.values()) max = Math.max(max, n.row());
        return max;
    }

    public static SkillNode node(String id) {
        // Returns null for an unknown id. canBuy reports NEEDS_PARENT for that null, and buy then
        // returns false.
        return NODES.get(id);
    }

    public static List<SkillNode> of(SkillTree tree) {
        // Wraps the stored list in a read-only view, so callers cannot add or reorder nodes. A
        // tree with no registered node yields an empty list rather than null.
        return Collections.unmodifiableList(BY_TREE.getOrDefault(tree, List.of()));
    }

    /** The Technique nodes whose effect follows the chosen Technique. */
    private static final Set<String> FLAVOURED =
            Set.of(TECH_SIGNATURE_A, TECH_SIGNATURE_B, TECH_DOMAINE, TECH_SUPERIEURE);

    public static boolean isTechniqueFlavoured(String id) {
        // Set.of builds an immutable set whose contains throws NullPointerException on a null
        // argument, so callers must pass a non-null id.
        return FLAVOURED.contains(id);
    }

    /** Points currently invested in a tree. */
    public static int spentIn(IVoileProgress p, SkillTree tree) {
        int total = 0;
        // Cost is charged per rank, so invested points are rank times cost. For example, 3 ranks
        // of CORPS_SOCLE (cost 1) plus 2 of CORPS_FENETRE (cost 2) give 3 + 4 = 7.
        for (SkillNode n : of(tree)) total += p.skillRank(n.id()) * n.cost();
        return total;
    }

    /**
     * Reasons canBuy can return; only OK lets buy proceed.
     */
    public enum Verdict { OK, MAXED, NO_POINTS, NEEDS_PARENT, NEEDS_LEVEL, NEEDS_BOSS, NEEDS_TECHNIQUE }

    /** Whether one more rank of {@code node} can be bought, and why not. */
    public static Verdict canBuy(IVoileProgress p, SkillNode node, Set<String> bosses) {
        // Checks run in a fixed order and the first failure wins, so a node failing several gates
        // reports the earliest one. NO_POINTS appears only once every other gate passes, and a
        // maxed node reports MAXED even with zero points.
        if (node == null) return Verdict.NEEDS_PARENT;
        // The Technique tree stays closed until a Technique has been chosen.
        if (node.tree() == SkillTree.TECHNIQUE && p.getTechnique() == Technique.NONE) {
            return Verdict.NEEDS_TECHNIQUE;
        }
        // MAXED is tested only after the Technique gate, so a fully ranked Technique node still
        // reports NEEDS_TECHNIQUE while the Technique is NONE.
        if (p.skillRank(node.id()) >= node.maxRank()) return Verdict.MAXED;
        if (!parentsSatisfied(p, node)) return Verdict.NEEDS_PARENT;
        if (p.getLevel() < node.minLevel()) return Verdict.NEEDS_LEVEL;
        // Nodes without a boss ignore the bosses argument. For gated nodes, a null set counts as
        // no boss defeated, and the match is exact on the boss string, such as "envers" for
        // Ascension and row-7 nodes.
        if (node.boss() != null && (bosses == null || !bosses.contains(node.boss()))) {
            return Verdict.NEEDS_BOSS;
        }
        if (p.getSkillPoints() < node.cost()) return Verdict.NO_POINTS;
        return Verdict.OK;
    }

    /** True when the node is reachable: a root, or ANY parent is taken (OR rule). */
    public static boolean parentsSatisfied(IVoileProgress p, SkillNode node) {
        // A node with no parents is always reachable. Otherwise one parent with a rank above 0 is
        // enough: CORPS_ARRET opens with CORPS_INEBRANLABLE alone even if CORPS_SILLAGE is
        // untouched.
        if (node.parents().length == 0) return true;
        for (String parent : node.parents()) {
            if (p.skillRank(parent) > 0) return true;
        }
        return false;
    }

    /** Buys one rank if affordable. */
    public static boolean buy(IVoileProgress p, SkillNode node, Set<String> bosses) {
        // Every gate, including the point check, runs first, so buy never spends points that are
        // not there and leaves progress untouched on any failure.
        if (canBuy(p, node, bosses) != Verdict.OK) return false;
        // Exactly one rank per call: buying three ranks of CORPS_SOCLE from 5 points takes three
        // calls and leaves 2 points.
        p.setSkillPoints(p.getSkillPoints() - node.cost());
        p.setSkillRank(node.id(), p.skillRank(node.id()) + 1);
        return true;
    }

    /**
     * Respec: refunds every spent point and clears every rank in the web.
     * Returns the refunded total.
     */
    public static int refund(IVoileProgress p) {
        int given = 0;
        // Walks every registered node in all trees, Ascension included. Ranks stored under ids
        // absent from NODES are left as they are.
        for (SkillNode n : NODES.values()) {
            int rank = p.skillRank(n.id());
            if (rank > 0) {
                // Uses the same rank-times-cost rule as spentIn: 2 ranks of AME_INVERSION_FLUX
                // (cost 3) return 6 points.
                given += rank * n.cost();
                p.setSkillRank(n.id(), 0);
            }
        }
        // Points are credited once after the loop. With no ranks held, given stays 0 and the point
        // total is unchanged.
        p.setSkillPoints(p.getSkillPoints() + given);
        return given;
    }

    // ------------------------------------------------------------------
    //  Query helpers consumed by the actual rules
    // ------------------------------------------------------------------

    /** Ranks held; 0 for a null progress. */
    public static int rank(IVoileProgress p, String id) {
        // Every helper below reads ranks through here, directly or via per and has. For a null
        // progress, each of them therefore returns its zero-rank value, such as 1 for reverseRate
        // or 160 for domainDuration.
        return p == null ? 0 : p.skillRank(id);
    }

    public static boolean has(IVoileProgress p, String id) {
        return rank(p, id) > 0;
    }

    private static float per(IVoileProgress p, String id, float perRank) {
        // Rank times the per-rank step, as a float: 3 ranks at 0.04f give about 0.12.
        return rank(p, id) * perRank;
    }

    // ---- Corps ----
    public static double meleeBonus(IVoileProgress p) {
        // Sums four sources, mixing the float per term with double terms. SOCLE 3 gives 0.12,
        // CARCASSE 3 gives 0.15, TITAN 3 gives 0.18 and LUMIERE 4 gives 0.20, about 0.65 at full
        // ranks.
        return per(p, CORPS_SOCLE, 0.04f) + rank(p, CORPS_CARCASSE) * 0.05
                + rank(p, CORPS_TITAN) * 0.06 + rank(p, ASC_LUMIERE) * 0.05;
    }

    public static double armourBonus(IVoileProgress p) {
        // CUIR adds 0.5 per rank, while ECORCE and CARAPACE add 1.0 each. Full ranks of 3, 3 and 3
        // give 1.5 + 3 + 3 = 7.5.
        return per(p, CORPS_CUIR, 0.5f) + rank(p, CORPS_ECORCE) * 1.0
                + rank(p, ASC_CARAPACE) * 1.0;
    }

    public static float fluxReductionBonus(IVoileProgress p) {
        // GARDE 3 gives 0.09, and ASC_REMPART adds a flat 0.06 once held, for 0.15.
        return per(p, CORPS_GARDE, 0.03f) + (has(p, ASC_REMPART) ? 0.06f : 0f);
    }

    public static int concentrationBonus(IVoileProgress p) {
        // CORPS_FENETRE's 2 ranks plus 2 from ASC_AUBE via ascendant(), so at most 4.
        return rank(p, CORPS_FENETRE) + (ascendant(p) ? 2 : 0);
    }

    public static float strikeBonus(IVoileProgress p) {
        return per(p, CORPS_IMPACT, 0.08f);
    }

    public static float blackFlashChanceBonus(IVoileProgress p) {
        // ETINCELLE 3 gives 0.06 and FOUDRE 3 gives 0.09, so 0.15 at most.
        return per(p, CORPS_ETINCELLE, 0.02f) + rank(p, ASC_FOUDRE) * 0.03f;
    }

    public static float parryBonus(IVoileProgress p) {
        return per(p, CORPS_CONTRE, 0.04f);
    }

    public static boolean piercesArmour(IVoileProgress p) {
        return has(p, CORPS_RUPTURE);
    }

    public static int hitStopBonus(IVoileProgress p) {
        // Two per rank of CORPS_ARRET, so 0, 2 or 4.
        return rank(p, CORPS_ARRET) * 2;
    }

    public static float strikeSplash(IVoileProgress p) {
        // CORPS_SILLAGE's 2 ranks give 0.4 or 0.8.
        return per(p, CORPS_SILLAGE, 0.4f);
    }

    public static boolean executes(IVoileProgress p) {
        return has(p, CORPS_EXECUTION);
    }

    public static double knockbackBonus(IVoileProgress p) {
        // INEBRANLABLE 2 gives 0.3, POIGNE 3 gives 0.3 and ACIER 2 gives 0.2, 0.8 at full ranks.
        // INEBRANLABLE also drives alwaysSteady, and ACIER also drives fluxUpkeepReduction.
        return per(p, CORPS_INEBRANLABLE, 0.15f) + rank(p, CORPS_POIGNE) * 0.1
                + rank(p, CORPS_ACIER) * 0.1;
    }

    /** Flux upkeep discount, 10% per rank of acier. */
    public static float fluxUpkeepReduction(IVoileProgress p) {
        return per(p, CORPS_ACIER, 0.10f);
    }

    public static boolean alwaysSteady(IVoileProgress p) {
        return has(p, CORPS_INEBRANLABLE);
    }

    public static float blackFlashDamageBonus(IVoileProgress p) {
        // CORPS_CHAINE's 3 ranks give 0.45.
        return per(p, CORPS_CHAINE, 0.15f);
    }

    public static boolean blackBody(IVoileProgress p) {
        return has(p, CORPS_NOIR);
    }

    // ---- Ame ----
    public static float maxEnergyBonus(IVoileProgress p) {
        // Flat energy from four nodes: RESERVE 5 gives 40, ECLOSION 4 gives 32, ABYSSE 3 gives 36
        // and REVEIL 5 gives 50, 158 in all.
        return per(p, AME_RESERVE, 8f) + rank(p, AME_ECLOSION) * 8f + rank(p, AME_ABYSSE) * 12f
                + rank(p, ASC_REVEIL) * 10f;
    }

    public static float regenBonus(IVoileProgress p) {
        // COURANT 5 gives 3.0, VASE 3 gives 1.05, LITURGIE 3 gives 1.35 and FLUX 3 gives 1.5,
        // about 6.9 at full ranks.
        return per(p, AME_COURANT, 0.6f) + rank(p, AME_VASE) * 0.35f + rank(p, AME_LITURGIE) * 0.45f
                + rank(p, ASC_FLUX) * 0.5f;
    }

    public static float costReduction(IVoileProgress p) {
        // ECONOME 4 gives 0.12 and SILENCE 2 gives 0.10, so the reduction tops out near 0.22; no
        // floor or cap is applied here.
        return per(p, AME_ECONOME, 0.03f) + rank(p, AME_SILENCE) * 0.05f;
    }

    public static int regenLockReduction(IVoileProgress p) {
        // SOUFFLE's 2 ranks give at most 8.
        return rank(p, AME_SOUFFLE) * 4;
    }

    public static int awakeningBonus(IVoileProgress p) {
        // EVEIL's 3 ranks give at most 600.
        return rank(p, AME_EVEIL) * 200;
    }

    public static float devourBonus(IVoileProgress p) {
        return per(p, AME_PUITS, 0.08f);
    }

    public static float awakenedPower(IVoileProgress p) {
        return per(p, AME_FERVEUR, 0.10f);
    }

    public static boolean meditates(IVoileProgress p) {
        return has(p, AME_MEDITATION);
    }

    public static boolean reverseCurse(IVoileProgress p) {
        return has(p, AME_INVERSION);
    }

    public static float reverseRate(IVoileProgress p) {
        // A multiplier starting at 1: INVERSION_FLUX 3 adds 0.75 and ASC_VEINE 2 adds 0.3, for
        // 2.05. It stays 1 without AME_INVERSION; reverseCurse reports that node separately.
        return 1f + per(p, AME_INVERSION_FLUX, 0.25f) + rank(p, ASC_VEINE) * 0.15f;
    }

    public static double reverseRadius(IVoileProgress p) {
        // Zero until AME_INVERSION_LARGE is held; its 2 ranks give 3.0 or 6.0.
        return rank(p, AME_INVERSION_LARGE) * 3.0;
    }

    public static boolean vitalInversion(IVoileProgress p) {
        return has(p, AME_INVERSION_VITALE);
    }

    public static boolean soulReturned(IVoileProgress p) {
        return has(p, AME_RETOURNEE);
    }

    // ---- Voile ----
    /** Extra fragments: one per rank of glaneur, chasseur, thesaurier and ascension moisson. */
    public static int fragmentBonus(IVoileProgress p) {
        // GLANEUR 4, CHASSEUR 2, THESAURIER 3 and ASC_MOISSON 3 give at most 12.
        return rank(p, VOILE_GLANEUR) + rank(p, VOILE_CHASSEUR) + rank(p, VOILE_THESAURIER)
                + rank(p, ASC_MOISSON);
    }

    public static float xpBonus(IVoileProgress p) {
        // Seigneur du Voile adds a flat +25% on top of the per-rank bonuses.
        float bonus = per(p, VOILE_AVIDE, 0.10f) + rank(p, VOILE_PELERIN) * 0.10f;
        // Example: AVIDE 3 (0.30), plus PELERIN 1 (0.10), plus the Seigneur 0.25, plus CARTOGRAPHE
        // 2 (0.16) gives 0.81. Without Seigneur, the same ranks give 0.56.
        return (veilLord(p) ? bonus + 0.25f : bonus) + rank(p, VOILE_CARTOGRAPHE) * 0.08f;
    }

    public static float dashCostFactor(IVoileProgress p) {
        // PAS_LEGER's 3 ranks take 0.15 each, down to 0.55; the 0.25 floor lies below what the
        // declared ranks can reach.
        return Math.max(0.25f, 1f - per(p, VOILE_PAS_LEGER, 0.15f));
    }

    public static float dashDistance(IVoileProgress p) {
        // PAS_LONG's 3 ranks give 1.36.
        return 1f + per(p, VOILE_PAS_LONG, 0.12f);
    }

    public static int dashCooldownCut(IVoileProgress p) {
        // PAS_REPETE's 3 ranks give 6.
        return rank(p, VOILE_PAS_REPETE) * 2;
    }

    public static float resonanceFactor(IVoileProgress p) {
        // RESONANCE's 2 ranks give 0.6 and then 0.2; the floor at 0 is not reached within its max
        // rank.
        return Math.max(0f, 1f - per(p, VOILE_RESONANCE, 0.4f));
    }

    public static float veilCostFactor(IVoileProgress p) {
        // Subtracts 0.08 per DECHIRURE rank and 0.05 per NEGOCE rank from 1. Full ranks of 3 each
        // give 1 - 0.24 - 0.15 = 0.61, above the 0.2 floor.
        return Math.max(0.2f, 1f - per(p, VOILE_DECHIRURE, 0.08f) - rank(p, VOILE_NEGOCE) * 0.05f);
    }

    public static boolean dowser(IVoileProgress p) {
        return has(p, VOILE_SOURCIER);
    }

    /** Dungeon multiplier: +20% per rank of pilleur, +15% per rank of ascension butin. */
    public static float dungeonBonus(IVoileProgress p) {
        // Full PILLEUR 3 and BUTIN 3 give 1 + 0.6 + 0.45 = 2.05.
        return 1f + per(p, VOILE_PILLEUR, 0.2f) + rank(p, ASC_BUTIN) * 0.15f;
    }

    public static double speedBonus(IVoileProgress p) {
        // CELERITE 3 and ELAN 3 each add 0.06, 0.12 in total.
        return per(p, VOILE_CELERITE, 0.02f) + rank(p, ASC_ELAN) * 0.02;
    }

    /** Extra radius (blocks) of the curse sense, 12 per rank of oeil. */
    public static double curseSight(IVoileProgress p) {
        // OEIL's 2 ranks give 12 or 24.
        return rank(p, VOILE_OEIL) * 12.0;
    }

    public static boolean veilWalker(IVoileProgress p) {
        return has(p, VOILE_MARCHEUR);
    }

    public static boolean veilLord(IVoileProgress p) {
        return has(p, VOILE_SEIGNEUR);
    }

    // ---- Maudit ----

    /** Multiplicateur de degats : +5% par rang de prise, +4% par rang de legende. */
    public static float cursedDamage(IVoileProgress p) {
        // PRISE 4 adds 0.20 and LEGENDE 3 adds 0.12, so 1.32 at full ranks.
        return 1f + rank(p, MAUDIT_PRISE) * 0.05f + rank(p, MAUDIT_LEGENDE) * 0.04f;
    }

    /** +1 degat plat par rang de tranchant et par rang de serre. */
    public static float cursedFlat(IVoileProgress p) {
        // Up to 6 with TRANCHANT 3 and SERRE 3.
        return rank(p, MAUDIT_TRANCHANT) * 1f + rank(p, MAUDIT_SERRE) * 1f;
    }

    /** Bonus d'echelle : 8% par rang d'affinite. */
    public static float cursedScaling(IVoileProgress p) {
        // AFFINITE's 4 ranks give 0.32.
        return rank(p, MAUDIT_AFFINITE) * 0.08f;
    }

    /** Facteur de cout du rang suivant : -10% par rang d'entretien, au plus bas 0.4. */
    public static float cursedRankCost(IVoileProgress p) {
        // ENTRETIEN's 3 ranks bring the factor to 0.7; the 0.4 floor lies below that.
        return Math.max(0.4f, 1f - rank(p, MAUDIT_ENTRETIEN) * 0.10f);
    }

    /** Fragments supplementaires : un par rang d'appel. */
    public static int cursedFragments(IVoileProgress p) {
        return rank(p, MAUDIT_APPEL);
    }

    /** Recul ajoute : 0.25 par rang de tenue. */
    public static double cursedKnockback(IVoileProgress p) {
        // TENUE's 2 ranks give 0.5.
        return rank(p, MAUDIT_TENUE) * 0.25;
    }

    /** Remise de 20% par rang d'eclat noir. */
    public static float cursedStrikeDiscount(IVoileProgress p) {
        // ECLAT's 2 ranks give 0.2 or 0.4.
        return rank(p, MAUDIT_ECLAT) * 0.2f;
    }

    public static boolean cursedOffhand(IVoileProgress p) {
        return has(p, MAUDIT_SECONDE_MAIN);
    }

    /** Vol de vie : un par rang de moisson. */
    public static int cursedLifesteal(IVoileProgress p) {
        return rank(p, MAUDIT_MOISSON);
    }

    /** 3% quand resonance est prise. */
    public static float cursedResonance(IVoileProgress p) {
        return has(p, MAUDIT_RESONANCE) ? 0.03f : 0f;
    }

    /** Rang maximum : 5 normal, 6 avec forge noire. */
    public static int cursedMaxRank(IVoileProgress p) {
        // The step depends only on whether MAUDIT_FORGE is held, since that node has a single
        // rank.
        return has(p, MAUDIT_FORGE) ? 6 : 5;
    }

    public static boolean cursedHeritage(IVoileProgress p) {
        return has(p, MAUDIT_HERITAGE);
    }

    // ---- Technique ----
    public static float techniquePotency(IVoileProgress p) {
        // Starts at 1 and adds five sources: MAITRISE 5 (0.5), PRECISION 3 (0.18), PATIENCE 2
        // (0.12), APOTHEOSE 3 (0.18) and ASC_PRISME 2 (0.16), reaching 2.14.
        return 1f + per(p, TECH_MAITRISE, 0.1f) + rank(p, TECH_PRECISION) * 0.06f
                + rank(p, TECH_PATIENCE) * 0.06f + rank(p, TECH_APOTHEOSE) * 0.06f
                + rank(p, ASC_PRISME) * 0.08f;
    }

    public static float techniqueCostFactor(IVoileProgress p) {
        // ECONOMIE 4 takes 0.24 and TECH_SOUFFLE 3 takes 0.15, leaving 0.61, above the 0.2 floor.
        return Math.max(0.2f, 1f - per(p, TECH_ECONOMIE, 0.06f) - rank(p, TECH_SOUFFLE) * 0.05f);
    }

    public static float techniqueCooldownFactor(IVoileProgress p) {
        // CADENCE 4 takes 0.32 and FULGURANCE 3 takes 0.15, leaving 0.53.
        return Math.max(0.2f, 1f - per(p, TECH_CADENCE, 0.08f) - rank(p, TECH_FULGURANCE) * 0.05f);
    }

    public static float techniqueRange(IVoileProgress p) {
        // PORTEE's 3 ranks give 1.45.
        return 1f + per(p, TECH_PORTEE, 0.15f);
    }

    public static float techniqueEcho(IVoileProgress p) {
        // ECHO 3 gives 0.24 and ASC_ECHO 3 adds 0.15.
        return per(p, TECH_ECHO, 0.08f) + rank(p, ASC_ECHO) * 0.05f;
    }

    public static boolean techniqueLingers(IVoileProgress p) {
        return has(p, TECH_REMANENCE);
    }

    public static float lingerFraction(IVoileProgress p) {
        // The 0.25 base is returned even with no REMANENCE rank; techniqueLingers is the separate
        // check for whether the node is held. Two ranks give 0.55.
        return 0.25f + per(p, TECH_REMANENCE, 0.15f);
    }

    public static int techniqueCharges(IVoileProgress p) {
        // One charge by default plus up to 2 TRAME ranks, so 1 to 3.
        return 1 + rank(p, TECH_TRAME);
    }

    public static boolean signatureA(IVoileProgress p) {
        return has(p, TECH_SIGNATURE_A);
    }

    public static boolean signatureB(IVoileProgress p) {
        return has(p, TECH_SIGNATURE_B);
    }

    public static boolean hasDomain(IVoileProgress p) {
        return has(p, TECH_DOMAINE);
    }

    public static int domainDuration(IVoileProgress p) {
        // 160, plus 40 per DOMAINE_DUREE rank, plus 60 with ASC_COURONNE: 3 ranks and the crown
        // give 340. The value is the same whether or not TECH_DOMAINE is held.
        return 160 + rank(p, TECH_DOMAINE_DUREE) * 40
                + (has(p, ASC_COURONNE) ? 60 : 0);
    }

    public static float domainPower(IVoileProgress p) {
        // DOMAINE_PUISSANCE drives both this and domainRadius. Three ranks give 1.45, and
        // ASC_COURONNE lifts that to 1.6.
        return 1f + per(p, TECH_DOMAINE_PUISSANCE, 0.15f)
                + (has(p, ASC_COURONNE) ? 0.15f : 0f);
    }

    public static double domainRadius(IVoileProgress p) {
        // Radius grows with DOMAINE_PUISSANCE, not DOMAINE_DUREE: 10 + 3 × 1.5, plus 2 with the
        // crown, gives 16.5.
        return 10.0 + rank(p, TECH_DOMAINE_PUISSANCE) * 1.5
                + (has(p, ASC_COURONNE) ? 2.0 : 0.0);
    }

    public static boolean hasMaximum(IVoileProgress p) {
        return has(p, TECH_SUPERIEURE);
    }


    // ---- Mode Ascension ----
    /** Points de vie ajoutes : 2.5 par rang de chair. */
    public static double healthBonus(IVoileProgress p) {
        // CHAIR's 4 ranks give 10.0.
        return rank(p, ASC_CHAIR) * 2.5;
    }

    /** 25% de remise quand le sceau est pris. */
    public static float sealDiscount(IVoileProgress p) {
        return has(p, ASC_SCEAU) ? 0.25f : 0f;
    }

    /** Vrai quand l'aube est prise. */
    public static boolean ascendant(IVoileProgress p) {
        // ASC_AUBE's single rank turns this on, and concentrationBonus reads it.
        return has(p, ASC_AUBE);
    }
}
