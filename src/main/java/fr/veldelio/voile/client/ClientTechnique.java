package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;

/** État client de la technique : cooldown, charges et choix du joueur. */
public final class ClientTechnique {

    private static int cooldown;
    private static int cooldownTotal;
    private static int charges = 1;
    private static int maxCharges = 1;
    private static boolean pendingChoice;

    private ClientTechnique() {}

    public static void onFired(int cooldownTicks, int chargesLeft, int chargesMax) {
        cooldown = cooldownTicks;
        // The divisor is kept at 1 or more so progress() can't divide by zero. For example, with a
        // 100-tick cooldown, 75 ticks left gives 0.75.
        cooldownTotal = Math.max(1, cooldownTicks);
        charges = chargesLeft;
        maxCharges = Math.max(1, chargesMax);
    }

    public static int charges() {
        return charges;
    }

    public static int maxCharges() {
        return maxCharges;
    }

    /** Déclenche l'ouverture de l'échange au prochain tick client. */
    public static void requestChoice() {
        pendingChoice = true;
    }

    /** Ouvre l'échange immédiatement si le joueur est en monde. */
    public static void openExchange() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            // Does not clear pendingChoice. Only choiceSent() does that.
            mc.m_91152_(new TechniqueChoiceScreen(true));
        }
    }

    public static void choiceSent() {
        pendingChoice = false;
    }

    static void tickChoice(Minecraft mc) {
        if (!pendingChoice || mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Also waits while an overlay is showing.
        if (mc.f_91080_ != null || mc.m_91265_() != null) return; // attend que l'écran en cours se ferme
        // Attend 40 ticks après l'entrée en monde.
        if (mc.f_91074_.f_19797_ < 40) return;
        // pendingChoice stays set, so if this screen closes before choiceSent(), it opens again on
        // a later tick.
        mc.m_91152_(new TechniqueChoiceScreen(false));
    }

    public static void tick() {
        if (cooldown > 0) cooldown--;
    }

    public static void reset() {
        cooldown = 0;
        // Restored to 1 rather than 0 so progress() always has a non-zero divisor.
        cooldownTotal = 1;
        charges = 1;
        maxCharges = 1;
        pendingChoice = false;
    }

    public static boolean onCooldown() {
        return cooldown > 0;
    }

    /** 1 = tout juste lancée, 0 = prête. */
    public static float progress() {
        return cooldown <= 0 ? 0f : (float) cooldown / cooldownTotal;
    }

    public static int remainingTicks() {
        return cooldown;
    }
}
