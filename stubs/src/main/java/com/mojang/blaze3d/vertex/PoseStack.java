// Stand-in for Mojang Blaze3D (not the real library): a stack of 2D/3D transforms (translation and scale only).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Each pose keeps only a translation and a per-axis scale, unlike Minecraft's PoseStack, whose
 * poses hold a 4x4 matrix and a normal matrix and so can also rotate.
 */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose());
    }

    public void pushPose() {
        stack.addLast(stack.getLast().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.removeLast();
    }

    public void translate(float x, float y, float z) {
        Pose p = stack.getLast();
        p.tx += p.sx * x;
        p.ty += p.sy * y;
        p.tz += p.sz * z;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.getLast();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    public Pose last() {
        return stack.getLast();
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    /** One transform: a point p maps to translation + scale * p. */
    public static final class Pose {
        private float tx;
        private float ty;
        private float tz;
        private float sx = 1f;
        private float sy = 1f;
        private float sz = 1f;

        Pose copy() {
            Pose p = new Pose();
            p.tx = tx;
            p.ty = ty;
            p.tz = tz;
            p.sx = sx;
            p.sy = sy;
            p.sz = sz;
            return p;
        }

        public float transformX(float x) {
            return tx + sx * x;
        }

        public float transformY(float y) {
            return ty + sy * y;
        }

        public float translateX() {
            return tx;
        }

        public float translateY() {
            return ty;
        }

        public float scaleX() {
            return sx;
        }

        public float scaleY() {
            return sy;
        }

        @Override
        public String toString() {
            return "Pose[translate=(" + tx + "," + ty + "," + tz + "), scale=(" + sx + "," + sy + "," + sz + ")]";
        }
    }
}
