// Stand-in for net.minecraft.client.gui.render.state.TextureSetup (class_11231): the texture a GUI element samples, if any.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public record class_11231(@Nullable GpuTextureView texture) {
    private static final class_11231 NO_TEXTURE = new class_11231(null);

    public static class_11231 method_70900(GpuTextureView texture) {
        return new class_11231(texture);
    }

    public static class_11231 method_70899() {
        return NO_TEXTURE;
    }
}
