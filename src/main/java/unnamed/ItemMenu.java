/*
 * Keeps a nickname-sorted list of contact entries and their groups, and draws one list view at a
 * time in a bordered panel with a header title, a scroll bar, a highlighted cursor row and
 * optional check boxes. handleKey maps number keys to navigation, switches views through
 * selectCategory, and opens one of two OptionList menus. Menu choices come back through
 * handleEvent, which passes most of them on to the MenuListener. setScroll advances the timers
 * behind the blinking unread icon and the sideways scroll of long rows. Each view rebuild refills
 * visibleEntries, and cursor indexes that vector, so list changes need a refresh or selectCategory
 * to show.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows one view at a time, chosen by selectedIndex. In the group list (-2), visibleEntries holds
 * category Strings; in every other view it holds ContactEntry objects. draw, handleKey and
 * handleEvent cast by that rule, so the two must stay in step.
 */
public final class ItemMenu extends TextBar implements ActionListener {
   /**
    * Receives onSelect for chosen rows, onResult for picked names and handleEvent for menu
    * actions.
    */
   public MenuListener listener;
   /**
    * While true, draw and handleKey go to actionMenu instead of the list.
    */
   public boolean editOpen;
   /**
    * While true, draw and handleKey go to pickMenu; it is set instead of editOpen when multiSelect
    * is on.
    */
   public boolean pickerOpen;
   /**
    * Master list, kept sorted by nickname by addEntry; reserveEntries must create it before
    * addEntry, hasEntry or any view rebuild reads it.
    */
   public Vector entries;
   /**
    * cursor and scrollBar.value are both indexes into this vector.
    */
   private Vector visibleEntries;
   /**
    * Its range is the number of visible rows, its value is the first row drawn, and its progress
    * is how many rows fit in the panel.
    */
   private ProgressBar scrollBar;
   private static short panelWidth = 120;
   private static short panelHeight = 162;
   /**
    * These statics are recomputed from the font in the constructor, so the values here hold only
    * until the first ItemMenu is built.
    */
   private static short panelX = (short)(UiConstants.screenWidth - panelWidth);
   /**
    * Cycles from 0 to 600 in setScroll; above 300 the unread icon shows and chat rows with a
    * message get their sprite, which makes both blink.
    */
   private int idleTicks;
   /**
    * Grows once textTimer reaches 800; draw shifts an overlong cursor row left by textScroll >> 6
    * pixels, one pixel per 64 units.
    */
   private int textScroll = 0;
   /**
    * Delay before a long row starts scrolling; cursor moves and view changes set it back to 0.
    */
   private int textTimer = 0;
   /**
    * Handed to onResult together with the picked names, then cleared.
    */
   public String pendingTitle = null;
   private int charWidth;
   private int lineHeight;
   public boolean hideArrows = false;
   private TextScreen detailView;
   private TextBox searchBox;
   private boolean searchMode;
   /**
    * 0 means keys go to searchBox; 1 means keys move through the filtered list.
    */
   private int searchState;
   /**
    * View that selectCategory returns to when search ends.
    */
   public int savedIndex;
   /**
    * Set together with selectedGroup just before the listener gets action 2.
    */
   public String selectedName;
   public String selectedGroup;
   private OptionList actionMenu;
   private OptionList pickMenu;
   private Vector categories;
   public int cursor;
   private BitmapFont fontMetrics;
   /**
    * -3, -2, -1, or an index into categories, as listed above selectCategory.
    */
   public int selectedIndex;
   /**
    * When true, draw shows a check box per row and Enter toggles checked instead of calling
    * onSelect.
    */
   private boolean selectMode;
   /**
    * When true, the menu key opens pickMenu instead of actionMenu.
    */
   public boolean multiSelect;
   /**
    * Blocks view switching and the menu key; Enter in the group list reports the category to the
    * listener instead of opening it.
    */
   public boolean readOnly;
   /**
    * The inner width less 5 pixels, which the scroll bar takes on the right.
    */
   private short columnWidth;
   private Image checkOff;
   private Image checkOn;
   /**
    * Uses 14 by 14 frames; draw picks the frame from each row's status.
    */
   private Sprite cursorSprite;

   public ItemMenu(Widget parent, BitmapFont font, MenuListener listener) {
      super(parent);
      this.listener = listener;
      new CharHashMap(10);
      // Panel size follows the font: with charWidth 6 and charHeight 12 it is 121 wide and 9 * 14
      // + 2 = 128 high, placed against the right screen edge.
      panelWidth = (short)(20 * font.charWidth + 1);
      panelHeight = (short)(9 * (font.charHeight + 2) + 2);
      panelX = (short)(UiConstants.screenWidth - panelWidth);
      this.idleTicks = 0;
      this.fontMetrics = font;
      this.charWidth = ChatController.smallFont.charWidth;
      this.lineHeight = ChatController.smallFont.charHeight;
      this.categories = new Vector();
      this.selectedIndex = 0;
      this.cursorSprite = new Sprite(ImageLoader.getImage(1), 14, 14);
      this.checkOff = ImageLoader.getImage(4);
      this.checkOn = ImageLoader.getImage(5);
      // The short passed with each item is the action code that handleEvent receives; the order
      // of the addItem calls is the display order.
      this.actionMenu = new OptionList((Widget)null, this, this.fontMetrics, panelX, (short)1, panelWidth, panelHeight);
      this.actionMenu.addItem(UiConstants.selectLabel, (short)10);
      this.actionMenu.addItem(UiConstants.nickInfoLabel, (short)12);
      this.actionMenu.addItem(UiConstants.changeStatusLabel, (short)0);
      this.actionMenu.addItem(UiConstants.conferenceLabel, (short)5);
      this.actionMenu.addItem(UiConstants.addNickLabel, (short)1);
      this.actionMenu.addItem(UiConstants.deleteNickLabel, (short)2);
      this.actionMenu.addItem(UiConstants.setupLabel, (short)11);
      this.actionMenu.addItem(UiConstants.logoutLabel, (short)3);
      this.actionMenu.addItem(UiConstants.exitLabel, (short)4);
      // pickMenu sits at the right edge of this widget, 15 characters wide and three small-font
      // rows tall.
      this.pickMenu = new OptionList((Widget)null, this, this.fontMetrics, (short)(this.width - (15 * font.charWidth + 1)), (short)1, (short)(15 * font.charWidth + 1), (short)(3 * (this.lineHeight + 2) + 4));
      this.pickMenu.addItem(UiConstants.selectLabel, (short)10);
      this.pickMenu.addItem(UiConstants.okLabel, (short)0);
      this.pickMenu.addItem("Tho\u00e1t", (short)1);
      this.selectMode = false;
      this.editOpen = false;
      this.multiSelect = false;
      this.readOnly = false;
      this.pickerOpen = false;
      this.visibleEntries = new Vector();
      this.scrollBar = new ProgressBar(parent, (byte)1);
      this.scrollBar.setPosition((short)(this.innerLeft + this.innerWidth - 5), this.innerTop);
      this.scrollBar.setSize((short)5, (short)(this.innerHeight - 2 + 2));
      this.scrollBar.backgroundColor = 11184810;
      // Progress is rows per page; for example, innerHeight 140 with charHeight 12 gives 11.
      // lineHeight comes from smallFont while this divides by the passed font.
      this.scrollBar.setProgress(this.innerHeight / font.charHeight);
      this.selectedIndex = 0;
      this.columnWidth = (short)(this.innerWidth - 5);
      this.searchBox = new TextBox(ChatController.normalFont);
      this.searchBox.fillColor = 16777215;
      this.searchBox.setWidth(this.width - 30);
      this.searchBox.setPosition(14, 1);
      this.searchBox.setHeight(this.lineHeight + 1);
      this.searchBox.listener = this;
      this.searchMode = false;
   }

   /**
    * Rebuilds the current view; selectCategory also puts the cursor and scroll back at the top.
    */
   public final void refresh() {
      this.selectCategory(this.selectedIndex);
   }

   // -3: chats, -2: group list, -1: all entries, >= 0: one group
   public final void selectCategory(int index) {
      this.textTimer = 0;
      // selectedIndex is stored even when no branch matches, for example 5 with three categories;
      // visibleEntries then keeps its old rows and draw shows an empty title.
      synchronized(this.categories) {
         if (index == -3) {
            this.loadBookmarks();
         } else if (index == -2) {
            this.showCategories();
         } else if (index == -1) {
            this.reorderEntries();
         } else if (index >= 0 && index < this.categories.size()) {
            this.filterByGroup((String)this.categories.elementAt(index));
         }

         this.selectedIndex = index;
         this.scrollBar.setValue(0);
         this.cursor = 0;
         this.updateScroll();
      }
   }

   /**
    * The first call creates entries; later calls only grow capacity and keep the contents.
    */
   public final void reserveEntries(int capacity) {
      if (this.entries == null) {
         this.entries = new Vector(capacity);
      } else {
         this.entries.ensureCapacity(capacity);
      }

   }

   /**
    * Exact, case-sensitive match on name.
    */
   public final void removeEntry(String name) {
      // Changes entries only; visibleEntries is not rebuilt until refresh or selectCategory.
      for(int i = 0; i < this.entries.size(); ++i) {
         ContactEntry entry;
         if ((entry = (ContactEntry)this.entries.elementAt(i)).name.compareTo(name) == 0) {
            this.entries.removeElementAt(i);
         }
      }

   }

   public final void removeSelected() {
      // Group-list rows are Strings, so there is nothing to remove there; otherwise the entry
      // under the cursor is removed and refresh moves the cursor back to the top.
      if (this.selectedIndex != -2) {
         ContactEntry entry = (ContactEntry)this.visibleEntries.elementAt(this.cursor);
         this.entries.removeElement(entry);
         this.refresh();
      }

   }

   /**
    * Lowercases only ASCII A to Z and compares one char at a time up to the shorter length; a tie
    * there puts the shorter string first. "abc" vs "ABD" gives -1 at c < d, and "ab" vs "AbC"
    * gives -1 by length.
    */
   private static int compareIgnoreCase(String first, String second) {
      int length = first.length();
      if (second.length() < length) {
         length = second.length();
      }

      for(int i = 0; i < length; ++i) {
         char firstChar = first.charAt(i);
         char secondChar = second.charAt(i);
         if (firstChar >= 'A' && firstChar <= 'Z') {
            // Adding ' ' (32) lowercases, the same as the line for secondChar.
            firstChar += ' ';
         }

         if (secondChar >= 'A' && secondChar <= 'Z') {
            secondChar = (char)(secondChar + 32);
         }

         if (firstChar > secondChar) {
            return 1;
         }

         if (firstChar < secondChar) {
            return -1;
         }
      }

      if (first.length() < second.length()) {
         return -1;
      } else {
         return first.length() == second.length() ? 0 : 1;
      }
   }

   /**
    * Empty names, empty groups and names already present are ignored. A group is added to
    * categories the first time it is seen.
    */
   public final void addEntry(String name, String nickname, String group, int status, String message) {
      // updateScroll at the end only resets the range to the current visibleEntries size; the new
      // entry shows after the next refresh or selectCategory.
      if (name.length() > 0) {
         if (group.length() > 0) {
            if (!this.hasEntry(name)) {
               if (!containsString(group, this.categories)) {
                  this.categories.addElement(group);
               }

               boolean inserted = false;

               // keep the list sorted by nickname
               for(int i = 0; i < this.entries.size(); ++i) {
                  ContactEntry entry;
                  // Inserts before the first entry whose nickname compares greater or equal.
                  // For example, adding "B" to ["b","c"] puts it at index 0.
                  if (compareIgnoreCase((entry = (ContactEntry)this.entries.elementAt(i)).nickname, nickname) >= 0) {
                     this.entries.insertElementAt(new ContactEntry(name, nickname, group, status, message), i);
                     inserted = true;
                     break;
                  }
               }

               // Reached when entries is empty or every existing nickname compares less, so the
               // entry goes at the end.
               if (!inserted) {
                  this.entries.addElement(new ContactEntry(name, nickname, group, status, message));
               }

               this.updateScroll();
            }
         }
      }
   }

   /**
    * Changes only the first exact match. name and nickname stay fixed, so the sort order
    * holds.
    */
   public final void updateEntry(String name, int status, String message) {
      // Other than the chats view, visible rows are the same objects as in entries, so new status
      // and message show at the next draw. A status change to or from 1515563606 moves the row
      // only when the view is rebuilt.
      for(int i = 0; i < this.entries.size(); ++i) {
         ContactEntry entry;
         if ((entry = (ContactEntry)this.entries.elementAt(i)).name.compareTo(name) == 0) {
            entry.status = status;
            entry.message = message;
            break;
         }
      }

   }

   /**
    * Plain substring search that uppercases ASCII a to z on both sides and returns the first
    * start, e.g. 1 for "Alice" and "LI". An empty pattern matches at 0, and a pattern longer than
    * the text gives a negative lastStart, so the loop is skipped and -1 is returned.
    */
   private static int indexOfIgnoreCase(String text, String pattern) {
      int textLength = text.length();
      int patternLength = pattern.length();
      int lastStart = textLength - patternLength;

      for(int start = 0; start <= lastStart; ++start) {
         boolean mismatch = false;

         for(int i = 0; i < patternLength; ++i) {
            char textChar;
            if ((textChar = text.charAt(start + i)) >= 'a' && textChar <= 'z') {
               textChar = (char)(textChar - 32);
            }

            char patternChar;
            if ((patternChar = pattern.charAt(i)) >= 'a' && patternChar <= 'z') {
               patternChar = (char)(patternChar - 32);
            }

            if (textChar != patternChar) {
               mismatch = true;
               break;
            }
         }

         if (!mismatch) {
            return start;
         }
      }

      return -1;
   }

   /**
    * Keeps the order of entries and matches on name or nickname. The scroll range is not
    * updated here.
    */
   private void filterEntries(String filter) {
      // An empty filter matches every entry, since indexOfIgnoreCase returns 0 for it.
      int count = this.entries.size();
      this.visibleEntries.removeAllElements();

      for(int i = 0; i < count; ++i) {
         ContactEntry entry;
         if (indexOfIgnoreCase((entry = (ContactEntry)this.entries.elementAt(i)).name, filter) >= 0 || indexOfIgnoreCase(entry.nickname, filter) >= 0) {
            this.visibleEntries.addElement(entry);
         }
      }

   }

   // entries with status 1515563606 are listed after all others
   private void reorderEntries() {
      this.visibleEntries.removeAllElements();
      // visibleEntries becomes a new Vector sized to entries, so draw then locks on this new
      // object.
      this.visibleEntries = new Vector(this.entries.size());

      int i;
      ContactEntry entry;
      // Two passes keep the nickname order within each part: entries [a(1515563606), b(0), c(5)]
      // give [b, c, a].
      for(i = 0; i < this.entries.size(); ++i) {
         if ((entry = (ContactEntry)this.entries.elementAt(i)).status != 1515563606) {
            this.visibleEntries.addElement(entry);
         }
      }

      for(i = 0; i < this.entries.size(); ++i) {
         if ((entry = (ContactEntry)this.entries.elementAt(i)).status == 1515563606) {
            this.visibleEntries.addElement(entry);
         }
      }

      this.updateScroll();
   }

   /**
    * Category names appear in the order addEntry first saw them.
    */
   private void showCategories() {
      this.visibleEntries.removeAllElements();

      for(int i = 0; i < this.categories.size(); ++i) {
         this.visibleEntries.addElement(this.categories.elementAt(i));
      }

      this.updateScroll();
   }

   /**
    * Unlike selectCategory, this leaves cursor as it is; updateScroll still puts the scroll back
    * at the top.
    */
   public final void refreshBookmarks() {
      if (this.selectedIndex == -3) {
         this.loadBookmarks();
      }

   }

   private void loadBookmarks() {
      // Each row has group "Activate" and is a new object, so checking these rows never changes
      // entries.
      this.visibleEntries.removeAllElements();

      for(int i = 0; i < ChatController.chatScreen.conversations.size(); ++i) {
         ChatRoom room;
         if ((room = (ChatRoom)ChatController.chatScreen.conversations.elementAt(i)).unread) {
            // Each conversation becomes a fresh ContactEntry. room.status goes into status, which
            // picks the sprite frame in draw. The last field is lastMessage only when unread is
            // set, and empty otherwise.
            this.visibleEntries.addElement(new ContactEntry(room.name, room.title, "Activate", room.status, room.lastMessage));
         } else {
            this.visibleEntries.addElement(new ContactEntry(room.name, room.title, "Activate", room.status, ""));
         }
      }

      this.updateScroll();
   }

   private void filterByGroup(String group) {
      this.visibleEntries.removeAllElements();

      int i;
      ContactEntry entry;
      for(i = 0; i < this.entries.size(); ++i) {
         // Matches on the group field. Callers must run updateScroll afterwards, as
         // selectCategory does.
         if ((entry = (ContactEntry)this.entries.elementAt(i)).group.compareTo(group) == 0 && entry.status != 1515563606) {
            this.visibleEntries.addElement(entry);
         }
      }

      // The second pass adds the group's status-1515563606 entries after the rest, as
      // reorderEntries does.
      for(i = 0; i < this.entries.size(); ++i) {
         if ((entry = (ContactEntry)this.entries.elementAt(i)).group.compareTo(group) == 0 && entry.status == 1515563606) {
            this.visibleEntries.addElement(entry);
         }
      }

   }

   /**
    * Exact, case-sensitive compareTo match; addEntry uses it to keep categories free of
    * duplicates.
    */
   private static boolean containsString(String value, Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         String item;
         if ((item = (String)list.elementAt(i)).compareTo(value) == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Exact, case-sensitive name match; addEntry uses it to reject a name already listed.
    */
   private boolean hasEntry(String name) {
      for(int i = 0; i < this.entries.size(); ++i) {
         ContactEntry entry;
         if ((entry = (ContactEntry)this.entries.elementAt(i)).name.compareTo(name) == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Puts the scroll back at the top but does not move cursor.
    */
   private void updateScroll() {
      this.scrollBar.setRange(this.visibleEntries.size());
      this.scrollBar.setValue(0);
   }

   public final void paintText(Graphics graphics) {
      super.paintText(graphics);
      // Shown only while idleTicks is above 300, half of each 600-tick cycle, so the icon blinks.
      if (ChatController.chatScreen != null && this.idleTicks > 300 && ChatController.chatScreen.hasUnread()) {
         graphics.drawImage(ChatController.chatScreen.unreadIcon, this.left + 35, this.top, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void draw(Graphics graphics) {
      // An open menu is drawn in place of the whole list.
      if (this.editOpen) {
         this.actionMenu.draw(graphics);
      } else if (this.pickerOpen) {
         this.pickMenu.draw(graphics);
      } else {
         String title = "";
         if (this.selectedIndex >= 0 && this.selectedIndex < this.categories.size()) {
            title = this.categories.elementAt(this.selectedIndex).toString();
         } else if (this.selectedIndex == -2) {
            title = UiConstants.allGroupsLabel;
         } else if (this.selectedIndex == -1) {
            title = UiConstants.allNicksLabel;
         } else if (this.selectedIndex == -3) {
            title = UiConstants.chattingLabel;
         }

         this.setText(title);
         super.draw(graphics);
         graphics.setClip(0, 0, this.width, this.height);
         graphics.setColor(UiConstants.primaryColor);
         graphics.drawRect(this.left, this.top, this.width, this.height);
         graphics.drawLine(this.left, this.top + UiConstants.headerHeight, this.left + this.width, this.top + UiConstants.headerHeight);
         // Centers the 10-pixel arrows in the header: with headerHeight 20 they start 5 pixels
         // below top. Subtraction binds tighter than >>.
         int arrowY = (UiConstants.headerHeight - 10 >> 1) + this.top;
         if (!this.hideArrows) {
            graphics.setColor(16512);
            graphics.fillTriangle(this.left + 5, arrowY + 5, this.left + 10, arrowY, this.left + 10, arrowY + 10);
            graphics.fillTriangle(this.left + this.width - 5, arrowY + 5, this.left + this.width - 10, arrowY, this.left + this.width - 10, arrowY + 10);
         }

         this.scrollBar.draw(graphics);
         int rowY;
         // Cursor row's position relative to the first drawn row: cursor 7, scroll value 4 and
         // lineHeight 12 give innerTop + 36.
         int imageY = rowY = this.innerTop + (this.cursor - this.scrollBar.value) * this.lineHeight;
         // Clips to the cursor row so the tiled highlight image stays inside it.
         graphics.setClip(this.innerLeft, imageY, this.columnWidth, this.lineHeight + 1);
         imageY = imageY + (this.lineHeight - UiConstants.logoImage.getHeight() >> 1);
         if (this.visibleEntries.size() > 0) {
            // The highlight is hidden while text is being typed into searchBox.
            if (!this.searchMode || this.searchState != 0) {
               // highlight the cursor row
               for(int offset = 0; offset < this.columnWidth; offset += UiConstants.logoImage.getWidth()) {
                  graphics.drawImage(UiConstants.logoImage, this.innerLeft + offset, imageY, Graphics.TOP | Graphics.LEFT);
               }

               graphics.setColor(UiConstants.activeTheme);
               graphics.drawRect(this.innerLeft, rowY, this.columnWidth, this.lineHeight - 1);
            }
         }

         // From here all rows are clipped to the list area left of the scroll bar.
         graphics.setClip(this.innerLeft, this.innerTop, this.columnWidth, this.innerHeight);
         rowY = 0;

         // rowY is measured from innerTop, starting at the first row the scroll bar shows.
         for(int row = this.scrollBar.value; row < this.visibleEntries.size(); ++row) {
            int x = this.innerLeft;
            ContactEntry entry;
            String label;
            if (this.selectedIndex != -2) {
               synchronized(this.visibleEntries) {
                  entry = (ContactEntry)this.visibleEntries.elementAt(row);
               }

               // Search rows show the name after the nickname; others show the message.
               if (this.searchMode) {
                  label = entry.name;
               } else {
                  label = entry.message;
               }

               if (this.selectMode) {
                  if (entry.checked) {
                     graphics.drawImage(this.checkOn, x, this.innerTop + 1 + rowY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     graphics.drawImage(this.checkOff, x, this.innerTop + 1 + rowY, Graphics.TOP | Graphics.LEFT);
                  }

                  // The rest of the row moves right by the check box width.
                  x += this.checkOff.getWidth();
               }

               // Rows of status 1515563606 or 12 take the grey branch, frame 2. Status 0 or 99
               // uses frame 0; any other status uses frame 1.
               if (entry.status != 1515563606 && entry.status != 12) {
                  this.cursorSprite.setPosition(x, this.innerTop + rowY + (this.lineHeight >> 1) - 8);
                  if (entry.status == 0 || entry.status == 99) {
                     this.cursorSprite.setFrame(0);
                  }

                  if (entry.status != 0 && entry.status != 99) {
                     this.cursorSprite.setFrame(1);
                  }

                  // Outside the chats view the sprite is always painted; in it, rows with a
                  // message get it only while idleTicks is above 300, so they blink.
                  if (this.selectedIndex != -3 || this.selectedIndex == -3 && (label.length() == 0 || label.length() > 0 && this.idleTicks > 300)) {
                     this.cursorSprite.paint(graphics);
                  }

                  graphics.setColor(0);
                  int textWidth;
                  // Width is estimated with a fixed char width: 8 nickname chars plus 20 label
                  // chars at width 5 give 140. Only the cursor row scrolls, after textTimer has
                  // counted, and never in search mode.
                  if ((textWidth = (entry.nickname.length() + label.length()) * this.charWidth) > this.innerWidth - 15 && this.textTimer > 0 && row == this.cursor && !this.searchMode) {
                     // scroll text that is too wide for the selected row
                     graphics.setClip(x + 15, this.innerTop + 1 + rowY, this.columnWidth - 16, this.innerHeight);
                     int textX = -(this.textScroll >> 6) + x;

                     // Copies repeat every textWidth + columnWidth pixels, so the text wraps
                     // around while it scrolls.
                     do {
                        ChatController.smallFont.drawString(graphics, textX + 15, this.innerTop + rowY, entry.nickname);
                        if (label != null && label.length() > 0) {
                           this.fontMetrics.drawString(graphics, textX + entry.nickname.length() * this.charWidth + 15, this.innerTop + rowY, "-");
                           this.fontMetrics.drawString(graphics, textX + entry.nickname.length() * this.charWidth + 15 + this.charWidth, this.innerTop + rowY, label);
                        }
                     } while((textX += textWidth + this.columnWidth) < this.innerWidth);

                     // Once shifted by one full period the scroll starts again from 0.
                     if (this.textScroll >> 6 >= textWidth + this.columnWidth) {
                        this.textScroll = 0;
                     }

                     graphics.setClip(this.innerLeft, this.innerTop, this.columnWidth, this.innerHeight);
                  } else {
                     ChatController.smallFont.drawString(graphics, x + 15, this.innerTop + rowY, entry.nickname);
                     if (label != null && label.length() > 0) {
                        this.fontMetrics.drawString(graphics, x + entry.nickname.length() * this.charWidth + 15, this.innerTop + rowY, "-");
                        this.fontMetrics.drawString(graphics, x + entry.nickname.length() * this.charWidth + 15 + this.charWidth, this.innerTop + rowY, label);
                     }
                  }
               } else {
                  // Grey rows put the sprite at the row top, not centered, and use the selected
                  // font for the nickname.
                  this.cursorSprite.setPosition(x, this.innerTop + rowY);
                  this.cursorSprite.setFrame(2);
                  this.cursorSprite.paint(graphics);
                  graphics.setColor(8421504);
                  ChatController.selectedFont.drawString(graphics, x + 15, this.innerTop + rowY, entry.nickname);
                  if (this.searchMode && label != null && label.length() > 0) {
                     ChatController.whiteFont.drawString(graphics, x + entry.nickname.length() * this.charWidth + 15, this.innerTop + rowY, "-");
                     ChatController.whiteFont.drawString(graphics, x + entry.nickname.length() * this.charWidth + 15 + this.charWidth, this.innerTop + rowY, label);
                  }
               }
            } else {
               graphics.setColor(0);
               // Group-list rows are category Strings.
               ChatController.smallFont.drawString(graphics, x + 1, this.innerTop + rowY, (String)this.visibleEntries.elementAt(row));
            }

            rowY += this.lineHeight;
            // Stops after passing the bottom, so at most one partial row is drawn and clipped.
            if (rowY > this.innerHeight) {
               break;
            }
         }

         if (this.searchMode) {
            if (this.searchState == 0) {
               // Orange border while searchBox takes the typing.
               this.searchBox.borderColor = 16744448;
            } else {
               this.searchBox.borderColor = UiConstants.primaryColor;
            }

            this.searchBox.draw(graphics);
         }

      }
   }

   /**
    * idleTicks wraps at 600. textTimer counts up to 800 while textScroll stays 0; after that each
    * 640 units of elapsed move a long row 10 pixels.
    */
   public final void setScroll(int elapsed) {
      if (this.searchMode) {
         this.searchBox.setScroll(elapsed);
      }

      this.idleTicks += elapsed;
      if (this.idleTicks > 600) {
         this.idleTicks = 0;
      }

      if (this.textTimer < 800) {
         this.textTimer += elapsed;
         this.textScroll = 0;
      } else {
         this.textScroll += elapsed;
      }

   }

   public final void handleKey(char key) {
      if (this.searchMode && this.searchState == 0) {
         // A down key moves focus from searchBox to the list; the key is still passed to searchBox
         // below.
         if (key == '\ufffe') {
            this.searchState = 1;
            this.searchBox.active = false;
         }

         // Cancels the search and brings back the saved view.
         if (key == 'a') {
            this.searchMode = false;
            this.selectCategory(this.savedIndex);
            return;
         }

         this.searchBox.handleKey(key);
      } else {
         // map number keys to navigation keys
         if (key == '4') {
            key = '\ufffd';
         } else if (key == '6') {
            key = '\ufffc';
         } else if (key == '5') {
            key = '\n';
         } else if (key == '2') {
            key = '\uffff';
         } else if (key == '8') {
            key = '\ufffe';
         } else {
            // 1, 7 and 3 jump straight to all entries, the group list and chats.
            if (key == '1') {
               this.selectCategory(-1);
               return;
            }

            if (key == '7') {
               this.selectCategory(-2);
               return;
            }

            if (key == '3') {
               this.selectCategory(-3);
               return;
            }

            if (key == '9') {
               // savedIndex is read before the switch to -1, so leaving search returns to the view
               // the user came from.
               this.savedIndex = this.selectedIndex;
               this.selectCategory(-1);
               this.searchMode = true;
               this.searchState = 0;
               this.searchBox.active = true;
               this.searchBox.setText("");
               return;
            }
         }

         if (this.editOpen) {
            this.actionMenu.handleKey(key);
         } else if (this.pickerOpen) {
            this.pickMenu.handleKey(key);
         } else if (key != '\uffff' && key != '\ufffe') {
            if (key == '\n') {
               if (this.selectedIndex != -2) {
                  ContactEntry entry = (ContactEntry)this.visibleEntries.elementAt(this.cursor);
                  if (this.selectMode) {
                     entry.checked = !entry.checked;
                  } else if (this.listener != null) {
                     this.listener.onSelect(entry);
                  }
               } else if (!this.readOnly) {
                  // In the group list the cursor is a categories index, so Enter opens that group.
                  this.selectCategory(this.cursor);
               } else if (this.readOnly && this.listener != null) {
                  String name = (String)this.visibleEntries.elementAt(this.cursor);
                  // The category name fills every text field, with status 0.
                  this.listener.onSelect(new ContactEntry(name, name, name, 0, name));
               }

               // Runs after onSelect, so the listener sees the row before the view is restored.
               if (this.searchMode) {
                  this.searchMode = false;
                  this.selectCategory(this.savedIndex);
               }
            } else {
               if (key == '\ufffd' && !this.readOnly) {
                  // Views cycle -3, -2, -1, 0 up to the last category; from -3 this wraps to
                  // categories.size() - 1, which is -1 when there are no categories.
                  if (this.selectedIndex > -3) {
                     this.selectCategory(this.selectedIndex - 1);
                  } else {
                     this.selectCategory(this.categories.size() - 1);
                  }
               } else if (key == '\ufffc' && !this.readOnly) {
                  // From the last category this wraps to -3.
                  if (this.selectedIndex < this.categories.size() - 1) {
                     this.selectCategory(this.selectedIndex + 1);
                  } else {
                     this.selectCategory(-3);
                  }
               } else if (key == '\u00ff' && !this.readOnly) {
                  // With hideArrows set, the key clears it and shows the chat screen instead of a
                  // menu.
                  if (!this.hideArrows) {
                     if (!this.multiSelect) {
                        this.actionMenu.selected = 0;
                        this.editOpen = true;
                     } else {
                        this.pickMenu.selected = 0;
                        this.pickerOpen = true;
                     }
                  } else {
                     this.hideArrows = false;
                     ChatController.screen = ChatController.chatScreen;
                  }
               } else if (key == 'a') {
                  if (this.searchMode) {
                     this.searchMode = false;
                     this.selectCategory(this.savedIndex);
                  } else if (this.multiSelect | this.readOnly) {
                     this.selectMode = false;
                     this.multiSelect = false;
                  }
               }
            }
         } else {
            int offset;
            if (key == '\uffff') {
               // At the top, up wraps to the last row, or in search mode returns focus to
               // searchBox.
               if (this.cursor > 0) {
                  --this.cursor;
               } else if (this.searchMode) {
                  this.searchState = 0;
                  this.searchBox.active = true;
               } else {
                  this.cursor = this.visibleEntries.size() - 1;
               }

               this.textTimer = 0;
            } else if (key == '\ufffe') {
               // At the last row, down wraps to 0.
               if (this.cursor < this.visibleEntries.size() - 1) {
                  ++this.cursor;
                  this.textTimer = 0;
               } else {
                  this.cursor = 0;
               }

               this.textTimer = 0;
            }

            // keep the cursor row inside the visible area
            if ((offset = this.cursor - this.scrollBar.value) >= this.scrollBar.progress) {
               this.scrollBar.moveBy(offset - this.scrollBar.progress);
               if (this.innerHeight % this.lineHeight > 0) {
                  this.scrollBar.moveBy(1);
               }
            } else if (offset == this.scrollBar.progress && this.innerHeight % this.lineHeight > 0) {
               this.scrollBar.moveBy(offset - this.scrollBar.progress);
            } else {
               // Moving above the first drawn row, or wrapping to 0, makes the cursor the first
               // row.
               if (offset < 0) {
                  this.scrollBar.setValue(this.cursor);
               }

            }
         }
      }
   }

   public final void handleEvent(Object source, int action) {
      // Action codes are the ones given to addItem in the constructor; the menu closes before any
      // is handled.
      if (source == this.actionMenu) {
         this.editOpen = false;
         if (action == 0) {
            this.listener.handleEvent(this, 0);
         } else if (action == 1) {
            this.listener.handleEvent(this, 1);
         } else if (action == 12 && this.selectedIndex != -2) {
            ContactEntry entry = (ContactEntry)this.visibleEntries.elementAt(this.cursor);
            if (this.detailView == null) {
               this.detailView = new TextScreen((Widget)null);
            }

            this.detailView.setContent(entry.nickname, entry.name, entry.message);
            ChatController.screen = this.detailView;
         } else {
            if (action == 2) {
               // Not in the chats or group list; name and group are stored first so the listener
               // can read them.
               if (this.selectedIndex >= -1) {
                  ContactEntry entry = (ContactEntry)this.visibleEntries.elementAt(this.cursor);
                  this.selectedName = entry.name;
                  this.selectedGroup = entry.group;
                  this.listener.handleEvent(this, 2);
               }
            } else if (action == 5) {
               this.enterSelectMode();
            } else if (action == 3) {
               this.listener.handleEvent(this, 3);
            } else if (action == 4) {
               // The exit item reaches the listener as -100.
               this.listener.handleEvent(this, -100);
            } else if (action == 10) {
               // Acts as Enter on the current row.
               this.handleKey('\n');
            } else if (action == 11) {
               ChatController.settingsScreen.activate();
            }
         }
      } else if (source == this.pickMenu) {
         // The picker closes before the choice is handled.
         this.pickerOpen = false;
         if (action == 0) {
            Vector selected = new Vector();

            // Gathers checked names from all entries, not only the visible ones, and unchecks each
            // entry as it goes.
            for(int i = 0; i < this.entries.size(); ++i) {
               ContactEntry entry;
               if ((entry = (ContactEntry)this.entries.elementAt(i)).checked) {
                  selected.addElement(entry.name);
               }

               entry.checked = false;
            }

            // pendingTitle is cleared only when a listener is set.
            if (this.listener != null) {
               this.listener.onResult(this, selected, this.pendingTitle);
               this.pendingTitle = null;
            }
         } else {
            if (action == 10) {
               // '5' maps to Enter, which toggles the current row; the return keeps selection mode
               // on.
               this.handleKey('5');
               return;
            }

            // Any other choice unchecks every entry and ends selection.
            for(int i = 0; i < this.entries.size(); ++i) {
               ContactEntry entry;
               (entry = (ContactEntry)this.entries.elementAt(i)).checked = false;
            }
         }

         this.selectMode = false;
         this.multiSelect = false;
      }

   }

   /**
    * Called for action 5: check boxes appear, Enter toggles rows and the menu key opens pickMenu.
    */
   public final void enterSelectMode() {
      this.multiSelect = true;
      this.selectMode = true;
   }

   /**
    * Rebuilds visibleEntries by substring match on name or nickname and leaves selectedIndex,
    * cursor and the scroll range as they are.
    */
   public final void setFilter(String filter) {
      this.filterEntries(filter);
   }
}
