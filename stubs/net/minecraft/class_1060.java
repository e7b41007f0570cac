// Stand-in for net.minecraft.client.texture.TextureManager (class_1060): holds textures by id and closes those it drops.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 replaced = textures.put(id, texture);
        if (replaced != null && replaced != texture) {
            replaced.close();
        }
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /**
     * An unknown id gives null here, while the game loads and registers a resource texture for it.
     */
    @Nullable
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
