/*
 * Describes one vertical band of a layered world generator: the inclusive world y range it may
 * write, the noise settings and biome source that fill it, and how world y maps to generator y.
 * CODEC validates each layer, and STACK_CODEC also checks ordering and the single-primary rule.
 * The cube (16-block) helpers clamp writes to the band, while shift, generatorY and the repeat
 * helpers translate coordinates for the three vertical modes. generationFingerprint hashes the
 * encoded form, so layers that encode to the same JSON share one identity.
 */
package dev.mc3.worldgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;

/**
 * Persisted data for exactly one vertical worldgen band.
 *
 * <p>{@code minY} and {@code maxY} are the inclusive world-coordinate domain this source may write.
 */
public record Layer(int minY, int maxY,
                    Holder<NoiseGeneratorSettings> settings,
                    BiomeSource biomeSource,
                    boolean primary,
                    LayerVerticalMode verticalMode,
                    LayerVerticalExtension verticalExtension,
                    LayerRules rules) {

    /**
     * Optional fields fall back to the same defaults as the short constructors. The y bounds
     * accept -30000000 through 29999999, so height() of a decoded layer fits in an int. validate
     * runs after decoding, so reversed bounds, or repeat paired with legacy-clipped, fail to
     * decode.
     */
    public static final Codec<Layer> CODEC =
            RecordCodecBuilder.<Layer>create(instance -> instance.group(
                    Codec.intRange(-30000000, 29999999).fieldOf("min_y").forGetter(Layer::minY),
                    Codec.intRange(-30000000, 29999999).fieldOf("max_y").forGetter(Layer::maxY),
                    NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(Layer::settings),
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(Layer::biomeSource),
                    Codec.BOOL.optionalFieldOf("primary", false).forGetter(Layer::primary),
                    LayerVerticalMode.CODEC.optionalFieldOf("vertical_mode", LayerVerticalMode.LEGACY_CLIPPED)
                            .forGetter(Layer::verticalMode),
                    LayerVerticalExtension.CODEC.optionalFieldOf("vertical_extension",
                                    LayerVerticalExtension.EVALUATE)
                            .forGetter(Layer::verticalExtension),
                    LayerRules.CODEC.optionalFieldOf("rules", LayerRules.DEFAULT)
                            .forGetter(Layer::rules)
            ).apply(instance, (minY, maxY, settings, biomeSource, primary, verticalMode,
                               verticalExtension, rules) -> new Layer(
                    minY,
                    maxY,
                    settings,
                    biomeSource,
                    primary,
                    verticalMode,
                    verticalExtension,
                    rules)))
            .validate(Layer::validate);

    /**
     * Each element is validated by CODEC first, then the whole list by validateStack.
     */
    public static final Codec<List<Layer>> STACK_CODEC = CODEC.listOf()
            .validate(Layer::validateStack);

    /**
     * Omitted components get the codec defaults; direct construction does not run validate, so
     * these checks happen only on decode.
     */
    public Layer(int minY, int maxY, Holder<NoiseGeneratorSettings> settings,
                 BiomeSource biomeSource, boolean primary) {
        this(minY, maxY, settings, biomeSource, primary,
                LayerVerticalMode.LEGACY_CLIPPED, LayerVerticalExtension.EVALUATE, LayerRules.DEFAULT);
    }

    public Layer(int minY, int maxY, Holder<NoiseGeneratorSettings> settings,
                 BiomeSource biomeSource, boolean primary, LayerRules rules) {
        this(minY, maxY, settings, biomeSource, primary,
                LayerVerticalMode.LEGACY_CLIPPED, LayerVerticalExtension.EVALUATE, rules);
    }

    public Layer(int minY, int maxY, Holder<NoiseGeneratorSettings> settings,
                 BiomeSource biomeSource, boolean primary,
                 LayerVerticalMode verticalMode, LayerRules rules) {
        this(minY, maxY, settings, biomeSource, primary, verticalMode,
                LayerVerticalExtension.EVALUATE, rules);
    }

    private static DataResult<Layer> validate(Layer layer) {
        if (layer.minY > layer.maxY) {
            return DataResult.error(() -> "Layer min_y must not exceed max_y, got "
                    + layer.minY + ".." + layer.maxY);
        }
        // Repeat is accepted only with translated or absolute mode, the same pairing that
        // repeatsNativeBand requires.
        if (layer.verticalExtension == LayerVerticalExtension.REPEAT
                && layer.verticalMode == LayerVerticalMode.LEGACY_CLIPPED) {
            return DataResult.error(() -> "Layer vertical_extension repeat requires vertical_mode"
                    + " translated or absolute");
        }
        return DataResult.success(layer);
    }

    private static DataResult<List<Layer>> validateStack(List<Layer> layers) {
        if (layers.isEmpty()) {
            return DataResult.error(() -> "Layer stack must not be empty");
        }
        int primaries = 0;
        // Holds the first y after the previous layer (its maxY + 1), kept as a long so maxY + 1
        // cannot overflow. Gaps are allowed: 0..63 then 128..191 passes, but 0..63 then 63..100
        // fails because 63 < 64.
        long previousMinY = Long.MIN_VALUE;
        for (Layer layer : layers) {
            if (layer.minY < previousMinY) {
                return DataResult.error(() -> "Layers must be ascending and non-overlapping (layer starting at "
                        + layer.minY + ")");
            }
            if (layer.primary) primaries++;
            previousMinY = (long) layer.minY + layer.height();
        }
        // Zero primaries is accepted; only two or more is an error.
        if (primaries > 1) {
            return DataResult.error(() -> "At most one layer may be marked primary");
        }
        return DataResult.success(layers);
    }

    public int height() {
        // Computed in long and narrowed with toIntExact, which throws ArithmeticException instead
        // of wrapping; -64..319 gives 384.
        return Math.toIntExact((long) maxY - minY + 1L);
    }

    public int minCubeY() {
        // The arithmetic shift floors toward negative infinity, so -1 maps to cube -1 and -64 to
        // cube -4.
        return minY >> 4;
    }

    public int maxCubeY() {
        return maxY >> 4;
    }

    public int cubeCount() {
        return Math.toIntExact((long) maxCubeY() - minCubeY() + 1L);
    }

    /**
     * Bottom of the lowest cube touching the layer: minY -70 lies in cube -5, so this returns -80,
     * and paddedMaxY rounds maxY 70 up to 79.
     */
    public int paddedMinY() {
        return minCubeY() << 4;
    }

    public int paddedMaxY() {
        return (maxCubeY() << 4) + 15;
    }

    public boolean containsCubeY(int cubeY) {
        return cubeY >= minCubeY() && cubeY <= maxCubeY();
    }

    /**
     * Inclusive block range this layer may write in one cube: the cube's block range clamped to
     * the layer bounds. Throws if the cube does not intersect the layer.
     */
    public int minWritableY(int cubeY) {
        // Only the cube's overlap with the layer is writable: for a layer 10..40, cube 0 gives
        // 10..15 and cube 2 gives 32..40.
        requireIntersectingCube(cubeY);
        return Math.max(minY, cubeY << 4);
    }

    public int maxWritableY(int cubeY) {
        requireIntersectingCube(cubeY);
        return Math.min(maxY, (cubeY << 4) + 15);
    }

    public boolean containsWritableBlock(int cubeY, int blockY) {
        // The block must lie in both the layer bounds and this cube's 16-block span, so a y inside
        // the layer but in another cube is rejected.
        if (!containsCubeY(cubeY) || !contains(blockY)) return false;
        int cubeMinY = cubeY << 4;
        return blockY >= cubeMinY && blockY <= cubeMinY + 15;
    }

    private void requireIntersectingCube(int cubeY) {
        if (!containsCubeY(cubeY)) {
            throw new IllegalArgumentException(
                    "Cube y " + cubeY + " does not intersect layer " + stableKey());
        }
    }

    public int nativeMinY() {
        return settings.value().noiseSettings().minY();
    }

    public int nativeHeight() {
        return settings.value().noiseSettings().height();
    }

    /**
     * Exact integer shift between world and generator coordinates.
     *
     * <p>Absolute mode is the identity map; the other modes move the native minimum onto the
     * layer's {@code minY}.
     */
    public int shift() {
        // Example: minY 320 with native minY -64 gives a shift of 384, so world 320 maps to
        // generator -64.
        return verticalMode == LayerVerticalMode.ABSOLUTE ? 0 : minY - nativeMinY();
    }

    public int shiftQuart() {
        // The shift floors, so a shift of -6 gives -2 where integer division would give -1.
        return shift() >> 2;
    }

    public int generatorQuartY(int worldQuartY) {
        // Goes through block coordinates so a shift that is not a multiple of 4 applies exactly:
        // world quart 10 (block 40) with shift 6 lands on block 34, quart 8.
        return QuartPos.fromBlock(generatorY(QuartPos.toBlock(worldQuartY)));
    }

    public int worldQuartY(int generatorQuartY) {
        return QuartPos.fromBlock(QuartPos.toBlock(generatorQuartY) + shift());
    }

    /** Generated height; legacy-clipped mode never exceeds the native noise height. */
    public int generationHeight() {
        // Example: native height 384 and a layer 1000 blocks tall generate 384 blocks in
        // legacy-clipped mode and 1000 in the other modes.
        return verticalMode == LayerVerticalMode.LEGACY_CLIPPED
                ? Math.min(nativeHeight(), height()) : height();
    }

    /** Generator-space minimum of the generated band. */
    public int generationMinY() {
        // Absolute mode has zero shift, so its band starts at the world minimum; the other modes
        // start at the native minimum, which shift maps onto minY.
        return verticalMode == LayerVerticalMode.ABSOLUTE ? minY : nativeMinY();
    }

    public int generatorY(int worldY) {
        return worldY - shift();
    }

    /**
     * Whether generators derive vertical coordinates modulo the native noise band.
     *
     * <p>Requires the repeat extension, a mode other than legacy-clipped, and a generation height
     * larger than the native band.
     */
    public boolean repeatsNativeBand() {
        return verticalExtension == LayerVerticalExtension.REPEAT
                && verticalMode != LayerVerticalMode.LEGACY_CLIPPED
                && generationHeight() > nativeHeight();
    }

    public void requireRepeatableBand() {
        // Evaluate layers skip the check. Java's % keeps the sign, so -64 passes, while -8 yields
        // -8 and fails.
        if (verticalExtension != LayerVerticalExtension.REPEAT) return;
        NoiseSettings noise = settings.value().noiseSettings();
        if (generationMinY() % 16 == 0 && noise.height() % 16 == 0) return;
        throw new IllegalStateException("Layer vertical_extension repeat requires a section-aligned"
                + " source noise band, got band min_y " + generationMinY() + " height "
                + noise.height() + " for layer " + stableKey());
    }

    /** Maps a generator y at or above the native band's end back into the native band. */
    public int repeatBandY(int generatorY) {
        int bandMin = generationMinY();
        int bandHeight = nativeHeight();
        // Values below the band end, including those under bandMin, pass through unchanged.
        // Example: band -64 with height 384 maps 400 to -64 + floorMod(464, 384) = 16.
        if (generatorY < bandMin + bandHeight) return generatorY;
        return bandMin + Math.floorMod(generatorY - bandMin, bandHeight);
    }

    /** Section y at which the native noise band ends. */
    public int repeatBandEndSectionY() {
        // Example: band -64 with height 384 ends at block 320, which is section 20.
        return SectionPos.blockToSectionCoord(generationMinY() + nativeHeight());
    }

    public boolean contains(int blockY) {
        return blockY >= minY && blockY <= maxY;
    }

    public boolean intersects(int minBlockY, int maxBlockY) {
        // A reversed range is treated as a caller error, not as an empty range.
        if (minBlockY > maxBlockY) {
            throw new IllegalArgumentException("Minimum y must not exceed maximum y");
        }
        return minY <= maxBlockY && maxY >= minBlockY;
    }

    /** Identity of the band boundaries without exposing generator contents. */
    public String stableKey() {
        return "y:" + minY + ".." + maxY;
    }

    /**
     * Canonical generation identity of this layer.
     *
     * <p>Hashes algorithm version stamps followed by the layer's encoded form as key-sorted JSON
     * with SHA-256.
     */
    public String generationFingerprint(HolderLookup.Provider registries) {
        // Encodes through the registries' serialization context; an encoding failure becomes an
        // IllegalStateException that names the layer.
        JsonElement encoded = CODEC
                .encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), this)
                .getOrThrow(message -> new IllegalStateException(
                        "Could not fingerprint layer " + stableKey() + ": " + message));
        StringBuilder canonical = new StringBuilder();
        // The stamp lines are hashed ahead of the JSON, so editing either string changes every
        // fingerprint even when the layer data is the same.
        canonical.append("mc3:cube_carvers/v1").append('\n');
        canonical.append("mc3:feature_content_seed/v2").append('\n');
        appendCanonicalJson(canonical, encoded);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Yields v2: followed by 64 lowercase hex digits.
            return "v2:" + HexFormat.of().formatHex(digest.digest(
                    canonical.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }

    @Override
    public String toString() {
        // Rules are compared by reference, so only the DEFAULT instance is left out of the text.
        return "Layer[" + stableKey() + (primary ? ", primary" : "") + ", "
                + verticalMode + ", " + verticalExtension
                + (rules == LayerRules.DEFAULT ? "" : ", custom rules") + "]";
    }
    /**
     * Writes JSON with sorted object keys and no whitespace, so equal content gives an equal
     * string whatever key order the codec produced; array order is kept.
     */
    private static void appendCanonicalJson(StringBuilder target, JsonElement element) {
        if (element.isJsonObject()) {
            target.append('{');
            JsonObject object = element.getAsJsonObject();
            List<Map.Entry<String, JsonElement>> entries = object.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey()).toList();
            for (int i = 0; i < entries.size(); i++) {
                if (i != 0) target.append(',');
                Map.Entry<String, JsonElement> entry = entries.get(i);
                // Wrapping the key in a JsonPrimitive makes its toString emit the key quoted and
                // escaped.
                target.append(new JsonPrimitive(entry.getKey()));
                target.append(':');
                appendCanonicalJson(target, entry.getValue());
            }
            target.append('}');
        } else if (element.isJsonArray()) {
            target.append('[');
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (i != 0) target.append(',');
                appendCanonicalJson(target, array.get(i));
            }
            target.append(']');
        } else {
            target.append(element);
        }
    }
}
