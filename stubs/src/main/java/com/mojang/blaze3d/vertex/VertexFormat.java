// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (not the game's code): a vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { TRIANGLES, QUADS }
}
