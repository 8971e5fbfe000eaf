package unnamed;

/**
 * A row of the contact list: a buddy, or an open chat. status is the buddy's status code, and
 * message its away text or the chat's last message.
 */
public final class ContactEntry {

    public int status;
    public String name;
    public String message;
    public boolean checked;
    public String nickname;
    public String group;

    public ContactEntry(String name, String nickname, String group, int status, String message) {
        this.status = status;
        this.name = name;
        this.message = message;
        checked = false;
        this.nickname = nickname;
        this.group = group;
    }
}
