package unnamed;

/**
 * Plain data holder. Strings start empty, not null.
 */
public final class Profile {
    public String name = "";
    public String host = "";
    public boolean online = false;
    public boolean blocked = false;
    public boolean muted = false;
    public boolean verified = false;
    public int level;
    public String avatarUrl = "";
    public String statusText = "";
    public String note = "";
}
