// Stands in for the game's texture made from an image in memory: it owns the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage image;

    public DynamicTexture(NativeImage image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }
}
