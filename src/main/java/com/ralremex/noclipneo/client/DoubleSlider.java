/*
 * Slider that maps a stored setting between min and max onto the base class's 0..1 position and
 * writes it back through a setter callback. Dragging reaches applyValue, which snaps the value to
 * step, passes it to the setter, runs onChanged and re-positions the slider. A left click in the
 * rightmost 52 pixels opens a typing mode instead. That mode collects digits and one dot, and
 * commitTyped parses, clamps and applies them. The typing flag and typed buffer are shared by the
 * mouse and key handlers and by updateMessage, which shows the buffer in brackets.
 */
package com.ralremex.noclipneo.client;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider with a small input at the right side.
 *
 * - Click slider -> adjust
 * - Click input box -> type value
 *
 * While editing:
 * ENTER / NUMPAD ENTER -> apply and close editor
 * ESC -> cancel editor (no apply)
 */
public class DoubleSlider extends AbstractSliderButton {

	private final double min;
	private final double max;
	private final double step;

	private final Supplier<String> label;
	private final DoubleSupplier getter;
	private final DoubleConsumer setter;
	private final Runnable onChanged;

	private boolean typing = false;
	private String typed = "";

	public DoubleSlider (int x, int y, int width, int height,
	                     double min, double max, double step,
	                     Supplier<String> label,
	                     DoubleSupplier getter,
	                     DoubleConsumer setter,
	                     Runnable onChanged) {
		super(x, y, width, height, Component.literal(""), 0.0);
		this.min = min;
		this.max = max;
		// The floor at 1e-9 keeps raw / step in getReal from dividing by zero; a zero or negative
		// step becomes 1e-9.
		this.step = Math.max(1.0e-9, step);

		this.label = label;
		this.getter = getter;
		this.setter = setter;
		this.onChanged = onChanged;

		// The slider position starts from the current setting, so the getter must already return a
		// usable value during construction.
		setFromReal(getter.getAsDouble());
		updateMessage();
	}

	private void setFromReal (double real) {
		real = clamp(real, min, max);
		// Example: min 0, max 10 and real 2.5 give value 0.25; clamping first keeps value within
		// 0..1.
		this.value = (real - min) / (max - min);
	}

	private double getReal () {
		double raw = min + (max - min) * value;
		// Snaps to multiples of step counted from zero: with step 0.5, a raw 3.3 gives round(6.6)
		// = 7, so 3.5, which is then clamped back into range.
		double snapped = Math.round(raw / step) * step;
		return clamp(snapped, min, max);
	}

	private static double clamp (double v, double a, double b) {
		return Math.max(a, Math.min(b, v));
	}

	private void clearTyping () {
		this.typing = false;
		this.typed = "";
		// Dropping focus makes later key presses reach the base class instead of the editor.
		setFocused(false);
		updateMessage();
	}

	@Override
	protected void updateMessage () {
		if (typing) {
			// Three spaces keep the brackets visibly open while nothing has been typed yet.
			String shown = typed.isEmpty() ? "   " : typed;
			setMessage(Component.literal(label.get() + "  [ " + shown + " ]"));
		} else {
			setMessage(Component.literal(label.get()));
		}
	}

	@Override
	protected void applyValue () {
		// Moving the slider while the editor is open discards the unfinished text.
		if (typing) {
			typing = false;
			typed = "";
		}

		double real = getReal();
		setter.accept(real);
		if (onChanged != null) onChanged.run();

		// Resnap to normalize display
		setFromReal(real);
		updateMessage();
	}

	/**
	 * Set displayed/stored value without firing onChanged.
	 */
	public void setRealValueSilently (double real) {
		setFromReal(real);
		updateMessage();
	}

	@Override
	public boolean mouseClicked (double mouseX, double mouseY, int button) {
		// Only the left button can open the editor; other buttons go straight to the base class.
		if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

		if (!isMouseOver(mouseX, mouseY)) {
			// A click elsewhere closes the editor without applying the typed text.
			if (typing) clearTyping();
			return false;
		}

		if (active && visible) {
			// Example: at x 100 and width 200, boxLeft is 248, so clicks from 248 to the right
			// edge start a fresh, empty buffer and are consumed, so the slider does not move.
			int boxLeft = getX() + getWidth() - 50 - 2;
			if (mouseX >= boxLeft) {
				typing = true;
				typed = "";
				setFocused(true);
				updateMessage();
				return true;
			}
		}

		if (typing) clearTyping();
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed (int keyCode, int scanCode, int modifiers) {
		// Keys are handled here only in editing mode while focused; all other keys fall through to
		// the base slider.
		if (typing && isFocused()) {
			if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
				commitTyped();
				return true;
			}
			if (keyCode == InputConstants.KEY_ESCAPE) {
				clearTyping();
				return true;
			}
			if (keyCode == InputConstants.KEY_BACKSPACE) {
				if (!typed.isEmpty()) {
					typed = typed.substring(0, typed.length() - 1);
					updateMessage();
				}
				// Backspace is consumed even on an empty buffer, so it never reaches the base
				// class while editing.
				return true;
			}
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped (char codePoint, int modifiers) {
		if (typing && isFocused()) {
			// Only digits and a dot are accepted, so a minus sign cannot be typed.
			if ((codePoint >= '0' && codePoint <= '9') || codePoint == '.') {
				if (codePoint == '.' && typed.contains(".")) return true; // only one dot
				typed += codePoint;
				updateMessage();
				return true;
			}
			return true; // ignore other characters
		}
		return super.charTyped(codePoint, modifiers);
	}

	private void commitTyped () {
		// Blank text closes the editor without a change; a lone dot fails parseDouble and ends the
		// same way.
		if (typed.isBlank()) {
			clearTyping();
			return;
		}
		double v;
		try {
			v = Double.parseDouble(typed);
		} catch (Exception e) {
			clearTyping();
			return;
		}
		// The typed value is clamped but not snapped to step before the setter gets it.
		v = clamp(v, min, max);
		setter.accept(v);
		if (onChanged != null) onChanged.run();
		setFromReal(v);
		clearTyping();
	}
}
