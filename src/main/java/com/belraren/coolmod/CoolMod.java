/*
 * Mod entry point; on the client distribution only, it passes the mod event bus to the client
 * setup, so no cursor handlers are registered on a dedicated server.
 */
package com.belraren.coolmod;

import com.belraren.coolmod.client.BloopzCustomMouseClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(CoolMod.MOD_ID)
public final class CoolMod {
    public static final String MOD_ID = "bloopz_custom_mouse";

    public CoolMod(IEventBus modEventBus) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            BloopzCustomMouseClient.init(modEventBus);
        }
    }
}
