// Stands in for the game's pointer: keeps its place in window pixels and hands moves, presses,
// scrolls and dropped files to the open screen in GUI units.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /**
     * As in a world, the pointer is grabbed whenever no screen is open.
     */
    public boolean isMouseGrabbed() {
        return minecraft.screen == null;
    }

    // The game's part, in window pixels as GLFW reports them.
    public void onMove(double x, double y) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null && heldButton >= 0) {
            screen.mouseDragged(guiX(), guiY(), heldButton, guiX() - oldX, guiY() - oldY);
        }
    }

    public void onPress(int button) {
        heldButton = button;
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(guiX(), guiY(), button);
        }
    }

    public void onRelease(int button) {
        heldButton = -1;
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(guiX(), guiY(), button);
        }
    }

    public void onScroll(double horizontal, double vertical) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(guiX(), guiY(), horizontal, vertical);
        }
    }

    public void onDrop(List<Path> paths) {
        if (minecraft.screen != null) {
            minecraft.screen.onFilesDrop(paths);
        }
    }

    double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }
}
