/*
 * Works the mod's config screen through the host's mouse and keyboard in one Creative singleplayer
 * world, started once for the whole class. Any open screen is closed after each test. Config
 * values are not reset between tests, so each test reads the values it depends on before changing
 * them. Widgets are found by label prefix among the screen's children, and show scrolls one into
 * view before a press. Results are read from widget labels, the client config, the saved TOML
 * parsed with night-config, and the server-side NoClipState.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.toml.TomlParser;
import com.ralremex.noclipneo.client.NoClipNeoConfigScreen;
import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 20-22, played on the config screen with the mouse and keyboard as the host routes them. */
class ConfigScreenTest {
    static Minecraft mc;
    static ServerPlayer sp;
    static final NoClipNeoConfig.Client C = NoClipNeoConfig.CLIENT;

    @BeforeAll
    static void boot() {
        mc = TestGame.client();
        sp = TestGame.singleplayer(GameType.CREATIVE);
    }

    @AfterEach
    void closeScreen() {
        mc.setScreen(null);
    }

    @Test
    void modListScreenTogglesSlidesTypesAndDoneReturnsToParent() throws Exception {
        // An empty anonymous screen stands in for the mod list, so Done can be checked to return
        // to exactly this instance.
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        mc.setScreen(modList);
        ModContainer mod = ModList.get().getModContainerById("noclipneo").orElseThrow();
        // The screen is built through the registered IConfigScreenFactory extension, the same
        // route the mod list uses.
        mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, modList));
        GuiGraphics gg = mc.renderFrame();
        // The background texture must be drawn across the full screen width and must resolve to a
        // loaded texture.
        assertTrue(gg.ops(GuiGraphics.Kind.BLIT).stream().anyMatch(o -> o.texture().getPath().equals("textures/gui/config_background.png") && o.x2() == mc.screen.width));
        assertFalse(mc.getTextureManager().getTexture(ResourceLocation.fromNamespaceAndPath("noclipneo", "textures/gui/config_background.png")).isMissing());
        for (String control : List.of("Interact in NoClip", "Dawn", "Pause", "Time Speed", "Speed Step", "NoClip Speed", "Creative Vertical", "Defaults", "Done")) {
            assertTrue(gg.texts().stream().anyMatch(t -> t.startsWith(control)), control);
        }

        boolean cull = C.smartCulling.get();
        click("Smart Culling");
        // The TOML already holds the flipped value before Done is pressed, so each change is saved
        // at once.
        assertEquals(!cull, toml("smartCulling"));
        assertEquals("Smart Culling: " + (cull ? "OFF" : "ON"), label("Smart Culling"));

        slide("Speed Step", 0.25);
        // The slider maps the fraction linearly onto the range 0.005 to 1.0, so 0.25 gives 0.005 +
        // 0.995 × 0.25 = 0.25375; the tolerance of 0.005 absorbs pixel rounding.
        assertEquals(0.005 + 0.995 * 0.25, (double) toml("speedStep"), 0.005);
        // GLFW key 257 is Enter, which commits the typed value; 256 is Escape.
        typeInto("Time Speed", "25", 257);
        assertEquals(25.0, toml("timeSpeedMultiplier"));
        assertEquals("Time Speed: 25.00", label("Time Speed"));

        click("Done");
        assertSame(modList, mc.screen);
    }

    @Test
    void typedValueEscapeCancelsLoneDotIsIgnoredAndRangeClamps() {
        Screen screen = open();
        double step = C.speedStep.get();
        // Escape throws away the typed 0.3, leaves the screen open and takes the "[" out of the
        // label.
        typeInto("Speed Step", "0.3", 256);
        assertSame(screen, mc.screen);
        assertEquals(step, C.speedStep.get());
        assertFalse(label("Speed Step").contains("["));
        // A lone dot is not a number, so Enter keeps the old step; 7 is above the range and is
        // stored as 1.0.
        typeInto("Speed Step", ".", 257);
        assertEquals(step, C.speedStep.get());
        typeInto("Speed Step", "7", 257);
        assertEquals(1.0, C.speedStep.get());
    }

    @Test
    void scrollStaysInBoundsAndDraggedRowsAndSectionsSurviveReopening() throws Exception {
        open();
        AbstractWidget first = w("Interact in NoClip"), last = w("Load 4");
        int top = first.getY();
        // Scrolling up at the top, or down once more at the bottom, does not move the rows. At the
        // bottom the last 20-pixel row ends at least 32 pixels above the screen's lower edge.
        scroll(5);
        assertEquals(top, first.getY());
        scroll(-100);
        int bottom = last.getY();
        assertTrue(!first.visible && last.visible && bottom + 20 <= mc.screen.height - 32);
        scroll(-1);
        assertEquals(bottom, last.getY());
        scroll(100);

        // A row grabbed by its handle and dropped above the first row takes its place.
        AbstractWidget glow = w("Glow Block Highlight");
        dragHandle(glow.getY() + 10, top + 4);
        assertTrue(glow.getY() < first.getY());
        // Dropped above the first header, a row moves into the custom block at the top.
        AbstractWidget cull = w("Smart Culling");
        dragHandle(cull.getY() + 10, 20);
        // A row dropped above the first header lands in the custom block, at the top position.
        assertEquals(top, cull.getY());
        // A section grabbed by its header handle moves as a whole; it is drawn under the cursor meanwhile.
        int masterText = text("Noclip Master Mode On/Off").y1(), flightText = text("Flight and Block Controls").y1();
        press(14, masterText + 3);
        mc.mouseHandler.onMove(14, masterText - 10);
        mc.mouseHandler.onMove(14, flightText - 2);
        // While a section is dragged, its header text is drawn twice: in its list position and
        // under the cursor.
        assertEquals(2, Collections.frequency(mc.renderFrame().texts(), "Noclip Master Mode On/Off"));
        release();

        click("Done");
        open();
        // After Done and reopening, the dragged order is restored from the saved uiSectionOrder
        // and uiOrderFlightBlock values.
        assertTrue(w("Smart Culling").getY() < w("Allow in Survival").getY());
        assertTrue(w("Allow in Survival").getY() < w("Glow Block Highlight").getY());
        assertTrue(w("Glow Block Highlight").getY() < w("Interact in NoClip").getY());
        assertEquals("master,flight,hud,fov,time,profiles;custom=smartCulling", toml("uiSectionOrder"));
        assertTrue(((String) toml("uiOrderFlightBlock")).startsWith("glowHighlight,interactNoClip,"));
    }

    @Test
    void tooltipAppearsAfterHoveringAndDefaultsRestoreSettings() throws Exception {
        // Non-default values, including the server's NoClip speed, are set first so that Defaults
        // has to reset both the config and NoClipState.
        C.iconCorner.set(3);
        C.noclipFlySpeed.set(2.0);
        NoClipState.setNoClipFlySpeed(sp, 2.0f);
        C.uiSectionOrder.set("hud;custom=sounds");
        Screen screen = open();
        AbstractWidget step = w("Speed Step");
        mc.mouseHandler.onMove(step.getX() + 20, step.getY() + 10);
        assertTrue(mc.renderFrame().ops(GuiGraphics.Kind.TOOLTIP).isEmpty());
        // The tooltip is absent right after the move and present after a 2.1-second hover.
        Thread.sleep(2100);
        assertEquals("Amount changed by the speed up and speed down hotkeys.", mc.renderFrame().ops(GuiGraphics.Kind.TOOLTIP).get(0).text());

        click("Defaults");
        TestGame.ticks(1);
        // Defaults opens a new config screen instance instead of relabelling the old one.
        assertNotSame(screen, mc.screen);
        assertInstanceOf(NoClipNeoConfigScreen.class, mc.screen);
        assertEquals(1, toml("iconCorner"));
        assertEquals(0.12, toml("noclipFlySpeed"));
        assertEquals("", toml("uiSectionOrder"));
        assertEquals("HUD Position: Top-Right", label("HUD Position"));
        assertEquals(0.12f, NoClipState.getNoClipFlySpeed(sp));
    }

    @Test
    void linkCopiesHorizontalToVerticalAndLinkedSlidersMoveTogether() {
        C.linkedSpeedMode.set(false);
        open();
        double noclipVert = C.noclipVerticalSpeed.get(), creativeFly = C.creativeFlySpeed.get();
        slide("NoClip Speed", 0.5);
        slide("Creative Vertical", 0.25);
        assertEquals(noclipVert, C.noclipVerticalSpeed.get());
        assertEquals(creativeFly, C.creativeFlySpeed.get());

        click("Unlinked");
        assertEquals("Linked", label("Linked"));
        assertEquals(C.noclipFlySpeed.get(), C.noclipVerticalSpeed.get());
        assertEquals(C.creativeFlySpeed.get(), C.creativeVerticalSpeed.get());
        // The substrings strip "NoClip Speed: " (14 characters) and "NoClip Vertical: " (17
        // characters), leaving just the numbers to compare.
        assertEquals(label("NoClip Speed").substring(14), label("NoClip Vertical").substring(17));

        slide("NoClip Vertical", 0.1);
        double v = C.noclipVerticalSpeed.get();
        assertEquals(v, C.noclipFlySpeed.get());
        // Moving a linked slider also sends the speed to the server, where it is stored as a
        // float.
        assertEquals((float) v, NoClipState.getNoClipFlySpeed(sp));
        assertEquals("NoClip Speed: " + label("NoClip Vertical").substring(17), label("NoClip Speed"));
    }

    @Test
    void profileSavedUnderTypedNameLoadsByButtonAndKeyAndEmptySlotSaysSo() throws Exception {
        open();
        slide("NoClip Speed", 0.5);
        double saved = C.noclipFlySpeed.get();
        click("Save 1");
        mc.keyboardHandler.charTyped('C', 0);
        mc.keyboardHandler.charTyped('1', 0);
        mc.keyboardHandler.tap(257);
        assertEquals("C1", label("C1"));
        // The profile string begins with the typed name, then the NoClip speed formatted to two
        // decimals in the root locale.
        assertTrue(((String) toml("profile1")).startsWith("name=C1;noclipFly=" + String.format(Locale.ROOT, "%.2f", saved) + ";"));

        // Escape drops a name being typed without saving; the screen stays open.
        Screen screen = mc.screen;
        click("Save 2");
        mc.keyboardHandler.charTyped('x', 0);
        mc.keyboardHandler.tap(256);
        assertSame(screen, mc.screen);
        assertEquals("", toml("profile2"));
        assertEquals("Save 2", label("Save 2"));

        slide("NoClip Speed", 0.1);
        NoClipState.setInteractInNoClip(sp, false);
        click("Load 1");
        TestGame.ticks(1);
        assertEquals(saved, C.noclipFlySpeed.get(), 1e-9);
        assertTrue(NoClipState.isInteractInNoClip(sp)); // the profile's interactNoClip=true
        assertEquals((float) saved, NoClipState.getNoClipFlySpeed(sp));
        assertEquals(String.format(Locale.ROOT, "NoClip Speed: %.2f", saved), label("NoClip Speed"));

        // Escape closes the screen, so the profile hotkey reaches the game.
        mc.keyboardHandler.tap(256);
        C.noclipFlySpeed.set(3.0);
        NoClipState.setNoClipFlySpeed(sp, 3.0f);
        TestGame.press(NoClipNeoKeyMappings.PROFILE_1);
        TestGame.ticks(1);
        assertEquals(saved, toml("noclipFlySpeed"));
        assertEquals((float) saved, NoClipState.getNoClipFlySpeed(sp));
        assertEquals("Loaded profile 1", mc.gui.getOverlayMessage().getString());

        C.noclipFlySpeed.set(3.0);
        TestGame.press(NoClipNeoKeyMappings.PROFILE_3);
        TestGame.ticks(1);
        // An empty slot changes nothing and reports that it is empty.
        assertEquals(3.0, C.noclipFlySpeed.get());
        assertEquals("Profile 3 is empty.", mc.gui.getOverlayMessage().getString());
    }

    // ---- the player's hands ----

    static Screen open() {
        TestGame.press(NoClipNeoKeyMappings.OPEN_CONFIG);
        TestGame.ticks(1);
        return assertInstanceOf(NoClipNeoConfigScreen.class, mc.screen);
    }

    static AbstractWidget w(String label) {
        return mc.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(a -> a.getMessage().getString().startsWith(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    static String label(String prefix) {
        return w(prefix).getMessage().getString();
    }

    static GuiGraphics.Op text(String text) {
        return mc.renderFrame().ops(GuiGraphics.Kind.TEXT).stream().filter(o -> o.text().equals(text)).findFirst().orElseThrow();
    }

    /** Scrolls the column until the widget is inside it (fixed widgets never move). */
    static AbstractWidget show(String label) {
        AbstractWidget a = w(label);
        // Scrolls to the top first. It then scrolls down one notch at a time, at most 60 times,
        // while the widget is within 60 pixels of the bottom or below. A fixed widget never moves,
        // so the loop stops at its limit.
        scroll(100);
        for (int i = 0; i < 60 && a.getY() > mc.screen.height - 60; i++) scroll(-1);
        return a;
    }

    static void scroll(double notches) {
        // The pointer is moved over the column first, so the scroll is routed to it.
        mc.mouseHandler.onMove(100, 200);
        mc.mouseHandler.onScroll(0, notches);
    }

    static void press(double x, double y) {
        mc.mouseHandler.onMove(x, y);
        // Button 0 with action 1 is a left-button press; release sends action 0.
        mc.mouseHandler.onPress(0, 1);
    }

    static void release() {
        mc.mouseHandler.onPress(0, 0);
    }

    static void click(String label) {
        AbstractWidget a = show(label);
        // The press lands in the widget's middle: half its width across and 10 pixels down its
        // 20-pixel height.
        press(a.getX() + a.getWidth() / 2.0, a.getY() + 10);
        release();
    }

    /** Presses on the track's left end and drags the knob to the fraction of the track. */
    static void slide(String label, double fraction) {
        AbstractWidget s = show(label);
        // The track runs from 4 pixels inside the left edge to 4 inside the right. For a width of
        // 208, a fraction of 0.25 moves to x + 4 + 50.
        press(s.getX() + 6, s.getY() + 10);
        mc.mouseHandler.onMove(s.getX() + 4 + fraction * (s.getWidth() - 8), s.getY() + 10);
        release();
    }

    /** Clicks the slider's input box, types, then presses the closing key. */
    static void typeInto(String label, String typed, int key) {
        AbstractWidget s = show(label);
        // The input box is pressed 10 pixels inside the slider's right edge.
        press(s.getX() + s.getWidth() - 10, s.getY() + 10);
        release();
        for (char c : typed.toCharArray()) mc.keyboardHandler.charTyped(c, 0);
        mc.keyboardHandler.tap(key);
    }

    /** Drags a column row by its grip at the left edge. */
    static void dragHandle(int fromY, int toY) {
        press(14, fromY);
        // The pointer first moves 6 pixels up from the grip, then jumps to the target y, and is
        // released there.
        mc.mouseHandler.onMove(14, fromY - 6);
        mc.mouseHandler.onMove(14, toY);
        release();
    }

    static Object toml(String key) throws Exception {
        // Keys live under the client table of the saved file, so the value is looked up under the
        // client prefix.
        return new TomlParser().parse(Files.readString(TestGame.gameDir.resolve("config/noclipneo-client.toml"))).get("client." + key);
    }
}
