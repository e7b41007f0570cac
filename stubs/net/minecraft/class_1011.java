// Stand-in for net.minecraft.client.texture.NativeImage (class_1011): width x height x channels bytes of native memory,
// freed on close.
package net.minecraft;

import org.lwjgl.system.MemoryUtil;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private long pointer;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pointer = MemoryUtil.nmemAlloc((long) width * height * format.channels);
    }

    /** The pixels' address; 0 once closed. */
    public long method_67769() {
        return pointer;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
        MemoryUtil.nmemFree(pointer);
        pointer = 0;
    }

    /** Pixel format; LUMINANCE (field_4998) has one channel. */
    public enum class_1012 {
        field_4998(1);

        private final int channels;

        class_1012(int channels) {
            this.channels = channels;
        }
    }
}
