/*
 * Checks the pipelines ExRenderPipelines registers and the helpers that append its extra vertex
 * elements. One test loads each pipeline's shader sources from the classpath and matches the
 * vertex format's attribute names against the vertex shader's inputs. The others build a single
 * vertex in a BufferBuilder and read the extra floats back through BuiltVertices. They also cover
 * a format that lacks an element and a consumer that is not a BufferBuilder.
 */
package io.github.miretor.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_4588;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.Test;

class ExRenderPipelinesTest {

    @Test
    void registersSixPipelinesWhoseShadersTakeTheirVertexFormat() throws IOException {
        List<RenderPipeline> pipelines = List.of(ExRenderPipelines.ROUNDED_RECT, ExRenderPipelines.SEGMENT,
                ExRenderPipelines.ROUNDED_RECT_TEX, ExRenderPipelines.ROUNDED_RECT_OUTLINE,
                ExRenderPipelines.ROUNDED_RECT_TEX_OUTLINE, ExRenderPipelines.FONT);
        // Each id must be in the miretor-rendering namespace, with the path at the same position
        // as its pipeline in the list above.
        List<String> names = List.of("rounded_rect", "segment", "rounded_rect_tex", "rounded_rect_outline",
                "rounded_rect_tex_outline", "font");
        for (int i = 0; i < pipelines.size(); i++) {
            RenderPipeline pipeline = pipelines.get(i);
            assertEquals(class_2960.method_60655("miretor-rendering", names.get(i)), pipeline.getLocation());
            String vertexShader = shaderSource(pipeline.getVertexShader(), ".vsh");
            for (String attribute : pipeline.getVertexFormat().getElementAttributeNames()) {
                // (?s) lets .* run across newlines, and \b stops the "in" from matching the tail
                // of a longer word, so each attribute must be declared as "in <type> <name>;".
                assertTrue(vertexShader.matches("(?s).*\\bin \\w+ " + attribute + ";.*"), names.get(i) + ": " + attribute);
            }
            // The fragment shader only has to mention fragColor somewhere in its source.
            assertTrue(shaderSource(pipeline.getFragmentShader(), ".fsh").contains("fragColor"));
        }

        // Rounding, Dimensions and OutlineWidth took ids that no element had.
        List<VertexFormatElement> elements = ExRenderPipelines.ROUNDED_RECT_TEX_OUTLINE.getVertexFormat().getElements();
        List<Integer> ids = elements.stream().map(VertexFormatElement::id).distinct().toList();
        // Six distinct ids across the format, so no two of its elements share one.
        assertEquals(6, ids.size());
        for (VertexFormatElement element : elements.subList(3, 6)) {
            // byId must hand back this very instance, which holds only if the element was
            // registered under its id.
            assertSame(element, VertexFormatElement.byId(element.id()));
            assertTrue(element.id() > VertexFormatElement.UV0.id());
        }
    }

    /**
     * Reads a shader from the assets/miretor-rendering/shaders folder on the test classpath; a
     * missing file fails the assertNotNull with the shader id in its message rather than reaching
     * readAllBytes on null.
     */
    private static String shaderSource(class_2960 shader, String extension) throws IOException {
        try (InputStream in = ExRenderPipelinesTest.class.getClassLoader()
                .getResourceAsStream("assets/miretor-rendering/shaders/" + shader.path() + extension)) {
            assertNotNull(in, shader + extension);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void extrasWriteTheirFloatsIntoTheCurrentVertexInStoredOrder() {
        VertexFormat format = ExRenderPipelines.ROUNDED_RECT_OUTLINE.getVertexFormat();
        class_287 builder = new class_287(format);
        // Starts the one vertex with its position and colour; the add calls that follow must fill
        // the remaining elements of this same vertex.
        builder.method_70815(new Matrix3x2f(), 1, 2).method_39415(0xFF000000);
        ExRenderPipelines.addRounding(builder, 1, 2, 3, 4);
        ExRenderPipelines.addDimensions(builder, 5, 6, 7, 8);
        ExRenderPipelines.addOutlineWidth(builder, 9);

        BuiltVertices vertices = new BuiltVertices(format, builder.vertices());
        // Parameters come as topLeft, bottomLeft, bottomRight, topRight and are stored from bottomRight on.
        assertArrayEquals(new float[] {3, 4, 2, 1}, vertices.floats(0, "Rounding"));
        assertArrayEquals(new float[] {5, 6, 7, 8}, vertices.floats(0, "Dimensions"));
        assertArrayEquals(new float[] {9}, vertices.floats(0, "OutlineWidth"));
    }

    @Test
    void extrasWriteNothingOutsideTheFormatAndRefuseOtherConsumers() {
        // The format this builder uses lacks OutlineWidth, so addOutlineWidth below finds nothing
        // to write.
        class_287 builder = new class_287(ExRenderPipelines.ROUNDED_RECT.getVertexFormat());
        builder.method_70815(new Matrix3x2f(), 1, 2).method_39415(0xFF000000);
        ExRenderPipelines.addRounding(builder, 1, 2, 3, 4);
        ExRenderPipelines.addDimensions(builder, 5, 6, 7, 8);
        // A heap copy of the bytes written so far; flip readies it, and ByteBuffer.equals compares
        // the remaining bytes, so any write by addOutlineWidth would make the buffers differ.
        ByteBuffer before = ByteBuffer.allocate(builder.vertices().remaining()).put(builder.vertices()).flip();
        ExRenderPipelines.addOutlineWidth(builder, 9);
        assertEquals(before, builder.vertices());

        // A consumer whose every method returns null; addDimensions has to refuse it with
        // IllegalArgumentException instead of carrying on.
        class_4588 notABufferBuilder = (class_4588) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {class_4588.class}, (proxy, method, args) -> null);
        assertThrows(IllegalArgumentException.class, () -> ExRenderPipelines.addDimensions(notABufferBuilder, 0, 0, 1, 1));
    }
}
