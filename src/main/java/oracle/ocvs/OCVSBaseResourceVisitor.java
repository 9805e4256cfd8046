package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * "Base" implementation of an <code>OCVSResourceVisitor</code> that just
 * visits the directory and does not process files and works recursively
 * visiting also all subdirectories.
 *
 * @see OCVSResourceVisitor
 * @see OCVSResource
 * @see OCVSFile
 * @see OCVSDirectory
 */
public class OCVSBaseResourceVisitor
    extends OCVSResourceVisitor {

    /**
     * Flag to indicate whether the visitor should just look at the local
     * directory and not descend any subdirectories, which is the case for
     * the <code>add</code> command.  Notice that this flag only applies to
     * directories and files are still visited.
     */
    private boolean _visitLocalDirectoryOnly;

    /**
     * Set whether or not the visitor should visit subdirectores or just
     * the contents of the local directory.  The visitor by default visits the
     * local directory <i>and</i> all subdirectories.  This option applies
     * only when the resource being processed is a directory.
     *
     * @param visitLocalDirectoryOnly set to <code>true</code> if only the
     * contents of the local directory needs to be visited, else set to to
     * <code>false</code> if the subdirectories need to be visited.
     */
    public void setVisitLocalDirectoryOnly (boolean visitLocalDirectoryOnly) {

        // Set the user specified flag

        _visitLocalDirectoryOnly = visitLocalDirectoryOnly;
    }

    /**
     * Visits a file.
     *
     * @param session the session to use to send file state to the client.
     * @param file the file to send to the client.
     *
     * @exception IOException thrown if unable send the file.
     * @exception ParseException thrown if unable to parse the local
     * repository files.
     * @exception OCVSClientException thrown if unable to send.
     */
    public void visitFile (OCVSSession session, OCVSFile file)
        throws IOException, ParseException, OCVSClientException {
    }

    /**
     * Visits a directory.
     *
     * @param session the session to use to send directory state to the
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

        // process the directory contents

        visitDirectoryContents (session, directory);
    }

    /**
     * Process the contents of the specified <code>OCVSDirectory</code>.
     *
     * @param session the session to use to send directory contents state to
     * the client.
     * @param directory the contents directory of the directory to send to
     * the client.
     *
     * @exception IOException thrown if unable send the directory contents.
     * @exception ParseException thrown if unable to parse the local
     * repository files.
     * @exception OCVSClientException thrown if unable to send.
     */
    protected void visitDirectoryContents (OCVSSession session,
        OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException {

        // Get the resources from within the current directory

        OCVSResource[] resources = directory.listResources ();

        // For each resource in the directory

        for (int i = 0;

            // If resources is null then this is an empty directory

            resources != null && i < resources.length;

            // Visit each child resource

             visitChildResource (session, resources[i]),

            // Next file

             i++) {
        }
    };

    /**
     * Visit a child resource in the current hierarchy.
     *
     * @param session the session to use to send files state to the client.
     * @param resource the resource to visit.
     *
     * @exception IOException thrown if unable send the file.
     * @exception ParseException thrown if unable to parse the local
     * repository files.
     * @exception OCVSClientException thrown if unable to send.
     */
    protected void visitChildResource (OCVSSession session,
        OCVSResource resource)
        throws IOException, ParseException, OCVSClientException {

        // If we can only process the local directory

        if (resource.isDirectory () && _visitLocalDirectoryOnly) {
            // When the flag is set, a child directory returns here without acceptVisitor, so
            // neither it nor anything below it is visited, while files still are. The flag is
            // checked per child, so the directory handed to visitDirectory is still processed and
            // its immediate contents listed; only recursion stops. With the flag false, the
            // default, acceptVisitor leads back into visitDirectory and every subdirectory is
            // walked. A null listing ends the loop in visitDirectoryContents at once, so an empty
            // directory visits nothing.
            return;
        }

        // Use the accept method, to do the type of resource specific
        // processing

        resource.acceptVisitor (session, this);
    }
}
