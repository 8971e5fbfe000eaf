package unnamed;

import java.util.Vector;

/**
 * Named list of strings with no duplicates under equals, kept in insertion order.
 */
public final class Group {

    public String name;

    public Vector items;

    public Group(String name) {
        this.name = name;
        this.items = new Vector();
    }

    public final void add(String str) {
        if (!contains(str)) {
            this.items.addElement(str);
        }
    }

    public final void addAll(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            add((String) list.elementAt(i));
        }
    }

    private boolean contains(String str) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.elementAt(i).equals(str)) {
                return true;
            }
        }
        return false;
    }

    public final void remove(String str) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.elementAt(i).equals(str)) {
                this.items.removeElementAt(i);
                // Only the first match is removed, which is enough because add never stores
                // duplicates.
                return;
            }
        }
    }
}
