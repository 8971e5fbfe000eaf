/*
 * Holds one account's login fields and its roster; addContact and addGroup store field-by-field
 * copies of incoming Profile objects, and updateBuddy later refreshes a stored contact found by
 * exact name.
 */
package unnamed;

import java.util.Vector;

public final class AccountInfo {
    public String username;
    public String password;
    public byte[] sessionId;
    public boolean invisible;
    public String challenge;
    /**
     * Holds only Profile copies made by addContact, and duplicates are not filtered, so adding the
     * same name twice stores two entries.
     */
    public Vector contacts = new Vector();
    public Vector groups = new Vector();
    public String version;

    public final void addContact(Profile src) {
        // A fresh Profile is filled so the stored entry is a separate object, and later writes to
        // the fields of src do not reach it.
        Profile profile = new Profile();
        profile.group = src.group;
        profile.online = src.online;
        profile.verified = src.verified;
        profile.blocked = src.blocked;
        profile.awayMessage = src.awayMessage;
        profile.muted = src.muted;
        profile.name = src.name;
        profile.statusText = src.statusText;
        profile.level = src.level;
        profile.nickname = src.nickname;
        contacts.addElement(profile);
    }

    public final void addGroup(Profile src) {
        // Same copy as addContact, except that level and nickname keep the defaults of a new
        // Profile.
        Profile profile = new Profile();
        profile.group = src.group;
        profile.online = src.online;
        profile.verified = src.verified;
        profile.blocked = src.blocked;
        profile.awayMessage = src.awayMessage;
        profile.muted = src.muted;
        profile.name = src.name;
        profile.statusText = src.statusText;
        groups.addElement(profile);
    }

    private Profile findContact(String target) {
        // Linear scan with an exact, case-sensitive comparison; the first match wins, and null is
        // returned when nothing matches.
        for (int i = 0; i < contacts.size(); i++) {
            Profile contact = (Profile) contacts.elementAt(i);
            if (contact.name.compareTo(target) == 0) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Unknown names are ignored. Only verified, awayMessage and statusText are refreshed.
     */
    public final void updateBuddy(Profile src) {
        Profile contact = findContact(src.name);
        if (contact == null) {
            return;
        }
        contact.verified = src.verified;
        contact.awayMessage = src.awayMessage;
        contact.statusText = src.statusText;
    }
}
