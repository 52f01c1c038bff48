/*
 * Holds process-wide cursor settings backed by a properties file in the game's config folder.
 * get() loads the file once on first use, writing defaults if it is missing; after that, the
 * public fields are read directly and save() writes them back. Loading clamps numbers, accepts
 * colours with or without '#', folds the legacy single custom-texture entry into the imported
 * list, then re-derives useCustomTexture and customTexturePath from selectedTexture. I/O errors
 * are swallowed and leave the current values in place.
 */
package com.belraren.coolmod.client.cursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class CustomCursorSettings {
    /**
     * These bounds are applied only when loading from the file.
     */
    public static final int MIN_CURSOR_SIZE = 8;
    public static final int MAX_CURSOR_SIZE = 64;
    public static final int MIN_TRAIL_LENGTH = 0;
    public static final int MAX_TRAIL_LENGTH = 24;

    private static final CustomCursorSettings INSTANCE = new CustomCursorSettings();

    public boolean enabled = true;
    public boolean rotateWithMovement = true;
    public boolean trailEnabled = true;
    public boolean useCustomTexture = false;
    public String selectedTexture = "default";
    public int cursorSize = 24;
    public int trailLength = 10;
    public float trailOpacity = 0.55F;
    public float trailOriginX = 0.5F;
    public float trailOriginY = 1.0F;
    public float baseRotationDegrees = 0.0F;
    /**
     * Stored as RGB only; the top byte is masked off when reading and writing, and ignored when
     * drawing.
     */
    public int mouseColor = 0xFFFFFF;
    public int trailColor = 0xFFFFFF;
    public String customTexturePath = "";
    /**
     * Holds normalized paths without duplicates after loading, saved joined with '|'.
     */
    public final List<String> importedTexturePaths = new ArrayList<>();

    /**
     * Set before any I/O, so a failed or partial load is never retried and a re-entrant get()
     * during loading returns immediately.
     */
    private boolean loaded;

    private CustomCursorSettings() {
    }

    public static CustomCursorSettings get() {
        INSTANCE.loadIfNeeded();
        return INSTANCE;
    }

    public void loadIfNeeded() {
        if (loaded) {
            return;
        }

        loaded = true;
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            // A missing file is created with the current defaults.
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
        } catch (IOException ignored) {
            // A read failure keeps the defaults and does not overwrite the file.
            return;
        }

        enabled = getBoolean(properties, "enabled", enabled);
        rotateWithMovement = getBoolean(properties, "rotateWithMovement", rotateWithMovement);
        trailEnabled = getBoolean(properties, "trailEnabled", trailEnabled);
        useCustomTexture = getBoolean(properties, "useCustomTexture", useCustomTexture);
        cursorSize = getInt(properties, "cursorSize", cursorSize, MIN_CURSOR_SIZE, MAX_CURSOR_SIZE);
        trailLength = getInt(properties, "trailLength", trailLength, MIN_TRAIL_LENGTH, MAX_TRAIL_LENGTH);
        trailOpacity = getFloat(properties, "trailOpacity", trailOpacity, 0.10F, 1.0F);
        trailOriginX = getFloat(properties, "trailOriginX", trailOriginX, 0.0F, 1.0F);
        trailOriginY = getFloat(properties, "trailOriginY", trailOriginY, 0.0F, 1.0F);
        baseRotationDegrees = getFloat(properties, "baseRotationDegrees", baseRotationDegrees, 0.0F, 359.0F);
        mouseColor = getColor(properties, "mouseColor", mouseColor);
        trailColor = getColor(properties, "trailColor", trailColor);
        customTexturePath = properties.getProperty("customTexturePath", customTexturePath).trim();
        selectedTexture = properties.getProperty("selectedTexture", selectedTexture).trim();
        if (selectedTexture.isBlank()) {
            selectedTexture = "default";
        }

        importedTexturePaths.clear();
        // The regex needs the escaped pipe, since a bare '|' means alternation; blank results are
        // skipped, and duplicates keep their first position.
        for (String entry : properties.getProperty("importedTexturePaths", "").split("\\|")) {
            String normalized = CustomCursorTexture.normalize(entry);
            if (!normalized.isBlank() && !importedTexturePaths.contains(normalized)) {
                importedTexturePaths.add(normalized);
            }
        }

        // Migrate the older single custom texture setting into the selection model.
        if (useCustomTexture && !customTexturePath.isBlank()) {
            String normalized = CustomCursorTexture.normalize(customTexturePath);
            if (!normalized.isBlank() && !importedTexturePaths.contains(normalized)) {
                importedTexturePaths.add(normalized);
            }
            if ("default".equals(selectedTexture)) {
                selectedTexture = CustomCursorTexture.customSelection(normalized);
            }
        }

        // From here on, selectedTexture alone decides these two fields, and the chosen custom path
        // is guaranteed to be in the imported list.
        useCustomTexture = CustomCursorTexture.isCustomSelection(selectedTexture);
        customTexturePath = CustomCursorTexture.customPath(selectedTexture);
        if (useCustomTexture && !customTexturePath.isBlank() && !importedTexturePaths.contains(customTexturePath)) {
            importedTexturePaths.add(customTexturePath);
        }
    }

    public void save() {
        Properties properties = new Properties();
        properties.setProperty("enabled", Boolean.toString(enabled));
        properties.setProperty("rotateWithMovement", Boolean.toString(rotateWithMovement));
        properties.setProperty("trailEnabled", Boolean.toString(trailEnabled));
        properties.setProperty("selectedTexture", selectedTexture);
        // Derived from the selection instead of the field, so the two saved keys cannot disagree.
        properties.setProperty("useCustomTexture", Boolean.toString(CustomCursorTexture.isCustomSelection(selectedTexture)));
        properties.setProperty("cursorSize", Integer.toString(cursorSize));
        properties.setProperty("trailLength", Integer.toString(trailLength));
        properties.setProperty("trailOpacity", Float.toString(trailOpacity));
        properties.setProperty("trailOriginX", Float.toString(trailOriginX));
        properties.setProperty("trailOriginY", Float.toString(trailOriginY));
        properties.setProperty("baseRotationDegrees", Float.toString(baseRotationDegrees));
        properties.setProperty("mouseColor", formatColor(mouseColor));
        properties.setProperty("trailColor", formatColor(trailColor));
        properties.setProperty("customTexturePath", CustomCursorTexture.customPath(selectedTexture));
        properties.setProperty("importedTexturePaths", String.join("|", importedTexturePaths));

        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "BloopzCustomMouse custom mouse settings");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path configPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("bloopz_custom_mouse_cursor.properties");
    }

    private static boolean getBoolean(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    /**
     * A missing key parses the fallback string; out-of-range values are clamped (cursorSize 100
     * becomes 64), and unparsable text returns the fallback unclamped.
     */
    private static int getInt(Properties properties, String key, int fallback, int min, int max) {
        try {
            return clamp(Integer.parseInt(properties.getProperty(key, Integer.toString(fallback))), min, max);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static float getFloat(Properties properties, String key, float fallback, float min, float max) {
        try {
            return clamp(Float.parseFloat(properties.getProperty(key, Float.toString(fallback))), min, max);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * "#FF8000" and "FF8000" both give 0xFF8000. "80FF8000" parses unsigned and loses its top
     * byte, while text longer than eight hex digits overflows and returns the fallback.
     */
    private static int getColor(Properties properties, String key, int fallback) {
        String raw = properties.getProperty(key);
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        String color = raw.trim();
        if (color.startsWith("#")) {
            color = color.substring(1);
        }

        try {
            return Integer.parseUnsignedInt(color, 16) & 0x00FFFFFF;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Always six uppercase hex digits; for example, 0x80 becomes "#000080", which getColor reads
     * back unchanged.
     */
    private static String formatColor(int color) {
        return String.format("#%06X", color & 0x00FFFFFF);
    }

    /**
     * Expects min <= max; otherwise min wins.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
