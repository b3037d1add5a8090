// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client: local player, its level, the open screen, options, font and HUD. There is no
 * window: the stand-in hooks {@link #runTick()}, {@link #mouseMoved}, {@link #mouseClicked} and
 * {@link #keyPressed} play the part of the game loop and the input callbacks.
 */
public class Minecraft
{
    /** Stand-in: size of the GUI in scaled pixels (an 854 x 480 window at GUI scale 1). */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();

    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private Overlay overlay;
    private double mouseX;
    private double mouseY;

    /** Stand-in: what the last frame drew (HUD overlays, then the screen). */
    public GuiGraphics lastFrame = new GuiGraphics();

    private Minecraft()
    {
        this.f_91065_ = new ForgeGui(this);
    }

    /** getInstance() */
    public static Minecraft m_91087_()
    {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** setScreen(screen): every key mapping is released, the new screen sized and initialised. */
    public void m_91152_(Screen screen)
    {
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** getSoundManager() */
    public SoundManager m_91106_()
    {
        return soundManager;
    }

    /** getMusicManager() */
    public MusicManager m_91397_()
    {
        return musicManager;
    }

    /** renderBuffers() */
    public RenderBuffers m_91269_()
    {
        return renderBuffers;
    }

    /** getBlockRenderer() */
    public BlockRenderDispatcher m_91289_()
    {
        return blockRenderer;
    }

    /** getOverlay() */
    public Overlay m_91265_()
    {
        return overlay;
    }

    /** isPaused(): a pausing screen is open (single player). */
    public boolean m_91104_()
    {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /** getFrameTime(): partial tick of the frame; frames here fall on whole ticks. */
    public float m_91296_()
    {
        return 0.0f;
    }

    /**
     * Stand-in hook: the client enters the world as this server player's account: a ClientLevel
     * showing the player's level and a LocalPlayer following the player. It then reads the mod
     * packets the server sent this player before it joined (login syncs).
     */
    public void joinWorld(Player serverPlayer)
    {
        this.f_91073_ = new ClientLevel(serverPlayer.m_9236_());
        this.f_91074_ = new LocalPlayer(f_91073_, serverPlayer);
        if (serverPlayer instanceof ServerPlayer sp && sp.f_8906_ != null && sp.f_8906_.pending != null) {
            List<Runnable> sentBefore = sp.f_8906_.pending;
            sp.f_8906_.pending = null;
            sentBefore.forEach(Runnable::run);
        }
    }

    /** Stand-in hook: the client leaves its world (posts ClientPlayerNetworkEvent.LoggingOut). */
    public void leaveWorld()
    {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        }
        f_91073_ = null;
        f_91074_ = null;
        m_91152_(null);
    }

    /**
     * Stand-in hook: one client tick, then one frame. The local player first follows its server
     * player (as the integrated server's updates would). The tick posts ClientTickEvent START, ticks
     * the HUD and the screen, turns attack-key clicks into attacks ({@link #startAttack()}) and
     * use-key clicks into InteractionKeyMappingTriggered events, then posts ClientTickEvent END. The
     * frame is {@link #renderFrame()}.
     */
    public void runTick()
    {
        followServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91065_.m_193832_();
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (f_91074_ != null) {
            f_91074_.f_19797_++;
            while (f_91080_ == null && f_91066_.f_92096_.m_90859_()) {
                startAttack();
            }
            while (f_91080_ == null && f_91066_.f_92095_.m_90859_()) {
                MinecraftForge.EVENT_BUS.post(
                        new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, InteractionHand.MAIN_HAND));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderFrame();
    }

    /** Stand-in hook: the integrated server's player of the local player's account, or null. */
    public ServerPlayer serverPlayer()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null || f_91074_ == null ? null : server.m_6846_().m_11259_(f_91074_.m_20148_());
    }

    /**
     * startAttack(): posts InteractionKeyMappingTriggered for the attack key; unless it is canceled,
     * the server player attacks the entity under the crosshair (as the attack packet would have it).
     * The arm swings unless a canceling listener said not to.
     */
    private void startAttack()
    {
        InputEvent.InteractionKeyMappingTriggered event =
                new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        Player attacker = serverPlayer();
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand() && attacker != null) {
                attacker.m_6674_(InteractionHand.MAIN_HAND);
            }
            return;
        }
        if (attacker == null) {
            return;
        }
        Entity target = crosshairEntity(attacker);
        if (target != null) {
            attacker.m_5706_(target);
        }
        attacker.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * GameRenderer.pick: the nearest pickable entity along the player's gaze within its entity reach,
     * unless a block is hit first; null when there is none.
     */
    private static Entity crosshairEntity(Player player)
    {
        double reach = player.m_21133_(ForgeMod.ENTITY_REACH.get());
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        BlockHitResult block = player.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        AABB box = player.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, box,
                entity -> !entity.m_5833_() && entity.m_6087_(), reach * reach);
        return hit == null ? null : hit.m_82443_();
    }

    /** The local player follows its server player, into the server player's level if it changed. */
    private void followServer()
    {
        if (f_91074_ == null || f_91073_ == null) {
            return;
        }
        Player serverPlayer = serverPlayer();
        if (serverPlayer == null) {
            return;
        }
        if (serverPlayer.m_9236_() != f_91073_.serverLevel()) {
            f_91073_ = new ClientLevel(serverPlayer.m_9236_());
            f_91074_.setLevel(f_91073_);
        }
        f_91074_.follow(serverPlayer);
    }

    /**
     * Stand-in hook: one frame. In a world: the viewport events, the world stages
     * (RenderLevelStageEvent) and, unless the HUD is hidden, the boss bars, every registered overlay
     * in drawing order and the title. Then the open screen and ScreenEvent.Render.Post. Text drawn is kept in
     * {@link #lastFrame}.
     */
    public GuiGraphics renderFrame()
    {
        GuiGraphics graphics = new GuiGraphics();
        float partialTick = m_91296_();
        if (f_91073_ != null && f_91074_ != null) {
            Camera camera = f_91063_.m_109153_();
            camera.setup(f_91074_);
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                    f_91074_.m_146908_(), f_91074_.m_146909_(), 0.0f));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, partialTick, 70.0));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.75f, 0.85f, 1.0f));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, 0.0f, 192.0f));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), partialTick, camera));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), partialTick, camera));
            if (!f_91066_.f_92062_) {
                // The boss bars first: the mod's overlays are drawn over them.
                f_91065_.renderBossBars(graphics, GUI_WIDTH);
                for (RegisterGuiOverlaysEvent.Entry entry : RegisterGuiOverlaysEvent.overlays()) {
                    entry.overlay().render((ForgeGui) f_91065_, graphics, partialTick, GUI_WIDTH, GUI_HEIGHT);
                }
                f_91065_.renderTitle(graphics, GUI_WIDTH, GUI_HEIGHT);
            }
        }
        if (f_91080_ != null) {
            Screen screen = f_91080_;
            screen.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.Render.Post(screen, graphics, (int) mouseX, (int) mouseY, partialTick));
        }
        lastFrame = graphics;
        return graphics;
    }

    /** Stand-in hook: the mouse moves to (x, y) in GUI pixels. */
    public void mouseMoved(double x, double y)
    {
        mouseX = x;
        mouseY = y;
    }

    /**
     * Stand-in hook: a mouse click at (x, y) on the open screen. ScreenEvent.MouseButtonPressed.Pre
     * is posted and, unless canceled, the screen gets mouseClicked, then mouseReleased.
     */
    public void mouseClicked(double x, double y, int button)
    {
        mouseMoved(x, y);
        Screen screen = f_91080_;
        if (screen == null) {
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) {
            screen.m_6375_(x, y, button);
        }
        if (f_91080_ == screen) {
            screen.m_6348_(x, y, button);
        }
    }

    /** Stand-in hook: a key typed while a screen is open (Escape closes most screens). */
    public void keyPressed(int keyCode)
    {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
        }
    }
}
