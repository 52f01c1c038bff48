/*
 * Drives the cursor settings screen by clicking on one client game started for the class. Each
 * test starts on the settings screen, opened from the title screen's "Mouse" button. Widgets are
 * found by label prefix and clicked through TestGame. The tests then compare the label after the
 * click, the native cursor mode and the values written to the settings file.
 */
package com.belraren.coolmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belraren.coolmod.client.cursor.CustomCursorSettingsScreen;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class SettingsScreenTest {
    @TempDir
    static Path game;
    static Minecraft minecraft;

    @BeforeAll
    static void start() {
        minecraft = TestGame.start(game, Dist.CLIENT);
    }

    @BeforeEach
    void openSettings() {
        minecraft.setScreen(new TitleScreen());
        // On the title screen, the first widget labelled "Mouse..." is the button that opens the
        // settings.
        TestGame.press(minecraft, "Mouse");
    }

    @Test
    void mouseButtonOpensTheSettingsFromTitleAndOptionsAndDoneOrEscapeGoBack() {
        TitleScreen title = new TitleScreen();
        minecraft.setScreen(title);
        TestGame.press(minecraft, "Mouse");
        assertInstanceOf(CustomCursorSettingsScreen.class, minecraft.screen);
        TestGame.press(minecraft, "Done");
        // Done returns to the very screen instance the settings were opened from.
        assertSame(title, minecraft.screen);

        OptionsScreen options = new OptionsScreen();
        minecraft.setScreen(options);
        TestGame.press(minecraft, "Mouse");
        assertInstanceOf(CustomCursorSettingsScreen.class, minecraft.screen);
        // onClose, which Escape triggers in game screens, also returns to the opener.
        minecraft.screen.onClose();
        assertSame(options, minecraft.screen);
    }

    @Test
    void nativePointerIsHiddenInScreensUntilCursorIsTurnedOff() {
        minecraft.frame();
        // After a frame on the screen, the native pointer is hidden because the mod draws its own
        // cursor.
        assertEquals(GLFW.GLFW_CURSOR_HIDDEN, cursorMode());

        // The button relabels itself, and the file read below shows the change was saved at once.
        assertEquals("Cursor: Off", TestGame.press(minecraft, "Cursor: On"));
        // The mode is read after a frame has been rendered.
        minecraft.frame();
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, cursorMode());
        assertEquals("false", TestGame.saved(game).getProperty("enabled"));

        TestGame.press(minecraft, "Cursor: Off");
        minecraft.frame();
        assertEquals(GLFW.GLFW_CURSOR_HIDDEN, cursorMode());
    }

    @Test
    void eachControlChangesSavesAndLabelsItsSetting() {
        assertEquals("Rotate: Off", TestGame.press(minecraft, "Rotate: On"));
        assertEquals("Trail: Off", TestGame.press(minecraft, "Trail: On"));
        // One press moves Fade from 55% to 70%.
        assertEquals("Fade: 70%", TestGame.press(minecraft, "Fade: 55%"));
        assertEquals("Mouse: #FF5555", TestGame.press(minecraft, "Mouse: #FFFFFF"));
        assertEquals("Trail: #FF5555", TestGame.press(minecraft, "Trail: #FFFFFF"));
        String length = "Trail: 10";
        // Trail length steps by 2 from 10 up to 24, and the next press wraps to 0.
        for (int expected : new int[] {12, 14, 16, 18, 20, 22, 24, 0}) {
            length = TestGame.press(minecraft, length);
            assertEquals("Trail: " + expected, length);
        }
        // A press at the left end is the smallest size; a drag past the right end the largest turn.
        assertEquals("Size: 8 px", TestGame.press(minecraft, "Size: 24 px"));
        AbstractWidget rotation = TestGame.widget(minecraft, "Base Rotation");
        // Press near the left end, drag 1000 units right, then release; the slider stops at its
        // maximum of 359 degrees.
        TestGame.moveTo(minecraft, rotation.getX() + 2, rotation.getY() + 2);
        minecraft.mouseHandler.onPress(0);
        TestGame.moveTo(minecraft, rotation.getX() + 1000, rotation.getY() + 2);
        minecraft.mouseHandler.onRelease(0);
        assertEquals("Base Rotation: 359 deg", rotation.getMessage().getString());

        Properties saved = TestGame.saved(game);
        // "0.70000005" shows the opacity is a float: 0.55f + 0.15f is not exactly 0.7.
        assertEquals(List.of("false", "false", "0.70000005", "#FF5555", "#FF5555", "0", "8", "359.0"),
                List.of(saved.getProperty("rotateWithMovement"), saved.getProperty("trailEnabled"),
                        saved.getProperty("trailOpacity"), saved.getProperty("mouseColor"),
                        saved.getProperty("trailColor"), saved.getProperty("trailLength"),
                        saved.getProperty("cursorSize"), saved.getProperty("baseRotationDegrees")));
    }

    @Test
    void draggingOnThePreviewMovesTheTrailOriginClampedAndSavesOnRelease() {
        // The default 16x16 texture fills the preview's 114 px box at (48, 66).
        TestGame.moveTo(minecraft, 105, 123);
        // (105, 123) is the box centre: 48 + 114/2 = 105 and 66 + 114/2 = 123.
        minecraft.mouseHandler.onPress(0);
        // The drag goes past the box's top-left corner.
        TestGame.moveTo(minecraft, 0, 0);
        // The file still holds y 1.0 during the drag, because nothing is saved until release.
        assertEquals("1.0", TestGame.saved(game).getProperty("trailOriginY"));
        minecraft.mouseHandler.onRelease(0);
        // On release, both coordinates are clamped to the box edge, 0.0.
        assertEquals(List.of("0.0", "0.0"), List.of(TestGame.saved(game).getProperty("trailOriginX"),
                TestGame.saved(game).getProperty("trailOriginY")));
    }

    private static int cursorMode() {
        // Queries GLFW for the cursor input mode of the window handle.
        return GLFW.glfwGetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR);
    }
}
