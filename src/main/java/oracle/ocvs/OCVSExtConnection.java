/*
 * Reaches a remote server by running a remote shell command in front of the command line built by
 * the parent class. On CRLF platforms, it also turns CR LF pairs in the process output and error
 * streams into single LFs.
 */
package oracle.ocvs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class OCVSExtConnection extends OCVSForkConnection
{
  private final String _hostName;
  private final String _userName;
  private String _rsh = "rsh";

  public OCVSExtConnection(String hostName, String userName)
  {
    this._hostName = hostName;
    this._userName = userName;
  }

  public void setRemoteShell(String rsh) {
    this._rsh = rsh;
  }

  /**
   * An ssh-style shell takes "-l user" before the host, and other shells take it after. For
   * example, rsh "ssh" gives {ssh, -l, user, host, …server command}.
   */
  protected String[] createServerCommandArray()
  {
    String[] prefixArray;
    if (this._rsh.startsWith("ssh"))
      prefixArray = new String[] { this._rsh, "-l", this._userName, this._hostName };
    else
      prefixArray = new String[] { this._rsh, this._hostName, "-l", this._userName };
    return concatenateStringArrays(prefixArray, super.createServerCommandArray());
  }

  protected InputStream getInputStreamImpl()
  {
    InputStream inputStream = super.getInputStreamImpl();
    // Translation applies only on platforms where OCVSFileUtil reports CRLF line endings.
    if (OCVSFileUtil.IS_CRLF_PLATFORM) {
      inputStream = new CRLFInputStream(inputStream);
    }
    return inputStream;
  }

  protected InputStream getErrorStreamImpl()
    throws IOException
  {
    InputStream errorStream = super.getErrorStreamImpl();
    if (OCVSFileUtil.IS_CRLF_PLATFORM) {
      errorStream = new CRLFInputStream(errorStream);
    }
    return errorStream;
  }

  private String[] concatenateStringArrays(String[] arr1, String[] arr2) {
    String[] arr3 = new String[arr1.length + arr2.length];
    System.arraycopy(arr1, 0, arr3, 0, arr1.length);
    System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);

    return arr3;
  }

  private class CRLFInputStream extends FilterInputStream
  {
    /**
     * Uses a one-byte pushback buffer over the raw stream, which is enough to look one byte ahead.
     */
    private final PushbackInputStream _pis = (PushbackInputStream)this.in;

    CRLFInputStream(InputStream inputStream) {
      super(new PushbackInputStream(inputStream));
    }

    /**
     * Peeks at the next byte and pushes it back.
     */
    public int available() throws IOException {
      int n = this._pis.available();
      if (n <= 0) {
        return n;
      }
      int c = this._pis.read();
      this._pis.unread(c);

      if (c == -1) {
        return -1;
      }
      // A CR that is the only byte available can't yet be told apart from a CR LF pair, so 0 is
      // reported until the byte after it arrives.
      if (c == '\r') {
        return n > 1 ? n : 0;
      }
      return n;
    }

    /**
     * A CR followed by LF yields just the LF. A CR followed by anything else is returned as is,
     * with the following byte pushed back for the next call.
     */
    public int read() throws IOException {
      int c = this._pis.read();

      if (c == -1) {
        return -1;
      }
      if (c == '\r') {
        int c2 = this._pis.read();
        if (c2 != -1) {
          this._pis.unread(c2);
        }

        if (c2 == '\n') {
          return this._pis.read();
        }
      }
      return c;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      // Each byte goes through read() so CR/LF pairs are handled the same way here; a len of 0
      // returns 0. Once a byte is read, it returns when no more are available instead of blocking.
      for (int i = off; i < off + len; i++) {
        if (i > off && available() <= 0) {
          return i - off;
        }
        int c = read();
        if (c == -1) {
          // end of stream with nothing read must be reported as -1
          return i == off ? -1 : i - off;
        }
        b[i] = (byte)c;
      }
      return len;
    }

    /**
     * Skips through read(), so a CR LF pair counts as one byte. The count returned is lower than n
     * if the stream ends first.
     */
    public long skip(long n) throws IOException {
      for (long i = 0L; i < n; i += 1L) {
        int c = read();
        if (c == -1) {
          return i;
        }
      }
      return n;
    }

    /**
     * Mark and reset are refused because the pushback lookahead would not be restored by them.
     */
    public boolean markSupported() {
      return false;
    }
  }
}
