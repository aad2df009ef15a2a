// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices and draws nothing; every step hands itself back. */
public interface VertexConsumer {
    /** vertex(matrix, x, y, z): starts a vertex at the position transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** color(r, g, b, a): the vertex colour, each part 0..1. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    /** uv(u, v): the vertex texture coordinates. */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** overlayCoords(packed): the packed overlay (hurt/flash) coordinates. */
    default VertexConsumer m_86008_(int packedOverlay) {
        return this;
    }

    /** uv2(packed): the packed light value. */
    default VertexConsumer m_85969_(int packedLight) {
        return this;
    }

    /** normal(x, y, z): the vertex normal. */
    default VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    /** endVertex(): finishes the current vertex. */
    default void m_5752_() {
    }
}
