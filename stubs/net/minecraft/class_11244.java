// Stand-in for net.minecraft.client.gui.render.state.SimpleGuiElementRenderState (class_11244): one submitted GUI element.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.jetbrains.annotations.Nullable;

public interface class_11244 {
    /** Writes the element's vertices. */
    void method_70917(class_4588 vertexConsumer);

    RenderPipeline comp_4055();

    class_11231 comp_4056();

    /** Scissor area. */
    @Nullable
    class_8030 comp_4069();

    /** Bounds on screen. */
    @Nullable
    class_8030 comp_4274();
}
