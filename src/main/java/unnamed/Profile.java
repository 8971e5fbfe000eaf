/*
 * Plain holder for one contact's data. Each string field starts empty and each flag starts false,
 * so none is null before being set.
 */
package unnamed;

public final class Profile {
    public String name = "";
    public String group = "";
    public boolean online = false;
    public boolean blocked = false;
    public boolean muted = false;
    public boolean verified = false;
    public int level;
    public String awayMessage = "";
    public String statusText = "";
    public String nickname = "";
}
