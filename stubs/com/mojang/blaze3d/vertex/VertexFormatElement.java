// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormatElement: vertex elements by id, with their sizes.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    public static final int MAX_COUNT = 32;
    private static final VertexFormatElement[] BY_ID = new VertexFormatElement[MAX_COUNT];

    /**
     * The game registers more elements than these three, such as UV1, UV2 and NORMAL, and has more
     * types.
     */
    public static final VertexFormatElement POSITION = register(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = register(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = register(2, 0, Type.FLOAT, Usage.UV, 2);

    public static VertexFormatElement register(int id, int index, Type type, Usage usage, int count) {
        if (BY_ID[id] != null) {
            throw new IllegalArgumentException("Duplicate element registration for: " + id);
        }
        return BY_ID[id] = new VertexFormatElement(id, index, type, usage, count);
    }

    public static VertexFormatElement byId(int id) {
        return BY_ID[id];
    }

    public int byteSize() {
        return type.size * count;
    }

    public enum Type {
        FLOAT(4),
        UBYTE(1);

        private final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION,
        COLOR,
        UV,
        GENERIC
    }
}
