// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a pipeline's location, shaders and vertex layout.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_2960;

public class RenderPipeline {
    private final class_2960 location;
    private final class_2960 vertexShader;
    private final class_2960 fragmentShader;
    private final VertexFormat vertexFormat;
    private final VertexFormat.class_5596 vertexFormatMode;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.vertexFormat = builder.vertexFormat;
        this.vertexFormatMode = builder.vertexFormatMode;
    }

    /**
     * Each snippet overwrites the shaders and format, nulls included, so the last one wins; the
     * game's builder takes only what a snippet sets.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.withVertexShader(snippet.vertexShader()).withFragmentShader(snippet.fragmentShader())
                    .withVertexFormat(snippet.vertexFormat(), snippet.vertexFormatMode());
        }
        return builder;
    }

    public class_2960 getLocation() {
        return location;
    }

    public class_2960 getVertexShader() {
        return vertexShader;
    }

    public class_2960 getFragmentShader() {
        return fragmentShader;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.class_5596 getVertexFormatMode() {
        return vertexFormatMode;
    }

    public record Snippet(class_2960 vertexShader, class_2960 fragmentShader, VertexFormat vertexFormat,
                          VertexFormat.class_5596 vertexFormatMode) {
    }

    public static class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private VertexFormat vertexFormat;
        private VertexFormat.class_5596 vertexFormatMode;

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 vertexShader) {
            this.vertexShader = vertexShader;
            return this;
        }

        public Builder withFragmentShader(class_2960 fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.class_5596 vertexFormatMode) {
            this.vertexFormat = vertexFormat;
            this.vertexFormatMode = vertexFormatMode;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, vertexFormat, vertexFormatMode);
        }

        /**
         * No check here, while the game's build throws when the location, a shader or the vertex
         * format is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
