// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (not the game's code): one open vertex buffer per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        /** Stand-in constructor (the game builds this from byte buffers). */
        public BufferSource() {}

        @Override public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        /** Hands every open batch to BufferUploader (which draws nothing in the stand-in). */
        public void endBatch() {
            for (BufferBuilder builder : open.values()) {
                MeshData mesh = builder.build();
                if (mesh != null) BufferUploader.drawWithShader(mesh);
            }
            open.clear();
        }
    }
}
