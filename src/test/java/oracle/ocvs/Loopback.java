package oracle.ocvs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A listener on 127.0.0.1 that serves each connection on a thread of its own,
 * until it is closed.
 */
public abstract class Loopback extends Thread
{
    private final ServerSocket server;
    /** Connections served so far. */
    public final AtomicInteger connections = new AtomicInteger();

    protected Loopback() throws IOException
    {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // As a daemon thread, the listener does not keep the JVM alive after the tests.
        setDaemon(true);
        // Accepting begins inside the constructor, so a subclass's own fields may not be set yet
        // when run starts.
        start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public void run()
    {
        try {
            while (true) {
                final Socket socket = server.accept();
                // Counted when accepted, before serve runs.
                connections.incrementAndGet();
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            serve(socket);
                        } catch (Exception e) {
                            // The peer went away.
                        } finally {
                            // The socket is closed however serve ends, normally or by an
                            // exception.
                            close(socket);
                        }
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // Closed by the test.
        }
    }

    protected abstract void serve(Socket socket) throws Exception;

    public void close()
    {
        close(server);
    }

    /** Copies until the end of input on a thread of its own, then closes the output. */
    protected static Thread pump(final InputStream in, final OutputStream out, final AutoCloseable done)
    {
        Thread thread = new Thread() {
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    // Each chunk is flushed as soon as it is written, so the other side sees the
                    // data without delay.
                    for (int n; (n = in.read(buffer)) >= 0; out.flush()) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // Either side closed.
                } finally {
                    // Closing done, often the receiving socket, lets the far side see the end of
                    // the stream.
                    close(done);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    protected static void close(AutoCloseable closeable)
    {
        try {
            closeable.close();
        } catch (Exception e) {
            // Closed already.
        }
    }

    /** An HTTP proxy that knows CONNECT only. */
    public static class Proxy extends Loopback
    {
        public Proxy() throws IOException
        {
        }

        protected void serve(Socket socket) throws Exception
        {
            InputStream in = socket.getInputStream();
            StringBuilder request = new StringBuilder();
            // Reads byte by byte up to the blank line that ends the headers, and ignores CR so
            // that both CRLF and LF endings count.
            while (!request.toString().replace("\r", "").endsWith("\n\n")) {
                int c = in.read();
                // If the client goes away before the headers end, nothing is opened, and run
                // closes the socket.
                if (c < 0)
                    return;
                request.append((char)c);
            }
            String[] target = request.toString().split(" ")[1].split(":");
            Socket upstream = new Socket(target[0], Integer.parseInt(target[1]));
            socket.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
            socket.getOutputStream().flush();
            // Server-to-client data runs on its own thread, which closes the client socket when
            // the server side ends.
            pump(upstream.getInputStream(), socket.getOutputStream(), socket);
            // Waiting for the client-to-server pump keeps serve from returning, because run would
            // then close the socket while the tunnel is still in use.
            pump(in, upstream.getOutputStream(), upstream).join();
        }
    }
}
