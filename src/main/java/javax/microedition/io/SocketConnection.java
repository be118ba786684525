/*
 * Declares the operations callers use on an open TCP connection: closing, reading and setting
 * options by code, the remote and local address and port, and byte or data streams each way.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream connection over TCP, as Connector.open("socket://host:port") hands out.
 * Option codes: 0 delay, 1 linger, 2 keepalive, 3 receive buffer, 4 send buffer.
 */
public interface SocketConnection {
    void close() throws IOException;

    int getSocketOption(byte option) throws IllegalArgumentException, IOException;

    void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

    /**
     * getAddress and getPort describe the remote end; the getLocal methods describe this device's
     * end.
     */
    String getAddress() throws IOException;

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    int getPort() throws IOException;

    DataInputStream openDataInputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
