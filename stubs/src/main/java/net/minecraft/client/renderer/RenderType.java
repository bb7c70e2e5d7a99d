// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (not the game's code): a batch kind with its vertex layout.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType GUI = new RenderType(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(VertexFormat format, VertexFormat.Mode mode) { this.format = format; this.mode = mode; }

    public static RenderType gui() { return GUI; }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }
}
