package oracle.ocvs;

/** Class <code>OCVSRTag</code> implements the <code>rtag</code> command.
  * This command is identical to the <code>OCVSTag</code> command, except that
  * it specifies the repository instead of a working file.
  */
public class OCVSRTag
       extends OCVSCommand {

   // CONSTANTS -------------------------------------------------------------

   /** Option that specifies to delete the given symbolic tag.
     */
   public static final OCVSOption OPTION_DELETE_THE_GIVEN_TAG =
      OCVSTag.OPTION_DELETE_THE_GIVEN_TAG;

   /** Option that specifies to create a branch tag.
     */
   public static final OCVSOption OPTION_MAKE_BRANCH_TAG =
      OCVSTag.OPTION_MAKE_BRANCH_TAG;

      
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>rtag</code> command.
     */
   public OCVSRTag() {
      super("rtag");
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets this command's identifier.
     *
     *  @return   The command's identifier.
     */
   public String getCommandId() {
      return "rtag";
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
      
      if (arguments.length <= 0) {
         throw new OCVSClientException(
            "must specify symbolic tag name to create or delete"
         );
      }
      if (arguments.length <= 1) {
         throw new OCVSClientException(
            "must specify at least one module or directory"
         );
      }
      return -1;
   }
   
}
