package oracle.ocvs;

/** Class <code>OCVSNewEntryHandler</code> implements a response handler for
  * the <code>New-entry</code> command.
  */
public class OCVSNewEntryHandler
       extends OCVSCheckedInHandler {

   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>New-entry</code> command handler.
     */
   public OCVSNewEntryHandler() {
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets the response identifier associated with this handler. Each
     * response handler handles a specific response type.
     *
     *  @return   The response identifier for this handler.
     */
   public String getResponseId() {
      return "New-entry";
   }
   
      
   // PROTECTED INSTANCE METHODS --------------------------------------------
   
   /** Creates the entry for the file and server entry.
     *
     *  @param file File stored on the client.
     *
     *  @param entry Entry sent from the server.
     *
     *  @return   The client's entry.
     */
   protected OCVSEntry createEntry(OCVSFile file, OCVSEntry entry) {
      OCVSEntry clientEntry = new OCVSEntry(entry);
      clientEntry.setTimestamp("dummy timestamp from new-entry"); 
      return clientEntry;
   }
}
