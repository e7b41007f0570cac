// Stand-in for net.minecraft.client.gui.DrawContext (class_332): its pose stack, scissor stack and GUI render state.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

public class class_332 {
    public final class_8214 field_44659 = new class_8214();
    public final class_11246 field_59826;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(class_310 client, class_11246 state) {
        this.field_59826 = state;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** The scissor stack: a pushed area is cut by the one below it. */
    public static class class_8214 {
        private final Deque<class_8030> stack = new ArrayDeque<>();

        public class_8030 method_49700(class_8030 area) {
            class_8030 last = stack.peekLast();
            if (last != null) {
                area = Objects.requireNonNullElse(area.method_49701(last), new class_8030(0, 0, 0, 0));
            }
            stack.addLast(area);
            return area;
        }

        @Nullable
        public class_8030 method_70863() {
            return stack.peekLast();
        }
    }
}
