/*
 * Keeps a named member list: add and addAll skip strings equal to one already held, and remove
 * drops a name again.
 */
package unnamed;

import java.util.Vector;

/**
 * A conference room: its name and its members, with no duplicates under equals, kept in
 * insertion order.
 */
public final class Conference {

    public String name;

    public Vector members;

    public Conference(String name) {
        this.name = name;
        this.members = new Vector();
    }

    public final void add(String str) {
        // The check scans the whole list, so adding n names costs on the order of n squared
        // comparisons.
        if (!contains(str)) {
            this.members.addElement(str);
        }
    }

    public final void addAll(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            add((String) list.elementAt(i));
        }
    }

    private boolean contains(String str) {
        for (int i = 0; i < this.members.size(); i++) {
            if (this.members.elementAt(i).equals(str)) {
                return true;
            }
        }
        return false;
    }

    public final void remove(String str) {
        // Stops after the first equal entry; members is public, so entries appended to it directly
        // can still repeat.
        for (int i = 0; i < this.members.size(); i++) {
            if (this.members.elementAt(i).equals(str)) {
                this.members.removeElementAt(i);
                return;
            }
        }
    }
}
