// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

/** The vertex layouts the code names. */
public final class DefaultVertexFormat {
    /** POSITION_COLOR: position and colour per vertex (the untextured coloured quads). */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
