package io.github.miretor.rendering;

import net.minecraft.class_11231;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public final class DrawUtil {

	/**
	 * Corners (x0,y0), (x0,y1), (x1,y1), (x1,y0) get col1 to col4. Drawn with the current pose and scissor area.
	 */
	public static void fillRoundedRect(class_332 graphics, float x0, float y0, float x1, float y1, int col1, int col2,
									   int col3, int col4, float radiusTopLeft, float radiusBottomLeft,
									   float radiusBottomRight, float radiusTopRight) {
		graphics.field_59826.method_70919(new ColoredRoundedRectangleRenderState(ExRenderPipelines.ROUNDED_RECT,
				class_11231.method_70899(), new Matrix3x2f(graphics.method_51448()), x0, y0, x1, y1, col1, col2, col3,
				col4, radiusTopLeft, radiusBottomLeft, radiusBottomRight, radiusTopRight,
				graphics.field_44659.method_70863()));
	}

	/**
	 * Only the corner at (x0, y0) is rounded; x1 < x0 or y1 < y0 flips the segment. Drawn with the current pose and
	 * scissor area.
	 */
	public static void fillSegment(class_332 graphics, float x0, float y0, float x1, float y1, int col1, int col2,
								   int col3, int col4, float radius) {
		graphics.field_59826.method_70919(new SegmentRenderState(ExRenderPipelines.SEGMENT, class_11231.method_70899(),
				new Matrix3x2f(graphics.method_51448()), x0, y0, x1, y1, col1, col2, col3, col4, radius,
				graphics.field_44659.method_70863()));
	}

	/**
	 * The size is x1 - x0 by y1 - y0, not an end corner. A scissor area, when given, is combined
	 * with the result through method_49701.
	 */
	@Nullable
	static class_8030 getBounds(float x0, float y0, float x1, float y1, Matrix3x2f pose, @Nullable class_8030 scissorArea) {
		class_8030 rectangle = new class_8030(
				class_3532.method_15375(x0),
				class_3532.method_15375(y0),
				class_3532.method_15386(x1 - x0),
				class_3532.method_15386(y1 - y0)
		).method_71523(pose);
		return scissorArea != null ? scissorArea.method_49701(rectangle) : rectangle;
	}

}
