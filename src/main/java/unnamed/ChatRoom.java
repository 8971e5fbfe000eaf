package unnamed;

import java.util.Vector;

public final class ChatRoom {
    public boolean locked;
    public String password;
    public String name;
    public Vector members = new Vector();
    public String topic;
    public boolean active;
    public int maxUsers;
    public int userCount;
    public int unreadCount;
    public boolean notify;
    public String owner;

    /**
     * Topic, password and owner start as empty strings. Members starts empty.
     */
    public ChatRoom(String name) {
        this.name = name;
        this.topic = "";
        this.userCount = 0;
        this.notify = false;
        this.password = "";
        this.locked = false;
        this.owner = "";
    }
}
