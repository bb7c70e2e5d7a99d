// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (not the game's code): a named vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { TRIANGLES, QUADS }
}
