// Stand-in for net.minecraft.client.gui.render.state.GuiRenderState (class_11246): collects the elements a frame submits.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11246 {
    private final List<class_11244> simpleElements = new ArrayList<>();

    public void method_70919(class_11244 element) {
        simpleElements.add(element);
    }

    /**
     * Not a game member: what was submitted, in order, for tests and the example.
     */
    public List<class_11244> simpleElements() {
        return simpleElements;
    }
}
