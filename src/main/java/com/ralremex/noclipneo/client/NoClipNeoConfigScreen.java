/*
 * Builds and runs the mod's settings screen: a left column of toggle buttons and sliders, grouped
 * into sections that the player can scroll and reorder by dragging, and a right side of fixed time
 * controls and flight speed sliders. Most controls write straight into the NoClipNeoConfig values
 * and save them. Fly speeds and the instant-break and interact flags are also sent to the server
 * as PacketDistributor payloads. init() creates every widget and registers each left-column
 * control as a ScrollRow in its section; rebuildScrollableLayout() then places the rows from the
 * saved section order, row orders and custom-row list, and the mouse handlers change those saved
 * orders and call the same rebuild. Profiles are semicolon-separated key=value strings kept in
 * four config slots; loading one, or pressing Defaults, rewrites the config and reopens a fresh
 * screen at the same scroll position.
 */
package com.ralremex.noclipneo.client;

import com.ralremex.noclipneo.NoClipNeo;
import com.ralremex.noclipneo.NoClipNeoClientSync;
import com.ralremex.noclipneo.NoClipNeoConfig;
import com.ralremex.noclipneo.TimeControlState;
import com.ralremex.noclipneo.network.SetFlySpeedRequestPayload;
import com.ralremex.noclipneo.network.SetInstantBreakRequestPayload;
import com.ralremex.noclipneo.network.SetNoClipInteractRequestPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Config screen: a scrollable, reorderable settings column on the left,
 * time controls and flight speed sliders on the right.
 */
public class NoClipNeoConfigScreen extends Screen {

    /**
     * Left edge of the settings column. The row drag handles sit in the 8 pixels to its left (x
     * 10..18), and the scrollbar track starts 14 pixels to its left.
     */
    private static final int LEFT = 18;
    /**
     * Top of the scroll area in screen coordinates: rows at scrollY 0 start here, and applyScroll
     * hides widgets that lie wholly above it.
     */
    private static final int TOP = 34;
    /**
     * Vertical pitch between rows: a widget of height H plus a 2-pixel gap.
     */
    private static final int ROW = 22;
    private static final int H = 20;
    /**
     * Space reserved below the scroll area when working out how much content is visible. The same
     * height - TOP - BOTTOM_BAR expression drives clampScroll, the scroll wheel check and the
     * scrollbar.
     */
    private static final int BOTTOM_BAR = 44;
    /**
     * Upper bound on the left column width. init, rebuildScrollableLayout, syncCustomSectionHeader
     * and render each recompute the width as the smallest of three values: this, 38% of the screen
     * width less margins, and the full width less margins.
     */
    private static final int MAX_COL_W = 210;
    private static final int RIGHT_PAD = 18;
    private static final int SPEED_PANEL_MAX_W = 420;
    private static final int SPEED_PANEL_MIN_W = 320;
    private static final int SPEED_COL_GAP = 60;
    private static final int SPEED_VGAP = 2;

    // Slightly more transparent so the menu background shows through a little.
    private static final float UI_ALPHA = 0.66f;

    // AbstractWidget private alpha field is usually "alpha". Reflection is cached once.
    private static Field ALPHA_FIELD;

    private static final String SECTION_FLIGHT = "flight";
    private static final String SECTION_MASTER = "master";
    private static final String SECTION_HUD = "hud";
    private static final String SECTION_FOV = "fov";
    private static final String SECTION_TIME = "time";
    private static final String SECTION_PROFILES = "profiles";
    private static final String SECTION_CUSTOM = "custom";
    // Drag target meaning "take this row out of the custom section".
    private static final String CUSTOM_REMOVE = "__remove__";

    /**
     * Sets a widget's private alpha through reflection. The Field is looked up once and reused,
     * and any failure, including a missing field, is swallowed, so widgets just keep their own
     * alpha. render calls this every frame for both widget lists, so after the first lookup each
     * call costs one setFloat.
     */
    private static void setWidgetAlpha(AbstractWidget w, float alpha) {
        try {
            if (ALPHA_FIELD == null) {
                ALPHA_FIELD = AbstractWidget.class.getDeclaredField("alpha");
                ALPHA_FIELD.setAccessible(true);
            }
            ALPHA_FIELD.setFloat(w, alpha);
        } catch (Throwable ignored) {
            // If the field name changes in a future MC/NeoForge update, fail gracefully.
        }
    }

    /**
     * Pairs a left-column widget with its unscrolled Y. applyScroll sets the real Y to baseY +
     * scrollY, so a layout rebuild only needs to change baseY.
     */
    private static final class Scrolled {
        final AbstractWidget widget;
        int baseY;

        private Scrolled(AbstractWidget widget, int baseY) {
            this.widget = widget;
            this.baseY = baseY;
        }
    }


    /**
     * One draggable row of the left column: the section it was registered under, the stable id
     * used in saved order strings, and the widgets that move together (a single toggle or slider,
     * or a Save/Load pair). defaultIndex is the row's registration order within its section; it
     * decides placement when the saved order does not list the row. baseY mirrors the Y that
     * rebuildScrollableLayout assigned.
     */
    private static final class ScrollRow {
        final String sectionId;
        final String rowId;
        final List<AbstractWidget> widgets = new ArrayList<>();
        final int defaultIndex;
        int baseY;

        private ScrollRow(String sectionId, String rowId, int defaultIndex, int baseY) {
            this.sectionId = sectionId;
            this.rowId = rowId;
            this.defaultIndex = defaultIndex;
            this.baseY = baseY;
        }
    }


    /**
     * Standard sections in their default order. The custom section is left out because it is
     * derived from the custom row list and is always shown first when it is non-empty.
     */
    private static final List<String> SECTION_IDS = List.of(
            SECTION_FLIGHT,
            SECTION_MASTER,
            SECTION_HUD,
            SECTION_FOV,
            SECTION_TIME,
            SECTION_PROFILES
    );

    /**
     * Width of the row drag handle hit area, which starts 8 pixels left of LEFT.
     */
    private static final int DRAG_HANDLE_W = 8;
    /**
     * Pixels the mouse must move on either axis after pressing a handle before a pending drag
     * becomes an active one. A press that never moves this far is consumed with no effect.
     */
    private static final int DRAG_THRESHOLD = 4;
    /**
     * Row handle geometry, used only for drawing. The hover test spans ROW_HANDLE_X to +8, the
     * same x 10..18 strip that findHandleRow tests, and two one-pixel bars are drawn at the two
     * bar positions.
     */
    private static final int ROW_HANDLE_X = 10;
    private static final int ROW_HANDLE_BAR1_X = 12;
    private static final int ROW_HANDLE_BAR2_X = 15;
    /**
     * Section handle square, drawn at x 11..17 and 6 pixels below the header top, with an inner
     * square inset by SECTION_HANDLE_INNER_OFFSET; findSectionHandle tests the same box.
     */
    private static final int SECTION_HANDLE_X = 11;
    private static final int SECTION_HANDLE_SIZE = 6;
    private static final int SECTION_HANDLE_INNER_OFFSET = 2;

    /**
     * Every left-column widget with its base Y, walked by applyScroll. It is kept alongside
     * scrolledMeta, which looks the same entries up by widget.
     */
    private final List<Scrolled> scrolled = new ArrayList<>();
    /**
     * Scroll offset added to every base Y. It is zero or negative, so content moves up as the
     * player scrolls down; clampScroll keeps it in -maxScroll..0.
     */
    private int scrollY = 0;
    /**
     * Total unscrolled height of the left column, including 10 pixels of bottom padding; set by
     * init and by rebuildScrollableLayout.
     */
    private int contentHeight = 0;

    private static final float SCROLLED_ALPHA = 0.6f;

    // ---------- layout knobs ----------
    private static final int GAP = 8;

    // LEFT panel widgets (scrolling)
    private final List<AbstractWidget> scrolledWidgets = new ArrayList<>();

    // RIGHT side + bottom (fixed)
    private final List<AbstractWidget> fixedWidgets = new ArrayList<>();

    /**
     * Lookup from a widget to its Scrolled entry. rebuildScrollableLayout uses it to move widgets,
     * and syncCustomSectionHeader uses it to remove the custom header.
     */
    private final Map<AbstractWidget, Scrolled> scrolledMeta = new HashMap<>();
    /**
     * Header widget for each section id. Layout never relies on this map's insertion order; it
     * always follows getOrderedSections.
     */
    private final Map<String, SectionHeaderWidget> sectionHeaders = new LinkedHashMap<>();
    /**
     * Rows of each standard section in registration order; getOrderedRows computes the display
     * order from them.
     */
    private final Map<String, List<ScrollRow>> sectionRows = new LinkedHashMap<>();
    /**
     * Reverse lookup from a widget to its row, used by render to skip the dragged row's widgets in
     * the clipped pass.
     */
    private final Map<AbstractWidget, ScrollRow> widgetRows = new HashMap<>();
    /**
     * Next defaultIndex for each section, bumped by registerRow for every new row id.
     */
    private final Map<String, Integer> sectionRowCounters = new HashMap<>();

    /**
     * Drag state works as a small state machine. A left press on a handle sets a pending row or
     * section and records the press point; once the mouse moves DRAG_THRESHOLD pixels, the drag
     * becomes active; release commits it and clears everything. A row drag and a section drag
     * never start together, because mouseClicked returns after the first handle match.
     */
    private ScrollRow pendingDragRow = null;
    private ScrollRow activeDragRow = null;
    private String pendingDragSection = null;
    private String activeDragSection = null;
    private int pendingDragStartX = 0;
    private int pendingDragStartY = 0;
    /**
     * Distance from the cursor to the dragged item's top when the drag starts, so the ghost keeps
     * the same grip point as the mouse moves.
     */
    private int dragAnchorOffsetY = 0;
    /**
     * Insert position in the target list with the dragged item left out. -1 means no position, as
     * when a custom row is being dragged out of the custom section.
     */
    private int dragInsertIndex = -1;
    /**
     * Where a row drop will land: the row's own section id, the custom section, or CUSTOM_REMOVE.
     */
    private String activeDragTargetSection = null;

    private double dummyTimeSpeed = 0.1;
    private boolean dummyNightDayAuto = false;
    private double dummyNightDaySpeed = 1.0;
    private Button defaultsBtn;
    private Button doneBtn;
    private Button speedKeyModeBtn;
    private Button nightDayAutoBtn;
    private Button linkedSpeedBtn;
    private Button dawnBtn;
    private Button noonBtn;
    private Button duskBtn;
    private Button nightBtn;
    private Button pauseBtn;
    /**
     * Epoch millisecond times until which each time preset button label is drawn yellow; tick
     * compares them with the clock.
     */
    private long dawnFlashUntilMs = 0L;
    private long noonFlashUntilMs = 0L;
    private long duskFlashUntilMs = 0L;
    private long nightFlashUntilMs = 0L;
    private DoubleSlider bottomNoClipSpeedSlider;
    private DoubleSlider bottomNoClipVertSlider;
    private DoubleSlider bottomCreativeSpeedSlider;
    private DoubleSlider bottomCreativeVertSlider;


    private int layoutTimeTitleX;
    private int layoutTimeTitleY;

    private boolean speedPanelBoundsValid = false;
    private int speedPanelLeft = 0;
    private int speedPanelTop = 0;
    private int speedPanelRight = 0;
    private int speedPanelBottom = 0;

    // Right-panel geometry stored by init() for label placement in render();
    // zero means render() falls back to its defaults.
    private int layoutColW = 0;
    private int layoutPanelLeft = 0;
    private int layoutRightStart = 0;
    private int layoutPanelRight = 0;
    private int layoutTopControlsY = 0;
    private int layoutUsableW = 0;
    private int layoutSpeedColW = 0;
    private int layoutLinkW = 0;
    private int layoutSpeedLeftX = 0;
    private int layoutSpeedRightX = 0;
    private int layoutYStep = 0;
    private int layoutYRow1 = 0;
    private int layoutYLink = 0;
    private int layoutYRow2 = 0;

    /** Prevent loops while linked sliders update each other. */
    private boolean updatingLinkedSliders = false;

    /** Tooltip helpers for the overlay config screen. */
    private static final long TOOLTIP_DELAY_MS = 2000L;
    private static final long TOOLTIP_DURATION_MS = 5000L;
    /**
     * Widget found under the cursor on the previous frame, and the time it was first seen there;
     * -1 means nothing is hovered.
     */
    private AbstractWidget tooltipHoverWidget = null;
    private long tooltipHoverStartedAtMs = -1L;

    /**
     * Clamps v into min..max; if min is above max, the result is min. Example: clamp(40, 0, 30)
     * gives 30.
     */
    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    // Allow extremely slow movement and extremely fast movement (up to 8.0).
    private static double clampSpeed(double v) {
        // Example: clampSpeed(0) gives 0.01, and any value above NoClipNeoConfig.MAX_SPEED gives
        // that maximum.
        return clamp(v, 0.01, NoClipNeoConfig.MAX_SPEED);
    }

    /**
     * Apply flying speed for the requested mode and (if currently in that mode) update abilities + sync to server.
     */
    private void applyFlySpeed(boolean noclipMode, double v) {
        // Clamping first means the value that is saved, applied and sent is the same one, whatever
        // the slider or caller passed in.
        v = clampSpeed(v);

        // Save the speed into config immediately so it persists even if the player leaves the menu / disconnects.
        if (noclipMode) {
            NoClipNeoConfig.CLIENT.noclipFlySpeed.set(v);
        } else {
            NoClipNeoConfig.CLIENT.creativeFlySpeed.set(v);
        }
        NoClipNeoConfig.saveClient();

        Minecraft mc = Minecraft.getInstance();
        // With no world player, the config is still saved above, but nothing is applied locally or
        // sent.
        if (mc == null || mc.player == null) return;

        boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();
        // Creative flight only counts while mod noclip is off.
        boolean inCreativeFlight = !inNoClip && mc.player.isCreative() && mc.player.getAbilities().flying;

        // Only the mode in use has its ability speed changed; editing the creative speed while in
        // noclip just stores it for later.
        if ((noclipMode && inNoClip) || (!noclipMode && inCreativeFlight)) {
            mc.player.getAbilities().setFlyingSpeed((float) v);
        }

        // Keep server abilities in sync, but only when there is a connection.
        if (mc.getConnection() != null) {
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(noclipMode, (float) v));
        }
    }

    /**
     * Stores a clamped vertical speed for noclip or creative and saves the client config. Unlike
     * applyFlySpeed, it neither touches player abilities nor sends a packet.
     */
    private void applyVerticalSpeed(boolean noclipMode, double v) {
        v = clampSpeed(v);

        // Save the vertical speed immediately for persistence.
        if (noclipMode) {
            NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(v);
        } else {
            NoClipNeoConfig.CLIENT.creativeVerticalSpeed.set(v);
        }
        NoClipNeoConfig.saveClient();
    }

    /**
     * When Link mode is on, copies a speed just set on one slider to its partner in the same mode.
     * A horizontal change sets the vertical value and slider; a vertical change sets the
     * horizontal value through applyFlySpeed, so abilities and the server follow. Example:
     * dragging NoClip Speed to 0.50 calls this with (true, true, 0.50), which saves
     * noclipVerticalSpeed as 0.50 and moves the NoClip Vertical slider to match.
     */
    private void syncLinkedPair(boolean noclipMode, boolean changedWasHorizontal, double v) {
        if (!NoClipNeoConfig.CLIENT.linkedSpeedMode.get()) return;
        // A nested call returns at once. So if a partner slider's setter fires during the update,
        // the pair cannot bounce values back and forth.
        if (updatingLinkedSliders) return;

        updatingLinkedSliders = true;
        try {
            if (noclipMode) {
                if (changedWasHorizontal) {
                    applyVerticalSpeed(true, v);
                    if (bottomNoClipVertSlider != null) bottomNoClipVertSlider.setRealValueSilently(v);
                } else {
                    applyFlySpeed(true, v);
                    if (bottomNoClipSpeedSlider != null) bottomNoClipSpeedSlider.setRealValueSilently(v);
                }
            } else {
                if (changedWasHorizontal) {
                    applyVerticalSpeed(false, v);
                    if (bottomCreativeVertSlider != null) bottomCreativeVertSlider.setRealValueSilently(v);
                } else {
                    applyFlySpeed(false, v);
                    if (bottomCreativeSpeedSlider != null) bottomCreativeSpeedSlider.setRealValueSilently(v);
                }
            }
        } finally {
            // Reset in finally, so an exception in a setter cannot leave linking blocked for the
            // rest of the screen's life.
            updatingLinkedSliders = false;
        }
    }

    /**
     * Green Linked or red Unlinked text for the link button, read from the current config value.
     */
    private Component getLinkedLabel() {
        return NoClipNeoConfig.CLIENT.linkedSpeedMode.get()
                ? Component.literal("Linked").withStyle(ChatFormatting.GREEN)
                : Component.literal("Unlinked").withStyle(ChatFormatting.RED);
    }

    private void updateLinkedSpeedUI() {
        if (linkedSpeedBtn != null) {
            linkedSpeedBtn.setMessage(getLinkedLabel());
        }
    }

    /**
     * Save buttons indexed by profile slot 1..4. Index 0 stays null, because slot 0 means no slot,
     * as in profileEditSlot.
     */
    private final Button[] saveButtons = new Button[5];
    /**
     * Slot whose name is being typed, or 0 when no name edit is open. While it is non-zero,
     * keyPressed and charTyped consume all input.
     */
    private int profileEditSlot = 0;
    private String profileEditText = "";
    /**
     * Longest profile name charTyped will accept.
     */
    private static final int PROFILE_NAME_MAX = 18;

    /**
     * Scrollbar track width and the smallest thumb height, so a very long list still leaves a
     * thumb large enough to grab.
     */
    private static final int SCROLLBAR_W = 6;
    private static final int SCROLLBAR_MIN_THUMB_H = 18;
    /**
     * True from a left press on the track until release. While it is set, mouseDragged moves the
     * thumb and keeps the press point at scrollbarDragOffsetY below the thumb top.
     */
    private boolean draggingScrollbar = false;
    private int scrollbarDragOffsetY = 0;

    /**
     * Full-screen background art; init and render switch it to nearest filtering.
     */
    private static final ResourceLocation BG =
            ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "textures/gui/config_background.png");

    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GOLD = 0xFFFFD24A;
    /**
     * Scroll offset to restore when the screen is built. Defaults and profile loads reopen the
     * screen with the old scrollY, so the list stays where it was.
     */
    private final int initialScrollY;

    /**
     * Opens at the top of the list.
     */
    public NoClipNeoConfigScreen(Screen parent, ModContainer modContainer) {
        this(parent, modContainer, 0);
    }

    public NoClipNeoConfigScreen(Screen parent, ModContainer modContainer, int initialScrollY) {
        super(Component.literal("NoClip Neo Config v2.2.1"));
        this.parent = parent;
        this.modContainer = modContainer;
        this.initialScrollY = initialScrollY;
    }

    /**
     * Looks up this mod's container in the mod list and throws IllegalStateException if the mod is
     * not loaded.
     */
    public NoClipNeoConfigScreen(Screen parent) {
        this(parent, ModList.get()
                .getModContainerById(NoClipNeo.MODID)
                .orElseThrow(() -> new IllegalStateException("Missing ModContainer for noclipneo")));
    }

    private final Screen parent;
    private final ModContainer modContainer;

    /**
     * Non-interactive title line for a section: it draws the supplied text 4 pixels in and 6
     * pixels down, in the given color, without a shadow. Its message is empty, so buildTooltipText
     * returns null for it and headers never show a tooltip; applyScroll also keeps it inactive.
     */
    private static final class SectionHeaderWidget extends AbstractWidget {
        private final Supplier<Component> text;
        private final int color;

        private SectionHeaderWidget(int x, int y, int w, int h, Supplier<Component> text, int color) {
            super(x, y, w, h, Component.empty());
            this.text = text;
            this.color = color;
            this.active = false;
        }

        @Override
        protected void renderWidget(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            Component c = text.get();
            gg.drawString(Minecraft.getInstance().font, c, getX() + 4, getY() + 6, color, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // no-op
        }
    }

    /**
     * Receives a parsed double in setDouble.
     */
    private interface DoubleSetter {
        void set(double value);
    }

    /**
     * Receives a parsed boolean in setBool.
     */
    private interface BoolSetter {
        void set(boolean value);
    }

    /**
     * Builds the whole screen. Left-column rows are created at provisional positions, and
     * rebuildScrollableLayout then moves them into the saved order; the right panel and bottom
     * controls are placed by scaling coordinates from the background art. The screen runs init
     * again after each resize, so every tracking map and all drag state are reset first, which
     * also drops any drag in progress.
     */
    @Override
    protected void init() {
        // The texture manager can only be reached once the screen has its Minecraft reference.
        if (this.minecraft != null) {
            AbstractTexture tex = this.minecraft.getTextureManager().getTexture(BG);
            tex.setFilter(false, false); // NEAREST = crisp pixel art (no smoothing/bleed)
        }
        scrolled.clear();
        scrolledWidgets.clear();
        fixedWidgets.clear();
        scrolledMeta.clear();
        sectionHeaders.clear();
        sectionRows.clear();
        widgetRows.clear();
        sectionRowCounters.clear();
        pendingDragRow = null;
        activeDragRow = null;
        pendingDragSection = null;
        activeDragSection = null;
        dragInsertIndex = -1;

        // One fixed gap between panels (single-line gutter).
        final int GUTTER = 16;
        // Column width is the smallest of MAX_COL_W, 38% of the width less the left margin and
        // gutter, and the full width less both margins and the gutter. Example: at width 854, 38%
        // is 324 and minus 34 gives 290, the other bound is 802, so colW is 210; at width 480 it
        // is 182 - 34 = 148.
        int leftMax = (int) (this.width * 0.38) - LEFT - GUTTER;
        int rightMax = this.width - LEFT - LEFT - GUTTER;
        int colW = Math.min(MAX_COL_W, Math.min(leftMax, rightMax));

        int y = TOP;
        // The custom header shares the first Y with the flight header here;
        // rebuildScrollableLayout moves both before anything is drawn.
        if (!getCustomRowIds().isEmpty()) {
            addSectionHeader(SECTION_CUSTOM, y, colW, "Custom Controls");
        }
        addSectionHeader(SECTION_FLIGHT, y, colW, "Flight and Block Controls");
        // Each section advances 14 for the header, 4 of padding, ROW per row, and 8 before the
        // next header. rebuildScrollableLayout uses the same spacing, so these provisional
        // positions already match the default order.
        y += 14;

        y += 4;
        // --- Flight & Block ---

        addTrackedScrolledButton(y, () ->
                "Interact in NoClip: " + (NoClipNeoConfig.CLIENT.interactInNoClip.get() ? "ON" : "OFF"),
                btn -> {
                    // This toggle saves only the client config and sends the new value straight to
                    // a connected server, rather than going through saveAll.
                    boolean v = !NoClipNeoConfig.CLIENT.interactInNoClip.get();
                    NoClipNeoConfig.CLIENT.interactInNoClip.set(v);
                    btn.setMessage(Component.literal("Interact in NoClip: " + (v ? "ON" : "OFF")));
                    NoClipNeoConfig.saveClient();
                    if (Minecraft.getInstance().getConnection() != null) {
                        PacketDistributor.sendToServer(new SetNoClipInteractRequestPayload(v));
                    }
                }, colW, SECTION_FLIGHT, "interactNoClip"
        );
        y += ROW;

        addTrackedScrolledButton(y, () -> placeInAirLabel(NoClipNeoConfig.CLIENT.placeAirBlockNoClip.get(), "Noclip"),
                btn -> {
                    // The toggles below follow one pattern: read the config flag, store its
                    // inverse, rewrite the label to match, then call saveAll. saveAll also resends
                    // the speeds and the break and interact flags when a player exists.
                    boolean v = !NoClipNeoConfig.CLIENT.placeAirBlockNoClip.get();
                    NoClipNeoConfig.CLIENT.placeAirBlockNoClip.set(v);
                    btn.setMessage(Component.literal(placeInAirLabel(v, "Noclip")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "placeAirNoClip"
        );
        y += ROW;

        addTrackedScrolledButton(y, () -> placeInAirLabel(NoClipNeoConfig.CLIENT.placeAirBlockCreative.get(), "Creative"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.placeAirBlockCreative.get();
                    NoClipNeoConfig.CLIENT.placeAirBlockCreative.set(v);
                    btn.setMessage(Component.literal(placeInAirLabel(v, "Creative")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "placeAirCreative"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "NoClip Inertia: " + (NoClipNeoConfig.CLIENT.noclipNoInertia.get() ? "OFF" : "ON"),
                btn -> {
                    // The stored flag is the inverse of the label: noclipNoInertia true is shown
                    // as Inertia OFF.
                    boolean v = !NoClipNeoConfig.CLIENT.noclipNoInertia.get();
                    NoClipNeoConfig.CLIENT.noclipNoInertia.set(v);
                    btn.setMessage(Component.literal("NoClip Inertia: " + (v ? "OFF" : "ON")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "noclipInertia"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Creative Inertia: " + (NoClipNeoConfig.CLIENT.creativeNoInertia.get() ? "OFF" : "ON"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.creativeNoInertia.get();
                    NoClipNeoConfig.CLIENT.creativeNoInertia.set(v);
                    btn.setMessage(Component.literal("Creative Inertia: " + (v ? "OFF" : "ON")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "creativeInertia"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Block Highlight: " + (NoClipNeoConfig.CLIENT.blockHighlightNoClip.get() ? "ON" : "OFF") + " (NoClip)",
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.blockHighlightNoClip.get();
                    NoClipNeoConfig.CLIENT.blockHighlightNoClip.set(v);
                    btn.setMessage(Component.literal("Block Highlight: " + (v ? "ON" : "OFF") + " (NoClip)"));
                    saveAll();
                }, colW, SECTION_FLIGHT, "highlightNoClip"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Block Highlight: " + (NoClipNeoConfig.CLIENT.blockHighlightCreative.get() ? "ON" : "OFF") + " (Creative)",
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.blockHighlightCreative.get();
                    NoClipNeoConfig.CLIENT.blockHighlightCreative.set(v);
                    btn.setMessage(Component.literal("Block Highlight: " + (v ? "ON" : "OFF") + " (Creative)"));
                    saveAll();
                }, colW, SECTION_FLIGHT, "highlightCreative"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Block Highlight: " + (NoClipNeoConfig.CLIENT.blockHighlightSurvival.get() ? "ON" : "OFF") + " (Survival)",
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.blockHighlightSurvival.get();
                    NoClipNeoConfig.CLIENT.blockHighlightSurvival.set(v);
                    btn.setMessage(Component.literal("Block Highlight: " + (v ? "ON" : "OFF") + " (Survival)"));
                    saveAll();
                }, colW, SECTION_FLIGHT, "highlightSurvival"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Smart Culling: " + (NoClipNeoConfig.CLIENT.smartCulling.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.smartCulling.get();
                    NoClipNeoConfig.CLIENT.smartCulling.set(v);
                    btn.setMessage(Component.literal("Smart Culling: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "smartCulling"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Instant Break in Survival NoClip: " + (NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get();
                    NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.set(v);
                    btn.setMessage(Component.literal("Instant Break in Survival NoClip: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "instantBreak"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Glow Block Highlight Feature: " + (NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.get();
                    NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.set(v);
                    btn.setMessage(Component.literal("Glow Block Highlight Feature: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_FLIGHT, "glowHighlight"
        );
        y += ROW;

        // --- Master (common) ---
        y += 8;
        addSectionHeader(SECTION_MASTER, y, colW, "Noclip Master Mode On/Off");
        y += 14;

        y += 4;
        addTrackedScrolledButton(y, () ->
                "Allow in Survival: " + (NoClipNeoConfig.COMMON.allowInSurvival.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.COMMON.allowInSurvival.get();
                    NoClipNeoConfig.COMMON.allowInSurvival.set(v);
                    // After a click the label reads Allow Survival rather than the initial Allow
                    // in Survival; buildTooltipText matches both forms.
                    btn.setMessage(Component.literal("Allow Survival: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_MASTER, "allowSurvival"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Allow Hardcore: " + (NoClipNeoConfig.COMMON.allowInSurvival.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.COMMON.allowInSurvival.get();
                    NoClipNeoConfig.COMMON.allowInSurvival.set(v);
                    btn.setMessage(Component.literal("Allow Hardcore: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_MASTER, "allowHardcore"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Allow in Adventure: " + (NoClipNeoConfig.COMMON.allowInAdventure.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.COMMON.allowInAdventure.get();
                    NoClipNeoConfig.COMMON.allowInAdventure.set(v);
                    btn.setMessage(Component.literal("Allow Adventure: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_MASTER, "allowAdventure"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Allow in Creative: " + (NoClipNeoConfig.COMMON.allowInSpectator.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.COMMON.allowInSpectator.get();
                    NoClipNeoConfig.COMMON.allowInSpectator.set(v);
                    btn.setMessage(Component.literal("Allow Creative: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_MASTER, "allowCreative"
        );
        y += ROW;

        // --- HUD ---
        y += 8;
        addSectionHeader(SECTION_HUD, y, colW, "HUD Control");
        y += 14;

        y += 4;
        addTrackedScrolledButton(y, () ->
                "HUD Icon: " + (NoClipNeoConfig.CLIENT.showNoclipIcon.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.showNoclipIcon.get();
                    NoClipNeoConfig.CLIENT.showNoclipIcon.set(v);
                    btn.setMessage(Component.literal("HUD Icon: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_HUD, "hudIcon"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "HUD Text: " + (NoClipNeoConfig.CLIENT.showHudText.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.showHudText.get();
                    NoClipNeoConfig.CLIENT.showHudText.set(v);
                    btn.setMessage(Component.literal("HUD Text: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_HUD, "hudText"
        );
        y += ROW;

        addTrackedScrolledButton(y, () -> "HUD Position: " + cornerName(NoClipNeoConfig.CLIENT.iconCorner.get()),
                btn -> {
                    // Cycles the HUD corner 0, 1, 2, 3 and back to 0. The & 3 also keeps any
                    // stored value in range, so 3 + 1 becomes 0.
                    int v = (NoClipNeoConfig.CLIENT.iconCorner.get() + 1) & 3;
                    NoClipNeoConfig.CLIENT.iconCorner.set(v);
                    btn.setMessage(Component.literal("HUD Position: " + cornerName(v)));
                    saveAll();
                }, colW, SECTION_HUD, "hudPosition"
        );
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Sounds: " + (NoClipNeoConfig.CLIENT.enableSounds.get() ? "ON" : "OFF"),
                btn -> {
                    boolean v = !NoClipNeoConfig.CLIENT.enableSounds.get();
                    NoClipNeoConfig.CLIENT.enableSounds.set(v);
                    btn.setMessage(Component.literal("Sounds: " + (v ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_HUD, "sounds"
        );
        y += ROW;

        // --- FOV ---
        y += 8;
        addSectionHeader(SECTION_FOV, y, colW, "Field of View");
        y += 14;

        y += 4;

        // FOV sliders span 0..110 in steps of 1. The config holds whole numbers, so the setter
        // rounds and the getter widens the int.
        DoubleSlider fovNoClip = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 110.0, 1.0,
                () -> "FOV NoClip: " + NoClipNeoConfig.CLIENT.fovNoClip.get(),
                () -> NoClipNeoConfig.CLIENT.fovNoClip.get().intValue(),
                v -> NoClipNeoConfig.CLIENT.fovNoClip.set((int) Math.round(v)),
                this::saveAll
        );
        // Registering the slider under a row id lets it be dragged and stored in this section's
        // order string.
        addTrackedScrolled(fovNoClip, y, SECTION_FOV, "fovNoClip");
        y += ROW;

        DoubleSlider fovCreative = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 110.0, 1.0,
                () -> "FOV Creative: " + NoClipNeoConfig.CLIENT.fovCreativeFlight.get(),
                () -> NoClipNeoConfig.CLIENT.fovCreativeFlight.get().intValue(),
                v -> NoClipNeoConfig.CLIENT.fovCreativeFlight.set((int) Math.round(v)),
                this::saveAll
        );
        addTrackedScrolled(fovCreative, y, SECTION_FOV, "fovCreative");
        y += ROW;

        DoubleSlider fovSurvival = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 110.0, 1.0,
                () -> "FOV Survival: " + NoClipNeoConfig.CLIENT.fovSurvival.get(),
                () -> NoClipNeoConfig.CLIENT.fovSurvival.get().intValue(),
                v -> NoClipNeoConfig.CLIENT.fovSurvival.set((int) Math.round(v)),
                this::saveAll
        );
        addTrackedScrolled(fovSurvival, y, SECTION_FOV, "fovSurvival");
        y += ROW;

        // --- Extra time controls ---
        y += 8;
        addSectionHeader(SECTION_TIME, y, colW, "Extra Time Controls");
        y += 14;

        y += 4;
        // Preset time sliders cover 0..23999 in whole steps. The setter clamps again before
        // rounding, so the stored value cannot leave that range.
        DoubleSlider presetDawnSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Dawn Time: " + NoClipNeoConfig.CLIENT.presetDawnTime.get(),
                () -> NoClipNeoConfig.CLIENT.presetDawnTime.get(),
                v -> NoClipNeoConfig.CLIENT.presetDawnTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(presetDawnSlider, y, SECTION_TIME, "presetDawn");
        y += ROW;

        DoubleSlider presetNoonSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Noon Time: " + NoClipNeoConfig.CLIENT.presetNoonTime.get(),
                () -> NoClipNeoConfig.CLIENT.presetNoonTime.get(),
                v -> NoClipNeoConfig.CLIENT.presetNoonTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(presetNoonSlider, y, SECTION_TIME, "presetNoon");
        y += ROW;

        DoubleSlider presetDuskSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Dusk Time: " + NoClipNeoConfig.CLIENT.presetDuskTime.get(),
                () -> NoClipNeoConfig.CLIENT.presetDuskTime.get(),
                v -> NoClipNeoConfig.CLIENT.presetDuskTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(presetDuskSlider, y, SECTION_TIME, "presetDusk");
        y += ROW;

        DoubleSlider presetNightSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Night Time: " + NoClipNeoConfig.CLIENT.presetNightTime.get(),
                () -> NoClipNeoConfig.CLIENT.presetNightTime.get(),
                v -> NoClipNeoConfig.CLIENT.presetNightTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(presetNightSlider, y, SECTION_TIME, "presetNight");
        y += ROW;

        // Range 0.1..30 in steps of 0.1. TimeControlState receives this value from tick and from
        // the night-day slider's setter.
        DoubleSlider timeOfDayTransitionSpeedSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.1, 30.0, 0.1,
                () -> "Time of Day Transition Speed: " + fmt(NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get()) + " Sec",
                () -> NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get(),
                v -> NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.set(clamp(v, 0.1, 30.0)),
                this::saveAll
        );
        addTrackedScrolled(timeOfDayTransitionSpeedSlider, y, SECTION_TIME, "presetTransition");
        y += ROW;

        addTrackedScrolledButton(y, () ->
                "Instant Time Presets: " + (NoClipNeoConfig.CLIENT.timePresetInstant.get() ? "ON" : "OFF"),
                btn -> {
                    boolean next = !NoClipNeoConfig.CLIENT.timePresetInstant.get();
                    NoClipNeoConfig.CLIENT.timePresetInstant.set(next);
                    btn.setMessage(Component.literal("Instant Time Presets: " + (next ? "ON" : "OFF")));
                    saveAll();
                }, colW, SECTION_TIME, "presetInstant"
        );
        y += ROW;

        DoubleSlider nightDayStartSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Auto Night Start: " + NoClipNeoConfig.CLIENT.nightDayStartTime.get(),
                () -> NoClipNeoConfig.CLIENT.nightDayStartTime.get(),
                v -> NoClipNeoConfig.CLIENT.nightDayStartTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(nightDayStartSlider, y, SECTION_TIME, "nightStart");
        y += ROW;

        DoubleSlider nightDayEndSlider = new DoubleSlider(
                LEFT, y, colW, H, 0.0, 23999.0, 1.0,
                () -> "Auto Night End: " + NoClipNeoConfig.CLIENT.nightDayEndTime.get(),
                () -> NoClipNeoConfig.CLIENT.nightDayEndTime.get(),
                v -> NoClipNeoConfig.CLIENT.nightDayEndTime.set((int) Math.round(clamp(v, 0.0, 23999.0))),
                this::saveAll
        );
        addTrackedScrolled(nightDayEndSlider, y, SECTION_TIME, "nightEnd");
        y += ROW;

        // --- Save profiles ---
        y += 8;
        addSectionHeader(SECTION_PROFILES, y, colW, "Save Profiles");
        y += 14;

        y += 4;
        // Save and Load split the column width with a 6-pixel gap. Example: colW 210 gives profW
        // 102, with Load starting at LEFT + 108.
        int profW = (colW - 6) / 2;

        // Save opens name typing instead of saving at once; the profile is written when Enter
        // commits the edit.
        Button save1 = Button.builder(Component.literal("Save 1"), b -> beginProfileNameEdit(1)).bounds(LEFT, y, profW, H).build();
        // Kept by slot so updateProfileSaveButtonLabels can relabel each button with its stored
        // profile name.
        saveButtons[1] = save1;
        Button load1 = Button.builder(Component.literal("Load 1"), b -> loadProfile(1)).bounds(LEFT + profW + 6, y, profW, H).build();
        addScrolled(save1, y);
        addScrolled(load1, y);
        // Both buttons form one row, so dragging its handle moves the pair together.
        registerRow(SECTION_PROFILES, "profile1", y, save1, load1);
        y += ROW;

        Button save2 = Button.builder(Component.literal("Save 2"), b -> beginProfileNameEdit(2)).bounds(LEFT, y, profW, H).build();
        saveButtons[2] = save2;
        Button load2 = Button.builder(Component.literal("Load 2"), b -> loadProfile(2)).bounds(LEFT + profW + 6, y, profW, H).build();
        addScrolled(save2, y);
        addScrolled(load2, y);
        registerRow(SECTION_PROFILES, "profile2", y, save2, load2);
        y += ROW;

        Button save3 = Button.builder(Component.literal("Save 3"), b -> beginProfileNameEdit(3)).bounds(LEFT, y, profW, H).build();
        saveButtons[3] = save3;
        Button load3 = Button.builder(Component.literal("Load 3"), b -> loadProfile(3)).bounds(LEFT + profW + 6, y, profW, H).build();
        addScrolled(save3, y);
        addScrolled(load3, y);
        registerRow(SECTION_PROFILES, "profile3", y, save3, load3);
        y += ROW;

        Button save4 = Button.builder(Component.literal("Save 4"), b -> beginProfileNameEdit(4)).bounds(LEFT, y, profW, H).build();
        saveButtons[4] = save4;
        Button load4 = Button.builder(Component.literal("Load 4"), b -> loadProfile(4)).bounds(LEFT + profW + 6, y, profW, H).build();
        addScrolled(save4, y);
        addScrolled(load4, y);
        registerRow(SECTION_PROFILES, "profile4", y, save4, load4);
        // Called after the last Save button exists, so all four labels show stored names from the
        // start.
        updateProfileSaveButtonLabels();
        y += ROW;

        // Provisional height; rebuildScrollableLayout recomputes it from the real order.
        contentHeight = (y + 10);
        // Rearranges the rows by the saved section order, row orders and custom list, adds or
        // drops the custom header, then clamps and applies the scroll.
        rebuildScrollableLayout();

        // =========================================================
        // RIGHT PANEL: time controls and flight speed sliders
        // =========================================================
        // Positions are scaled from a 2048x1075 reference layout of the background art.
        final float SX = this.width / 2048.0f;
        final float SY = this.height / 1075.0f;

        // These helpers map a reference-layout coordinate to screen pixels. Example: at width 854,
        // SX is about 0.417, so x 760 becomes 317 and width 160 becomes 67.
        IntUnaryOperator sx = (x) -> Math.round(x * SX);
        IntUnaryOperator sy = (y2) -> Math.round(y2 * SY);

        layoutRightStart = sx.applyAsInt(741);
        layoutPanelRight = sx.applyAsInt(1976);
        layoutTopControlsY = sy.applyAsInt(60);

        // These values replace the ones just computed: the right side starts at reference x 760,
        // and the title row sits at a fixed 10 pixels.
        layoutRightStart = sx.applyAsInt(760);
        layoutTopControlsY = 10;
        final int topTitleY = layoutTopControlsY;

        // Time buttons: Dawn / Noon / Dusk / Night, then Pause after an extra gap.
        final int timeBtnY = sy.applyAsInt(84);
        // Buttons run left to right from dawnX, with btnGap between them and a wider gap before
        // Pause. Example at width 854: btnW 67, gap 3 and extra gap 19 place Dawn at 317, Noon at
        // 387, Dusk at 457, Night at 527 and Pause at 613.
        final int btnW = sx.applyAsInt(160);
        final int btnGap = sx.applyAsInt(6);
        final int pauseExtraGap = sx.applyAsInt(45);
        final int dawnX = sx.applyAsInt(760);
        final int noonX = dawnX + btnW + btnGap;
        final int duskX = noonX + btnW + btnGap;
        final int nightX = duskX + btnW + btnGap;
        final int pauseX = nightX + btnW + pauseExtraGap;

        // Speed Hold sits against the right edge; shrink it if it would run into Pause.
        int speedKeyW = sx.applyAsInt(340);
        final int rightMargin = 10;
        int speedKeyX = width - rightMargin - speedKeyW;
        // Example at width 854: speedKeyW 142 gives speedKeyX 702, which is past Pause's right
        // edge plus the gap (683), so no shrinking happens. Narrower layouts shrink the button to
        // the free space, but not below the scaled 260.
        if (speedKeyX < pauseX + btnW + btnGap) {
            speedKeyW = Math.max(sx.applyAsInt(260), width - rightMargin - (pauseX + btnW + btnGap));
            speedKeyX = width - rightMargin - speedKeyW;
        }

        layoutTimeTitleX = sx.applyAsInt(1445);
        layoutTimeTitleY = topTitleY;

        this.dawnBtn = Button.builder(Component.literal("Dawn"), b -> {
            // The flash time is set before the singleplayer check, so the label turns yellow for
            // 3.5 seconds even when no time change is made.
            dawnFlashUntilMs = System.currentTimeMillis() + 3500L;
            // Time jumps run only with an integrated server, and that server instance is passed to
            // TimeControlState.
            if (!isSingleplayerTimeAllowed()) return;
            MinecraftServer srv = Minecraft.getInstance().getSingleplayerServer();
            if (srv != null) TimeControlState.setTimeNow(srv, TimeControlState.TargetTime.DAWN);
        }).bounds(dawnX, timeBtnY, btnW, H).build();
        this.addRenderableWidget(this.dawnBtn);
        this.fixedWidgets.add(this.dawnBtn);

        this.noonBtn = Button.builder(Component.literal("Noon"), b -> {
            noonFlashUntilMs = System.currentTimeMillis() + 3500L;
            if (!isSingleplayerTimeAllowed()) return;
            MinecraftServer srv = Minecraft.getInstance().getSingleplayerServer();
            if (srv != null) TimeControlState.setTimeNow(srv, TimeControlState.TargetTime.NOON);
        }).bounds(noonX, timeBtnY, btnW, H).build();
        this.addRenderableWidget(this.noonBtn);
        this.fixedWidgets.add(this.noonBtn);

        this.duskBtn = Button.builder(Component.literal("Dusk"), b -> {
            duskFlashUntilMs = System.currentTimeMillis() + 3500L;
            if (!isSingleplayerTimeAllowed()) return;
            MinecraftServer srv = Minecraft.getInstance().getSingleplayerServer();
            if (srv != null) TimeControlState.setTimeNow(srv, TimeControlState.TargetTime.DUSK);
        }).bounds(duskX, timeBtnY, btnW, H).build();
        this.addRenderableWidget(this.duskBtn);
        this.fixedWidgets.add(this.duskBtn);

        this.nightBtn = Button.builder(Component.literal("Night"), b -> {
            nightFlashUntilMs = System.currentTimeMillis() + 3500L;
            if (!isSingleplayerTimeAllowed()) return;
            MinecraftServer srv = Minecraft.getInstance().getSingleplayerServer();
            if (srv != null) TimeControlState.setTimeNow(srv, TimeControlState.TargetTime.NIGHT);
        }).bounds(nightX, timeBtnY, btnW, H).build();
        this.addRenderableWidget(this.nightBtn);
        this.fixedWidgets.add(this.nightBtn);

        // Pause has no flash; tick relabels it Pause or Unpause from TimeControlState every tick.
        this.pauseBtn = Button.builder(Component.literal("Pause"), b -> {
            if (!isSingleplayerTimeAllowed()) return;
            TimeControlState.setPaused(!TimeControlState.isPaused());
        }).bounds(pauseX - 5, timeBtnY, btnW + 20, H).build();
        this.addRenderableWidget(this.pauseBtn);
        this.fixedWidgets.add(this.pauseBtn);

        this.speedKeyModeBtn = Button.builder(Component.literal("Speed Hold"), b -> {
            // Stores the new hold or toggle mode and hands it straight to TimeControlState; tick
            // also re-applies the config value every tick.
            boolean hold = !NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get();
            NoClipNeoConfig.CLIENT.timeSpeedHoldMode.set(hold);
            NoClipNeoConfig.saveClient();
            TimeControlState.setSpeedHoldMode(hold);
        }).bounds(speedKeyX + 8, timeBtnY, speedKeyW - 11, H).build();
        this.addRenderableWidget(this.speedKeyModeBtn);
        this.fixedWidgets.add(this.speedKeyModeBtn);

        // Second row: Time Speed slider, Night-Day toggle, night skip speed slider.
        final int row2Y = sy.applyAsInt(185);
        final int timeSliderX = dawnX;
        int timeSliderW = sx.applyAsInt(480);
        // Slider width is the scaled 480, cut down to the room before Pause less a scaled 50, but
        // never below the scaled 420. Example at width 854: 200 against max(175, 613 - 21 - 317 =
        // 275), giving 200.
        timeSliderW = Math.min(timeSliderW, Math.max(sx.applyAsInt(420), pauseX - sx.applyAsInt(50) - timeSliderX));

        // Range 0..2000 in steps of 0.1. The setter normalises the value, so tiny values become
        // exactly 0 (shown as Real Time) and values under 0.1 become 0.1, then saves and pushes
        // the multiplier to TimeControlState. Its last callback is empty because the setter
        // already saves.
        DoubleSlider timeSpeedSlider = new DoubleSlider(
                timeSliderX, row2Y, timeSliderW, H, 0.0, 2000.0, 0.1,
                () -> "Time Speed: " + fmtTimeSpeed(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get()),
                () -> NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get(),
                v -> {
                    NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(normalizeTimeSpeed(clamp(v, 0.0, 2000.0)));
                    NoClipNeoConfig.saveClient();
                    TimeControlState.setSpeedMultiplier(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get());
                },
                () -> {}
        );
        this.addRenderableWidget(timeSpeedSlider);
        this.fixedWidgets.add(timeSpeedSlider);

        final int autoBtnX = timeSliderX + timeSliderW + sx.applyAsInt(25);
        final int autoBtnW = sx.applyAsInt(220);

        this.nightDayAutoBtn = Button.builder(Component.literal("Night-Day"), b -> {
            boolean next = !NoClipNeoConfig.CLIENT.nightDayEnabled.get();
            NoClipNeoConfig.CLIENT.nightDayEnabled.set(next);
            NoClipNeoConfig.saveClient();
            TimeControlState.setNightDayEnabled(next);
        }).bounds(autoBtnX, row2Y, autoBtnW, H).build();
        this.addRenderableWidget(this.nightDayAutoBtn);
        this.fixedWidgets.add(this.nightDayAutoBtn);

        // Night skip speed slider: ends at the Speed Hold button's right edge, bounded in width.
        final int nightDaySliderX = autoBtnX + autoBtnW + sx.applyAsInt(25);
        // Width fills out to the Speed Hold button's right edge, capped at the time slider's width
        // and raised to at least the scaled 260.
        int nightDaySliderW = speedKeyX + speedKeyW - nightDaySliderX;
        nightDaySliderW = Math.min(timeSliderW, nightDaySliderW);
        nightDaySliderW = Math.max(sx.applyAsInt(260), nightDaySliderW);

        DoubleSlider nightDaySpeedSlider = new DoubleSlider(
                nightDaySliderX, row2Y, nightDaySliderW, H, 1.0, 30.0, 0.5,
                () -> "Speed: " + fmt(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get()) + " Sec",
                () -> NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get(),
                v -> {
                    // Also pushes the preset transition seconds, so both durations reach
                    // TimeControlState together.
                    NoClipNeoConfig.CLIENT.nightDaySkipSeconds.set(clamp(v, 1.0, 30.0));
                    NoClipNeoConfig.saveClient();
                    TimeControlState.setNightDaySkipSeconds(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get());
                    TimeControlState.setPresetTransitionSeconds(NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get());
                },
                () -> {}
        );
        this.addRenderableWidget(nightDaySpeedSlider);
        this.fixedWidgets.add(nightDaySpeedSlider);

        // =========================================================
        // Bottom area: Speed Step on top, then two rows of speed sliders
        // (NoClip / Creative) with the link button between the columns.
        // =========================================================
        final int bottomOffsetX = sx.applyAsInt(50);
        final int leftAreaX = sx.applyAsInt(760) + bottomOffsetX;
        final int rightAreaEnd = sx.applyAsInt(1960) + bottomOffsetX;
        final int linkW = sx.applyAsInt(220);
        final int midGap = sx.applyAsInt(20);
        // The link button is centred between the two columns, which get equal widths around it.
        // Example at width 854: leftAreaX 338, rightAreaEnd 838, linkW 92 and midGap 8 give linkX
        // 542, a left column at 338..534 (width 196) and a right column at 642..838 (width 196).
        final int linkX = (leftAreaX + rightAreaEnd - linkW) / 2;
        final int leftW = linkX - midGap - leftAreaX;
        final int rightX = linkX + linkW + midGap;
        final int rightW = rightAreaEnd - rightX;

        final int yRow1 = sy.applyAsInt(862);
        final int yRow2 = sy.applyAsInt(956);
        final int yStep = sy.applyAsInt(750);

        // Speed Step slider: centered between the left column and the Speed Hold button's right edge.
        final int speedStepW = sx.applyAsInt(420);
        final int rightAreaLeft = LEFT + colW + sx.applyAsInt(20);
        final int rightAreaRight = speedKeyX + speedKeyW;
        // Centred between the area right of the left column and the Speed Hold button's right
        // edge, then nudged right by a scaled 45.
        int speedStepX = (rightAreaLeft + rightAreaRight) / 2 - (speedStepW / 2);
        speedStepX += sx.applyAsInt(45);

        DoubleSlider speedStepSlider = new DoubleSlider(
                speedStepX, yStep, speedStepW, H, 0.005, 1.0, 0.005,
                () -> "Speed Step: " + fmt(NoClipNeoConfig.CLIENT.speedStep.get()),
                () -> NoClipNeoConfig.CLIENT.speedStep.get(),
                v -> { NoClipNeoConfig.CLIENT.speedStep.set(clamp(v, 0.005, 1.0)); NoClipNeoConfig.saveClient(); },
                () -> {}
        );
        this.addRenderableWidget(speedStepSlider);
        this.fixedWidgets.add(speedStepSlider);

        // The four speed sliders share 0.01..MAX_SPEED in steps of 0.01. A horizontal change goes
        // through applyFlySpeed (save, apply if in that mode, send to the server) and then to
        // syncLinkedPair; a vertical change only saves before syncing.
        this.bottomNoClipSpeedSlider = new DoubleSlider(
                leftAreaX, yRow1, leftW, H,
                0.01, NoClipNeoConfig.MAX_SPEED, 0.01,
                () -> "NoClip Speed: " + fmt(NoClipNeoConfig.CLIENT.noclipFlySpeed.get()),
                () -> NoClipNeoConfig.CLIENT.noclipFlySpeed.get(),
                v -> {
                    v = clampSpeed(v);
                    // Apply immediately (camera/flight movement)
                    applyFlySpeed(true, v);
                    // If linked: lock vertical to the same instantly
                    syncLinkedPair(true, true, v);
                }, () -> {}
        );
        this.addRenderableWidget(this.bottomNoClipSpeedSlider);
        this.fixedWidgets.add(this.bottomNoClipSpeedSlider);

        this.bottomNoClipVertSlider = new DoubleSlider(
                rightX, yRow1, rightW, H,
                0.01, NoClipNeoConfig.MAX_SPEED, 0.01,
                () -> "NoClip Vertical: " + fmt(NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get()),
                () -> NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get(),
                v -> {
                    v = clampSpeed(v);
                    applyVerticalSpeed(true, v);
                    syncLinkedPair(true, false, v);
                }, () -> {}
        );
        this.addRenderableWidget(this.bottomNoClipVertSlider);
        this.fixedWidgets.add(this.bottomNoClipVertSlider);

        // Vertical midpoint between the two slider rows, centred on the button height; the button
        // itself is placed 10 pixels lower.
        final int yLink = (yRow1 + yRow2) / 2 - H / 2;
        this.linkedSpeedBtn = Button.builder(Component.literal(""), b -> {
            boolean next = !NoClipNeoConfig.CLIENT.linkedSpeedMode.get();
            NoClipNeoConfig.CLIENT.linkedSpeedMode.set(next);
            NoClipNeoConfig.saveClient();

            // When turning Link ON, each vertical speed takes the value of its horizontal speed.
            if (next) {
                // Turning linking on copies each horizontal speed into its vertical one; turning
                // it off leaves both values as they are.
                double n = clampSpeed(NoClipNeoConfig.CLIENT.noclipFlySpeed.get());
                double c = clampSpeed(NoClipNeoConfig.CLIENT.creativeFlySpeed.get());
                applyVerticalSpeed(true, n);
                applyVerticalSpeed(false, c);

                if (bottomNoClipVertSlider != null) bottomNoClipVertSlider.setRealValueSilently(n);
                if (bottomCreativeVertSlider != null) bottomCreativeVertSlider.setRealValueSilently(c);
            }

            updateLinkedSpeedUI();
        }).bounds(linkX, yLink + 10, linkW, H).build();
        this.addRenderableWidget(this.linkedSpeedBtn);
        this.fixedWidgets.add(this.linkedSpeedBtn);

        this.bottomCreativeSpeedSlider = new DoubleSlider(
                leftAreaX, yRow2, leftW, H,
                0.01, NoClipNeoConfig.MAX_SPEED, 0.01,
                () -> "Creative Speed: " + fmt(NoClipNeoConfig.CLIENT.creativeFlySpeed.get()),
                () -> NoClipNeoConfig.CLIENT.creativeFlySpeed.get(),
                v -> {
                    v = clampSpeed(v);
                    applyFlySpeed(false, v);
                    syncLinkedPair(false, true, v);
                }, () -> {}
        );
        this.addRenderableWidget(this.bottomCreativeSpeedSlider);
        this.fixedWidgets.add(this.bottomCreativeSpeedSlider);

        this.bottomCreativeVertSlider = new DoubleSlider(
                rightX, yRow2, rightW, H,
                0.01, NoClipNeoConfig.MAX_SPEED, 0.01,
                () -> "Creative Vertical: " + fmt(NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get()),
                () -> NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get(),
                v -> {
                    v = clampSpeed(v);
                    applyVerticalSpeed(false, v);
                    syncLinkedPair(false, false, v);
                }, () -> {}
        );
        this.addRenderableWidget(this.bottomCreativeVertSlider);
        this.fixedWidgets.add(this.bottomCreativeVertSlider);

        // Sets the link button's text, which was built empty.
        updateLinkedSpeedUI();

        // =========================================================
        // Bottom buttons: Defaults + Done (under the left column)
        // =========================================================
        int bottomY = height - 28;

        // The new screen is queued through execute rather than set inside the click handler. It is
        // built with the current scrollY so the list does not jump.
        defaultsBtn = Button.builder(Component.literal("Defaults"), btn -> {
            applyUserDefaults();
            // Persist Defaults immediately so it does not require pressing Done.
            saveAll();
            // Reopen so all UI elements refresh to their new default values
            // while keeping the same screen scroll position.
            Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new NoClipNeoConfigScreen(parent, modContainer, scrollY)));
        }).bounds(LEFT, bottomY, (colW - 6) / 2, H).build();
        // Defaults and Done are added as widgets but kept out of fixedWidgets; mouseClicked and
        // render deal with them first and separately.
        addRenderableWidget(defaultsBtn);

        doneBtn = Button.builder(Component.literal("Done"), btn -> onClose())
                .bounds(LEFT + (colW - 6) / 2 + 6, bottomY, (colW - 6) / 2, H).build();
        addRenderableWidget(doneBtn);

        // Keep the saved position when reopening the screen:
        // spawn at the currently scrolled spot (clamped to bounds).
        scrollY = initialScrollY;
        // initialScrollY may be out of range for the new size or content, so clampScroll pulls it
        // into -maxScroll..0 before positions are applied.
        clampScroll();
        applyScroll();
    }

    /**
     * Writes the screen's default values into the config and TimeControlState. Speeds go through
     * applyFlySpeed and applyVerticalSpeed, so they are clamped, saved and sent as they are set;
     * other values are only set and rely on the caller's saveAll. Clearing every order string,
     * including uiSectionOrder, restores the default section and row order and empties the custom
     * section.
     */
    private void applyUserDefaults() {
        // Linking is turned on first; the four speeds below are then set separately, with matching
        // values for each mode.
        NoClipNeoConfig.CLIENT.linkedSpeedMode.set(true);
        applyFlySpeed(true, 0.12);
        applyFlySpeed(false, 0.10);
        applyVerticalSpeed(true, 0.12);
        applyVerticalSpeed(false, 0.10);
        NoClipNeoConfig.CLIENT.speedStep.set(0.05);

        NoClipNeoConfig.CLIENT.interactInNoClip.set(true);
        NoClipNeoConfig.CLIENT.placeAirBlockNoClip.set(true);
        NoClipNeoConfig.CLIENT.placeAirBlockCreative.set(false);
        NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.set(false);
        NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.set(false);

        NoClipNeoConfig.CLIENT.uiOrderFlightBlock.set("");
        NoClipNeoConfig.CLIENT.uiOrderMasterMode.set("");
        NoClipNeoConfig.CLIENT.uiOrderHud.set("");
        NoClipNeoConfig.CLIENT.uiOrderFov.set("");
        NoClipNeoConfig.CLIENT.uiOrderTime.set("");
        NoClipNeoConfig.CLIENT.uiOrderProfiles.set("");
        NoClipNeoConfig.CLIENT.uiSectionOrder.set("");
        NoClipNeoConfig.CLIENT.noclipNoInertia.set(true);
        NoClipNeoConfig.CLIENT.creativeNoInertia.set(false);
        NoClipNeoConfig.CLIENT.blockHighlightNoClip.set(true);
        NoClipNeoConfig.CLIENT.blockHighlightCreative.set(true);
        NoClipNeoConfig.CLIENT.blockHighlightSurvival.set(true);

        NoClipNeoConfig.COMMON.allowInSurvival.set(true);
        NoClipNeoConfig.COMMON.allowInAdventure.set(true);
        NoClipNeoConfig.COMMON.allowInSpectator.set(true);

        NoClipNeoConfig.CLIENT.showNoclipIcon.set(true);
        NoClipNeoConfig.CLIENT.showHudText.set(true);
        NoClipNeoConfig.CLIENT.iconCorner.set(1);
        NoClipNeoConfig.CLIENT.enableSounds.set(true);
        NoClipNeoConfig.CLIENT.fovNoClip.set(70);
        NoClipNeoConfig.CLIENT.fovCreativeFlight.set(70);
        NoClipNeoConfig.CLIENT.fovSurvival.set(70);

        NoClipNeoConfig.CLIENT.timeSpeedHoldMode.set(true);
        NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(1.0);
        NoClipNeoConfig.CLIENT.nightDayEnabled.set(false);
        NoClipNeoConfig.CLIENT.nightDaySkipSeconds.set(4.0);
        NoClipNeoConfig.CLIENT.presetDawnTime.set(1000);
        NoClipNeoConfig.CLIENT.presetNoonTime.set(6000);
        NoClipNeoConfig.CLIENT.presetDuskTime.set(12000);
        NoClipNeoConfig.CLIENT.presetNightTime.set(18000);
        NoClipNeoConfig.CLIENT.timePresetInstant.set(false);
        NoClipNeoConfig.CLIENT.nightDayStartTime.set(12500);
        NoClipNeoConfig.CLIENT.nightDayEndTime.set(500);

        // Mirrors the time values into TimeControlState now, rather than waiting for the next
        // tick.
        TimeControlState.setSpeedHoldMode(true);
        TimeControlState.setSpeedMultiplier(1.0);
        TimeControlState.setNightDayEnabled(false);
        TimeControlState.setNightDaySkipSeconds(4.0);
        updateLinkedSpeedUI();
    }

    /**
     * Creates a full-width left-column button that scrolls but belongs to no row, so it has no
     * drag handle and is not moved by rebuildScrollableLayout.
     */
    private void addScrolledButton(int baseY, Supplier<String> label, Consumer<Button> onClick, int width) {
        Button b = Button.builder(Component.literal(label.get()), onClick::accept).bounds(LEFT, baseY, width, H).build();
        addScrolled(b, baseY);
    }

    /**
     * Registers a widget with the screen and with all three scroll structures. Every left-column
     * widget must come through here for applyScroll and rebuildScrollableLayout to move it.
     */
    private <T extends AbstractWidget> void addScrolled(T widget, int baseY) {
        this.addRenderableWidget(widget);
        scrolledWidgets.add(widget);
        Scrolled meta = new Scrolled(widget, baseY);
        scrolled.add(meta);
        scrolledMeta.put(widget, meta);
    }

    /**
     * Adds a 12-pixel-high header to the scroll list and indexes it by section id.
     */
    private void addSectionHeader(String sectionId, int baseY, int width, String title) {
        SectionHeaderWidget header = new SectionHeaderWidget(LEFT, baseY, width, 12, () -> Component.literal(title), COLOR_GOLD);
        addScrolled(header, baseY);
        sectionHeaders.put(sectionId, header);
    }

    /**
     * Builds a left-column button and makes it a draggable row in the given section. The label
     * supplier is read once here; after that, the click handlers set the text.
     */
    private Button addTrackedScrolledButton(int baseY, Supplier<String> label, Consumer<Button> onClick, int width, String sectionId, String rowId) {
        Button b = Button.builder(Component.literal(label.get()), onClick::accept).bounds(LEFT, baseY, width, H).build();
        addScrolled(b, baseY);
        registerRow(sectionId, rowId, baseY, b);
        return b;
    }

    /**
     * Same as addTrackedScrolledButton for an already built widget, such as a slider; returns the
     * widget for chaining.
     */
    private <T extends AbstractWidget> T addTrackedScrolled(T widget, int baseY, String sectionId, String rowId) {
        addScrolled(widget, baseY);
        registerRow(sectionId, rowId, baseY, widget);
        return widget;
    }

    /**
     * Adds widgets to the row with this id in the section, creating the row on first use. A new
     * row takes the section's next defaultIndex, so the registration order in init becomes the
     * default display order. A repeated id adds its widgets to the existing row and keeps that
     * row's index. Example: the four profile rows get defaultIndex 0..3, with two widgets each.
     */
    private void registerRow(String sectionId, String rowId, int baseY, AbstractWidget... widgets) {
        List<ScrollRow> rows = sectionRows.computeIfAbsent(sectionId, k -> new ArrayList<>());
        ScrollRow row = null;
        for (ScrollRow existing : rows) {
            if (existing.rowId.equals(rowId)) {
                row = existing;
                break;
            }
        }
        if (row == null) {
            int index = sectionRowCounters.getOrDefault(sectionId, 0);
            sectionRowCounters.put(sectionId, index + 1);
            row = new ScrollRow(sectionId, rowId, index, baseY);
            rows.add(row);
        }
        for (AbstractWidget widget : widgets) {
            row.widgets.add(widget);
            widgetRows.put(widget, row);
        }
    }

    /**
     * Maps a standard section to its saved row order string. The custom section and unknown ids
     * give an empty string, which getOrderedRows treats as no saved order.
     */
    private String getUiOrderValue(String sectionId) {
        return switch (sectionId) {
            case SECTION_FLIGHT -> NoClipNeoConfig.CLIENT.uiOrderFlightBlock.get();
            case SECTION_MASTER -> NoClipNeoConfig.CLIENT.uiOrderMasterMode.get();
            case SECTION_HUD -> NoClipNeoConfig.CLIENT.uiOrderHud.get();
            case SECTION_FOV -> NoClipNeoConfig.CLIENT.uiOrderFov.get();
            case SECTION_TIME -> NoClipNeoConfig.CLIENT.uiOrderTime.get();
            case SECTION_PROFILES -> NoClipNeoConfig.CLIENT.uiOrderProfiles.get();
            default -> "";
        };
    }

    /**
     * Writes a section's row order string. The custom section and unknown ids are ignored, since
     * custom membership lives in uiSectionOrder.
     */
    private void setUiOrderValue(String sectionId, String value) {
        switch (sectionId) {
            case SECTION_FLIGHT -> NoClipNeoConfig.CLIENT.uiOrderFlightBlock.set(value);
            case SECTION_MASTER -> NoClipNeoConfig.CLIENT.uiOrderMasterMode.set(value);
            case SECTION_HUD -> NoClipNeoConfig.CLIENT.uiOrderHud.set(value);
            case SECTION_FOV -> NoClipNeoConfig.CLIENT.uiOrderFov.set(value);
            case SECTION_TIME -> NoClipNeoConfig.CLIENT.uiOrderTime.set(value);
            case SECTION_PROFILES -> NoClipNeoConfig.CLIENT.uiOrderProfiles.set(value);
            default -> {
            }
        }
    }

    /**
     * Splits uiSectionOrder into the section order and the custom row list at the first ;custom=
     * marker. Example: hud,fov;custom=sounds|hudIcon gives [hud,fov] and [sounds|hudIcon]. A value
     * without the marker gives [value, empty], and null is read as empty.
     */
    private String[] splitUiSectionState() {
        String raw = NoClipNeoConfig.CLIENT.uiSectionOrder.get();
        if (raw == null) raw = "";
        int idx = raw.indexOf(";custom=");
        if (idx < 0) {
            return new String[]{raw, ""};
        }
        // 8 is the length of ;custom=.
        return new String[]{raw.substring(0, idx), raw.substring(idx + 8)};
    }

    /**
     * Parses the custom part into row ids in stored order, trimming each and dropping blanks and
     * repeats. Example: a| b||a gives [a, b].
     */
    private List<String> getCustomRowIds() {
        String raw = splitUiSectionState()[1];
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        for (String part : raw.split("\\|")) {
            String p = part.trim();
            if (!p.isEmpty() && !out.contains(p)) out.add(p);
        }
        return out;
    }

    /**
     * A row id listed in the custom part is shown under the custom section instead of its own. The
     * config is parsed again on every call.
     */
    private boolean isCustomRowId(String rowId) {
        return getCustomRowIds().contains(rowId);
    }

    /**
     * Section under which a row is displayed, as opposed to the section it was registered in.
     */
    private String getDisplaySectionId(ScrollRow row) {
        return isCustomRowId(row.rowId) ? SECTION_CUSTOM : row.sectionId;
    }

    /**
     * Returns the standard sections sorted by the saved order. Ids in the saved list take their
     * position in it, while unknown or repeated ids are ignored; unlisted sections follow in
     * default order with keys of 1000 plus their default index. Example: a saved hud,fov gives
     * hud, fov, flight, master, time, profiles.
     */
    private List<String> getOrderedStandardSections() {
        List<String> sections = new ArrayList<>(SECTION_IDS);
        Map<String, Integer> order = new HashMap<>();
        String raw = splitUiSectionState()[0];
        if (raw != null && !raw.isBlank()) {
            int idx = 0;
            for (String part : raw.split(",")) {
                String p = part.trim();
                if (!p.isEmpty() && SECTION_IDS.contains(p) && !order.containsKey(p)) {
                    order.put(p, idx++);
                }
            }
        }
        sections.sort((a, b) -> Integer.compare(
                order.getOrDefault(a, 1000 + SECTION_IDS.indexOf(a)),
                order.getOrDefault(b, 1000 + SECTION_IDS.indexOf(b))
        ));
        return sections;
    }

    /**
     * Full display order: the custom section first whenever it has rows, then the standard
     * sections.
     */
    private List<String> getOrderedSections() {
        List<String> sections = new ArrayList<>();
        if (!getCustomRowIds().isEmpty()) {
            sections.add(SECTION_CUSTOM);
        }
        sections.addAll(getOrderedStandardSections());
        return sections;
    }

    /**
     * Writes uiSectionOrder as a comma list of known standard sections, followed by ;custom= and a
     * | list when there are custom rows. Example: [fov, flight] with [sounds] gives
     * fov,flight;custom=sounds.
     */
    private void persistCombinedSectionState(List<String> orderedStandardSections, List<String> customRows) {
        List<String> filteredSections = new ArrayList<>();
        for (String id : orderedStandardSections) {
            if (SECTION_IDS.contains(id)) filteredSections.add(id);
        }
        String base = String.join(",", filteredSections);
        if (customRows != null && !customRows.isEmpty()) {
            NoClipNeoConfig.CLIENT.uiSectionOrder.set(base + ";custom=" + String.join("|", customRows));
        } else {
            NoClipNeoConfig.CLIENT.uiSectionOrder.set(base);
        }
    }

    /**
     * Drops the custom id and any unknown ids from a display order, then saves it with the current
     * custom rows unchanged.
     */
    private void persistGlobalSectionOrder(List<String> orderedSections) {
        List<String> filtered = new ArrayList<>();
        for (String id : orderedSections) {
            if (SECTION_IDS.contains(id)) filtered.add(id);
        }
        persistCombinedSectionState(filtered, getCustomRowIds());
    }

    private void persistSectionIdOrder(List<String> orderedSections) {
        persistGlobalSectionOrder(orderedSections);
    }

    /**
     * Saves a new custom row list and keeps the current standard section order.
     */
    private void persistCustomRowIds(List<String> customRows) {
        persistCombinedSectionState(getOrderedStandardSections(), customRows);
    }

    /**
     * Returns a section's displayed rows in display order. For the custom section, rows are looked
     * up by id across all standard sections in the custom list's order, skipping ids that match no
     * row. For a standard section, rows moved to custom are removed, and the rest sort by the
     * saved comma list, with unlisted rows after the listed ones by defaultIndex. Example: a saved
     * b,a with rows a(0), b(1), c(2) gives b, a, c.
     */
    private List<ScrollRow> getOrderedRows(String sectionId) {
        List<String> customRows = getCustomRowIds();
        if (SECTION_CUSTOM.equals(sectionId)) {
            Map<String, ScrollRow> all = new LinkedHashMap<>();
            for (String id : SECTION_IDS) {
                for (ScrollRow row : sectionRows.getOrDefault(id, List.of())) all.putIfAbsent(row.rowId, row);
            }
            List<ScrollRow> rows = new ArrayList<>();
            for (String rowId : customRows) {
                ScrollRow row = all.get(rowId);
                if (row != null) rows.add(row);
            }
            return rows;
        }
        List<ScrollRow> rows = new ArrayList<>(sectionRows.getOrDefault(sectionId, List.of()));
        rows.removeIf(r -> customRows.contains(r.rowId));
        if (rows.isEmpty()) return rows;
        Map<String, Integer> order = new HashMap<>();
        String raw = getUiOrderValue(sectionId);
        if (raw != null && !raw.isBlank()) {
            int idx = 0;
            for (String part : raw.split(",")) {
                String p = part.trim();
                if (!p.isEmpty() && !order.containsKey(p)) {
                    order.put(p, idx++);
                }
            }
        }
        rows.sort((a, b) -> {
            int oa = order.getOrDefault(a.rowId, 1000 + a.defaultIndex);
            int ob = order.getOrDefault(b.rowId, 1000 + b.defaultIndex);
            return Integer.compare(oa, ob);
        });
        return rows;
    }

    /**
     * Saves the given rows' ids as the section's comma list. Rows in the custom section are not in
     * that list, so a row later taken out of custom sorts after the listed rows by its
     * defaultIndex.
     */
    private void persistSectionOrder(String sectionId, List<ScrollRow> rows) {
        List<String> ids = new ArrayList<>();
        for (ScrollRow row : rows) ids.add(row.rowId);
        setUiOrderValue(sectionId, String.join(",", ids));
    }

    /**
     * Keeps the custom header in step with the custom list. It creates the header at TOP once rows
     * exist, or removes it from the header map, both scroll lists and the screen when the list
     * becomes empty. The width uses the same formula as init.
     */
    private void syncCustomSectionHeader() {
        boolean hasCustom = !getCustomRowIds().isEmpty();
        SectionHeaderWidget existing = sectionHeaders.get(SECTION_CUSTOM);
        if (hasCustom && existing == null) {
            int leftMax = (int) (this.width * 0.38) - LEFT - 16;
            int colW = Math.min(MAX_COL_W, Math.min(leftMax, this.width - (LEFT * 2) - 16));
            addSectionHeader(SECTION_CUSTOM, TOP, colW, "Custom Controls");
        } else if (!hasCustom && existing != null) {
            sectionHeaders.remove(SECTION_CUSTOM);
            scrolledWidgets.remove(existing);
            Scrolled meta = scrolledMeta.remove(existing);
            if (meta != null) scrolled.remove(meta);
            removeWidget(existing);
        }
    }

    /**
     * Screen Y of the first standard section header, including the current scroll because
     * applyScroll has already set it. A row dragged more than 4 pixels above this joins the custom
     * section.
     */
    private int getFirstNormalHeaderY() {
        for (String id : getOrderedStandardSections()) {
            SectionHeaderWidget header = sectionHeaders.get(id);
            if (header != null) return header.getY();
        }
        return TOP;
    }

    /**
     * Screen Y just below the custom section: the bottom of its last row, or 18 below its header
     * when it has no rows, or TOP + 18 without a header. Dragging a custom row more than 8 pixels
     * below this marks it for removal.
     */
    private int getCustomSectionBottomY() {
        List<ScrollRow> rows = getOrderedRows(SECTION_CUSTOM);
        if (rows.isEmpty()) {
            SectionHeaderWidget h = sectionHeaders.get(SECTION_CUSTOM);
            return h == null ? (TOP + 18) : h.getY() + 18;
        }
        ScrollRow last = rows.get(rows.size() - 1);
        return last.baseY + scrollY + H;
    }

    /**
     * Same rule as findInsertIndex, applied to the custom rows.
     */
    private int findCustomInsertIndex(double mouseY) {
        List<ScrollRow> rows = getOrderedRows(SECTION_CUSTOM);
        List<ScrollRow> filtered = new ArrayList<>();
        for (ScrollRow row : rows) {
            if (row == activeDragRow) continue;
            filtered.add(row);
        }
        int index = filtered.size();
        for (int i = 0; i < filtered.size(); i++) {
            ScrollRow row = filtered.get(i);
            int center = row.baseY + scrollY + (H / 2);
            if (mouseY < center) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Recomputes every left-column base Y from the current order. Each header gets the running Y,
     * 18 pixels (14 header plus 4 padding) precede its rows, each row adds ROW, and 8 pixels
     * follow every section except Save Profiles. Example: sections of 3 and then 2 rows put the
     * headers at 34 and 34 + 18 + 66 + 8 = 126.
     */
    private void rebuildScrollableLayout() {
        syncCustomSectionHeader();
        int leftMax = (int) (this.width * 0.38) - LEFT - 16;
        int colW = Math.min(MAX_COL_W, Math.min(leftMax, this.width - (LEFT * 2) - 16));

        int y = TOP;
        for (String sectionId : getOrderedSections()) {
            SectionHeaderWidget header = sectionHeaders.get(sectionId);
            if (header == null) continue;
            Scrolled meta = scrolledMeta.get(header);
            if (meta != null) meta.baseY = y;
            y += 14;
            y += 4;
            for (ScrollRow row : getOrderedRows(sectionId)) {
                row.baseY = y;
                for (AbstractWidget widget : row.widgets) {
                    Scrolled sm = scrolledMeta.get(widget);
                    // Every widget in the row moves to the row's Y; X positions, such as those of
                    // a Save/Load pair, stay as they are.
                    if (sm != null) sm.baseY = y;
                }
                y += ROW;
            }
            if (!SECTION_PROFILES.equals(sectionId)) y += 8;
        }

        contentHeight = y + 10;
        clampScroll();
        applyScroll();
    }

    /**
     * Finds the row whose handle strip (x from LEFT-8 to LEFT) holds the cursor, testing each
     * displayed row's H-pixel screen span and skipping the row being dragged. Returns null when
     * the cursor is outside the strip.
     */
    private ScrollRow findHandleRow(double mouseX, double mouseY) {
        int handleX = LEFT - 8;
        int handleRight = handleX + DRAG_HANDLE_W;
        if (mouseX < handleX || mouseX > handleRight) return null;
        for (String sectionId : getOrderedSections()) {
            for (ScrollRow row : getOrderedRows(sectionId)) {
                if (activeDragRow != null && row == activeDragRow) continue;
                int rowY = row.baseY + scrollY;
                if (mouseY >= rowY && mouseY <= rowY + H) return row;
            }
        }
        return null;
    }

    /**
     * Finds the section whose square handle holds the cursor: x from LEFT-7 to LEFT-1, y from 6 to
     * 12 below the header's screen Y. The custom section's handle is drawn but reported as null,
     * so that section cannot be dragged.
     */
    private String findSectionHandle(double mouseX, double mouseY) {
        int handleLeft = LEFT - 7;
        int handleRight = handleLeft + SECTION_HANDLE_SIZE;
        if (mouseX < handleLeft || mouseX > handleRight) return null;
        for (String sectionId : getOrderedSections()) {
            SectionHeaderWidget header = sectionHeaders.get(sectionId);
            if (header == null) continue;
            int headerY = header.getY();
            int handleTop = headerY + 6;
            int handleBottom = handleTop + SECTION_HANDLE_SIZE;
            if (mouseY >= handleTop && mouseY <= handleBottom) return SECTION_CUSTOM.equals(sectionId) ? null : sectionId;
        }
        return null;
    }

    /**
     * Insert index among the other sections: the first header whose centre (6 below its top) lies
     * below the cursor, or the end of the list. The custom section counts here when it is shown;
     * persistGlobalSectionOrder removes it before saving.
     */
    private int findSectionInsertIndex(double mouseY) {
        List<String> sections = getOrderedSections();
        List<String> filtered = new ArrayList<>();
        for (String id : sections) {
            if (id.equals(activeDragSection)) continue;
            filtered.add(id);
        }
        int index = filtered.size();
        for (int i = 0; i < filtered.size(); i++) {
            SectionHeaderWidget header = sectionHeaders.get(filtered.get(i));
            if (header == null) continue;
            int center = header.getY() + 6;
            if (mouseY < center) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Insert index among the section's other rows: the first row whose vertical centre lies below
     * the cursor, or the end when there is none. Example: rows on screen at 100, 122 and 144 have
     * centres 110, 132 and 154, so a cursor at 125 gives index 1.
     */
    private int findInsertIndex(String sectionId, double mouseY) {
        List<ScrollRow> rows = getOrderedRows(sectionId);
        List<ScrollRow> filtered = new ArrayList<>();
        for (ScrollRow row : rows) {
            if (row == activeDragRow) continue;
            filtered.add(row);
        }
        int index = filtered.size();
        for (int i = 0; i < filtered.size(); i++) {
            ScrollRow row = filtered.get(i);
            int center = row.baseY + scrollY + (H / 2);
            if (mouseY < center) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Keeps scrollY between -maxScroll and 0, where maxScroll is the content height beyond the
     * visible area. Example: height 300 leaves 300 - 34 - 44 = 222 visible, and content of 500
     * gives maxScroll 278, so scrollY stays in -278..0. Content shorter than the view forces 0.
     */
    private void clampScroll() {
        int visible = this.height - TOP - BOTTOM_BAR;
        int maxScroll = Math.max(0, contentHeight - visible);
        if (scrollY < -maxScroll) scrollY = -maxScroll;
        if (scrollY > 0) scrollY = 0;
    }

    /**
     * Moves every left-column widget to baseY + scrollY and shows it only if some part lies
     * between TOP and 32 pixels above the screen bottom. Hidden widgets are also made inactive, so
     * they cannot take clicks outside the clipped area.
     */
    private void applyScroll() {
        int bottomY = height - 28;
        int clipTop = TOP;
        int clipBottom = bottomY - 4;

        for (Scrolled s : scrolled) {
            int newY = s.baseY + scrollY;
            s.widget.setY(newY);

            boolean visible = (newY + s.widget.getHeight()) >= clipTop && (newY) <= clipBottom;
            s.widget.visible = visible;
            // Section headers stay inactive so they never take a click.
            s.widget.active = visible && !(s.widget instanceof SectionHeaderWidget);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int bottomY = height - 28;
        int clipTop = TOP;
        int clipBottom = bottomY - 4;

        // The wheel scrolls the list anywhere in the vertical band between the clip lines, or over
        // the scrollbar track. When nothing overflows, the event goes to the base class.
        if ((mouseY >= clipTop && mouseY <= clipBottom) || isOverScrollbar(mouseX, mouseY)) {
            if (contentHeight <= this.height - TOP - BOTTOM_BAR) return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
            int step = 16;
            // 16 pixels per notch; a positive delta raises scrollY toward 0, moving the content
            // down.
            scrollY += (int) (deltaY * step);
            clampScroll();
            applyScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void onClose() {
        // Save config
        saveAll();

        // Close the screen
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Writes both config files. Then, when a player exists, it sets the ability speed for the
     * current mode and sends both fly speeds plus the instant-break and interact flags to the
     * server. Noclip takes priority; otherwise the creative speed applies in creative or
     * spectator.
     */
    private void saveAll() {
        NoClipNeoConfig.saveClient();
        NoClipNeoConfig.saveCommon();

        // Apply + sync speeds now (so "Save" always pushes current slider values).
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            float n = NoClipNeoConfig.CLIENT.noclipFlySpeed.get().floatValue();
            float c = NoClipNeoConfig.CLIENT.creativeFlySpeed.get().floatValue();

            // If currently flying in that mode, apply immediately.
            if (NoClipNeoClientSync.isNoClipEnabled()) {
                mc.player.getAbilities().setFlyingSpeed(n);
            } else if (mc.player.isCreative() || mc.player.isSpectator()) {
                mc.player.getAbilities().setFlyingSpeed(c);
            }

            // Always sync to server so it's authoritative regardless of current mode.
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(true, n));
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(false, c));
            PacketDistributor.sendToServer(new SetInstantBreakRequestPayload(NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get()));
            PacketDistributor.sendToServer(new SetNoClipInteractRequestPayload(NoClipNeoConfig.CLIENT.interactInNoClip.get()));
        }
    }

    /**
     * Starts typing a name for a slot, first cancelling any edit open on another slot. The text
     * starts as the name already stored there, so pressing the same Save again restarts from that
     * name.
     */
    private void beginProfileNameEdit(int slot) {
        if (profileEditSlot != 0 && profileEditSlot != slot) {
            cancelProfileNameEdit();
        }
        profileEditSlot = slot;
        String existing = extractProfileName(getProfile(slot).get());
        profileEditText = existing == null ? "" : existing;
        updateProfileSaveButtonLabels();
    }

    private void cancelProfileNameEdit() {
        profileEditSlot = 0;
        profileEditText = "";
        updateProfileSaveButtonLabels();
    }

    /**
     * Saves the current settings under the trimmed typed name and closes the edit; with an empty
     * name, the button falls back to its Save N label.
     */
    private void commitProfileNameEdit() {
        int slot = profileEditSlot;
        if (slot <= 0) return;
        String name = profileEditText == null ? "" : profileEditText.trim();
        saveProfile(slot, name);
        profileEditSlot = 0;
        profileEditText = "";
        updateProfileSaveButtonLabels();
    }


    /**
     * Shows a tooltip only after the cursor rests on one widget. The frame the cursor arrives
     * resets the timer and draws nothing; the text then appears from TOOLTIP_DELAY_MS after
     * arrival until 5 seconds later, and stays hidden until the cursor leaves and returns.
     * Example: hovering from t=0 shows it between 2000 and 7000 ms.
     */
    private void renderDelayedTooltip(GuiGraphics gg, int mouseX, int mouseY) {
        AbstractWidget hovered = findHoveredTooltipWidget(mouseX, mouseY);
        long now = System.currentTimeMillis();

        if (hovered != tooltipHoverWidget) {
            tooltipHoverWidget = hovered;
            tooltipHoverStartedAtMs = hovered != null ? now : -1L;
            return;
        }

        if (hovered == null || tooltipHoverStartedAtMs < 0L) {
            return;
        }

        long elapsed = now - tooltipHoverStartedAtMs;
        if (elapsed < TOOLTIP_DELAY_MS || elapsed > TOOLTIP_DELAY_MS + TOOLTIP_DURATION_MS) {
            return;
        }

        String tooltip = buildTooltipText(hovered);
        if (tooltip == null || tooltip.isBlank()) {
            return;
        }

        gg.renderTooltip(this.font, Component.literal(tooltip), mouseX, mouseY);
    }

    /**
     * Checks the fixed widgets, then the visible left-column widgets, then Defaults and Done; the
     * first visible widget under the cursor wins.
     */
    private AbstractWidget findHoveredTooltipWidget(int mouseX, int mouseY) {
        for (AbstractWidget w : fixedWidgets) {
            if (w != null && w.visible && w.isMouseOver(mouseX, mouseY)) {
                return w;
            }
        }

        for (AbstractWidget w : scrolledWidgets) {
            if (w != null && w.visible && w.isMouseOver(mouseX, mouseY)) {
                return w;
            }
        }

        if (defaultsBtn != null && defaultsBtn.visible && defaultsBtn.isMouseOver(mouseX, mouseY)) return defaultsBtn;
        if (doneBtn != null && doneBtn.visible && doneBtn.isMouseOver(mouseX, mouseY)) return doneBtn;

        return null;
    }

    /**
     * Picks tooltip text from the widget's lower-cased label. Defaults and Done are matched by
     * identity first; the rest are substring tests in order, so specific phrases must come before
     * the generic ones near the end. Labels carry their current value, such as NoClip Speed: 0.12,
     * so most tests use contains. Empty labels, such as section headers, give null.
     */
    private String buildTooltipText(AbstractWidget widget) {
        if (widget == null || widget.getMessage() == null) return null;

        String label = widget.getMessage().getString();
        if (label == null) return null;
        label = label.trim();
        if (label.isEmpty()) return null;

        String lower = label.toLowerCase(Locale.ROOT);

        if (widget == defaultsBtn) return "Restores all settings on this screen to their default values.";
        if (widget == doneBtn) return "Saves changes and closes the configuration screen.";

        if (lower.contains("interact in noclip")) return "Allows normal block interaction while NoClip is active.";
        if (lower.contains("place in air") && lower.contains("noclip")) return "Allows placing blocks in empty space while using NoClip.";
        if (lower.contains("place in air") && lower.contains("creative")) return "Allows placing blocks in empty space while flying in Creative.";
        if (lower.contains("noclip inertia")) return "Smooth NoClip movement when ON. Instant movement when OFF.";
        if (lower.contains("creative inertia")) return "Smooth Creative flight when ON. Instant movement when OFF.";
        if (lower.contains("block highlight") && lower.contains("noclip")) return "Shows the block outline while NoClip is active.";
        if (lower.contains("block highlight") && lower.contains("creative")) return "Shows the block outline while flying in Creative.";
        if (lower.contains("block highlight") && lower.contains("survival")) return "Shows the block outline during normal gameplay.";
        if (lower.contains("smart culling")) return "Controls cave and terrain visibility while inside blocks in NoClip.";
        if (lower.contains("instant break in survival noclip")) return "Lets Survival NoClip break blocks instantly when enabled.";
        if (lower.contains("glow block highlight feature")) return "Master switch for the brighter glow-style block highlight. The normal block highlight for the current mode must also be ON.";

        // Matches both the initial Allow in ... labels and the shorter text set after a click.
        if (lower.contains("allow in survival") || lower.contains("allow survival")) return "Allows NoClip to be enabled in Survival mode.";
        if (lower.contains("allow in adventure") || lower.contains("allow adventure")) return "Allows NoClip to be enabled in Adventure mode.";
        if (lower.contains("allow in creative") || lower.contains("allow creative")) return "Allows NoClip to be enabled in Creative mode.";

        if (lower.contains("hud icon")) return "Shows or hides the NoClip status icon on the screen.";
        if (lower.contains("hud text")) return "Shows or hides temporary HUD readouts for speed, time controls, and profile messages.";
        if (lower.contains("hud position")) return "Changes which corner the NoClip HUD icon uses.";
        if (lower.contains("sounds")) return "Turns NoClip activation sounds on or off.";

        if (lower.startsWith("profile 1")) return "Loads or saves all settings for profile slot 1.";
        if (lower.startsWith("profile 2")) return "Loads or saves all settings for profile slot 2.";
        if (lower.startsWith("profile 3")) return "Loads or saves all settings for profile slot 3.";
        if (lower.startsWith("profile 4")) return "Loads or saves all settings for profile slot 4.";
        if (lower.contains("profile")) return "Loads or saves all settings for that profile slot.";

        if (lower.contains("fov noclip")) return "Field of view used while NoClip is active.";
        if (lower.contains("fov creative")) return "Field of view used while flying in Creative.";
        if (lower.contains("fov survival")) return "Field of view used during normal gameplay.";

        if (lower.contains("preset dawn")) return "Sets the exact dawn time used by the Dawn preset.";
        if (lower.contains("preset noon")) return "Sets the exact noon time used by the Noon preset.";
        if (lower.contains("preset dusk")) return "Sets the exact dusk time used by the Dusk preset.";
        if (lower.contains("preset night")) return "Sets the exact night time used by the Night preset.";
        if (lower.contains("instant time presets")) return "Makes preset buttons jump instantly instead of transitioning.";
        if (lower.contains("time of day transition speed")) return "Controls how many seconds manual Dawn/Noon/Dusk/Night changes take when Instant Time Presets is OFF.";
        if (lower.contains("preset transition")) return "Controls how long manual time preset changes take.";
        if (lower.contains("night/day auto skip") || lower.contains("auto night/day")) return "Automatically skips from night to day using the selected settings.";
        if (lower.contains("night skip seconds")) return "How long the automatic night-to-day skip should take.";

        // Equality keeps these from matching slider labels such as Dawn Time: 1000.
        if (lower.equals("dawn")) return "Sets the world time to the configured dawn value.";
        if (lower.equals("noon")) return "Sets the world time to the configured noon value.";
        if (lower.equals("dusk")) return "Sets the world time to the configured dusk value.";
        if (lower.equals("night")) return "Sets the world time to the configured night value.";
        if (lower.equals("pause")) return "Pauses or resumes the managed time system.";
        if (lower.contains("speed key mode")) return "Choose whether the time speed key works as hold or toggle.";
        if (lower.contains("time speed")) return "Time acceleration multiplier used by the time speed key.";

        if (lower.contains("speed step")) return "Amount changed by the speed up and speed down hotkeys.";
        if (lower.contains("linked speeds")) return "Keeps horizontal and vertical speed values matched when enabled.";
        if (lower.contains("noclip speed")) return "Horizontal movement speed while NoClip is active.";
        if (lower.contains("noclip vertical")) return "Up and down movement speed while NoClip is active.";
        if (lower.contains("creative speed")) return "Horizontal movement speed while flying in Creative.";
        if (lower.contains("creative vertical")) return "Up and down movement speed while flying in Creative.";

        if (lower.contains("noclip")) return "Changes a setting used while NoClip is active.";
        if (lower.contains("creative")) return "Changes a setting used while flying in Creative.";
        if (lower.contains("survival")) return "Changes a setting used during normal gameplay.";
        if (lower.contains("fov")) return "Changes the field of view for that mode.";
        if (lower.contains("speed")) return "Adjusts the speed used by this control.";
        if (lower.contains("vertical")) return "Adjusts up and down movement speed.";

        if (lower.contains("time")) return "Changes how the time control system behaves.";
        if (lower.contains("preset")) return "Changes the configured time preset behaviour.";
        if (lower.contains("night") || lower.contains("day")) return "Changes the automatic night and day handling.";
        if (lower.contains("hud")) return "Changes how the HUD icon is shown.";
        if (lower.contains("sound")) return "Changes whether mod sounds are played.";
        if (lower.contains("highlight")) return "Shows or hides block highlighting for that mode.";
        if (lower.contains("inertia")) return "Switches between smooth and instant movement.";
        if (lower.contains("allow")) return "Allows or blocks the feature in that mode.";

        return "Changes this setting for the current feature.";
    }

    /**
     * While a name is being edited, every key is consumed. Enter and numpad Enter commit, Escape
     * cancels, and Backspace deletes the last character.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (profileEditSlot != 0) {
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                commitProfileNameEdit();
                return true;
            }
            if (keyCode == InputConstants.KEY_ESCAPE) {
                cancelProfileNameEdit();
                return true;
            }
            if (keyCode == InputConstants.KEY_BACKSPACE) {
                if (!profileEditText.isEmpty()) {
                    // Drops the last character; an empty name stays empty.
                    profileEditText = profileEditText.substring(0, profileEditText.length() - 1);
                    updateProfileSaveButtonLabels();
                }
                return true;
            }
            // Any other key is swallowed, so typing a name cannot trigger screen shortcuts; the
            // characters themselves arrive through charTyped.
            return true;
        }
        // Escape cancels a slider's typed value; the host would otherwise close the screen first.
        if (keyCode == InputConstants.KEY_ESCAPE && getFocused() instanceof DoubleSlider slider && slider.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (profileEditSlot != 0) {
            // At PROFILE_NAME_MAX the character is swallowed. Otherwise only letters, digits,
            // space, underscore, hyphen and dot are added, so a name never contains the ; or =
            // used by the profile format.
            if (profileEditText.length() >= PROFILE_NAME_MAX) return true;
            if (Character.isLetterOrDigit(codePoint) || codePoint == ' ' || codePoint == '_' || codePoint == '-' || codePoint == '.') {
                profileEditText += codePoint;
                updateProfileSaveButtonLabels();
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Relabels the four Save buttons. The slot being edited shows Save N: plus the text and a
     * cursor, a slot with a stored name shows that name, and an empty slot shows Save N. The
     * cursor is _ or a space, depending on which 400 ms period the call falls in.
     */
    private void updateProfileSaveButtonLabels() {
        for (int i = 1; i <= 4; i++) {
            Button b = saveButtons[i];
            if (b == null) continue;
            String name = extractProfileName(getProfile(i).get());
            boolean editing = profileEditSlot == i;
            if (editing) {
                String cursor = ((System.currentTimeMillis() / 400L) % 2L == 0L) ? "_" : " ";
                String shown = profileEditText == null ? "" : profileEditText;
                b.setMessage(Component.literal("Save " + i + ": " + shown + cursor));
            } else if (name != null && !name.isBlank()) {
                b.setMessage(Component.literal(name));
            } else {
                b.setMessage(Component.literal("Save " + i));
            }
        }
    }
    /**
     * Scrollbar geometry: the track sits 14 pixels left of the column and runs from 2 pixels above
     * TOP down to 32 pixels above the screen bottom, the same line where applyScroll hides
     * widgets.
     */
    private int getScrollClipTop() { return TOP; }
    private int getScrollClipBottom() { return height - 32; }
    private int getScrollTrackX() { return LEFT - 14; }
    private int getScrollTrackY() { return getScrollClipTop() - 2; }
    private int getScrollTrackHeight() { return Math.max(0, getScrollClipBottom() - getScrollTrackY()); }

    /**
     * True when the content is taller than height - TOP - BOTTOM_BAR; only then is the scrollbar
     * drawn or grabbable.
     */
    private boolean hasScrollableOverflow() {
        int visible = this.height - TOP - BOTTOM_BAR;
        return contentHeight > visible;
    }

    private int getMaxScrollAmount() {
        int visible = this.height - TOP - BOTTOM_BAR;
        return Math.max(0, contentHeight - visible);
    }

    /**
     * Thumb height is the visible share of the content applied to the track, clamped to
     * SCROLLBAR_MIN_THUMB_H..track height. Example: height 300 gives a 236-pixel track, and 222
     * visible out of 500 gives round(0.444 × 236) = 105.
     */
    private int getScrollThumbHeight() {
        int trackH = getScrollTrackHeight();
        if (!hasScrollableOverflow()) return trackH;

        int visible = this.height - TOP - BOTTOM_BAR;
        int thumb = (int) Math.round((visible / (double) Math.max(visible, contentHeight)) * trackH);
        return Math.max(SCROLLBAR_MIN_THUMB_H, Math.min(trackH, thumb));
    }

    /**
     * The thumb top moves over the track height minus the thumb height, in proportion to how far
     * the list is scrolled. Example: with the numbers above and scrollY -139 of -278, the ratio is
     * 0.5 and the thumb top is 32 + round(65.5) = 98.
     */
    private int getScrollThumbY() {
        int trackY = getScrollTrackY();
        int trackH = getScrollTrackHeight();
        int thumbH = getScrollThumbHeight();
        int maxScroll = getMaxScrollAmount();
        if (maxScroll <= 0) return trackY;

        double ratio = (double) (-scrollY) / maxScroll;
        return trackY + (int) Math.round(ratio * (trackH - thumbH));
    }

    /**
     * Hit test over the track's full height, not just the thumb; x uses a half-open range.
     */
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        int x = getScrollTrackX();
        int y = getScrollTrackY();
        return mouseX >= x && mouseX < x + SCROLLBAR_W && mouseY >= y && mouseY <= y + getScrollTrackHeight();
    }

    /**
     * Inverse of getScrollThumbY: the thumb top is clamped to the track, turned into a 0..1 ratio
     * of the travel, and scaled to -maxScroll..0. travel is at least 1, so a thumb that fills the
     * track cannot cause a division by zero. Example: a thumb top of 98 on the track above gives
     * 66/131 × 278 = 140.1, so scrollY is -140.
     */
    private void setScrollFromThumbTop(int thumbTopY) {
        int trackY = getScrollTrackY();
        int trackH = getScrollTrackHeight();
        int thumbH = getScrollThumbHeight();
        int maxScroll = getMaxScrollAmount();

        if (maxScroll <= 0) {
            scrollY = 0;
        } else {
            int travel = Math.max(1, trackH - thumbH);
            int clampedTop = (int) clamp(thumbTopY, trackY, trackY + travel);
            double ratio = (clampedTop - trackY) / (double) travel;
            scrollY = -(int) Math.round(ratio * maxScroll);
        }

        clampScroll();
        applyScroll();
    }

    /**
     * Routes a press in priority order: Defaults and Done, the scrollbar, a section handle, a row
     * handle, then the base class. Handle presses are consumed even if a drag never starts, so
     * they never reach a widget underneath.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (defaultsBtn != null && defaultsBtn.isMouseOver(mouseX, mouseY)) {
            return defaultsBtn.mouseClicked(mouseX, mouseY, button);
        }
        if (doneBtn != null && doneBtn.isMouseOver(mouseX, mouseY)) {
            return doneBtn.mouseClicked(mouseX, mouseY, button);
        }
        // A press on the track outside the thumb jumps the thumb so it centres on the cursor, and
        // the same press carries on as a thumb drag.
        if (button == 0 && hasScrollableOverflow() && isOverScrollbar(mouseX, mouseY)) {
            int thumbTop = getScrollThumbY();
            int thumbBottom = thumbTop + getScrollThumbHeight();
            if (mouseY >= thumbTop && mouseY <= thumbBottom) {
                draggingScrollbar = true;
                scrollbarDragOffsetY = (int) mouseY - thumbTop;
            } else {
                setScrollFromThumbTop((int) mouseY - (getScrollThumbHeight() / 2));
                draggingScrollbar = true;
                scrollbarDragOffsetY = getScrollThumbHeight() / 2;
            }
            return true;
        }
        if (button == 0) {
            String sectionId = findSectionHandle(mouseX, mouseY);
            if (sectionId != null) {
                pendingDragSection = sectionId;
                pendingDragStartX = (int) mouseX;
                pendingDragStartY = (int) mouseY;
                return true;
            }

            ScrollRow row = findHandleRow(mouseX, mouseY);
            if (row != null) {
                pendingDragRow = row;
                pendingDragStartX = (int) mouseX;
                pendingDragStartY = (int) mouseY;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Advances the left-button drag state. Scrollbar drags move the thumb; a pending section or
     * row becomes active after DRAG_THRESHOLD pixels; an active drag auto-scrolls and recomputes
     * its target on each move.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == 0) {
            setScrollFromThumbTop((int) mouseY - scrollbarDragOffsetY);
            return true;
        }
        if (button == 0 && pendingDragSection != null) {
            if (Math.abs(mouseY - pendingDragStartY) >= DRAG_THRESHOLD || Math.abs(mouseX - pendingDragStartX) >= DRAG_THRESHOLD) {
                activeDragSection = pendingDragSection;
                pendingDragSection = null;
                SectionHeaderWidget header = sectionHeaders.get(activeDragSection);
                dragAnchorOffsetY = header == null ? 0 : ((int) mouseY - header.getY());
                dragInsertIndex = findSectionInsertIndex(mouseY);
            }
            return true;
        }
        if (button == 0 && activeDragSection != null) {
            autoScrollDuringDrag(mouseY);
            dragInsertIndex = findSectionInsertIndex(mouseY);
            return true;
        }
        if (button == 0 && pendingDragRow != null) {
            if (Math.abs(mouseY - pendingDragStartY) >= DRAG_THRESHOLD || Math.abs(mouseX - pendingDragStartX) >= DRAG_THRESHOLD) {
                activeDragRow = pendingDragRow;
                pendingDragRow = null;
                // The anchor is measured from the row's current screen Y, so the ghost does not
                // jump when the drag begins.
                dragAnchorOffsetY = (int) mouseY - (activeDragRow.baseY + scrollY);
                activeDragTargetSection = getDisplaySectionId(activeDragRow);
                dragInsertIndex = SECTION_CUSTOM.equals(activeDragTargetSection) ? findCustomInsertIndex(mouseY) : findInsertIndex(activeDragRow.sectionId, mouseY);
            }
            return true;
        }
        if (button == 0 && activeDragRow != null) {
            autoScrollDuringDrag(mouseY);
            String sourceDisplay = getDisplaySectionId(activeDragRow);
            // A custom row stays in custom until it is dragged more than 8 pixels below the custom
            // section's end, where it becomes a removal. A normal row joins custom only when
            // dragged more than 4 pixels above the first standard header; otherwise it reorders
            // within its own section.
            if (SECTION_CUSTOM.equals(sourceDisplay)) {
                if (mouseY > getCustomSectionBottomY() + 8) {
                    activeDragTargetSection = CUSTOM_REMOVE;
                    dragInsertIndex = -1;
                } else {
                    activeDragTargetSection = SECTION_CUSTOM;
                    dragInsertIndex = findCustomInsertIndex(mouseY);
                }
            } else {
                if (mouseY < getFirstNormalHeaderY() - 4) {
                    activeDragTargetSection = SECTION_CUSTOM;
                    dragInsertIndex = findCustomInsertIndex(mouseY);
                } else {
                    activeDragTargetSection = sourceDisplay;
                    dragInsertIndex = findInsertIndex(activeDragRow.sectionId, mouseY);
                }
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Commits whichever drag is active, then saves and rebuilds the layout. Releasing a pending
     * press that never passed the threshold just clears it.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        if (button == 0 && activeDragSection != null) {
            List<String> sections = getOrderedSections();
            List<String> filtered = new ArrayList<>();
            for (String id : sections) {
                if (!id.equals(activeDragSection)) filtered.add(id);
            }
            // The stored index is clamped to the list bounds before the section is inserted back.
            int idx = Math.max(0, Math.min(dragInsertIndex, filtered.size()));
            filtered.add(idx, activeDragSection);
            persistSectionIdOrder(filtered);
            activeDragSection = null;
            pendingDragSection = null;
            dragInsertIndex = -1;
            saveAll();
            rebuildScrollableLayout();
            return true;
        }
        if (button == 0 && activeDragRow != null) {
            if (SECTION_CUSTOM.equals(activeDragTargetSection)) {
                List<String> custom = new ArrayList<>(getCustomRowIds());
                // Removing first makes this work both as an insert for a row new to custom and as
                // a move for one already there.
                custom.remove(activeDragRow.rowId);
                int idx = Math.max(0, Math.min(dragInsertIndex, custom.size()));
                custom.add(idx, activeDragRow.rowId);
                persistCustomRowIds(custom);
            } else if (CUSTOM_REMOVE.equals(activeDragTargetSection)) {
                List<String> custom = new ArrayList<>(getCustomRowIds());
                custom.remove(activeDragRow.rowId);
                // The row goes back to its own section, placed by that section's saved order or,
                // if it is not listed, after the listed rows by defaultIndex.
                persistCustomRowIds(custom);
            } else {
                List<ScrollRow> rows = getOrderedRows(activeDragRow.sectionId);
                List<ScrollRow> filtered = new ArrayList<>();
                for (ScrollRow row : rows) {
                    if (row != activeDragRow) filtered.add(row);
                }
                int idx = Math.max(0, Math.min(dragInsertIndex, filtered.size()));
                filtered.add(idx, activeDragRow);
                // Saving the whole list fixes the position of every row in the section, not just
                // the moved one.
                persistSectionOrder(activeDragRow.sectionId, filtered);
            }
            activeDragRow = null;
            pendingDragRow = null;
            activeDragTargetSection = null;
            dragInsertIndex = -1;
            saveAll();
            rebuildScrollableLayout();
            return true;
        }
        if (button == 0 && pendingDragSection != null) {
            pendingDragSection = null;
            return true;
        }
        if (button == 0 && pendingDragRow != null) {
            pendingDragRow = null;
            activeDragTargetSection = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws the whole screen in a fixed order, without calling the base render: background and
     * art, column panel and scrollbar, scissor-clipped left widgets, drag handles, any drag ghost
     * with its insertion bar, fixed right-side widgets and labels, Defaults and Done, the title,
     * and finally the delayed tooltip. Later steps paint over earlier ones, so the ghost and
     * insertion bar sit above the rows.
     */
    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        try {
            // Re-applies nearest filtering every frame; any failure here is ignored so drawing
            // continues.
            Minecraft.getInstance().getTextureManager().getTexture(BG).setFilter(false, false);
        } catch (Throwable ignored) {}

        renderBackground(gg, mouseX, mouseY, partialTick);

        // Background art stretched over the whole screen
        gg.blit(RenderType::guiTextured, BG, 0, 0, 0f, 0f, this.width, this.height, this.width, this.height);

        // Left scrollable column
        int leftMax = (int) (this.width * 0.38) - LEFT - 16;
        int colW = Math.min(MAX_COL_W, Math.min(leftMax, this.width - (LEFT * 2) - 16));

        int bottomY = height - 28;
        int clipTop = TOP;
        int clipBottom = bottomY - 4;

        // Translucent panel behind the left column for readability on the background
        gg.fill(LEFT - 8, clipTop - 4, LEFT + colW + 8, clipBottom, 0x55000000);
        // The track and thumb are drawn only when content overflows; the thumb uses a second color
        // while it is being dragged.
        if (hasScrollableOverflow()) {
            int trackX = getScrollTrackX();
            int trackY = getScrollTrackY();
            int trackH = getScrollTrackHeight();
            int thumbY = getScrollThumbY();
            int thumbH = getScrollThumbHeight();
            gg.fill(trackX, trackY, trackX + SCROLLBAR_W, trackY + trackH, 0x66000000);
            gg.fill(trackX + 1, thumbY, trackX + SCROLLBAR_W - 1, thumbY + thumbH, draggingScrollbar ? 0xE0D7B14A : 0xC0B0B0B0);
        }

        // Apply same transparency to all UI elements (once; harmless if called again)
        for (AbstractWidget w : scrolledWidgets) setWidgetAlpha(w, UI_ALPHA);
        for (AbstractWidget w : fixedWidgets) setWidgetAlpha(w, UI_ALPHA);

        // IMPORTANT: scissor in GUI coords
        gg.enableScissor(LEFT - 8, clipTop - 2, LEFT + colW + 8, clipBottom);
        for (AbstractWidget w : scrolledWidgets) {
            // The dragged row is left out here and drawn later at the cursor.
            if (activeDragRow != null && widgetRows.get(w) == activeDragRow) continue;
            w.render(gg, mouseX, mouseY, partialTick);
        }
        gg.disableScissor();

        int handleX = LEFT - 8;
        for (String sectionId : getOrderedSections()) {
            SectionHeaderWidget header = sectionHeaders.get(sectionId);
            if (header != null && !sectionId.equals(activeDragSection)) {
                int headerY = header.getY();
                // A header gets a handle only when some part of it lies inside the clip band, a
                // test similar to applyScroll's.
                if ((headerY + 14) >= clipTop && headerY <= clipBottom) {
                    // Hover tests use the same boxes as findSectionHandle and findHandleRow, so a
                    // highlighted handle is one a press will grab.
                    boolean hovered = mouseX >= SECTION_HANDLE_X && mouseX <= SECTION_HANDLE_X + SECTION_HANDLE_SIZE
                            && mouseY >= headerY + 6 && mouseY <= headerY + 6 + SECTION_HANDLE_SIZE;
                    int outer = hovered ? 0xCCFFD24A : 0x88909090;
                    int inner = hovered ? 0xCC6A5210 : 0xAA101010;
                    gg.fill(SECTION_HANDLE_X, headerY + 6, SECTION_HANDLE_X + SECTION_HANDLE_SIZE, headerY + 6 + SECTION_HANDLE_SIZE, outer);
                    gg.fill(SECTION_HANDLE_X + SECTION_HANDLE_INNER_OFFSET, headerY + 6 + SECTION_HANDLE_INNER_OFFSET, SECTION_HANDLE_X + SECTION_HANDLE_SIZE - SECTION_HANDLE_INNER_OFFSET, headerY + 6 + SECTION_HANDLE_SIZE - SECTION_HANDLE_INNER_OFFSET, inner);
                }
            }

            for (ScrollRow row : getOrderedRows(sectionId)) {
                if (activeDragRow != null && row == activeDragRow) continue;
                int rowY = row.baseY + scrollY;
                if ((rowY + H) >= clipTop && rowY <= clipBottom) {
                    boolean hovered = mouseX >= ROW_HANDLE_X && mouseX <= ROW_HANDLE_X + 8 && mouseY >= rowY && mouseY <= rowY + H;
                    int barColor = hovered ? 0xCCFFD24A : 0x88909090;
                    gg.fill(ROW_HANDLE_BAR1_X, rowY + 5, ROW_HANDLE_BAR1_X + 1, rowY + H - 5, barColor);
                    gg.fill(ROW_HANDLE_BAR2_X, rowY + 5, ROW_HANDLE_BAR2_X + 1, rowY + H - 5, barColor);
                }
            }
        }

        if (activeDragSection != null) {
            SectionHeaderWidget header = sectionHeaders.get(activeDragSection);
            // The ghost header follows the cursor at the grip offset recorded when the drag
            // started.
            int headerY = mouseY - dragAnchorOffsetY;
            gg.fill(LEFT - 8, headerY + 4, LEFT + colW + 8, headerY + 12 + 4, 0x22FFF1A8);
            gg.fill(SECTION_HANDLE_X, headerY + 6, SECTION_HANDLE_X + SECTION_HANDLE_SIZE, headerY + 6 + SECTION_HANDLE_SIZE, COLOR_GOLD);
            gg.fill(SECTION_HANDLE_X + SECTION_HANDLE_INNER_OFFSET, headerY + 6 + SECTION_HANDLE_INNER_OFFSET, SECTION_HANDLE_X + SECTION_HANDLE_SIZE - SECTION_HANDLE_INNER_OFFSET, headerY + 6 + SECTION_HANDLE_SIZE - SECTION_HANDLE_INNER_OFFSET, 0xCC6A5210);
            if (header != null) {
                gg.drawString(this.font, header.text.get(), header.getX() + 4, headerY + 6, COLOR_GOLD, false);
            }
            List<String> sections = getOrderedSections();
            List<String> filtered = new ArrayList<>();
            for (String id : sections) {
                if (!id.equals(activeDragSection)) filtered.add(id);
            }
            int indicatorY;
            // The insertion bar goes above the first other header for index 0, 18 pixels below the
            // last one for the end, and otherwise above the header at the index.
            if (dragInsertIndex <= 0) {
                indicatorY = filtered.isEmpty() ? (headerY + 6) : (sectionHeaders.get(filtered.get(0)).getY() + 4);
            } else if (dragInsertIndex >= filtered.size()) {
                SectionHeaderWidget last = sectionHeaders.get(filtered.get(filtered.size() - 1));
                indicatorY = last.getY() + 18;
            } else {
                indicatorY = sectionHeaders.get(filtered.get(dragInsertIndex)).getY() + 4;
            }
            gg.fill(LEFT - 6, indicatorY, LEFT + colW + 6, indicatorY + 3, 0xE0FFF1A8);
        }

        if (activeDragRow != null) {
            int rowY = mouseY - dragAnchorOffsetY;
            gg.fill(LEFT - 8, rowY - 1, LEFT + colW + 8, rowY + H + 1, 0x22FFF1A8);
            gg.fill(ROW_HANDLE_BAR1_X, rowY + 5, ROW_HANDLE_BAR1_X + 1, rowY + H - 5, COLOR_GOLD);
            gg.fill(ROW_HANDLE_BAR2_X, rowY + 5, ROW_HANDLE_BAR2_X + 1, rowY + H - 5, COLOR_GOLD);
            for (AbstractWidget widget : activeDragRow.widgets) {
                // Widgets are drawn at the ghost Y and moved back straight afterwards, so
                // applyScroll's positions and hit areas stay unchanged.
                int oldY = widget.getY();
                widget.setY(rowY);
                widget.render(gg, mouseX, mouseY, partialTick);
                widget.setY(oldY);
            }
            if (CUSTOM_REMOVE.equals(activeDragTargetSection)) {
                int indicatorY = getCustomSectionBottomY() + 4;
                gg.fill(LEFT - 6, indicatorY, LEFT + colW + 6, indicatorY + 3, 0xE0FF6A6A);
            } else {
                String targetSection = SECTION_CUSTOM.equals(activeDragTargetSection) ? SECTION_CUSTOM : activeDragRow.sectionId;
                List<ScrollRow> rows = getOrderedRows(targetSection);
                List<ScrollRow> filtered = new ArrayList<>();
                for (ScrollRow row : rows) {
                    if (row != activeDragRow) filtered.add(row);
                }
                int indicatorY;
                // An empty custom section has no rows to mark against, so the bar is drawn just
                // above the first standard header, the line a row must cross to join custom.
                if (SECTION_CUSTOM.equals(targetSection) && filtered.isEmpty()) {
                    indicatorY = getFirstNormalHeaderY() - 4;
                } else if (dragInsertIndex <= 0) {
                    indicatorY = filtered.isEmpty() ? (activeDragRow.baseY + scrollY) : (filtered.get(0).baseY + scrollY - 2);
                } else if (dragInsertIndex >= filtered.size()) {
                    indicatorY = filtered.get(filtered.size() - 1).baseY + scrollY + H + 2;
                } else {
                    indicatorY = filtered.get(dragInsertIndex).baseY + scrollY - 2;
                }
                gg.fill(LEFT - 6, indicatorY, LEFT + colW + 6, indicatorY + 3, 0xE0FFF1A8);
            }
        }

        // Restore stored layout values used by label placement.
        colW = (layoutColW > 0 ? layoutColW : colW);
        int rightStart = (layoutRightStart > 0 ? layoutRightStart : LEFT + colW + (GAP * 3) + 4);
        int panelRight = (layoutPanelRight > 0 ? layoutPanelRight : width - 10);
        int topControlsY = (layoutTopControlsY > 0 ? layoutTopControlsY : (TOP + 6));

        int speedLeftX = (layoutSpeedLeftX > 0 ? layoutSpeedLeftX : rightStart);
        int speedRightX = (layoutSpeedRightX > 0 ? layoutSpeedRightX : rightStart + 200);
        int yStep = (layoutYStep > 0 ? layoutYStep : (TOP + 140));
        int yRow1 = (layoutYRow1 > 0 ? layoutYRow1 : (yStep + H + GAP));
        int yRow2 = (layoutYRow2 > 0 ? layoutYRow2 : (height - 28));
        // Fixed widgets are drawn without clipping and after the left column, so they cover it
        // where the two overlap.
        for (AbstractWidget w : fixedWidgets) w.render(gg, mouseX, mouseY, partialTick);

        final int flightLabelXOff = 2;
        final int flightLabelYOff = 0;
        final int vertLabelXOff   = 30;
        final int vertLabelYOff   = 0;

        // The section labels sit one line height plus 3 pixels above the NoClip sliders, falling
        // back to stored layout values if a slider is missing.
        int baseLabelY = (bottomNoClipSpeedSlider != null) ? (bottomNoClipSpeedSlider.getY() - (font.lineHeight + 3)) : (yRow1 - (font.lineHeight + 3));

        int flightLabelX = ((bottomNoClipSpeedSlider != null) ? bottomNoClipSpeedSlider.getX() : speedLeftX) + flightLabelXOff;
        int flightLabelY = baseLabelY + flightLabelYOff;

        int vertLabelX = ((bottomNoClipVertSlider != null) ? bottomNoClipVertSlider.getX() : speedRightX) + vertLabelXOff;
        int vertLabelY = baseLabelY + vertLabelYOff;

        gg.drawString(this.font, Component.literal("Flight Speed"), flightLabelX, flightLabelY, COLOR_GOLD);
        gg.drawString(this.font, Component.literal("Vertical Speed"), vertLabelX - 5, vertLabelY, COLOR_GOLD);

        // Example at width 854: rightStart 317 and panelRight 824 give (824 - 317) / 2 - 60 = 193,
        // so the title starts at 317 + 193 + 30 = 540.
        int timeTitleX = rightStart + Math.max(0, ((panelRight - rightStart) / 2) - 60) + 30;

        gg.drawString(this.font, Component.literal("Time Controls"), timeTitleX, topControlsY, COLOR_GOLD);

        // Drawn after the fixed widgets, so the bottom buttons stay on top.
        if (defaultsBtn != null) defaultsBtn.render(gg, mouseX, mouseY, partialTick);
        if (doneBtn != null) doneBtn.render(gg, mouseX, mouseY, partialTick);

        // Title
        gg.drawString(this.font, this.title, LEFT, 12, COLOR_WHITE);
        // Drawn last, so the tooltip covers every other element.
        renderDelayedTooltip(gg, mouseX, mouseY);
    }


    /**
     * Saves a slot again under its stored name, or as Profile N when the slot has no name.
     */
    private void saveProfile(int slot) {
        String name = extractProfileName(getProfile(slot).get());
        if (name == null || name.isBlank()) name = "Profile " + slot;
        saveProfile(slot, name);
    }

    /**
     * Serialises the current config under the given name into the slot, saves both config files
     * and syncs through saveAll, then refreshes the Save labels.
     */
    private void saveProfile(int slot, String name) {
        String ser = serializeCurrentProfile(name);
        getProfile(slot).set(ser);
        saveAll();
        updateProfileSaveButtonLabels();
    }

    /**
     * Applies a stored profile, saves and syncs it, then queues a fresh screen at the same scroll
     * position so every widget shows the loaded values. An empty slot changes nothing, but the
     * screen is still rebuilt.
     */
    private void loadProfile(int slot) {
        NoClipNeoConfigScreen.loadProfileSlot(slot);
        saveAll(); // make the loaded values persistent
        // Keep the same scroll position when reopening after a load.
        final int keepScroll = this.scrollY;
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new NoClipNeoConfigScreen(parent, modContainer, keepScroll)));
    }

    /**
     * Static entry point for loading a slot without a screen. It returns false for an empty slot;
     * otherwise it applies the stored values through applySerializedProfileStatic and saves both
     * configs.
     */
    public static boolean loadProfileSlot(int slot) {
        String ser = getProfileValue(slot).get();
        if (ser == null || ser.isBlank()) return false;
        applySerializedProfileStatic(ser);
        NoClipNeoConfig.saveClient();
        NoClipNeoConfig.saveCommon();
        return true;
    }

    /**
     * Slots 1 to 3 map to their own value; any other slot, including 0 or 5, maps to profile 4.
     */
    private static ModConfigSpec.ConfigValue<String> getProfileValue(int slot) {
        return switch (slot) {
            case 1 -> NoClipNeoConfig.CLIENT.profile1;
            case 2 -> NoClipNeoConfig.CLIENT.profile2;
            case 3 -> NoClipNeoConfig.CLIENT.profile3;
            default -> NoClipNeoConfig.CLIENT.profile4;
        };
    }

    /**
     * Instance copy of getProfileValue, with the same mapping.
     */
    private ModConfigSpec.ConfigValue<String> getProfile(int slot) {
        return switch (slot) {
            case 1 -> NoClipNeoConfig.CLIENT.profile1;
            case 2 -> NoClipNeoConfig.CLIENT.profile2;
            case 3 -> NoClipNeoConfig.CLIENT.profile3;
            default -> NoClipNeoConfig.CLIENT.profile4;
        };
    }

    /**
     * Builds key=value pairs joined by ; in a fixed order, with decimals written through fmt so
     * they use a dot and two places. The name has each ; replaced by a space and is trimmed.
     * uiSectionOrder is percent-encoded because its ;custom= marker would otherwise split the
     * string. Example: a name a;b is stored as name=a b.
     */
    private String serializeCurrentProfile(String name) {
        String safeName = (name == null ? "" : name).replace(";", " ").trim();
        return ""
                + "name=" + safeName + ";"
                + "noclipFly=" + fmt(NoClipNeoConfig.CLIENT.noclipFlySpeed.get()) + ";"
                + "creativeFly=" + fmt(NoClipNeoConfig.CLIENT.creativeFlySpeed.get()) + ";"
                + "noclipVert=" + fmt(NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get()) + ";"
                + "creativeVert=" + fmt(NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get()) + ";"
                + "step=" + fmt(NoClipNeoConfig.CLIENT.speedStep.get()) + ";"
                + "noInertia=" + NoClipNeoConfig.CLIENT.noclipNoInertia.get() + ";"
                + "creativeNoInertia=" + NoClipNeoConfig.CLIENT.creativeNoInertia.get() + ";"
                + "linkedSpeed=" + NoClipNeoConfig.CLIENT.linkedSpeedMode.get() + ";"
                + "sounds=" + NoClipNeoConfig.CLIENT.enableSounds.get() + ";"
                + "showIcon=" + NoClipNeoConfig.CLIENT.showNoclipIcon.get() + ";"
                + "showHudText=" + NoClipNeoConfig.CLIENT.showHudText.get() + ";"
                + "glowBlockHighlightFeature=" + NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.get() + ";"
                + "highlightN=" + NoClipNeoConfig.CLIENT.blockHighlightNoClip.get() + ";"
                + "highlightC=" + NoClipNeoConfig.CLIENT.blockHighlightCreative.get() + ";"
                + "highlightS=" + NoClipNeoConfig.CLIENT.blockHighlightSurvival.get() + ";"
                + "corner=" + NoClipNeoConfig.CLIENT.iconCorner.get() + ";"
                + "timeSpeed=" + fmt(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get()) + ";"
                + "timeSpeedHold=" + NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get() + ";"
                + "nightDayEnabled=" + NoClipNeoConfig.CLIENT.nightDayEnabled.get() + ";"
                + "nightDaySec=" + fmt(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get()) + ";"
                + "presetTransitionSec=" + fmt(NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get()) + ";"
                + "presetDawn=" + NoClipNeoConfig.CLIENT.presetDawnTime.get() + ";"
                + "presetNoon=" + NoClipNeoConfig.CLIENT.presetNoonTime.get() + ";"
                + "presetDusk=" + NoClipNeoConfig.CLIENT.presetDuskTime.get() + ";"
                + "presetNight=" + NoClipNeoConfig.CLIENT.presetNightTime.get() + ";"
                + "presetInstant=" + NoClipNeoConfig.CLIENT.timePresetInstant.get() + ";"
                + "nightStart=" + NoClipNeoConfig.CLIENT.nightDayStartTime.get() + ";"
                + "nightEnd=" + NoClipNeoConfig.CLIENT.nightDayEndTime.get() + ";"
                + "interactNoClip=" + NoClipNeoConfig.CLIENT.interactInNoClip.get() + ";"
                + "placeAirNoClip=" + NoClipNeoConfig.CLIENT.placeAirBlockNoClip.get() + ";"
                + "placeAirCreative=" + NoClipNeoConfig.CLIENT.placeAirBlockCreative.get() + ";"
                + "fovSurvival=" + NoClipNeoConfig.CLIENT.fovSurvival.get() + ";"
                + "fovNoClip=" + NoClipNeoConfig.CLIENT.fovNoClip.get() + ";"
                + "fovCreative=" + NoClipNeoConfig.CLIENT.fovCreativeFlight.get() + ";"
                + "allowSurv=" + NoClipNeoConfig.COMMON.allowInSurvival.get() + ";"
                + "allowAdv=" + NoClipNeoConfig.COMMON.allowInAdventure.get() + ";"
                + "allowSpec=" + NoClipNeoConfig.COMMON.allowInSpectator.get() + ";"
                + "smartCull=" + NoClipNeoConfig.CLIENT.smartCulling.get() + ";"
                + "instantBreakNoClip=" + NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get() + ";"
                + "uiOrderFlight=" + NoClipNeoConfig.CLIENT.uiOrderFlightBlock.get() + ";"
                + "uiOrderMaster=" + NoClipNeoConfig.CLIENT.uiOrderMasterMode.get() + ";"
                + "uiOrderHud=" + NoClipNeoConfig.CLIENT.uiOrderHud.get() + ";"
                + "uiOrderFov=" + NoClipNeoConfig.CLIENT.uiOrderFov.get() + ";"
                + "uiOrderTime=" + NoClipNeoConfig.CLIENT.uiOrderTime.get() + ";"
                + "uiOrderProfiles=" + NoClipNeoConfig.CLIENT.uiOrderProfiles.get() + ";"
                + "uiSectionOrder=" + encodeProfileValue(NoClipNeoConfig.CLIENT.uiSectionOrder.get());
    }

    /**
     * Escapes % first and ; second, so decoding in the opposite order restores the text exactly.
     * Example: a;b%c becomes a%3Bb%25c.
     */
    private static String encodeProfileValue(String value) {
        if (value == null || value.isEmpty()) return "";
        return value.replace("%", "%25").replace(";", "%3B");
    }

    /**
     * Reverses encodeProfileValue; null or empty input gives an empty string.
     */
    private static String decodeProfileValue(String value) {
        if (value == null || value.isEmpty()) return "";
        return value.replace("%3B", ";").replace("%25", "%");
    }

    /**
     * Scrolls 12 pixels per drag event while the cursor is within 14 pixels of the top of the list
     * or of the bottom bar, or beyond them. Near the top, the list scrolls back toward its start.
     */
    private void autoScrollDuringDrag(double mouseY) {
        int topEdge = TOP + 14;
        int bottomEdge = height - BOTTOM_BAR - 14;
        int step = 12;
        boolean changed = false;
        if (mouseY < topEdge) {
            scrollY += step;
            changed = true;
        } else if (mouseY > bottomEdge) {
            scrollY -= step;
            changed = true;
        }
        if (changed) {
            clampScroll();
            applyScroll();
        }
    }

    /**
     * Copies the saved order strings when they are present; a profile without them keeps the
     * current orders. Only uiSectionOrder is decoded, because the row order lists hold no ;.
     */
    private static void applyUiOrderValuesFromProfile(Map<String, String> kv) {
        if (kv.containsKey("uiOrderFlight")) NoClipNeoConfig.CLIENT.uiOrderFlightBlock.set(kv.get("uiOrderFlight"));
        if (kv.containsKey("uiOrderMaster")) NoClipNeoConfig.CLIENT.uiOrderMasterMode.set(kv.get("uiOrderMaster"));
        if (kv.containsKey("uiOrderHud")) NoClipNeoConfig.CLIENT.uiOrderHud.set(kv.get("uiOrderHud"));
        if (kv.containsKey("uiOrderFov")) NoClipNeoConfig.CLIENT.uiOrderFov.set(kv.get("uiOrderFov"));
        if (kv.containsKey("uiOrderTime")) NoClipNeoConfig.CLIENT.uiOrderTime.set(kv.get("uiOrderTime"));
        if (kv.containsKey("uiOrderProfiles")) NoClipNeoConfig.CLIENT.uiOrderProfiles.set(kv.get("uiOrderProfiles"));
        if (kv.containsKey("uiSectionOrder")) NoClipNeoConfig.CLIENT.uiSectionOrder.set(decodeProfileValue(kv.get("uiSectionOrder")));
    }

    /**
     * Parses key=value pairs split on ; and applies each known key. Missing keys keep their
     * current values and unparsable values are skipped. A part with no =, or one starting with =,
     * is ignored; a value may itself contain =, since only the first one splits.
     */
    private static void applySerializedProfileStatic(String ser) {
        Map<String, String> kv = new HashMap<>();
        for (String part : ser.split(";")) {
            int eq = part.indexOf('=');
            // eq of 0 means an empty key.
            if (eq <= 0) continue;
            String k = part.substring(0, eq).trim();
            String v = part.substring(eq + 1).trim();
            // A repeated key keeps its last value.
            if (!k.isEmpty()) kv.put(k, v);
        }

        // Loaded speeds are clamped to 0.01..8.0, the step to 0.005..1.0, time speed to 0..2000
        // (then normalised), and the durations to their slider ranges.
        setDouble(kv, "noclipFly", v -> NoClipNeoConfig.CLIENT.noclipFlySpeed.set(clampSpeed(v)));
        setDouble(kv, "creativeFly", v -> NoClipNeoConfig.CLIENT.creativeFlySpeed.set(clampSpeed(v)));
        setDouble(kv, "noclipVert", v -> NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(clampSpeed(v)));
        setDouble(kv, "creativeVert", v -> NoClipNeoConfig.CLIENT.creativeVerticalSpeed.set(clampSpeed(v)));
        setDouble(kv, "step", v -> NoClipNeoConfig.CLIENT.speedStep.set(clamp(v, 0.005, 1.0)));
        setDouble(kv, "timeSpeed", v -> NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(normalizeTimeSpeed(clamp(v, 0.0, 2000.0))));
        setDouble(kv, "nightDaySec", v -> NoClipNeoConfig.CLIENT.nightDaySkipSeconds.set(clamp(v, 1.0, 30.0)));
        setDouble(kv, "presetTransitionSec", v -> NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.set(clamp(v, 0.1, 30.0)));

        setBool(kv, "noInertia", NoClipNeoConfig.CLIENT.noclipNoInertia::set);
        setBool(kv, "creativeNoInertia", NoClipNeoConfig.CLIENT.creativeNoInertia::set);
        setBool(kv, "linkedSpeed", NoClipNeoConfig.CLIENT.linkedSpeedMode::set);
        setBool(kv, "sounds", NoClipNeoConfig.CLIENT.enableSounds::set);
        setBool(kv, "showIcon", NoClipNeoConfig.CLIENT.showNoclipIcon::set);
        setBool(kv, "showHudText", NoClipNeoConfig.CLIENT.showHudText::set);
        setBool(kv, "glowBlockHighlightFeature", NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled::set);
        setBool(kv, "highlightN", NoClipNeoConfig.CLIENT.blockHighlightNoClip::set);
        setBool(kv, "highlightC", NoClipNeoConfig.CLIENT.blockHighlightCreative::set);
        setBool(kv, "highlightS", NoClipNeoConfig.CLIENT.blockHighlightSurvival::set);
        setBool(kv, "timeSpeedHold", NoClipNeoConfig.CLIENT.timeSpeedHoldMode::set);
        setBool(kv, "nightDayEnabled", NoClipNeoConfig.CLIENT.nightDayEnabled::set);
        setBool(kv, "presetInstant", NoClipNeoConfig.CLIENT.timePresetInstant::set);
        setBool(kv, "interactNoClip", NoClipNeoConfig.CLIENT.interactInNoClip::set);
        setBool(kv, "placeAirNoClip", NoClipNeoConfig.CLIENT.placeAirBlockNoClip::set);
        setBool(kv, "placeAirCreative", NoClipNeoConfig.CLIENT.placeAirBlockCreative::set);
        setBool(kv, "allowSurv", NoClipNeoConfig.COMMON.allowInSurvival::set);
        setBool(kv, "allowAdv", NoClipNeoConfig.COMMON.allowInAdventure::set);
        setBool(kv, "allowSpec", NoClipNeoConfig.COMMON.allowInSpectator::set);
        setBool(kv, "smartCull", NoClipNeoConfig.CLIENT.smartCulling::set);
        setBool(kv, "instantBreakNoClip", NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip::set);
        applyUiOrderValuesFromProfile(kv);

        trySetInt(kv, "corner", NoClipNeoConfig.CLIENT.iconCorner::set);
        trySetInt(kv, "presetDawn", NoClipNeoConfig.CLIENT.presetDawnTime::set);
        trySetInt(kv, "presetNoon", NoClipNeoConfig.CLIENT.presetNoonTime::set);
        trySetInt(kv, "presetDusk", NoClipNeoConfig.CLIENT.presetDuskTime::set);
        trySetInt(kv, "presetNight", NoClipNeoConfig.CLIENT.presetNightTime::set);
        trySetInt(kv, "nightStart", NoClipNeoConfig.CLIENT.nightDayStartTime::set);
        trySetInt(kv, "nightEnd", NoClipNeoConfig.CLIENT.nightDayEndTime::set);
        trySetInt(kv, "fovSurvival", NoClipNeoConfig.CLIENT.fovSurvival::set);
        trySetInt(kv, "fovNoClip", NoClipNeoConfig.CLIENT.fovNoClip::set);
        trySetInt(kv, "fovCreative", NoClipNeoConfig.CLIENT.fovCreativeFlight::set);
    }

    /**
     * Sets an int only when the key is present and parses; bad numbers are ignored.
     */
    private static void trySetInt(Map<String, String> kv, String key, IntConsumer setter) {
        if (!kv.containsKey(key)) return;
        try {
            setter.accept(Integer.parseInt(kv.get(key).trim()));
        } catch (Exception ignored) {}
    }

    /**
     * Instance version of the profile parser. It applies the same keys, clamps the corner to 0..3,
     * preset times to 0..23999 and FOVs to 0..110, then pushes the time speed and skip seconds to
     * TimeControlState. While noclip is on, it also sends both fly speeds to the server.
     */
    private void applySerializedProfile(String ser) {
        Map<String, String> kv = new HashMap<>();
        for (String part : ser.split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String k = part.substring(0, eq).trim();
            String v = part.substring(eq + 1).trim();
            if (!k.isEmpty()) kv.put(k, v);
        }

        setDouble(kv, "noclipFly", v -> NoClipNeoConfig.CLIENT.noclipFlySpeed.set(clampSpeed(v)));
        setDouble(kv, "creativeFly", v -> NoClipNeoConfig.CLIENT.creativeFlySpeed.set(clampSpeed(v)));
        setDouble(kv, "noclipVert", v -> NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(clampSpeed(v)));
        setDouble(kv, "creativeVert", v -> NoClipNeoConfig.CLIENT.creativeVerticalSpeed.set(clampSpeed(v)));
        setDouble(kv, "step", v -> NoClipNeoConfig.CLIENT.speedStep.set(clamp(v, 0.005, 1.0)));
        setDouble(kv, "timeSpeed", v -> NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(normalizeTimeSpeed(clamp(v, 0.0, 2000.0))));
        setDouble(kv, "nightDaySec", v -> NoClipNeoConfig.CLIENT.nightDaySkipSeconds.set(clamp(v, 1.0, 30.0)));
        setDouble(kv, "presetTransitionSec", v -> NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.set(clamp(v, 0.1, 30.0)));

        setBool(kv, "noInertia", NoClipNeoConfig.CLIENT.noclipNoInertia::set);
        setBool(kv, "creativeNoInertia", NoClipNeoConfig.CLIENT.creativeNoInertia::set);
        setBool(kv, "linkedSpeed", NoClipNeoConfig.CLIENT.linkedSpeedMode::set);
        setBool(kv, "sounds", NoClipNeoConfig.CLIENT.enableSounds::set);
        setBool(kv, "showIcon", NoClipNeoConfig.CLIENT.showNoclipIcon::set);
        setBool(kv, "showHudText", NoClipNeoConfig.CLIENT.showHudText::set);
        setBool(kv, "glowBlockHighlightFeature", NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled::set);
        setBool(kv, "highlightN", NoClipNeoConfig.CLIENT.blockHighlightNoClip::set);
        setBool(kv, "highlightC", NoClipNeoConfig.CLIENT.blockHighlightCreative::set);
        setBool(kv, "highlightS", NoClipNeoConfig.CLIENT.blockHighlightSurvival::set);
        setBool(kv, "allowSurv", NoClipNeoConfig.COMMON.allowInSurvival::set);
        setBool(kv, "allowAdv", NoClipNeoConfig.COMMON.allowInAdventure::set);
        setBool(kv, "allowSpec", NoClipNeoConfig.COMMON.allowInSpectator::set);
        setBool(kv, "timeSpeedHold", NoClipNeoConfig.CLIENT.timeSpeedHoldMode::set);
        setBool(kv, "nightDayEnabled", NoClipNeoConfig.CLIENT.nightDayEnabled::set);
        setBool(kv, "presetInstant", NoClipNeoConfig.CLIENT.timePresetInstant::set);
        setBool(kv, "interactNoClip", NoClipNeoConfig.CLIENT.interactInNoClip::set);
        setBool(kv, "placeAirNoClip", NoClipNeoConfig.CLIENT.placeAirBlockNoClip::set);
        setBool(kv, "placeAirCreative", NoClipNeoConfig.CLIENT.placeAirBlockCreative::set);
        setBool(kv, "smartCull", NoClipNeoConfig.CLIENT.smartCulling::set);
        setBool(kv, "instantBreakNoClip", NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip::set);
        applyUiOrderValuesFromProfile(kv);

        if (kv.containsKey("corner")) {
            try {
                int c = Integer.parseInt(kv.get("corner"));
                // Example: a stored corner of 7 becomes 3, and -2 becomes 0.
                NoClipNeoConfig.CLIENT.iconCorner.set(Math.max(0, Math.min(3, c)));
            } catch (Exception ignored) {}
        }
        if (kv.containsKey("presetDawn")) { try { NoClipNeoConfig.CLIENT.presetDawnTime.set((int) clamp(Integer.parseInt(kv.get("presetDawn")), 0, 23999)); } catch (Exception ignored) {} }
        if (kv.containsKey("presetNoon")) { try { NoClipNeoConfig.CLIENT.presetNoonTime.set((int) clamp(Integer.parseInt(kv.get("presetNoon")), 0, 23999)); } catch (Exception ignored) {} }
        if (kv.containsKey("presetDusk")) { try { NoClipNeoConfig.CLIENT.presetDuskTime.set((int) clamp(Integer.parseInt(kv.get("presetDusk")), 0, 23999)); } catch (Exception ignored) {} }
        if (kv.containsKey("presetNight")) { try { NoClipNeoConfig.CLIENT.presetNightTime.set((int) clamp(Integer.parseInt(kv.get("presetNight")), 0, 23999)); } catch (Exception ignored) {} }
        if (kv.containsKey("nightStart")) { try { NoClipNeoConfig.CLIENT.nightDayStartTime.set((int) clamp(Integer.parseInt(kv.get("nightStart")), 0, 23999)); } catch (Exception ignored) {} }
        if (kv.containsKey("nightEnd")) { try { NoClipNeoConfig.CLIENT.nightDayEndTime.set((int) clamp(Integer.parseInt(kv.get("nightEnd")), 0, 23999)); } catch (Exception ignored) {} }

        if (kv.containsKey("fovSurvival")) { try { NoClipNeoConfig.CLIENT.fovSurvival.set((int) clamp(Integer.parseInt(kv.get("fovSurvival")), 0, 110)); } catch (Exception ignored) {} }
        if (kv.containsKey("fovNoClip")) { try { NoClipNeoConfig.CLIENT.fovNoClip.set((int) clamp(Integer.parseInt(kv.get("fovNoClip")), 0, 110)); } catch (Exception ignored) {} }
        if (kv.containsKey("fovCreative")) { try { NoClipNeoConfig.CLIENT.fovCreativeFlight.set((int) clamp(Integer.parseInt(kv.get("fovCreative")), 0, 110)); } catch (Exception ignored) {} }

        TimeControlState.setSpeedMultiplier(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get());
        TimeControlState.setNightDaySkipSeconds(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get());

        if (NoClipNeoClientSync.isNoClipEnabled()) {
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(true, NoClipNeoConfig.CLIENT.noclipFlySpeed.get().floatValue()));
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(false, NoClipNeoConfig.CLIENT.creativeFlySpeed.get().floatValue()));
        }
    }

    /**
     * Parses a double after trimming and turning a comma into a dot, so 0,5 reads as 0.5. Missing
     * keys and parse errors leave the value unchanged.
     */
    private static void setDouble(Map<String, String> kv, String key, DoubleSetter setter) {
        if (!kv.containsKey(key)) return;
        try {
            String raw = kv.get(key).trim().replace(',', '.');
            double v = Double.parseDouble(raw);
            setter.set(v);
        } catch (Exception ignored) {}
    }

    /**
     * Boolean.parseBoolean gives true only for true in any case, so any other text stores false
     * rather than being skipped.
     */
    private static void setBool(Map<String, String> kv, String key, BoolSetter setter) {
        if (!kv.containsKey(key)) return;
        try {
            setter.set(Boolean.parseBoolean(kv.get(key)));
        } catch (Exception ignored) {}
    }

    /**
     * Snaps near-zero speeds to exactly 0 and lifts anything between that and 0.1 up to 0.1.
     * Example: 0.0000005 becomes 0.0, 0.05 becomes 0.1, and 3.0 stays 3.0.
     */
    private static double normalizeTimeSpeed(double v) {
        if (v <= 1.0e-6) return 0.0;
        if (v < 0.1) return 0.1;
        return v;
    }

    /**
     * Two decimal places with Locale.ROOT, so the separator is always a dot whatever the system
     * locale; 0.125 prints as 0.13.
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /**
     * Speeds at or below 1e-6, which normalizeTimeSpeed stores as 0, are shown as Real Time.
     */
    private static String fmtTimeSpeed(double v) {
        if (v <= 1.0e-6) return "Real Time";
        return fmt(v);
    }

    /**
     * Returns the text after the first name= part, trimmed, or an empty string for an empty slot
     * or a profile with no name part.
     */
    private static String extractProfileName(String ser) {
        if (ser == null || ser.isBlank()) return "";
        for (String part : ser.split(";")) {
            if (part.startsWith("name=")) {
                return part.substring("name=".length()).trim();
            }
        }
        return "";
    }

    private static String placeInAirLabel(boolean enabled, String mode) {
        return "Place in Air " + (enabled ? "ON" : "OFF") + " (" + mode + ")";
    }

    /**
     * Only the low two bits count, so 4 reads as Top-Left and 5 as Top-Right.
     */
    private static String cornerName(int corner) {
        return switch (corner & 3) {
            case 0 -> "Top-Left";
            case 1 -> "Top-Right";
            case 2 -> "Bottom-Left";
            default -> "Bottom-Right";
        };
    }

    /**
     * Fills a band 34 pixels tall across the bottom of the screen.
     */
    private void drawBottomBar(GuiGraphics gg) {
        int barH = 28;
        int y0 = height - barH - 6;
        gg.fill(0, y0, width, height, 0xAA000000);
    }

    /**
     * Same texts as getLinkedLabel, but for a given state instead of the config value.
     */
    private static Component linkLabel(boolean linked) {
        return linked ? Component.literal("Linked").withStyle(ChatFormatting.GREEN)
                : Component.literal("Unlinked").withStyle(ChatFormatting.RED);
    }

    /**
     * True only with an integrated server, as in single player; otherwise the time buttons and
     * Pause do nothing.
     */
    private static boolean isSingleplayerTimeAllowed() {
        return Minecraft.getInstance().hasSingleplayerServer();
    }

    /**
     * Each tick pushes the five time settings from the config to TimeControlState, so edits from
     * sliders, Defaults or profile loads reach it even when a setter does not push them. It also
     * refreshes the right-side labels: preset buttons turn yellow within 3.5 seconds of a click,
     * Pause shows red as Unpause while paused, and Night-Day is green when enabled.
     */
    @Override
    public void tick() {
        super.tick();
        TimeControlState.setSpeedMultiplier(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get());
        TimeControlState.setSpeedHoldMode(NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get());
        TimeControlState.setNightDayEnabled(NoClipNeoConfig.CLIENT.nightDayEnabled.get());
        TimeControlState.setNightDaySkipSeconds(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get());
        TimeControlState.setPresetTransitionSeconds(NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get());

        long now = System.currentTimeMillis();
        if (dawnBtn != null) dawnBtn.setMessage(Component.literal("Dawn").withStyle(now < dawnFlashUntilMs ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        if (noonBtn != null) noonBtn.setMessage(Component.literal("Noon").withStyle(now < noonFlashUntilMs ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        if (duskBtn != null) duskBtn.setMessage(Component.literal("Dusk").withStyle(now < duskFlashUntilMs ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        if (nightBtn != null) nightBtn.setMessage(Component.literal("Night").withStyle(now < nightFlashUntilMs ? ChatFormatting.YELLOW : ChatFormatting.WHITE));

        if (pauseBtn != null) {
            boolean paused = TimeControlState.isPaused();
            pauseBtn.setMessage(Component.literal(paused ? "Unpause" : "Pause").withStyle(paused ? ChatFormatting.RED : ChatFormatting.GREEN));
        }
        if (speedKeyModeBtn != null) {
            boolean hold = NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get();
            speedKeyModeBtn.setMessage(Component.literal(hold ? "Speed Hold" : "Speed Toggle").withStyle(ChatFormatting.WHITE));
        }
        if (nightDayAutoBtn != null) {
            boolean enabled = NoClipNeoConfig.CLIENT.nightDayEnabled.get();
            nightDayAutoBtn.setMessage(Component.literal("Night-Day").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
    }

}
