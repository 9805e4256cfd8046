package oracle.ocvs;

/** Stores the connection information to a CVS pserver repository.
  */
public class OCVSPServerRoot
      extends OCVSRoot {
   
   // PRIVATE CLASS VARIABLES -----------------------------------------------
   
   /** Host port.
     */
   private final String _port;
   
   /** Proxy host.
     */
   private final String _proxy;
   
   /** Proxy port.
     */
   private final String _proxyPort;
   
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a root directory.
     *
     *  @param rootSpec Unparsed root specification.
     *
     *  @param userName User name specified in the root, or <code>null</code>
     *         if none was specified.
     *
     *  @param hostName Server's host name.
     *
     *  @param port Port that is to be connected to during authentication, or
     *         <code>null</code> if no port was specified.
     *
     *  @param repository Path to repository directory, which is assumed to
     *         be a directory path recognized by both the client and remote
     *         server.
     *
     *  @param proxy Proxy host, or <code>null</code> for no proxy.
     *
     *  @param proxyPort Proxy host port.
     */
   public OCVSPServerRoot(String rootSpec, String userName, String hostName,
                           String port, String repository,
                           String proxy, String proxyPort) {

      super(rootSpec, "pserver", userName, hostName, repository);
      _port = port;
      _proxy = proxy;
      _proxyPort = proxyPort;
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------

   /** Gets the server's host port.
     *  
     *  @return   The server's host port.
     */
   public String getPort() {
      return _port;
   }

   /** Gets the server's proxy host.
     *  
     *  @return   The server's proxy host.
     */
   public String getProxy() {
      return _proxy;
   }

   /** Gets the server's proxy host port.
     *  
     *  @return   The server's proxy host port.
     */
   public String getProxyPort() {
      return _proxyPort;
   }
   
}
