package oracle.ocvs;

import java.text.ParseException;

/** Class <code>OCVSModTimeHandler</code> implements a response handler for
  * the <code>Mod-time</code> command.
  */
public class OCVSModTimeHandler
       extends OCVSResponseHandler {

   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a <code>Mod-time</code> command handler.
     */
   public OCVSModTimeHandler() {
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets the response identifier associated with this handler. Each
     * response handler handles a specific response type.
     *
     *  @return   The response identifier for this handler.
     */
   public String getResponseId() {
      return "Mod-time";
   }
   
   /** Handles the response.
     *
     *  @param session Session to process response.
     *
     *  @param argument Response argument.
     *
     *  @exception ParseException If the date cannot be parsed.
     */
   public void handleResponse(OCVSSession session, String argument)
      throws ParseException {

      session.setModTime(OCVSDateFormatUtil.parseModTimeDate(argument));
   }
}
