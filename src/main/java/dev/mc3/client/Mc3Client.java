/*
 * Hooks the client's play networking so received cube payloads and forget payloads both reach the
 * client cube cache.
 */
package dev.mc3.client;

import dev.mc3.network.CubeDataPayload;
import dev.mc3.network.ForgetCubesPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** MC³'s client entrypoint: hands received cubes and forgets to the {@link ClientCubeCache}. */
public final class Mc3Client implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Each cube is tied to whatever level the client holds when it arrives; a different level
		// resets the cache.
		ClientPlayNetworking.registerGlobalReceiver(CubeDataPayload.TYPE,
				(payload, context) -> ClientCubeCache.receive(context.client().level, payload));
		ClientPlayNetworking.registerGlobalReceiver(ForgetCubesPayload.TYPE,
				(payload, context) -> ClientCubeCache.forget(payload.positions()));
	}
}
