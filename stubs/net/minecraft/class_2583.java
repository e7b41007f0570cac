// Stand-in for net.minecraft.text.Style (class_2583): a colour and formatting flags; no fonts, events or parents.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, 0);

    private static final int BOLD = 1;
    private static final int ITALIC = 1 << 1;
    private static final int UNDERLINED = 1 << 2;
    private static final int STRIKETHROUGH = 1 << 3;
    private static final int OBFUSCATED = 1 << 4;

    @Nullable
    private final class_5251 color;
    private final int flags;

    private class_2583(@Nullable class_5251 color, int flags) {
        this.color = color;
        this.flags = flags;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(class_5251.method_27717(rgb), flags);
    }

    public class_2583 method_10982(@Nullable Boolean bold) {
        return with(BOLD, bold);
    }

    public class_2583 method_30938(@Nullable Boolean underline) {
        return with(UNDERLINED, underline);
    }

    public class_2583 method_36140(@Nullable Boolean strikethrough) {
        return with(STRIKETHROUGH, strikethrough);
    }

    public class_2583 method_36141(@Nullable Boolean obfuscated) {
        return with(OBFUSCATED, obfuscated);
    }

    /**
     * A null value clears the flag just as false does, while the game's Style keeps null apart to
     * mean unset and inherited from a parent style.
     */
    private class_2583 with(int flag, @Nullable Boolean value) {
        return new class_2583(color, Boolean.TRUE.equals(value) ? flags | flag : flags & ~flag);
    }

    @Nullable
    public class_5251 method_10973() {
        return color;
    }

    /** Shadow colour: no style here sets one. */
    @Nullable
    public Integer method_65301() {
        return null;
    }

    public boolean method_10984() {
        return (flags & BOLD) != 0;
    }

    public boolean method_10966() {
        return (flags & ITALIC) != 0;
    }

    public boolean method_10965() {
        return (flags & UNDERLINED) != 0;
    }

    public boolean method_10986() {
        return (flags & STRIKETHROUGH) != 0;
    }

    public boolean method_10987() {
        return (flags & OBFUSCATED) != 0;
    }
}
