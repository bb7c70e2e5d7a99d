// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader (not the game's code): takes meshes; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** The stand-in does not rasterize: the mesh is accepted and dropped. */
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
