/*
 * Mirrors the caster's cooldowns, charges and domain time for display. onSync overwrites every
 * field with the server's values, and tick counts the cooldowns and domain time down by one per
 * tick until the next sync replaces them. The getters derive readiness, the remaining fraction and
 * whole seconds from these counters, and reset restores the defaults between sessions.
 */
package fr.veldelio.voile.client;

/**
 * The caster state received from the server, for display only. Cooldowns count
 * down locally between syncs.
 */
public final class ClientAbilities {
    private static int domainCooldown;
    /**
     * Totals start at 1 and are clamped to at least 1 on sync, so the progress division never
     * divides by zero.
     */
    private static int domainCooldownTotal = 1;
    private static int maximumCooldown;
    private static int maximumCooldownTotal = 1;
    private static int vitalCooldown;
    private static boolean reversing;

    /** Ticks of domain field left (server's truth, refreshed each sync). 0 = none. */
    private static int domainTicksLeft;

    /** Charges de domaine restantes et maximum. */
    private static int charges = 1;
    private static int maxCharges = 1;

    private ClientAbilities() {}

    public static void onSync(int domain, int domainTotal, int maximum, int maximumTotal, int vital,
                              boolean isReversing, int inDomain, int charges, int maxCharges) {
        domainCooldown = domain;
        domainCooldownTotal = Math.max(1, domainTotal);
        maximumCooldown = maximum;
        maximumCooldownTotal = Math.max(1, maximumTotal);
        vitalCooldown = vital;
        reversing = isReversing;
        domainTicksLeft = inDomain;
        ClientAbilities.charges = charges;
        ClientAbilities.maxCharges = Math.max(1, maxCharges);
    }

    public static void tick() {
        // Each counter stops at zero instead of going negative.
        if (domainCooldown > 0) domainCooldown--;
        if (maximumCooldown > 0) maximumCooldown--;
        if (vitalCooldown > 0) vitalCooldown--;
        if (domainTicksLeft > 0) domainTicksLeft--;
    }

    public static void reset() {
        domainCooldown = 0;
        maximumCooldown = 0;
        vitalCooldown = 0;
        reversing = false;
        domainTicksLeft = 0;
        // Cooldown totals are left as they are, since progress reads 0 whenever the cooldown is 0.
        charges = 1;
        maxCharges = 1;
    }

    public static boolean domainReady() {
        return domainCooldown <= 0;
    }

    public static float domainProgress() {
        // Remaining fraction of the cooldown: 100 ticks left out of a total of 200 gives 0.5.
        return domainCooldown <= 0 ? 0f : (float) domainCooldown / domainCooldownTotal;
    }

    public static int domainSeconds() {
        // Rounds up to whole seconds at 20 ticks per second: 21 ticks gives 2, 20 gives 1 and 0
        // gives 0.
        return (domainCooldown + 19) / 20;
    }

    public static boolean maximumReady() {
        return maximumCooldown <= 0;
    }

    public static float maximumProgress() {
        return maximumCooldown <= 0 ? 0f : (float) maximumCooldown / maximumCooldownTotal;
    }

    public static int maximumSeconds() {
        return (maximumCooldown + 19) / 20;
    }

    public static boolean vitalReady() {
        return vitalCooldown <= 0;
    }

    public static boolean isReversing() {
        return reversing;
    }

    public static boolean inDomain() {
        return domainTicksLeft > 0;
    }

    public static int domainTicksLeft() {
        return domainTicksLeft;
    }

    public static int charges() {
        return charges;
    }

    public static int maxCharges() {
        return maxCharges;
    }
}
