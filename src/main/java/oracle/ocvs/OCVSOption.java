package oracle.ocvs;

/** Class <code>OCVSOption</code> represents a base option. An option
  * is a named value that modifies a request or command. For example, verbose
  * mode is an option.
  */
public class OCVSOption
       implements Cloneable {

   // CONSTANTS -------------------------------------------------------------
   
   /** Option type for client options. Client options are parsed and processed
     * by the CVS client.
     */
   public static final int T_CLIENT = 0;
   
   /** Option type for local options. Local options are parsed and processed
     * by the CVS client on the local files using local rules.
     */
   public static final int T_LOCAL = 2;
   
   /** Option type for global options. Global options are parsed and processed
     * according to the request definition and sent to the server as argument
     * lists.
     */
   public static final int T_GLOBAL = 1;
   

   // PRIVATE CLASS VARIABLES -----------------------------------------------

   /** The option's identifier. This string is the short or full option
     * identifier.
     */
   private final String _id;
   
   /** The option's type. This field is assigned one of the <tt>T</tt>
     * constants.
     */
   private final int _type;
   
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs a copy of the specified option.
     *
     *  @param option Option to copy.
     */
   public OCVSOption(OCVSOption option) {
      this(option._id, option._type);
   }
   
   
   // PROTECTED CONSTRUCTORS ------------------------------------------------
   
   /** Constructs an option without identifier of the specified type.
     *
     *  @param type Option's type. See the <tt>T</tt> constants.
     */
   protected OCVSOption(int type) {
      this(null, type);
   }
   
   /** Constructs the specified option of the specified type.
     *
     *  @param id Option's identifier.
     *
     *  @param type Option's type. See the <tt>T</tt> constants.
     */
   protected OCVSOption(String id, int type) {
      _id = id;
      _type = type;
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets this option's identifier.
     *
     *  @return   The option's identifier.
     */
   public String getOptionId() {
      return _id;
   }
   
   /** Gets this option's type.
     *
     *  @return   The option's type. See the <tt>T</tt> constants.
     */
   public int getType() {
      return _type;
   }
   
      
   // PUBLIC INSTANCE METHODS (CLONEABLE) -----------------------------------
   
   public Object clone() {
      return new OCVSOption(this);
   }
}
