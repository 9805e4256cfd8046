package oracle.ocvs;

import java.util.Map;

/**
 * CVS log command.
 */
public class OCVSLog
    extends OCVSCommand
{
    /**
     * Create an initialized command object.
     */
    public OCVSLog()
    {
        super("log");
    }

    /**
     * Returns the command identifier.
     */
    public String getCommandId()
    {
        return "log";
    }

    /**
     * Initializes the resource visitor.
     */
    protected void initializeResourceVisitor(
        OCVSFileStateVisitor visitor, Map options)
    {
        super.initializeResourceVisitor(visitor, options);
        // Changed files go through IsModified. Questionable files are sent the same way instead of
        // being reported as questionable.
        visitor.setUseIsModified(true);
        visitor.setSuppressQuestionable(true);
    }

    /**
     * Only print the header.
     */
    public static final OCVSOption OPTION_ONLY_PRINT_HEADER =
        new OCVSOption("-h", OCVSOption.T_LOCAL);
}
