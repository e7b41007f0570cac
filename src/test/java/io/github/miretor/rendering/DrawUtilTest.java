/*
 * Checks that DrawUtil's rounded-rectangle and segment calls each submit one element to the GUI
 * render state. Each element must carry the pose and scissor that were current at the call, plus
 * per-vertex position, colour, rounding and dimensions. Each test draws through graphics into
 * state, then rebuilds the element's vertices with BuiltVertices and reads them back by attribute
 * name.
 */
package io.github.miretor.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_8030;

import org.junit.jupiter.api.Test;

class DrawUtilTest {
    /**
     * Four distinct corner colours, the last with alpha 0x80, so a vertex's colour shows which
     * corner it was given to and that alpha passes through unchanged.
     */
    private static final int[] COLORS = {0xFF112233, 0xFF445566, 0xFF778899, 0x80AABBCC};

    /**
     * Elements drawn through graphics collect here in submission order, and the tests read them
     * from simpleElements.
     */
    private final class_11246 state = new class_11246();
    private final class_332 graphics = new class_332(class_310.method_1551(), state);

    @Test
    void fillRoundedRectAddsARectangleThroughThePoseAndScissor() {
        // A screen point is 2 × the drawn point + (100, 50), so the first rectangle, 10,5 to
        // 30,15, lands at 120,60 to 160,80.
        graphics.method_51448().translate(100, 50).scale(2);
        graphics.field_44659.method_49700(new class_8030(0, 0, 130, 200));
        DrawUtil.fillRoundedRect(graphics, 10, 5, 30, 15, COLORS[0], COLORS[1], COLORS[2], COLORS[3], 1, 2, 3, 4);
        // Maps to 140,50 to 180,70, which starts past the scissor's right edge at x = 130.
        DrawUtil.fillRoundedRect(graphics, 20, 0, 40, 10, COLORS[0], COLORS[1], COLORS[2], COLORS[3], 1, 2, 3, 4);
        // The state keeps the pose it was drawn with.
        graphics.method_51448().translate(1000, 0);

        assertEquals(2, state.simpleElements().size());
        class_11244 rect = state.simpleElements().get(0);
        assertSame(ExRenderPipelines.ROUNDED_RECT, rect.comp_4055());
        assertEquals(class_11231.method_70899(), rect.comp_4056());
        assertEquals(new class_8030(0, 0, 130, 200), rect.comp_4069());
        // (120, 60) to (160, 80) on screen, cut at x = 130 by the scissor.
        assertEquals(new class_8030(120, 60, 10, 20), rect.comp_4274());
        // Wholly right of the scissor.
        assertNull(state.simpleElements().get(1).comp_4274());

        BuiltVertices vertices = BuiltVertices.of(rect);
        assertEquals(4, vertices.count());
        float[][] positions = {{120, 60, 0}, {120, 80, 0}, {160, 80, 0}, {160, 60, 0}};
        // Dimensions hold each vertex's offset from the top-left corner and the rectangle's size
        // in drawn units, 20 by 10, not the 40 by 20 screen pixels, so only Position goes through
        // the transform.
        float[][] dimensions = {{0, 0, 20, 10}, {0, 10, 20, 10}, {20, 10, 20, 10}, {20, 0, 20, 10}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(positions[i], vertices.floats(i, "Position"));
            // Colours follow the same corner order as the positions: top-left, bottom-left,
            // bottom-right, top-right.
            assertEquals(COLORS[i], vertices.color(i));
            // The radii passed as 1, 2, 3, 4 come back as 3, 4, 2, 1 in every vertex, the stored
            // order the ExRenderPipelines test also checks.
            assertArrayEquals(new float[] {3, 4, 2, 1}, vertices.floats(i, "Rounding"));
            assertArrayEquals(dimensions[i], vertices.floats(i, "Dimensions"));
        }
    }

    @Test
    void fillSegmentKeepsWindingAndTheRoundedCornerAtX0Y0WhenFlipped() {
        // Four spellings of one 20 by 10 box: as given, with x flipped, with y flipped, and with
        // both flipped.
        float[][] corners = {{10, 10, 30, 20}, {30, 10, 10, 20}, {10, 20, 30, 10}, {30, 20, 10, 10}};
        for (float[] c : corners) {
            state.simpleElements().clear();
            DrawUtil.fillSegment(graphics, c[0], c[1], c[2], c[3], COLORS[0], COLORS[1], COLORS[2], COLORS[3], 5);
            class_11244 segment = state.simpleElements().get(0);
            assertSame(ExRenderPipelines.SEGMENT, segment.comp_4055());
            BuiltVertices vertices = BuiltVertices.of(segment);

            float doubleArea = 0;
            int atX0Y0 = -1;
            for (int i = 0; i < 4; i++) {
                float[] p = vertices.floats(i, "Position");
                float[] next = vertices.floats((i + 1) % 4, "Position");
                // Twice the signed shoelace area of the quad; its sign gives the winding, so a
                // flip that reversed the vertex order would give +400 instead.
                doubleArea += p[0] * next[1] - next[0] * p[1];
                // Finds the vertex placed at the caller's (x0, y0), which after a flip is not the
                // top-left one.
                if (p[0] == c[0] && p[1] == c[1]) {
                    atX0Y0 = i;
                }
                // Only the last radius slot is set, the slot that goes with the corner at local
                // (0, 0).
                assertArrayEquals(new float[] {0, 0, 0, 5}, vertices.floats(i, "Rounding"));
            }
            // The unflipped order (x0,y0), (x0,y1), (x1,y1), (x1,y0) runs this way round with y downward.
            assertEquals(-400, doubleArea);
            assertEquals(COLORS[0], vertices.color(atX0Y0));
            // The size is signed, for example {0, 0, -20, 10} for 30,10 to 10,20, so the rounded
            // corner moves with the flip.
            assertArrayEquals(new float[] {0, 0, c[2] - c[0], c[3] - c[1]}, vertices.floats(atX0Y0, "Dimensions"));
        }
    }
}
