package io.github.miretor.rendering.mixin;

import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Opens BufferBuilder's private method_60798, which ExRenderPipelines needs to write its own vertex elements.
 */
@Mixin(class_287.class)
public interface BufferBuilderAccessor {

    /**
     * Returns the address of the element in the current vertex, or -1 when the vertex has no such element to write.
     */
    @Invoker("method_60798")
    long begin(VertexFormatElement element);
}
