/*
 * Each constant pairs a base damage and an attack speed with one Stat and the damage gained per
 * point of it. The id also builds the item and description translation keys. For example, the
 * "isoh" id gives the keys "item.voile.isoh" and "voile.tool.isoh.desc".
 */
package fr.veldelio.voile.item;

import fr.veldelio.voile.progress.Stat;

/**
 * Armes maudites. Leurs degats montent avec la stat [scaling].
 */
public enum CursedTool {
    /* id — degats de base — vitesse d'attaque — stat d'evolution — degats gagnes par point */
    NANAMI("nanami", 8, -2.5F, Stat.CORPS, 0.12F),
    /**
     * Several tools share a stat: PUISSANCE here and in SSK, CONTROLE in ISOH and HITEN.
     */
    JBB("jbb", 8, -2.4F, Stat.PUISSANCE, 0.12F),
    SSK("ssk", 9, -2.8F, Stat.PUISSANCE, 0.14F),
    ISOH("isoh", 9, -2.9F, Stat.CONTROLE, 0.16F),
    KAMUTOKE("kamutoke", 8, -2.7F, Stat.FLUX, 0.14F),
    DRAGONBONE("dragonbone", 10, -3.0F, Stat.VITALITE, 0.10F),
    NAGINATA("naginata", 7, -2.8F, Stat.CELERITE, 0.14F),
    HITEN("hiten", 6, -1.9F, Stat.CONTROLE, 0.10F),
    SLAUGHTERDEMON("slaughterdemon", 8, -2.6F, Stat.CORPS, 0.12F),
    CROW("crow", 7, -2.4F, Stat.VITALITE, 0.10F);

    private final String id;
    private final int damage;
    /**
     * Every speed value is negative, from -1.9 for HITEN down to -3.0 for DRAGONBONE.
     */
    private final float speed;
    private final Stat scaling;
    private final float perPoint;

    CursedTool(String id, int damage, float speed, Stat scaling, float perPoint) {
        this.id = id;
        this.damage = damage;
        this.speed = speed;
        this.scaling = scaling;
        this.perPoint = perPoint;
    }

    public String id() {
        return id;
    }

    public int damage() {
        return damage;
    }

    public float speed() {
        return speed;
    }

    public Stat scaling() {
        return scaling;
    }

    public float perPoint() {
        return perPoint;
    }

    /**
     * Only the id is concatenated here, so renaming an id also changes both of its keys.
     */
    public String nameKey() {
        return "item.voile." + id;
    }

    public String descKey() {
        return "voile.tool." + id + ".desc";
    }
}
