package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * Handle the <code>Checked-in</code> response.
 */
public class OCVSCheckedInHandler extends OCVSResponseHandler {

    /**
     * Return the response identifier to uniquely identify a
     * <code>OCVSCheckedInHandler</code>.
     */
    public String getResponseId () {
        // Must be spelled exactly as the response name. Handling then reads the pathname and
        // exactly one further line, the new entries line, written for the file resolved against
        // the working directory.
        return "Checked-in";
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
        throws ParseException, IOException {

        // Get the pathname for the response

        OCVSPathName pathName = receivePathName (session, argument);

        // Get the new entries line for the file

        String newEntriesLine = session.receiveLine ();

        // Update the entry

        updateEntry (pathName.constructFile (session.getWorkingDirectory ()),
            newEntriesLine);
    }
}
