package stream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Collects written bytes in a buffer and sends them to the socket in one write on flush, so a
 * packet leaves whole.
 */
public class SocketDataOutputStream extends DataOutputStream {
    public ByteArrayOutputStream buffer;
    public Socket socket;

    public SocketDataOutputStream(ByteArrayOutputStream buffer, Socket socket) {
        super(buffer);
        this.buffer = buffer;
        this.socket = socket;
    }

    @Override
    public void flush() throws IOException {
        OutputStream out = this.socket.getOutputStream();
        this.buffer.writeTo(out);
        this.buffer.reset();
        out.flush();
    }
}
