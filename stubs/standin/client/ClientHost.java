// Stand-in host (client part): drives frames, input and screens for the mod without the game.
package standin.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The client half of the host: the world entry of the local player, one frame of drawing, keys,
 * clicks and chat. Plain static methods, called by the host's loop and the launcher.
 */
public final class ClientHost {
    /** Keys held down and the client ticks they stay down. */
    private static final Map<KeyMapping, Integer> HELD = new LinkedHashMap<>();
    /** The text drawn in the last frame. */
    private static List<String> lastFrameText = List.of();
    /** Where chat lines go when no listener cancelled them (set by the host: hand them to the server). */
    private static Consumer<String> chatToServer = line -> { };

    private ClientHost() {
    }

    // ---- setup -------------------------------------------------------------------------------

    /** Fires RegisterKeyMappingsEvent and RegisterGuiOverlaysEvent (ids in the mod's namespace) on the mod bus. */
    public static void registerClient(IEventBus modBus, String modId) {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiOverlaysEvent(modId));
    }

    /** Sets where uncancelled chat lines go (the server's chat handling for this player). */
    public static void setChatToServer(Consumer<String> sink) {
        chatToServer = sink;
    }

    /** Enters a world: the client level and the local player become Minecraft's level and player and the view is the player's. */
    public static void joinWorld(ClientLevel level, LocalPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.m_91118_(player);
        if (level != null && player != null && !level.standinEntities().contains(player)) {
            level.standinEntities().add(player);
        }
    }

    /** Leaves the world: no level, player, screen or held keys. */
    public static void leaveWorld() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.m_91118_(null);
        releaseAll();
    }

    // ---- per tick ----------------------------------------------------------------------------

    /**
     * The client's own work for one tick; call once per client tick, after ClientTickEvent.
     * Ticks the open screen, client-only entities, playing sounds and the action bar, then counts
     * held keys down (a key pressed or held for N ticks is down for N ticks, released after).
     */
    public static void tickInput() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_86600_();
        }
        if (mc.f_91073_ != null) {
            mc.f_91073_.standinTickClientOnly();
        }
        mc.m_91106_().standinTick();
        mc.f_91065_.standinTick();
        // A number key picks that hotbar slot, on the client and (as the carried-item packet does) on the server.
        KeyMapping[] hotbar = mc.f_91066_.standinHotbar;
        for (int i = 0; i < hotbar.length; i++) {
            while (hotbar[i].m_90859_()) {
                if (mc.f_91074_ != null) {
                    mc.f_91074_.standinInventory().standinSelect(i);
                }
                if (standin.Host.player() != null) {
                    standin.Host.player().standinInventory().standinSelect(i);
                }
            }
        }
        while (mc.f_91066_.standinTogglePerspective.m_90859_()) {
            mc.f_91066_.standinThirdPerson = !mc.f_91066_.standinThirdPerson;
        }
        for (Map.Entry<KeyMapping, Integer> held : new ArrayList<>(HELD.entrySet())) {
            int left = held.getValue() - 1;
            if (left <= 0) {
                HELD.remove(held.getKey());
                held.getKey().m_7249_(false);
            } else {
                held.setValue(left);
            }
        }
    }

    // ---- one frame ---------------------------------------------------------------------------

    /**
     * Draws one frame: camera angles (ViewportEvent.ComputeCameraAngles), every entity in view
     * through its renderer (the camera entity itself only in third person), the level stages AFTER_PARTICLES
     * and AFTER_LEVEL, the hands (RenderHandEvent, first person only), every HUD overlay between
     * RenderGuiOverlayEvent.Pre and Post, then the open screen. Keeps the text drawn.
     */
    public static void frame(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics.standinNewFrame();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            renderLevel(mc, partialTick);
            GuiGraphics hud = new GuiGraphics();
            ((ForgeGui) mc.f_91065_).standinRender(hud, partialTick);
        }
        Screen screen = mc.f_91080_;
        if (screen != null) {
            screen.m_88315_(new GuiGraphics(), -1, -1, partialTick);
        }
        lastFrameText = GuiGraphics.standinFrameText();
    }

    private static void renderLevel(Minecraft mc, float partialTick) {
        Camera camera = mc.f_91063_.m_109153_();
        Entity viewer = mc.m_91288_();
        camera.standinSetup(viewer, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                camera.standinYaw(), camera.standinPitch(), camera.standinRoll());
        MinecraftForge.EVENT_BUS.post(angles);
        camera.standinSetAngles(angles.getYaw(), angles.getPitch(), angles.getRoll());

        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Frustum frustum = new Frustum();
        for (Entity entity : new ArrayList<>(mc.f_91073_.standinEntities())) {
            if (entity == viewer && !mc.f_91066_.standinThirdPerson || entity.m_213877_()) {
                continue;
            }
            EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
            if (!renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
                continue;
            }
            double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick - cam.f_82479_;
            double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick - cam.f_82480_;
            double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick - cam.f_82481_;
            float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
            PoseStack pose = new PoseStack();
            pose.m_85837_(x, y, z);
            renderer.m_7392_(entity, yaw, partialTick, pose, buffers, renderer.standinPackedLight(entity));
            if (pose.standinDepth() != 0) {
                throw new IllegalStateException("Pose stack not empty after rendering " + entity + " with " + renderer.getClass().getName());
            }
        }
        buffers.m_109911_();

        PoseStack levelPose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, levelPose, partialTick, camera));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, levelPose, partialTick, camera));
        if (levelPose.standinDepth() != 0) {
            throw new IllegalStateException("Pose stack not empty after the level stages");
        }
        if (viewer == mc.f_91074_) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent());
        }
    }

    /** The text drawn in the last frame (one string a line), then the open screen's class name. */
    public static String screenText() {
        Minecraft mc = Minecraft.m_91087_();
        StringBuilder sb = new StringBuilder();
        // A string drawn again in the same frame (an overlay drawn on every overlay event) is listed once.
        for (String line : new java.util.LinkedHashSet<>(lastFrameText)) {
            sb.append(line).append('\n');
        }
        sb.append("screen: ").append(mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getName());
        return sb.toString();
    }

    /** The strings drawn in the last frame. */
    public static List<String> lastFrameText() {
        return lastFrameText;
    }

    // ---- input -------------------------------------------------------------------------------

    /**
     * One key press. With a screen open the key goes to the screen (keyPressed); otherwise to the
     * key mapping found by name or default key (a pending click, down until the next tickInput).
     * False when nothing took it.
     */
    public static boolean pressKey(String nameOrLetter) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            int code = keyCode(nameOrLetter);
            KeyMapping mapping = findKey(nameOrLetter);
            if (code == GLFW.GLFW_KEY_UNKNOWN && mapping != null) {
                code = mapping.standinDefaultKey();
            }
            return code != GLFW.GLFW_KEY_UNKNOWN && mc.f_91080_.m_7933_(code, 0, 0);
        }
        return holdKey(nameOrLetter, 1, true);
    }

    /** Holds a key mapping down for that many client ticks (one click when it goes down). */
    public static void holdKey(String nameOrLetter, int ticks) {
        holdKey(nameOrLetter, Math.max(1, ticks), true);
    }

    private static boolean holdKey(String nameOrLetter, int ticks, boolean click) {
        KeyMapping mapping = findKey(nameOrLetter);
        if (mapping == null) {
            return false;
        }
        if (click) {
            mapping.standinPress();
        }
        HELD.merge(mapping, ticks, Math::max);
        return true;
    }

    /** Releases every held key. */
    public static void releaseAll() {
        for (KeyMapping mapping : HELD.keySet()) {
            mapping.m_7249_(false);
        }
        HELD.clear();
    }

    /** Every key mapping: the vanilla ones, then those the mod registered. */
    public static List<KeyMapping> allKeys() {
        List<KeyMapping> all = new ArrayList<>(Minecraft.m_91087_().f_91066_.standinKeys());
        all.addAll(RegisterKeyMappingsEvent.standinRegistered());
        return all;
    }

    /** Finds a key mapping by full name, by the last part of its name, or by its default key (letter or key name); null if none. */
    public static KeyMapping findKey(String nameOrLetter) {
        List<KeyMapping> all = allKeys();
        String want = nameOrLetter.trim();
        for (KeyMapping k : all) {
            if (k.standinName().equalsIgnoreCase(want)) {
                return k;
            }
        }
        for (KeyMapping k : all) {
            String name = k.standinName();
            if (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase(want)) {
                return k;
            }
        }
        int code = keyCode(want);
        if (code != GLFW.GLFW_KEY_UNKNOWN) {
            // Mod mappings first: they are what a run usually means by a letter.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).standinDefaultKey() == code) {
                    return all.get(i);
                }
            }
        }
        return null;
    }

    /** The GLFW key code of a single letter or digit, or of a few key names (ESC, ENTER, SPACE, TAB, SHIFT, CTRL). */
    public static int keyCode(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.length() == 1) {
            char c = n.charAt(0);
            if (c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                return c; // GLFW letter and digit codes are their ASCII codes
            }
        }
        return switch (n) {
            case "ESC", "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER", "RETURN" -> GLFW.GLFW_KEY_ENTER;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SHIFT", "LSHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "CTRL", "LCTRL", "CONTROL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }

    /** A left click at GUI coordinates, handed to the open screen; false when no screen took it. */
    public static boolean click(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen != null && screen.m_6375_(x, y, 0);
    }

    /** A chat line from the player: fires ClientChatEvent; when not cancelled the line goes to the server. */
    public static void chat(String text) {
        ClientChatEvent event = new ClientChatEvent(text);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            chatToServer.accept(event.getMessage());
        }
    }
}
