// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraft.sounds.SoundSource;

/** The player's options: the vanilla key mappings, mouse sensitivity and sound volumes. */
public class Options {
    /** keyUp: walk forward. */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    /** keyLeft: strafe left. */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    /** keyDown: walk backward. */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    /** keyRight: strafe right. */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    /** keyJump: jump. */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    /** keyShift: sneak. */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** keySprint: sprint. */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    /** keyInventory: open the inventory. */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    /** keySwapOffhand: swap the items in the two hands. */
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory");
    /** keyDrop: drop the held item. */
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory");
    /** keyUse: use the held item (right mouse button). */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    /** keyAttack: attack (left mouse button). */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    /** keyPickItem: pick the block looked at (middle mouse button). */
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");

    /** Stand-in: the hotbar keys "key.hotbar.1".."key.hotbar.9" (default keys 1-9); the client's input step selects the slot. */
    public final KeyMapping[] standinHotbar = new KeyMapping[9];

    {
        for (int i = 0; i < standinHotbar.length; i++) {
            standinHotbar[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }

    /** Plain host key: F5 switches between first- and third-person view. */
    public final KeyMapping standinTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");
    /** Plain host state: the view is taken from behind the camera entity, which is then drawn too. */
    public boolean standinThirdPerson;

    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5D);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    /** sensitivity(): the mouse sensitivity option. */
    public OptionInstance<Double> m_231964_() {
        return sensitivity;
    }

    /** getSoundSourceVolume(category): the player's volume setting for a sound category. */
    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    /** Plain host helper: the vanilla key mappings. */
    public List<KeyMapping> standinKeys() {
        List<KeyMapping> keys = new ArrayList<>(List.of(f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_,
                f_92092_, f_92093_, f_92094_, f_92095_, f_92096_, f_92097_, standinTogglePerspective));
        keys.addAll(List.of(standinHotbar));
        return keys;
    }
}
