// Stands in for the game's render state: there is no GPU here, so blending needs nothing set.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}
