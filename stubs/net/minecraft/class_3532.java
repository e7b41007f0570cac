// Stand-in for net.minecraft.util.math.MathHelper (class_3532): floor and ceiling of a float.
package net.minecraft;

public final class class_3532 {
    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }
}
