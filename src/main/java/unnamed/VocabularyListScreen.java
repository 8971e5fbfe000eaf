/*
 * Shows an editable, scrollable list of shortcut/phrase pairs and keeps it in a record store. Row
 * 0 is a fixed placeholder: pressing enter on it creates a new pair, pressing enter on any other
 * row edits that pair, and delete asks for confirmation first. The editor and the confirmation box
 * report back through handleEvent, which changes the static entries vector and marks it dirty.
 * saveEntries writes rows 1 onward as one record when the user leaves with 'a', and loadEntries
 * reads them back at construction.
 */
package unnamed;

public final class VocabularyListScreen extends TextBar implements unnamed.ActionListener {

    private unnamed.ActionListener listener;
    private unnamed.BitmapFont font4;
    private unnamed.ProgressBar list;
    /**
     * Static and shared by all instances, and each constructor replaces it. Each element is a
     * two-String array holding the shortcut, then the phrase.
     */
    public static java.util.Vector entries;
    private int selected;
    private static unnamed.OptionsScreen editor;
    private boolean editingNew;
    private javax.microedition.rms.RecordStore store;
    private boolean dirty;
    private unnamed.MessageBox confirm;
    private unnamed.ChatController navigator;

    public VocabularyListScreen(unnamed.Widget widget, unnamed.ChatController chatController, unnamed.ActionListener actionListener, unnamed.BitmapFont bitmapFont) {
        super(widget);
        navigator = chatController;
        font4 = bitmapFont;
        listener = actionListener;
        setText("T\u1eeb \u0111i\u1ec3n");

        // The ProgressBar serves as the scroll bar: the code treats its value as the first visible
        // row and its progress as the number of rows that fit.
        list = new unnamed.ProgressBar(this, (byte) 1);
        list.setPosition((short) (innerLeft + innerWidth - 5), innerTop);
        list.backgroundColor = unnamed.UiConstants.primaryColor;
        list.setSize((short) 5, innerHeight);
        list.setProgress(innerHeight / font4.charHeight);

        // list must exist before this call, because addEntry updates its range.
        entries = new java.util.Vector();
        addEntry("---", "---");
        // Cleared so that the placeholder row alone does not trigger a save.
        dirty = false;
        confirm = new unnamed.MessageBox(this, navigator, font4);

        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(unnamed.UiConstants.dictName, true);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        // If opening the store failed, store is null, and the load only prints the resulting
        // exception, leaving just the placeholder row.
        loadEntries();
    }

    /**
     * Also compares against the placeholder row, so "---" can never be added as a shortcut.
     */
    private static boolean containsWord(String target) {
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            if (entry[0].compareTo(target) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false and changes nothing when the shortcut already exists. New rows go to index 1,
     * just below the placeholder, so the latest addition shows first.
     */
    private boolean addEntry(String key, String value) {
        String[] entry = new String[2];
        entry[0] = key;
        entry[1] = value;

        if (entries.size() == 0) {
            entries.addElement(entry);
        } else {
            if (containsWord(key)) {
                return false;
            }
            entries.insertElementAt(entry, 1);
        }
        list.setRange(entries.size());
        return true;
    }

    @Override
    public final void paintContent(javax.microedition.lcdui.Graphics g) {
        super.paintContent(g);

        g.setColor(unnamed.UiConstants.primaryColor);
        g.drawLine(innerLeft, innerTop, innerLeft + innerWidth, innerTop);

        list.draw(g);
        int h = font4.charHeight;
        // Positions the selected row relative to the scroll offset. Example: with selected 7,
        // list.value 4 and h 10, rowTop = innerTop + 31.
        int rowTop = innerTop + ((selected - list.value) * h) + 1;
        // The clip confines the tiled logo image to the selected row, stopping 5 pixels short of
        // the scroll bar.
        g.setClip(innerLeft, rowTop, innerWidth - 5, h + 1);
        int iconY = rowTop + ((h - unnamed.UiConstants.logoImage.getHeight()) >> 1);

        for (int i = 0; i < innerWidth; i += unnamed.UiConstants.logoImage.getWidth()) {
            g.drawImage(unnamed.UiConstants.logoImage, innerLeft + i, iconY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }

        g.setColor(unnamed.UiConstants.activeTheme);
        g.drawRect(innerLeft, rowTop, innerWidth, h - 2);
        // The clip is widened back to the whole list area for the text, minus the bar and one more
        // pixel.
        g.setClip(innerLeft, innerTop, innerWidth - 5 - 1, innerHeight);

        int y = innerTop + 1;
        for (int x = list.value; x < entries.size(); x++) {
            int px = innerLeft;
            String[] entry = (String[]) entries.elementAt(x);
            font4.drawString(g, px, y, entry[0]);
            px += font4.charWidth * entry[0].length();
            font4.drawString(g, px, y, ":");
            px += font4.charWidth;
            font4.drawString(g, px, y, entry[1]);
            y += h;
            // A row that starts inside the area is drawn even if the bottom edge cuts it off.
            if (y > innerTop + innerHeight) {
                break;
            }
        }
    }

    @Override
    public final void handleKey(char key) {
        // Saved so the code can scroll only when the selection actually changes.
        int prev = selected;

        // '\ufffe' moves the selection down, '\uffff' moves it up, both wrapping around
        if (key == '\ufffe') {
            if (selected < entries.size() - 1) {
                selected++;
            } else {
                selected = 0;
            }
        } else if (key == '\uffff') {
            if (selected > 0) {
                selected--;
            } else {
                selected = entries.size() - 1;
            }
        } else if (key == '\b') {
            if (selected > 0) {
                // Row 0 cannot be deleted; the user's answer arrives in handleEvent.
                confirm.show("Ban thuc su muon xoa?", this, 100, 1, 0);
            }
        } else if (key == '\n') {
            // A single editor is created lazily and shared across instances.
            if (editor == null) {
                editor = new unnamed.OptionsScreen(this, this, font4);
            }
            if (selected == 0) {
                editor.setValues("", "");
                editingNew = true;
            } else {
                String[] entry = (String[]) entries.elementAt(selected);
                editor.setValues(entry[0], entry[1]);
                editingNew = false;
            }
            editor.reset();
            // Switches the displayed screen to the editor; handleEvent switches back.
            unnamed.ChatController.screen = editor;
        } else if (key == 'a') {
            // Saving happens only here, on leaving the screen, and before the listener receives
            // 256.
            saveEntries();
            listener.handleEvent(this, 256);
        }

        if (prev != selected) {
            // Keeps the selection inside the visible window. Example: with 5 visible rows, value 0
            // and selected moving to 5, 5 - 0 + 1 > 5, so moveBy(1) makes row 1 the first visible
            // row. Wrapping from the last row to row 0 takes the second branch and scrolls back by
            // value.
            if (selected - list.value + 1 > list.progress) {
                list.moveBy(selected - list.value - list.progress + 1);
            } else if (selected < list.value) {
                list.moveBy(selected - list.value);
            }
        }
    }

    // Length byte (in bytes, read unsigned) followed by each char as low byte, high byte. The
    // byte holds at most 127 chars, so a longer string keeps its first 127.
    private static byte[] encodeString(String str) {
        // Example: "hi" becomes {4, 'h', 0, 'i', 0}.
        int len = Math.min(str.length(), 127) * 2;
        byte[] data = new byte[len + 1];
        data[0] = (byte) len;
        int pos = 1;
        for (int i = 0; i < len / 2; i++) {
            char ch = str.charAt(i);
            data[pos++] = (byte) (ch & 0xff);
            data[pos++] = (byte) ((ch >> 8) & 0xff);
        }
        return data;
    }

    /**
     * Reads the length byte at pos, then rebuilds one char from each following low/high byte pair.
     * The caller advances by 1 + 2 * chars, which matches the bytes consumed.
     */
    private static String readString(byte[] source, int pos) {
        StringBuffer sb = new StringBuffer(source[pos] & 0xff);
        int end = pos + 1 + (source[pos] & 0xff);
        for (int i = pos + 1; i < end; i += 2) {
            sb.append(
                    (char) (((char) source[i] & 0xff)
                    | ((((char) source[i + 1] << 8) & 0xff00))));
        }
        return sb.toString();
    }

    private void saveEntries() {
        // Nothing is written unless an add, edit or delete has happened since construction or the
        // last save.
        if (!dirty) {
            return;
        }

        try {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            // Starts at 1 so the placeholder row is never stored.
            for (int i = 1; i < entries.size(); i++) {
                String[] entry = (String[]) entries.elementAt(i);
                buf.write(encodeString(entry[0]));
                buf.write(encodeString(entry[1]));
            }

            buf.flush();
            byte[] data = buf.toByteArray();

            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Treats the most recently issued record ID as the record holding the list, so the
                // whole dictionary lives in one record that is overwritten in place.
                int recordId = store.getNextRecordID() - 1;
                store.setRecord(recordId, data, 0, data.length);
            }
            dirty = false;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEntries() {
        try {
            entries.removeAllElements();
            addEntry("---", "---");

            if (store.getNumRecords() <= 0) {
                return;
            }

            int recordId = store.getNextRecordID() - 1;
            byte[] data = store.getRecord(recordId);

            // Pairs are read until the record is used up. Because addEntry inserts at index 1,
            // they end up in the reverse of their saved order, and a pair whose shortcut has
            // already appeared is dropped.
            for (int idx = 0; idx < data.length; ) {
                String key = readString(data, idx);
                idx += 1 + (key.length() << 1);

                String val = readString(data, idx);
                idx += 1 + (val.length() << 1);

                addEntry(key, val);
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only when both the shortcut and the phrase equal those of an existing row.
     */
    private static boolean containsPair(String key, String value) {
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            if (entry[1].compareTo(value) == 0 && entry[0].compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }

    public final void handleEvent(Object sender, int result) {
        if (sender == editor) {
            // Result 256 from the editor accepts its contents; 259 only returns to this screen and
            // leaves entries unchanged.
            if (result == 256) {
                unnamed.ChatController.screen = this;
                if (editingNew) {
                    addEntry(editor.getShortcut(), editor.getPhrase());
                } else {
                    String[] entry = (String[]) entries.elementAt(selected);
                    // An edit identical to an existing pair leaves the row as it was, though dirty
                    // is still set below.
                    if (!containsPair(editor.getShortcut(), editor.getPhrase())) {
                        entry[0] = editor.getShortcut();
                        entry[1] = editor.getPhrase();
                    }
                }
                dirty = true;
            } else if (result == 259) {
                unnamed.ChatController.screen = this;
            }
        } else if (sender == confirm) {
            // Result 257 confirms the deletion. The selection then moves to the row above, which
            // is at worst the placeholder, since selected was above 0.
            if (result == 257 && selected > 0) {
                entries.removeElementAt(selected);
                list.setRange(entries.size());
                selected--;
                dirty = true;
            }
        }
    }
}
