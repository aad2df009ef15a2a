// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.texture;

/** Packed overlay values. */
public final class OverlayTexture {
    /** NO_OVERLAY: the packed overlay meaning no hurt tint and no white flash. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
