package oracle.ocvs;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Class <code>OCVSPServerConnection</code> implements a <i>pserver</i>
  * connection to a CVS server.
  */
public class OCVSPServerConnection
       extends OCVSConnection {
   
   // PRIVATE CLASS VARIABLES -----------------------------------------------
   
   /** Server's host name.
     */
   private final String _hostName;

   /** Server's host port.
     */
   private int _port = 2401;
   
   /** Network socket.
     */
   private Socket _socket;
   
   /** Socket timeout (in milliseconds).
     */
   private int _soTimeout = 60 * 1000;
   
   /** Proxy host name or <code>null</code> if no proxy is used.
     */
   private String _proxy;
   
   /** Proxy host port.
     */
   private int _proxyPort = 3128;

      
   // PUBLIC CONSTRUCTORS ---------------------------------------------------

   /** Constructs a connection for the specified host name.
     *
     *  @param hostName Name of host.
     */
   public OCVSPServerConnection(String hostName) {
      _hostName = hostName;
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Sets the server port. The default port is 2401.
     *
     *  @param port Port number.
     */
   public void setPort(int port) {
      _port = port;
   }
   
   /** Sets the socket timeout.
     *
     *  @param soTimeout Timeout in milliseconds.
     */
   public void setSoTimeout(int soTimeout) {
      _soTimeout = soTimeout;
   }
   
   /** Sets the proxy host name.
     *
     *  @param proxy Proxy host name.
     */
   public void setProxy(String proxy) {
      _proxy = proxy;
   }
   
   /** Sets the proxy port number.
     *
     *  @param proxyPort Proxy port number.
     */
   public void setProxyPort(int proxyPort) {
      _proxyPort = proxyPort;
   }
   
   /** Checks if the specified password is accepted by the server for the
     * specified connection and if so, performs the authentication.
     *
     *  @param root Connection root to authenticate.
     *
     *  @param password Password to try.
     *
     *  @param verifyOnly Flag indicating if the password in the root is
     *         only verified for correctness. If <code>true</code>, this
     *         verifies the password without authenticating; if <code>false
     *         </code> then this also performs authentication.
     *
     *  @return   <code>true</code> if the password is accepted; <code>false
     *            </code> otherwise.
     *
     *  @exception IOException If an I/O error occurs.
     *
     *  @exception OCVSServerException If the server rejects authentication
     *             credentials.
     *
     *  @exception IllegalStateException This connection is not open.
     */
   public boolean authenticateUser(OCVSRoot root, String password,
                                   boolean verifyOnly)
      throws IOException, OCVSServerException {

      if (_socket == null) {
         throw new IllegalStateException();
      }
      writeLine(verifyOnly ? "BEGIN VERIFICATION REQUEST" :
                             "BEGIN AUTH REQUEST");
      writeLine(root.getRepository());
      writeLine(root.getUserName());
      writeLine(password);
      writeLine(verifyOnly ? "END VERIFICATION REQUEST" :
                             "END AUTH REQUEST");
      
      String response = readLine();
      if (response != null && response.equals("I LOVE YOU")) {
         return true;
      
      }
      else if (response != null && response.equals("I HATE YOU")) {
         return false;
      
      }
      else if (response == null) {
         throw new EOFException();
      
      }
      else if (response.startsWith("E ")) {
         throw new OCVSServerException(response.substring(2));
      
      }
      else if (response.startsWith("error ")) {
         throw OCVSRequest.createErrorResponseException(response.substring(6));
      
      }
      else if (response.indexOf(" aborted]") >= 0) {
         throw new OCVSServerException(response);
      
      }
      else {
         throw new ProtocolException(
            MessageFormat.format(
               "unrecognized auth response from {0}: {1}", _hostName, response
            )
         );
      }
   }
   
   
   // PROTECTED METHODS -----------------------------------------------------
   
   protected void openImpl()
      throws IOException {

      if (_socket != null) {
         throw new IllegalStateException();
      }
      _socket = createSocket();
      _socket.setSoTimeout(_soTimeout);
   }
      
   protected void closeImpl()
      throws IOException {
     
      if (_socket == null) {
         throw new IllegalStateException();
      }
      _socket.close();
      _socket = null;
   }
   
   protected InputStream getInputStreamImpl()
      throws IOException {
         
      return _socket.getInputStream();
   }
   
     
   protected OutputStream getOutputStreamImpl()
      throws IOException {
   
      return _socket.getOutputStream();
   }
   
   // PRIVATE INSTANCE METHODS ----------------------------------------------
   
   /** Creates a socket to the host. If the application should connect
     * through an HTTP proxy, then a two-step connection, necessary to
     * tunnel through the proxy, is established here.
     *
     *  @return   The connected socket.
     *
     *  @exception UnknownHostException If the host is not known.
     *
     *  @exception ProtocolException If the proxy does not support tunnelling.
     *
     *  @exception IOException If an I/O error occurs.
     *
     *  @see   #openImpl()
     */
   private Socket createSocket()
      throws IOException {

      if (_proxy == null) {
         return new Socket(_hostName, _port);
      
      }
      else {
         Socket socket = new Socket(_proxy, _proxyPort);
         // Try sending the proxy request:
         BufferedWriter bw =
            new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
         bw.write(MessageFormat.format("CONNECT {0}:{1} HTTP/1.0\n\n",
                                       _hostName, Integer.toString(_port)));
         bw.flush();

         // Check that the status code in the first header line is between
         // 200 and 299:
         String proxyResponse = readLine(socket.getInputStream());
         Pattern pattern = Pattern.compile("[^ ]* (\\d+).*", Pattern.DOTALL);
         Matcher matcher = pattern.matcher(proxyResponse);
         try {
            if (! (matcher.matches() &&
                   (Integer.parseInt(matcher.group(1)) / 100) == 2)) {
               socket.close();
               throw new ProtocolException(
                  MessageFormat.format(
                     "Proxy server {0} does not support HTTP tunnelling", _proxy
                  )
               );
            }
         } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
         }
      
         // Discard any remaining proxy response data already available:
         InputStream in = socket.getInputStream();
         while (in.available() > 0) {
            in.read();
         }
         return socket;
      }
   }
}
