package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/** Class <code>OCVSLs</code> implements the <code>ls</code> command.
  */
public class OCVSLs
       extends OCVSCommand {

   // CONSTANTS -------------------------------------------------------------

   /** Option that displays the result in CVS "Entries" file format.
     */
   public static final OCVSOption OPTION_DISPLAY_IN_CVS_ENTRIES_FORMAT =
      new OCVSOption("-e", OCVSOption.T_LOCAL);
   
   /** Option that searches directories recursively.
     */
   public static final OCVSOption OPTION_LIST_RECURSIVELY =
      new OCVSOption("-R", OCVSOption.T_LOCAL);
   
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>ls</code> command.
     */
   public OCVSLs() {
      super("rls");
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets this command's identifier.
     *
     *  @return   The command's identifier.
     */
   public String getCommandId() {
      return "ls";
   }
   
   /** Executes this request on the specified session. This method ensures
     * that the server supports the request prior to execution.
     *
     *  @param session Session to process request.
     *
     *  @exception ParseException If the server's date string cannot
     *             be parsed.
     *
     *  @exception IOException If an I/O error occurs.
     */
   public void executeRequest(OCVSSession session)
      throws ParseException, IOException, OCVSException {
   
      if (!session.isRequestValid("rls")) {
         throw new OCVSClientException("server does not support ls");
      }

      super.executeRequest(session);
   }
   
   
   // PROTECTED INSTANCE METHODS --------------------------------------------
   
   /** Determines which argument is the file argument.
     *
     *  @param arguments Arguments after command option/flag processing.
     *
     *  @return   The zero-based index of the first command-line argument that
     *            is a file argument.
     *
     *  @exception OCVSClientException If the index cannot be determined.
     */
   protected int indexOfFileArgument(String[] arguments)
      throws OCVSClientException {
      
      return -1;
   }

}
