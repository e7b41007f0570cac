// Stand-in for net.minecraft.client.font.TextHandler (class_5225): measures text through its width retriever and wraps
// it greedily at spaces and line feeds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class class_5225 {
    private final class_5231 widthRetriever;

    public class_5225(class_5231 widthRetriever) {
        this.widthRetriever = widthRetriever;
    }

    /**
     * Section-sign formatting codes are measured here as ordinary characters, unlike Minecraft,
     * which reads them as style changes; a null string also throws here, whereas Minecraft returns
     * 0.
     */
    public float method_27482(String text) {
        return width(chars(visitor -> class_5223.method_27479(text, class_2583.field_24360, visitor)));
    }

    public float method_27488(class_5348 text) {
        return width(chars(visitor -> class_5223.method_27476(text, class_2583.field_24360, visitor)));
    }

    public float method_30875(class_5481 text) {
        return width(chars(text::accept));
    }

    /**
     * Formatting codes are wrapped here as ordinary characters, unlike Minecraft, which applies
     * them as style changes.
     */
    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) {
        return wrap(chars(visitor -> class_5223.method_27479(text, style, visitor)), maxWidth);
    }

    public List<class_5348> method_27495(class_5348 text, int maxWidth, class_2583 style) {
        return wrap(chars(visitor -> class_5223.method_27476(text, style, visitor)), maxWidth);
    }

    private record StyledChar(class_2583 style, int codePoint) {
    }

    private static List<StyledChar> chars(Consumer<class_5224> text) {
        List<StyledChar> chars = new ArrayList<>();
        text.accept((index, style, codePoint) -> chars.add(new StyledChar(style, codePoint)));
        return chars;
    }

    private float width(List<StyledChar> chars) {
        float width = 0;
        for (StyledChar c : chars) {
            width += widthRetriever.getWidth(c.codePoint(), c.style());
        }
        return width;
    }

    /**
     * A line that would grow wider than maxWidth ends at its last space, which is dropped, or before the character
     * when it has none; a line feed always ends a line.
     */
    private List<class_5348> wrap(List<StyledChar> chars, int maxWidth) {
        List<class_5348> lines = new ArrayList<>();
        int start = 0;
        int space = -1;
        for (int i = 0; i < chars.size(); i++) {
            int codePoint = chars.get(i).codePoint();
            if (codePoint == '\n') {
                lines.add(line(chars.subList(start, i)));
                start = i + 1;
            } else {
                if (codePoint == ' ') {
                    space = i;
                }
                if (i > start && width(chars.subList(start, i + 1)) > maxWidth) {
                    boolean atSpace = space >= start;
                    lines.add(line(chars.subList(start, atSpace ? space : i)));
                    start = atSpace ? space + 1 : i;
                }
            }
        }
        lines.add(line(chars.subList(start, chars.size())));
        return lines;
    }

    private static class_5348 line(List<StyledChar> chars) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                for (StyledChar c : chars) {
                    Optional<T> result = visitor.accept(c.style(), Character.toString(c.codePoint()));
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }
        };
    }

    /** WidthRetriever. */
    @FunctionalInterface
    public interface class_5231 {
        float getWidth(int codePoint, class_2583 style);
    }
}
