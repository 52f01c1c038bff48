// Stands in for the game's start: plays the game's part once on the stand-in and prints what each
// frame drew with the native cursor mode. Usage: Main <game directory>
package example;

import com.belraren.coolmod.CoolMod;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        // 1280x720 at GUI scale 2 is 640x360 GUI units, where the whole settings screen fits.
        Minecraft minecraft = new Minecraft(new File(args[0]), 1280, 720, 2);
        FMLEnvironment.dist = Dist.CLIENT;
        new CoolMod(BusBuilder.builder().build());

        minecraft.setScreen(new TitleScreen());
        for (int step = 0; step < 4; step++) {
            minecraft.mouseHandler.onMove(400 + 60 * step, 300 + 30 * step);
            printFrame(minecraft);
        }

        // The Mouse button sits at GUI (4, 336), 88x20: window pixels (8, 672) to (184, 712).
        minecraft.mouseHandler.onMove(60, 690);
        minecraft.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        minecraft.mouseHandler.onRelease(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        for (int step = 0; step < 3; step++) {
            minecraft.mouseHandler.onMove(700 + 40 * step, 400 - 20 * step);
            printFrame(minecraft);
        }
    }

    private static void printFrame(Minecraft minecraft) {
        GuiGraphics graphics = minecraft.frame();
        int mode = GLFW.glfwGetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR);
        String modeName = mode == GLFW.GLFW_CURSOR_HIDDEN ? "GLFW_CURSOR_HIDDEN"
                : mode == GLFW.GLFW_CURSOR_NORMAL ? "GLFW_CURSOR_NORMAL" : Integer.toString(mode);
        System.out.println("frame on " + minecraft.screen.getClass().getSimpleName() + ", native cursor " + modeName);
        for (GuiGraphics.Call call : graphics.calls()) {
            System.out.println("  " + call);
        }
    }
}
