// Stand-in for net.minecraft.util.Language (class_2477): only the step that turns wrapped lines into OrderedText, left to
// right.
package net.minecraft;

import java.util.List;

public class class_2477 {
    private static final class_2477 instance = new class_2477();

    public static class_2477 method_10517() {
        return instance;
    }

    public List<class_5481> method_30933(List<class_5348> lines) {
        return lines.stream()
                .<class_5481>map(line -> visitor -> class_5223.method_27476(line, class_2583.field_24360, visitor))
                .toList();
    }
}
