// Stand-in for the host (Minecraft 1.21.4): buffers per render type; the stand-in keeps the vertices it is given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

        @Override
        public Recorder getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new Recorder());
        }

        public List<Vertex> vertices(RenderType type) {
            Recorder r = buffers.get(type);
            return r == null ? List.of() : r.vertices;
        }
    }

    record Vertex(float x, float y, float z, float r, float g, float b, float a) {
    }

    class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z;
        private boolean pending;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // A vertex given no color is stored as white when the next one starts; the real
            // BufferBuilder rejects a vertex that is missing a required element.
            flush(1, 1, 1, 1);
            this.x = x;
            this.y = y;
            this.z = z;
            pending = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(float r, float g, float b, float a) {
            flush(r, g, b, a);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float nx, float ny, float nz) {
            return this;
        }

        private void flush(float r, float g, float b, float a) {
            if (!pending) return;
            vertices.add(new Vertex(x, y, z, r, g, b, a));
            pending = false;
        }
    }
}
