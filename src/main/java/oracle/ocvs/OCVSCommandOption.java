package oracle.ocvs;

/**
 * Represents a single command option.  Instances are lightweight and store
 * an option's identifier, its occurrence and its argument.
 */
public class OCVSCommandOption
{
    private final char _id;
    private final int _occurrence;
    /**
     * The only mutable field; it is set after construction when the option takes an argument.
     */
    private String _argument;




    /**
     * Package-private; the argument starts out null.
     */
    OCVSCommandOption(char id, int occurrence)
    {
        _id = id;
        _occurrence = occurrence;
    }




    /**
     * Gets the command option identifier, for example, <tt>c</tt>.
     */
    public char getId()
    {
        return _id;
    }




    /**
     * Gets the occurrence of the option.
     */
    public int getOccurrence()
    {
        return _occurrence;
    }




    /**
     * Sets the argument for the command option, or <tt>null</tt> if option
     * does not require or accept argument.
     */
    public void setArgument(String s)
    {
        _argument = s;
    }




    /**
     * Gets the argument for the command option, or <tt>null</tt> if option
     * does not require or accept argument.
     */
    public String getArgument()
    {
        return _argument;
    }




    public String toString()
    {
        // An option without an argument prints as, for example, "c=null".
        return _id+"="+_argument;
    }
}
