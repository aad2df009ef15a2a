// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

import java.util.UUID;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** The client: its player, level, open screen, options, HUD, renderers, sounds and window. */
public class Minecraft {
    /** GUI-scaled window size. */
    public static final int STANDIN_GUI_WIDTH = 854;
    public static final int STANDIN_GUI_HEIGHT = 480;

    private static final Minecraft INSTANCE = new Minecraft();

    /** player: the local player, null outside a world. */
    public LocalPlayer f_91074_;
    /** level: the client's level, null outside a world. */
    public ClientLevel f_91073_;
    /** font: the GUI font. */
    public final Font f_91062_ = new Font();
    /** options: the player's options and vanilla key mappings. */
    public final Options f_91066_ = new Options();
    /** gui: the in-game HUD. */
    public final Gui f_91065_ = new ForgeGui(this);
    /** gameRenderer: renders the world and owns the main camera. */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** screen: the open screen, or null. */
    public Screen f_91080_;

    private final Window window = new Window(STANDIN_GUI_WIDTH, STANDIN_GUI_HEIGHT);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(blockRenderer, f_91063_.m_109153_());
    private User user = new User("Player", UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()));
    private Entity cameraEntity;

    private Minecraft() {
    }

    /** getInstance(): the client. */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getSoundManager(): the sound manager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getWindow(): the game window. */
    public Window m_91268_() {
        return window;
    }

    /** renderBuffers(): the shared render buffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getEntityRenderDispatcher(): finds each entity's renderer. */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getUser(): the signed-in user. */
    public User m_91094_() {
        return user;
    }

    /** setScreen(screen): opens a screen (runs its init at the window's GUI size), or closes the open one with null. */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.standinInit(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getCameraEntity(): the entity the view is taken from (the player unless changed). */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    /** setCameraEntity(entity): takes the view from another entity. */
    public void m_91118_(Entity entity) {
        this.cameraEntity = entity;
    }

    /** Plain host helper: the block drawer. */
    public BlockRenderDispatcher standinBlockRenderer() {
        return blockRenderer;
    }
}
