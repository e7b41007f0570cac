/*
 * Loads a TrueType font from memory through FreeType and draws text with it, caching glyph metrics
 * and glyph textures in pages of 256 code points. A font is created by read, which opens a face,
 * records any variation axes, selects the Unicode charmap and sizes it. Pages are keyed by pixel
 * size and by a hash of the current variation values. Drawing runs from renderText to buildText,
 * which streams code points, switches bold or italic through an axis or a registered sub-font,
 * fetches pages through getPage and groups quads by texture; renderTextCommon then places the
 * matrix and submits render states. All fonts share one FreeType library handle, counted by
 * ftRefCount, and a static list of weak references lets reload, onScaleChange and closeAll reach
 * every live font.
 */
package io.github.miretor.rendering.font;

import io.github.miretor.rendering.FontRenderStates;
import io.github.miretor.rendering.util.ARGB;

import it.unimi.dsi.fastutil.floats.Float2ObjectMap;
import it.unimi.dsi.fastutil.floats.Float2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatMaps;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectFloatMutablePair;
import it.unimi.dsi.fastutil.objects.ObjectFloatPair;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5223;
import net.minecraft.class_5224;
import net.minecraft.class_5225;
import net.minecraft.class_5251;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_5819;
import net.minecraft.class_8030;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3x2f;
import org.lwjgl.CLongBuffer;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.freetype.FT_Bitmap;
import org.lwjgl.util.freetype.FT_Face;
import org.lwjgl.util.freetype.FT_GlyphSlot;
import org.lwjgl.util.freetype.FT_MM_Var;
import org.lwjgl.util.freetype.FT_Var_Axis;
import org.lwjgl.util.freetype.FT_Vector;
import org.lwjgl.util.freetype.FreeType;
import org.lwjgl.util.freetype.TT_OS2;

/**
 * Owns a FreeType face, its page caches, and any sub-fonts registered with addSubFont, which
 * close() also closes.
 */
@Slf4j
public class Font implements Closeable {
	/**
	 * Four-character axis tags packed by FT_MAKE_TAG. They key both the variations map and the
	 * sub-font variant maps.
	 */
	public static final long TAG_WEIGHT = Font.makeVariantTag('w', 'g', 'h', 't');
	public static final long TAG_WIDTH = Font.makeVariantTag('w', 'd', 't', 'h');
        public static final long TAG_ITALIC = Font.makeVariantTag('i', 't', 'a', 'l');

	/**
	 * updateVariant compares weights exactly: only 700 counts as bold. A weight of 600 is not
	 * bold, so bold text raises it to 700, while non-bold text leaves it at 600.
	 */
	public static final float WEIGHT_REGULAR = 400.0f;
	public static final float WEIGHT_BOLD = 700.0f;

	/**
	 * Only exactly 1 counts as italic when updateVariant reads the italic axis.
	 */
	public static final float ITALIC_ENABLED = 1f;
	public static final float ITALIC_DISABLED = 0f;

	/**
	 * Filled only by the constructor, after a face opened and sized without error.
	 */
	private static final List<WeakReference<Font>> fonts = new ArrayList<>();
	/**
	 * Zero means the library is not initialised. The count rises once per constructed font and
	 * falls in close; the library is released when it reaches zero.
	 */
	private static long ftLib;
	private static int ftRefCount;

	/**
	 * Drops every cached page and texture, then measures pages 0 to 15 again at the current size.
	 * Closed fonts are skipped because their face is null.
	 */
	@ApiStatus.Internal
	public static void reload() {
		// Entries whose referent was collected are removed first. A font collected since, or one
		// closed, has no face to use and is skipped.
		fonts.removeIf(r -> r.refersTo(null));

		fonts.forEach(ref -> {
			var font = ref.get();
			if (font == null || font.face == null) {
				return;
			}
			font.clearPageMap();
			font.loadGlyphDimensions();
		});
	}

	/**
	 * The pixel size is mcSize times the scale factor, so a scale change recomputes it from the
	 * stored mcSize. Only this font's face is resized here; sub-fonts are visited through their
	 * own entries in the list.
	 */
	@ApiStatus.Internal
	public static void onScaleChange() {
		fonts.removeIf(r -> r.refersTo(null));

		fonts.forEach(ref -> {
			var font = ref.get();
			if (font == null || font.face == null) {
				return;
			}
			font.resizeInternal(font.mcSize);
		});
	}

	/**
	 * Closed fonts stay in the list. reload and onScaleChange skip them by the null face, and
	 * close ignores a second call for the face.
	 */
	@ApiStatus.Internal
	public static void closeAll() {
		fonts.removeIf(r -> r.refersTo(null));

		fonts.forEach(ref -> {
			var font = ref.get();
			if (font != null) {
				font.close();
			}
		});
	}

	/**
	 * Guards lazy creation of the library, its release in close, and freeing the MM_Var record
	 * that the library allocated.
	 */
	private static final Object LIBRARY_LOCK = new Object();
	/**
	 * Picks random same-width replacements in buildText for styles where method_10987 is set.
	 */
	private static final class_5819 RANDOM = class_5819.method_43047();

	/**
	 * Non-null only when this font owns the buffer; close frees it after the face is done.
	 */
	ByteBuffer fontMem;
	FT_Face face;
	private boolean hasKerningInfo;

	/**
	 * Initialises the library on the first call and returns the same handle until close releases
	 * it. It throws if FreeType cannot start.
	 */
	private static long getLibrary() {
		synchronized (Font.LIBRARY_LOCK) {
			if (ftLib == 0) {
				try (MemoryStack memoryStack = MemoryStack.stackPush()) {
					PointerBuffer buf = memoryStack.mallocPointer(1);

					if (FreeType.FT_Init_FreeType(buf) != 0) {
						throw new IllegalStateException("initializing FreeType lib");
					}
					ftLib = buf.get();
				}
			}
			return ftLib;
		}
	}

	public static Font read(Path font, int size) throws IOException {
		return read(Files.readAllBytes(font), size);
	}

	public static Font read(InputStream font, int size) throws IOException {
		return read(font.readAllBytes(), size);
	}

	/**
	 * FreeType needs native memory that lives as long as the face, so the bytes are copied into a
	 * buffer this font owns. If construction fails, the buffer is freed here and the error is
	 * rethrown.
	 */
	public static Font read(byte[] font, int size) throws IOException {
		ByteBuffer buf = MemoryUtil.memAlloc(font.length);
		buf.put(font).flip();
		try {
			return new Font(buf, true, size, 0);
		} catch (IOException | RuntimeException e) {
			MemoryUtil.memFree(buf);
			throw e;
		}
	}

	/**
	 * The caller's buffer is not owned. It must stay valid until this font is closed, because the
	 * face reads from it.
	 */
	public static Font read(ByteBuffer font, int size) throws IOException {
		return new Font(font, false, size, 0);
	}

	/**
	 * A linked map keeps axes in the order FreeType reported them. setVariants passes the values
	 * in that order as design coordinates, and getPageIndex hashes them in the same order.
	 */
	private final Long2ObjectMap<ObjectFloatPair<VariationAxis>> variations = new Long2ObjectLinkedOpenHashMap<>();
	final class_5225 splitter = new class_5225(this::getWidth);
	private final ObjectList<SubFont> subFonts = new ObjectArrayList<>();
	/**
	 * Maps pixel size to advance width to the code points with that advance. buildText draws
	 * replacement glyphs from it.
	 */
	private final Int2ObjectMap<Float2ObjectMap<IntList>> glyphsByWidth = new Int2ObjectOpenHashMap<>();

	/**
	 * The font whose face, pages and metrics are used. It starts as this, and updateVariant may
	 * switch it to a sub-font.
	 */
	private Font activeSubFont = this;

	/**
	 * mcSize is in scaled units; size is mcSize times the scale factor, in pixels; lineHeight is
	 * in pixels.
	 */
	private int mcSize;
	private int size;
	private int lineHeight;

	/**
	 * Maps pixel size to packed page index (see getPageIndex) to page.
	 */
	private final Int2ObjectMap<Long2ObjectMap<Page>> pageMap = new Int2ObjectOpenHashMap<>();

	Font(ByteBuffer font, boolean ownsFontMem, int size, long faceIndex) throws IOException {
		// The buffer must outlive the face, since FreeType reads the font from it directly. Only
		// buffers created by read(byte[]) are owned and freed here.
		this.fontMem = ownsFontMem ? font : null;

		// Steps run in order: open the face, check its format, read variation axes, select the
		// charmap, then size it. Each failure after the face opens calls FT_Done_Face before
		// throwing.
		try (MemoryStack stack = MemoryStack.stackPush()) {
			PointerBuffer faceBuf = stack.mallocPointer(1);

			int error = FreeType.FT_New_Memory_Face(getLibrary(), font, faceIndex, faceBuf);
			if (error != 0) {
				if (error == FreeType.FT_Err_Unknown_File_Format) {
					throw new IOException("Unknown format for font");
				} else {
					throw new IOException("Error reading font");
				}
			}
			this.face = FT_Face.create(faceBuf.get());

			// Faces that FT_Get_Font_Format does not report as TrueType are rejected.
			if (!"TrueType".equals(FreeType.FT_Get_Font_Format(this.face))) {
				FreeType.FT_Done_Face(face);
				throw new IOException("Unsupported font format");
			}

			// Each variable axis is stored with its min, default and max, and its current value
			// starts at the default. The MM_Var record is returned to the library under the lock.
			if (FreeType.FT_HAS_MULTIPLE_MASTERS(this.face)) {
				PointerBuffer mmVarBuf = stack.mallocPointer(1);
				FreeType.FT_Get_MM_Var(this.face, mmVarBuf);
				FT_MM_Var variants = FT_MM_Var.create(mmVarBuf.get());

				for (FT_Var_Axis axis : variants.axis()) {
					this.variations.put(axis.tag(),
						new ObjectFloatMutablePair<>(
							new VariationAxis(true, f16Dot16ToFP32(axis.minimum()),
								f16Dot16ToFP32(axis.def()),
								f16Dot16ToFP32(axis.maximum()),
								axis.tag(), axis.strid()),
							f16Dot16ToFP32(axis.def())));
				}

				synchronized (Font.LIBRARY_LOCK) {
					FreeType.FT_Done_MM_Var(getLibrary(), variants);
				}

				// The weight is forced to 400 so updateVariant starts its exact comparisons from a
				// known value.
				if (this.hasVariant(TAG_WEIGHT)) {
					this.setVariant(TAG_WEIGHT, WEIGHT_REGULAR);
				}
			}

			// Code points go straight to FT_Get_Char_Index, so a Unicode charmap is required.
			if (FreeType.FT_Select_Charmap(this.face, FreeType.FT_ENCODING_UNICODE) != 0) {
				FreeType.FT_Done_Face(this.face);
				throw new IOException("No unicode charmap in font");
			}

			try {
				this.resize(size);
			} catch (RuntimeException e) {
				FreeType.FT_Done_Face(this.face);
				throw e;
			}
			Font.ftRefCount++;
			// Fonts are tracked weakly so that unreferenced fonts drop out. Cleared entries are pruned
			// before each pass. A font that failed to load is never tracked, since its face is gone.
			Font.fonts.add(new WeakReference<>(this));
		}
	}

	/**
	 * Needs exactly four characters, for example "wght".
	 */
	public static int makeVariantTag(String tag) {
		if (tag.length() != 4) {
			throw new IllegalArgumentException("Tags must have 4 characters");
		}
		return Font.makeVariantTag(tag.charAt(0), tag.charAt(1), tag.charAt(2), tag.charAt(3));
	}

	public static int makeVariantTag(char x1, char x2, char x3, char x4) {
		return FreeType.FT_MAKE_TAG(x1, x2, x3, x4);
	}

	/**
	 * Converts 16.16 fixed point by dividing by 65536; for example 400 << 16 = 26214400 gives
	 * 400.0.
	 */
	private static float f16Dot16ToFP32(long value) {
		return (float) (1.0 / (1 << 16) * value);
	}

	/**
	 * Multiplies by 65536 and truncates toward zero, so 0.5 gives 32768.
	 */
	private static long fp32ToF16Dot16(float value) {
		return (long) (value * (1 << 16));
	}

	/**
	 * Registers a sub-font under a single axis value, for example TAG_WEIGHT at 700 for a separate
	 * bold file. It returns this so calls can chain.
	 */
	public Font addSubFont(long tag, float value, Font font) {
		var sub = new Long2FloatOpenHashMap();
		sub.put(tag, value);
		return addSubFont(sub, font);
	}

	/**
	 * Variant maps are compared by content, and a duplicate map is rejected. The sub-font becomes
	 * owned by this font and is closed with it.
	 */
	public Font addSubFont(Long2FloatMap variants, Font font) {
		for (var subFont : this.subFonts) {
			if (subFont.variant().equals(variants)) {
				throw new IllegalArgumentException("subfont with variant already registered!");
			}
		}

		this.subFonts.add(new SubFont(variants, font));
		return this;
	}

	private Font getSubFont(long tag, float value) {
		return getSubFont(Long2FloatMaps.singleton(tag, value));
	}

	/**
	 * Returns this when no sub-font matches, so a missing style falls back to the base face.
	 */
	private Font getSubFont(Long2FloatMap variant) {
		for (var subFont : this.subFonts) {
			if (subFont.variant().equals(variant)) {
				return subFont.font();
			}
		}
		return this;
	}

	/**
	 * Matches by identity. It returns null for this or for an unregistered font.
	 */
	private Long2FloatMap getSubFontProperties(Font font) {
		for (var subFont : this.subFonts) {
			if (subFont.font == font) {
				return subFont.variant();
			}
		}
		return null;
	}

	/**
	 * Pushes every current axis value, converted to 16.16, to the face in map order, then
	 * recomputes the line height because the face metrics can change with a variation. Pages are
	 * not cleared; new values hash to a different page index.
	 */
	private void setVariants() {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			CLongBuffer buf = stack.mallocCLong(this.variations.size());
			this.variations.values().forEach(pair -> buf.put(fp32ToF16Dot16(pair.valueFloat())));
			buf.flip();

			FreeType.FT_Set_Var_Design_Coordinates(this.face, buf);
		}

		this.lineHeight = (int) (FreeType.FT_MulFix(this.face.height(), this.face.size().metrics().y_scale()) / 64);
	}

	/**
	 * When no axis has the tag, nothing changes, but the coordinates are still pushed again.
	 */
	public void setVariant(long tag, float value) {
		this.setVariantInternal(tag, value);
		this.setVariants();
	}

	public boolean hasVariant(long tag) {
		return this.variations.containsKey(tag);
	}

	/**
	 * Returns 0 for an absent axis, so a face without a weight axis never reads as bold here.
	 */
	public float getVariant(long tag) {
		ObjectFloatPair<VariationAxis> entry = this.variations.get(tag);
		if (entry == null) {
			return 0;
		}
		return entry.valueFloat();
	}

	/**
	 * Matches the stored axis record's tag and updates only the first match.
	 */
	private void setVariantInternal(long tag, float value) {
		for (var entry : this.variations.values()) {
			if (entry.key().tag() == tag) {
				entry.value(value);
				break;
			}
		}
	}

	/**
	 * Restores each axis to its default; faces without variations are left alone.
	 */
	public void resetVariants() {
		if (FreeType.FT_IS_VARIATION(face)) {
			for (var entry : this.variations.values()) {
				entry.value(entry.key().def());
			}
			setVariants();
		}
	}

	/**
	 * Packs a hash of the current variation values into the upper 32 bits and the page number into
	 * the lower 32. With no axes the hash of the empty array is 1, so page 3 becomes
	 * 0x1_0000_0003. Code points are non-negative, so the page number does not disturb the upper
	 * bits, and (int) recovers it.
	 */
	private long getPageIndex(int no) {
		int variation = Arrays.hashCode(
			this.variations.values().stream()
				.mapToLong(pair -> fp32ToF16Dot16(pair.valueFloat()))
				.toArray());
		return (long) variation << 32 | no;
	}

	/**
	 * Sub-fonts are resized first so that a later switch to any of them finds the same mcSize.
	 */
	public void resize(int mcSize) {
		subFonts.forEach(subFont -> subFont.font.resize(mcSize));

		resizeInternal(mcSize);
	}

	/**
	 * Draws at a temporary size, then returns to the previous size.
	 */
	public void withSize(int mcSize, Runnable drawer) {
		int origSize = this.mcSize;
		this.resize(mcSize);
		drawer.run();
		this.resize(origSize);
	}

	/**
	 * With mcSize 9 and a scale factor of 2, the face is set to 18 pixels. face.height() is in
	 * font units; FT_MulFix with y_scale gives 26.6 fixed point, and dividing by 64 gives pixels.
	 */
	private void resizeInternal(int mcSize) {
		this.mcSize = mcSize;
		size = mcSize * class_310.method_1551().method_22683().method_4495();

		if (FreeType.FT_Set_Pixel_Sizes(face, 0, size) != 0) {
			throw new RuntimeException("Can't set font size " + size);
		}

		lineHeight = (int) (FreeType.FT_MulFix(face.height(), face.size().metrics().y_scale()) / 64);
		hasKerningInfo = FreeType.FT_HAS_KERNING(face);
		loadGlyphDimensions();
	}

	/**
	 * Steps 0, 256, …, 3840 visit pages 0 to 15, covering code points 0 to 4095. Metrics are
	 * loaded, but no textures are built.
	 */
	private void loadGlyphDimensions() {
		for (int i = 0; i < 4095; i += 256) {
			getPage(i, false);
		}
	}

	private void clearCurrentSizePages() {
		if (pageMap.containsKey(size)) {
			for (Page page : pageMap.get(size).values()) {
				class_310.method_1551().method_1531().method_4615(page.tex);
			}
			pageMap.clear();
		}
		if (glyphsByWidth.containsKey(size)) {
			glyphsByWidth.get(size).clear();
		}
	}

	/**
	 * Releases every page texture through its id, then empties both caches so later getPage calls
	 * measure again.
	 */
	private void clearPageMap() {
		for (Int2ObjectMap.Entry<Long2ObjectMap<Page>> pages : pageMap.int2ObjectEntrySet()) {
			for (Page page : pages.getValue().values()) {
					class_310.method_1551().method_1531().method_4615(page.tex);
			}
		}
		pageMap.clear();
		glyphsByWidth.clear();
	}

	/**
	 * The face is released before the font memory, because FreeType reads that memory until
	 * FT_Done_Face.
	 */
	@Override
	public void close() {
		subFonts.forEach(subFont -> subFont.font.close());
		subFonts.clear();
		clearPageMap();

		synchronized (LIBRARY_LOCK) {
			// A font closed before, such as a sub-font that closeAll reaches again, no longer counts.
			if (face != null) {
				FreeType.FT_Done_Face(face);
				face = null;
				if (--ftRefCount == 0) {
					FreeType.FT_Done_FreeType(ftLib);
					ftLib = 0;
				}
			}
		}
		if (fontMem != null) {
			MemoryUtil.memFree(fontMem);
			fontMem = null;
		}
	}

	/**
	 * The overloads differ only in how text is fed to buildText as (index, style, code point)
	 * callbacks; String and class_2561 input start from style field_24360.
	 */
	public void renderText(class_332 graphics, class_5481 text, float x, float y, int color, boolean shadow,
	                       int alignFlags) {
		BuiltText built = buildText(color, shadow, text::accept);
		renderTextCommon(graphics, x, y, alignFlags, built);
	}

	public void renderText(class_332 graphics, String text, float x, float y, int color, boolean shadow,
	                       int alignFlags) {
		BuiltText built = buildText(color, shadow, sink -> class_5223.method_27479(text, class_2583.field_24360, sink));
		renderTextCommon(graphics, x, y, alignFlags, built);
	}

	public void renderText(class_332 graphics, class_2561 text, float x, float y, int color, boolean shadow,
	                       int alignFlags) {
		BuiltText built = buildText(color, shadow, sink -> class_5223.method_27476(text, class_2583.field_24360, sink));
		renderTextCommon(graphics, x, y, alignFlags, built);
	}

	private void renderTextCommon(class_332 graphics, float x, float y, int alignFlags, BuiltText builtText) {
		// The offset is in pixels, the same units as the text box.
		float[] startOffset = getOffset(alignFlags, builtText);

		int scale = class_310.method_1551().method_22683().method_4495();

		graphics.method_51448().pushMatrix();
		// The order matters. Move to (x, y - 1), scale down to physical pixels, then, at the vertical
		// baseline origin, shift down by the ascender so that y marks the top of the line; the other
		// vertical origins put that edge of the text box at y. The alignment offset is applied last,
		// in the same pixel units as the text box.
		graphics.method_51448().translate(x, y - 1);
		graphics.method_51448().scale(1f / scale);
		// Bits 2 and 3 hold the vertical origin.
		if ((alignFlags & 0b1100) == ORIGIN_VERT_BASELINE) {
			graphics.method_51448().translate(0f, ascender());
		}
		graphics.method_51448().translate(-startOffset[0], -startOffset[1]);
		this.renderTextCommon(graphics, builtText);
		graphics.method_51448().popMatrix();
	}

	/**
	 * The face ascender converted to pixels and rounded through method_15375.
	 */
	float ascender() {
		return class_3532.method_15375(FreeType.FT_MulFix(this.face.ascender(), face.size().metrics().y_scale()) / 64f);
	}

	/**
	 * Quads are grouped by page texture so each texture becomes one submission. textBox holds min
	 * x, min y, max x and max y in pixels, relative to the first baseline.
	 */
	record BuiltText(
		Object2ObjectOpenHashMap<class_2960, List<CoordData>> coordData,
		List<EffectData> effects,
		float[] textBox
	) {
	}

	/**
	 * Bits 0 and 1 choose the horizontal origin and bits 2 and 3 the vertical one; baseline (0)
	 * gives no shift. For a box {−1, −12, 50, 3}, horizontal centre gives −1 + 51/2 = 24.5, and
	 * vertical bottom gives 3.
	 */
	static float @NotNull [] getOffset(int alignFlags, BuiltText builtText) {
		float[] startOffset = new float[2];
		float[] textBox = builtText.textBox();

		startOffset[0] = switch (alignFlags & 0b11) {
			case ORIGIN_HORIZ_LEFT -> textBox[0];
			case ORIGIN_HORIZ_RIGHT -> textBox[2];
			case ORIGIN_HORIZ_CENTER -> textBox[0] + (textBox[2] - textBox[0]) / 2;
			default -> 0f;
		};
		startOffset[1] = switch (alignFlags & 0b1100) {
			case ORIGIN_VERT_TOP -> textBox[1];
			case ORIGIN_VERT_BOTTOM -> textBox[3];
			case ORIGIN_VERT_CENTER -> textBox[1] + (textBox[3] - textBox[1]) / 2;
			default -> 0f;
		};

		return startOffset;
	}

	/**
	 * @param graphics  graphics context to draw on
	 * @param builtText coordinate data used for rendering
	 */
	private void renderTextCommon(class_332 graphics, BuiltText builtText) {
                // The clip rectangle is the text box rounded with method_15386, moved by the
                // current matrix and intersected with any active scissor. One PageGlyphs state is
                // submitted per texture, plus one Effects state when there are lines. Each state
                // gets its own copy of the matrix, so the later popMatrix does not change it.
                float[] box = builtText.textBox();

		class_8030 scissor = graphics.field_44659.method_70863();
                class_8030 rect = new class_8030(class_3532.method_15386(box[0]), class_3532.method_15386(box[1]), class_3532.method_15386(box[2] - box[0]), class_3532.method_15386(box[3] - box[1]))
			.method_71523(graphics.method_51448());
                rect = scissor != null ? scissor.method_49701(rect) : rect;

                for (var pageGlyphs : builtText.coordData().object2ObjectEntrySet()) {
                        graphics.field_59826.method_70919(new FontRenderStates.PageGlyphs(pageGlyphs.getKey(),
                                new Matrix3x2f(graphics.method_51448()), pageGlyphs.getValue(), rect, scissor));
                }

		if (!builtText.effects().isEmpty()) {
			graphics.field_59826.method_70919(new FontRenderStates.Effects(new Matrix3x2f(graphics.method_51448()), builtText.effects(), rect, scissor));
		}
	}

	/**
	 * Widths are in scaled units, measured by the active font's splitter through getWidth.
	 */
	public float width(String text) {
		return this.activeSubFont.splitter.method_27482(text);
	}

	public float width(class_5481 text) {
		return this.activeSubFont.splitter.method_30875(text);
	}

	public float width(class_2561 text) {
		return this.activeSubFont.splitter.method_27488(text);
	}

	/**
	 * Integer division of pixels by the scale factor, so 19 pixels at scale 2 gives 9.
	 */
	public int lineHeight() {
		return this.activeSubFont.lineHeight / class_310.method_1551().method_22683().method_4495();
	}

	/**
	 * Applies the style's bold and italic first, so styled text is measured with the face it will
	 * be drawn with.
	 */
	private float getWidth(int codePt, class_2583 style) {
		updateVariant(style);

		var page = getPage(codePt, false);
		var glyph = page.charInfo[codePt & 0xFF];

		// The advance is returned in scaled units, to match width() and the splitter. A glyph whose
		// metrics failed to load has none.
		return glyph == null ? 0 : glyph.advanceX / class_310.method_1551().method_22683().method_4495();
	}

	/**
	 * maxWidth is in scaled units. The splitter's lines are passed through method_30933 of
	 * class_2483.
	 */
	public List<class_5481> split(String text, int maxWidth) {
		return class_2477.method_10517().method_30933(this.splitter.method_27498(text, maxWidth, class_2583.field_24360));
	}

	public List<class_5481> split(class_5348 text, int maxWidth) {
		return class_2477.method_10517().method_30933(this.splitter.method_27495(text, maxWidth, class_2583.field_24360));
	}

	/**
	 * @param sink   allows streaming text data for rendering
	 */
	BuiltText buildText(int color, boolean shadow, Consumer<class_5224> sink) {
		// The pen works in pixels, starting at the baseline of the first line. One-element arrays
		// let the callback change it. The box starts inverted so the first glyph sets it; text
		// without drawable glyphs leaves the MAX_VALUE bounds unchanged.
		float[] penX = {0};
		float[] penY = {0};

                var screenAndTexCoords = new Object2ObjectOpenHashMap<class_2960, List<CoordData>>();
		var effects = new ObjectArrayList<EffectData>();
		float[] fontBox = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

		int[] prevGlyphI = {0};
                sink.accept((i, style, codePt) -> {
                        // A newline returns to x 0, moves down one line height of the active font
                        // and drops the kerning pair. A carriage return only resets x and the
                        // pair.
                        if (codePt == '\n') {
                                penX[0] = 0;
                                penY[0] += activeSubFont.lineHeight;
                                prevGlyphI[0] = 0;
                                return true;
                        } else if (codePt == '\r') {
                                penX[0] = 0;
                                prevGlyphI[0] = 0;
                                return true;
                        }

                        // Runs before any lookup, because the page key depends on the current
                        // variation values.
                        updateVariant(style);

                        // A style colour supplies the colour, while the alpha of the color
                        // argument is kept.
                        class_5251 styleColor = style.method_10973();
                        int textColor;
                        if (styleColor != null) {
                                textColor = ARGB.color(ARGB.alpha(color), styleColor.method_27716());
                        } else {
                                textColor = color;
                        }
			int shadowColor;
			Integer styleShadowColor = style.method_65301();
			// An explicit shadow colour is faded with translucent text; text alpha 0.5 with shadow
			// alpha 1 gives a shadow at about half alpha. A shadow colour of 0 adds no shadow
			// quads, because hasShadow checks alpha.
			if (styleShadowColor != null) {
				float textAlpha = ARGB.alphaFloat(textColor);
				float shadowAlpha = ARGB.alphaFloat(styleShadowColor);
				shadowColor = textAlpha != 1.0f ? ARGB.color(ARGB.as8BitChannel(textAlpha * shadowAlpha), styleShadowColor) : styleShadowColor;
				} else {
                                // Default shadow is the text colour at 25% brightness.
                                shadowColor = shadow ? ARGB.scaleRGB(textColor, 0.25f) : 0;
                        }

			// Passing true makes sure the page texture exists before its UVs are read.
			var page = getPage(codePt, true);
			var glyph = page.charInfo[codePt & 0xFF];
			// A glyph whose metrics failed to load has nothing to draw.
			if (glyph == null) {
				return true;
			}

			float charAdvanceX = glyph.advanceX;
			float charAdvanceY = glyph.advanceY;
			int charX0 = glyph.x0;
			int charY0 = glyph.y0;
			int charX1 = glyph.x1;
			int charY1 = glyph.y1;

			// The replacement has the same advance, so the layout is unchanged, and the original
			// metrics keep driving the pen. Spaces are not replaced. Each listed code point had
			// its metrics loaded, so the replacement's slot is filled.
			if (style.method_10987() && codePt != ' ') {
				IntList codePts = activeSubFont.glyphsByWidth.get(size).get(charAdvanceX);
				codePt = codePts.getInt(RANDOM.method_43048(codePts.size()));
				page = getPage(codePt, true);
				glyph = page.charInfo[codePt & 0xFF];
			}

			// Glyph index 0 is the missing glyph, so pairs with it are not kerned. Kerning comes
			// in 26.6 units, hence the division by 64.
			if (hasKerningInfo && prevGlyphI[0] > 0 && glyph.glyphI > 0) {
				try (FT_Vector kerning = FT_Vector.malloc()) {
					FreeType.FT_Get_Kerning(activeSubFont.face, prevGlyphI[0], glyph.glyphI, FreeType.FT_KERNING_DEFAULT, kerning);
					penX[0] += kerning.x() / 64f;
					penY[0] += kerning.y() / 64f;
				}
			}
			var list = screenAndTexCoords.computeIfAbsent(page.tex, r -> new ObjectArrayList<>());

			// The shadow is offset by the scale factor in pixels, which is one scaled unit. Its
			// quad is added before the text quad so it draws underneath.
			var hasShadow = ARGB.alpha(shadowColor) != 0;
			float shadowOffset = class_310.method_1551().method_22683().method_4495();
			if (hasShadow) {
				list.add(new CoordData(
					penX[0] + charX0 + shadowOffset, penY[0] - charY0 + shadowOffset,
					glyph.u0, glyph.v0, glyph.u1, glyph.v1,
					glyph.width(), glyph.height(),
					shadowColor));
			}

			// bitmap_top is measured upward from the baseline while screen y grows downward, so a
			// glyph with top 10 on pen y 0 starts at y −10.
			list.add(new CoordData(
				penX[0] + charX0, penY[0] - charY0,
				glyph.u0, glyph.v0, glyph.u1, glyph.v1,
				glyph.width(), glyph.height(),
				textColor));

			// Each line is as wide as the advance, so consecutive characters form a continuous
			// line. Strikeout uses the OS/2 table when the face has one, and otherwise half the
			// ascender less the shadow offset, with the underline thickness.
			if (style.method_10986() || style.method_10965()) {
				float effectX = penX[0];
				if (style.method_10986()) {
					long table = FreeType.FT_Get_Sfnt_Table(activeSubFont.face, FreeType.FT_SFNT_OS2);
					float strikeoutpos = (ascender() / 2) - shadowOffset;
					short strikeoutThicknessFT = activeSubFont.face.underline_thickness();
					if (table != 0) {
						TT_OS2 t = TT_OS2.create(table);
						strikeoutThicknessFT = t.yStrikeoutSize();
						strikeoutpos = FreeType.FT_MulFix(t.yStrikeoutPosition(), activeSubFont.face.size().metrics().y_scale()) / 64f;
					}
					float strikeoutThickness = FreeType.FT_MulFix(strikeoutThicknessFT, activeSubFont.face.size().metrics().y_scale()) / 64f;

					if (hasShadow) {
						effects.add(new EffectData(effectX + shadowOffset, penY[0] - strikeoutpos + shadowOffset, charAdvanceX, strikeoutThickness, shadowColor));
					}
					effects.add(new EffectData(effectX, penY[0] - strikeoutpos, charAdvanceX, strikeoutThickness, textColor));
				}
				if (style.method_10965()) {
					float underlinePos = FreeType.FT_MulFix(activeSubFont.face.underline_position(), activeSubFont.face.size().metrics().y_scale()) / 64f;
					float underlineThickness = FreeType.FT_MulFix(activeSubFont.face.underline_thickness(), activeSubFont.face.size().metrics().y_scale()) / 64f;

					if (hasShadow) {
						effects.add(new EffectData(effectX + shadowOffset, penY[0] - underlinePos + shadowOffset, charAdvanceX, underlineThickness, shadowColor));
					}
					effects.add(new EffectData(effectX, penY[0] - underlinePos, charAdvanceX, underlineThickness, textColor));
				}
			}

			// The vertical extent adds the bitmap's row count to its top edge.
			fontBox[0] = Math.min(fontBox[0], penX[0] + charX0);
			fontBox[1] = Math.min(fontBox[1], penY[0] - charY0);
			fontBox[2] = Math.max(fontBox[2], penX[0] + charX1);
			fontBox[3] = Math.max(fontBox[3], penY[0] - charY0 + (charY1 - charY0));

			penX[0] += charAdvanceX;
			penY[0] += charAdvanceY;
			prevGlyphI[0] = glyph.glyphI;

			return true;
		});

		return new BuiltText(screenAndTexCoords, effects, fontBox);
        }

        /**
         * Looks up pages in the active font's map under this font's pixel size. On a miss, only
         * metrics are measured; the texture is built the first time forRender is true.
         */
        @NotNull
        private Page getPage(int codePt, boolean forRender) {
		long pgIndex = activeSubFont.getPageIndex(codePt >> 8);
		Page page = activeSubFont.pageMap.computeIfAbsent(size, k -> new Long2ObjectOpenHashMap<>()).get(pgIndex);
		if (page == null) {
			page = activeSubFont.loadPageGlyphDimensions(pgIndex);
		}

		if (forRender && !page.rendered) {
			activeSubFont.loadPageForRender(pgIndex, page);
		}
                return page;
        }

	/**
	 * Bold is current when the weight axis reads 700 or the active sub-font was registered with
	 * weight 700; italic works the same way. With the axis present, the value changes and is
	 * pushed once at the end. Without it, activeSubFont switches to the one-entry match, or back
	 * to this; the italic lookup can replace a sub-font chosen for bold.
	 */
	private void updateVariant(class_2583 style) {
		boolean bold = style.method_10984();
		boolean italic = style.method_10966();

		boolean isBold = this.getVariant(TAG_WEIGHT) == WEIGHT_BOLD;
		boolean isItalic = this.getVariant(TAG_ITALIC) == ITALIC_ENABLED;

		var subProps = this.getSubFontProperties(activeSubFont);
		if (subProps != null) {
			isBold |= subProps.getOrDefault(TAG_WEIGHT, WEIGHT_REGULAR) == WEIGHT_BOLD;
			isItalic |= subProps.getOrDefault(TAG_ITALIC, ITALIC_DISABLED) == ITALIC_ENABLED;
		}

		boolean variantsChanged = false;

		if (bold && !isBold) {
			if (this.hasVariant(TAG_WEIGHT)) {
				this.setVariantInternal(TAG_WEIGHT, WEIGHT_BOLD);
				variantsChanged = true;
			} else {
				this.activeSubFont = this.getSubFont(TAG_WEIGHT, WEIGHT_BOLD);
			}
		} else if (!bold && isBold) {
			if (this.hasVariant(TAG_WEIGHT)) {
				this.setVariantInternal(TAG_WEIGHT, WEIGHT_REGULAR);
				variantsChanged = true;
			} else {
				this.activeSubFont = this.getSubFont(TAG_WEIGHT, WEIGHT_REGULAR);
			}
		}

		if (italic && !isItalic) {
			if (this.hasVariant(TAG_ITALIC)) {
				this.setVariantInternal(TAG_ITALIC, ITALIC_ENABLED);
				variantsChanged = true;
			} else {
				this.activeSubFont = this.getSubFont(TAG_ITALIC, ITALIC_ENABLED);
			}
		} else if (!italic && isItalic) {
			if (this.hasVariant(TAG_ITALIC)) {
				this.setVariantInternal(TAG_ITALIC, ITALIC_DISABLED);
				variantsChanged = true;
			} else {
				this.activeSubFont = this.getSubFont(TAG_ITALIC, ITALIC_DISABLED);
			}
		}

		if (variantsChanged) {
			this.setVariants();
		}
	}

	/**
	 * The page is registered before measuring. Glyphs form 16 rows of 16, each followed by a
	 * 2-pixel gap, inside a 2-pixel margin. With 16 rows 10 pixels tall, texHeight is 16 × 12 + 2
	 * = 194. Unmapped code points get index 0 and load the missing glyph.
	 */
	private Page loadPageGlyphDimensions(long pageIndex) {
		var page = new Page();

		pageMap.computeIfAbsent(size, k -> new Long2ObjectOpenHashMap<>()).put(pageIndex, page);

		int pageNo = (int) pageIndex;
		int rowWidth = 0;
		int maxRowWidth = 0;
		int rowHeight = 0;
		int totalHeight = 0;
		for (int codePt = pageNo << 8; codePt < ((pageNo + 1) << 8); codePt++) {
			// The row changes every 16 code points; at the page's last code point the next row
			// wraps to 0, which closes the final row.
			int tblRow = (codePt >> 4) & 0xF;

			int glyphI = FreeType.FT_Get_Char_Index(face, codePt);

			// Loads metrics only, with no bitmap data.
			if (FreeType.FT_Load_Glyph(face, glyphI, FreeType.FT_LOAD_BITMAP_METRICS_ONLY | FreeType.FT_LOAD_NO_BITMAP) != 0) {
				log.atError().setMessage(() -> "Error loading glyph for while getting dimensions: {} ({})")
					.addArgument(Integer.toHexString(codePt))
					.addArgument(Character.toString(codePt))
					.log();
				// Its slot stays empty, and loadPageForRender skips it by the same 2 pixels.
				rowWidth += 2;
			} else {
				FT_GlyphSlot slot = face.glyph();
				FT_Bitmap bmp = slot.bitmap();

				CharInfo glyph = page.charInfo[codePt & 0xFF] = new CharInfo();
				glyph.x0 = slot.bitmap_left();
				glyph.y0 = slot.bitmap_top();
				glyph.x1 = bmp.width() + slot.bitmap_left();
				glyph.y1 = slot.bitmap_top() + bmp.rows();
				glyph.advanceX = slot.advance().x() / 64f;
				glyph.advanceY = slot.advance().y() / 64f;
				glyph.glyphI = glyphI;

				glyphsByWidth.computeIfAbsent(size, k -> new Float2ObjectOpenHashMap<>())
					.computeIfAbsent(glyph.advanceX, k -> new IntArrayList()).add(codePt);

				rowWidth += bmp.width() + 2;
				rowHeight = Math.max(bmp.rows(), rowHeight);
			}

			if (((codePt + 1) >> 4 & 0xF) != tblRow) {
				maxRowWidth = Math.max(rowWidth, maxRowWidth);
				rowWidth = 0;
				totalHeight += rowHeight + 2;
				rowHeight = 0;
			}
		}

		page.texWidth = maxRowWidth + 2;
		page.texHeight = totalHeight + 2;
		return page;
	}

	/**
	 * Must walk in the same order as loadPageGlyphDimensions, with the same 2-pixel gaps and row
	 * breaks, so every glyph lands inside texWidth by texHeight. The page is marked rendered
	 * before any glyph is drawn.
	 */
	private void loadPageForRender(long pageIndex, Page page) {
		int tWidth = page.texWidth;
		int tHeight = page.texHeight;

		int pageNo = (int) pageIndex;

		page.rendered = true;
		class_1011 texData = new class_1011(class_1011.class_1012.field_4998, tWidth, tHeight, false);
		// Cleared at one byte per pixel so the gaps and margins stay empty.
		MemoryUtil.memSet(texData.method_67769(), 0, (long) tWidth * tHeight);

		FT_GlyphSlot slot = face.glyph();
		int curX = 2;
		int curY = 2;
		int rowHeight = 0;

		for (int codePt = pageNo << 8; codePt < ((pageNo + 1) << 8); codePt++) {
			int tblRow = (codePt >> 4) & 0xF;

			CharInfo glyph = page.charInfo[codePt & 0xFF];
			// A glyph whose metrics failed to load has no slot and is skipped like one that fails here.
			if (glyph == null || FreeType.FT_Load_Glyph(face, glyph.glyphI, FreeType.FT_LOAD_RENDER) != 0) {
				log.error("Error loading glyph for render: {} ({})", Integer.toHexString(codePt),
					Character.toString(codePt));
				curX += 2;
			} else {
				FT_Bitmap bmp = slot.bitmap();
				int width = bmp.width();
				int height = bmp.rows();

				// UVs are pixel positions divided by the texture size; curX 2 in a 194-pixel-wide
				// texture gives u0 = 2/194.
				glyph.u0 = (float) curX / texData.method_4307();
				glyph.v0 = (float) curY / texData.method_4323();
				glyph.u1 = (float) (curX + bmp.width()) / texData.method_4307();
				glyph.v1 = (float) (curY + bmp.rows()) / texData.method_4323();

				// Each bitmap row is copied to (curX, curY + y), using a destination stride of
				// tWidth. Empty bitmaps copy nothing but still take a slot.
				ByteBuffer buffer = bmp.buffer(bmp.width() * bmp.rows());
				if (buffer != null) {
					long src = MemoryUtil.memAddress(buffer);
					for (int y = 0; y < height; y++) {
						MemoryUtil.memCopy(
							src + (long) y * width,
							texData.method_67769() +
								(curX + (long) (curY + y) * tWidth),
							width);
					}
				}

				curX += width + 2;
				rowHeight = Math.max(rowHeight, height);
			}

			if (((codePt + 1) >> 4 & 0xF) != tblRow) {
				curX = 2;
				curY += rowHeight + 2;
				rowHeight = 0;
			}
		}

		String family = face.family_nameString();
		String style = face.style_nameString();
		// The identifier includes family, style, packed page index and pixel size, so textures for
		// other sizes or variations do not overwrite each other. Spaces and other characters an
		// identifier can't hold become underscores.
		page.tex = class_2960.method_60655("miretor-rendering",
			"font_%s/%s/page_%d/%d".formatted(family.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_"),
				style.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_"), pageIndex, this.size));

		// Registered under page.tex; clearPageMap releases it by the same id.
		var tex = new class_1043(page.tex::toString, texData);
		class_310.method_1551().method_1531().method_4616(page.tex, tex);
	}

	private record SubFont(Long2FloatMap variant, Font font) {
	}

	/**
	 * Horizontal values use bits 0–1 and vertical values bits 2–3; combine them with OR, for
	 * example ORIGIN_HORIZ_CENTER | ORIGIN_VERT_TOP = 0b111.
	 */
	public static final int ORIGIN_HORIZ_BASELINE = 0b0;
	public static final int ORIGIN_HORIZ_LEFT = 0b1;
	public static final int ORIGIN_HORIZ_RIGHT = 0b10;
	public static final int ORIGIN_HORIZ_CENTER = 0b11;

	public static final int ORIGIN_VERT_BASELINE = 0b0;
	public static final int ORIGIN_VERT_TOP = 0b100;
	public static final int ORIGIN_VERT_BOTTOM = 0b1000;
	public static final int ORIGIN_VERT_CENTER = 0b1100;

        /**
         * x0 and y0 are the bitmap's left offset and its top above the baseline, and x1 and y1 add
         * the bitmap size. Advances are in pixels, glyphI is the FreeType glyph index, and the UVs
         * are set only when the page is rendered.
         */
        @AllArgsConstructor
        @NoArgsConstructor
        static class CharInfo {
		float advanceX, advanceY;
		int x0, y0, x1, y1;
		int glyphI;

		float u0, v0, u1, v1;

		public int width() {
			return x1 - x0;
		}

		public int height() {
			return y1 - y0;
		}
	}

	/**
	 * charInfo is indexed by the low 8 bits of the code point; slots stay null for glyphs that
	 * failed to load. tex is set only once rendered is true.
	 */
	static class Page {
		class_2960 tex;
		CharInfo[] charInfo = new CharInfo[256];
		int texWidth;
		int texHeight;
		boolean rendered;
	}

	/**
	 * A quad's top-left pixel position relative to the first baseline, its texture corners, its
	 * size in pixels and its ARGB colour.
	 */
	public record CoordData(
		float x, float y,
		float u, float v, float u1, float v1,
		int width, int height,
		int color
	) {
	}

	/**
	 * A filled rectangle for an underline or strikeout, in the same pixel space as CoordData.
	 */
	public record EffectData(
		float x, float y,
		float width, float height,
		int color) {
	}

	/**
	 * One variation axis converted from 16.16 to floats, with FreeType's name string id.
	 */
	private record VariationAxis(
		boolean supported,
		float min,
		float def,
		float max,
		float tag,
		int strid
	) {
	}
}
