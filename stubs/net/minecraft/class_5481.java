// Stand-in for net.minecraft.text.OrderedText (class_5481): styled code points in display order.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
