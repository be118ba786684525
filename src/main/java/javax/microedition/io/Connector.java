/*
 * Turns a socket URL into a connected AndroidSocketConnection over a java.net.Socket.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.Socket;

import app.net3.AndroidSocketConnection;

/**
 * Opens connections by URL. Only "socket://host:port" is known.
 */
public class Connector {
    public static SocketConnection open(String name) throws IOException {
        if (!name.startsWith("socket://")) {
            throw new IllegalArgumentException(name);
        }
        String address = name.substring("socket://".length());
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        return new AndroidSocketConnection(new Socket(host, port));
    }
}
