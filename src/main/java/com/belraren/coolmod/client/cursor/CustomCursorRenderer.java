/*
 * Replaces the native mouse pointer on GUI screens with a drawn texture that can rotate toward the
 * movement direction and leave a fading trail of squares. Every event handler routes through
 * updateNativeCursorMode, which hides the OS pointer while a screen is open and the feature is
 * enabled and restores it otherwise. Hiding uses both a lazily created one-pixel transparent GLFW
 * cursor and the hidden input mode. After each screen render, updateMotion samples the GUI-scaled
 * mouse position, eases the angle and records trail points, then drawTrail and drawCursor paint
 * them. All motion and cursor state lives in static fields shared by these handlers.
 */
package com.belraren.coolmod.client.cursor;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.joml.Quaternionf;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;

public final class CustomCursorRenderer {
    /**
     * Trail points older than this are dropped by trimTrail, and drawTrail fades each one linearly
     * to zero over this span.
     */
    private static final long TRAIL_LIFETIME_MS = 450L;
    /**
     * Squared GUI-pixel distance (about 0.1 px of travel) a frame must move before a new heading
     * is computed, so tiny jitter leaves the target angle unchanged.
     */
    private static final double ROTATION_SAMPLE_THRESHOLD = 0.01D;
    /**
     * Squared distance (about 0.71 px) needed before a trail point is recorded and lastX/lastY
     * advance; slow drift therefore accumulates across frames until it crosses this distance.
     */
    private static final double TRAIL_SAMPLE_THRESHOLD = 0.5D;
    /**
     * Fraction of the remaining angular gap closed per rendered frame, so the easing speed depends
     * on the frame rate.
     */
    private static final float ROTATION_EASE = 0.12F;
    /**
     * Newest point at the head; trimTrail removes from the tail.
     */
    private static final Deque<TrailPoint> TRAIL = new ArrayDeque<>();

    private static boolean cursorHidden;
    private static boolean blankCursorApplied;
    /**
     * Zero until ensureBlankCursor creates the cursor; the handle is then reused for every later
     * hide.
     */
    private static long blankCursorHandle;
    private static long blankCursorWindow;
    /**
     * False makes the next updateMotion re-seed its positions and clear the trail instead of
     * measuring movement.
     */
    private static boolean hasLastPosition;
    private static double lastX;
    private static double lastY;
    private static float lastTrailX;
    private static float lastTrailY;
    private static float angleDegrees;
    private static float targetAngleDegrees;
    /**
     * False means the next computed heading is taken at once rather than eased toward.
     */
    private static boolean hasAngle;

    private CustomCursorRenderer() {
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        updateNativeCursorMode();
    }

    /**
     * Hides the pointer directly, because updateNativeCursorMode checks minecraft.screen, which
     * may still hold the old screen or none while this event runs.
     */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (CustomCursorSettings.get().enabled && event.getNewScreen() != null) {
            applyHiddenCursor(Minecraft.getInstance().getWindow().getWindow());
        } else {
            updateNativeCursorMode();
        }
    }

    /**
     * Resetting the motion state makes the next screen start with an empty trail and snap to its
     * first heading instead of easing from the previous screen's angle.
     */
    public static void onScreenClosing(ScreenEvent.Closing event) {
        updateNativeCursorMode();
        hasLastPosition = false;
        hasAngle = false;
        TRAIL.clear();
    }

    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        updateNativeCursorMode();
    }

    public static void onScreenRender(ScreenEvent.Render.Post event) {
        CustomCursorSettings settings = CustomCursorSettings.get();
        // When disabled, updateNativeCursorMode restores the native pointer, and the cleared
        // position makes re-enabling start from a fresh seed.
        if (!settings.enabled) {
            updateNativeCursorMode();
            TRAIL.clear();
            hasLastPosition = false;
            return;
        }

        updateNativeCursorMode();

        ResourceLocation texture = CustomCursorTexture.currentTexture(settings);
        float mouseX = currentGuiMouseX();
        float mouseY = currentGuiMouseY();

        updateMotion(settings, mouseX, mouseY);

        // A zero trail length also clears any points left over from an earlier setting.
        if (settings.trailEnabled && settings.trailLength > 0) {
            drawTrail(event.getGuiGraphics(), settings);
        } else {
            TRAIL.clear();
        }

        drawCursor(event.getGuiGraphics(), texture, settings, mouseX, mouseY, renderAngle(settings), 1.0F, settings.cursorSize);
    }

    /**
     * Runs from every handler; while hiding is required it re-applies the blank cursor and hidden
     * mode on every call instead of checking cursorHidden first.
     */
    private static void updateNativeCursorMode() {
        Minecraft minecraft = Minecraft.getInstance();
        CustomCursorSettings settings = CustomCursorSettings.get();
        boolean shouldHide = settings.enabled && minecraft.screen != null;
        if (shouldHide) {
            applyHiddenCursor(minecraft.getWindow().getWindow());
            return;
        }

        resetNativeCursorIfNeeded(minecraft.screen != null);
    }

    private static void applyHiddenCursor(long window) {
        applyBlankCursor(window);
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
        cursorHidden = true;
    }

    private static void applyBlankCursor(long window) {
        ensureBlankCursor();
        GLFW.glfwSetCursor(window, blankCursorHandle);
        blankCursorApplied = true;
        blankCursorWindow = window;
    }

    /**
     * If glfwCreateCursor fails it returns 0, so the next call tries to create the cursor again.
     */
    private static void ensureBlankCursor() {
        if (blankCursorHandle != 0L) {
            return;
        }

        // A single fully transparent pixel, used as an invisible native cursor.
        GLFWImage image = GLFWImage.malloc();
        image.width(1);
        image.height(1);
        image.pixels(BufferUtils.createByteBuffer(4).putInt(0, 0));
        blankCursorHandle = GLFW.glfwCreateCursor(image, 0, 0);
        // GLFW copies the pixel data while the cursor is being created, so the image struct can be
        // freed straight away.
        image.free();
    }

    /**
     * Does nothing unless this class changed the cursor. Setting cursor 0 restores the default
     * arrow, but the input mode goes back to normal only while a screen is open and the mouse is
     * not grabbed; otherwise the hidden flag is just dropped and the input mode is left as it is.
     */
    private static void resetNativeCursorIfNeeded(boolean screenStillOpen) {
        if (!cursorHidden && !blankCursorApplied) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        long window = minecraft.getWindow().getWindow();
        if (blankCursorApplied) {
            GLFW.glfwSetCursor(window, 0L);
            blankCursorApplied = false;
            blankCursorWindow = 0L;
        }

        if (cursorHidden && screenStillOpen && !minecraft.mouseHandler.isMouseGrabbed()) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        }

        cursorHidden = false;
    }

    /**
     * The trail point pushed here is the previous frame's origin (lastTrailX/Y), so the newest
     * square trails one frame behind the sprite instead of sitting under it.
     */
    private static void updateMotion(CustomCursorSettings settings, float mouseX, float mouseY) {
        long now = System.currentTimeMillis();
        if (!hasLastPosition) {
            lastX = mouseX;
            lastY = mouseY;
            // The first sample only seeds the positions, so a jump from wherever the mouse was
            // before the screen opened never becomes a trail segment or a heading.
            float[] trailOrigin = trailOrigin(settings, mouseX, mouseY, renderAngle(settings));
            lastTrailX = trailOrigin[0];
            lastTrailY = trailOrigin[1];
            hasLastPosition = true;
            TRAIL.clear();
            return;
        }

        double dx = mouseX - lastX;
        double dy = mouseY - lastY;
        double distanceSquared = dx * dx + dy * dy;
        if (distanceSquared > ROTATION_SAMPLE_THRESHOLD && settings.rotateWithMovement) {
            // Offset by a quarter turn so the cursor's tip points along the movement direction.
            targetAngleDegrees = (float) Math.toDegrees(Math.atan2(dy, dx) + Math.PI / 2.0D);
            if (!hasAngle) {
                angleDegrees = targetAngleDegrees;
                hasAngle = true;
            }
        }

        // Easing runs on every frame, even with the mouse still, so the sprite keeps turning
        // toward the last heading after movement stops.
        if (settings.rotateWithMovement && hasAngle) {
            angleDegrees = approachAngle(angleDegrees, targetAngleDegrees, ROTATION_EASE);
        }

        // Uses the newly eased angle, so the stored origin matches where this frame's sprite is
        // drawn.
        float[] trailOrigin = trailOrigin(settings, mouseX, mouseY, renderAngle(settings));
        if (distanceSquared > TRAIL_SAMPLE_THRESHOLD) {
            if (settings.trailEnabled && settings.trailLength > 0) {
                TRAIL.addFirst(new TrailPoint(lastTrailX, lastTrailY, now));
            }
            lastX = mouseX;
            lastY = mouseY;
        }
        lastTrailX = trailOrigin[0];
        lastTrailY = trailOrigin[1];

        trimTrail(settings, now);
    }

    private static void trimTrail(CustomCursorSettings settings, long now) {
        // The count cap is applied first and then the age limit; a trailLength of 0 empties the
        // deque.
        while (TRAIL.size() > settings.trailLength) {
            TRAIL.removeLast();
        }

        TRAIL.removeIf(point -> now - point.createdMillis > TRAIL_LIFETIME_MS);
    }

    /**
     * Points are drawn newest first. With 4 points, orderFade runs 1.0, 0.75, 0.5, 0.25, and it is
     * multiplied by the age fade and the opacity setting. At cursorSize 24 the newest square is
     * round(24 * 0.30) = 7 px and the oldest is round(24 * 0.165) = 4 px.
     */
    private static void drawTrail(GuiGraphics graphics, CustomCursorSettings settings) {
        long now = System.currentTimeMillis();
        int index = 0;
        int count = Math.max(1, TRAIL.size());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (TrailPoint point : TRAIL) {
            float orderFade = 1.0F - ((float) index / count);
            float timeFade = 1.0F - ((float) (now - point.createdMillis) / TRAIL_LIFETIME_MS);
            float alpha = settings.trailOpacity * orderFade * Math.max(0.0F, timeFade);
            int size = Math.max(2, Math.round(settings.cursorSize * (0.12F + 0.18F * orderFade)));
            if (alpha > 0.03F) {
                // The alpha is packed into the top byte above the trail RGB; for example, alpha
                // 0.55 becomes 140 (0x8C).
                int color = ((int) (alpha * 255.0F) << 24) | (settings.trailColor & 0x00FFFFFF);
                // Fill spans from -half to half+1, so the drawn square is always an odd 2*half+1
                // pixels wide (7 stays 7, 4 becomes 5).
                int half = size / 2;
                graphics.fill(Math.round(point.x) - half, Math.round(point.y) - half,
                        Math.round(point.x) + half + 1, Math.round(point.y) + half + 1, color);
            }
            index++;
        }
    }

    /**
     * Scales the texture so its longer side equals maxSize; for example, a 32x16 texture at 24 is
     * drawn at 24x12. The sprite is pinned by its top-centre to the mouse point and rotated around
     * that point.
     */
    private static void drawCursor(GuiGraphics graphics, ResourceLocation texture, CustomCursorSettings settings, float x, float y, float angle, float alpha, float maxSize) {
        int textureWidth = CustomCursorTexture.textureWidth();
        int textureHeight = CustomCursorTexture.textureHeight();
        float scale = maxSize / Math.max(textureWidth, textureHeight);
        int drawWidth = Math.max(1, Math.round(textureWidth * scale));
        int drawHeight = Math.max(1, Math.round(textureHeight * scale));

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // A z offset of 400 puts the sprite in front of the screen's own widgets.
        pose.translate(x, y, 400.0F);
        if (Math.abs(angle) > 0.001F) {
            pose.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(angle)));
        }
        // Shifting after rotating makes the top-centre of the texture the hotspot, the same local
        // frame that trailOrigin assumes.
        pose.translate(-drawWidth * 0.5F, 0.0F, 0.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(red(settings.mouseColor), green(settings.mouseColor), blue(settings.mouseColor), alpha);
        graphics.blit(texture, 0, 0, drawWidth, drawHeight, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        // Resets the tint so later GUI drawing is not coloured by mouseColor.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        pose.popPose();
    }

    /**
     * Converts window pixels to GUI units; for example, xpos 960 on a 1920-wide window with a
     * 480-wide GUI gives 240.
     */
    private static float currentGuiMouseX() {
        Minecraft minecraft = Minecraft.getInstance();
        return (float) (minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
    }

    private static float currentGuiMouseY() {
        Minecraft minecraft = Minecraft.getInstance();
        return (float) (minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
    }

    /**
     * Channel extractors ignore the top byte and map 0-255 to 0-1; for example, 0xFF8000 gives red
     * 1.0, green about 0.5 and blue 0.
     */
    private static float red(int color) {
        return ((color >> 16) & 0xFF) / 255.0F;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0F;
    }

    private static float blue(int color) {
        return (color & 0xFF) / 255.0F;
    }

    /**
     * Moves along the shorter arc. For current 170 and target -170, the wrapped delta is 20, so
     * the result is 172.4. The result itself is not wrapped and may pass 180; the next delta
     * wrapping keeps this consistent.
     */
    private static float approachAngle(float current, float target, float amount) {
        float delta = wrapDegrees(target - current);
        return current + delta * amount;
    }

    /**
     * Java's % keeps the sign of the dividend, so both corrections are needed to land in [-180,
     * 180); for example, -340 becomes 20.
     */
    private static float wrapDegrees(float degrees) {
        degrees %= 360.0F;
        if (degrees >= 180.0F) {
            degrees -= 360.0F;
        }

        if (degrees < -180.0F) {
            degrees += 360.0F;
        }

        return degrees;
    }

    /**
     * The base rotation always applies; the eased movement angle is added only while rotation with
     * movement is on.
     */
    private static float renderAngle(CustomCursorSettings settings) {
        return wrapDegrees((settings.rotateWithMovement ? angleDegrees : 0.0F) + settings.baseRotationDegrees);
    }

    /**
     * Rotates the configured origin about the mouse point, in the same local frame drawCursor
     * uses. For a square texture at size 24 with origin (0.5, 1.0), the local point is (0, 24),
     * giving (mx, my+24) at 0 degrees and (mx-24, my) at 90. Unlike drawCursor, the width and
     * height here are not rounded.
     */
    private static float[] trailOrigin(CustomCursorSettings settings, float mouseX, float mouseY, float angle) {
        int textureWidth = CustomCursorTexture.textureWidth();
        int textureHeight = CustomCursorTexture.textureHeight();
        float scale = settings.cursorSize / (float) Math.max(textureWidth, textureHeight);
        float drawWidth = textureWidth * scale;
        float drawHeight = textureHeight * scale;
        float localX = settings.trailOriginX * drawWidth - drawWidth * 0.5F;
        float localY = settings.trailOriginY * drawHeight;
        float radians = (float) Math.toRadians(angle);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[] {
                mouseX + localX * cos - localY * sin,
                mouseY + localX * sin + localY * cos
        };
    }

    /**
     * Position in GUI units, plus the wall-clock time used for age fading and expiry.
     */
    private record TrailPoint(float x, float y, long createdMillis) {
    }
}
