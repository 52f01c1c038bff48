/*
 * Exercises importing, choosing and deleting cursor textures on one client game started for the
 * class. Source files live in an outside folder, and imports are expected to be copied into
 * config/bloopz_custom_mouse/cursors. Before each test, the imported list is emptied, the default
 * texture is selected and the settings screen is opened. Clicks on the carousel use fixed
 * geometry: tiles 50 units apart from x 46, with their row at y 313. Files stay on disk across
 * tests in the shared folder, so each test uses its own file names.
 */
package com.belraren.coolmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belraren.coolmod.client.cursor.CustomCursorSettings;
import com.belraren.coolmod.client.cursor.CustomCursorTexture;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TexturesTest {
    /**
     * The top of the tile row in GUI units; clickTile, clickDelete and firstTileX all depend on
     * it.
     */
    private static final int TILE_Y = 313;

    @TempDir
    static Path game;
    static Path outside;
    static Path cursors;
    static Minecraft minecraft;
    static CustomCursorSettings settings;

    @BeforeAll
    static void start() {
        // This folder is not created here; TestGame.png creates it when writing the first file.
        outside = game.resolve("outside");
        cursors = game.resolve("config/bloopz_custom_mouse/cursors");
        minecraft = TestGame.start(game, Dist.CLIENT);
        settings = CustomCursorSettings.get();
    }

    @BeforeEach
    void openSettings() {
        // The list is changed in place, so the screen sees the change.
        settings.importedTexturePaths.clear();
        settings.selectedTexture = CustomCursorTexture.DEFAULT_SELECTION;
        minecraft.setScreen(new TitleScreen());
        TestGame.press(minecraft, "Mouse");
    }

    @Test
    void aDroppedOrTypedPngIsCopiedUnderACleanFreeNameLoadedAndSelected() {
        Path source = TestGame.png(outside.resolve("My Cursor!.png"), 32, 16);
        // The .txt path, which does not exist, does not stop the PNG after it from being imported.
        minecraft.mouseHandler.onDrop(List.of(outside.resolve("notes.txt"), source));
        // The space and the "!" each become "_", so "My Cursor!.png" is copied as
        // "My_Cursor_.png".
        Path first = cursors.resolve("My_Cursor_.png");
        assertEquals("custom:" + first, settings.selectedTexture);
        GuiGraphics graphics = minecraft.frame();
        assertTrue(TestGame.texts(graphics).contains("Loaded My_Cursor_.png"));
        // 32x16 fitted to the default size of 24.
        assertEquals(List.of(24, 12), TestGame.cursor(graphics).args().subList(3, 5));

        ((EditBox) TestGame.widget(minecraft, "Texture path")).setValue(source.toString());
        // The same source again; since its name is taken, "_2" is added before the extension.
        TestGame.press(minecraft, "Use Path");
        Path second = cursors.resolve("My_Cursor__2.png");
        assertEquals("custom:" + second, settings.selectedTexture);
        assertEquals(List.of(first.toString(), second.toString()), settings.importedTexturePaths);
        // The saved list is joined with "|".
        assertEquals(first + "|" + second, TestGame.saved(game).getProperty("importedTexturePaths"));
    }

    @Test
    void aFileThatIsNotAPngIsRefusedAndItsCopyRemovedAndEmptyInputsSaySo() throws IOException {
        Path fake = Files.writeString(Files.createDirectories(outside).resolve("fake.png"), "not an image");
        minecraft.mouseHandler.onDrop(List.of(fake));
        assertTrue(TestGame.texts(minecraft.frame()).contains("Could not read that PNG."));
        // A file named .png that does not decode is refused, and its copy is removed again.
        assertFalse(Files.exists(cursors.resolve("fake.png")));
        assertTrue(settings.importedTexturePaths.isEmpty());

        ((EditBox) TestGame.widget(minecraft, "Texture path")).setValue(" ");
        // A blank path gives the prompt to choose or drop a PNG.
        TestGame.press(minecraft, "Use Path");
        assertTrue(TestGame.texts(minecraft.frame()).contains("Choose or drop a PNG texture."));

        minecraft.mouseHandler.onDrop(List.of(outside.resolve("notes.txt")));
        // A drop holding no PNG path gets its own message.
        assertTrue(TestGame.texts(minecraft.frame()).contains("Drop a PNG texture file."));
    }

    @Test
    void carouselTilesChooseTheTextureAndAMissingFileSaysSo() {
        // Tiles 0, 1 and 2 are the default texture and templates 2 and 3; imports follow from tile
        // 3.
        clickTile(1);
        GuiGraphics graphics = minecraft.frame();
        assertEquals("bloopz_custom_mouse:textures/gui/mouse_template_2.png", TestGame.cursor(graphics).args().get(0).toString());
        assertTrue(TestGame.texts(graphics).contains("Using Template 2."));
        clickTile(2);
        assertEquals(CustomCursorTexture.TEMPLATE_3_SELECTION, settings.selectedTexture);

        Path source = TestGame.png(outside.resolve("pick.png"), 16, 16);
        minecraft.mouseHandler.onDrop(List.of(source));
        // Importing selects pick.png, so switching away first shows that clicking tile 3 selects
        // it again.
        clickTile(0);
        assertEquals(CustomCursorTexture.DEFAULT_SELECTION, settings.selectedTexture);
        clickTile(3);
        assertEquals("custom:" + cursors.resolve("pick.png"), settings.selectedTexture);
        TestGame.press(minecraft, "Default Texture");
        assertEquals(CustomCursorTexture.DEFAULT_SELECTION, TestGame.saved(game).getProperty("selectedTexture"));

        // This path is added without a file behind it, so it becomes tile 4, after pick.png.
        settings.importedTexturePaths.add(outside.resolve("gone.png").toString());
        clickTile(4);
        assertTrue(TestGame.texts(minecraft.frame()).contains("Could not load that mouse."));
        // After the failed load, the selection falls back to the default.
        assertEquals(CustomCursorTexture.DEFAULT_SELECTION, settings.selectedTexture);
    }

    @Test
    void scrollingMovesTheStripOnlyWhenItIsWiderThanTheScreen() {
        // The pointer is placed over the strip, since the scroll goes to what is under it.
        TestGame.moveTo(minecraft, 300, 330);
        minecraft.frame();
        minecraft.mouseHandler.onScroll(0, -1);
        // With only three tiles the strip fits, so scrolling leaves the first tile at 46.
        assertEquals(46, firstTileX(minecraft.frame()));

        // Twelve tiles need 606 px, 46 more than the strip.
        for (int index = 0; index < 9; index++) {
            settings.importedTexturePaths.add(outside.resolve("gone" + index + ".png").toString());
        }
        // A frame first, so the strip is laid out with its new width before the scroll.
        minecraft.frame();
        minecraft.mouseHandler.onScroll(0, -1);
        // One notch moves the strip 18 units: 46 - 18 = 28.
        assertEquals(28, firstTileX(minecraft.frame()));
        minecraft.mouseHandler.onScroll(0, -5);
        // Five more notches would reach 28 - 90 = -62, but the offset stops at the 46 units of
        // overflow, which puts the first tile at 0.
        assertEquals(0, firstTileX(minecraft.frame()));
    }

    @Test
    void theXOnAnImportedTileDeletesItButOnlyFilesInTheImportFolder() {
        minecraft.mouseHandler.onDrop(List.of(TestGame.png(outside.resolve("gone soon.png"), 16, 16)));
        // The dropped copy is tile 3, and the outside file added below is tile 4.
        Path imported = cursors.resolve("gone_soon.png");
        Path kept = TestGame.png(outside.resolve("keep.png"), 16, 16);
        settings.importedTexturePaths.add(kept.toString());

        // Deleting the selected import removes it from the list, deletes its copy and resets the
        // saved selection to the default.
        clickDelete(3);
        assertEquals(List.of(kept.toString()), settings.importedTexturePaths);
        assertFalse(Files.exists(imported));
        assertEquals(CustomCursorTexture.DEFAULT_SELECTION, TestGame.saved(game).getProperty("selectedTexture"));
        assertTrue(TestGame.texts(minecraft.frame()).contains("Deleted imported mouse."));

        // The outside file has moved up to tile 3; deleting it only drops it from the list.
        clickDelete(3);
        assertTrue(settings.importedTexturePaths.isEmpty());
        assertTrue(Files.exists(kept));
    }

    @Test
    void textureLoadingReportsEachErrorAndKeepsLoadedTexturesUntilReleased() throws IOException {
        // Surrounding spaces and quotes are trimmed, so this input counts as empty.
        assertEquals("Choose a PNG texture first.", CustomCursorTexture.loadCustomTexture(" \"\" ").message());
        assertEquals("Texture file not found.", CustomCursorTexture.loadCustomTexture(outside.resolve("none.png").toString()).message());
        Path png = TestGame.png(outside.resolve("cached.png"), 16, 16);
        // The quotes are stripped, and normalizedPath is the bare path.
        CustomCursorTexture.TextureLoadResult loaded = CustomCursorTexture.loadCustomTexture("\"" + png + "\"");
        assertTrue(loaded.success());
        assertEquals(png.toString(), loaded.normalizedPath());

        Files.writeString(png, "no longer an image");
        // A loaded texture is kept, so the file changing on disk goes unnoticed until it is
        // released.
        assertTrue(CustomCursorTexture.loadCustomTexture(png.toString()).success());
        CustomCursorTexture.releaseCustomTexture(png.toString());
        CustomCursorTexture.TextureLoadResult reloaded = CustomCursorTexture.loadCustomTexture(png.toString());
        // After release, the next load reads the file again and fails on the new content.
        assertFalse(reloaded.success());
        assertEquals("Could not read that PNG.", reloaded.message());
    }

    private static void clickTile(int index) {
        // A frame first, so the tiles are laid out for the current list.
        minecraft.frame();
        // This aims near a tile's middle: tile 1 is clicked at (118, 338).
        TestGame.click(minecraft, 46 + 50 * index + 22, TILE_Y + 25);
    }

    private static void clickDelete(int index) {
        minecraft.frame();
        // This aims near a tile's top-right corner, where its delete mark is: tile 3 is clicked at
        // (236, 317).
        TestGame.click(minecraft, 46 + 50 * index + 40, TILE_Y + 4);
    }

    private static int firstTileX(GuiGraphics graphics) {
        // The first fill whose y argument equals TILE_Y is taken as the first tile, and its x as
        // the strip's left edge.
        return TestGame.calls(graphics, "fill").stream().filter(call -> call.args().get(1).equals(TILE_Y))
                .map(call -> (int) call.args().get(0)).findFirst().orElseThrow();
    }
}
