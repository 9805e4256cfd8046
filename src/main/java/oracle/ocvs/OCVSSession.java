package oracle.ocvs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A client session with the server: the connection, the working directory
 * and root it serves, the requests it sends and the state its responses
 * leave for each other.
 */
public class OCVSSession
{
  private final OCVSSessionIO _sessionIO;
  private final File _workDir;
  private final OCVSRoot _root;
  private final OCVSConnection _connection;
  private OCVSResponseRegistry _responseRegistry = OCVSResponseRegistry.getInstance();
  private boolean _noExecDisk;
  private boolean _noConvertEOLs;
  /** The Gzip-stream level, or -1 for none. */
  private int _compressionLevel = -1;
  private String _encoding;
  private OCVSIgnorePatternList _ignorePatternList;
  private Collection _wrappers;
  private final List<String> _moduleExpansions = new ArrayList<String>();
  /** The time from the last Mod-time response, for the next file written. */
  private Date _modTime;
  private final Set<String> _validRequests = new HashSet<String>();
  /** The compressed streams once Gzip-stream is sent; null before. */
  private InputStream _in;
  private OutputStream _out;

  public OCVSSession(OCVSSessionIO sessionIO, File workDir, OCVSRoot root, OCVSConnection connection)
  {
    _sessionIO = sessionIO;
    _workDir = workDir;
    _root = root;
    _connection = connection;
  }

  public OCVSSessionIO getSessionIO()
  {
    return _sessionIO;
  }

  public File getWorkingDirectory()
  {
    return _workDir;
  }

  public OCVSRoot getRoot()
  {
    return _root;
  }

  public void setResponseRegistry(OCVSResponseRegistry responseRegistry)
  {
    _responseRegistry = responseRegistry;
  }

  public OCVSResponseRegistry getResponseRegistry()
  {
    return _responseRegistry;
  }

  public void setNoExecDisk(boolean noExecDisk)
  {
    _noExecDisk = noExecDisk;
  }

  public boolean isNoExecDisk()
  {
    return _noExecDisk;
  }

  public void setNoConvertEOLs(boolean noConvertEOLs)
  {
    _noConvertEOLs = noConvertEOLs;
  }

  public boolean isNoConvertEOLs()
  {
    return _noConvertEOLs;
  }

  public void setCompressionLevel(int compressionLevel)
  {
    _compressionLevel = compressionLevel;
  }

  /** Sets the charset name that decodes the server's M lines. */
  public void setEncoding(String encoding)
  {
    _encoding = encoding;
  }

  public String getEncoding()
  {
    return _encoding;
  }

  void setIgnorePatternList(OCVSIgnorePatternList ignorePatternList)
  {
    _ignorePatternList = ignorePatternList;
  }

  OCVSIgnorePatternList getIgnorePatternList()
  {
    return _ignorePatternList;
  }

  /** Sets the <code>OCVSWrapper</code>s that choose the transfer of files sent. */
  public void setWrappers(Collection wrappers)
  {
    _wrappers = wrappers;
  }

  public Collection getWrappers()
  {
    return _wrappers;
  }

  public void addModuleExpansion(String moduleExpansion)
  {
    _moduleExpansions.add(moduleExpansion);
  }

  public String[] getModuleExpansions()
  {
    return _moduleExpansions.toArray(new String[0]);
  }

  public void setModTime(Date modTime)
  {
    _modTime = modTime;
  }

  public Date getModTime()
  {
    return _modTime;
  }

  /** Checks the server's Valid-requests list. */
  public boolean isRequestValid(String requestId)
  {
    return _validRequests.contains(requestId);
  }

  /**
   * Starts the protocol: Root, Valid-responses, valid-requests (whose answer
   * {@link #isRequestValid} reads), then Gzip-stream when a level is set and
   * UseUnchanged.
   */
  public void sendRootEtCetera() throws IOException, OCVSException
  {
    _connection.startLogging();
    writeLine("Root " + _root.getRepository());
    StringBuilder responses = new StringBuilder("Valid-responses " + OCVSRequest.RESPONSE_LIST + " Valid-requests");
    for (Iterator itr = _responseRegistry.getResponseIds().iterator(); itr.hasNext(); ) {
      responses.append(' ').append(itr.next());
    }
    writeLine(responses.toString());
    writeLine("valid-requests");
    while (true) {
      String line = receiveLine();
      if (line == null)
        throw new OCVSClientException("end of file from server (consult above messages if any)");
      if (line.equals("ok"))
        break;
      if (line.startsWith("Valid-requests "))
        _validRequests.addAll(Arrays.asList(line.substring(15).split(" ")));
      else if (line.startsWith("error"))
        throw OCVSRequest.createErrorResponseException((line.length() > 6) ? line.substring(6) : "");
      else if (line.startsWith("E "))
        _sessionIO.getProcessIO()._err.println(line.substring(2));
      else
        _sessionIO.printError("warning: unrecognized response `" + line + "' from cvs server");
    }
    if ((_compressionLevel >= 0) && isRequestValid("Gzip-stream")) {
      writeLine("Gzip-stream " + _compressionLevel);
      // Everything after this request travels as zlib streams, both ways.
      _out = new DeflaterOutputStream(_connection.getOutputStream(), new Deflater(_compressionLevel), true);
      _in = new InflaterInputStream(_connection.getInputStream());
    }
    writeLine("UseUnchanged");
  }

  public void sendRequest(String requestId) throws IOException
  {
    writeLine(requestId);
  }

  public void sendGlobalOption(String option) throws IOException
  {
    writeLine("Global_option " + option);
  }

  /** Sends the argument; each further line of it goes as Argumentx. */
  public void sendArgument(String argument) throws IOException
  {
    sendArgument(argument.getBytes());
  }

  public void sendArgument(byte[] argument) throws IOException
  {
    ByteArrayOutputStream request = new ByteArrayOutputStream();
    request.write("Argument ".getBytes());
    for (int i = 0; i < argument.length; i++) {
      if (argument[i] == '\n')
        request.write("\nArgumentx ".getBytes());
      else
        request.write(argument[i]);
    }
    request.write('\n');
    writeBytes(request.toByteArray());
  }

  /** Sends the local directory (empty for the working directory) and its repository path. */
  public void sendDirectory(String localPath, String remotePath) throws IOException
  {
    writeLine("Directory " + ((localPath.length() > 0) ? localPath : OCVSPathName.DOT));
    writeLine(remotePath);
  }

  public void sendEntry(String entryLine) throws IOException
  {
    writeLine("Entry " + entryLine);
  }

  public void sendStaticDirectory() throws IOException
  {
    writeLine("Static-directory");
  }

  public void sendSticky(String tagSpec) throws IOException
  {
    writeLine("Sticky " + tagSpec);
  }

  public void sendQuestionable(String fileName) throws IOException
  {
    writeLine("Questionable " + fileName);
  }

  public void sendUnchanged(String fileName) throws IOException
  {
    writeLine("Unchanged " + fileName);
  }

  /** Sends the keyword expansion mode, e.g. "b" for -kb, of the next file sent. */
  public void sendKopt(String kopt) throws IOException
  {
    writeLine("Kopt -k" + kopt);
  }

  /**
   * Sends the file's name, mode, size and contents.
   * @param type 1 for binary; 0 for text, whose CR LF become LF on a CR LF
   *        platform unless EOLs are not to be converted.
   */
  public void sendModified(File file, int type) throws IOException
  {
    byte[] contents = OCVSFileUtil.readFileBytes(file);
    if ((type == 0) && OCVSFileUtil.IS_CRLF_PLATFORM && !_noConvertEOLs)
      contents = new String(contents, "ISO-8859-1").replace("\r\n", "\n").getBytes("ISO-8859-1");
    String r = file.canRead() ? "r" : "";
    String w = file.canWrite() ? "w" : "";
    String x = file.canExecute() ? "x" : "";
    writeLine("Modified " + file.getName());
    writeLine("u=" + r + w + x + ",g=" + r + x + ",o=" + r + x);
    writeLine(Integer.toString(contents.length));
    writeBytes(contents);
  }

  public void sendIsModified(File file, int type) throws IOException
  {
    writeLine("Is-modified " + file.getName());
  }

  /** Reads a line of the server's, or <code>null</code> at the end of its data. */
  public String receiveLine() throws IOException
  {
    checkCancelled();
    if (_in == null)
      return _connection.readLine();
    byte[] bytes = _connection.readLineBytes(_in);
    return (bytes != null) ? OCVSConnection.convertBytesToLine(bytes) : null;
  }

  public byte[] receiveLineBytes() throws IOException
  {
    checkCancelled();
    return (_in == null) ? _connection.readLineBytes() : _connection.readLineBytes(_in);
  }

  /** Copies the next len bytes from the server to the stream. */
  public void pipeInput(OutputStream outputStream, long len) throws IOException
  {
    if (_in == null)
      _connection.pipeInput(outputStream, len);
    else
      OCVSConnection.pipeStream(_in, outputStream, len);
  }

  private void checkCancelled() throws IOException
  {
    if (_sessionIO.getProcessIO().isCancelled())
      throw new InterruptedIOException("command cancelled");
  }

  private void writeLine(String line) throws IOException
  {
    if (_out == null)
      _connection.writeLine(line);
    else
      writeBytes((line + '\n').getBytes());
  }

  private void writeBytes(byte[] bytes) throws IOException
  {
    if (_out == null) {
      _connection.write(bytes);
    }
    else {
      _out.write(bytes);
      _out.flush();
    }
  }
}
