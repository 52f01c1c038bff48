/*
 * Test helpers that start a game with the mod, send mouse events in GUI units, find and click
 * widgets by label, and filter the draw calls recorded for a frame. They also read the saved
 * settings file and write blank PNGs. Every mouse helper doubles its coordinates to match the GUI
 * scale of 2 passed in start, so the two have to change together.
 */
package com.belraren.coolmod;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Plays the game's part for the tests: a 1280x720 window at GUI scale 2, so one GUI unit is two
 * window pixels and the screens are 640x360.
 */
final class TestGame {
    private TestGame() {
    }

    static Minecraft start(Path gameDirectory, Dist dist) {
        // The arguments are the game directory, the window size in pixels and the GUI scale.
        Minecraft minecraft = new Minecraft(gameDirectory.toFile(), 1280, 720, 2);
        // The dist is set before CoolMod is constructed, and each call builds a new event bus.
        FMLEnvironment.dist = dist;
        new CoolMod(BusBuilder.builder().build());
        return minecraft;
    }

    static void moveTo(Minecraft minecraft, double guiX, double guiY) {
        // GUI units times 2 give window pixels; for example, GUI (100, 80) is sent as (200, 160).
        minecraft.mouseHandler.onMove(guiX * 2, guiY * 2);
    }

    static void click(Minecraft minecraft, double guiX, double guiY) {
        moveTo(minecraft, guiX, guiY);
        // Button 0 is the left button; the press and release happen at the same spot.
        minecraft.mouseHandler.onPress(0);
        minecraft.mouseHandler.onRelease(0);
    }

    static AbstractWidget widget(Minecraft minecraft, String label) {
        // The first child whose label starts with the text wins. Labels such as "Trail: On",
        // "Trail: #FFFFFF" and "Trail: 10" share the prefix "Trail:", so callers pass the whole
        // label. When nothing matches, an AssertionError fails the test.
        return minecraft.screen.children().stream()
                .filter(child -> child.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
    }

    /**
     * Clicks just inside the widget's top-left corner, and returns its label after the click.
     */
    static String press(Minecraft minecraft, String label) {
        AbstractWidget widget = widget(minecraft, label);
        click(minecraft, widget.getX() + 2, widget.getY() + 2);
        // The label is read from the same widget object after the click, so a button that relabels
        // itself reports its new text.
        return widget.getMessage().getString();
    }

    static List<GuiGraphics.Call> calls(GuiGraphics graphics, String name) {
        // Calls keep their recorded drawing order.
        return graphics.calls().stream().filter(call -> call.name().equals(name)).collect(Collectors.toList());
    }

    /**
     * The custom cursor is the last blit of a frame.
     */
    static GuiGraphics.Call cursor(GuiGraphics graphics) {
        List<GuiGraphics.Call> blits = calls(graphics, "blit");
        // Null when the frame has no blit; LoadingTest uses this to see that nothing was drawn.
        return blits.isEmpty() ? null : blits.get(blits.size() - 1);
    }

    /**
     * Trail squares are the see-through fills in the trail colour.
     */
    static List<GuiGraphics.Call> trail(GuiGraphics graphics, int color) {
        return calls(graphics, "fill").stream()
                .filter(call -> ((int) call.args().get(4) & 0xFFFFFF) == color && ((int) call.args().get(4) >>> 24) < 0xFF)
                .collect(Collectors.toList());
    }

    static List<Object> texts(GuiGraphics graphics) {
        // Collects the first argument of every call whose name starts with "draw".
        return graphics.calls().stream().filter(call -> call.name().startsWith("draw"))
                .map(call -> call.args().get(0)).collect(Collectors.toList());
    }

    static Properties saved(Path gameDirectory) {
        Properties properties = new Properties();
        // Reads the file afresh on each call; if it does not exist yet, the IOException is
        // rethrown unchecked.
        try (InputStream input = Files.newInputStream(gameDirectory.resolve("config/bloopz_custom_mouse_cursor.properties"))) {
            properties.load(input);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return properties;
    }

    static Path png(Path file, int width, int height) {
        try {
            Files.createDirectories(file.getParent());
            // Writes a fully transparent ARGB image of the given size, after creating its parent
            // folders.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return file;
    }
}
