package dev.mc3;

import dev.mc3.network.CubePayloads;
import dev.mc3.worldgen.LayeredChunkGenerator;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** MC³'s common entrypoint. */
public final class Mc3 implements ModInitializer {

	public static final String MOD_ID = "mc3";

	public static final Logger LOGGER = LoggerFactory.getLogger("MC3");

	@Override
	public void onInitialize() {
		Mc3Config.load();
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.fromNamespaceAndPath(MOD_ID, "layered"),
				LayeredChunkGenerator.CODEC);
		CubePayloads.register();
	}
}
