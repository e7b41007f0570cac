package io.github.miretor.rendering.mixin;

import io.github.miretor.rendering.font.Font;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps fonts in step with the game: a new GUI scale means a new pixel size, a resource reload drops the atlas pages,
 * and closing the game frees the FreeType faces and their textures.
 */
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "method_15993", at = @At("TAIL"))
    private void miretor$onResolutionChanged(CallbackInfo ci) {
        Font.onScaleChange();
    }

    /**
     * The pages are dropped once the reload has finished, on the thread that finishes it.
     */
    @Inject(method = "method_36561", at = @At("RETURN"))
    private void miretor$onReloadResources(CallbackInfoReturnable<CompletableFuture<Void>> cir) {
        cir.getReturnValue().thenRun(Font::reload);
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void miretor$onClose(CallbackInfo ci) {
        Font.closeAll();
    }
}
