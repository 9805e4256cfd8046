package oracle.ocvs;

/** Class <code>OCVSPatch</code> implements the <code>patch</code> command.
  */
public class OCVSPatch
       extends OCVSCommand {

   // CONSTANTS -------------------------------------------------------------

   /** Option that specifies that the second file revision specified on the
     * command line should be used.
     */
   public static final OCVSOption OPTION_USE_SECOND_FILE_REVISION =
      OCVSDiff.OPTION_USE_SECOND_FILE_REVISION;

   /** Option that specifies that the second date specified on the command
     * line should be used.
     */
   public static final OCVSOption OPTION_USE_SECOND_DATE =
      OCVSDiff.OPTION_USE_SECOND_DATE;

   /** Option that specifies to display context diffs.
     */
   public static final OCVSOption OPTION_CONTEXT_DIFFS =
      OCVSDiff.OPTION_CONTEXT_DIFFS;

   /** Option that specifies to display unified diffs format.
     */
   public static final OCVSOption OPTION_UNIDIFF_FORMAT =
      OCVSDiff.OPTION_UNIDIFF_FORMAT;

   /** Option that causes a shorter version of the patch file to be produced.
     */
   public static final OCVSOption OPTION_SHORT_PATCH =
      new OCVSOption("-s", OCVSOption.T_LOCAL);
   
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>patch</code> command.
     */
   public OCVSPatch() {
      super("rdiff");
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets this command's identifier.
     *
     *  @return   The command's identifier.
     */
   public String getCommandId() {
      return "rdiff";
   }
   
   
   // PROTECTED INSTANCE METHODS --------------------------------------------
   
   /** Determines which argument is the file argument.
     *
     *  @param arguments Arguments after the command has processed
     *         recognized options.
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
            "must specify at least one module or directory"
         );
      }
      return -1;
   }
   
}
