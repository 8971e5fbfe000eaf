package unnamed;

import java.util.Vector;

/**
 * Callbacks for menu interactions, including selection and result screens.
 */
public interface MenuListener extends ActionListener {
    /**
     * Invoked when a menu item is selected.
     */
    public void onSelect(ContactEntry item);
    /**
     * Invoked when a menu result is ready to be shown.
     */
    public void onResult(Object source, Vector names, String room);
}
