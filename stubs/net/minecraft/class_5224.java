// Stand-in for net.minecraft.text.CharacterVisitor (class_5224).
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** False stops the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
