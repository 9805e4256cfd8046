package oracle.ocvs;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

/**
 * Interactive login command.
 */
public class OCVSLogin
    extends OCVSCommand
{
    /**
     * Default command creator.
     */
    public OCVSLogin()
    {
        super(null);
    }

    /**
     * Returns the command identifier.
     */
    public String getCommandId()
    {
        return "login";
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
        // Login applies only to the pserver method.
        if (!root.isAccessPServer()) {
            throw new OCVSClientException(
                MessageFormat.format("can only use pserver method with `{0}'' command", getCommandId()));
        }

        // Obtains a connection to the server, then uses that connection to authenticate
        // with the scrambled password.
        OCVSPServerConnection connection = (OCVSPServerConnection)createRootConnection(root, null);
        io._out.println(MessageFormat.format("(Logging in to {0}@{1})", root.getUserName(), root.getHostName()));
        String password = io.getPrompter().promptPassword(root, "CVS password: ");
        // A null password from the prompter is treated as empty. Only the scrambled form is sent
        // and stored.
        password = OCVSScramble.scramble((password != null) ? password : "");

        openConnection(connection, root);
        try {
            // The password file is written only if authentication returns without throwing. The
            // connection is closed either way.
            authenticateUserForPServer(connection, root, true, password);

            // Upon receiving proper authentication, the scrambled password is written
            // to the password file for the next use.
            constructPassFile().addPassword(root.getRootSpec(), password);
        } finally {
            connection.close();
        }
        
        return 0;
    }
}
