package unnamed;

/**
 * The messenger server to connect to, and the protocol version its packets carry.
 */
public final class ServerInfo {
    /**
     * Host name of the server.
     */
    public String host;

    /**
     * Port of the server.
     */
    public int port;

    /**
     * Protocol version written in each packet's header.
     */
    public byte type;
}
