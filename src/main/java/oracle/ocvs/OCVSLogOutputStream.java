package oracle.ocvs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * CVS logging output stream.
 */
public class OCVSLogOutputStream
    extends FilterOutputStream
{

    /**
     * Creates a new output stream.
     */
    public OCVSLogOutputStream(
        OutputStream outputStream)
    {
        super(outputStream);
    }

    /**
     * Indicates whether logging should be done.
     */
    public void setLogging(
        boolean logging)
    {
        _logging = logging;
    }

    /**
     * Writes out a character.
     */
    public void write(
        int c)
        throws IOException
    {
        // The byte goes to the wrapped stream first, then to the log. FilterOutputStream routes
        // array writes through this method, so those bytes are logged too.
        super.write(c);
        if (_logging && (OCVSLogStream._clientStream != null)) {
            OCVSLogStream._clientStream.write(c);
        }
    }

    /**
     * Indicates if logging should be done.
     */
    private boolean _logging;
}
