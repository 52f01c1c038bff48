// Stands in for the game's drawing surface: draws nothing, but records each call in order with its
// arguments, the tint in force and, for fill and blit, where the current pose puts the corner.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Ignores the font argument, and drawString returns nothing, whereas the game's drawString returns
 * an int; setColor only records the tint and sets no shader colour.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<Call> calls = new ArrayList<>();
    private List<Float> tint = List.of(1.0F, 1.0F, 1.0F, 1.0F);

    public PoseStack pose() {
        return pose;
    }

    /**
     * The game's part: what this frame drew.
     */
    public List<Call> calls() {
        return calls;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", corner(x1, y1), x1, y1, x2, y2, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("renderOutline", null, x, y, width, height, color);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        record("drawString", null, text.getString(), x, y, color, dropShadow);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("drawString", null, text, x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        record("drawCenteredString", null, text.getString(), x, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        record("enableScissor", null, x1, y1, x2, y2);
    }

    public void disableScissor() {
        record("disableScissor", null);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        tint = List.of(red, green, blue, alpha);
        record("setColor", null, red, green, blue, alpha);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("blit", corner(x, y), texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
    }

    private List<Float> corner(int x, int y) {
        Vector3f at = pose.last().transformPosition(new Vector3f(x, y, 0.0F));
        return List.of(at.x, at.y);
    }

    private void record(String name, List<Float> corner, Object... args) {
        calls.add(new Call(name, List.of(args), tint, corner));
    }

    /**
     * One drawing call; corner is null for calls that the pose does not place.
     */
    public record Call(String name, List<Object> args, List<Float> tint, List<Float> corner) {
        @Override
        public String toString() {
            return name + args + (tint.equals(List.of(1.0F, 1.0F, 1.0F, 1.0F)) ? "" : " tint " + tint)
                    + (corner == null ? "" : " at " + corner);
        }
    }
}
