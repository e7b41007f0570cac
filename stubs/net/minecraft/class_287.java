// Stand-in for net.minecraft.client.render.BufferBuilder (class_287): writes vertices into native memory in its format's
// layout. No mixin is applied here, so it plays the BufferBuilderAccessor mixin itself: begin calls method_60798.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import io.github.miretor.rendering.mixin.BufferBuilderAccessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;
import org.lwjgl.system.MemoryUtil;

public class class_287 implements class_4588, BufferBuilderAccessor {
    private final VertexFormat format;
    private final int vertexSize;
    private ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
    private int vertexCount;
    private long vertexPointer = -1;
    /** Bits, by element id, of the current vertex's elements that are not written yet. */
    private int missingElements;

    public class_287(VertexFormat format) {
        this.format = format;
        this.vertexSize = format.getVertexSize();
    }

    private void endVertex() {
        if (missingElements != 0) {
            throw new IllegalStateException("Missing elements in vertex: " + format.getElements().stream()
                    .filter(element -> (missingElements & 1 << element.id()) != 0).toList());
        }
    }

    private void beginVertex() {
        endVertex();
        int used = vertexCount * vertexSize;
        if (used + vertexSize > buffer.capacity()) {
            ByteBuffer grown = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, used + vertexSize));
            MemoryUtil.memCopy(MemoryUtil.memAddress(buffer), MemoryUtil.memAddress(grown), used);
            buffer = grown;
        }
        vertexPointer = MemoryUtil.memAddress(buffer) + used;
        vertexCount++;
        for (VertexFormatElement element : format.getElements()) {
            missingElements |= 1 << element.id();
        }
    }

    /**
     * The address of the element in the current vertex, or -1 when the format lacks it or it is written already.
     */
    private long method_60798(VertexFormatElement element) {
        int bit = 1 << element.id();
        if ((missingElements & bit) == 0) {
            return -1;
        }
        missingElements &= ~bit;
        return vertexPointer + format.getOffset(element);
    }

    @Override
    public long begin(VertexFormatElement element) {
        return method_60798(element);
    }

    @Override
    public class_4588 method_70815(Matrix3x2fc pose, float x, float y) {
        beginVertex();
        Vector2f position = pose.transformPosition(x, y, new Vector2f());
        long address = method_60798(VertexFormatElement.POSITION);
        MemoryUtil.memPutFloat(address, position.x);
        MemoryUtil.memPutFloat(address + 4, position.y);
        MemoryUtil.memPutFloat(address + 8, 0.0f);
        return this;
    }

    /** Color is stored as the bytes R, G, B, A. */
    @Override
    public class_4588 method_39415(int argb) {
        long address = method_60798(VertexFormatElement.COLOR);
        if (address != -1) {
            MemoryUtil.memPutByte(address, (byte) (argb >> 16));
            MemoryUtil.memPutByte(address + 1, (byte) (argb >> 8));
            MemoryUtil.memPutByte(address + 2, (byte) argb);
            MemoryUtil.memPutByte(address + 3, (byte) (argb >>> 24));
        }
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        long address = method_60798(VertexFormatElement.UV0);
        if (address != -1) {
            MemoryUtil.memPutFloat(address, u);
            MemoryUtil.memPutFloat(address + 4, v);
        }
        return this;
    }

    /**
     * Not a game member: lets tests and the example read back what was built. Finishes the current vertex and returns
     * all vertices, getVertexSize() bytes each, in native byte order.
     */
    public ByteBuffer vertices() {
        endVertex();
        return buffer.slice(0, vertexCount * vertexSize).order(ByteOrder.nativeOrder());
    }
}
