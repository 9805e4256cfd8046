package oracle.ocvs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Protocol connection with a local application.
 */
public class OCVSForkConnection
    extends OCVSConnection
{
    /**
     * Server command.
     */
    static final String DEFAULT_SERVER = "cvs";
    /**
     * The server executable is started with this as its only argument, e.g. {"cvs", "server"}.
     */
    static final String SERVER_COMMAND = "server";

    public void setServer(
        String server)
    {
        _server = server;
    }

    /**
     * Opens the connection.
     */
    protected void openImpl()
        throws IOException
    {
        // Opening twice without closing is refused.
        if (_process != null) {
            throw new IllegalStateException();
        }
        _process = Runtime.getRuntime().exec(createServerCommandArray());
    }

    /**
     * Closes the connection.
     */
    protected void closeImpl()
        throws IOException
    {
        // Closing without an open process is refused.
        if (_process == null) {
            throw new IllegalStateException();
        }
        _process.destroy();
        _process = null;
        _errorStream = null;
    }

    /**
     * Returns a standard output data stream.
     */
    protected InputStream getInputStreamImpl()
    {
        return _process.getInputStream();
    }

    /**
     * Returns a standard input data stream.
     */
    protected OutputStream getOutputStreamImpl()
    {
        return _process.getOutputStream();
    }

    /**
     * Reads a line from the server.  Prints out any standard error messages,
     * including exceptions if there's no server support.
     */
    public String readLine()
        throws IOException
    {
        InputStream inputStream = getInputStream();
        InputStream errorStream = getErrorStream();

        // First, we try to read data from the input stream.  If both
        // streams are empty, the sesssion is over.
        if ((inputStream.available() < 0) && (errorStream.available() < 0)) {
            return null;
        }

        // We sit and wait for input from either the input or error stream.
        try {
            // Both streams are polled every 10 ms until one has data or the process has ended, when
            // what is left is read below. An interrupt is rethrown as InterruptedIOException so
            // callers see an I/O failure.
            while (_process.isAlive() && (inputStream.available() <= 0) && (errorStream.available() <= 0)) {
                Thread.sleep(10);
            }
        } catch (InterruptedException ie) {
            throw new InterruptedIOException(ie.getMessage());
        }

        // If there's readable data from the error stream, we'll read from there.
        String line;
        // When both streams have data, error output is read first.
        if (errorStream.available() > 0) {
            line = readLine(errorStream);
            // A cvs executable without the server command prints this, and it is turned into an
            // IOException.
            if (line.indexOf("Unknown command: `server'") >= 0) {
                throw new IOException("CVS executable doesn't have server support");
            }
        } else {
            line = super.readLine();
        }
        // When the input stream yields no line, a line from the error stream is returned instead.
        return (line != null) ? line : readLine(errorStream);
    }

    /**
     * Creates the process responsible for this connection.
     */
    protected String[] createServerCommandArray()
    {
        // Passing an array keeps a server path containing spaces as one argument.
        return new String[] {_server, SERVER_COMMAND};
    }

    /**
     * Returns a standard error data stream.
     */
    protected InputStream getErrorStreamImpl()
        throws IOException
    {
        return _process.getErrorStream();
    }

    /**
     * Returns a standard error data stream.
     */
    private InputStream getErrorStream()
        throws IOException
    {
        // The stream is fetched on first use and then reused for every later read until close.
        if (_errorStream == null) {
            _errorStream = getErrorStreamImpl();
        }
        return _errorStream;
    }

    /**
     * Holds local state for the process creating the server.
     */
    private Process _process;

    /**
     * Holds local state for the process' error data stream.
     */
    private InputStream _errorStream;

    /**
     * Holds local state for the fork server.
     */
    private String _server = DEFAULT_SERVER;
}
