// Stand-in for net.minecraft.client.texture.AbstractTexture (class_1044): a texture and its GPU view.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 implements AutoCloseable {
    private final GpuTextureView view = new GpuTextureView();

    public GpuTextureView method_71659() {
        return view;
    }

    @Override
    public abstract void close();
}
