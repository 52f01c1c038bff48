/*
 * Client setup that subscribes the cursor renderer's tick and screen handlers, plus a screen-init
 * handler from the settings screen, to the game-wide NeoForge event bus rather than the mod bus it
 * receives.
 */
package com.belraren.coolmod.client;

import com.belraren.coolmod.client.cursor.CustomCursorRenderer;
import com.belraren.coolmod.client.cursor.CustomCursorSettingsScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class BloopzCustomMouseClient {
    private BloopzCustomMouseClient() {
    }

    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(CustomCursorRenderer::onClientTick);
        NeoForge.EVENT_BUS.addListener(CustomCursorRenderer::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(CustomCursorRenderer::onScreenClosing);
        // Both render phases are hooked: the pre phase re-hides the native cursor before the
        // screen draws, and the post phase draws the custom cursor over the finished screen.
        NeoForge.EVENT_BUS.addListener(CustomCursorRenderer::onScreenRenderPre);
        NeoForge.EVENT_BUS.addListener(CustomCursorRenderer::onScreenRender);
        NeoForge.EVENT_BUS.addListener(CustomCursorSettingsScreen::onScreenInit);
    }
}
