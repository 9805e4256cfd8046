package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * Handle the <code>Clear-sticky</code> response.
 */
public class OCVSClearStickyHandler extends OCVSResponseHandler {

    /**
     * Return the response identifier to uniquely identify a
     * <code>OCVSClearStickyHandler</code>.
     */
    public String getResponseId () {
        // The directory structure for the pathname is created before the tag file inside it is
        // deleted, so the response also works for a directory not yet present locally. Deleting
        // the tag file is what clears the sticky setting.
        return "Clear-sticky";
    }

    /**
     * Handle the response.
     *
     * @param session the session to use if necessary.
     * @param argument the part of the response line after the response.
     *
     * @exception ParseException thrown if unable to parse the arguments.
     * @exception IOException thrown if unable to finish the response.
     */
    public void handleResponse (OCVSSession session, String argument)
        throws ParseException, IOException, OCVSClientException {

        // Get the pathname for the response

        OCVSPathName pathName = receivePathName (session, argument);

        // Create the directory structure for the pathname.

        createDirectoryStructure (session, pathName);

        // Locate the tag file of the directory

        File tagSpecFile =
            new File (pathName.constructFile (session.getWorkingDirectory ()),
                OCVSFileNameConstants.CVSADM_TAG);

        // Perform deletion.

        deleteFile (tagSpecFile);
    }
}
