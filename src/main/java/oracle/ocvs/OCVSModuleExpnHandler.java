package oracle.ocvs;

/** Class <code>OCVSModuleExpnHandler</code> implements a response handler for
  * the <code>Module-expansion</code> command.
  */
public class OCVSModuleExpnHandler
       extends OCVSResponseHandler {

   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>Module-expansion</code> command handler.
     */
   public OCVSModuleExpnHandler() {
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets the response identifier associated with this handler. Each
     * response handler handles a specific response type.
     *
     *  @return   The response identifier for this handler.
     */
   public String getResponseId() {
      return "Module-expansion";
   }
   
   /** Handles the response.
     *
     *  @param session Session to process response.
     *
     *  @param argument Response argument.
     */
   public void handleResponse(OCVSSession session, String argument) {
      session.addModuleExpansion(argument);
   }

   /** The expansion changes no file, so it is kept with <code>-n</code> too.
     *
     *  @param session Session to process response.
     *
     *  @return   <code>false</code>.
     */
   protected boolean isNoExecDisk(OCVSSession session) {
      return false;
   }
}
