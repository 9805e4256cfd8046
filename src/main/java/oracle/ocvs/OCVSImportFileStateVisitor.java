package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * A hierarchical visitor visits files or directories and sends their states
 * to the server previously negotiated through a session.  These files should
 * be imported for the first time.
 *
 * Note: It's discouraged to reuse a visitor after it's been used once.
 */
public class OCVSImportFileStateVisitor
    extends OCVSFileStateVisitor
{
    /**
     * Default visitor implementation.
     */
    public OCVSImportFileStateVisitor()
    {
    }

    /**
     * Visits a directory's contents and sends it to the server.
     */
    public void visitDirectory(
        OCVSSession session, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        // Every directory is sent and walked, questionable or not, because none of the imported
        // tree is expected to have entries yet.
        sendDirectory(session, directory);
        visitDirectoryContents(session, directory);
    }

    /**
     * Visits a questionable directory like any other child resource.
     */
    protected void visitQuestionableDirectory(
        OCVSSession session, OCVSDirectory parent, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        // A questionable subdirectory is walked like any other child instead of being reported.
        visitChildResource(session, directory);
    }

    /**
     * Sends no entries, since imported files have none.
     */
    protected void sendEntry(
        OCVSSession session, OCVSEntry entry, OCVSFile file, int state)
        throws IOException, ParseException, OCVSClientException
    {
    }

    /**
     * Sends a file state command based on the resource's state and
     * transfers file contents, if necessary.
     */
    protected void sendFileState(
        OCVSSession session, OCVSFile file, int state)
        throws IOException, ParseException, OCVSClientException
    {
        // Questionable and unchanged files are sent as modified so that their contents reach the
        // server. Absent and removed files still send nothing.
        if (state == FSTAT_QUESTIONABLE) {
            state = FSTAT_MODIFIED;
        }

        if (state == FSTAT_UNCHANGED) {
            state = FSTAT_MODIFIED;
        }

        super.sendFileState(session, file, state);
    }
}
