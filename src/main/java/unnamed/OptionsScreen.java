package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * screen for editing a shortcut and its phrase
 *
 */

public final class OptionsScreen extends TextBar {

	private ActionListener listener;
	private BitmapFont style;
	private TextBox shortcutField;
	private TextBox phraseField;

	// drawing
	private int labelX;
	private int selectedRow; // shortcut field / phrase field / ok button
	private int rowY;

	public OptionsScreen(Widget parent, ActionListener listener, BitmapFont style) {
		super(parent);
		this.font = ChatController.smallFont;
		this.style = style;
		this.listener = listener;

		// init all children controls
		this.rowY = this.innerTop + 15;
		this.shortcutField = new TextBox(this.style);
		this.phraseField = new TextBox(this.style);
		this.shortcutField.setHeight(16);
		this.shortcutField.setWidth(120);
		// Centres the 120-pixel boxes in the inner width; e.g. innerLeft 1 and innerWidth 200 give
		// labelX 1 + 40 = 41.
		this.labelX = this.innerLeft + ((this.innerWidth - 120) >> 1);
		// Vertical layout from rowY: shortcut label +0, its box +16, phrase label +32, its box
		// +48, OK +70; paintContent repeats these offsets for the highlight frames.
		this.shortcutField.setPosition((short) this.labelX, (short) (this.rowY + 16));
		this.phraseField.setHeight(16);
		this.phraseField.setWidth(120);
		this.phraseField.setPosition((short) this.labelX, (short) (this.rowY + 48));

		// editing
		this.selectedRow = 0;
		this.setText("sửa đổi");
	}

	public final void paintContent(Graphics canvas) {
		super.paintText(canvas);
		canvas.setColor(UiConstants.primaryColor);
		canvas.drawLine(this.left, this.top + UiConstants.headerHeight, this.left + this.width, this.top
			+ UiConstants.headerHeight);
		this.shortcutField.draw(canvas);
		this.phraseField.draw(canvas);
		// draw clipped stuffs
		canvas.setClip(this.innerLeft, this.rowY, this.innerWidth, this.innerHeight);
		// draw all labels
		style.drawString(canvas, this.labelX, this.rowY, "phím tắt");
		style.drawString(canvas, this.labelX, this.rowY + 32, "cụm từ");
		style.drawString(canvas, this.labelX + 50, this.rowY + 70, UiConstants.okLabel);
		canvas.setColor(0xff8000);
		if (this.selectedRow == 0) {
			canvas.drawRect(this.labelX, this.rowY+16, 120, 16);
		} else if (this.selectedRow == 1) {
			canvas.drawRect(this.labelX, this.rowY+48, 120, 16);
		} else {
			// The OK frame starts one pixel left of the label and spans okLabel at the font's
			// fixed character width.
			canvas.drawRect(this.labelX+49, this.rowY+70, UiConstants.okLabel.length() * style.charWidth+1, 16);
		}
	}

	public final void reset() {
		this.selectedRow = 0;
		// Only the shortcut box is marked active here; the phrase box keeps its flag until the
		// next key.
		shortcutField.active = true;
	}

	public final void setValues(String shortcut, String phrase) {
		this.shortcutField.setText(shortcut);
		this.phraseField.setText(phrase);
	}

	public final String getShortcut() {
		return shortcutField.getText();
	}

	public final String getPhrase() {
		return phraseField.getText();
	}
	
	public final void handleKey(char key) {
		// navigate among 3 items
		if (key == '\ufffe') {
			if (this.selectedRow < 2) {
				this.selectedRow++;
			} else {
				this.selectedRow = 0;
			}
		} else if (key == '\uffff') {
			if (this.selectedRow > 0) {
				this.selectedRow--;
			} else {
				this.selectedRow = 2;
			}
		} else if (key == '\n' && this.selectedRow == 2) {
			listener.handleEvent(this, 256);
		} else if (key == 'a') {
			listener.handleEvent(this, 259);
			// The return skips the forwarding below, so 'a' cancels even while a text box is
			// selected and is never typed into it.
			return;
		}

		// Flags are set after navigation on every key, so the highlighted row and the active box
		// stay in step.
		this.shortcutField.active = this.selectedRow == 0;
		this.phraseField.active = this.selectedRow == 1;

		// let input controls handle key
		if (this.selectedRow == 0) {
			this.shortcutField.handleKey(key);
		} else if (this.selectedRow == 1) {
			this.phraseField.handleKey(key);
		}
	}

	/**
	 * Both boxes get the frame time; they are also drawn every frame.
	 */
	public final void setScroll(int amount) {
		this.shortcutField.setScroll(amount);
		this.phraseField.setScroll(amount);
	}
}
