/*
 * Starts the game as a dedicated server and checks that no cursor is drawn and no config folder is
 * written. It then switches the environment to client and constructs CoolMod again, which draws
 * the default cursor and writes a settings file of defaults. The folder check comes before the
 * client construction because that construction creates the file.
 */
package com.belraren.coolmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    @TempDir
    Path game;

    @Test
    void onlyAClientRegistersTheCursorAndAMissingFileGetsTheDefaults() {
        Minecraft minecraft = TestGame.start(game, Dist.DEDICATED_SERVER);
        minecraft.setScreen(new TitleScreen());
        // Null means the frame had no blit at all.
        assertNull(TestGame.cursor(minecraft.frame()));
        assertFalse(Files.exists(game.resolve("config")));

        // The dist has to be set before the constructor, which decides from it whether to register
        // the cursor.
        FMLEnvironment.dist = Dist.CLIENT;
        new CoolMod(BusBuilder.builder().build());
        minecraft.setScreen(new TitleScreen());
        TestGame.moveTo(minecraft, 100, 80);
        assertEquals("bloopz_custom_mouse:textures/gui/default_cursor.png",
                TestGame.cursor(minecraft.frame()).args().get(0).toString());

        // With no file present, the defaults are saved, colours as #RRGGBB.
        Properties saved = TestGame.saved(game);
        assertEquals("true", saved.getProperty("enabled"));
        assertEquals("24", saved.getProperty("cursorSize"));
        assertEquals("10", saved.getProperty("trailLength"));
        assertEquals("#FFFFFF", saved.getProperty("mouseColor"));
        assertEquals("default", saved.getProperty("selectedTexture"));
    }
}
