/*
 * Builds the MC³ options sub-screen, where every control edits a field of the shared Mc3Config
 * object in place and calls Mc3Config.save() in its change callback, so there is no separate apply
 * step. The addOptions override fills the inherited list in display order: a header, the
 * decoration-strategy cycle, four integer sliders, then the cube-state overlay toggle followed by
 * a show row and a colour row for each CubeLoadState. The cube-state rows read their starting
 * values through CubeLoadState but write through the setShown and setFill switches into the
 * overlay settings object. The decoration-strategy control is greyed out while connected to a
 * remote server.
 */
package dev.mc3.client;

import dev.mc3.Mc3Config;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class Mc3SettingsScreen extends OptionsSubScreen {

    private static final Component HEADER = Component.literal("MC³");
    private static final Component DECORATION_STRATEGY =
            Component.literal("Decoration Strategy");

    // Appended to every decoration-strategy tooltip: only newly generated terrain
    // adopts a changed strategy.
    private static final String APPLY_TIMING_TEXT =
            "Applies to newly generated terrain; full effect next world load";

    // Tooltip of the greyed strategy control while connected to a remote server.
    private static final Component SERVER_MANAGED_TOOLTIP =
            Component.literal("Managed by the server");

    private static final Component VERTICAL_VIEW_DISTANCE_TOOLTIP = Component.literal(
            "Vertical cube-streaming radius. -1 follows the horizontal render distance (recommended); "
                    + "higher streams more world above and below you at a heavier load.");
    private static final Component CUBE_UPDATES_PER_TICK_TOOLTIP = Component.literal(
            "Network budget of cube updates sent to each player per tick. Lower keeps server ticks "
                    + "smoother but delivers cubes more slowly.");
    private static final Component ACTIVE_GENERATION_JOBS_TOOLTIP = Component.literal(
            "How many layer generation jobs run at once per level. Higher generates the world faster "
                    + "but competes harder for CPU.");
    private static final Component GENERATION_STARTS_PER_TICK_TOOLTIP = Component.literal(
            "How many new generation jobs may start each tick. Lower spreads the work out for gentler spikes.");

    // Cube state debug overlay: these labels are prefixed with "MC³".
    private static final Component CUBE_STATE_OVERLAY =
            Component.literal("MC³ Cube State Overlay");
    private static final Component CUBE_STATE_OVERLAY_TOOLTIP = Component.literal(
            "Debug: translucent per-cube highlights of each cube's load state "
                    + "(colour legend shown on the F3 [MC3] line).");
    private static final Component CUBE_STATE_SHOW_TOOLTIP = Component.literal(
            "Show this load state while the overlay is on. A hidden state renders nothing and is "
                    + "dropped from the F3 legend.");
    private static final Component CUBE_STATE_COLOUR_TOOLTIP = Component.literal(
            "Highlight colour for this load state (colourblind-safe palette; the F3 legend follows this colour).");

    /**
     * The vanilla Options object is handed to the base class only; every setting edited on this
     * screen lives in Mc3Config.
     */
    public Mc3SettingsScreen(Screen lastScreen) {
        super(lastScreen, Minecraft.getInstance().options, Component.literal("MC³ Settings"));
    }

    @Override
    protected void addOptions() {
        // The config is fetched once, and the lambdas below capture this reference, so their saves
        // write to whatever instance get() returned when the screen was built.
        Mc3Config config = Mc3Config.get();

        list.addHeader(HEADER);

        list.addBig(decorationStrategyButton(config));

        // Each integer option is built with the OptionInstance constructor directly:
        // (name, tooltip, value-label formatter, values, initial, saver).
        OptionInstance<Integer> verticalViewDistance = new OptionInstance<>(
                "MC³ Vertical View Distance",
                OptionInstance.cachedConstantTooltip(VERTICAL_VIEW_DISTANCE_TOOLTIP),
                (caption, value) -> labeledValue(caption, value == -1
                        ? "Auto (follows horizontal)"
                        : value + " cubes"),
                new OptionInstance.IntRange(-1, 12),
                config.verticalViewDistance,
                value -> {
                    // The slider spans -1..12, and -1 is stored unchanged as the "Auto" value; the
                    // formatter above shows 4 as "4 cubes" and -1 as "Auto (follows horizontal)".
                    config.verticalViewDistance = value;
                    Mc3Config.save();
                });
        // The range 16..4096 is enforced by the slider, so a value of 256 is labelled "256 /
        // tick".
        OptionInstance<Integer> maxCubeUpdatesPerTick = new OptionInstance<>(
                "MC³ Max Cube Updates / Tick",
                OptionInstance.cachedConstantTooltip(CUBE_UPDATES_PER_TICK_TOOLTIP),
                (caption, value) -> labeledValue(caption, value + " / tick"),
                new OptionInstance.IntRange(16, 4096),
                config.maxCubeUpdatesPerTick,
                value -> {
                    config.maxCubeUpdatesPerTick = value;
                    Mc3Config.save();
                });
        // Bounded to 4..64 concurrent jobs per level, and labelled for example as "8 jobs".
        OptionInstance<Integer> maxActiveLayerGenerations = new OptionInstance<>(
                "MC³ Active Generation Jobs",
                OptionInstance.cachedConstantTooltip(ACTIVE_GENERATION_JOBS_TOOLTIP),
                (caption, value) -> labeledValue(caption, value + " jobs"),
                new OptionInstance.IntRange(4, 64),
                config.maxActiveLayerGenerations,
                value -> {
                    config.maxActiveLayerGenerations = value;
                    Mc3Config.save();
                });
        // The slider's lower bound of 1 keeps at least one generation start per tick; the value is
        // saved into maxLayerGenerationStartsPerTick.
        OptionInstance<Integer> maxGenerationStarts = new OptionInstance<>(
                "MC³ Generation Starts / Tick",
                OptionInstance.cachedConstantTooltip(GENERATION_STARTS_PER_TICK_TOOLTIP),
                (caption, value) -> labeledValue(caption, value + " / tick"),
                new OptionInstance.IntRange(1, 64),
                config.maxLayerGenerationStartsPerTick,
                value -> {
                    config.maxLayerGenerationStartsPerTick = value;
                    Mc3Config.save();
                });
        // Building the options and adding them are separate steps, so the order of these addBig
        // calls alone sets the on-screen order.
        list.addBig(verticalViewDistance);
        list.addBig(maxCubeUpdatesPerTick);
        list.addBig(maxActiveLayerGenerations);
        list.addBig(maxGenerationStarts);

        // Cube state debug overlay: master toggle plus, per load state, a "show"
        // toggle and a highlight-colour cycle. Every change saves at once.
        list.addBig(cubeStateOverlayButton(config));
        // Rows follow the enum's declaration order; a new CubeLoadState constant gets rows here
        // automatically, but its changes are only stored once setShown and setFill have a case for
        // it.
        for (CubeLoadState state : CubeLoadState.values()) {
            list.addBig(cubeStateShowButton(state));
            list.addBig(cubeStateColourButton(state));
        }
    }

    private CycleButton<Boolean> cubeStateOverlayButton(Mc3Config config) {
        // The starting position comes from the config flag, and each toggle writes it straight
        // back.
        return CycleButton.onOffBuilder(config.debugCubeStateOverlay)
                .withTooltip(value -> Tooltip.create(CUBE_STATE_OVERLAY_TOOLTIP))
                .create(CUBE_STATE_OVERLAY, (button, value) -> {
                    config.debugCubeStateOverlay = value;
                    Mc3Config.save();
                });
    }

    private CycleButton<Boolean> cubeStateShowButton(CubeLoadState state) {
        // The starting value is read from the state itself rather than from the config fields that
        // setShown writes.
        return CycleButton.onOffBuilder(state.shown())
                .withTooltip(value -> Tooltip.create(CUBE_STATE_SHOW_TOOLTIP))
                .create(stateRowLabel(state, "shown"), (button, value) -> {
                    // The field is written before save() so that the saved file holds the new
                    // value.
                    setShown(state, value);
                    Mc3Config.save();
                });
    }

    private CycleButton<CubeStateColour> cubeStateColourButton(CubeLoadState state) {
        int configured = state.configuredFillColor();
        // ofFill yields null when the configured colour is not in the palette, which is the case
        // handled below.
        CubeStateColour initial = CubeStateColour.ofFill(configured);
        CycleButton<CubeStateColour> button = CycleButton.builder(CubeStateColour::label, initial)
                .withValues(CubeStateColour.values())
                .withTooltip(value -> Tooltip.create(CUBE_STATE_COLOUR_TOOLTIP))
                .create(stateRowLabel(state, "colour"), (widget, value) -> {
                    setFill(state, value.fill());
                    Mc3Config.save();
                });
        // setMessage runs after setValue so the hex text is what stays showing; masking with
        // 0xFFFFFF keeps the low 24 bits, so a configured 0x80FF00AA reads "#FF00AA".
        if (initial == null) {
            // The configured colour matches no palette entry: select the first palette
            // value but show the configured hex until the player picks a colour.
            button.setValue(CubeStateColour.values()[0]);
            button.setMessage(Component.literal(stateRowLabel(state, "colour").getString()
                    + ": #" + Integer.toHexString(configured & 0xFFFFFF).toUpperCase(Locale.ROOT)));
        }
        return button;
    }

    private static Component stateRowLabel(CubeLoadState state, String kind) {
        String label = state.label();
        // The label must be non-empty because charAt(0) is read; a label of "pending" becomes "MC³
        // Pending colour" when kind is "colour".
        String capitalised = Character.toUpperCase(label.charAt(0)) + label.substring(1);
        return Component.literal("MC³ " + capitalised + " " + kind);
    }

    private static void setShown(CubeLoadState state, boolean shown) {
        Mc3Config.CubeStateOverlaySettings states = Mc3Config.get().debugCubeStateOverlayStates;
        // Some state names differ from their field names: GATE_QUEUED maps to showRenderWait and
        // RELIGHT_PENDING to showRelight; a state with no case writes nothing.
        switch (state) {
            case NOT_STARTED -> states.showNotStarted = shown;
            case MIRROR_PENDING -> states.showMirrorPending = shown;
            case GATE_QUEUED -> states.showRenderWait = shown;
            case MIRRORED -> states.showMirrored = shown;
            case RELIGHT_PENDING -> states.showRelight = shown;
        }
    }

    private static void setFill(CubeLoadState state, int fill) {
        Mc3Config.CubeStateOverlaySettings states = Mc3Config.get().debugCubeStateOverlayStates;
        // Uses the same state-to-field mapping as setShown, writing the fill colour from the
        // chosen palette entry.
        switch (state) {
            case NOT_STARTED -> states.fillNotStarted = fill;
            case MIRROR_PENDING -> states.fillMirrorPending = fill;
            case GATE_QUEUED -> states.fillRenderWait = fill;
            case MIRRORED -> states.fillMirrored = fill;
            case RELIGHT_PENDING -> states.fillRelight = fill;
        }
    }

    // Formats a caption and a literal value the way vanilla option labels do.
    private static Component labeledValue(Component caption, String value) {
        return Options.genericValueLabel(caption, Component.literal(value));
    }

    private CycleButton<DecorationChoice> decorationStrategyButton(Mc3Config config) {
        Minecraft minecraft = Minecraft.getInstance();
        // Connected to a remote server: the value is server-managed, so the control
        // is shown greyed out.
        boolean active = minecraft.level == null || minecraft.getSingleplayerServer() != null;

        // An unknown or null key falls back to HALO, so the button always starts on a valid
        // choice.
        DecorationChoice current = DecorationChoice.ofConfig(config.decorationStrategy);
        CycleButton<DecorationChoice> button = CycleButton.builder(
                        DecorationChoice::label, current)
                .withValues(DecorationChoice.values())
                .withTooltip(value -> Tooltip.create(
                        active ? value.tooltip() : SERVER_MANAGED_TOOLTIP))
                .create(DECORATION_STRATEGY, (cycle, value) -> {
                    config.decorationStrategy = value.key();
                    Mc3Config.save();
                });
        button.setValue(current);
        // An inactive button cannot be clicked, so the save callback only runs while the control
        // is active; hovering still shows the server-managed tooltip.
        button.active = active;
        return button;
    }

    /**
     * The declaration order of the constants is the order the button cycles through, starting from
     * the configured choice.
     */
    private enum DecorationChoice {
        HALO("halo",
                Component.literal("Halo"),
                Component.literal("Decorates each cube from a shared 3x3 tile pass and releases it independently (default). "
                        + APPLY_TIMING_TEXT)),
        BATCH("batch",
                Component.literal("Batch"),
                Component.literal("Decorates 3x3x3 cube groups as a unit and releases all 27 members together. "
                        + APPLY_TIMING_TEXT)),
        SPILL("spill",
                Component.literal("Spill"),
                Component.literal("Shares band-aligned decoration passes but assembles and releases every cube independently. "
                        + APPLY_TIMING_TEXT));

        /**
         * The persisted value in Mc3Config.decorationStrategy, matched exactly and
         * case-sensitively by ofConfig.
         */
        private final String key;
        private final Component label;
        private final Component tooltip;

        DecorationChoice(final String key, final Component label, final Component tooltip) {
            this.key = key;
            this.label = label;
            this.tooltip = tooltip;
        }

        String key() {
            return this.key;
        }

        Component label() {
            return this.label;
        }

        Component tooltip() {
            return this.tooltip;
        }

        static DecorationChoice ofConfig(final String raw) {
            for (DecorationChoice choice : values()) {
                // equals is called on the constant's own key, so a null raw string does not throw
                // and simply falls through to HALO.
                if (choice.key.equals(raw)) {
                    return choice;
                }
            }
            return HALO;
        }
    }
}
