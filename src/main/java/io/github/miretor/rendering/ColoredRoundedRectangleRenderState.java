/*
 * Packages one rounded rectangle with a color per corner and four separate corner radii as a GUI
 * render state for the ROUNDED_RECT pipeline. DrawUtil.fillRoundedRect builds it with a copy of
 * the current pose and the current scissor area. The vertex-building method then writes the four
 * corners, and each corner carries the same radii and its own offset inside the rectangle.
 */
package io.github.miretor.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

@ApiStatus.Internal
public record ColoredRoundedRectangleRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose,
												 float x0, float y0, float x1, float y1, int col1, int col2,
												 int col3, int col4, float radiusTopLeft, float radiusBottomLeft,
												 float radiusBottomRight, float radiusTopRight,
												 @Nullable class_8030 scissorArea,
												 @Nullable class_8030 bounds) implements class_11244 {

	public ColoredRoundedRectangleRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose,
										   float x0, float y0, float x1, float y1, int col1, int col2, int col3,
										   int col4, float radiusTopLeft, float radiusBottomLeft,
										   float radiusBottomRight, float radiusTopRight,
										   @Nullable class_8030 scissorArea) {
		// Derives bounds from the corners with DrawUtil.getBounds: floored origin, ceiled width
		// and height, transformed by the pose, then clipped to the scissor area when there is one.
		this(pipeline, textureSetup, pose, x0, y0, x1, y1, col1, col2, col3, col4, radiusTopLeft, radiusBottomLeft,
				radiusBottomRight, radiusTopRight, scissorArea, DrawUtil.getBounds(x0, y0, x1, y1, pose, scissorArea));
	}

	@Override
	public void method_70917(class_4588 vertexConsumer) {
		float width = x1() - x0();
		float height = y1() - y0();

		// Corners go out as (x0,y0), (x0,y1), (x1,y1), (x1,y0) with col1 to col4, and the rounding
		// and dimension writes follow each vertex call.
		vertexConsumer.method_70815(pose(), x0(), y0()).method_39415(col1());
		ExRenderPipelines.addRounding(vertexConsumer, radiusTopLeft(), radiusBottomLeft(), radiusBottomRight(),
				radiusTopRight());
		ExRenderPipelines.addDimensions(vertexConsumer, 0, 0, width, height);

		vertexConsumer.method_70815(pose(), x0(), y1()).method_39415(col2());
		ExRenderPipelines.addRounding(vertexConsumer, radiusTopLeft(), radiusBottomLeft(), radiusBottomRight(),
				radiusTopRight());
		ExRenderPipelines.addDimensions(vertexConsumer, 0, height, width, height);

		vertexConsumer.method_70815(pose(), x1(), y1()).method_39415(col3());
		ExRenderPipelines.addRounding(vertexConsumer, radiusTopLeft(), radiusBottomLeft(), radiusBottomRight(),
				radiusTopRight());
		// Dimensions hold the corner's offset from (x0,y0) and then the full size; for x0=10,
		// x1=50, y0=5, y1=25 this corner gets (40, 20, 40, 20).
		ExRenderPipelines.addDimensions(vertexConsumer, width, height, width, height);

		vertexConsumer.method_70815(pose(), x1(), y0()).method_39415(col4());
		ExRenderPipelines.addRounding(vertexConsumer, radiusTopLeft(), radiusBottomLeft(), radiusBottomRight(),
				radiusTopRight());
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
