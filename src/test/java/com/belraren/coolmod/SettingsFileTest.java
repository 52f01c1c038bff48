/*
 * Writes a settings file holding out-of-range, malformed and legacy keys before the game starts.
 * It then checks the values loaded into the settings object and how the cursor is drawn from them.
 */
package com.belraren.coolmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belraren.coolmod.client.cursor.CustomCursorSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsFileTest {
    @TempDir
    Path game;

    @Test
    void outOfRangeValuesAreClampedColoursMaskedAndTheOldCustomTextureMigrated() throws IOException {
        // A blank 32x32 PNG outside the config folder serves as the legacy custom texture.
        Path texture = TestGame.png(game.resolve("old cursor.png"), 32, 32);
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/bloopz_custom_mouse_cursor.properties"), String.join("\n",
                "cursorSize=100",
                "trailLength=-5",
                "trailOpacity=3",
                "trailOriginX=-1",
                "baseRotationDegrees=sideways",
                "mouseColor=#80ff0000",
                "trailColor=00ff00",
                "useCustomTexture=true",
                "customTexturePath=" + texture,
                "importedTexturePaths=|" + game.resolve("other.png") + "|"));

        Minecraft minecraft = TestGame.start(game, Dist.CLIENT);
        CustomCursorSettings settings = CustomCursorSettings.get();
        // Worked clamps: cursorSize 100 becomes 64, trailLength -5 becomes 0, trailOpacity 3
        // becomes 1.0 and trailOriginX -1 becomes 0.0, while the unparseable rotation "sideways"
        // falls back to 0.0.
        assertEquals(List.of(64, 0, 1.0F, 0.0F, 0.0F), List.of(settings.cursorSize, settings.trailLength,
                settings.trailOpacity, settings.trailOriginX, settings.baseRotationDegrees));
        // #80ff0000 carries alpha 0x80; only the low 24 bits are kept, giving 0xFF0000. A colour
        // without "#", like "00ff00", still parses.
        assertEquals(0xFF0000, settings.mouseColor);
        assertEquals(0x00FF00, settings.trailColor);
        // useCustomTexture together with customTexturePath becomes the selection "custom:" plus
        // the path.
        assertEquals("custom:" + texture, settings.selectedTexture);
        // The legacy path is appended after the listed import, and the empty entries around the
        // "|" separators are dropped.
        assertEquals(List.of(game.resolve("other.png").toString(), texture.toString()), settings.importedTexturePaths);

        minecraft.setScreen(new TitleScreen());
        GuiGraphics.Call cursor = TestGame.cursor(minecraft.frame());
        assertEquals(List.of(64, 64), cursor.args().subList(3, 5));
        // Drawn with alpha 1 even though the file's colour had alpha 0x80.
        assertEquals(List.of(1.0F, 0.0F, 0.0F, 1.0F), cursor.tint());
        // The dynamic texture id is the path string's hashCode, written as unsigned hex.
        assertEquals("bloopz_custom_mouse:dynamic/custom_cursor_" + Integer.toUnsignedString(texture.toString().hashCode(), 16),
                cursor.args().get(0).toString());
    }
}
