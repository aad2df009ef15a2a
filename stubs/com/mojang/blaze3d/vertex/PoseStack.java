// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transform matrices; the matrices are really computed. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /** pushPose(): saves the current transform. */
    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    /** popPose(): restores the transform saved by the matching push. */
    public void m_85849_() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack popped more than pushed");
        }
        stack.removeLast();
    }

    /** translate(x, y, z): moves the current transform. */
    public void m_85837_(double x, double y, double z) {
        stack.getLast().pose.translate((float) x, (float) y, (float) z);
    }

    /** translate(x, y, z) with float offsets. */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** scale(x, y, z): scales the current transform. */
    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    /** mulPose(rotation): rotates the current transform. */
    public void m_252781_(Quaternionf rotation) {
        stack.getLast().pose.rotate(rotation);
    }

    /** last(): the current (top) pose. */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** Plain host helper: how many pushes are open (0 when balanced). */
    public int standinDepth() {
        return stack.size() - 1;
    }

    /** One entry of the stack. */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose(): the position transform matrix. */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
