// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuTextureView: there is no GPU here, so a view is only an identity.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
