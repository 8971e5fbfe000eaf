/*
 * Sub-interface of ActionListener that adds no members of its own.
 */
package unnamed;

public interface TypedListener extends ActionListener {
    }
