// Stand-in for net.minecraft.client.util.Window (class_1041): only its GUI scale factor; there is no window here.
package net.minecraft;

public class class_1041 {
    private int scaleFactor = 1;

    public int method_4495() {
        return scaleFactor;
    }

    public void method_15997(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
