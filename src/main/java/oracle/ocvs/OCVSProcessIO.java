package oracle.ocvs;

import java.io.InputStream;
import java.io.PrintStream;

/** Class <code>OCVSProcessIO</code> represents the input and output
  * streams to be used for processing a command.
  */
public class OCVSProcessIO {

   // PUBLIC FIELDS ---------------------------------------------------------
   
   /** Input stream.
     */
   public final InputStream _in;
   
   /** Standard output stream.
     */
   public final PrintStream _out;

   /** Standard error stream.
     */
   public final PrintStream _err;

   
   // PRIVATE CLASS VARIABLES -----------------------------------------------

   /** Flag indicating that the CVS client has been cancelled.
     */
   private boolean _cancelled;
   
   /** Prompter.
     */
   private OCVSPrompter _prompter;

   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>process I/O</code> with the specified standard
     * input, output, and error streams.
     *
     *  @param in Input stream.
     *
     *  @param out Standard output stream.
     *
     *  @param err Standard error stream.
     */
   public OCVSProcessIO(InputStream in, PrintStream out, PrintStream err) {
      _in = in;
      _out = out;
      _err = err;
      setPrompter(new OCVSPrompter());
   }
  
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Sets the prompter to use for entering additional information to a
     * command.
     *
     *  @param prompter Prompter to use.
     *
     *  @see   #getPrompter()
     */
   public void setPrompter(OCVSPrompter prompter) {
      prompter.setProcessIO(this);
      _prompter = prompter;
   }
   
   /** Gets the prompting object to use for data queries.
     *
     *  @return   The prompter.
     *
     *  @see #setPrompter(OCVSPrompter)
     */
   public OCVSPrompter getPrompter() {
      return _prompter;
   }

   /** Sets cancellation status. Setting the cancellation status to
     * <code>true</code> requests that the command be cancelled.
     *
     *  @param cancelled Flag indicating if the command has been cancelled.
     *
     *  @see   #isCancelled()
     */
   public void setCancelled(boolean cancelled) {
      _cancelled = cancelled;
   }
   
   /** Checks if the CVS client has been cancelled.
     *
     *  @return   Returns <code>true</code> if the CVS client has been
     *            cancelled.
     *
     *  @see   #setCancelled(boolean)
     */
   public boolean isCancelled() {
      return _cancelled;
   }
   
}
