// Stand-in for net.minecraft.client.MinecraftClient (class_310): the singleton with its window and texture manager, and
// the three methods MinecraftClientMixin hooks. No mixin is applied here, so they do no more than the game's callers need.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public class class_310 {
    private static final class_310 instance = new class_310();

    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    /** onResolutionChanged: the game sets the window's GUI scale here; the stand-in's is set with method_15997. */
    public void method_15993() {
    }

    /** reloadResources: there are no resource packs here, so the reload is done at once. */
    private CompletableFuture<Void> method_36561(boolean force, @Nullable class_8764 loadingContext) {
        return CompletableFuture.completedFuture(null);
    }

    public void close() {
    }

    /** LoadingContext. */
    public static class class_8764 {
    }
}
