// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

/** One named piece of render state; its setup and clear steps are never run (nothing is drawn). */
public class RenderStateShard {
    /** A shader shard for the energy quads (position and colour, no texture). */
    protected static final RenderStateShard f_173104_ = new RenderStateShard("position_color_shader", () -> { }, () -> { });
    /** A transparency shard that adds colour (additive blending). */
    protected static final RenderStateShard f_110135_ = new RenderStateShard("additive_transparency", () -> { }, () -> { });
    /** A transparency shard for the local distortion quads. */
    protected static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency", () -> { }, () -> { });
    /** A cull shard: back faces are not culled. */
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", () -> { }, () -> { });
    /** A lightmap shard: the light map is applied. */
    protected static final RenderStateShard f_110153_ = new RenderStateShard("lightmap", () -> { }, () -> { });
    /** A write-mask shard: colour is written, depth is not. */
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", () -> { }, () -> { });

    protected final String name;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
