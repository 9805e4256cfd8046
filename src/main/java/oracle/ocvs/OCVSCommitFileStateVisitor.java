package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * File state visitor for the commit command; sends the file arguments
 * itself, since the commit command sends none.
 */
public class OCVSCommitFileStateVisitor extends OCVSFileStateVisitor {

    protected void sendEntry(OCVSSession session, OCVSEntry entry, OCVSFile file, int fileState) throws IOException, ParseException, OCVSClientException {
        // No entry is sent for absent and unchanged files.
        if (fileState == FSTAT_ABSENT)
            return;
        if (fileState == FSTAT_UNCHANGED)
            return;
        super.sendEntry(session, entry, file, fileState);
    }




    protected void sendFileState(OCVSSession session, OCVSFile file, int fileState) throws IOException, ParseException, OCVSClientException {
        // An unchanged file sends neither file state nor an argument.
        if (fileState == FSTAT_UNCHANGED)
            return;
        super.sendFileState(session, file, fileState);
        // Removed and modified files are passed as commit arguments.
        if (fileState == FSTAT_REMOVED) {
            // Each path follows that file's own state, in visit order, because the commit command
            // sends no file arguments of its own.
            session.sendArgument(file.getLocalPath());
        }
        if (fileState == FSTAT_MODIFIED) {
            session.sendArgument(file.getLocalPath());
        }
    }
}
