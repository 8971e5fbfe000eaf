package unnamed;

/**
 * Typing notice from a buddy. handleTypingNotice reads its values into locals only.
 */
public final class TypingNotice {
}
