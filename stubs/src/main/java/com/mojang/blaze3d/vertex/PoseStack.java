// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack (not the game's code): a stack of live transform matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f())); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }

    /** Each push adds a new Pose object, so callers may compare last() by identity. */
    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose))); }

    public void popPose() { poses.removeLast(); }

    public Pose last() { return poses.getLast(); }

    /** True when only the root pose is left. */
    public boolean clear() { return poses.size() == 1; }

    public void setIdentity() { last().pose.identity(); }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
