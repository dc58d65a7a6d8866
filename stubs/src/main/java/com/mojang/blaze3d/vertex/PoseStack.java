// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Transforms for drawing: a stack of poses (translation and turn about Y). */
public class PoseStack {
    public record Pose(double x, double y, double z, float yRot) { }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0, 0));
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x() + x, p.y() + y, p.z() + z, p.yRot()));
    }

    public void rotateY(float radians) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x(), p.y(), p.z(), p.yRot() + radians));
    }

    public Pose last() {
        return poses.peek();
    }
}
