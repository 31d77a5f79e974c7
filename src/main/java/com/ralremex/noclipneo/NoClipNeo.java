/*
 * Mod entry point that NeoForge constructs with the mod event bus and container. It registers the
 * three config specs under their matching types and runs client setup only on the physical client.
 * It then hands the mod bus to the state and network registration helpers and logs once.
 */
package com.ralremex.noclipneo;

import com.ralremex.noclipneo.client.NoClipNeoClientInit;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(NoClipNeo.MODID)
public final class NoClipNeo {
    public static final String MODID = "noclipneo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NoClipNeo(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, NoClipNeoConfig.CLIENT_SPEC);
        container.registerConfig(ModConfig.Type.COMMON, NoClipNeoConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.SERVER, NoClipNeoConfig.SERVER_SPEC);

        // Checking the distribution keeps client-only classes from being touched on a dedicated
        // server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NoClipNeoClientInit.init(container, modBus);
        }

        NoClipState.registerToModBus(modBus);
        NoClipNeoNetwork.register(modBus);

        LOGGER.info("NoClipNeo loaded.");
    }
}
