package oracle.ocvs;

import java.io.OutputStream;

/**
 * CVS logging output streams.
 */
public class OCVSLogStream
{

    /**
     * Not intended to be instantiated.
     */
    private OCVSLogStream()
    {
    }

    /**
     * These are shared by all log streams, and null disables copying. _clientStream gets bytes
     * written by OCVSLogOutputStream, and _serverStream gets bytes read by OCVSLogInputStream.
     */
    public static OutputStream _clientStream;
    public static OutputStream _serverStream;
}
