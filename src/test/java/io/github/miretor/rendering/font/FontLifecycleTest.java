/*
 * Drives Font's static hooks by hand: the ones the client mixin calls on a GUI scale change, after
 * a resource reload and on close. It checks their effect on a live font that has a bold sub-font.
 * Page ids end in the pixel size, so the scale change shows in them. Reload and closeAll are
 * checked through the texture registry and the font's face field.
 */
package io.github.miretor.rendering.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.miretor.rendering.FontRenderStates;

import java.io.IOException;
import java.lang.ref.Reference;

import net.minecraft.class_1060;
import net.minecraft.class_11246;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/**
 * Font's static hooks act on every font alive, so they run in a JVM of their own (surefire forks once per class).
 */
class FontLifecycleTest {
    private final class_11246 state = new class_11246();
    private final class_332 graphics = new class_332(class_310.method_1551(), state);
    private final class_1060 textures = class_310.method_1551().method_1531();

    /**
     * Draws one "A" and removes the element it submitted, so every call reads its own page and the
     * list stays empty for the next.
     */
    private class_2960 drawA(Font font) {
        font.renderText(graphics, "A", 0, 0, -1, false, 0);
        return ((FontRenderStates.PageGlyphs) state.simpleElements().remove(0)).texture();
    }

    @Test
    void followsTheWindowScaleResourceReloadsAndShutdown() throws IOException {
        // At scale 2 the size-9 fonts render at 18 pixels.
        class_310.method_1551().method_22683().method_15997(2);
        // A font that failed to load, one closed, and a sub-font read before its font take no part.
        assertThrows(IOException.class, () -> Font.read(new byte[64], 9));
        Font closed = Font.read(FontTest.DEJAVU, 9);
        closed.close();
        Font bold = Font.read(FontTest.DEJAVU_BOLD, 9);
        Font font = Font.read(FontTest.DEJAVU, 9).addSubFont(Font.TAG_WEIGHT, Font.WEIGHT_BOLD, bold);
        class_2960 at18 = drawA(font);

        // The scale is set directly here, so the scale hook is called by hand; pages now rasterise
        // at 9 × 3 = 27 pixels.
        class_310.method_1551().method_22683().method_15997(3);
        Font.onScaleChange();
        class_2960 at27 = drawA(font);
        float width = font.width("A");
        assertTrue(at27.path().endsWith("/27"), at27.path());
        assertTrue(at18.path().endsWith("/18"), at18.path());

        // Both pages must be unregistered, while the width in units stays as it was and the next
        // draw registers a new page.
        Font.reload();
        assertNull(textures.method_4619(at18));
        assertNull(textures.method_4619(at27));
        assertEquals(width, font.width("A"));
        assertNotNull(textures.method_4619(drawA(font)));

        Font.closeAll();
        assertNull(textures.method_4619(at27));
        // closeAll must release the FreeType face and clear the field.
        assertNull(font.face);
        // Keeps the closed font reachable up to here, so it is still alive while reload and
        // closeAll run over every font.
        Reference.reachabilityFence(closed);
    }
}
