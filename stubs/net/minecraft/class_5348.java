// Stand-in for net.minecraft.text.StringVisitable (class_5348): text that hands its styled pieces to a visitor.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** A present result stops the visit and is returned. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** StyledVisitor. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
