package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

/**
 * Implementation of the <code>update</code> command.
 */
public class OCVSUpdate extends OCVSCommand
{
    /** Command option constant: -P, prune empty directories. */
    public static final OCVSOption OPTION_PRUNE_EMPTY_DIRECTORIES = new OCVSOption("-P", OCVSOption.T_LOCAL);

    public OCVSUpdate()
    {
        super("update");
    }

    public String getCommandId()
    {
        return "update";
    }

    /**
     * With -P, deletes the empty subdirectories left after the update.
     */
    protected void sessionFinished(OCVSSession session, Map options, OCVSResource[] resources)
        throws IOException, ParseException, OCVSException
    {
        if ((resources == null) || !options.containsKey(OPTION_PRUNE_EMPTY_DIRECTORIES))
            return;
        OCVSBaseResourceVisitor visitor = new OCVSPruneDirectoriesVisitor();
        initializeBaseResourceVisitor(visitor, options);
        visitor.visit(session, resources);
    }
}
