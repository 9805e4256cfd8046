package oracle.ocvs;

/** Class <code>OCVSNoop</code> represents the session protocol <code>noop</code>
  * command. This command is a no-op.
  */
public class OCVSNoop
       extends OCVSRequest {
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a no-op command.
     */
   public OCVSNoop() {

      super("noop");
   }
}
