package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Map;

/**
 * Implementation of the <code>add</code> command.
 * @see OCVSCommand
 */
public class OCVSAdd extends OCVSCommand {

    /**
     * Construct an <code>OCVSAdd</code> instance.
     */
    public OCVSAdd() {

        // Call the super class to do most of our work

        super ("add");
    }
    /**
     * Return the command identifier.
     *
     * @return the command identifier.
     */
    public String getCommandId () {
        // The id matches the "add" name passed to the superclass constructor, unlike checkout,
        // where the two strings differ.
        return "add";
    }

    /**
     * Override <code>indexOfFileArgument()</code> so that at least one file
     * spec is indicated.
     *
     * @param arguments the array of arguments.
     *
     * @return the index of the first file argument.
     *
     * @exception OCVSClientException thrown if unable to find a file argument.
     */
    protected int indexOfFileArgument (String[] arguments)
        throws OCVSClientException {

        // Are there any arguments at all?

        if (arguments.length <= 0) {
            // An empty argument array is rejected here, before the superclass search, so add never
            // runs without at least one file or directory.
            throw new OCVSClientException ("must specify at least one file or "
                + "directory");
        }

        // Let the super class do the rest of the work
        return super.indexOfFileArgument (arguments);
    }

    /**
     * Override <code>processResources</code> to reject adding a directory
     * other than the working directory that is already versioned.
     */
    protected OCVSResource[] processResources (OCVSSession session,
        OCVSResource[] resources) throws IOException, OCVSClientException{

        // Do any necessary processing as done in the superclass

        resources = super.processResources (session, resources);

        // Get the current directory

        File dir = session.getWorkingDirectory();

        // Search each directory and make sure that there isn't a managed
        // directory

        for (int i = 0; i < resources.length; i++) {

            // If during the traversal we found a directory that is not the
            // current one and it is managed.

            if (resources[i].isDirectory()
                && !resources[i].getFile().equals (dir)
                && ((OCVSDirectory)resources[i]).isManaged ()) {

                // Only managed directories other than the session working directory are rejected;
                // the working directory itself may already be managed because new entries are
                // added into it. The cast relies on isDirectory() meaning the resource is an
                // OCVSDirectory, and the check sees the array as returned by the superclass.
                throw new OCVSClientException (
                    MessageFormat.format ("there is a version in {0} already",
                    resources[i].getLocalPath()));
            }
        }

        // Return the processed resources

        return resources;
    }
    /**
     * Create a file state visitor for the add command.
     *
     * @return the file state visitor.
     */
    protected OCVSFileStateVisitor createResourceVisitor () {

        // Creates a visitor that can search for added files and directories.

        return new OCVSAddFileStateVisitor ();
    }

    /**
     * Initialize the <code>OCVSFileStateVisitor</code>.  This overriden
     * implementation just adds a few flags.
     *
     * @param visitor the visitor to initalize.
     * @param options the options for the command.
     */
    protected void initializeResourceVisitor (OCVSFileStateVisitor visitor,
        Map options) {

        // Do the super class version

        super.initializeResourceVisitor (visitor, options);

        // Use the is-modified state and suppress questionable resources

        visitor.setUseIsModified (true);
        // Both flags are set after the superclass initialization, so they override whatever it
        // derived from the options.
        visitor.setSuppressQuestionable (true);
    }

    /**
     * Create the local directory structure for added directories after the
     * add command.
     *
     * @exception IOException thrown if unable finish the command.
     * @exception ParseException thrown if unable to parse the responses from
     * the server.
     * @exception OCVSClientException thrown if unable to finish the command.
     */
    protected void sessionFinished (OCVSSession session, Map options,
        OCVSResource[] resources) throws IOException, ParseException,
        OCVSClientException {

        // If we aren't executing on the disk then just return

        if (options.containsKey (OCVSCommand.OPTION_DO_NOT_EXEC_DISK)) {
            // Only the presence of the key matters, not its value; with it, no local directory
            // structure is created for added directories.
            return;
        }

        // Get the 'Updated' response handler from the registry.

        OCVSResponseHandler responseHandler =
            session.getResponseRegistry()
            .lookupResponseHandler ("Updated");

        // If we have a response handler and it is the correct type.

        if (responseHandler != null
            && (responseHandler instanceof OCVSUpdatedHandler)) {

            // Get the updated handler

            OCVSUpdatedHandler updatedHandler =
                (OCVSUpdatedHandler)responseHandler;

            // For each resource if it represents a directory then there is now
            // a managed directory

            for (int i = 0; i < resources.length; i++) {
                // Files are skipped; only directory resources get a local structure. If no handler
                // is registered for "Updated", or it is not an OCVSUpdatedHandler, nothing is
                // created and no error is raised.
                if (resources[i].isDirectory()) {
                    updatedHandler.createDirectoryStructure (session,
                        (OCVSDirectory)resources[i]);
                }
            }

            return;
        }
    }
}
