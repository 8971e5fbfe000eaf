package unnamed;

/**
 * Keep-alive answer from the server. handleKeepAlive reads its values into locals only.
 */
public final class Heartbeat {
}
