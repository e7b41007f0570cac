// Stand-in for net.minecraft.client.render.VertexConsumer (class_4588): the vertex calls the mod makes.
package net.minecraft;

import org.joml.Matrix3x2fc;

public interface class_4588 {
    /** Starts a vertex at (x, y) through the pose. */
    class_4588 method_70815(Matrix3x2fc pose, float x, float y);

    class_4588 method_39415(int argb);

    class_4588 method_22913(float u, float v);
}
