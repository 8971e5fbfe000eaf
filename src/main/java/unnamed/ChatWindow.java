/*
 * Shows a chat screen that holds several conversations, each a ChatRoom in the conversations
 * vector, with one of them current. Text sent or received goes through receiveMessage, which
 * splits it into ChatLine rows with a sender prefix and emoticon markers, then updates the
 * scrollbar range. draw paints the header, the message rows starting at the scrollbar's value, the
 * status icons, the input box, and the emoticon picker or option list when open. handleKey routes
 * each key to the option list first, then to the picker, then by the focused area in mode; picks
 * from the option list come back through handleEvent. switchConversation and handleEvent save the
 * shared scrollbar and input box state into each room and restore it from the next one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Registers itself as the option list's listener, so menu picks arrive in handleEvent.
 */
public final class ChatWindow extends TextBar implements ActionListener {
    private boolean menuOpen;               // whether the option list is shown.
    private OptionList optionList;
    /**
     * Cached from smallFont. Text is drawn with textFont, but layout and drawMessages still step x
     * by these values.
     */
    private int glyphWidth;
    private int glyphHeight;
    /**
     * Category passed to selectCategory when the close or nick list options leave this screen.
     */
    public int listView;
    /**
     * Cycles through 0..2 on fire at status icon 4; it picks sprite frame 2, 3 or 4 and is passed
     * to input.setInputMode.
     */
    private int faceFrame;
    private ChatController controller;
    private ProgressBar scrollbar;
    private BitmapFont textFont;
    private int unreadTimer;                     // blink timer for the unread-message icon; -1 keeps it shown.
    public Image unreadIcon;          // icon shown while a conversation has unread messages.
    private Sprite emoteSprite;
    /**
     * Last status icon focused (2-5); focus returns here when leaving the input line upward or the
     * message list downward.
     */
    private int baseMode = 2;
    private boolean telex;
    /**
     * Conference option entry; it is enabled each time the menu opens, only if the current room is
     * a conference.
     */
    private ItemRecord nextEntry;
    /**
     * Buzz cooldown: set to 15000 when a buzz is sent and counted down by setScroll; another buzz
     * is allowed only once it is at or below zero.
     */
    private int bump = 0;
    /**
     * Outputs that nextChunk and findSmiley set as a side effect; receiveMessage reads them right
     * after each nextChunk call.
     */
    private boolean isEmote;
    private char emoteChar;
    /**
     * A chunk equal to this string makes receiveMessage end the current row and start a new one
     * without a prefix.
     */
    public static String tab = "\r";
    private TextBox input;
    private int mode;                        // focused area: 0 header, 1 message list, 2-5 status icons, 6 input line.
    public Vector conversations;
    /**
     * Index in conversations of the room shown; openChat, switchConversation and the close action
     * keep it in step with current.
     */
    private int chatIndex;
    public ChatRoom current;
    private int indexShown;                  // index of the first visible message line.
    private int listHeight;                   // height of the chat message area.
    public static Image emoteSheet;   // actual smiley sprite graphic.
    private Image faceSheet;                 // graphic for the status bar icons.
    private byte emoteCursor = 0;    // current emoticon selected.
    private boolean emoteOpen = false;  // whether the emoticon selection window was opened.
    public String userName;
    /**
     * Entry i is the text code for cell i of emoteSheet, at column i/6 and row i%6, the layout
     * used by drawMessages and the picker; 54 entries fill 9 columns of 6. Empty entries are cells
     * with no text code, so picking them inserts nothing.
     */
    private static String[] emoteStrings = {":)", ":(", ";)", "", ";;)", "", ":-/", "", ":\">", "", ":-*", "=((", "", "", ":->", "", "", "", ">:)", ":((", ":))", ":|", "/:)", "=))", "", "", "=;", "", "8-|", "", ":-&", ":-$", "[-(", "", "8-}", "", "(:|", "", ":-?", "", "", "", "@-)", "", "", ":-<", "", "<):)", ":)]", "", "", "", "", "8->"};
    /**
     * Alternate forms with a nose; snapchars gives the emoteSheet cell each one maps to.
     */
    private static String[] snaps = {":-)", ":-(", ";-)", ""};
    private static char[] snapchars = {0, 1, 2, 0};

    /**
     * Builds the layout from the screen size and font: message area, scrollbar at its right edge,
     * input box at the bottom, and the option list at the top right.
     */
    public ChatWindow(Widget parent, BitmapFont textFont, ChatController controller) {
        super(parent, null);
        font = ChatController.smallFont;
        this.textFont = textFont;
        this.glyphWidth = ChatController.smallFont.charWidth;
        this.glyphHeight = ChatController.smallFont.charHeight;
        unreadTimer = 0;
        conversations = new Vector();
        chatIndex = 0;
        mode = 1;
        // Leaves room for the header, a 2-pixel border and the status row (18 + glyphHeight + 4)
        // below the list.
        listHeight = height - UiConstants.headerHeight - 2 - (18 + glyphHeight + 4);
        this.controller = controller;
        faceSheet = ImageLoader.load(3);
        emoteSprite = new Sprite(faceSheet, 15, 16);
        unreadIcon = ImageLoader.load(10);
        emoteSheet = ImageLoader.load(2);
        scrollbar = new ProgressBar(parent, (byte) 1);
        scrollbar.setPosition((short) (innerLeft + innerWidth - 5), (short) (innerTop + 1));
        scrollbar.setSize((short) 5, (short) (listHeight - 1));
        // Passes the number of text rows that fit the list, e.g. listHeight 120 with glyphHeight
        // 10 gives 12.
        scrollbar.setProgress(listHeight / glyphHeight);
        input = new TextBox(this.textFont);
        input.setPosition(innerLeft, height - (glyphHeight + 3));
        input.setWidth(innerWidth - 1);
        input.setHeight(glyphHeight + 2);
        input.autoReplace = true;
        input.replacements = VocabularyListScreen.entries;
        // Copies the input box's starting telex flag so the status icon shows the box's real
        // state.
        telex = input.telex;
        // Sized to 16 glyphs plus 5 pixels wide and to seven rows of glyphHeight + 2, one row for
        // each item added below.
        optionList = new OptionList(this, this, this.textFont, (short) (width - ((glyphWidth * 16) + 5)), (short) 2, (short) ((glyphWidth * 16) + 5), (short) ((glyphHeight + 2) * 7 + 5));
        // The second argument is the action code that the option list hands back to handleEvent.
        optionList.addItem(UiConstants.sendLabel, (short) 9);
        optionList.addItem(UiConstants.nextUserLabel, (short) 3);
        optionList.addItem(UiConstants.previousUserLabel, (short) 4);
        nextEntry = optionList.addItem(UiConstants.conferenceLabel, (short) 5);
        optionList.addItem(UiConstants.dictionaryLabel, (short) 6);
        optionList.addItem(UiConstants.closeLabel, (short) 1);
        optionList.addItem(UiConstants.nickListTitle, (short) 2);
    }

    public final void setTelex(boolean telex) {
        this.telex = telex;
        input.telex = telex;
    }

    /**
     * Besides reporting, plays the message sound once for each room that became unread, using
     * alerted so it does not repeat. It mutes the sound player while anything is unread and
     * unmutes it when nothing is.
     */
    public final boolean hasUnread() {
        boolean unread = false;
        int i = 0;

        while (i < conversations.size()) {
            ChatRoom room;

            if ((room = (ChatRoom) conversations.elementAt(i)).unread) {
                if (!room.alerted) {
                    SoundPlayer.setMuted(true);
                    SoundPlayer.playMessage();
                    room.alerted = true;
                }

                unread = true;
            }

            ++i;
        }
        if (unread) {
            return true;
        } else {
            SoundPlayer.setMuted(false);
            return false;
        }
    }

    public final void openChat(String name, String title, int status) {
        openChat(name, title, status, false);
    }

    /**
     * An unknown name adds a new room, which becomes current. A known name only switches to it:
     * its status and conference flags stay as they were, and the header shows the title passed in
     * rather than the room's stored title.
     */
    public final void openChat(String name, String title, int status, boolean conference) {
        int index;

        if ((index = indexOfConversation(name)) < 0) {
            ChatRoom chatRoom = new ChatRoom(name);
            chatRoom.conference = conference;
            chatRoom.status = status;
            chatRoom.title = title;
            conversations.addElement(chatRoom);
            chatIndex = conversations.size() - 1;
            current = chatRoom;
            if (conversations.size() == 1) {
                current = chatRoom;
            }
            setText(current.title);
        } else {
            chatIndex = index;
            current = (ChatRoom) conversations.elementAt(chatIndex);
            setText(title);
        }
    }

    /**
     * The icon shows in the second half of each 1500-unit cycle, e.g. timer 2000 gives 500
     * (hidden) and 2300 gives 800 (shown). Once the timer passes 6000 while shown, it is pinned at
     * -1, so the icon stays on and setScroll stops advancing it. hasUnread runs only when the
     * blink condition passes, so its sound and mute handling follows the same timing.
     */
    private void drawUnreadIcon(Graphics graphics) {
        if ((unreadTimer == -1 || unreadTimer % 1500 > 750) && hasUnread()) {
            graphics.drawImage(unreadIcon, left + 40, top, Graphics.TOP | Graphics.LEFT);
            if (unreadTimer > 6000) {
                unreadTimer = -1;
            }
        }
    }

    /**
     * Painting order matters: content first, then the unread icon and the orange focus frame, and
     * the option list last so it covers everything else.
     */
    public final void draw(Graphics surface) {
        paintBackground(surface);
        paintText(surface);
        paintContent(surface);
        scrollbar.draw(surface);
        clipToBounds(surface);
        drawUnreadIcon(surface);
        surface.setColor(0xff8000);
        int clipperX = left + 1;
        int clipperWidth = width - 2;
        if (mode == 0) {
            surface.drawRect(clipperX - 1, top, clipperWidth + 1, UiConstants.headerHeight);
        } else if (mode == 1) {
            surface.drawRect(clipperX - 1, top + UiConstants.headerHeight + 1, clipperWidth + 1, listHeight);
        } else if (mode == 6) {
            surface.drawRect(clipperX, top + height - 1 - (glyphHeight + 2), clipperWidth - 1, glyphHeight + 2);
        } else {
            // The status icons start 15 pixels in and are 15 apart, matching drawStatusBar; mode 2
            // frames the first icon and mode 5 the fourth.
            surface.drawRect(clipperX + 15 + ((mode - 2) * 15), top + height - 1 - (18 + textFont.charHeight + 4) + 2, 15, 16);
        }
        if (menuOpen) {
            optionList.draw(surface);
        }
    }

    /**
     * Draws the switch arrows in blue when there is another conversation to switch to, grey
     * otherwise.
     */
    public final void paintText(Graphics graphics) {
        super.paintText(graphics);
        if (conversations.size() > 1) {
            graphics.setColor(0x4080);
        } else {
            graphics.setColor(0xa0a0a0);
        }
        int _x;
        // Top of the 10-pixel-high arrows, centered in the header; e.g. headerHeight 20 gives top
        // + 5.
        _x = (UiConstants.headerHeight - 10 >> 1) + top;
        graphics.fillTriangle(left + 5, _x + 5, left + 10, _x, left + 10, _x + 10);
        graphics.fillTriangle(left + width - 5, _x + 5, left + width - 10, _x, left + width - 10, _x + 10);
        graphics.drawLine(0, UiConstants.headerHeight, width, UiConstants.headerHeight);
    }

    /**
     * Paints four icons 15 pixels apart: frames 0 and 1, the face frame (2 + faceFrame % 3), and 5
     * or 6 for the telex flag. It then shows the network traffic.
     */
    private void drawStatusBar(Graphics g) {
        int baseX = left + 1 + 15;
        int baseY = top + height - 1 - (18 + glyphHeight + 2);

        emoteSprite.setFrame(0);
        emoteSprite.setPosition(baseX, baseY);
        emoteSprite.paint(g);
        baseX += 15;

        emoteSprite.setFrame(1);
        emoteSprite.setPosition(baseX, baseY);
        emoteSprite.paint(g);
        baseX += 15;

        emoteSprite.setFrame(2 + faceFrame % 3);
        emoteSprite.setPosition(baseX, baseY);
        emoteSprite.paint(g);
        baseX += 15;

        emoteSprite.setFrame(telex ? 5 : 6);
        emoteSprite.setPosition(baseX, baseY);
        emoteSprite.paint(g);
        // Total bytes in and out in whole kilobytes, e.g. 3000 bytes shows as 2.
        int mem = (Transport.bytesIn + Transport.bytesOut) / 1024;
        Integer.toString(mem);
        textFont.drawString(g, left + width - 100, top + height - 1 - (18 + glyphHeight + 3), "@: " + mem + "");
    }

    public final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
        if (current != null) {

            // Viewing the current room clears its unread flag, but only while connected.
            if (ChatController.connected) {
                current.unread = false;
            }
            drawMessages(graphics, current.lines);
        }
        // drawMessages leaves the clip narrowed to the list or an emoticon cell, so the clip is
        // widened again before the status row and input box are drawn.
        graphics.setClip(left, top, width + 1, height);
        drawStatusBar(graphics);
        input.draw(graphics);
        graphics.setClip(left, top, width + 1, height);
        graphics.setColor(UiConstants.primaryColor);
        graphics.drawRect(innerLeft - 1, innerTop, innerWidth + 1, listHeight);
        if (emoteOpen) {
            drawSmileyPicker(graphics);
        }
    }

    /**
     * Draws rows from the scrollbar's value downward and stops a little past the list bottom. Each
     * row may start with a sender name: prefixLength gives its length, and a negative value (own
     * message) selects smallFont while a positive one selects selectedFont.
     */
    private void drawMessages(Graphics g, Vector messages) {
        int x;
        int y;
        int ix;

        y = innerTop;
        g.setClip(left + 1, y, innerWidth - 5, listHeight - 1);
        g.setColor(0xffffff);
        g.fillRect(left + 1, y, innerWidth - 5, listHeight - 1);

        ix = left + 1;
        x = ix;

        indexShown = scrollbar.value;
        for (int i = indexShown; i < messages.size(); ++i) {
            ChatLine message;
            int prefixLength;

            message = (ChatLine) messages.elementAt(i);
            prefixLength = message.prefixLength;
            if (prefixLength < 0) {
                prefixLength = -prefixLength;
            }
            if (message.prefixLength != 0) {
                if (message.prefixLength < 0) {
                    ChatController.smallFont.drawString(g, x, y, message.text.substring(0, prefixLength) + ":");
                } else {
                    ChatController.selectedFont.drawString(g, x, y, message.text.substring(0, prefixLength) + ":");
                }
                // The text after the name starts prefixLength glyphs plus 5 pixels further right,
                // and character drawing skips the name.
                x += (prefixLength * glyphWidth) + 5;
            }
            ix = prefixLength;
            for (int cx = ix; cx < message.text.length(); ++cx) {
                char c2;

                // a 2 marks an emoticon; the next char is its index in the emoticon sheet.
                if ((c2 = message.text.charAt(cx)) == 2) {
                    char c;

                    c = message.text.charAt(++cx);
                    // The clip shows one 15x15 cell. Near the list bottom its height shrinks by
                    // however far the cell would overflow.
                    if (y + 16 < innerTop + listHeight) {
                        g.setClip(x + 1, y + 1, 15, 15);
                    } else {
                        g.setClip(x + 1, y + 1, 15, 15 - ((y + 16) - (innerTop + listHeight)));
                    }
                    // Shifts the whole sheet so the wanted cell lands under the clip, e.g. c = 8
                    // gives column 1 and row 2, so the image is drawn at x - 16, y - 32.
                    g.drawImage(emoteSheet, x - ((c / 6) * 16), y - ((c % 6) * 16), Graphics.TOP | Graphics.LEFT);
                    g.setClip(innerLeft, innerTop, innerWidth - 5, listHeight);
                    x += 15;
                } else {
                    textFont.drawChar(g, x, y, c2);
                    x += glyphWidth;
                }
            }
            y += glyphHeight;
            x = ix = left + 1;
            if (y > innerTop + listHeight + 5) {
                return;
            }
        }
    }

    /**
     * Centers the emoticon sheet and draws a 16-pixel grid: 7 horizontal and 10 vertical lines
     * give 6 rows by 9 columns. Three nested rectangles make a thick frame around the cursor cell
     * at column emoteCursor/6, row emoteCursor%6.
     */
    private void drawSmileyPicker(Graphics graphics) {
        int x1 = (width - emoteSheet.getWidth()) >> 1;
        int y1 = (height - emoteSheet.getHeight()) >> 1;
        graphics.drawImage(emoteSheet, left + x1, top + y1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xa0a000);

        int lx = x1;
        int ly = y1;

        for (int i = 0; i < 7; ++i) {
            graphics.drawLine(left + lx, top + ly, left + lx + emoteSheet.getWidth() - 1, top + ly);
            ly += 16;
        }
        for (int i = 0; i < 10; ++i) {
            graphics.drawLine(left + lx, top + y1, left + lx, top + y1 + emoteSheet.getHeight() - 1);
            lx += 16;
        }

        graphics.setColor(0x4080);
        graphics.drawRect(left + x1 + ((emoteCursor / 6) * 16) - 1, top + y1 + ((emoteCursor % 6) * 16) - 1, 18, 18);
        graphics.drawRect(left + x1 + ((emoteCursor / 6) * 16), top + y1 + ((emoteCursor % 6) * 16), 16, 16);
        graphics.drawRect(left + x1 + ((emoteCursor / 6) * 16) + 1, top + y1 + ((emoteCursor % 6) * 16) + 1, 14, 14);
    }

    /**
     * Takes the elapsed amount, forwards it to the input box, counts down the buzz cooldown and
     * advances the blink timer unless the timer is pinned at -1.
     */
    public final void setScroll(int amount) {
        input.setScroll(amount);
        if (bump >= 0) {
            bump -= amount;
        }
        if (unreadTimer != -1) {
            unreadTimer += amount;
        }
    }

    // keys: '\uffff' up, '\ufffe' down, '\ufffd' left, '\ufffc' right, '\n' fire,
    // '\u00ff' opens the option list, 'a' goes back.
    public final void handleKey(char navOp) {
        // While the menu is open it takes every key, and the input box's active flag is left as it
        // was.
        if (menuOpen) {
            optionList.handleKey(navOp);
            return;
        }
        if (emoteOpen) {
            // Up and down move within a column of 6, wrapping from row 5 to 0 and back. Left and
            // right move by 6 across 9 columns and wrap by 48, e.g. cursor 50 (column 8, row 2)
            // moving right becomes 2.
            if (navOp == '\ufffe') {
                if (emoteCursor % 6 < 5) {
                    ++emoteCursor;
                } else {
                    emoteCursor -= 5;
                }
            } else if (navOp == '\uffff') {
                if (emoteCursor % 6 > 0) {
                    --emoteCursor;
                } else {
                    emoteCursor += 5;
                }
            } else if (navOp == '\ufffc') {
                if (emoteCursor / 6 < 8) {
                    emoteCursor += 6;
                } else {
                    emoteCursor -= 48;
                }
            } else if (navOp == '\ufffd') {
                if (emoteCursor / 6 > 0) {
                    emoteCursor -= 6;
                } else {
                    emoteCursor += 48;
                }
            } else if (navOp == '\n') {
                emoteOpen = false;
                input.text.insert(input.cursor, emoteStrings[emoteCursor]);
                input.setCursor(input.cursor + emoteStrings[emoteCursor].length());
                mode = 6;
            } else if (navOp == 'a') {
                emoteOpen = false;
            }
        } else if (navOp == '\u00ff') {
            nextEntry.enabled = current.conference;
            menuOpen = true;
        } else if (mode >= 2 && mode <= 5 && navOp != 'a') {
            if (navOp == '\uffff') {
                mode = 1;
            } else if (navOp == '\ufffe') {
                mode = 6;
            } else if (navOp == '\ufffd') {
                if (mode == 2) {
                    mode = 5;
                } else {
                    --mode;
                }
                baseMode = mode;
            } else if (navOp == '\ufffc') {
                if (mode >= 5) {
                    mode = 2;
                } else {
                    ++mode;
                }
                baseMode = mode;
            } else if (navOp == '\n') {
                if (mode == 2) {
                    emoteOpen = true;
                } else if (mode == 5) {
                    telex = !telex;
                    input.telex = telex;
                } else if (mode == 3 && bump <= 0) {
                    bump = 15000;
                    receiveMessage(current.name, userName, "BUZZ!!!", current.conference);
                    if (controller != null) {
                        controller.sendMessage(current.name, "<ding>", current.conference);
                    }
                } else if (mode == 4) {
                    input.setInputMode(faceFrame = (faceFrame + 1) % 3);
                }
            }
        } else if (navOp == 'a' && !emoteOpen) {
            ChatController.contactListScreen.selectCategory(-3);
            controller.handleEvent(this, 259);
        } else if (mode == 6) {
            if (navOp == '\uffff') {
                mode = baseMode;
            } else if (navOp == '\ufffe') {
                mode = 0;
            } else if (navOp == '\n') {
                String message;
                if ((message = input.getText()).length() > 0) {
                    receiveMessage(current.name, userName, message, current.conference);
                    input.setText("");
                    if (controller != null) {
                        controller.sendMessage(current.name, message, current.conference);
                    }
                }
            } else {
                input.handleKey(navOp);
            }
        } else if (mode == 0) {
            if (navOp == '\ufffe') {
                if (mode < 6) {
                    ++mode;
                } else {
                    mode = 0;
                }
            } else if (navOp == '\uffff') {
                if (mode > 0) {
                    --mode;
                } else {
                    mode = 6;
                }
            } else if (conversations.size() > 1) {
                if (navOp == '\ufffd') {
                    switchConversation(true);
                } else if (navOp == '\ufffc') {
                    switchConversation(false);
                }
            }
        } else if (mode == 1) {
            indexShown = scrollbar.value;
            int oldIndex = indexShown;
            if (navOp == '\uffff') {
                if (indexShown > 0) {
                    indexShown -= 1;
                } else {
                    mode = 0;
                }
            } else if (navOp == '\ufffe') {
                if (indexShown < scrollbar.remaining) {
                    indexShown += 1;
                } else {
                    ++mode;
                    mode = baseMode;
                }
            }

            // Stores a changed position both in the room, so it survives switching rooms, and in
            // the scrollbar, which drawMessages reads.
            if (oldIndex != indexShown) {
                ChatRoom chatRoom = (ChatRoom) conversations.elementAt(chatIndex);
                chatRoom.scrollPosition = indexShown;
                scrollbar.setValue(indexShown);
            }
        }

        // Every path above that changes focus ends here, so the input box is active only while it
        // has focus.
        input.active = (mode == 6);
    }

    /**
     * Moves to the previous or next room and wraps at either end. With a single room the index
     * does not change and nothing happens. The old room keeps its draft, cursor and scroll
     * position, and the new room's saved values are loaded into the input box and scrollbar.
     */
    private void switchConversation(boolean toLeft) {
        int oldIndex = chatIndex;
        // save the state of this one and activate the next window...
        if (toLeft) {
            if (chatIndex > 0) {
                --chatIndex;
            } else {
                chatIndex = conversations.size() - 1;
            }
        } else {
            if (chatIndex < conversations.size() - 1) {
                ++chatIndex;
            } else {
                chatIndex = 0;
            }
        }
        ChatRoom room;
        if (oldIndex != chatIndex) {
            room = (ChatRoom) conversations.elementAt(oldIndex);
            room.draft = input.getText();
            room.draftCursor = input.cursor;
            room.scrollPosition = indexShown;

            room = (ChatRoom) conversations.elementAt(chatIndex);
            scrollbar.setValue(room.scrollPosition);
            scrollbar.setRange(room.lines.size());
            scrollbar.fillRemaining();
            indexShown = room.scrollPosition;
            input.setText(room.draft);
            input.setCursor(room.draftCursor);
            current = room;
            setText(current.title);
        }
    }

    /**
     * Takes up to 4 characters from offset, upper-cased, and tests them against snaps, then
     * emoteStrings from the last entry down. It returns the matched code and sets emoteChar to its
     * sheet cell. The substring bound keeps 4 characters when they exist, e.g. length 6 from
     * offset 2 takes characters 2..5.
     */
    private String findSmiley(String text, int offset) {
        String result;
        if (offset >= text.length()) {
            return "";
        } else {
            result = text.substring(offset, offset < text.length() - 4 ? offset + 4 : text.length()).toUpperCase();

            for (int i = 0; i < snaps.length; ++i) {
                if (result.startsWith(snaps[i])) {
                    emoteChar = snapchars[i];

                    return snaps[i];
                }
            }

            for (int i = emoteStrings.length - 1; i >= 0; --i) {
                if (result.startsWith(emoteStrings[i])) {
                    emoteChar = (char) i;

                    return emoteStrings[i];
                }
            }

            return "";
        }
    }

    /**
     * Letters, digits, underscore and any character above 128 count as word characters, so a row
     * never breaks inside such a run.
     */
    private static boolean isWordChar(char c) {
        return c > 128 || c == '_' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
    }

    /**
     * Returns a matched emoticon code with isEmote set. Otherwise it returns a run that always
     * takes its first character and keeps going while the previous character was a word character
     * and the next one still fits lineLimit. The run therefore ends just after the first non-word
     * character, e.g. "hi there" at 0 gives "hi ".
     */
    private String nextChunk(String text, int offset, int lineLimit) {
        isEmote = false;
        if (offset >= text.length()) {
            return "";
        } else {
            int lastWidth = 0;

            char c;
            String smiley;
            if ((smiley = findSmiley(text, offset)).length() > 0) {
                isEmote = true;
                return smiley;
            } else {
                String chunk = smiley;
                c = text.charAt(offset++);
                chunk = chunk + c;
                lastWidth += textFont.charWidth;
                while (isWordChar(c) && lastWidth + textFont.charWidth <= lineLimit && offset < text.length()) {
                    c = text.charAt(offset++);
                    chunk = chunk + c;
                    lastWidth += textFont.charWidth;
                }
                return chunk;
            }
        }
    }

    /**
     * Exact name match; returns -1 when no room has the name.
     */
    private int indexOfConversation(String name) {
        for (int i = 0; i < conversations.size(); ++i) {
            ChatRoom room = (ChatRoom) conversations.elementAt(i);
            if (room.name.compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    public final void receiveMessage(String name, String sender, String text) {
        receiveMessage(name, sender, text, false);
    }

    /**
     * Finds or creates the room and marks it unread. It then wraps the text into rows no wider
     * than the list: the first row starts with the sender's name, and each emoticon is stored as
     * char 2 followed by its sheet index. Calls on this object are serialized by the lock.
     */
    public final void receiveMessage(String name, String sender, String text, boolean conference) {
        if (text.compareTo("<ding>") == 0) {
            text = "BUZZ!!!";
        }

        synchronized (this) {
            ChatController.contactListScreen.refreshBookmarks();
            boolean found = false;
            ChatRoom room = null;
            for (int i = 0; i < conversations.size(); ++i) {
                room = (ChatRoom) conversations.elementAt(i);
                if (room.name.compareTo(name) == 0) {
                    found = true;
                    break;
                }
            }
            // A new room becomes current only if it is the first room or nothing is current yet;
            // otherwise it waits unread in the list.
            if (!found) {
                room = new ChatRoom(name);
                conversations.addElement(room);
                room.conference = conference;
                room.title = name;
                indexShown = 0;
                scrollbar.setRange(0);
                scrollbar.setValue(0);
                if (conversations.size() == 1) {
                    current = room;
                    setText(current.title);
                }
            }
            if (current == null) {
                current = room;
            }
            room.unread = true;
            // Clearing alerted lets hasUnread play the sound once more, and resetting the timer
            // restarts the blink.
            room.alerted = false;
            unreadTimer = 0;
            room.lastMessage = text;
            String line = sender;
            // the sender prefix length is positive for the other party and negative for own messages.
            int prefix = (sender.compareTo(room.name) == 0 ? 1 : -1) * sender.length();
            int chatPos = 0;
            int chatLimit = innerWidth - 5 - 2;
            while (chatPos < text.length()) {
                String chunk = nextChunk(text, chatPos, chatLimit);
                int chatWidth;
                if (!isEmote) {
                    chatWidth = (line.length() + chunk.length()) * textFont.charWidth;
                } else {
                    chatWidth = line.length() * textFont.charWidth + 16;
                }
                // A "\r" chunk ends the current row, and the rows after it carry no sender prefix.
                if (chunk.equals(tab)) {
                    room.lines.addElement(new ChatLine(line, (byte) prefix));
                    prefix = 0;
                    chatPos += chunk.length();
                    line = "";
                    continue;
                }
                if (chunk.length() == 0 || chatPos >= text.length()) {
                    break;
                }
                // An emoticon counts as 16 pixels. A chunk that does not fit ends the row, and the
                // loop retries the same chunk on an empty row because chatPos is not advanced.
                if (chatWidth <= chatLimit) {
                    if (isEmote) {
                        line = line + "\2" + emoteChar;
                    } else {
                        line = line + chunk;
                    }
                    chatPos += chunk.length();
                    continue;
                }
                room.lines.addElement(new ChatLine(line, (byte) prefix));
                prefix = 0;
                line = "";
            }
            if (line.length() > 0) {
                room.lines.addElement(new ChatLine(line, (byte) prefix));
            }
            // Refreshes the scrollbar from the current room, which may not be the room that just
            // received the text.
            updateScroll(current);
        }
    }

    /**
     * The range always comes from current's lines; the resulting position is stored into the room
     * passed in.
     */
    private void updateScroll(ChatRoom room) {
        scrollbar.setRange(current.lines.size());
        scrollbar.fillRemaining();
        room.scrollPosition = scrollbar.value;
    }

    /**
     * Needs a current room; it gives focus to the input line and refreshes the scrollbar for that
     * room.
     */
    public final void focusInput() {
        mode = 6;
        input.active = true;
        indexShown = current.scrollPosition;
        updateScroll(current);
    }

    /**
     * Action codes match the option list items from the constructor. Actions 3 and 4 and unknown
     * codes return before the menu is closed, so the menu stays open; every other handled action
     * closes it, and 256 does nothing else.
     */
    public final void handleEvent(Object actor, int action) {
        if (actor == optionList) {
            if (action == 1) {
                // Closing removes the current room and shows a neighbour: the new last room if the
                // last one was removed, otherwise the previous room if there is one. E.g. with 3
                // rooms, closing index 1 shows index 0, and closing index 0 shows the room that
                // moved into index 0.
                conversations.removeElementAt(chatIndex);

                ChatController.contactListScreen.refreshBookmarks();

                if (conversations.size() > 0) {
                    if (chatIndex >= conversations.size()) {
                        chatIndex = conversations.size() - 1;
                    } else if (chatIndex > 0) {
                        --chatIndex;
                    }
                    current = (ChatRoom) conversations.elementAt(chatIndex);
                    setText(current.name);
                    scrollbar.setValue(current.scrollPosition);
                    scrollbar.setRange(current.lines.size());
                    scrollbar.fillRemaining();
                    indexShown = current.scrollPosition;
                    input.setText(current.draft);
                    input.setCursor(current.draftCursor);
                } else {
                    // No rooms are left, so the screen returns to the contact list.
                    chatIndex = 0;
                    ChatController.contactListScreen.selectCategory(listView);
                    controller.handleEvent(this, 256);
                }
            } else if (action == 2) {
                ChatController.contactListScreen.selectCategory(listView);
                controller.handleEvent(this, 259);
            } else if (action == 4) {
                switchConversation(true);
                return;
            } else if (action == 3) {
                switchConversation(false);
                return;
            } else if (action == 256) {
                // only closes the option list.
            } else if (action == 5) {
                // Hands the current room's name to the contact list and puts it in select mode.
                ChatController.contactListScreen.selectedName = current.name;
                ChatController.contactListScreen.enterSelectMode();
                controller.handleEvent(this, 256);
            } else if (action == 6) {
                ChatController.screen = ChatController.dictionaryScreen;
            } else if (action == 9) {
                String text0;
                if ((text0 = input.getText()).length() > 0) {
                    receiveMessage(current.name, userName, text0, current.conference);
                    input.setText("");
                    if (controller != null) {
                        controller.sendMessage(current.name, text0, current.conference);
                    }
                }
            } else if (action == 8) {
                ChatController.contactListScreen.hideArrows = true;
                ChatController.contactListScreen.selectCategory(-3);
                controller.handleEvent(this, 259);
            } else {
                return;
            }

            menuOpen = false;
        }
    }
}
