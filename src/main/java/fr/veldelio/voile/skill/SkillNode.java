/*
 * Holds one skill-tree entry's fixed data: position in its tree, rank limit, cost, level and boss
 * requirements, weight and parent ids. Display text is built on demand from the id and the given
 * technique as translation components. Technique-tree nodes flagged by Skills.isTechniqueFlavoured
 * use one key per technique; other nodes take the technique name as an argument.
 */
package fr.veldelio.voile.skill;

import fr.veldelio.voile.progress.Technique;

import net.minecraft.network.chat.Component;

/** A single skill-tree entry. The text is not stored — it is derived from the id and the technique. */
public final class SkillNode {

    /** The weight of a node. */
    public enum Kind {
        MINOR,
        MAJOR,
        ULTIMATE
    }

    private final String id;
    private final SkillTree tree;
    private final int col;
    private final int row;
    private final int maxRank;
    private final int cost;
    private final String[] parents;
    private final int minLevel;
    private final String boss;
    private final Kind kind;

    /**
     * Package-private, so nodes are created inside this package; parents comes last as varargs, so
     * a root node passes none and gets an empty array.
     */
    SkillNode(String id, SkillTree tree, int col, int row, int maxRank, int cost, int minLevel, String boss, Kind kind, String... parents) {
        this.id = id;
        this.tree = tree;
        this.col = col;
        this.row = row;
        this.maxRank = maxRank;
        this.cost = cost;
        this.minLevel = minLevel;
        this.boss = boss;
        this.kind = kind;
        this.parents = parents;
    }

    public String id() {
        return id;
    }

    public SkillTree tree() {
        return tree;
    }

    public int col() {
        return col;
    }

    public int row() {
        return row;
    }

    public int maxRank() {
        return maxRank;
    }

    public int cost() {
        return cost;
    }

    public String[] parents() {
        return parents;
    }

    public int minLevel() {
        return minLevel;
    }

    public String boss() {
        return boss;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Slashes in the id become dots: "corps/force" gives "voile.skill.corps.force".
     */
    public String baseKey() {
        return "voile.skill." + id.replace('/', '.');
    }

    /**
     * Three outcomes: a flavoured technique node appends the technique id, other technique nodes
     * pass the technique name as an argument, and nodes in other trees use the bare key.
     */
    public Component name(Technique technique) {
        if (tree == SkillTree.TECHNIQUE) {
            if (Skills.isTechniqueFlavoured(id)) {
                return Component.m_237115_(baseKey() + "." + technique.id());
            }
            return Component.m_237110_(baseKey(), Component.m_237115_(technique.nameKey()));
        }
        return Component.m_237115_(baseKey());
    }

    /**
     * Unlike name, every non-flavoured node, in any tree, gets the technique name as an argument.
     */
    public Component description(Technique technique) {
        if (tree == SkillTree.TECHNIQUE && Skills.isTechniqueFlavoured(id)) {
            return Component.m_237115_(baseKey() + "." + technique.id() + ".desc");
        }
        return Component.m_237110_(baseKey() + ".desc", Component.m_237115_(technique.nameKey()));
    }
}
