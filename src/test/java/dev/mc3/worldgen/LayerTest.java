/*
 * Decodes JSON layer stacks through Layer.STACK_CODEC with registry-aware JSON ops built from the
 * vanilla registries. One test checks a decoded two-layer stack, one pins the exact error text for
 * each rejected stack shape, and one checks that generationFingerprint stays equal across a
 * Layer.CODEC encode and decode yet changes when max_y changes by one.
 */
package dev.mc3.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.RegistryOps;

import org.junit.jupiter.api.Test;

class LayerTest {
    /**
     * The vanilla lookup lets the codecs resolve the ids used in layer JSON, such as
     * minecraft:overworld and minecraft:plains.
     */
    private static final RegistryAccess REGISTRIES = VanillaRegistries.createLookup();
    private static final RegistryOps<JsonElement> OPS = REGISTRIES.createSerializationContext(JsonOps.INSTANCE);

    /**
     * Every layer gets the same settings id and a fixed plains biome source; extra is spliced in
     * before the closing brace, so it must begin with a comma, as in ", \"primary\": true", or be
     * empty.
     */
    private static String layer(int minY, int maxY, String extra) {
        return "{\"min_y\": " + minY + ", \"max_y\": " + maxY + ", \"settings\": \"minecraft:overworld\","
                + " \"biome_source\": {\"type\": \"minecraft:fixed\", \"biome\": \"minecraft:plains\"}" + extra + "}";
    }

    /**
     * Layers are joined into a JSON array; with no arguments the input is "[]", which the
     * empty-stack case relies on.
     */
    private static DataResult<List<Layer>> decode(String... layers) {
        return Layer.STACK_CODEC.parse(OPS, JsonParser.parseString("[" + String.join(",", layers) + "]"));
    }

    /**
     * orElseThrow turns a stack that unexpectedly decodes into a NoSuchElementException, failing
     * the test instead of returning a message.
     */
    private static String error(String... layers) {
        return decode(layers).error().orElseThrow().message();
    }

    @Test
    void decodesATwoLayerStackOfRegistryIds() {
        List<Layer> layers = decode(layer(-64, 319, ", \"primary\": true"),
                layer(512, 895, ", \"vertical_mode\": \"translated\", \"rules\": {\"carvers\": false}")).getOrThrow();
        assertEquals(2, layers.size());
        // 576 equals both 512 - (-64) and 895 - 319, the offset between the two layers' bounds.
        assertEquals(576, layers.get(1).shift());
        // Only carvers is given in the JSON, so the second component, true, comes from decoding
        // rather than from the input.
        assertEquals(new LayerRules(false, true), layers.get(1).rules());
    }

    @Test
    void rejectsInvalidStacksWithTheirMessages() {
        // 0..319 and 300..400 share 300..319; the message names the min_y of the later layer.
        assertEquals("Layers must be ascending and non-overlapping (layer starting at 300)",
                error(layer(0, 319, ""), layer(300, 400, "")));
        assertEquals("At most one layer may be marked primary",
                error(layer(0, 15, ", \"primary\": true"), layer(16, 31, ", \"primary\": true")));
        assertEquals("Layer min_y must not exceed max_y, got 5..4", error(layer(5, 4, "")));
        // No arguments decode "[]", so this is the empty stack.
        assertEquals("Layer stack must not be empty", error());
        assertEquals("Layer vertical_extension repeat requires vertical_mode translated or absolute",
                error(layer(0, 15, ", \"vertical_extension\": \"repeat\"")));
    }

    @Test
    void fingerprintSurvivesARoundTripAndFollowsTheBounds() {
        Layer layer = decode(layer(-64, 319, ", \"primary\": true")).getOrThrow().getFirst();
        JsonElement encoded = Layer.CODEC.encodeStart(OPS, layer).getOrThrow();
        Layer roundTripped = Layer.CODEC.parse(OPS, encoded).getOrThrow();
        assertEquals(layer.generationFingerprint(REGISTRIES), roundTripped.generationFingerprint(REGISTRIES));
        // Only max_y differs, 319 against 320, and that alone must change the fingerprint.
        Layer moved = decode(layer(-64, 320, ", \"primary\": true")).getOrThrow().getFirst();
        assertNotEquals(layer.generationFingerprint(REGISTRIES), moved.generationFingerprint(REGISTRIES));
    }
}
