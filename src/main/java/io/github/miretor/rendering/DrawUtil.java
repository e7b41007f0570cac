package io.github.miretor.rendering;

import net.minecraft.class_3532;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

final class DrawUtil {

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
