// Stand-in for net.minecraft.util.math.random.Random (class_5819).
package net.minecraft;

import java.util.Random;

/**
 * Minecraft's Random is an interface.
 */
public class class_5819 extends Random {
    public static class_5819 method_43047() {
        return new class_5819();
    }

    public int method_43048(int bound) {
        return nextInt(bound);
    }
}
