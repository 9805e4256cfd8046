package oracle.ocvs;

/**
 * Stores the connection information to a CVS repository reached over SSH 2.
 */
public class OCVSSsh2Root extends OCVSRoot
{
  private final String _key;
  private final String _proxy;
  private final String _proxyPort;

  /**
   * @param key Identity file, or <code>null</code>.
   * @param proxy HTTP proxy host, or <code>null</code>.
   * @param proxyPort HTTP proxy port, or <code>null</code>.
   */
  public OCVSSsh2Root(String rootSpec, String userName, String hostName, String repository,
                      String key, String proxy, String proxyPort)
  {
    super(rootSpec, "ssh2", userName, hostName, repository);
    _key = key;
    _proxy = proxy;
    _proxyPort = proxyPort;
  }

  public String getKey()
  {
    return _key;
  }

  public String getProxy()
  {
    return _proxy;
  }

  public String getProxyPort()
  {
    return _proxyPort;
  }
}
