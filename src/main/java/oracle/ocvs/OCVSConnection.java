/*
 * Defines a base connection to a server process. Subclasses supply the open and close steps and
 * the raw streams, and this class adds line reading, text and byte writing, and fixed-length
 * piping on top of them. Both raw streams are wrapped once per open in logging wrappers, and text
 * writes go through a PrintWriter cached over the output wrapper. Call open before any I/O and
 * close before the next open, because close clears the cached writer and wrappers that open
 * checks.
 */
package oracle.ocvs;

import com.jcraft.jsch.JSchException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class OCVSConnection
{
  /**
   * Caps each pipeStream chunk at 32768 bytes. Because of this cap, the long-to-int cast of the
   * chunk length can't overflow.
   */
  private static final int TRANSFER_BUFFER_SIZE = 1 << 15;
  private InputStream _inputStream;
  private OutputStream _outputStream;
  private PrintWriter _printWriter;

  /**
   * A cached PrintWriter means text was written since the last close, so a second open without
   * close is rejected.
   */
  public void open()
    throws IOException, JSchException
  {
    if (this._printWriter != null) {
      throw new IllegalStateException();
    }
    openImpl();
  }

  public void close()
    throws IOException
  {
    closeImpl();
    // Clearing the writer is what lets the next open pass its check.
    this._printWriter = null;
    // The wrappers hold the closed streams; the next open wraps its own.
    this._inputStream = null;
    this._outputStream = null;
  }

  public InputStream getInputStream() throws IOException {
    // Both streams are wrapped once per open in logging streams and cached; startLogging's casts
    // depend on these getters returning only the wrappers.
    if (this._inputStream == null) {
      this._inputStream = new OCVSLogInputStream(getInputStreamImpl());
    }
    return this._inputStream;
  }

  public OutputStream getOutputStream() throws IOException {
    if (this._outputStream == null) {
      this._outputStream = new OCVSLogOutputStream(getOutputStreamImpl());
    }
    return this._outputStream;
  }

  /**
   * Switches logging on in both wrappers, creating them first if this is the first stream access
   * since open.
   */
  public void startLogging() throws IOException {
    ((OCVSLogInputStream)getInputStream()).setLogging(true);
    ((OCVSLogOutputStream)getOutputStream()).setLogging(true);
  }

  protected abstract void openImpl()
    throws IOException, JSchException;

  protected abstract void closeImpl()
    throws IOException;

  protected abstract InputStream getInputStreamImpl()
    throws IOException;

  protected abstract OutputStream getOutputStreamImpl()
    throws IOException;

  public String readLine()
    throws IOException
  {
    return readLine(getInputStream());
  }

  public byte[] readLineBytes() throws IOException {
    return readLineBytes(getInputStream());
  }

  public void pipeInput(OutputStream outputStream, long len)
    throws IOException
  {
    pipeStream(getInputStream(), outputStream, len);
  }

  /**
   * PrintWriter never throws. checkError flushes it and reports any earlier failure, which is
   * rethrown as an IOException. That flush also pushes the text out ahead of any later raw
   * write(byte[]) call.
   */
  public void write(String s) throws IOException {
    getPrintWriter().print(s);
    if (getPrintWriter().checkError())
      throw new IOException("write to server failed");
  }

  public void write(byte[] bytes) throws IOException {
    getOutputStream().write(bytes);
    getOutputStream().flush();
  }

  /**
   * Always ends the line with a single '\n', whatever the platform's separator.
   */
  public void writeLine(String s) throws IOException {
    getPrintWriter().print(s + '\n');
    if (getPrintWriter().checkError())
      throw new IOException("write to server failed");
  }

  public void writeLine()
    throws IOException
  {
    getPrintWriter().print('\n');
    if (getPrintWriter().checkError())
      throw new IOException("write to server failed");
  }

  public void pipeOutput(InputStream inputStream, long len)
    throws IOException
  {
    pipeStream(inputStream, getOutputStream(), len);
  }

  protected String readLine(InputStream inputStream)
    throws IOException
  {
    byte[] bytes = readLineBytes(inputStream);
    // A null result means the stream ended before any byte of a new line.
    return bytes != null ? convertBytesToLine(bytes) : null;
  }

  /**
   * Reads up to '\n' and drops it. A stream ending mid-line returns the partial bytes, and null
   * comes back only when nothing was read. For example, the input "ab\n" followed by end of stream
   * yields [a,b] and then null, while a lone "\n" yields an empty array.
   */
  protected byte[] readLineBytes(InputStream inputStream)
    throws IOException
  {
    ByteArrayOutputStream baos = null;
    while (true) {
      int c = inputStream.read();
      if ((c == -1) && (baos == null))
        return null;
      if (baos == null)
        baos = new ByteArrayOutputStream();
      if ((c == -1) || (c == '\n'))
        break;
      baos.write(c);
    }
    return baos.toByteArray();
  }

  private PrintWriter getPrintWriter()
    throws IOException
  {
    // Created lazily over the logging output wrapper, so text is encoded in the platform default
    // charset.
    if (this._printWriter == null)
      this._printWriter = new PrintWriter(getOutputStream());
    return this._printWriter;
  }

  /**
   * Copies at most len bytes, flushing after each chunk. It returns quietly if the input ends
   * early, and copies nothing when len is zero or negative. For example, a len of 40000 is sent as
   * one 32768-byte chunk and one 7232-byte chunk.
   */
  public static final void pipeStream(InputStream in, OutputStream out, long len)
    throws IOException
  {
    byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
    while (len > 0L) {
      int n = in.read(buffer, 0, (int)Math.min(TRANSFER_BUFFER_SIZE, len));
      if (n == -1) {
        return;
      }
      out.write(buffer, 0, n);
      out.flush();
      len -= n;
    }
  }

  /**
   * Decodes with the platform default charset, the same charset the PrintWriter uses for writing.
   */
  static final String convertBytesToLine(byte[] bytes) {
    return trimCarriageReturns(new String(bytes));
  }

  /**
   * Strips every trailing '\r' recursively. For example, "abc\r\r" finds the CR at index 4,
   * recurses on "abc\r" (CR at index 3), then on "abc", which has no CR at its end and is
   * returned.
   */
  static final String trimCarriageReturns(String s)
  {
    int i = s.lastIndexOf('\r');
    if (i < s.length() - 1)
    {
      return s;
    }
    // Reaching here with i of -1 means the string is empty, and with i of 0 means it is just "\r".
    // Both give "".
    if (i <= 0) {
      return "";
    }
    return trimCarriageReturns(s.substring(0, i));
  }
}
