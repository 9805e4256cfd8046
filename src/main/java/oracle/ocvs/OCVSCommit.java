/*
 * Defines the commit command, sent as request ci and named commit to the user; it makes sure a log
 * message option is always set, uses a commit-specific visitor for file state and sends no file
 * arguments of its own.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

public class OCVSCommit extends OCVSCommand {

    /** Command option: Read message from the given file. */
    public static final OCVSOption OPTION_READ_MESSAGE_FROM_FILE = new OCVSOption(OCVSOption.T_CLIENT);


    /** CVS command option constant: -m */
    public static final OCVSOption OPTION_LOG_MESSAGE = new OCVSOption("-m", OCVSOption.T_LOCAL);

    /** Command option constant: -f */
    public static final OCVSOption OPTION_FORCE_COMMIT = new OCVSOption("-f", OCVSOption.T_LOCAL);




    public OCVSCommit() {
        super("ci");
    }




    public String getCommandId() {
        return "commit";
    }




    protected void processOptions(OCVSSession session, Map options) throws IOException, OCVSClientException {
        super.processOptions(session, options);

        // A message file and -m cannot be used together; otherwise the file's bytes become the -m
        // value, which sendLocalOptions sends as a byte argument.
        if (options.containsKey(OPTION_READ_MESSAGE_FROM_FILE)) {
            if (options.containsKey(OPTION_LOG_MESSAGE)) {
                throw new OCVSClientException("cannot specify both a message and a log file");
            }
            File logFile = new File((String)options.get(OPTION_READ_MESSAGE_FROM_FILE));
            if (!logFile.exists())
                throw new OCVSClientException(MessageFormat.format("can''t stat {0}: No such file or directory", new Object[] { logFile.getPath() }));
            options.put(OPTION_LOG_MESSAGE, OCVSFileUtil.readFileBytes(logFile));
        }

        else if (!options.containsKey(OPTION_LOG_MESSAGE)) {
            // With no message given, an empty one is still sent as -m.
            options.put(OPTION_LOG_MESSAGE, "");
        }
    }




    /**
     * This visitor sends removed and modified files as arguments itself.
     */
    protected OCVSFileStateVisitor createResourceVisitor() {
        return new OCVSCommitFileStateVisitor();
    }




    // File arguments are sent by the commit file state visitor instead.
    protected void sendResourceArguments(OCVSSession session, OCVSResource[] resources) throws IOException, OCVSClientException {
    }
}
