/*
 * Registers three custom float vertex elements for rounding, dimensions and outline width at the
 * lowest free element ids, and builds the render pipelines whose vertex formats list them. Render
 * states call addRounding, addDimensions and addOutlineWidth after starting a vertex. Each of
 * these asks the BufferBuilder, through an accessor, for where that element sits in the current
 * vertex and writes raw floats there. Field order matters: the MethodHandle must exist before the
 * element fields call nextUnusedVFEIndex, and the elements must exist before the pipelines that
 * list them.
 */
package io.github.miretor.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import io.github.miretor.rendering.mixin.BufferBuilderAccessor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import net.minecraft.class_10799;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_4588;

import org.lwjgl.system.MemoryUtil;

public class ExRenderPipelines {

    private static final MethodHandle MAX_COUNT_GETTER;

    static {
        // This block must stay above the element fields because static initialisers run top to
        // bottom. With MAX_COUNT_GETTER still null, nextUnusedVFEIndex would fail and class loading would
        // end in its IllegalStateException.
        try {
            // Looks up the public static MAX_COUNT field of VertexFormatElement as a getter
            // handle, so nextUnusedVFEIndex reads the field's value at the time it runs.
            MAX_COUNT_GETTER = MethodHandles.publicLookup().findStaticGetter(VertexFormatElement.class, "MAX_COUNT", int.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A lookup failure aborts initialisation of this class, so none of its pipelines or
            // helpers become usable.
            throw new RuntimeException(e);
        }
    }

    public static final int NUM_CUSTOM_VERTEX_FORMAT_ELEMENTS = 4;

    /**
     * Holds four floats for the corner radii. Like the other two elements, it takes the lowest id
     * that is free when this field initialises, so the ids depend on what was registered before.
     */
    private static final VertexFormatElement ROUNDING = VertexFormatElement.register(
            nextUnusedVFEIndex(), 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4
    );
    /**
     * Holds four floats: the vertex's x and y offset from the shape's first corner, then the
     * shape's width and height.
     */
    private static final VertexFormatElement DIMENSIONS = VertexFormatElement.register(
            nextUnusedVFEIndex(), 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4
    );
    /**
     * Holds one float, written by addOutlineWidth; only the two outline pipelines list it.
     */
    private static final VertexFormatElement OUTLINE_WIDTH = VertexFormatElement.register(
            nextUnusedVFEIndex(), 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 1
    );

    /**
     * Each vertex for this pipeline needs position, color, rounding and dimensions, which is
     * exactly what the rounded rectangle render state writes for each of its four corners.
     */
    public static final RenderPipeline ROUNDED_RECT = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56863)
            .withLocation(class_2960.method_60655("miretor-rendering", "rounded_rect"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect"))
            .withVertexFormat(
                    VertexFormat.builder()
                            .add("Position", VertexFormatElement.POSITION)
                            .add("Color", VertexFormatElement.COLOR)
                            .add("Rounding", ROUNDING)
                            .add("Dimensions", DIMENSIONS)
                            .build(),
                    VertexFormat.class_5596.field_27382
            ).build()
    );

    /**
     * Shares the rounded_rect vertex shader and the vertex format with ROUNDED_RECT and changes
     * only the fragment shader, so SegmentRenderState fills the same elements per vertex.
     */
    public static final RenderPipeline SEGMENT = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56863)
            .withLocation(class_2960.method_60655("miretor-rendering", "segment"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/segment"))
            .withVertexFormat(
                    VertexFormat.builder()
                            .add("Position", VertexFormatElement.POSITION)
                            .add("Color", VertexFormatElement.COLOR)
                            .add("Rounding", ROUNDING)
                            .add("Dimensions", DIMENSIONS)
                            .build(),
                    VertexFormat.class_5596.field_27382
            ).build()
    );

    /**
     * Built on a different base snippet, with UV0 added after color, so its vertices need texture
     * coordinates as well as rounding and dimensions.
     */
    public static final RenderPipeline ROUNDED_RECT_TEX = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("miretor-rendering", "rounded_rect_tex"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_tex"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_tex"))
            .withVertexFormat(
                    VertexFormat.builder()
                            .add("Position", VertexFormatElement.POSITION)
                            .add("Color", VertexFormatElement.COLOR)
                            .add("UV0", VertexFormatElement.UV0)
                            .add("Rounding", ROUNDING)
                            .add("Dimensions", DIMENSIONS)
                            .build(),
                    VertexFormat.class_5596.field_27382
            ).build()
    );

    /**
     * Uses the ROUNDED_RECT format plus OutlineWidth, so each vertex also needs an addOutlineWidth
     * call.
     */
    public static final RenderPipeline ROUNDED_RECT_OUTLINE = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56863)
            .withLocation(class_2960.method_60655("miretor-rendering", "rounded_rect_outline"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_outline"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_outline"))
            .withVertexFormat(
                    VertexFormat.builder()
                            .add("Position", VertexFormatElement.POSITION)
                            .add("Color", VertexFormatElement.COLOR)
                            .add("Rounding", ROUNDING)
                            .add("Dimensions", DIMENSIONS)
                            .add("OutlineWidth", OUTLINE_WIDTH)
                            .build(),
                    VertexFormat.class_5596.field_27382
            ).build()
    );

    /**
     * Combines the textured format with the outline width element.
     */
    public static final RenderPipeline ROUNDED_RECT_TEX_OUTLINE = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("miretor-rendering", "rounded_rect_tex_outline"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_tex_outline"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/rounded_rect_tex_outline"))
            .withVertexFormat(
                    VertexFormat.builder()
                            .add("Position", VertexFormatElement.POSITION)
                            .add("Color", VertexFormatElement.COLOR)
                            .add("UV0", VertexFormatElement.UV0)
                            .add("Rounding", ROUNDING)
                            .add("Dimensions", DIMENSIONS)
                            .add("OutlineWidth", OUTLINE_WIDTH)
                            .build(),
                    VertexFormat.class_5596.field_27382
            ).build()
    );

    /**
     * Sets no vertex format here, so it takes whatever the base snippet provides.
     */
    public static final RenderPipeline FONT = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("miretor-rendering", "font"))
            .withVertexShader(class_2960.method_60655("miretor-rendering", "core/font"))
            .withFragmentShader(class_2960.method_60655("miretor-rendering", "core/font"))
            .build()
    );

    /**
     * Returns the lowest id below MAX_COUNT that has no registered element. Any throwable,
     * including one from MAX_COUNT_GETTER, is swallowed and reported as running out of ids.
     */
    private static int nextUnusedVFEIndex() {
        try {
            // The bound is read again through the handle on every pass; if ids 0 to 5 are taken,
            // the loop returns 6.
            for (int i = 0; i < (int) MAX_COUNT_GETTER.invoke(); ++i) {
                if (VertexFormatElement.byId(i) != null) continue;
                return i;
            }
        } catch (Throwable e) {
            // failures fall through to the exception below
        }
        throw new IllegalStateException("Not enough VertexFormatElement IDs available. This should not be possible unless other mods are broken.");
    }

    /**
     * Stores the radii in the order bottomRight, topRight, bottomLeft, topLeft, not the parameter
     * order. Arguments (1, 2, 3, 4) for (topLeft, bottomLeft, bottomRight, topRight) land in
     * memory as 3, 4, 2, 1.
     */
    public static void addRounding(class_4588 vc, float topLeft, float bottomLeft, float bottomRight, float topRight) {
        long addr = beginElement(vc, ROUNDING);

        // A result of -1 means no slot was given for this element, and the call then writes
        // nothing rather than failing.
        if (addr != -1) {
            MemoryUtil.memPutFloat(addr, bottomRight);
            MemoryUtil.memPutFloat(addr + 4, topRight);
            MemoryUtil.memPutFloat(addr + 8, bottomLeft);
            MemoryUtil.memPutFloat(addr + 12, topLeft);
        }
    }

    /**
     * Writes four consecutive 4-byte floats in parameter order: offset x, offset y, width, height.
     */
    public static void addDimensions(class_4588 vc, float relX, float relY, float width, float height) {
        long addr = beginElement(vc, DIMENSIONS);

        if (addr != -1) {
            MemoryUtil.memPutFloat(addr, relX);
            MemoryUtil.memPutFloat(addr + 4, relY);
            MemoryUtil.memPutFloat(addr + 8, width);
            MemoryUtil.memPutFloat(addr + 12, height);
        }
    }

    public static void addOutlineWidth(class_4588 vc, float outlineWidth) {
        long addr = beginElement(vc, OUTLINE_WIDTH);

        if (addr != -1) {
            MemoryUtil.memPutFloat(addr, outlineWidth);
        }
    }

    /**
     * Only a BufferBuilder-backed consumer is accepted, and any other consumer gets an
     * IllegalArgumentException, so every helper above needs the builder itself.
     */
    private static long beginElement(class_4588 vc, VertexFormatElement element) {
        if (vc instanceof class_287 bufferBuilder) {
            return ((BufferBuilderAccessor) bufferBuilder).begin(element);
        } else
            throw new IllegalArgumentException("Not a BufferBuilder!");
    }
}
