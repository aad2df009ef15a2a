// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named way of drawing (format, mode, state shards). Draws nothing; kept by name. */
public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state): a render type from composite state. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name + state, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    /** entityTranslucent(texture): the render type for an entity texture drawn with transparency. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent[" + texture + "]", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 256, true, true, () -> { }, () -> { });
    }

    /** The set of state shards a render type is built from. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        /** builder(): starts an empty composite state. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return shards.toString();
        }
    }

    /** Collects state shards. */
    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> shards = new ArrayList<>();

        private CompositeStateBuilder add(RenderStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** setShaderState(shard). */
        public CompositeStateBuilder m_173292_(RenderStateShard shader) {
            return add(shader);
        }

        /** setTransparencyState(shard). */
        public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
            return add(transparency);
        }

        /** setCullState(shard). */
        public CompositeStateBuilder m_110661_(RenderStateShard cull) {
            return add(cull);
        }

        /** setLightmapState(shard). */
        public CompositeStateBuilder m_110671_(RenderStateShard lightmap) {
            return add(lightmap);
        }

        /** setWriteMaskState(shard). */
        public CompositeStateBuilder m_110687_(RenderStateShard writeMask) {
            return add(writeMask);
        }

        /** createCompositeState(outline): the finished state; the flag says whether it can draw an outline. */
        public CompositeState m_110691_(boolean outline) {
            return new CompositeState(List.copyOf(shards));
        }
    }
}
