// Example host, left out of the mod's jar: plays the game's part to show the mod at work. It draws as a mod would, then
// builds what was submitted as the game's GUI renderer does, prints each state and writes the font atlas pages as PNGs.
package io.github.miretor.rendering.example;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import io.github.miretor.rendering.DrawUtil;
import io.github.miretor.rendering.FontRenderStates;
import io.github.miretor.rendering.font.Font;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_11244;
import net.minecraft.class_11246;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.system.MemoryUtil;

public final class ExampleHost {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ExampleHost <font.ttf> <output folder>");
            System.exit(2);
        }
        class_310 client = class_310.method_1551();
        client.method_22683().method_15997(2);
        class_11246 state = new class_11246();
        class_332 graphics = new class_332(client, state);
        Font font;
        try {
            font = Font.read(Path.of(args[0]), 9);
        } catch (IOException e) {
            System.err.println("Can't read font " + args[0] + ": " + e.getMessage());
            System.exit(1);
            return;
        }

        // What a mod draws.
        DrawUtil.fillRoundedRect(graphics, 10, 10, 150, 50, 0xFF204080, 0xFF204080, 0xFF4080C0, 0xFF4080C0, 8, 8, 8, 8);
        DrawUtil.fillSegment(graphics, 160, 10, 180, 30, 0xFFC04040, 0xFFC04040, 0xFFC04040, 0xFFC04040, 10);
        font.renderText(graphics, class_2561.method_43470("Rounded and underlined")
                        .method_10862(class_2583.field_24360.method_30938(true)), 16, 16, 0xFFFFFFFF, true,
                Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_TOP);
        font.renderText(graphics, class_2561.method_43470("A second line, in green")
                        .method_10862(class_2583.field_24360.method_36139(0x60E060)), 16, 32, 0xFFFFFFFF, false,
                Font.ORIGIN_HORIZ_LEFT | Font.ORIGIN_VERT_TOP);

        // What the game's GUI renderer does with it.
        Path out = Files.createDirectories(Path.of(args[1]));
        Set<class_2960> written = new HashSet<>();
        // Unlike the game's GUI renderer, which goes on to draw the built vertices with each
        // element's texture and scissor area, this loop only builds each element into a builder of
        // its own and prints it, and it never reads comp_4056 or comp_4069.
        for (class_11244 element : state.simpleElements()) {
            VertexFormat format = element.comp_4055().getVertexFormat();
            class_287 builder = new class_287(format);
            element.method_70917(builder);
            ByteBuffer vertices = builder.vertices();
            System.out.println(element.comp_4055().getLocation() + " bounds=" + element.comp_4274() + " vertices="
                    + vertices.remaining() / format.getVertexSize() + " first: " + firstVertex(format, vertices));
            if (element instanceof FontRenderStates.PageGlyphs glyphs && written.add(glyphs.texture())) {
                writePng(glyphs.texture(), out);
            }
        }
    }

    private static String firstVertex(VertexFormat format, ByteBuffer vertices) {
        StringJoiner out = new StringJoiner(" ");
        for (int i = 0; i < format.getElements().size(); i++) {
            VertexFormatElement element = format.getElements().get(i);
            int at = format.getOffset(element);
            StringJoiner values = new StringJoiner(", ", "(", ")");
            for (int j = 0; j < element.count(); j++) {
                values.add(element.type() == VertexFormatElement.Type.FLOAT
                        ? String.valueOf(vertices.getFloat(at + 4 * j)) : String.valueOf(vertices.get(at + j) & 0xFF));
            }
            out.add(format.getElementAttributeNames().get(i) + values);
        }
        return out.toString();
    }

    /** The atlas has one byte of coverage per pixel, written as grey. */
    private static void writePng(class_2960 texture, Path out) throws IOException {
        class_1011 image = ((class_1043) class_310.method_1551().method_1531().method_4619(texture)).method_4525();
        BufferedImage png = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_BYTE_GRAY);
        MemoryUtil.memByteBuffer(image.method_67769(), image.method_4307() * image.method_4323())
                .get(((DataBufferByte) png.getRaster().getDataBuffer()).getData());
        Path file = out.resolve(texture.path().replace('/', '_') + ".png");
        ImageIO.write(png, "png", file.toFile());
        System.out.println("wrote " + file);
    }
}
