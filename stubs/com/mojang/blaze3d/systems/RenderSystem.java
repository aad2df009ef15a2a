// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state calls. Nothing is drawn; only the projection matrix is kept so it can be read back. */
public final class RenderSystem {
    private static Matrix4f projection = new Matrix4f();

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = matrix;
    }
}
