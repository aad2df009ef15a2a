// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Owns the main camera. Draws nothing. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();

    /** getPositionColorShader(): the shader for untextured coloured vertices. */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getMainCamera(): the camera the world is seen through. */
    public Camera m_109153_() {
        return mainCamera;
    }
}
