package oracle.ocvs;

/** Class <code>OCVSRLog</code> implements the <code>rlog</code> command.
  * This command is identical to the <code>OCVSLog</code> command, except that
  * it specifies the repository instead of a working file.
  */
public class OCVSRLog
       extends OCVSCommand {

   // CONSTANTS -------------------------------------------------------------

   /** Option that specifies that only the header of the log information
     * should be printed.
     */
   public static final OCVSOption OPTION_ONLY_PRINT_HEADER =
      OCVSLog.OPTION_ONLY_PRINT_HEADER;
      

   // PUBLIC CONSTRUCTORS ---------------------------------------------------

   /** Constructs a <code>rlog</code> command.
     */
   public OCVSRLog() {
      super("rlog");
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets this command's identifier.
     *
     *  @return   The command's identifier.
     */
   public String getCommandId() {
      return "rlog";
   }
   
   
   // PROTECTED INSTANCE METHODS --------------------------------------------
   
   /** Determines which argument is the file argument.
     *
     *  @param arguments Arguments after command processing.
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
