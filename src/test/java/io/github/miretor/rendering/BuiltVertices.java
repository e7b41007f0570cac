package io.github.miretor.rendering;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.ByteBuffer;

import net.minecraft.class_11244;
import net.minecraft.class_287;

/**
 * Vertices read back from a BufferBuilder, as the game's GUI renderer builds a submitted element.
 */
public record BuiltVertices(VertexFormat format, ByteBuffer data) {

    public static BuiltVertices of(class_11244 element) {
        VertexFormat format = element.comp_4055().getVertexFormat();
        class_287 builder = new class_287(format);
        element.method_70917(builder);
        return new BuiltVertices(format, builder.vertices());
    }

    public int count() {
        return data.remaining() / format.getVertexSize();
    }

    /**
     * The floats of the element the format names so, in one vertex.
     */
    public float[] floats(int vertex, String name) {
        VertexFormatElement element = format.getElements().get(format.getElementAttributeNames().indexOf(name));
        float[] values = new float[element.count()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.getFloat(vertex * format.getVertexSize() + format.getOffset(element) + 4 * i);
        }
        return values;
    }

    /**
     * The colour of one vertex as 0xAARRGGBB.
     */
    public int color(int vertex) {
        int at = vertex * format.getVertexSize() + format.getOffset(VertexFormatElement.COLOR);
        return (data.get(at + 3) & 0xFF) << 24 | (data.get(at) & 0xFF) << 16 | (data.get(at + 1) & 0xFF) << 8
                | data.get(at + 2) & 0xFF;
    }
}
