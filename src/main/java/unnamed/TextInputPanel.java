/*
 * Shows a form with a user name box, a group field, OK and cancel, cycled by focusedPart from 0 to
 * 3. Keys on part 0 go to the text box. Enter on part 1 borrows the shared contact list screen: it
 * becomes this panel's listener, read-only, with category -2. onSelect then copies the picked
 * entry's group into text2 and restores the list's listener and category. Enter on OK or cancel,
 * or 'a' on parts 1 to 3, sends 256 or 259 to the navigator.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *
 * text panel for user input
 *
 */

public final class TextInputPanel extends TextBar implements MenuListener, ActionListener {
	/**
	 * Static, so every instance shares it; each constructor overwrites it with a centring based on
	 * its own font.
	 */
	private static int panelX;
	
	private TextBox input;
	private byte focusedPart;
	private ChatController navigator;
	private MenuListener previous;
	private int savedHeight;
	public String text2;
	private BitmapFont style;
	private int fieldWidth;
	
	public TextInputPanel(Widget parent, ChatController navigator, BitmapFont style) {
		super(parent);
		this.navigator = navigator;
		this.style = style;
		input = new TextBox(this.style);
		// Seventeen characters plus one pixel; e.g. charWidth 6 gives 103, and a 240-pixel screen
		// then gives panelX = 137 >> 1 = 68.
		fieldWidth = this.style.charWidth * 17 + 1;
		panelX = (UiConstants.screenWidth - fieldWidth) >> 1;
		input.setWidth(fieldWidth);
		// The box sits one text row below the label row, matching the y + charHeight used for the
		// focus frame.
		input.setPosition((short) panelX, (short) (UiConstants.headerHeight + 5 + this.style.charHeight));
		
		input.telex = false;
		focusedPart = 0;
		input.active = true;
		text2 = "";
		Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		new MessageBox(null, navigator, this.style);
	}
	
	public final void paintContent(Graphics canvas) {
		super.paintContent(canvas);
		canvas.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
		// draw the header
		canvas.setColor(UiConstants.primaryColor);
		canvas.drawLine(0, UiConstants.headerHeight, UiConstants.screenWidth, UiConstants.headerHeight);
		int y = UiConstants.headerHeight + 5;
		// draw username label
		style.drawString(canvas, panelX, y, UiConstants.usernameLabel);
		// draw username entry
		input.draw(canvas);
		canvas.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
		canvas.setColor(0xff8000);
		if (focusedPart == 0) {
			canvas.drawRect(panelX, (y + style.charHeight), fieldWidth, (style.charHeight + 1));
		}
		// draw group label
		y = y + 2 * (style.charHeight + 2);
		style.drawString(canvas, panelX, y, UiConstants.groupLabel);
		// draw group field
		y = y + (style.charHeight + 2);
		canvas.setColor(UiConstants.primaryColor);
		canvas.drawRect(panelX, y, fieldWidth, style.charHeight + 2);
		// The clip keeps a long group name inside the field frame.
		canvas.setClip(panelX + 1, y, fieldWidth - 1, style.charHeight + 2);
		ChatController.smallFont.drawString(canvas, panelX + 2, y, text2);
		canvas.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
		canvas.setColor(0xff8000);
		if (focusedPart == 1) {
			canvas.drawRect(panelX, y, fieldWidth, (style.charHeight + 2));
		}
		// draw Ok button
		y = y + (style.charHeight << 1);
		int width = style.charWidth * UiConstants.okLabel.length();
		int x = panelX + ((fieldWidth - width) >> 1);
		if (focusedPart == 2) {
			canvas.drawRect(x, y, width, style.charHeight + 2);
		}
		style.drawString(canvas, x, y, UiConstants.okLabel);
		// draw cancel button
		y = y + (style.charHeight + 2);
		width = style.charWidth * UiConstants.cancelLabel.length();
		x = panelX + ((fieldWidth - width) >> 1);
		style.drawString(canvas, x, y, UiConstants.cancelLabel);
		if (focusedPart == 3) {
			canvas.drawRect(x, y, width, style.charHeight + 2);
		}
	}
	
	public final void clear() {
		input.setText("");
		text2 = "";
		focusedPart = 0;
		input.active = true;
	}
	
	public final void paintText(Graphics canvas) {
		super.paintText(canvas);
	}
	
	public final void setScroll(int amount) {
		input.setScroll(amount);
	}
	
	public final void handleKey(char key) {
		if (key == '\uffff') {
			if (focusedPart > 0) {
				--focusedPart;
			} else {
				focusedPart = 3;
			}
			// The text box takes input only while focus is on part 0.
			input.active = focusedPart == 0;
		} else if (key == '\ufffe') {
			if (focusedPart < 3) {
				++focusedPart;
			} else {
				focusedPart = 0;
			}
			input.active = focusedPart == 0;
		} else {
			if (focusedPart == 0) {
				input.handleKey(key);
			} else if (focusedPart == 1 && key == '\n') {
				// Keeps the list's listener and selectedIndex so onSelect can put them back after
				// the pick.
				previous = ChatController.contactListScreen.listener;
				ChatController.contactListScreen.listener = this;
				savedHeight = ChatController.contactListScreen.selectedIndex;
				ChatController.contactListScreen.selectCategory(-2);
				ChatController.contactListScreen.readOnly = true;
				ChatController.screen = ChatController.contactListScreen;
			} else {
				if (key == '\n') {
					if (focusedPart == 2) {
						navigator.handleEvent(this, 256);
					} else if (focusedPart == 3) {
						navigator.handleEvent(this, 259);
					}
				} else if (key == 'a') {
					// On parts 1 to 3 'a' cancels; on part 0 it is passed to the text box instead.
					navigator.handleEvent(this, 259);
				}
			}
		}
	}
	
	public final void onSelect(ContactEntry entry) {
		// The panel becomes the current screen again before the list state is restored.
		ChatController.screen = this;
		// Fills the group field with the picked entry's group, then hands the list back to
		// its previous listener.
		text2 = entry.group;
		ChatController.contactListScreen.listener = previous;
		ChatController.contactListScreen.selectCategory(savedHeight);
	}
	
	public final void handleEvent(Object source, int commandId) {
	}

	public final String getText() {
		return input.getText();
	}
	
	public final void onResult(Object source, Vector result, String action) {
	}
	
}
