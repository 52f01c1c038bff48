// Stands in for the game: holds the window, the pointer, the open screen and the game directory,
// and plays one frame at a time. It draws nothing; a frame hands back the record of what it drew.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final MouseHandler mouseHandler;
    public final Font font = new Font();
    public Screen screen;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    // Tasks may come from other threads, such as the file picker's.
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /**
     * The game's part: opens the window at the given size in window pixels, with GUI units that
     * many pixels wide.
     */
    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height, guiScale);
        this.mouseHandler = new MouseHandler(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen newScreen) {
        if (newScreen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, newScreen));
        }
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * The game's part: runs the queued tasks, ticks, and renders the open screen at the pointer's
     * GUI position.
     */
    public GuiGraphics frame() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) {
            Screen rendered = screen;
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(rendered, graphics));
            rendered.render(graphics, (int) mouseHandler.guiX(), (int) mouseHandler.guiY(), 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(rendered, graphics));
        }
        return graphics;
    }
}
