// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: named elements at their byte offsets in a vertex.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final List<String> names;
    private final int[] offsetsByElement = new int[VertexFormatElement.MAX_COUNT];
    private final int vertexSize;

    private VertexFormat(List<VertexFormatElement> elements, List<String> names) {
        this.elements = List.copyOf(elements);
        this.names = List.copyOf(names);
        Arrays.fill(offsetsByElement, -1);
        int offset = 0;
        for (VertexFormatElement element : elements) {
            offsetsByElement[element.id()] = offset;
            offset += element.byteSize();
        }
        this.vertexSize = offset;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public List<String> getElementAttributeNames() {
        return names;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /**
     * -1 when the format has no such element.
     */
    public int getOffset(VertexFormatElement element) {
        return offsetsByElement[element.id()];
    }

    /** Draw mode; only QUADS is used. */
    public enum class_5596 {
        /**
         * The game's draw mode enum also has line and triangle modes, each with its own vertex
         * counts.
         */
        field_27382
    }

    public static class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();
        private final List<String> names = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) {
            elements.add(element);
            names.add(name);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements, names);
        }
    }
}
