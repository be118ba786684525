/*
 * Adapts a java.net.Socket to the SocketConnection interface. Address and port queries pass
 * straight through to the socket. Socket options are ignored and always read as 0. Each
 * input-stream call returns a wrapper over the socket's stream. Both output methods share one
 * lazily created SocketDataOutputStream built over a ByteArrayOutputStream and the socket, so
 * writes through either method reach the same object. close closes only the socket.
 */
package app.net3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

import stream.SocketDataOutputStream;

public class AndroidSocketConnection
implements SocketConnection {
    public Socket socket;
    public SocketDataOutputStream output;

    public AndroidSocketConnection(Socket socket) throws IOException {
        this.socket = socket;
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }

    /**
     * Always returns 0, whatever setSocketOption was given, because setSocketOption stores
     * nothing.
     */
    @Override
    public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
        return 0;
    }

    @Override
    public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
    }

    @Override
    public String getAddress() throws IOException {
        return this.socket.getInetAddress().getHostAddress();
    }

    @Override
    public String getLocalAddress() throws IOException {
        return this.socket.getLocalAddress().getHostAddress();
    }

    @Override
    public int getLocalPort() throws IOException {
        return this.socket.getLocalPort();
    }

    @Override
    public int getPort() throws IOException {
        return this.socket.getPort();
    }

    /**
     * Each call wraps the socket's input stream in a new DataInputStream.
     */
    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(this.socket.getInputStream());
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        // Created on first use and then returned by both output methods, so later calls get the
        // same stream.
        if (this.output == null) {
            this.output = new SocketDataOutputStream(new ByteArrayOutputStream(), this.socket);
        }
        return this.output;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Returns null only if the public socket field has been cleared.
        if (this.socket != null) {
            return this.socket.getInputStream();
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (this.output == null) {
            this.output = new SocketDataOutputStream(new ByteArrayOutputStream(), this.socket);
        }
        return this.output;
    }
}
