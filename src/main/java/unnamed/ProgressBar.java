/*
 * Draws a bar along one axis as mirrored pairs of lines in frameColors, with length fillSize and
 * offset value * step from the start. recalculate runs on setProgress and setRange. It sets
 * fillSize to the progress/range share of the length and step to the free pixels per remaining
 * unit, in 1/1024 pixel fixed point. setValue, moveBy and fillRemaining only move value, which
 * sets the drawn position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 *
 * progress indication, or scroll bar
 *
 */

public final class ProgressBar extends Widget {

	private int range = 0; // total
	public int value = 0; // position
	private byte orientation; // 0: horizontal, 1: vertical

	// to draw
	private short fillSize = 0;
	private int step = 0; // positional
	public int progress = 0;
	public int remaining = 0;

	public ProgressBar(Widget parent, byte orientation) {
		this.borderWidth = 0;
		this.orientation = orientation;
		updateInnerBounds();
	}

	public final void setProgress(int position) {
		if (position == progress)
			return;

		progress = position;
		recalculate();
	}

	private void recalculate() {
		// recalculate some params

		remaining = range - progress;
		// When range is 0 and progress is 0 or more, remaining ends at 0 and the early return
		// avoids the division by range below.
		if (remaining < 0)
			remaining = 0;

		// no remaining pixel, immediately fill
		if (remaining == 0) {
			step = 0;
			if (orientation == 1)
				fillSize = height;
			else
				fillSize = width;
			return;
		}

		// position remaining
		int temp = (progress << 10) / range;
		if (orientation == 0) {
			if (progress >= range) { // xong
				fillSize = width;
				step = 0;
			} else {
				fillSize = (short) ((temp * width) >> 10);
			}
			step = ((width - fillSize) << 10) / remaining;
		} else {
			if (progress >= range) { // xong
				fillSize = height;
				step = 0;
				return;
			} else {
				fillSize = (short) ((temp * height) >> 10);
			}
			step = ((height - fillSize) << 10) / remaining;
		}
	}

	public final void setRange(int maximum) {
		range = maximum;
		recalculate();
	}

	public final void setValue(int position) {
		// Accepts 0 through range inclusive, while moveBy stops at range - 1.
		if (position >= 0 && position <= range)
			value = position;
	}

	public final int moveBy(int ddiff) {
		int tmp = value + ddiff;
		// A move outside [0, range) is dropped, and the unchanged value is returned.
		if (tmp >= 0 && tmp < range)
			value = tmp;
		return value;
	}

	public final void fillRemaining() {
		// Setting value to remaining puts the bar at the far end, since remaining * step spans the
		// free pixels.
		value = remaining;
	}

	/** draw content */
	public final void paintContent(Graphics canvas) {
		// offset = value * step, in 1/1024 pixel units
		if (orientation == 0) {
			int offset = value * step >> 10;
			int x = left + offset;

			for (int i = 0; i < UiConstants.frameColors.length; ++i) {
				canvas.setColor(UiConstants.frameColors[i]);
				// Lines at top + i and top + 5 - i mirror the colour bands about the bar's centre
				// line.
				canvas.drawLine(x, top + i, x + fillSize, top + i);
				canvas.drawLine(x, top + 5 - i, x + fillSize, top + 5 - i);
			}

		} else {
			int offset = value * step >> 10;
			int y = top + offset;

			for (int i = 0; i < UiConstants.frameColors.length; ++i) {
				canvas.setColor(UiConstants.frameColors[i]);
				canvas.drawLine(left + i, y, left + i, y + fillSize);
				canvas.drawLine(left + 5 - i, y, left + 5 - i, y + fillSize);
			}
		}
	}
}
