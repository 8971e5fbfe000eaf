/*
 * Shows and edits six settings rows: volume, mute, auto telex, GPRS, WiFi and skin. selectedRow
 * runs 0 to 5 in that order. The values live in public static fields that other code reads. The
 * constructor sets defaults, overrides them from the last record in a record store, and then
 * applies the chosen theme. Pressing 'a' writes the values back and returns to the screen that
 * activate replaced. Changing the skin reloads the background and logo images and copies this
 * index's colours from the UiConstants arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SettingsScreen extends TextBar
{
	private Image uncheckedIcon;
	private Image checkedIcon;
	private Image offIcon;
	private Image onIcon;
	private BitmapFont font3;
	public static int volumeLevel;
	public static boolean soundOff;
	public static boolean autoTelex;
	public static boolean gprs;
	public static int colorIndex;
	private static int[] themeIconIds;
	private static int[] themeImageIds;
	private int selectedRow;
	private Drawable previousScreen;

	/**
	 * autoTelex defaults to true here because the constructor does not set it before loading.
	 */
	static
	{
		autoTelex = true;
	}

	public SettingsScreen(Widget parent, BitmapFont font)
	{
		super(parent, font);
		setText(UiConstants.setupLabel);
		uncheckedIcon = ImageLoader.load(4);
		checkedIcon = ImageLoader.load(5);
		offIcon = ImageLoader.load(6);
		onIcon = ImageLoader.load(7);
		font3 = ChatController.normalFont;
		selectedRow = 0;
		volumeLevel = 5;
		gprs = true;
		colorIndex = 0;
		// Loading comes after the defaults so stored values replace them; if nothing can be read,
		// the defaults of volume 5, GPRS on and theme 0 stay.
		loadSettings();
		// Image ids for the backgrounds and logos of themes 0 to 3, indexed by colorIndex
		// alongside the UiConstants colour arrays.
		themeIconIds = new int[4];
		themeIconIds[0] = 15;
		themeIconIds[1] = 16;
		themeIconIds[2] = 17;
		themeIconIds[3] = 18;
		themeImageIds = new int[4];
		themeImageIds[0] = 19;
		themeImageIds[1] = 20;
		themeImageIds[2] = 21;
		themeImageIds[3] = 22;
		TextBar.background = ImageLoader.load(themeIconIds[colorIndex]);
		UiConstants.primaryColor = UiConstants.themeColors[colorIndex];
		UiConstants.logoImage = ImageLoader.load(themeImageIds[colorIndex]);
		UiConstants.activeTheme = UiConstants.textColors[colorIndex];
		UiConstants.activeLayout = UiConstants.highlightColors[colorIndex];
	}

	// Nạp cài đặt vào các thuộc tính
	private static void loadSettings()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(UiConstants.vchatCgfName, true);
			// The newest record is taken as the one with id one below the next id; on an empty
			// store getRecord throws and the catch leaves the fields unchanged.
			int recordId = store.getNextRecordID() - 1;
			byte[] data;
			try
			{
				data = store.getRecord(recordId);
			}
			finally
			{
				store.closeRecordStore();
			}
			soundOff = data[0] == 1;
			volumeLevel = data[1];
			autoTelex = data[2] == 1;
			gprs = data[3] == 1;
			// Byte 4 holds the theme, and records shorter than five bytes keep the current
			// colorIndex.
			if (data.length >= 5)
			{
				colorIndex = data[4];
			}
		}
		catch (Exception ignored)
		{
		}
	}

	// Lưu cài đặt vào RMS (ghi đè bản ghi gần nhất hoặc thêm mới)
	private static void saveSettings()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(UiConstants.vchatCgfName, true);
			// Record layout: byte 0 mute, 1 volume (0 to 10), 2 auto telex, 3 GPRS, 4 theme index;
			// the rest stay zero.
			byte[] data = new byte[10];
			data[0] = (byte) (soundOff ? 1 : 0);
			data[1] = (byte) volumeLevel;
			data[2] = (byte) (autoTelex ? 1 : 0);
			data[3] = (byte) (gprs ? 1 : 0);
			data[4] = (byte) colorIndex;
			if (store.getNumRecords() > 0)
			{
				store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	// Vẽ thanh âm lượng (10 thanh tăng dần)
	private static void drawVolumeBar(Graphics g, int startX, int startY)
	{
		// Bar i sits 8 px right of the previous one and starts 3 px higher, so its height is 10 +
		// 3i: 10 px for the first, 37 px for the tenth. Bars below volumeLevel are filled and the
		// rest are outlined, so level 5 fills five bars.
		int xOffset = 0;
		int topY = 30;
		g.setColor(0xaa00);
		for (int i = 0; i < 10; i++)
		{
			if (i < volumeLevel)
			{
				g.fillRect(startX + xOffset, startY + topY, 5, 40 - topY);
			}
			else
			{
				g.drawRect(startX + xOffset, startY + topY, 5, 40 - topY);
			}
			xOffset += 8;
			topY -= 3;
		}
	}

	public final void draw(Graphics g)
	{
		super.draw(g);
		paintContent(g);
	}

	public final void paintContent(Graphics g)
	{
		super.paintContent(g);
		g.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
		g.setColor(UiConstants.primaryColor);
		g.drawLine(0, innerTop - 1, width, innerTop - 1);
		int y = innerTop + 5;
		int x = 10;
		font3.drawString(g, x, y, UiConstants.volumeLabel);
		y += font3.charHeight + 2;
		drawVolumeBar(g, 30, y);
		if (selectedRow == 0)
		{
			g.setColor(0xff8000);
			g.drawRect(28, y - 2, 80, 42);
		}
		y += 44;
		Image icon = soundOff ? checkedIcon : uncheckedIcon;
		// Vertically centres the icon on the text row; both check icons are assumed to share
		// checkedIcon's height.
		g.drawImage(icon, x, y + (font3.charHeight - checkedIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		font3.drawString(g, x + 16, y, UiConstants.muteLabel);
		if (selectedRow == 1)
		{
			g.setColor(0xff8000);
			g.drawRect(8, y - 1, UiConstants.muteLabel.length() * font3.charWidth + 20, font3.charHeight + 1);
		}
		y += font3.charHeight + 2;
		g.setColor(0);
		g.drawLine(innerLeft, y, innerWidth, y);
		y += 5;
		icon = autoTelex ? checkedIcon : uncheckedIcon;
		g.drawImage(icon, x, y + (font3.charHeight - checkedIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		font3.drawString(g, x + 16, y, UiConstants.autoIMEText);
		if (selectedRow == 2)
		{
			g.setColor(0xff8000);
			g.drawRect(8, y - 1, UiConstants.autoIMEText.length() * font3.charWidth + 20, font3.charHeight + 1);
		}
		y += font3.charHeight + 2;
		g.setColor(0);
		g.drawLine(innerLeft, y, innerWidth, y);
		y += 5;
		// GPRS and WiFi both show the single gprs flag, so exactly one of them gets the on icon.
		g.drawImage(gprs ? onIcon : offIcon, x, y + (font3.charHeight - offIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		font3.drawString(g, x + 16, y, UiConstants.gprsLabel);
		if (selectedRow == 3)
		{
			g.setColor(0xff8000);
			g.drawRect(8, y - 1, UiConstants.gprsLabel.length() * font3.charWidth + 20, font3.charHeight + 2);
		}
		x += font3.charWidth * UiConstants.gprsLabel.length() + 40;
		g.drawImage(!gprs ? onIcon : offIcon, x, y + (font3.charHeight - offIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		font3.drawString(g, x + 16, y, UiConstants.wifiLabel);
		if (selectedRow == 4)
		{
			g.setColor(0xff8000);
			g.drawRect(x - 2, y - 1, UiConstants.wifiLabel.length() * font3.charWidth + 20, font3.charHeight + 2);
		}
		y += 2 + font3.charHeight;
		g.setColor(0);
		g.drawLine(innerLeft, y, innerWidth, y);
		y += 2;
		x = 10;
		font3.drawString(g, x, y, UiConstants.skinLabel);
		if (selectedRow == 5)
		{
			g.setColor(0xff8000);
			g.drawRect(x - 2, y, UiConstants.skinLabel.length() * font3.charWidth + 10 + 60, font3.charHeight);
		}
		x += UiConstants.skinLabel.length() * font3.charWidth + 5;
		// Each swatch takes 15 px; the current theme gets a double outline around its 5 px colour
		// square.
		int swatchY = y + (font3.charHeight - 10 >> 1);
		for (int i = 0; i < UiConstants.themeColors.length; i++)
		{
			if (i == colorIndex)
			{
				g.setColor(0x7070a0);
				g.drawRect(x, swatchY, 10, 10);
				g.drawRect(x + 1, swatchY + 1, 8, 8);
			}
			g.setColor(UiConstants.themeColors[i]);
			g.fillRect(x + 3, swatchY + 3, 5, 5);
			x += 15;
		}
	}

	public final void activate()
	{
		// Keeps the screen being replaced so that 'a' can return to it later.
		previousScreen = ChatController.screen;
		ChatController.screen = this;
	}

	// Quay lại màn hình trước đó nếu có
	private void restorePrevious()
	{
		if (previousScreen == null)
		{
			return;
		}
		ChatController.screen = previousScreen;
	}

	public final void handleKey(char key)
	{
		// After saving, the key still falls through to the checks below; on the skin row this
		// re-applies the current theme.
		if (key == 'a')
		{
			saveSettings();
			restorePrevious();
		}

		if (key == 0xffff)
		{
			if (selectedRow > 0)
			{
				selectedRow--;
			}
			else
			{
				selectedRow = 5;
			}
		}
		else if (key == 0xfffe)
		{
			if (selectedRow >= 5)
			{
				selectedRow = 0;
			}
			else
			{
				selectedRow++;
			}
		}
		else if (key == '\n')
		{
			if (selectedRow == 4)
			{
				gprs = false;
			}
			else if (selectedRow == 3)
			{
				gprs = true;
			}
			else if (selectedRow == 2)
			{
				autoTelex = !autoTelex;
			}
			else if (selectedRow == 1)
			{
				soundOff = !soundOff;
			}
		}
		else if (selectedRow == 0)
		{
			// Volume steps by one with the two side codes and stops at 0 and 10 instead of
			// wrapping.
			if (key == 0xfffd && volumeLevel > 0)
			{
				volumeLevel--;
			}
			else if (key == 0xfffc && volumeLevel < 10)
			{
				volumeLevel++;
			}
		}
		else if (selectedRow == 5)
		{
			// The theme index wraps round the themeColors length. Every key that reaches this
			// branch reapplies the theme, even when the index is unchanged.
			if (key == 0xfffd)
			{
				if (colorIndex > 0)
				{
					colorIndex--;
				}
				else
				{
					colorIndex = UiConstants.themeColors.length - 1;
				}
			}
			else if (key == 0xfffc)
			{
				if (colorIndex < UiConstants.themeColors.length - 1)
				{
					colorIndex++;
				}
				else
				{
					colorIndex = 0;
				}
			}
			UiConstants.primaryColor = UiConstants.themeColors[colorIndex];
			TextBar.background = ImageLoader.load(themeIconIds[colorIndex]);
			UiConstants.logoImage = ImageLoader.load(themeImageIds[colorIndex]);
			UiConstants.activeTheme = UiConstants.textColors[colorIndex];
			UiConstants.activeLayout = UiConstants.highlightColors[colorIndex];
		}
	}
}
