/*
 * Checks how the custom cursor and its trail are drawn, all on one client game that is started
 * once for the class. A per-test reset restores the rotation, size and trail values and opens a
 * fresh title screen. Each test then moves the pointer through TestGame, renders a frame and
 * inspects the recorded blit and fill calls. The tests change fields on the shared settings object
 * directly, and the next frame draws from those values.
 */
package com.belraren.coolmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belraren.coolmod.client.cursor.CustomCursorSettings;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CursorTest {
    /**
     * RGB only, with no alpha byte; TestGame.trail matches fills on their low 24 bits plus a
     * non-opaque alpha, so this colour is how trail squares are told apart from other fills.
     */
    private static final int TRAIL_COLOR = 0x55FF55;

    @TempDir
    static Path game;
    static Minecraft minecraft;
    static CustomCursorSettings settings;

    @BeforeAll
    static void start() {
        minecraft = TestGame.start(game, Dist.CLIENT);
        // The same object is written by every test, and the renderer reads it on each frame, so
        // changes take effect without reloading.
        settings = CustomCursorSettings.get();
    }

    @BeforeEach
    void freshScreen() {
        settings.rotateWithMovement = false;
        settings.baseRotationDegrees = 0.0F;
        settings.cursorSize = 24;
        settings.trailEnabled = true;
        settings.trailLength = 10;
        settings.trailColor = TRAIL_COLOR;
        // A new screen also clears any trail left by the previous test.
        minecraft.setScreen(new TitleScreen());
    }

    @Test
    void cursorIsDrawnAtThePointerFittedTintedAndTurnedByTheBaseRotation() {
        settings.cursorSize = 48;
        settings.mouseColor = 0xFF5555;
        TestGame.moveTo(minecraft, 200, 100);
        GuiGraphics.Call cursor = TestGame.cursor(minecraft.frame());
        // The blit's first five arguments are the texture, two zeros and the drawn size; the
        // square default texture is scaled to exactly cursorSize, 48x48.
        assertEquals(List.of("bloopz_custom_mouse:textures/gui/default_cursor.png", 0, 0, 48, 48),
                List.of(cursor.args().get(0).toString(), cursor.args().get(1), cursor.args().get(2),
                        cursor.args().get(3), cursor.args().get(4)));
        // mouseColor 0xFF5555 split into channels over 255 with alpha 1: red 1.0, green and blue
        // 0x55/255, about 0.333.
        assertEquals(List.of(1.0F, 0x55 / 255.0F, 0x55 / 255.0F, 1.0F), cursor.tint());
        // Corner (176, 100) is half the 48 px width left of pointer x 200 at pointer y 100, so the
        // pointer sits at the texture's top centre.
        assertEquals(176.0F, cursor.corner().get(0), 0.01F);
        assertEquals(100.0F, cursor.corner().get(1), 0.01F);

        // A quarter turn about the top-centre puts the left edge above the pointer.
        settings.baseRotationDegrees = 90.0F;
        cursor = TestGame.cursor(minecraft.frame());
        // The offset (-24, 0) from the pointer, turned 90 degrees, becomes (0, -24), giving the
        // corner (200, 76).
        assertEquals(200.0F, cursor.corner().get(0), 0.01F);
        assertEquals(76.0F, cursor.corner().get(1), 0.01F);
    }

    @Test
    void movingLeavesATrailBehindTheCursorThatTrailOffAndClosingClear() {
        TestGame.moveTo(minecraft, 100, 100);
        // This first frame records a previous position, so the move that follows counts as
        // movement.
        minecraft.frame();
        TestGame.moveTo(minecraft, 120, 100);
        List<GuiGraphics.Call> squares = TestGame.trail(minecraft.frame(), TRAIL_COLOR);
        // The newest square sits on the last frame's trail origin, the texture's bottom centre.
        List<Object> newest = squares.get(0).args();
        // For a fill spanning x1 to x2 exclusive, (x1 + x2 - 1) / 2 is its middle pixel; here that
        // is the previous pointer x, 100.
        assertEquals(100, ((int) newest.get(0) + (int) newest.get(2) - 1) / 2);
        // The y of 124 is the previous pointer y, 100, plus the drawn height, 24.
        assertEquals(124, ((int) newest.get(1) + (int) newest.get(3) - 1) / 2);

        for (int step = 0; step < 14; step++) {
            TestGame.moveTo(minecraft, 140 + step * 10, 100 + step * 5);
            int count = TestGame.trail(minecraft.frame(), TRAIL_COLOR).size();
            // Each moving frame keeps at least one square and never more than trailLength, 10.
            assertTrue(count >= 1 && count <= 10, "squares: " + count);
        }

        minecraft.setScreen(new TitleScreen());
        // Switching screens empties the trail without any further movement.
        assertTrue(TestGame.trail(minecraft.frame(), TRAIL_COLOR).isEmpty());

        settings.trailEnabled = false;
        for (int step = 0; step < 3; step++) {
            TestGame.moveTo(minecraft, 300 + step * 10, 200);
            assertTrue(TestGame.trail(minecraft.frame(), TRAIL_COLOR).isEmpty());
        }
    }

    @Test
    void trailKeepsAtMostItsLengthAndDropsOldSquares() throws InterruptedException {
        settings.trailLength = 2;
        for (int step = 0; step < 6; step++) {
            TestGame.moveTo(minecraft, 100 + step * 10, 100);
            assertTrue(TestGame.trail(minecraft.frame(), TRAIL_COLOR).size() <= 2);
        }
        // Half a second with no movement is enough for every square to age out.
        Thread.sleep(500);
        assertTrue(TestGame.trail(minecraft.frame(), TRAIL_COLOR).isEmpty());
    }

    @Test
    void turnTowardANewHeadingTakesTheShortWayRound() {
        settings.rotateWithMovement = true;
        TestGame.moveTo(minecraft, 300, 200);
        // The first frame sets the start point, so the next move has a heading.
        minecraft.frame();
        // Moving left and a little down: the first heading snaps to about -99.9 degrees.
        TestGame.moveTo(minecraft, 280, 203.5);
        // The move is (-20, +3.5), a heading of atan2(3.5, -20), about 170.07 degrees; -99.93 is
        // that plus 90, wrapped into -180..180.
        float first = angle(minecraft.frame(), 280, 203.5);
        assertEquals(-99.93F, first, 0.05F);

        // Left and a little up: the heading is -80.1, 20 degrees on across the ±180 seam.
        TestGame.moveTo(minecraft, 260, 200);
        float second = angle(minecraft.frame(), 260, 200);
        // The target is -170.07 + 90 = -80.07. The drawn angle lies strictly between the old angle
        // and the target, so the turn eases over frames rather than snapping, and it rises through
        // -90 rather than the long way round.
        assertTrue(second > first && second < -80.07F, "turned to " + second);
    }

    /**
     * The cursor's top-left corner lies half its width to the left of the pointer, turned by the
     * angle that it is drawn at.
     */
    private static float angle(GuiGraphics graphics, double pointerX, double pointerY) {
        // At size 24 and angle 0, pointer minus corner is (12, 0); turning the cursor by an angle
        // turns that vector by the same amount, so atan2(dy, dx) gives the angle back in -180..180
        // degrees.
        List<Float> corner = TestGame.cursor(graphics).corner();
        return (float) Math.toDegrees(Math.atan2(pointerY - corner.get(1), pointerX - corner.get(0)));
    }
}
