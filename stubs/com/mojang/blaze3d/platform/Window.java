// Stands in for the game's window: a real GLFW window with no graphics context, made once per
// run, and the GUI scale that turns window pixels into GUI units.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private static long handle;

    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        if (handle == 0L) {
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW could not start: run under a display, for example xvfb-run -a");
            }
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        }
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return handle;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
