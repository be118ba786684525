package netPack;

/**
 * Told by SocketClient when the connection fails or a reply cannot be handled.
 */
public interface InfoConnect {
    /** Connecting failed. */
    void connectFail(Exception e);

    /** The server closed the stream. */
    void eofexception(Exception e);

    /** The handler for the command failed or none is registered. */
    void replyException(Exception e, String command);

    /** Reading from the socket failed otherwise. */
    void unbeknown(Exception e);
}
