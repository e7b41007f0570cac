package io.github.miretor.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import io.github.miretor.rendering.font.Font;

import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * The GUI elements Font submits: one per atlas page with its glyphs, and one with the underlines and strikethroughs.
 */
public final class FontRenderStates {

    private FontRenderStates() {
    }

    /**
     * Each glyph is a quad from (x, y) to (x + width, y + height) with UVs (u, v) to (u1, v1), its corners in the
     * order the rectangle states use, sampling the page texture registered under texture.
     */
    @ApiStatus.Internal
    public record PageGlyphs(class_2960 texture, Matrix3x2f pose, List<Font.CoordData> glyphs,
                             @Nullable class_8030 bounds, @Nullable class_8030 scissorArea) implements class_11244 {

        @Override
        public void method_70917(class_4588 vertexConsumer) {
            for (Font.CoordData glyph : glyphs) {
                float x1 = glyph.x() + glyph.width();
                float y1 = glyph.y() + glyph.height();
                vertexConsumer.method_70815(pose, glyph.x(), glyph.y()).method_22913(glyph.u(), glyph.v())
                        .method_39415(glyph.color());
                vertexConsumer.method_70815(pose, glyph.x(), y1).method_22913(glyph.u(), glyph.v1())
                        .method_39415(glyph.color());
                vertexConsumer.method_70815(pose, x1, y1).method_22913(glyph.u1(), glyph.v1())
                        .method_39415(glyph.color());
                vertexConsumer.method_70815(pose, x1, glyph.y()).method_22913(glyph.u1(), glyph.v())
                        .method_39415(glyph.color());
            }
        }

        public RenderPipeline comp_4055() {
            return ExRenderPipelines.FONT;
        }

        public class_11231 comp_4056() {
            return class_11231.method_70900(class_310.method_1551().method_1531().method_4619(texture).method_71659());
        }

        @Nullable
        public class_8030 comp_4069() {
            return scissorArea;
        }

        @Nullable
        public class_8030 comp_4274() {
            return bounds;
        }
    }

    /**
     * Each underline or strikethrough is a coloured quad from (x, y) to (x + width, y + height).
     */
    @ApiStatus.Internal
    public record Effects(Matrix3x2f pose, List<Font.EffectData> effects, @Nullable class_8030 bounds,
                          @Nullable class_8030 scissorArea) implements class_11244 {

        @Override
        public void method_70917(class_4588 vertexConsumer) {
            for (Font.EffectData effect : effects) {
                float x1 = effect.x() + effect.width();
                float y1 = effect.y() + effect.height();
                vertexConsumer.method_70815(pose, effect.x(), effect.y()).method_39415(effect.color());
                vertexConsumer.method_70815(pose, effect.x(), y1).method_39415(effect.color());
                vertexConsumer.method_70815(pose, x1, y1).method_39415(effect.color());
                vertexConsumer.method_70815(pose, x1, effect.y()).method_39415(effect.color());
            }
        }

        public RenderPipeline comp_4055() {
            return class_10799.field_56879;
        }

        public class_11231 comp_4056() {
            return class_11231.method_70899();
        }

        @Nullable
        public class_8030 comp_4069() {
            return scissorArea;
        }

        @Nullable
        public class_8030 comp_4274() {
            return bounds;
        }
    }
}
