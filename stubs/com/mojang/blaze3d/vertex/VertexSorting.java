// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

/** How translucent quads are sorted; only named here. */
public interface VertexSorting {
    /** ORTHOGRAPHIC_Z: sorting by depth along z, for an orthographic projection. */
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
