package dev.mc3.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-layer switches of the generation stages.
 *
 * @param carvers whether the biomes' carvers run in the layer
 * @param decoration whether the biomes' placed features decorate the layer
 */
public record LayerRules(boolean carvers, boolean decoration) {
    public static final LayerRules DEFAULT = new LayerRules(true, true);

    public static final Codec<LayerRules> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("carvers", true).forGetter(LayerRules::carvers),
            Codec.BOOL.optionalFieldOf("decoration", true).forGetter(LayerRules::decoration)
    ).apply(instance, LayerRules::new));
}
