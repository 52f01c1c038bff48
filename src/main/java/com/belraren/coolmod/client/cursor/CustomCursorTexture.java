/*
 * Works out which cursor image to draw from the player's settings, and returns its texture
 * location along with its pixel size. Built-in cursors come from mod resources, and each one's
 * size is read once and cached. Custom cursors are PNG files read from disk and uploaded as
 * dynamic textures; they stay cached under their normalized absolute path until released. A
 * selection is a string: "default", one of two template keys, or "custom:" followed by a path.
 * currentTextureInfo also stores the chosen size in static fields, so textureWidth and
 * textureHeight report the most recent resolution.
 */
package com.belraren.coolmod.client.cursor;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class CustomCursorTexture {
    public static final String DEFAULT_SELECTION = "default";
    public static final String TEMPLATE_2_SELECTION = "template:mouse_template_2";
    public static final String TEMPLATE_3_SELECTION = "template:mouse_template_3";

    private static final ResourceLocation DEFAULT_CURSOR = ResourceLocation.fromNamespaceAndPath("bloopz_custom_mouse", "textures/gui/default_cursor.png");
    private static final ResourceLocation TEMPLATE_2_CURSOR = ResourceLocation.fromNamespaceAndPath("bloopz_custom_mouse", "textures/gui/mouse_template_2.png");
    private static final ResourceLocation TEMPLATE_3_CURSOR = ResourceLocation.fromNamespaceAndPath("bloopz_custom_mouse", "textures/gui/mouse_template_3.png");
    /**
     * Built-in sizes keyed by resource location; entries are never removed.
     */
    private static final Map<ResourceLocation, TextureInfo> RESOURCE_INFO = new HashMap<>();
    /**
     * Holds only custom textures that were registered successfully, keyed by normalized path.
     */
    private static final Map<String, TextureInfo> CUSTOM_TEXTURES = new HashMap<>();

    /**
     * Written only by currentTextureInfo, so these stay 16x16 until it first runs.
     */
    private static int activeWidth = 16;
    private static int activeHeight = 16;

    private CustomCursorTexture() {
    }

    public static ResourceLocation currentTexture(CustomCursorSettings settings) {
        return currentTextureInfo(settings).location();
    }

    public static TextureInfo currentTextureInfo(CustomCursorSettings settings) {
        // The custom path is tried only when the selection resolves to null, meaning an unknown
        // string or a custom file that failed to load. A null or blank selection already yields
        // the default cursor, so it never reaches this fallback.
        TextureInfo info = textureInfoForSelection(settings.selectedTexture);
        if (info == null && settings.useCustomTexture && !settings.customTexturePath.isBlank()) {
            info = textureInfoForSelection(customSelection(settings.customTexturePath));
        }
        if (info == null) {
            info = resourceInfo(DEFAULT_CURSOR, 16, 16);
        }
        activeWidth = info.width();
        activeHeight = info.height();
        return info;
    }

    public static TextureInfo textureInfoForSelection(String selection) {
        // Null, blank and "default" all resolve to the built-in cursor.
        if (selection == null || selection.isBlank() || DEFAULT_SELECTION.equals(selection)) {
            return resourceInfo(DEFAULT_CURSOR, 16, 16);
        }
        if (TEMPLATE_2_SELECTION.equals(selection)) {
            // 1024 is only the fallback for when the resource cannot be read; the real size comes
            // from the image.
            return resourceInfo(TEMPLATE_2_CURSOR, 1024, 1024);
        }
        if (TEMPLATE_3_SELECTION.equals(selection)) {
            return resourceInfo(TEMPLATE_3_CURSOR, 1024, 1024);
        }
        if (selection.startsWith("custom:")) {
            // On success the entry is stored in CUSTOM_TEXTURES under result.normalizedPath, so
            // this lookup finds it.
            TextureLoadResult result = loadCustomTexture(selection.substring("custom:".length()));
            if (result.success()) {
                return CUSTOM_TEXTURES.get(result.normalizedPath());
            }
        }
        // Callers treat null as "fall back to something else".
        return null;
    }

    public static TextureLoadResult loadCustomTexture(String rawPath) {
        String normalized = normalize(rawPath);
        if (normalized.isBlank()) {
            return fail(normalized, "Choose a PNG texture first.");
        }
        // A cache hit skips disk access, so edits to the file are not seen until the path is
        // released.
        TextureInfo cached = CUSTOM_TEXTURES.get(normalized);
        if (cached != null) {
            return new TextureLoadResult(true, "Loaded " + Paths.get(normalized).getFileName(), normalized);
        }

        Path path;
        try {
            // If normalize returned an unparseable string unchanged, parsing it here throws and
            // the load fails.
            path = Paths.get(normalized).toAbsolutePath().normalize();
        } catch (InvalidPathException exception) {
            return fail(normalized, "That texture path is not valid.");
        }
        if (!Files.isRegularFile(path)) {
            return fail(normalized, "Texture file not found.");
        }

        NativeImage image;
        try (InputStream input = Files.newInputStream(path)) {
            image = NativeImage.read(input);
        } catch (IOException | RuntimeException exception) {
            return fail(normalized, "Could not read that PNG.");
        }

        // Once the DynamicTexture is built it owns the image. The finally block closes the image
        // only if construction never happened.
        boolean handedToTexture = false;
        try {
            // Clamped to at least 1 so later size arithmetic never sees zero.
            int width = Math.max(1, image.getWidth());
            int height = Math.max(1, image.getHeight());
            DynamicTexture texture = new DynamicTexture(image);
            handedToTexture = true;
            // The name suffix is the path's hash in unsigned hex; a hashCode of -1 gives
            // "custom_cursor_ffffffff", and 255 gives "custom_cursor_ff".
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("bloopz_custom_mouse", "dynamic/custom_cursor_" + Integer.toUnsignedString(normalized.hashCode(), 16));
            Minecraft.getInstance().getTextureManager().register(location, texture);
            CUSTOM_TEXTURES.put(normalized, new TextureInfo(location, width, height, normalized));
            return new TextureLoadResult(true, "Loaded " + path.getFileName(), normalized);
        } catch (RuntimeException exception) {
            return fail(path.toString(), "Could not upload that texture.");
        } finally {
            if (!handedToTexture) {
                image.close();
            }
        }
    }

    /**
     * Releases every uploaded custom texture and empties the cache. Built-in size entries and the
     * active size are kept.
     */
    public static void releaseCustomTexture() {
        for (TextureInfo info : CUSTOM_TEXTURES.values()) {
            Minecraft.getInstance().getTextureManager().release(info.location());
        }
        CUSTOM_TEXTURES.clear();
    }

    /**
     * Normalizing first lets quoted or relative paths match the same key used when loading.
     */
    public static void releaseCustomTexture(String rawPath) {
        String normalized = normalize(rawPath);
        TextureInfo removed = CUSTOM_TEXTURES.remove(normalized);
        if (removed != null) {
            Minecraft.getInstance().getTextureManager().release(removed.location());
        }
    }

    public static int textureWidth() {
        return activeWidth;
    }

    public static int textureHeight() {
        return activeHeight;
    }

    /**
     * A path of " \"cur.png\" " becomes "custom:" followed by the absolute path of cur.png in the
     * working directory.
     */
    public static String customSelection(String rawPath) {
        return "custom:" + normalize(rawPath);
    }

    public static boolean isCustomSelection(String selection) {
        return selection != null && selection.startsWith("custom:");
    }

    public static String customPath(String selection) {
        return isCustomSelection(selection) ? normalize(selection.substring("custom:".length())) : "";
    }

    public static String normalize(String rawPath) {
        String path = rawPath == null ? "" : rawPath.trim();
        // Strips one pair of surrounding double quotes, so "\"cur.png\"" becomes cur.png. A lone
        // quote character has length 1 and is kept.
        if (path.length() >= 2 && path.startsWith("\"") && path.endsWith("\"")) {
            path = path.substring(1, path.length() - 1).trim();
        }
        if (path.isBlank()) {
            return "";
        }
        try {
            return Paths.get(path).toAbsolutePath().normalize().toString();
        } catch (InvalidPathException exception) {
            return path;
        }
    }

    /**
     * Reads each resource image once to learn its true size. The fallback size is cached as well
     * when the image is missing or unreadable.
     */
    private static TextureInfo resourceInfo(ResourceLocation location, int fallbackWidth, int fallbackHeight) {
        TextureInfo cached = RESOURCE_INFO.get(location);
        if (cached != null) {
            return cached;
        }

        int width = fallbackWidth;
        int height = fallbackHeight;
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
            if (resource.isPresent()) {
                // The image is opened only to measure it, so both it and the stream are closed
                // here.
                try (InputStream input = resource.get().open(); NativeImage image = NativeImage.read(input)) {
                    width = Math.max(1, image.getWidth());
                    height = Math.max(1, image.getHeight());
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Fall back to the given size if the image cannot be read.
        }

        TextureInfo info = new TextureInfo(location, width, height, "");
        RESOURCE_INFO.put(location, info);
        return info;
    }

    /**
     * The result carries an empty normalizedPath whatever path is passed in.
     */
    private static TextureLoadResult fail(String path, String message) {
        return new TextureLoadResult(false, message, "");
    }

    /**
     * normalizedPath is empty for built-in cursors.
     */
    public record TextureInfo(ResourceLocation location, int width, int height, String normalizedPath) {
    }

    /**
     * message is shown to the player, for example "Texture file not found.".
     */
    public record TextureLoadResult(boolean success, String message, String normalizedPath) {
    }
}
