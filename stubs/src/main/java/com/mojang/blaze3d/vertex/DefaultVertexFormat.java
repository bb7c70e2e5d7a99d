// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat (not the game's code): the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_TEX = new VertexFormat();
}
