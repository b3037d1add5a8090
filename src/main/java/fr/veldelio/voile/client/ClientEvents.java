package fr.veldelio.voile.client;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.client.fx.DomainFx;
import fr.veldelio.voile.client.fx.Vfx;
import fr.veldelio.voile.client.ui.FormeWheel;
import fr.veldelio.voile.network.PacketAbility;
import fr.veldelio.voile.network.PacketDash;
import fr.veldelio.voile.network.PacketFluxState;
import fr.veldelio.voile.network.PacketUseTechnique;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event glue:
 *
 * <ul>
 *   <li>Holding FLUX opens the concentration window and tells the server; releasing
 *       it closes the window.</li>
 *   <li>Swallow item use while flux is held and a technique is known.</li>
 *   <li>Ability keys, camera shake and per-tick / per-session client state.</li>
 * </ul>
 *
 * Key states are edge-tracked against the real boolean.
 */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class ClientEvents {

    private static boolean lastSentFluxState;
    private static boolean lastJumpState;
    private static boolean lastReverseState;
    private static boolean lastUseState;
    /** Ticks de maintien depuis le dernier tir automatique (un tir tous les 4 ticks). */
    private static int useHeld;

    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Both tick phases arrive here. Only END is handled, so key edges and timers advance once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        // An open screen counts as released. Opening a screen while holding FLUX therefore sends a
        // release and closes the window.
        boolean down = VoileKeys.FLUX.m_90857_() && mc.f_91080_ == null;

        // Roue des formes : ouverte tant que sa touche est maintenue sans écran ouvert.
        if (VoileKeys.WHEEL.m_90857_() && mc.f_91080_ == null) {
            FormeWheel.open();
        } else {
            FormeWheel.close();
        }

        // Transition edge → event.
        if (down != lastSentFluxState) {
            lastSentFluxState = down;
            VoileNetwork.toServer(new PacketFluxState(down));
            if (down) {
                ClientState.openWindow(VoileConfig.CFG.concentrationWindow.get());
            } else {
                ClientState.closeWindow();
            }
        }

        // TIR PAR INTENTION : maintenir la touche d'utilisation en flux concentré tire la
        // technique en rafale.
        boolean use = down && mc.f_91080_ == null && !mc.f_91074_.m_5833_()
                && mc.f_91066_.f_92095_.m_90857_()
                && ClientProgress.get().getTechnique() != Technique.NONE;
        if (use) {
            // Premier tick du maintien = tir immédiat ; puis 1 tir / 4 ticks.
            if (!lastUseState || ++useHeld >= 4) {
                useHeld = 0;
                VoileNetwork.toServer(new PacketUseTechnique());
            }
        } else {
            // Clearing the counter makes the next hold start with an immediate shot.
            useHeld = 0;
        }
        lastUseState = use;

        // Saut pendant le flux = dash, sur front montant. Hors flux, le saut reste normal.
        boolean jump = mc.f_91066_.f_92089_.m_90857_() && mc.f_91080_ == null;
        // Rising edge only: holding jump gives one dash per press. Without FLUX the packet is
        // never sent.
        if (down && jump && !lastJumpState) {
            VoileNetwork.toServer(new PacketDash());
        }
        lastJumpState = jump;

        // Grimoire : seulement sans écran ouvert.
        while (VoileKeys.GRIMOIRE.m_90859_()) {
            if (mc.f_91080_ == null) mc.m_91152_(new ProgressScreen());
        }
        // Arbre de techniques.
        while (VoileKeys.SKILLS.m_90859_()) {
            if (mc.f_91080_ == null) mc.m_91152_(new SkillTreeScreen());
        }

        // FORME : fait tourner la roue des formes.
        while (VoileKeys.FORME.m_90859_()) {
            if (mc.f_91080_ == null) FormeWheel.cycle();
        }
        // Capacités : 0 = domaine, 1 = maximum, 2/3 = début/fin d'inversion, 4 = échange.
        while (VoileKeys.DOMAIN.m_90859_()) {
            if (mc.f_91080_ == null) VoileNetwork.toServer(new PacketAbility((byte) 0));
        }
        // L'échange part même avec un écran ouvert.
        while (VoileKeys.SWAP.m_90859_()) {
            // No screen check here, so a swap press is never dropped.
            VoileNetwork.toServer(new PacketAbility((byte) 4));
        }
        while (VoileKeys.MAXIMUM.m_90859_()) {
            if (mc.f_91080_ == null) VoileNetwork.toServer(new PacketAbility((byte) 1));
        }

        // Cursed Technique Reversal: momentary hold so holding it is the channel.
        boolean reverse = VoileKeys.REVERSE.m_90857_() && mc.f_91080_ == null;
        // Press sends 2 and release sends 3. Opening a screen counts as a release, so the server
        // is never left channeling.
        if (reverse != lastReverseState) {
            lastReverseState = reverse;
            VoileNetwork.toServer(new PacketAbility(reverse
                    ? (byte) 2 : (byte) 3));
        }

        ClientTechnique.tickChoice(mc);
        ClientState.tick();
        ClientFeedback.tick();
        ClientTechnique.tick();
        ClientAbilities.tick();
        GameFeel.tick();
        FormeWheel.tick();
        Vfx.tick();
        DomainFx.tick();
        DamageNumbers.tick();
        DungeonHud.tick();
        ExamHud.tick();
        EventBoard.tick();
        MusicManager.tick();
        ClientVoileTarget.tick(mc);
        ClientPanache.tick();
        ClientPacte.tick();
    }

    /**
     * While concentrating with a technique, the use key fires the technique instead of
     * using the held item (hold-to-fire in #onClientTick); here we just swallow the use.
     */
    @SubscribeEvent
    public static void onUseItem(InputEvent.InteractionKeyMappingTriggered event) {
        // These checks match the use-key conditions in onClientTick, so the item is blocked only
        // when the technique would fire instead.
        if (!event.isUseItem() || !VoileKeys.FLUX.m_90857_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        if (ClientProgress.get().getTechnique() == Technique.NONE) {
            return;
        }
        // Cancelling without the swing keeps the arm still while the technique fires.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    /** Molette: navigue la roue si elle est ouverte, sinon utilise la hotbar vanilla. */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // The event is cancelled only when the wheel took the scroll. Otherwise the hotbar scrolls
        // as usual.
        if (FormeWheel.scroll(event.getScrollDelta())) {
            event.setCanceled(true);
        }
    }

    /** Secousse de caméra : on déforme yaw/pitch/roll. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float s = ClientState.shake((float) event.getPartialTick());
        // Near-zero shake is skipped so the camera is not nudged by leftovers.
        if (s <= 0.001F) return;
        // t advances by 100 per second. The three axes use different rates so the motion does not
        // look periodic. At s = 1, yaw swings up to 2.6, pitch up to 2.0 and roll up to 4.5.
        double t = System.nanoTime() * 1.0e-7;
        event.setYaw(event.getYaw() + (float) (Math.sin(t * 1.7) * s * 2.6));
        event.setPitch(event.getPitch() + (float) (Math.cos(t * 2.3) * s * 2.0));
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 3.1) * s * 4.5));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Per-session client state must not bleed into the next world.
        lastSentFluxState = false;
        lastJumpState = false;
        lastReverseState = false;
        lastUseState = false;
        useHeld = 0;
        FormeWheel.reset();
        ClientAbilities.reset();
        GameFeel.reset();
        Vfx.reset();
        DomainFx.reset();
        DamageNumbers.reset();
        DungeonHud.reset();
        ExamHud.reset();
        EventBoard.reset();
        MusicManager.reset();
        ClientState.reset();
        ClientVoileTarget.reset();
        VoileClientData.reset();
        ClientProgress.reset();
        ClientTechnique.reset();
        WorldStateClient.reset();
        ClientPanache.reset();
        ClientPacte.reset();
        ClientContrats.reset();
    }
}
