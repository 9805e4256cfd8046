package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * <code>OCVSFileStateVisitor</code> subclass specifically for the <code>add</code>
 * command so that it does not descend into directories recursively.
 *
 * @see OCVSFileStateVisitor
 * @see OCVSAdd
 */
public class OCVSAddFileStateVisitor extends OCVSFileStateVisitor {

    /**
     * Construct an <code>OCVSAddFileStateVisitor</code>.  Only visit local
     * directory.
     */
    public OCVSAddFileStateVisitor () {

        // Always visit only the directory.

        super.setVisitLocalDirectoryOnly (true);
    }

    /**
     * Disable the method.
     */
    public void setVisitLocalDirectoryOnly (boolean visitLocalDirectoryOnly) {
    }
    /**
     * Acknowledge added directories.
     *
     * @param session the session to use to send local directory state to the
     * client.
     * @param directory the directory to send to the client.
     *
     * @exception IOException thrown if unable send the directory.
     * @exception ParseException thrown if unable to parse the local
     * repository files.
     * @exception OCVSClientException thrown if unable to send.
     */
    public void visitDirectory (OCVSSession session, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException {

        // Send a directory acknowledgement for this directory

        sendDirectory (session, directory);

        // Visit the directories contents

        visitDirectoryContents (session, directory);
    }
}
