package unnamed;

/**
 * The messenger server to connect to: host, port and the protocol version sent in each packet.
 */
public final class ServerInfo {
    public String host;

    public int port;

    public byte version;
}
