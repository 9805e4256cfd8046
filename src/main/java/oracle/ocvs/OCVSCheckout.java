package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

/**
 * Implementation of the <code>checkout</code> command.
 *
 * @see OCVSCommand
 */
public class OCVSCheckout extends OCVSCommand {

    /**
     * Just a pass through to <code>OCVSUpdate.OPTION_PRUNE_EMPTY_DIRECTORIES</code>
     */
    public static final OCVSOption OPTION_PRUNE_EMPTY_DIRECTORIES =
        OCVSUpdate.OPTION_PRUNE_EMPTY_DIRECTORIES;

    /**
     * Program listing from the module database
     */
    public static final OCVSOption OPTION_CAT_MODULE_DATABASE =
        new OCVSOption ("-c", OCVSOption.T_LOCAL);

    /**
     * Program listing from the module database with status
     */
    public static final OCVSOption OPTION_CAT_MODULE_DATABASE_WITH_STATUS =
        new OCVSOption ("-s", OCVSOption.T_LOCAL);

    /**
     * Check Out into Dir, e.g. foodir.
     */
    public static final OCVSOption OPTION_CHECK_OUT_INTO_DIR =
        new OCVSOption ("-d", OCVSOption.T_LOCAL);

    /**
     * Do not Shorten Pathnames
     */
    public static final OCVSOption OPTION_DO_NOT_SHORTEN_PATHNAMES =
        new OCVSOption ("-N", OCVSOption.T_LOCAL);

    /**
     * The directory given with the check out into directory option.
     */
    private File _checkoutDirectoryFile;

    /**
     * Construct an <code>OCVSCheckout</code> instance.
     */
    public OCVSCheckout () {

        // Call the super class to do most of our work

        super ("co");
    }

    /**
     * Return the command identifier.
     *
     * @return the command identifier.
     */
    public String getCommandId () {
        // The reported id is "checkout", not the "co" passed to the superclass constructor, so the
        // two must not be assumed equal.
        return "checkout";
    }

    /**
     * Override <code>verifyAbsolutePathArgument</code> becuase does not work on
     * module definitions.  This special case is for the <code>checkout</code>
     * command only.
     *
     * @param derivedDirectory attempt to use as a managed directory name.
     *
     */
    protected void verifyAbsolutePathArgument (String derivedDirectory) {

        // Intentionally no-op

    }

    /**
     * Override <code>indexOfFileArgument()</code> to add work arounds for
     * <code>OPTION_CAT_MODULE_DATABASE</code> and
     * <code>OPTION_CAT_MODULE_DATABASE_WITH_STATUS</code>.
     *
     * @param options the options currently in play and decides the behavior
     * of how it finds the file index in the array of arguments.
     * @param arguments the array of arguments.
     *
     * @return the index of the first file argument.
     *
     * @exception OCVSClientException thrown if no file arguments are found.
     */
    protected int indexOfFileArgument (Map options, String[] arguments)
        throws OCVSClientException {

        // If the OPTION_CAT_MODULE_DATABASE option is in the map then just
        // return a "fake". There is no local resource for the arguments,
        // so return -1, to signal that there aren't any files involved.

        if (options.containsKey (OPTION_CAT_MODULE_DATABASE)) {
            // -1 signals that no arguments name local files. A module database listing bypasses
            // the superclass search, which would otherwise look for file arguments that do not
            // exist.
            return -1;
        }

        // If the OPTION_CAT_MODULE_DATABASE_WITH_STATUS option is in the map
        // then just return a "fake". There is no local resource for the
        // arguments, so return -1, to signal that there aren't any files
        // involved.

        if (options.containsKey (OPTION_CAT_MODULE_DATABASE_WITH_STATUS)) {
            // Same bypass for the listing with status.
            return -1;
        }

        // Let the super class do the rest of the work

        return super.indexOfFileArgument (arguments);
    }

    /**
     * This overridden implmentation looks to handle any additional options
     * that are specific to the <code>checkout</code> command.
     */
    protected void processOptions (OCVSSession session, Map options)
        throws IOException, OCVSClientException {

        // Do the super class work

        super.processOptions (session, options);

        // Reset the check out directory file

        _checkoutDirectoryFile = null;

        // If we shouldn't check out into directory

        if (!options.containsKey (OPTION_CHECK_OUT_INTO_DIR)) {

            // Add the "-N" flag.

            options.put (OPTION_DO_NOT_SHORTEN_PATHNAMES, null);

            // Without -d, -N is added with a null value; only the key's presence is checked
            // elsewhere, and the options map must accept the put. _checkoutDirectoryFile stays
            // null, so resources come from the module expansions.
            return;
        }

        // Construct the file to handle the check out into directory option.

        _checkoutDirectoryFile =
            new File ((String)options.get (OPTION_CHECK_OUT_INTO_DIR));

        // If the user told us the directory as an absolute then verify
        // that it doesn't represent a managed directory.

        if (_checkoutDirectoryFile.isAbsolute ()) {

            // Call the base class method to verify the managed directory

            super.verifyAbsolutePathArgument (
                _checkoutDirectoryFile.getPath());
        }
    }

    /**
     * Make no transformations to the arguments. All remaining processing
     * of the arguments is handled in the other callbacks.
     *
     * @param session the session.
     * @param args an array of arguments the were passed in from the developer.
     *
     * @return the array of arguments unchanged.
     *
     */
    protected String[] processArguments (OCVSSession session, String[] args)
        throws OCVSClientException {

        // No-op

        return args;
    }

    /**
     * Do an initial preliminary expansion in order to fill out any necessary
     * system state in preparation for the checkout.
     * @param resources the resources, typically module definitions.
     */
    protected void sessionStarted (OCVSSession session, Map options,
        OCVSResource[] resources)
        throws IOException, ParseException, OCVSException {

        // If the resources were not processed then just return

        if (resources == null) {
            // Null means no resources were processed, so no module expansion request is sent.
            return;
        }

        // Create a String[] for the transformed paths

        String[] arguments = new String[resources.length];

        // For each transformed resource assign it in arugments

        for (int i = 0; i < arguments.length; i++) {
            // Each local path becomes one expansion argument, one for one with resources; the
            // result is read back later through session.getModuleExpansions().
            arguments[i] = resources[i].getLocalPath ();
        }

        // Execute the module expansion

        new OCVSExpandModules().executeRequest (session, arguments);
    }
    /**
     * Reprocess the resources to allow us to send the expanded
     * directories instead of the module definitions.
     *
     * @param session the session.
     * @param resources the resources, typically module definitions.
     *
     * @exception OCVSClientException thrown if unable to process the
     * resources.
     */
    protected OCVSResource[] processResources (OCVSSession session,
        OCVSResource[] resources) throws OCVSClientException{

        // Don't do any processing just create the local resources

        return createCheckoutResourceStructure (session);
    }

    /**
     * Send the specified resources up to the server.
     *
     * @param session the session to use.
     * @param resources the resources to send to the server.
     *
     * @exception IOException thrown if unable to send the resources.
     * @exception OCVSClientException thrown if unable to send hte resources.
     */
    protected void sendResourceArguments (OCVSSession session,
        OCVSResource[] resources)
        throws IOException, OCVSClientException{

        // Call the super class to do the send, pass it the expanded directories
        // from the module expansion.

        super.sendResourceArguments (session,
            createResourceStructure (session, session.getModuleExpansions ()));
    }

    /**
     * If the <code>OPTION_PRUNE_EMPTY_DIRECTORIES</code> flag is in the map
     * go through the directories and prune empty directories.
     *
     * @exception IOException thrown if unable finish the command.
     * @exception ParseException thrown if unable to parse the responses from
     * the server.
     * @exception OCVSException thrown if unable to finish the command.
     */
    protected void sessionFinished (OCVSSession session, Map options,
        OCVSResource[] resources)
        throws IOException, ParseException, OCVSException {

        // If resources is null then just return

        if (resources == null) {
            // Same null guard as sessionStarted: nothing processed, nothing to prune.
            return;
        }

        // If we shouldn't prune then return

        if (!options.containsKey (OPTION_PRUNE_EMPTY_DIRECTORIES)) {
            // Pruning happens only when the prune option key is present.
            return;
        }

        // Create the resource structure again instead of using the
        // resources passed in

        resources = createCheckoutResourceStructure (session);

        // Simply delete all the empty subdirectories
        OCVSBaseResourceVisitor visitor = new OCVSPruneDirectoriesVisitor();
        // The resources were rebuilt from the -d directory or the module expansions rather than
        // the array passed in; the visitor gets the same options before it walks them.
        initializeBaseResourceVisitor (visitor, options);
        visitor.visit (session, resources);
    }

    /**
     * Create an OCVSResource[] for the checkout directory or the module
     * expansions.
     *
     * @return an OCVSResource[] representing the resources
     */
    private OCVSResource[]createCheckoutResourceStructure (OCVSSession session)
        throws OCVSClientException {

        // If we have no built up file since we have no check out into
        // directory option then just pass the module expansions in

        if (_checkoutDirectoryFile == null) {
            // Null means no -d option this run, since processOptions resets the field each time. A
            // relative -d path is used as given; only absolute ones went through the managed
            // directory check.
            return createResourceStructure (session,
                session.getModuleExpansions ());
        }

        // If we have checkout into directory then pass that as the only
        // arugment.

        return createResourceStructure (session,
            new String[] {_checkoutDirectoryFile.getPath ()});
    }
}
