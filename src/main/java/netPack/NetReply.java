package netPack;

import java.io.ByteArrayInputStream;

/**
 * A handler for one server command. SocketClient keys it by getKey(), the command byte as a
 * decimal string, and hands it the rest of each packet with that command.
 */
public interface NetReply {
    String getKey();

    void readData(ByteArrayInputStream data);
}
