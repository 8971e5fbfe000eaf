package unnamed;

/**
 * Receives the result of a screen, dialog or list: the source and its action code.
 */
public interface ActionListener {
    public void handleEvent(Object source, int event);
}
