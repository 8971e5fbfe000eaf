/*
 * Holds the state of one chat room: its lines, an unsent draft with its cursor, the scroll
 * position, a status and the unread and alert flags. Every field is public, so other code reads
 * and writes them directly.
 */
package unnamed;

import java.util.Vector;

public final class ChatRoom {
    public boolean alerted;
    public String lastMessage;
    public String name;
    public Vector lines = new Vector();
    public String draft;
    public boolean conference;
    public int scrollPosition;
    public int draftCursor;
    public int status;
    public boolean unread;
    public String title;

    /**
     * Draft, last message and title start as empty strings. Lines starts empty.
     */
    public ChatRoom(String name) {
        this.name = name;
        this.draft = "";
        this.draftCursor = 0;
        this.unread = false;
        this.lastMessage = "";
        this.alerted = false;
        this.title = "";
    }
}
