/*
 * Displays a title, a body line and a word-wrapped third text under the nick-info header.
 * setContent stores the three strings and rebuilds wrappedLines at once. paintContent draws the
 * title and body in the small font and the wrapped lines in the normal font. Pressing 'a' switches
 * to the contact list screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends TextBar
{
	private String title;
	private String body;
	private String text3;
	private Vector wrappedLines;

	public TextScreen(Widget parent)
	{
		super(parent);
		setText(UiConstants.nickInfoLabel);
		wrappedLines = new Vector();
	}

	public final void setContent(String title, String body, String texts)
	{
		this.title = title;
		this.body = body;
		text3 = texts;
		// Wrapping happens here, not during painting, so the lines are built once per content
		// change; the third text must not be null.
		wrapText();
	}

	public final void paintContent(Graphics g)
	{
		g.setClip(0, 0, this.width, this.height);
		g.setColor(UiConstants.primaryColor);
		g.drawLine(0, innerTop - 1, this.width, innerTop - 1);
		int y = innerTop + 5;
		int x = innerLeft + 5;
		ChatController.smallFont.drawString(g, x, y, title);
		y += ChatController.smallFont.charHeight + 1;
		g.setColor(UiConstants.primaryColor);
		g.drawLine(0, y, this.width, y);
		ChatController.smallFont.drawString(g, x, y, body);
		y += ChatController.smallFont.charHeight + 1;
		g.drawLine(0, y - 1, this.width, y - 1);
		for (int i = 0; i < wrappedLines.size(); i++)
		{
			ChatController.normalFont.drawString(g, x, y, (String) wrappedLines.elementAt(i));
			y += ChatController.normalFont.charHeight;
		}
	}

	public final void handleKey(char key)
	{
		if (key == 'a')
		{
			ChatController.screen = ChatController.contactListScreen;
		}
	}


	// Trả về 1 từ hoặc 1 khoảng trắng
	private String nextChunk(String text, int position)
	{
		int len = text.length();
		if (position >= len)
		{
			return "";
		}
		if (text.charAt(position) == ' ')
		{
			return " ";
		}
		String result = "";
		int maxTextWidth = innerWidth - 10;
		int maxWidth = maxTextWidth / ChatController.normalFont.charWidth;
		for (int i = 0; position + i < len; ++i)
		{
			char c = text.charAt(position + i);
			if (c == ' ' || i >= maxWidth)
			{
				break;
			}
			result = new StringBuffer().append(result).append(c).toString();
		}
		return result;
	}

	// CHÍA HẾT TEXT ĐƯỢC TRUYỀN VÀO THÀNH CÁC DÒNG LƯU TRONG DÃY wrappedLines
	private void wrapText()
	{
		int position = 0;
		String chunk;
		String resultLine = "";
		int count = 0;
		int maxTextWidth = innerWidth - 10;
		int maxChars = maxTextWidth / ChatController.normalFont.charWidth;
		wrappedLines.removeAllElements();
		do
		{
			chunk = nextChunk(text3, position);
			// A line is flushed once the next chunk would push it past maxChars; count includes
			// spaces, and the trim drops the spaces at the line ends.
			if (count + chunk.length() > maxChars)
			{
				count = 0;
				wrappedLines.addElement(resultLine.trim());
				resultLine = "";
			}
			resultLine = new StringBuffer().append(resultLine).append(chunk).toString();
			count += chunk.length();
		}
		while ((position += chunk.length()) < text3.length());
		// The last partial line is kept as built, without trimming.
		if (resultLine.length() > 0)
		{
			wrappedLines.addElement(resultLine);
		}
	}


}
