// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (not the game's code): a named vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String names;

    VertexFormat(String... names) { this.names = String.join(",", names); }

    @Override public String toString() { return names; }

    public enum Mode { TRIANGLES, QUADS }
}
