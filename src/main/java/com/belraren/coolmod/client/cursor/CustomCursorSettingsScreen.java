/*
 * Settings screen for a custom mouse cursor, reached through a "Mouse" button that a static
 * handler adds to the title and options screens. Buttons and sliders write straight into the
 * settings object from CustomCursorSettings.get() and call save() on each change, while the
 * trail-origin preview saves once when a drag ends. PNG textures arrive by drag-and-drop, a native
 * file dialog run on a background thread, or a typed path. Each one is copied into a cursors
 * folder under the game directory, loaded through CustomCursorTexture and added to the settings'
 * imported list. A carousel lists three built-in choices plus the imported paths and selects or
 * deletes them through the same settings fields, and a status line above it shows the latest
 * message.
 */
package com.belraren.coolmod.client.cursor;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Layout positions are computed in init and kept in fields so render can draw the "Texture" label
 * and the status text where the widgets were placed; statusMessage is replaced by each texture
 * action and drawn only when not blank.
 */
public class CustomCursorSettingsScreen extends Screen {
    /**
     * Screen to return to from Done and onClose; it is the title or options screen whose "Mouse"
     * button opened this one.
     */
    private final Screen parent;
    private EditBox texturePathBox;
    private int controlsLeft;
    private int textureLabelY;
    private int statusLeft;
    private int statusY;
    private String statusMessage = "";

    /**
     * Ten RGB colors without alpha that the Mouse and Trail color buttons step through in this
     * order; nextColor compares against these after masking off the alpha byte.
     */
    private static final int[] COLOR_PRESETS = {
            0xFFFFFF,
            0xFF5555,
            0xFFAA00,
            0xFFFF55,
            0x55FF55,
            0x55FFFF,
            0x5599FF,
            0xAA55FF,
            0xFF55FF,
            0x111111
    };

    public CustomCursorSettingsScreen(Screen parent) {
        super(Component.literal("Custom Mouse"));
        this.parent = parent;
    }

    /**
     * Runs after any screen initialises, but only the title and options screens get the button; it
     * opens this screen with the current screen as parent, so Done returns there.
     */
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof TitleScreen) && !(screen instanceof OptionsScreen)) {
            return;
        }

        // The button sits at x 4 and 24 pixels above the bottom edge, but never above y 4; for
        // example, height 240 gives y 216.
        Button button = Button.builder(Component.literal("Mouse"),
                        pressed -> screen.getMinecraft().setScreen(new CustomCursorSettingsScreen(screen)))
                .bounds(4, Math.max(4, screen.height - 24), 88, 20)
                .build();
        event.addListener(button);
    }

    @Override
    protected void init() {
        // Worked layout for width 854: contentWidth 560, left 147, previewWidth 132, controlsWidth
        // 416, buttonWidth 204, so each row is two 204-wide buttons with an 8-pixel gap.
        CustomCursorSettings settings = CustomCursorSettings.get();
        int contentWidth = Math.min(560, this.width - 32);
        int left = (this.width - contentWidth) / 2;
        int previewWidth = Math.min(132, Math.max(104, contentWidth / 4));
        int gap = 12;
        // The 236 floor wins over fitting inside contentWidth; at width 320, contentWidth is 288
        // but controlsWidth stays 236 starting at x 132.
        int controlsWidth = Math.max(236, contentWidth - previewWidth - gap);
        this.controlsLeft = left + previewWidth + gap;
        this.statusLeft = this.controlsLeft;
        int buttonWidth = (controlsWidth - 8) / 2;
        // Rows start at y 44 and advance by 28, which is a 20-pixel control plus 8 pixels of
        // spacing.
        int row = 44;

        // The trail-origin preview fills the left column, 146 pixels tall, beside the first rows
        // of controls.
        this.addRenderableWidget(new TrailOriginPreview(left, row, previewWidth, 146, settings));
        // Each toggle flips its flag, saves and relabels itself, so the text stays in step without
        // rebuilding the screen.
        this.addRenderableWidget(Button.builder(onOff("Cursor", settings.enabled), button -> {
                    settings.enabled = !settings.enabled;
                    settings.save();
                    button.setMessage(onOff("Cursor", settings.enabled));
                })
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(onOff("Rotate", settings.rotateWithMovement), button -> {
                    settings.rotateWithMovement = !settings.rotateWithMovement;
                    settings.save();
                    button.setMessage(onOff("Rotate", settings.rotateWithMovement));
                })
                .bounds(controlsLeft + buttonWidth + 8, row, buttonWidth, 20)
                .build());

        row += 28;
        this.addRenderableWidget(new BaseRotationSlider(controlsLeft, row, controlsWidth, 20, settings));

        row += 28;
        this.addRenderableWidget(Button.builder(onOff("Trail", settings.trailEnabled), button -> {
                    settings.trailEnabled = !settings.trailEnabled;
                    settings.save();
                    button.setMessage(onOff("Trail", settings.trailEnabled));
                })
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        this.addRenderableWidget(new CursorSizeSlider(controlsLeft + buttonWidth + 8, row, buttonWidth, 20, settings));

        row += 28;
        // Trail length rises by 2 per click and wraps to the minimum once it passes the maximum,
        // so repeated clicks cycle through the range.
        this.addRenderableWidget(Button.builder(trailLengthMessage(settings), button -> {
                    settings.trailLength += 2;
                    if (settings.trailLength > CustomCursorSettings.MAX_TRAIL_LENGTH) {
                        settings.trailLength = CustomCursorSettings.MIN_TRAIL_LENGTH;
                    }
                    settings.save();
                    button.setMessage(trailLengthMessage(settings));
                })
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        // Opacity rises by 0.15 per click; for example, 0.95 becomes 1.10, which is over 1.0, so
        // it wraps back to 0.1.
        this.addRenderableWidget(Button.builder(trailOpacityMessage(settings), button -> {
                    settings.trailOpacity += 0.15f;
                    if (settings.trailOpacity > 1.0f) {
                        settings.trailOpacity = 0.1f;
                    }
                    // The clamp also pulls a value loaded out of range back into 0.1 to 1.0.
                    settings.trailOpacity = CustomCursorSettings.clamp(settings.trailOpacity, 0.1f, 1.0f);
                    settings.save();
                    button.setMessage(trailOpacityMessage(settings));
                })
                .bounds(controlsLeft + buttonWidth + 8, row, buttonWidth, 20)
                .build());

        row += 28;
        // Color buttons advance through COLOR_PRESETS; a color not in the list jumps to the first
        // preset, white.
        this.addRenderableWidget(Button.builder(colorMessage("Mouse", settings.mouseColor), button -> {
                    settings.mouseColor = nextColor(settings.mouseColor);
                    settings.save();
                    button.setMessage(colorMessage("Mouse", settings.mouseColor));
                })
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(colorMessage("Trail", settings.trailColor), button -> {
                    settings.trailColor = nextColor(settings.trailColor);
                    settings.save();
                    button.setMessage(colorMessage("Trail", settings.trailColor));
                })
                .bounds(controlsLeft + buttonWidth + 8, row, buttonWidth, 20)
                .build());

        // This step is 34 instead of 28 to leave room for the "Texture" label, drawn 12 pixels
        // above the box.
        row += 34;
        this.textureLabelY = row - 12;
        this.texturePathBox = new EditBox(this.font, controlsLeft, row, controlsWidth, 20,
                Component.literal("Texture path"));
        this.texturePathBox.setMaxLength(512);
        // The box starts with the saved custom path; the suggestion text only shows while it is
        // empty.
        this.texturePathBox.setValue(settings.customTexturePath);
        this.texturePathBox.setSuggestion("Drop PNG or use Import PNG");
        this.addRenderableWidget(this.texturePathBox);

        row += 28;
        // Import PNG opens the native picker, while Use Path imports whatever has been typed or
        // pasted into the box.
        this.addRenderableWidget(Button.builder(Component.literal("Import PNG"), button -> openFilePicker())
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Use Path"), button -> applyTexturePath())
                .bounds(controlsLeft + buttonWidth + 8, row, buttonWidth, 20)
                .build());

        row += 28;
        // "default" is the same selection key the carousel uses for its first tile.
        this.addRenderableWidget(Button.builder(Component.literal("Default Texture"),
                        button -> selectTexture("default", "Using default texture."))
                .bounds(controlsLeft, row, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> this.minecraft.setScreen(this.parent))
                .bounds(controlsLeft + buttonWidth + 8, row, buttonWidth, 20)
                .build());

        // The carousel is anchored 8 pixels above the bottom, but moves down to at least 32 pixels
        // below the last button row when the screen is short; the status text sits 12 pixels above
        // it.
        int carouselHeight = 56;
        int carouselY = Math.max(row + 32, this.height - carouselHeight - 8);
        this.statusY = carouselY - 12;
        this.addRenderableWidget(new CursorCarousel(left, carouselY, contentWidth, carouselHeight, settings));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background first, then the title and label, then the widgets via
        // super.render, and the status text last so it is drawn over them.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        graphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
        graphics.drawString(this.font, Component.literal("Texture"), this.controlsLeft, this.textureLabelY, 0xA0A0A0,
                false);

        super.render(graphics, mouseX, mouseY, partialTick);

        if (!this.statusMessage.isBlank()) {
            graphics.drawString(this.font, Component.literal(this.statusMessage), this.statusLeft, this.statusY, 0xA0E7A0,
                    false);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Only the first dropped file whose name ends in .png, in any letter case, is imported; the
     * rest of the drop is ignored.
     */
    public void onFilesDrop(List<Path> paths) {
        for (Path path : paths) {
            // getFileName returns null for a root path, so both checks are needed before calling
            // toString.
            if (path != null && path.getFileName() != null
                    && path.getFileName().toString().toLowerCase().endsWith(".png")) {
                importTexture(path);
                return;
            }
        }

        // Reached only when no dropped path qualified, including an empty list.
        this.statusMessage = "Drop a PNG texture file.";
    }

    private void openFilePicker() {
        // Set before the thread starts so the message shows while the dialog is open.
        this.statusMessage = "Opening file picker...";

        // The native dialog blocks, so it runs off the render thread and reports back via execute().
        Thread pickerThread = new Thread(() -> {
            String selectedPath = openNativePngPicker();
            // A null or blank result covers both a canceled dialog and a picker that failed, since
            // openNativePngPicker returns null on errors.
            if (selectedPath == null || selectedPath.isBlank()) {
                Minecraft.getInstance().execute(() -> this.statusMessage = "Import canceled.");
                return;
            }

            // The box update and the import both run on the client thread through execute, because
            // they change widget and settings state.
            Minecraft.getInstance().execute(() -> {
                this.texturePathBox.setValue(selectedPath);
                importTexture(Paths.get(selectedPath));
            });
        }, "BloopzCustomMouse Cursor Texture Picker");
        // A daemon thread does not keep the JVM alive if the game exits while the dialog is still
        // open.
        pickerThread.setDaemon(true);
        pickerThread.start();
    }

    private static String openNativePngPicker() {
        // Memory from the stack is released when the try block ends, after the dialog has returned
        // its own result string.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.png"));
            // flip sets the buffer limit to the one filter written, so the dialog receives exactly
            // one pattern.
            filters.flip();

            // Opens in the game directory with a single "*.png" filter; false means only one file
            // can be selected, and the dialog returns null when canceled.
            return TinyFileDialogs.tinyfd_openFileDialog(
                    "Import Mouse PNG",
                    Minecraft.getInstance().gameDirectory.getAbsolutePath(),
                    filters,
                    "PNG textures",
                    false);
        } catch (RuntimeException | LinkageError ignored) {
            // A LinkageError here means the native dialog library could not be loaded; it is
            // treated the same as a cancel.
            return null;
        }
    }

    private void applyTexturePath() {
        // Reads the box as typed, so a path entered by hand goes through the same import steps as
        // a picked or dropped file.
        String value = this.texturePathBox.getValue();
        if (value == null || value.isBlank()) {
            this.statusMessage = "Choose or drop a PNG texture.";
            return;
        }

        try {
            // Paths.get throws InvalidPathException, a RuntimeException, for strings the file
            // system cannot parse, which the catch turns into a status message.
            importTexture(Paths.get(value));
        } catch (RuntimeException exception) {
            this.statusMessage = "That texture path is not valid.";
        }
    }

    /**
     * Steps: resolve to an absolute normalised path, require a regular file, copy it into the
     * import folder, load the copy, then record and select it; each failure stops with a status
     * message and leaves settings unchanged.
     */
    private void importTexture(Path sourcePath) {
        Path source = sourcePath.toAbsolutePath().normalize();
        // isRegularFile is false for directories and for missing files.
        if (!Files.isRegularFile(source)) {
            this.statusMessage = "Texture file not found.";
            return;
        }

        Path destination;
        try {
            destination = copyIntoImportFolder(source);
        } catch (IOException exception) {
            this.statusMessage = "Could not copy that PNG.";
            return;
        }

        // The status always shows the loader's message, whether the load worked or not.
        CustomCursorTexture.TextureLoadResult result = CustomCursorTexture.loadCustomTexture(destination.toString());
        this.statusMessage = result.message();
        // On a failed load the copy is removed; when the source already lay in the import folder,
        // destination is that same file, so it is the one removed.
        if (!result.success()) {
            try {
                Files.deleteIfExists(destination);
            } catch (IOException ignored) {
            }
            return;
        }

        CustomCursorSettings settings = CustomCursorSettings.get();
        // The contains check keeps the imported list free of duplicates when the same normalised
        // path is imported again.
        if (!settings.importedTexturePaths.contains(result.normalizedPath())) {
            settings.importedTexturePaths.add(result.normalizedPath());
        }
        // Selection key, custom path and flag are set together so the carousel and the texture
        // loader agree on what is selected.
        settings.selectedTexture = CustomCursorTexture.customSelection(result.normalizedPath());
        settings.customTexturePath = result.normalizedPath();
        settings.useCustomTexture = true;
        settings.save();
        this.texturePathBox.setValue(result.normalizedPath());
    }

    /**
     * useCustomTexture and customTexturePath are both derived from the selection string, so
     * template and default keys clear the custom state in the same way custom keys set it.
     */
    private void selectTexture(String selection, String message) {
        CustomCursorSettings settings = CustomCursorSettings.get();
        settings.selectedTexture = selection;
        settings.useCustomTexture = CustomCursorTexture.isCustomSelection(selection);
        settings.customTexturePath = CustomCursorTexture.customPath(selection);
        settings.save();
        // Called after saving with its return value unused, so the settings just saved are what it
        // sees.
        CustomCursorTexture.currentTexture(settings);
        this.texturePathBox.setValue(settings.customTexturePath);
        this.statusMessage = message;
    }

    /**
     * Removes an imported texture from the list, from the selection if it is current, from the
     * texture cache and, if it is inside the import folder, from disk.
     */
    private void deleteImportedTexture(String selection) {
        String pathText = CustomCursorTexture.customPath(selection);
        // A blank path means the key names no custom texture, so nothing is changed.
        if (pathText.isBlank()) {
            return;
        }

        CustomCursorSettings settings = CustomCursorSettings.get();
        String normalized = CustomCursorTexture.normalize(pathText);
        // The list is matched on the normalised form, the same form importTexture stores.
        settings.importedTexturePaths.remove(normalized);
        // Deleting the selected texture falls back to "default" and clears the path box.
        if (selection.equals(settings.selectedTexture)) {
            settings.selectedTexture = "default";
            settings.useCustomTexture = false;
            settings.customTexturePath = "";
            this.texturePathBox.setValue("");
        }
        // Settings are saved before the texture is released and the file deleted, so a failed
        // delete still leaves the list updated.
        settings.save();
        CustomCursorTexture.releaseCustomTexture(normalized);
        try {
            Path path = Paths.get(normalized);
            // Only files inside the import folder are removed from disk.
            if (path.toAbsolutePath().normalize().startsWith(importFolder())) {
                Files.deleteIfExists(path);
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // The message is shown even when the file was outside the import folder or could not be
        // deleted.
        this.statusMessage = "Deleted imported mouse.";
    }

    /**
     * Returns a path inside the import folder: the source itself when it is already there,
     * otherwise a new copy with a sanitised, unused name.
     */
    private static Path copyIntoImportFolder(Path source) throws IOException {
        Path folder = importFolder();
        Files.createDirectories(folder);

        // Files already in the folder are not copied again, so re-importing one keeps its path.
        if (source.startsWith(folder)) {
            return source;
        }

        String fileName = source.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        // For "My Cursor!.png" the base is "My Cursor!" and the extension ".png"; a name with no
        // dot after the first character, such as ".png", keeps the whole name as base and gets
        // ".png" added, giving ".png.png".
        String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : ".png";
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "My Cursor!" becomes "My_Cursor_"; the extension keeps its original case.
        baseName = baseName.replaceAll("[^a-zA-Z0-9._-]", "_");
        if (baseName.isBlank()) {
            baseName = "mouse";
        }

        // Append a numeric suffix until the name is free.
        Path destination = folder.resolve(baseName + extension).toAbsolutePath().normalize();
        // If "mouse.png" exists the next try is "mouse_2.png", then "mouse_3.png", and so on.
        int suffix = 2;
        while (Files.exists(destination)) {
            destination = folder.resolve(baseName + "_" + suffix + extension).toAbsolutePath().normalize();
            suffix++;
        }

        // Without REPLACE_EXISTING the copy throws if the target exists, so a file created after
        // the loop surfaces as "Could not copy that PNG."
        Files.copy(source, destination, StandardCopyOption.COPY_ATTRIBUTES);
        return destination;
    }

    /**
     * Built absolute and normalised so the startsWith checks in copyIntoImportFolder and
     * deleteImportedTexture compare paths in the same form.
     */
    private static Path importFolder() {
        return Minecraft.getInstance().gameDirectory
                .toPath()
                .resolve("config")
                .resolve("bloopz_custom_mouse")
                .resolve("cursors")
                .toAbsolutePath()
                .normalize();
    }

    private static Component onOff(String label, boolean enabled) {
        return Component.literal(label + ": " + (enabled ? "On" : "Off"));
    }

    private static Component sizeMessage(CustomCursorSettings settings) {
        return Component.literal("Size: " + settings.cursorSize + " px");
    }

    private static Component trailLengthMessage(CustomCursorSettings settings) {
        return Component.literal("Trail: " + settings.trailLength);
    }

    private static Component trailOpacityMessage(CustomCursorSettings settings) {
        return Component.literal("Fade: " + Math.round(settings.trailOpacity * 100f) + "%");
    }

    /**
     * Alpha is masked off and the value padded to six hex digits, so 0x0000FF shows as "#0000FF".
     */
    private static Component colorMessage(String label, int color) {
        return Component.literal(label + ": #" + String.format("%06X", color & 0xFFFFFF));
    }

    /**
     * Alpha is ignored when matching; after the last preset, 0x111111, it wraps to 0xFFFFFF.
     */
    private static int nextColor(int current) {
        int normalized = current & 0xFFFFFF;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            if (COLOR_PRESETS[i] == normalized) {
                return COLOR_PRESETS[(i + 1) % COLOR_PRESETS.length];
            }
        }

        return COLOR_PRESETS[0];
    }

    /**
     * Channel helpers turn a packed RGB int into 0 to 1 floats for setColor; for 0xFF5555, red is
     * 1.0 and green is 85/255, about 0.333.
     */
    private static float red(int color) {
        return ((color >> 16) & 0xFF) / 255.0f;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    private static float blue(int color) {
        return (color & 0xFF) / 255.0f;
    }

    /**
     * Maps the slider's 0 to 1 position onto whole degrees from 0 to 359 and saves on each change.
     */
    private static final class BaseRotationSlider extends AbstractSliderButton {
        private static final int MAX_ROTATION = 359;

        private final CustomCursorSettings settings;

        private BaseRotationSlider(int x, int y, int width, int height, CustomCursorSettings settings) {
            // The message starts empty and is filled by updateMessage once settings is assigned,
            // because rotationValue needs only the slider value.
            super(x, y, width, height, Component.empty(), toSliderValue(settings.baseRotationDegrees));
            this.settings = settings;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal("Base Rotation: " + rotationValue() + " deg"));
        }

        @Override
        protected void applyValue() {
            this.settings.baseRotationDegrees = rotationValue();
            this.settings.save();
        }

        private int rotationValue() {
            // A slider value of 0.5 gives round(179.5) = 180 degrees.
            return CustomCursorSettings.clamp((int) Math.round(this.value * MAX_ROTATION), 0, MAX_ROTATION);
        }

        private static double toSliderValue(float degrees) {
            // Stored degrees are clamped before scaling, so 90 degrees becomes 90/359, about
            // 0.2507.
            return CustomCursorSettings.clamp(degrees, 0.0f, MAX_ROTATION) / (double) MAX_ROTATION;
        }
    }

    /**
     * Maps the slider onto cursor sizes starting at MIN_CURSOR_SIZE in 56 steps, clamped to the
     * allowed maximum.
     */
    private static final class CursorSizeSlider extends AbstractSliderButton {
        private final CustomCursorSettings settings;

        private CursorSizeSlider(int x, int y, int width, int height, CustomCursorSettings settings) {
            super(x, y, width, height, Component.empty(), toSliderValue(settings.cursorSize));
            this.settings = settings;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // A slider value of 0.5 gives MIN_CURSOR_SIZE + 28 pixels.
            int size = CustomCursorSettings.clamp(CustomCursorSettings.MIN_CURSOR_SIZE + (int) Math.round(this.value * 56.0),
                    CustomCursorSettings.MIN_CURSOR_SIZE, CustomCursorSettings.MAX_CURSOR_SIZE);
            setMessage(Component.literal("Size: " + size + " px"));
        }

        @Override
        protected void applyValue() {
            // Uses the same formula as updateMessage so the saved size matches the label.
            this.settings.cursorSize = CustomCursorSettings.clamp(CustomCursorSettings.MIN_CURSOR_SIZE + (int) Math.round(this.value * 56.0),
                    CustomCursorSettings.MIN_CURSOR_SIZE, CustomCursorSettings.MAX_CURSOR_SIZE);
            this.settings.save();
        }

        private static double toSliderValue(int size) {
            // Inverse of the size formula: a size 28 above the minimum starts the slider at 0.5.
            return (size - CustomCursorSettings.MIN_CURSOR_SIZE) / 56.0;
        }
    }

    /**
     * An inner class, not static, so it can use the screen's font, statusMessage, selectTexture
     * and deleteImportedTexture.
     */
    private final class CursorCarousel extends AbstractWidget {
        private static final int TILE_WIDTH = 44;
        private static final int TILE_HEIGHT = 34;
        private static final int TILE_GAP = 6;

        private final CustomCursorSettings settings;
        /**
         * Horizontal scroll in pixels, kept between 0 and maxScrollOffset; the maximum is
         * recomputed only during rendering.
         */
        private int scrollOffset;
        private int maxScrollOffset;

        private CursorCarousel(int x, int y, int width, int height, CustomCursorSettings settings) {
            super(x, y, width, height, Component.literal("Mouse Templates"));
            this.settings = settings;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The choice list is rebuilt each frame, so newly imported or deleted textures appear
            // without rebuilding the screen.
            List<CursorChoice> choices = choices();
            updateMaxScroll(choices);

            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height,
                    0x77000000);
            graphics.renderOutline(this.getX(), this.getY(), this.width, this.height, 0xFF777777);
            graphics.drawString(CustomCursorSettingsScreen.this.font, Component.literal("Mice"), this.getX() + 6,
                    this.getY() + 4, 0xFFFFFF, false);

            // Clips tiles to the area below the "Mice" title so tiles scrolled past either edge
            // are cut off.
            graphics.enableScissor(this.getX() + 2, this.getY() + 14, this.getX() + this.width - 2,
                    this.getY() + this.height - 2);
            // Tiles start 6 pixels in from the left edge, shifted left by the scroll offset, and
            // are spaced 50 pixels apart.
            int tileX = this.getX() + 6 - scrollOffset;
            int tileY = this.getY() + 17;
            for (CursorChoice choice : choices) {
                renderChoice(graphics, choice, tileX, tileY, mouseX, mouseY);
                tileX += TILE_WIDTH + TILE_GAP;
            }
            graphics.disableScissor();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only left clicks inside the carousel are handled.
            if (button != 0 || !this.isMouseOver(mouseX, mouseY)) {
                return false;
            }

            int tileX = this.getX() + 6 - scrollOffset;
            int tileY = this.getY() + 17;
            for (CursorChoice choice : choices()) {
                // Uses the same tile positions as renderWidget, so a click lands on the tile drawn
                // under the mouse.
                if (mouseX >= tileX && mouseX <= tileX + TILE_WIDTH
                        && mouseY >= tileY && mouseY <= tileY + TILE_HEIGHT) {
                    // The top-right corner of a deletable tile acts as its delete button.
                    if (choice.deletable() && mouseX >= tileX + TILE_WIDTH - 11
                            && mouseY <= tileY + 11) {
                        deleteImportedTexture(choice.selection());
                    } else if (CustomCursorTexture.textureInfoForSelection(choice.selection()) != null) {
                        selectTexture(choice.selection(), "Using " + choice.label() + ".");
                    } else {
                        statusMessage = "Could not load that mouse.";
                    }
                    return true;
                }
                tileX += TILE_WIDTH + TILE_GAP;
            }

            // Clicks in the gaps between tiles are still consumed, so they do not reach widgets
            // underneath.
            return true;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            if (!this.isMouseOver(mouseX, mouseY) || maxScrollOffset <= 0) {
                return false;
            }

            // Each scroll notch moves 18 pixels; positive scrollY lowers the offset, toward the
            // first tile.
            scrollOffset = CustomCursorSettings.clamp(scrollOffset - (int) Math.round(scrollY * 18.0), 0, maxScrollOffset);
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
            output.add(NarratedElementType.HINT, "Select a mouse texture or delete imported textures.");
        }

        /**
         * Draws one tile: a background and outline, a thumbnail of up to 24 pixels, and a delete
         * box for imported textures.
         */
        private void renderChoice(GuiGraphics graphics, CursorChoice choice, int tileX, int tileY, int mouseX, int mouseY) {
            boolean selected = choice.selection().equals(settings.selectedTexture);
            boolean hovered = mouseX >= tileX && mouseX <= tileX + TILE_WIDTH
                    && mouseY >= tileY && mouseY <= tileY + TILE_HEIGHT;
            // Selection takes priority over hover when choosing the background color.
            int background = selected ? 0xAA2A6048 : hovered ? 0x88555555 : 0x88303030;
            graphics.fill(tileX, tileY, tileX + TILE_WIDTH, tileY + TILE_HEIGHT, background);
            graphics.renderOutline(tileX, tileY, TILE_WIDTH, TILE_HEIGHT, selected ? 0xFF55FFAA : 0xFF888888);

            CustomCursorTexture.TextureInfo info = CustomCursorTexture.textureInfoForSelection(choice.selection());
            if (info != null) {
                int imageSize = 24;
                // The thumbnail keeps its aspect ratio; a 32 by 16 texture scales by 0.75 to 24 by
                // 12, centred at 10 pixels in and 11 pixels down.
                float scale = Math.min((float) imageSize / info.width(), (float) imageSize / info.height());
                int drawWidth = Math.max(1, Math.round(info.width() * scale));
                int drawHeight = Math.max(1, Math.round(info.height() * scale));
                int imageX = tileX + (TILE_WIDTH - drawWidth) / 2;
                int imageY = tileY + 5 + (imageSize - drawHeight) / 2;
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                graphics.blit(info.location(), imageX, imageY, drawWidth, drawHeight,
                        0.0f, 0.0f, info.width(), info.height(), info.width(), info.height());
            }

            // The red box spans the top-right 10 pixels of the tile, inside the 11-pixel zone that
            // mouseClicked treats as delete.
            if (choice.deletable()) {
                graphics.fill(tileX + TILE_WIDTH - 11, tileY + 1, tileX + TILE_WIDTH - 1, tileY + 11, 0xCC550000);
                graphics.drawString(CustomCursorSettingsScreen.this.font, "x", tileX + TILE_WIDTH - 8,
                        tileY + 2, 0xFFFFFFFF, false);
            }
        }

        /**
         * The three built-in choices always come first and cannot be deleted; imported paths
         * follow in list order.
         */
        private List<CursorChoice> choices() {
            List<CursorChoice> choices = new ArrayList<>();
            choices.add(new CursorChoice("default", "Default", false));
            choices.add(new CursorChoice("template:mouse_template_2", "Template 2", false));
            choices.add(new CursorChoice("template:mouse_template_3", "Template 3", false));
            for (String path : settings.importedTexturePaths) {
                String normalized = CustomCursorTexture.normalize(path);
                // Paths that normalise to blank are skipped rather than shown as tiles.
                if (!normalized.isBlank()) {
                    choices.add(new CursorChoice(CustomCursorTexture.customSelection(normalized), fileLabel(normalized),
                            true));
                }
            }
            return choices;
        }

        private void updateMaxScroll(List<CursorChoice> choices) {
            // Width is 6 pixels of padding on each side plus tiles and gaps; 12 choices give 12 +
            // 528 + 66 = 606, so a 560-wide carousel scrolls up to 46 pixels.
            int totalWidth = 12 + choices.size() * TILE_WIDTH + Math.max(0, choices.size() - 1) * TILE_GAP;
            maxScrollOffset = Math.max(0, totalWidth - this.width);
            scrollOffset = CustomCursorSettings.clamp(scrollOffset, 0, maxScrollOffset);
        }

        /**
         * Labels a tile by its file name, falling back to "Imported" for root paths or strings
         * that cannot be parsed as paths.
         */
        private String fileLabel(String path) {
            try {
                Path file = Paths.get(path).getFileName();
                if (file == null) {
                    return "Imported";
                }
                return file.toString();
            } catch (RuntimeException ignored) {
                return "Imported";
            }
        }
    }

    /**
     * selection is the key stored in settings.selectedTexture; only imported textures are
     * deletable.
     */
    private record CursorChoice(String selection, String label, boolean deletable) {
    }

    /**
     * Shows the current cursor texture, tinted with the mouse color, and lets the user drag a
     * marker to set the trail origin as a fraction of the texture's width and height.
     */
    private static final class TrailOriginPreview extends AbstractWidget {
        private static final int PREVIEW_PADDING = 8;

        private final CustomCursorSettings settings;
        private boolean dragging;
        /**
         * Set by each origin update and cleared on release, so a whole drag is saved once instead
         * of on every mouse move.
         */
        private boolean dirty;
        private int textureX;
        private int textureY;
        private int textureWidth;
        private int textureHeight;

        private TrailOriginPreview(int x, int y, int width, int height, CustomCursorSettings settings) {
            super(x, y, width, height, Component.literal("Trail Origin"));
            this.settings = settings;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Minecraft minecraft = Minecraft.getInstance();
            // Bounds are recomputed every frame so the preview follows texture or size changes
            // made by other controls.
            ResourceLocation texture = updatePreviewTextureBounds();

            graphics.drawCenteredString(minecraft.font, Component.literal("Trail Origin"),
                    this.getX() + this.width / 2, this.getY(), 0xFFFFFF);
            graphics.fill(this.getX(), this.getY() + 12, this.getX() + this.width, this.getY() + this.height,
                    0x66000000);
            graphics.renderOutline(this.getX(), this.getY() + 12, this.width, this.height - 12, 0xFF777777);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The texture is tinted by the mouse color; setColor is reset to white straight after
            // so later drawing is not tinted.
            graphics.setColor(CustomCursorSettingsScreen.red(settings.mouseColor),
                    CustomCursorSettingsScreen.green(settings.mouseColor),
                    CustomCursorSettingsScreen.blue(settings.mouseColor), 1.0f);
            graphics.blit(texture, textureX, textureY, textureWidth, textureHeight, 0.0f, 0.0f,
                    CustomCursorTexture.textureWidth(), CustomCursorTexture.textureHeight(),
                    CustomCursorTexture.textureWidth(), CustomCursorTexture.textureHeight());
            graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Converts the stored 0 to 1 origin into screen pixels; origin 0.5 on a 114-pixel-wide
            // image lands 57 pixels in.
            int pointX = Math.round(textureX + settings.trailOriginX * textureWidth);
            int pointY = Math.round(textureY + settings.trailOriginY * textureHeight);
            // The marker is a green cross 13 pixels across with a dark square and a white centre.
            graphics.fill(pointX - 6, pointY - 1, pointX + 7, pointY + 2, 0xFF00FF66);
            graphics.fill(pointX - 1, pointY - 6, pointX + 2, pointY + 7, 0xFF00FF66);
            graphics.fill(pointX - 3, pointY - 3, pointX + 4, pointY + 4, 0xFF111111);
            graphics.fill(pointX - 2, pointY - 2, pointX + 3, pointY + 3, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // A drag can only start on the texture image itself, not on the padding around it.
            if (button != 0 || !isInsideTexture(mouseX, mouseY)) {
                return false;
            }

            this.dragging = true;
            // Taking focus keeps this widget as the target of the following drag and release
            // events.
            this.setFocused(true);
            updateOrigin(mouseX, mouseY);
            return true;
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // Drags continue past the image edge; updateOrigin clamps the result to the edge.
            if (!this.dragging || button != 0) {
                return false;
            }

            updateOrigin(mouseX, mouseY);
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            if (!this.dragging || button != 0) {
                return false;
            }

            this.dragging = false;
            // Settings are saved only if the origin actually moved during this drag.
            if (this.dirty) {
                this.settings.save();
                this.dirty = false;
            }
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
            output.add(NarratedElementType.HINT, "Drag to choose where the trail starts.");
        }

        /**
         * Fits the texture into a square box and centres it, storing the result in the texture
         * fields that rendering and hit-testing share.
         */
        private ResourceLocation updatePreviewTextureBounds() {
            ResourceLocation texture = CustomCursorTexture.currentTexture(settings);
            int sourceWidth = Math.max(1, CustomCursorTexture.textureWidth());
            int sourceHeight = Math.max(1, CustomCursorTexture.textureHeight());
            int boxX = this.getX() + PREVIEW_PADDING;
            int boxY = this.getY() + 22;
            // For a 132 by 146 widget the box is min(116, 114) = 114; a 64 by 32 texture scales by
            // about 1.78 to 114 by 57 and is placed 28 pixels below the box top.
            int boxSize = Math.max(24, Math.min(this.width - PREVIEW_PADDING * 2, this.height - 32));
            float scale = Math.min((float) boxSize / sourceWidth, (float) boxSize / sourceHeight);
            this.textureWidth = Math.max(1, Math.round(sourceWidth * scale));
            this.textureHeight = Math.max(1, Math.round(sourceHeight * scale));
            this.textureX = boxX + (boxSize - textureWidth) / 2;
            this.textureY = boxY + (boxSize - textureHeight) / 2;
            return texture;
        }

        private boolean isInsideTexture(double mouseX, double mouseY) {
            updatePreviewTextureBounds();
            return mouseX >= textureX && mouseX <= textureX + textureWidth
                    && mouseY >= textureY && mouseY <= textureY + textureHeight;
        }

        private void updateOrigin(double mouseX, double mouseY) {
            updatePreviewTextureBounds();
            // The origin is the mouse offset divided by the drawn size, clamped to 0 to 1; a click
            // 57 pixels into a 114-pixel-wide image gives 0.5.
            settings.trailOriginX = CustomCursorSettings.clamp((float) ((mouseX - textureX) / textureWidth), 0.0f, 1.0f);
            settings.trailOriginY = CustomCursorSettings.clamp((float) ((mouseY - textureY) / textureHeight), 0.0f, 1.0f);
            dirty = true;
        }
    }
}
