package oracle.ocvs;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

/**
 * Interactive logout command.
 */
public class OCVSLogout
    extends OCVSCommand
{
    /**
     * Default command creator.
     */
    public OCVSLogout()
    {
        super(null);
    }

    /**
     * Returns the command identifier.
     */
    public String getCommandId()
    {
        return "logout";
    }

    /**
     * Executes the command.
     */
    public int executeCommand(OCVSProcessIO io, File dir, Map options, String[] arguments)
        throws Exception
    {
        // We start off by constructing a cvsroot and checking that it uses
        // the pserver access method.

        OCVSRoot root = constructRoot(dir, options);
        // Logout applies only to the pserver method, as login does.
        if (!root.isAccessPServer()) {
            throw new OCVSClientException(
                MessageFormat.format("can only use pserver method with `{0}'' command", getCommandId()));
        }

        io._out.println(MessageFormat.format("(Logging out of {0}@{1})", root.getUserName(), root.getHostName()));
        // Logout only removes the stored password for this root; it opens no connection to the
        // server.
        constructPassFile().removePassword(root.getRootSpec());
        
        return 0;
    }
}
