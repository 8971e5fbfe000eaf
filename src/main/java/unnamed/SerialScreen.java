/*
 * Runs a registration screen with one text field and an OK label, where cursor 0 focuses the field
 * and cursor 1 focuses OK. Pressing newline on OK MD5-hashes both the device IMEI and the typed
 * text to hex and compares them through Hasher.matches. The outcome shows in a MessageBox. On
 * success the hash is written to a record store and the verified flag is set. When that dialog
 * later reports back to handleEvent after a success, the listener receives event 256.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SerialScreen extends TextBar implements ActionListener
{
	private TextBox input;
	private BitmapFont font2;
	private int cursor;
	private ActionListener listener;
	private MessageBox dialog;
	private boolean verified;

	public SerialScreen(Widget parent, ChatController listener, BitmapFont font)
	{
		super(parent, font);
		this.listener = listener;
		font2 = font;
		input = new TextBox(font);
		input.setWidth(innerWidth - 1);
		input.setPosition(innerLeft, 40);
		dialog = new MessageBox(null, listener, font);
	}

	/**
	 * Tries three system properties in turn and returns "" if none gives a value or an exception
	 * escapes. The second property is read only when the first is null or empty. The third is read
	 * only when the result is still null, so an empty string from the second is returned as is.
	 */
	private static String getImei()
	{
		String imei = "";
		
		try 
		{
			try 
			{
				imei = System.getProperty("phone.imei");
			} catch (Exception ignored) 
			{
			}
			if (imei == null || imei.length() == 0) 
			{
				try 
				{
					imei = System.getProperty("com.nokia.IMEI");
				} catch (Exception ignored) 
				{
				}
			}
			if (imei == null) 
			{
				imei = System.getProperty("com.nokia.mid.imei");
			}
			if (imei == null) 
			{
				imei = "";
			}
			return imei;
		} catch (Exception ignored) 
		{
			return "";
		}
	}


	public final void paintContent(Graphics g)
	{
		g.drawLine(left, top + UiConstants.headerHeight, (left + width), top + UiConstants.headerHeight);
		input.draw(g);
		g.setClip(0, 0, width, height);
		font2.drawString(g, innerLeft + 1, 24, "Serial");
		// Centres the OK label, since the shift binds looser than the subtraction; with innerWidth
		// 100, a 2-char label and charWidth 7 the offset is (100 - 14) >> 1 = 43.
		font2.drawString(g, innerLeft + (innerWidth - UiConstants.okLabel.length() * font2.charWidth >> 1), 60, UiConstants.okLabel);
		g.setColor(0xff8000);
		// The orange focus rectangle surrounds the text field when cursor is 0 and the OK label
		// otherwise.
		if (cursor == 0)
		{
			g.drawRect(innerLeft, 40, innerWidth - 1, 15);
			return;
		}
		else
		{
			g.drawRect(innerLeft + (innerWidth - UiConstants.okLabel.length() * font2.charWidth - 2 >> 1), 60, UiConstants.okLabel.length() * 7 + 2, 14);
			return;
		}
	}

	public final void setScroll(int amount)
	{
		input.setScroll(amount);
		return;
	}

	public final void handleKey(char character)
	{
		// The two navigation codes step the cursor back or forward through the two positions and
		// wrap at either end.
		if (character == 0xffff)
		{
			if (cursor > 0)
			{
				cursor = cursor - 1;
			}
			else
			{
				cursor = 1;
			}
		}
		else if (character == 0xfffe)
		{
			if (cursor < 1)
			{
				cursor = cursor + 1;
			}
			else
			{
				cursor = 0;
			}
		}
		else if (character == '\n' && cursor == 1)
		{
			verifySerial();
		}
		else if (character == 'a' && listener != null)
		{
			listener.handleEvent(this, 259);
		}
		// Keys reach the text box only when the field holds focus after the move, so a navigation
		// key that lands on the field is also passed to it.
		input.active = cursor == 0;
		if (input.active)
		{
			input.handleKey(character);
			return;
		}
		return;
	}

	public static String getExpectedKey()
	{
		return Md5Digest.hexDigest(new Md5Digest("1WX1PR1UL1XL0AX".getBytes()).digest());
	}

	// Lưu key vào RMS, cập nhật bản ghi cuối cùng nếu có
	private static void saveSerial(String value)
	{
		String logMessage = "";
		try
		{
			RecordStore store = RecordStore.openRecordStore(UiConstants.vchatMenuName, true);
			logMessage = logMessage + "Open_Pass. ";
			byte[] data = value.getBytes();
			if (store.getNumRecords() > 0)
			{
				// Overwrites the record whose id is one below the next id, the most recently added
				// one, so repeated saves keep a single record.
				store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
				logMessage = logMessage + "SetRec_Pass. ";
			}
			else
			{
				store.addRecord(data, 0, data.length);
				logMessage = logMessage + "AddRec_Pass. ";
			}
			store.closeRecordStore();
			logMessage = logMessage + "thanh cong";
		}
		catch (Exception error)
		{
			logMessage = logMessage + "Save serial error" + ": " + error.getMessage();
			error.printStackTrace();
		}
	}

	// Sinh chuỗi mã hóa IMEI (MD5 → hex) dùng để check khớp
	public static String getEncodedImei()
	{
		Md5Digest md5 = new Md5Digest(getImei().getBytes());
		return Md5Digest.hexDigest(md5.digest());
	}

	// Kiểm tra key nhập vào có đúng không
	private void verifySerial()
	{
		try
		{
			Md5Digest imeiMd5 = new Md5Digest(getImei().getBytes());
			String expectedKey = Md5Digest.hexDigest(imeiMd5.digest());

			Md5Digest inputMd5 = new Md5Digest(input.getText().getBytes());
			String inputKey = Md5Digest.hexDigest(inputMd5.digest());

			// A success both shows the dialog and persists the typed text's hash; a failure only
			// shows the dialog and clears verified.
			if (Hasher.matches(expectedKey, inputKey, true))
			{
				verified = true;
				dialog.show(UiConstants.registerSuccessText, this, 100, 0, 0);
				saveSerial(inputKey);
			}
			else
			{
				verified = false;
				dialog.show(UiConstants.registerFailText, this, 100, 0, 0);
			}
		}
		catch (Exception ignored)
		{
		}
	}

	public final void handleEvent(Object source, int result)
	{
		// Only the result dialog, and only after a successful check, passes event 256 on to the
		// listener.
		if (source == dialog && verified && listener != null)
		{
			listener.handleEvent(this, 256);
		}
	}
}
