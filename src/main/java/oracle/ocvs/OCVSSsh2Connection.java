/*
 * Opens a CVS protocol connection over SSH 2 with JSch. It connects to port 22 of the host,
 * optionally with a key file and an HTTP proxy. It then runs the server command in an exec
 * channel, whose streams carry the protocol. openImpl must come before the stream getters, and
 * closeImpl clears the session so that openImpl can run again. Questions from the session go to
 * the OCVSUserInfo given to the constructor.
 */
package oracle.ocvs;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protocol connection over SSH 2 (JSch): the server runs as
 * <code>SERVER server</code> in an exec channel.
 */
public class OCVSSsh2Connection extends OCVSConnection
{
  private final String _userName;
  private final String _hostName;
  private final OCVSUserInfo _userInfo;
  /**
   * Program run on the server, joined with OCVSForkConnection.SERVER_COMMAND by a single space in
   * openImpl.
   */
  private String _server = OCVSForkConnection.DEFAULT_SERVER;
  private String _key;
  private String _proxy;
  /**
   * Used only when a proxy host is set.
   */
  private int _proxyPort = 3128;
  /**
   * Non-null between a successful openImpl and closeImpl, and used as the guard against opening
   * twice.
   */
  private Session _session;
  private ChannelExec _channel;
  private InputStream _inputStream;
  private OutputStream _outputStream;

  public OCVSSsh2Connection(String userName, String hostName, OCVSUserInfo userInfo)
  {
    _userName = userName;
    _hostName = hostName;
    _userInfo = userInfo;
  }

  public void setServer(String server)
  {
    _server = server;
  }

  /** Sets the identity (private key) file. */
  public void setKey(String key)
  {
    _key = key;
  }

  /** Sets the HTTP proxy host. */
  public void setProxy(String proxy)
  {
    _proxy = proxy;
  }

  public void setProxyPort(int proxyPort)
  {
    _proxyPort = proxyPort;
  }

  protected void openImpl() throws IOException, JSchException
  {
    // A second open without a close in between is refused rather than leaking the first session.
    if (_session != null) {
      throw new IllegalStateException();
    }
    JSch jsch = new JSch();
    if (_key != null) {
      jsch.addIdentity(_key);
    }
    // The port is fixed at 22, and host key, password and passphrase questions arising in
    // connect() go to _userInfo.
    _session = jsch.getSession(_userName, _hostName, 22);
    _session.setUserInfo(_userInfo);
    if (_proxy != null) {
      _session.setProxy(new ProxyHTTP(_proxy, _proxyPort));
    }
    try {
      _session.connect();
      _channel = (ChannelExec)_session.openChannel("exec");
      // The command must be set before the channel connects, since connecting the exec channel is
      // what starts it on the server.
      _channel.setCommand(_server + ' ' + OCVSForkConnection.SERVER_COMMAND);
      _inputStream = _channel.getInputStream();
      _outputStream = _channel.getOutputStream();
      _channel.connect();
    } catch (JSchException jsche) {
      // Disconnects whatever was opened so far and resets the session, so a failed open leaves the
      // object ready for another try.
      closeImpl();
      throw jsche;
    }
  }

  protected void closeImpl()
  {
    // The channel goes down before the session that carries it.
    if (_channel != null) {
      _channel.disconnect();
    }
    if (_session != null) {
      _session.disconnect();
    }
    _channel = null;
    _session = null;
  }

  protected InputStream getInputStreamImpl()
  {
    return _inputStream;
  }

  protected OutputStream getOutputStreamImpl()
  {
    return _outputStream;
  }
}
