package io.github.miretor.rendering.util;

/**
 * Helpers for colours packed as 0xAARRGGBB.
 */
public final class ARGB {

    private ARGB() {
    }

    /**
     * The alpha goes over the rgb's low 24 bits; whatever alpha the rgb carries is dropped.
     */
    public static int color(int alpha, int rgb) {
        return alpha << 24 | rgb & 0xFFFFFF;
    }

    public static int alpha(int argb) {
        return argb >>> 24;
    }

    public static float alphaFloat(int argb) {
        return alpha(argb) / 255.0f;
    }

    /**
     * 0.0 to 1.0 becomes 0 to 255.
     */
    public static int as8BitChannel(float value) {
        return (int) Math.floor(value * 255.0f);
    }

    /**
     * Scales red, green and blue, capped at 255; alpha stays.
     */
    public static int scaleRGB(int argb, float scale) {
        return color(alpha(argb), scaleChannel(argb >> 16, scale) << 16 | scaleChannel(argb >> 8, scale) << 8
                | scaleChannel(argb, scale));
    }

    private static int scaleChannel(int channel, float scale) {
        return Math.min(255, (int) ((channel & 0xFF) * scale));
    }
}
