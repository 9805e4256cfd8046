package oracle.ocvs;

/** Class <code>OCVSMergedHandler</code> implements a response handler for
  * the <code>Merged</code> command.
  */
public class OCVSMergedHandler
       extends OCVSUpdatedHandler {

   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>Merged</code> command handler.
     */
   public OCVSMergedHandler() {
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets the response identifier associated with this handler. Each
     * response handler handles a specific response type.
     *
     *  @return   The response identifier for this handler.
     */
   public String getResponseId() {
      return "Merged";
   }
   
      
   // PROTECTED INSTANCE METHODS --------------------------------------------
   
   /** Creates the entry from the file and server entry.
     *
     *  @param file File stored on the client.
     *
     *  @param entry Entry sent from the server.
     *
     *  @return   The client's entry.
     */
   protected OCVSEntry createEntry(OCVSFile file, OCVSEntry entry) {
      OCVSEntry clientEntry = new OCVSEntry(entry);
      clientEntry.setTimestamp("Result of merge"); 
      if (entry.getConflict() != null) {
         clientEntry.setConflict(file.createTimestamp());
      }
      return clientEntry;
   }
}
