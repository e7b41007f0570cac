// Stand-in for net.minecraft.client.gl.RenderPipelines (class_10799): the GUI snippets and pipeline, and a register that
// fails, as the game's shader compile does, when a pipeline's shader source is missing.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public class class_10799 {
    /** GUI snippet: POSITION_COLOR quads. */
    public static final RenderPipeline.Snippet field_56863 = RenderPipeline.builder()
            .withVertexShader(class_2960.method_60655("minecraft", "core/gui"))
            .withFragmentShader(class_2960.method_60655("minecraft", "core/gui"))
            .withVertexFormat(VertexFormat.builder()
                    .add("Position", VertexFormatElement.POSITION)
                    .add("Color", VertexFormatElement.COLOR)
                    .build(), VertexFormat.class_5596.field_27382)
            .buildSnippet();

    /** GUI textured snippet: POSITION_TEXTURE_COLOR quads. */
    public static final RenderPipeline.Snippet field_56864 = RenderPipeline.builder()
            .withVertexShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withFragmentShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withVertexFormat(VertexFormat.builder()
                    .add("Position", VertexFormatElement.POSITION)
                    .add("UV0", VertexFormatElement.UV0)
                    .add("Color", VertexFormatElement.COLOR)
                    .build(), VertexFormat.class_5596.field_27382)
            .buildSnippet();

    /** The GUI pipeline. */
    public static final RenderPipeline field_56879 = method_67887(RenderPipeline.builder(field_56863)
            .withLocation(class_2960.method_60655("minecraft", "pipeline/gui"))
            .build());

    public static RenderPipeline method_67887(RenderPipeline pipeline) {
        loadShader(pipeline.getVertexShader(), ".vsh");
        loadShader(pipeline.getFragmentShader(), ".fsh");
        return pipeline;
    }

    /**
     * The game's own shaders (namespace minecraft) are not part of the stand-in.
     */
    private static void loadShader(class_2960 shader, String extension) {
        String path = "assets/" + shader.namespace() + "/shaders/" + shader.path() + extension;
        if (!shader.namespace().equals("minecraft") && class_10799.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Couldn't find shader source " + path);
        }
    }
}
