// Stand-in for net.minecraft.text.TextVisitFactory (class_5223): visits the code points of a string or of styled text;
// formatting codes are not read.
package net.minecraft;

import java.util.Optional;

public final class class_5223 {
    public static boolean method_27479(String text, class_2583 style, class_5224 visitor) {
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (!visitor.accept(i, style, text.codePointAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean method_27476(class_5348 text, class_2583 style, class_5224 visitor) {
        return text.<Boolean>method_27658((pieceStyle, piece) -> method_27479(piece, pieceStyle, visitor)
                ? Optional.empty() : Optional.of(Boolean.FALSE), style).isEmpty();
    }
}
