// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData (not the game's code): the vertices one BufferBuilder collected.
package com.mojang.blaze3d.vertex;

/** vertices holds, per vertex, x y z (after the pose), r g b a (0-255) and u v. */
public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount, float[] vertices) implements AutoCloseable {
    public static final int STRIDE = 9;

    @Override public void close() {}
}
