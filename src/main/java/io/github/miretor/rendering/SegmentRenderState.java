/*
 * Packages a quad whose only rounded corner is the one at (x0,y0) as a GUI render state for the
 * SEGMENT pipeline. DrawUtil.fillSegment builds it with a copy of the current pose and the current
 * scissor area. Reversed coordinates are allowed: the vertex-building method picks one of four
 * emission orders from how the spans compare. Each helper still writes the same corner with its
 * own color and offset.
 */
package io.github.miretor.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

@ApiStatus.Internal
public record SegmentRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose, float x0,
                                 float y0, float x1, float y1, int col1, int col2, int col3, int col4, float radius,
                                 @Nullable class_8030 scissorArea,
                                 @Nullable class_8030 bounds) implements class_11244 {

    public SegmentRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose, float x0, float y0,
                              float x1, float y1, int col1, int col2, int col3, int col4, float radius,
                              @Nullable class_8030 scissorArea) {
        // Fills bounds from the corners, pose and scissor area, in the same way as the rounded
        // rectangle state.
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, col1, col2, col3, col4, radius, scissorArea,
                DrawUtil.getBounds(x0, y0, x1, y1, pose, scissorArea));
    }

    @Override
    public void method_70917(@NotNull class_4588 vertexConsumer) {

        // Width and height go negative when a span is reversed, and they are passed unchanged into
        // every vertex's dimensions.
        float width = x1() - x0();
        float height = y1() - y0();

        if (x0() <= x1() && y0() <= y1()) {
            addX0Y0(vertexConsumer, width, height);
            addX0Y1(vertexConsumer, width, height);
            addX1Y1(vertexConsumer, width, height);
            addX1Y0(vertexConsumer, width, height);
        } else if (x0() > x1() && y0() <= y1()) {
            // Only x is reversed here: for x0=50, x1=10, y0=0, y1=20 the width is -40, and the
            // corners go out as (50,0), (10,0), (10,20), (50,20).
            addX0Y0(vertexConsumer, width, height);
            addX1Y0(vertexConsumer, width, height);
            addX1Y1(vertexConsumer, width, height);
            addX0Y1(vertexConsumer, width, height);
        } else if (x0() <= x1()) {
            addX0Y1(vertexConsumer, width, height);
            addX0Y0(vertexConsumer, width, height);
            addX1Y0(vertexConsumer, width, height);
            addX1Y1(vertexConsumer, width, height);
        } else {
            // Both spans are reversed, and the order starts from the (x1,y0) corner.
            addX1Y0(vertexConsumer, width, height);
            addX0Y0(vertexConsumer, width, height);
            addX0Y1(vertexConsumer, width, height);
            addX1Y1(vertexConsumer, width, height);
        }

    }

    private void addX0Y0(class_4588 vertexConsumer, float width, float height) {
        vertexConsumer.method_70815(pose(), x0(), y0()).method_39415(col1());
        // The radius goes into the topLeft slot with the other three at zero, so addRounding
        // stores it as the last of the four floats.
        ExRenderPipelines.addRounding(vertexConsumer, this.radius(), 0.0f, 0.0f, 0.0f);
        ExRenderPipelines.addDimensions(vertexConsumer, 0, 0, width, height);
    }

    private void addX0Y1(class_4588 vertexConsumer, float width, float height) {
        vertexConsumer.method_70815(pose(), x0(), y1()).method_39415(col2());
        ExRenderPipelines.addRounding(vertexConsumer, this.radius(), 0.0f, 0.0f, 0.0f);
        ExRenderPipelines.addDimensions(vertexConsumer, 0, height, width, height);
    }

    private void addX1Y1(class_4588 vertexConsumer, float width, float height) {
        vertexConsumer.method_70815(pose(), x1(), y1()).method_39415(col3());
        ExRenderPipelines.addRounding(vertexConsumer, this.radius(), 0.0f, 0.0f, 0.0f);
        ExRenderPipelines.addDimensions(vertexConsumer, width, height, width, height);
    }

    private void addX1Y0(class_4588 vertexConsumer, float width, float height) {
        vertexConsumer.method_70815(pose(), x1(), y0()).method_39415(col4());
        ExRenderPipelines.addRounding(vertexConsumer, this.radius(), 0.0f, 0.0f, 0.0f);
        // In the worked case above, this corner gets offset (-40, 0) with size (-40, 20).
        ExRenderPipelines.addDimensions(vertexConsumer, width, 0, width, height);
    }

    /**
     * These overrides expose the components under the interface's accessor names.
     */
    public RenderPipeline comp_4055() {
        return pipeline;
    }

    public class_11231 comp_4056() {
        return textureSetup;
    }

    @Nullable
    public class_8030 comp_4069() {
        return scissorArea;
    }

    @Nullable
    public class_8030 comp_4274() {
        return bounds;
    }
}
