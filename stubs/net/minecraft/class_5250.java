// Stand-in for net.minecraft.text.MutableText (class_5250): one literal string with its own style; no siblings, and the
// style it is visited with is not merged in.
package net.minecraft;

import java.util.Optional;

public class class_5250 implements class_2561 {
    private final String string;
    private class_2583 style = class_2583.field_24360;

    class_5250(String string) {
        this.string = string;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        return visitor.accept(this.style, string);
    }
}
