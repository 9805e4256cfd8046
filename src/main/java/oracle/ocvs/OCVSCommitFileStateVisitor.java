package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * File state visitor for the commit command; sends the file arguments
 * itself, since the commit command sends none.
 */
public class OCVSCommitFileStateVisitor extends OCVSFileStateVisitor {

    protected void sendEntry(OCVSSession session, OCVSEntry entry, OCVSFile file, int fileState) throws IOException, ParseException, OCVSClientException {
        // No entry is sent for states 3 and 1.
        if (fileState == 3)
            return;
        if (fileState == 1)
            return;
        super.sendEntry(session, entry, file, fileState);
    }




    protected void sendFileState(OCVSSession session, OCVSFile file, int fileState) throws IOException, ParseException, OCVSClientException {
        // State 1 sends neither file state nor an argument.
        if (fileState == 1)
            return;
        super.sendFileState(session, file, fileState);
        // Files in states 4 and 0 are passed as commit arguments.
        if (fileState == 4) {
            // Each path follows that file's own state, in visit order, because the commit command
            // sends no file arguments of its own.
            session.sendArgument(file.getLocalPath());
        }
        if (fileState == 0) {
            session.sendArgument(file.getLocalPath());
        }
    }
}
