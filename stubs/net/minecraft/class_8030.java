// Stand-in for net.minecraft.client.gui.ScreenRect (class_8030): a rectangle of whole pixels on screen.
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record class_8030(int x, int y, int width, int height) {
    /**
     * The bounding box of the four corners through the pose.
     */
    public class_8030 method_71523(Matrix3x2fc pose) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int corner = 0; corner < 4; corner++) {
            Vector2f p = pose.transformPosition(corner % 2 == 0 ? x : x + width, corner < 2 ? y : y + height,
                    new Vector2f());
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int left = class_3532.method_15375(minX);
        int top = class_3532.method_15375(minY);
        return new class_8030(left, top, class_3532.method_15386(maxX) - left, class_3532.method_15386(maxY) - top);
    }

    /**
     * The overlap of both, or null when they don't meet.
     */
    @Nullable
    public class_8030 method_49701(class_8030 other) {
        int left = Math.max(x, other.x);
        int top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width);
        int bottom = Math.min(y + height, other.y + other.height);
        return left < right && top < bottom ? new class_8030(left, top, right - left, bottom - top) : null;
    }
}
