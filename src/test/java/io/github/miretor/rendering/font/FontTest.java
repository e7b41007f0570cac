/*
 * Exercises Font against font files installed on the system: reading from a path, a stream, a byte
 * array and a native buffer, and drawing plain and styled text into a GUI render state. It also
 * covers measuring, splitting text into lines, layout by origin flags, and switching variants,
 * sub-fonts and sizes. Drawing goes through renderText into state, and BuiltVertices turns the
 * submitted PageGlyphs and Effects elements back into vertices; extent reduces those to a bounding
 * box. The window is set to scale 2 before each test, so a size-9 font rasterises at 18 pixels and
 * one GUI unit spans two pixels.
 */
package io.github.miretor.rendering.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.miretor.rendering.BuiltVertices;
import io.github.miretor.rendering.ExRenderPipelines;
import io.github.miretor.rendering.FontRenderStates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_11246;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_8030;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.freetype.FreeType;

class FontTest {
    static final Path DEJAVU = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    static final Path DEJAVU_BOLD = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");
    static final Path IT_WASNT_ME = Path.of("/usr/share/fonts/truetype/dustin/It_wasn_t_me.ttf");
    /**
     * Atlas pages are looked up here by the id that a PageGlyphs element carries.
     */
    static final class_1060 TEXTURES = class_310.method_1551().method_1531();
    static final int TOP_LEFT = Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_TOP;
    static final class_2583 PLAIN = class_2583.field_24360;

    final class_11246 state = new class_11246();
    final class_332 graphics = new class_332(class_310.method_1551(), state);

    /**
     * Page-id suffixes and every pixel-to-unit conversion below depend on this scale.
     */
    @BeforeEach
    void windowAtScale2() {
        class_310.method_1551().method_22683().method_15997(2);
    }

    /** The upright Inter variable font; its file name differs between Debian releases. */
    static Path inter() throws IOException {
        try (Stream<Path> files = Files.list(Path.of("/usr/share/fonts/truetype/inter-vf"))) {
            // Takes the first name in sorted order that starts with the family prefix followed by
            // '-', '.' or 'V' and contains no "italic" in any case; orElseThrow fails the test
            // when the folder holds none.
            return files.filter(f -> f.getFileName().toString().matches("Inter[-.V](?!.*(?i:italic)).*\\.ttf"))
                    .sorted().findFirst().orElseThrow();
        }
    }

    static class_5250 styled(String text, class_2583 style) {
        return class_2561.method_43470(text).method_10862(style);
    }

    static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        // The visitor's boolean tells the walk to continue; appendCodePoint returns the builder,
        // so the comparison is always true and every code point is collected.
        text.accept((index, style, codePoint) -> out.appendCodePoint(codePoint) != null);
        return out.toString();
    }

    List<class_11244> drawn() {
        return state.simpleElements();
    }

    class_2960 texture(int element) {
        return ((FontRenderStates.PageGlyphs) drawn().get(element)).texture();
    }

    /** {minX, minY, maxX, maxY} of an element's vertex positions. */
    static float[] extent(class_11244 element) {
        BuiltVertices vertices = BuiltVertices.of(element);
        // Starts at the extremes so that the first vertex sets all four values.
        float[] extent = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < vertices.count(); i++) {
            float[] p = vertices.floats(i, "Position");
            extent[0] = Math.min(extent[0], p[0]);
            extent[1] = Math.min(extent[1], p[1]);
            extent[2] = Math.max(extent[2], p[0]);
            extent[3] = Math.max(extent[3], p[1]);
        }
        return extent;
    }

    @Test
    void readsAPathAStreamAndBytesAndRefusesWhatIsNoFont() throws IOException {
        byte[] bytes = Files.readAllBytes(DEJAVU);
        assertTrue(Font.read(DEJAVU, 9).lineHeight() > 0);
        assertTrue(Font.read(new ByteArrayInputStream(bytes), 9).lineHeight() > 0);
        assertTrue(Font.read(bytes, 9).lineHeight() > 0);
        // 1100 bytes of plain text must be refused with exactly this message.
        IOException e = assertThrows(IOException.class, () -> Font.read("not a font ".repeat(100).getBytes(), 9));
        assertEquals("Unknown format for font", e.getMessage());

        // A buffer of the caller's own stays the caller's when the font is closed.
        ByteBuffer own = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        Font.read(own, 9).close();
        Font again = Font.read(own, 9);
        assertTrue(again.lineHeight() > 0);
        again.close();
        MemoryUtil.memFree(own);
    }

    @Test
    void drawsAStringFromARegisteredAtlasPageWithItsShadow() throws IOException {
        Font font = Font.read(DEJAVU, 9);
        // All five glyphs of one string arrive in a single PageGlyphs element.
        font.renderText(graphics, "Hello", 10, 20, 0xFF336699, false, TOP_LEFT);
        assertEquals(1, drawn().size());
        FontRenderStates.PageGlyphs page = (FontRenderStates.PageGlyphs) drawn().get(0);
        // The id reads family/style/page number/pixel size, 18 being 9 × 2.
        assertTrue(page.texture().toString().matches("miretor-rendering:font_dejavu_sans/book/page_-?\\d+/18"),
                page.texture().toString());
        class_1043 texture = (class_1043) TEXTURES.method_4619(page.texture());
        class_1011 image = texture.method_4525();
        // Views the first width × height bytes of the page's image; any nonzero byte shows glyphs
        // were rasterised into it.
        ByteBuffer pixels = MemoryUtil.memByteBuffer(image.method_67769(), image.method_4307() * image.method_4323());
        assertTrue(IntStream.range(0, pixels.capacity()).anyMatch(i -> pixels.get(i) != 0));
        assertSame(ExRenderPipelines.FONT, page.comp_4055());
        // The element must build the same texture setup from the registered texture's view.
        assertEquals(class_11231.method_70900(texture.method_71659()), page.comp_4056());

        BuiltVertices text = BuiltVertices.of(page);
        // Five glyphs of four vertices each, every vertex in the colour passed in.
        assertEquals(5 * 4, text.count());
        for (int i = 0; i < text.count(); i++) {
            assertEquals(0xFF336699, text.color(i));
            for (float uv : text.floats(i, "UV0")) {
                // Every UV lies strictly inside 0 to 1, so no glyph corner sits on the page's
                // edge.
                assertTrue(uv > 0 && uv < 1, "uv " + uv);
            }
        }

        drawn().clear();
        // With a shadow each glyph gets a second quad, which doubles the vertex count to 40.
        font.renderText(graphics, "Hello", 10, 20, 0xFF336699, true, TOP_LEFT);
        BuiltVertices shadowed = BuiltVertices.of(drawn().get(0));
        assertEquals(2 * 5 * 4, shadowed.count());
        for (int i = 0; i < text.count(); i++) {
            // Each glyph's shadow quad comes first, 2 pixels (one unit at scale 2) down and right of it.
            int shadow = i / 4 * 8 + i % 4;
            float[] p = text.floats(i, "Position");
            assertArrayEquals(p, shadowed.floats(shadow + 4, "Position"));
            assertArrayEquals(new float[] {p[0] + 1, p[1] + 1, 0}, shadowed.floats(shadow, "Position"), 1e-4f);
            // Each colour channel becomes a quarter of the text's, rounded down, with alpha kept:
            // 0x33 (51) gives 0x0C (12), 0x66 gives 0x19, and 0x99 gives 0x26.
            assertEquals(0xFF0C1926, shadowed.color(shadow));
        }

        // A family name with a character no identifier may hold still names a texture.
        drawn().clear();
        Font.read(IT_WASNT_ME, 9).renderText(graphics, "A", 0, 0, -1, false, 0);
        assertTrue(texture(0).path().startsWith("font_it_wasn_t_me/regular/"), texture(0).path());
    }

    @Test
    void drawsTheStylesOfAText() throws IOException {
        Font font = Font.read(DEJAVU, 9).addSubFont(Font.TAG_WEIGHT, Font.WEIGHT_BOLD, Font.read(DEJAVU_BOLD, 9));
        // The style's RGB replaces the RGB passed in while the passed alpha 0x80 stays, giving
        // 0x8000FF00.
        font.renderText(graphics, styled("A", PLAIN.method_36139(0x00FF00)), 0, 0, 0x80FFFFFF, false, 0);
        assertEquals(0x8000FF00, BuiltVertices.of(drawn().get(0)).color(0));

        drawn().clear();
        font.renderText(graphics, styled("AB", PLAIN.method_30938(true).method_36140(true)), 0, 0, -1, false, 0);
        assertEquals(2, drawn().size());
        // The glyph page comes first; the second element holds the lines and uses the same plain
        // pipeline Effects returns.
        assertSame(class_10799.field_56879, drawn().get(1).comp_4055());
        // An underline and a strikethrough for each of the two glyphs.
        assertEquals(2 * 2 * 4, BuiltVertices.of(drawn().get(1)).count());

        drawn().clear();
        font.renderText(graphics, styled("A", PLAIN.method_10982(true)), 0, 0, -1, false, 0);
        // With bold set, the glyph comes from the sub-font added for the bold weight, whose page
        // id carries that face's own style name.
        assertTrue(texture(0).path().startsWith("font_dejavu_sans/bold/"), texture(0).path());

        Font inter = Font.read(inter(), 9);
        drawn().clear();
        // Without any sub-font, bold text on the variable font still comes from a different page
        // than regular text.
        inter.renderText(graphics, "A", 0, 0, -1, false, 0);
        inter.renderText(graphics, styled("A", PLAIN.method_10982(true)), 0, 0, -1, false, 0);
        assertNotEquals(texture(0), texture(1));

        // The underline of an obfuscated glyph is as wide as the glyph's own advance.
        drawn().clear();
        font.renderText(graphics, styled("Hello", PLAIN.method_30938(true)), 0, 0, -1, false, 0);
        font.renderText(graphics, styled("Hello", PLAIN.method_30938(true).method_36141(true)), 0, 0, -1, false, 0);
        List<BuiltVertices> underlines = drawn().stream().filter(FontRenderStates.Effects.class::isInstance)
                .map(BuiltVertices::of).toList();
        for (int i = 0; i < 5 * 4; i += 4) {
            // Vertex i + 2 is a quad's far corner, so its x minus vertex i's x gives that
            // underline's width.
            assertEquals(underlines.get(0).floats(i + 2, "Position")[0] - underlines.get(0).floats(i, "Position")[0],
                    underlines.get(1).floats(i + 2, "Position")[0] - underlines.get(1).floats(i, "Position")[0], 1e-4);
        }
    }

    @Test
    void drawsAnOrderedTextAsTheString() throws IOException {
        Font font = Font.read(DEJAVU, 9);
        // The first line of the split text must yield byte for byte the same vertices as the plain
        // string.
        font.renderText(graphics, font.split("Hello", 100).get(0), 5, 5, -1, false, TOP_LEFT);
        font.renderText(graphics, "Hello", 5, 5, -1, false, TOP_LEFT);
        assertEquals(BuiltVertices.of(drawn().get(1)).data(), BuiltVertices.of(drawn().get(0)).data());
    }

    @Test
    void measuresAdvancesAndKerningAndSplitsAtSpaces() throws IOException {
        Font font = Font.read(DEJAVU, 9);
        float advances = 0;
        for (char c : "Hello".toCharArray()) {
            // FT_Load_Char fills the face's glyph slot, and advance.x is in 26.6 fixed point, so
            // dividing by 64 gives pixels.
            FreeType.FT_Load_Char(font.face, c, FreeType.FT_LOAD_DEFAULT);
            advances += font.face.glyph().advance().x() / 64f;
        }
        // At scale 2 the width in GUI units is half the summed pixel advances, whether measured
        // from a string, a component or split text.
        assertEquals(advances / 2, font.width("Hello"), 1e-4);
        assertEquals(advances / 2, font.width(class_2561.method_43470("Hello")), 1e-4);
        assertEquals(advances / 2, font.width(font.split("Hello", 100).get(0)), 1e-4);

        font.renderText(graphics, "AV", 0, 0, -1, false, 0);
        font.renderText(graphics, "V", 0, 0, -1, false, 0);
        // Both draws start at x = 0; side by side without kerning, the right edge of "AV" would
        // equal V's plus the width of A, so a smaller value shows V was drawn closer.
        assertTrue(extent(drawn().get(0))[2] < extent(drawn().get(1))[2] + font.width("A"));

        // Rounded up so that "Hello big" just fits and "world" must move to a second line; the
        // string and component splits must agree.
        int maxWidth = (int) Math.ceil(font.width("Hello big"));
        for (List<class_5481> lines : List.of(font.split("Hello big world", maxWidth),
                font.split(class_2561.method_43470("Hello big world"), maxWidth))) {
            assertEquals(List.of("Hello big", "world"), lines.stream().map(FontTest::string).toList());
            assertTrue(lines.stream().allMatch(line -> font.width(line) <= maxWidth));
        }
    }

    @Test
    void laysOutByOriginFlagsLineFeedsAndBounds() throws IOException {
        Font font = Font.read(DEJAVU, 9);
        int[] flags = {TOP_LEFT, Font.ORIGIN_HORIZ_RIGHT, Font.ORIGIN_HORIZ_CENTER,
                Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_BOTTOM, Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_CENTER};
        for (int flag : flags) {
            // Each flag draws its own element at (10, 20), read back below by index.
            font.renderText(graphics, "Hello", 10, 20, -1, false, flag);
        }
        float[] topLeft = extent(drawn().get(0));
        assertEquals(10, topLeft[0], 1e-4);
        assertEquals(10, extent(drawn().get(1))[2], 1e-4);
        // Centred means minX + maxX equals 2 × 10.
        assertEquals(20, extent(drawn().get(2))[0] + extent(drawn().get(2))[2], 1e-4);
        float[] bottom = extent(drawn().get(3));
        // The glyphs' top, or their bottom, lies at y - 1.
        assertEquals(19, topLeft[1], 1e-4);
        assertEquals(19, bottom[3], 1e-4);
        // Vertical centring puts the top halfway between the top-aligned and bottom-aligned tops.
        assertEquals((topLeft[1] + bottom[1]) / 2, extent(drawn().get(4))[1], 1e-4);

        // A hyphen lies above the baseline, and so does the bottom of its box.
        drawn().clear();
        font.renderText(graphics, "-", 10, 20, -1, false, Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_BOTTOM);
        assertEquals(19, extent(drawn().get(0))[3], 1e-4);

        // The second line starts one line height in pixels lower, at scale 2 half as many units.
        drawn().clear();
        font.renderText(graphics, "H\nH", 10, 20, -1, false, TOP_LEFT);
        BuiltVertices lines = BuiltVertices.of(drawn().get(0));
        // Vertices 4 to 7 belong to the second H, since the line feed adds no quad; the shift may
        // exceed the line height by under one unit.
        float shift = lines.floats(4, "Position")[1] - lines.floats(0, "Position")[1];
        assertTrue(shift >= font.lineHeight() && shift < font.lineHeight() + 1, "shift " + shift);

        // "j" reaches left of the pen, so the text box starts at x < 0.
        drawn().clear();
        font.renderText(graphics, "just", 10, 20, -1, false, TOP_LEFT);
        // The scissor is set only between the two draws, so the first element's bounds are
        // unclipped and the second's must be their intersection with 0,0,20,100.
        graphics.field_44659.method_49700(new class_8030(0, 0, 20, 100));
        font.renderText(graphics, "just", 10, 20, -1, false, TOP_LEFT);
        class_8030 bounds = drawn().get(0).comp_4274();
        float[] glyphs = extent(drawn().get(0));
        // The bounds must enclose every vertex, including the part of "j" that lies left of the
        // pen.
        assertTrue(bounds.x() <= glyphs[0] && bounds.y() <= glyphs[1] && bounds.x() + bounds.width() >= glyphs[2]
                && bounds.y() + bounds.height() >= glyphs[3], bounds + " " + Arrays.toString(glyphs));
        assertEquals(bounds.method_49701(new class_8030(0, 0, 20, 100)), drawn().get(1).comp_4274());
    }

    @Test
    void setsVariantsSubFontsAndSizes() throws IOException {
        Font inter = Font.read(inter(), 9);
        assertTrue(inter.hasVariant(Font.TAG_WEIGHT));
        assertEquals(Font.WEIGHT_REGULAR, inter.getVariant(Font.TAG_WEIGHT));
        // 650 is set on the weight axis and read back; resetVariants must then move it off 650.
        inter.setVariant(Font.TAG_WEIGHT, 650);
        assertEquals(650, inter.getVariant(Font.TAG_WEIGHT));
        inter.resetVariants();
        assertNotEquals(650, inter.getVariant(Font.TAG_WEIGHT));
        // A four-letter axis name yields the matching tag, while three letters are refused.
        assertEquals(Font.TAG_WEIGHT, Font.makeVariantTag("wght"));
        assertThrows(IllegalArgumentException.class, () -> Font.makeVariantTag("wgh"));

        Font font = Font.read(DEJAVU, 9).addSubFont(Font.TAG_WEIGHT, Font.WEIGHT_BOLD, Font.read(DEJAVU_BOLD, 9));
        // A second sub-font for the same axis and value is refused.
        assertThrows(IllegalArgumentException.class,
                () -> font.addSubFont(Font.TAG_WEIGHT, Font.WEIGHT_BOLD, Font.read(DEJAVU_BOLD, 9)));

        font.resize(12);
        font.renderText(graphics, "A", 0, 0, -1, false, 0);
        // withSize switches to size 6 only while the task runs, after which the font is back at
        // 12.
        font.withSize(6, () -> font.renderText(graphics, "A", 0, 0, -1, false, 0));
        font.renderText(graphics, "A", 0, 0, -1, false, 0);
        // Pixel sizes at scale 2: size 12 gives 24, size 6 gives 12, and then 24 again.
        assertEquals(List.of("24", "12", "24"), IntStream.range(0, 3)
                .mapToObj(i -> texture(i).path().substring(texture(i).path().lastIndexOf('/') + 1)).toList());
    }
}
