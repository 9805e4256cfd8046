package oracle.ocvs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CVS logging input stream.
 */
public class OCVSLogInputStream
    extends FilterInputStream
{

    /**
     * Creates a new input stream.
     */
    public OCVSLogInputStream(
        InputStream inputStream)
    {
        super(inputStream);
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
     * Reads in a character.
     */
    public int read()
        throws IOException
    {
        int c = super.read();
        // Only a byte actually read is copied; the -1 at end of stream is not. The shared stream
        // is checked on every call, so logging can be switched on or off at any time.
        if ((c >= 0) && _logging && (OCVSLogStream._serverStream != null)) {
            OCVSLogStream._serverStream.write(c);
        }
        return c;
    }

    /**
     * Reads in into a buffer.
     */
    public int read(
        byte[] b, int off, int len)
        throws IOException
    {
        int n = super.read(b, off, len);
        if (_logging && (OCVSLogStream._serverStream != null)) {
            // Only the n bytes read are copied. At end of stream n is -1, so nothing is copied.
            for (int i = off; i < off + n; i++) {
                OCVSLogStream._serverStream.write(b[i]);
            }
        }
        return n;
    }

    /**
     * Indicates if logging should be done.
     */
    private boolean _logging;
}
