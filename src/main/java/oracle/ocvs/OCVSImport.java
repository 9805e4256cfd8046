package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * CVS import command.
 */
public class OCVSImport
    extends OCVSCommand
{
    /**
     * Create an initialized command object.
     */
    public OCVSImport()
    {
        super("import");
    }

    /**
     * Returns the command identifier.
     */
    public String getCommandId()
    {
        return "import";
    }

    /**
     * Returns the index of the first argument representing a file to the command.
     */
    protected int indexOfFileArgument(
        String[] arguments)
        throws OCVSClientException
    {
        // Repository, vendor tag and release tag are required in that order. Any file arguments
        // start at index 3.
        if (arguments.length <= 0) {
            throw new OCVSClientException("must specify repository");
        }
        if (arguments.length <= 1) {
            throw new OCVSClientException("must specify vendor tag");
        }
        if (arguments.length <= 2) {
            throw new OCVSClientException("must specify release tag");
        }

        return 3;
    }

    /**
     * Process the passed in arguments.
     */
    protected String[] processArguments(
        OCVSSession session, String[] arguments)
        throws OCVSClientException
    {
        return arguments;
    }

    /**
     * Processes options.
     */
    protected void processOptions(
        OCVSSession session, Map options)
        throws IOException, OCVSClientException
    {
        // First we process all generic options
        super.processOptions(session, options);

        // We process command-specific options.
        if (options.containsKey(OPTION_READ_MESSAGE_FROM_FILE)) {
            // A message file and -m exclude each other. The file's contents are stored as the log
            // message option.
            if (options.containsKey(OPTION_LOG_MESSAGE)) {
                throw new OCVSClientException("cannot specify both a message and a log file");
            }
            File logFile = new File((String)options.get(OPTION_READ_MESSAGE_FROM_FILE));
            if (!logFile.exists()) {
                throw new OCVSClientException(
                    MessageFormat.format("can''t stat {0}: No such file or directory", logFile.getPath()));
            }

            options.put(OPTION_LOG_MESSAGE, OCVSFileUtil.readFileBytes(logFile));
        }

		// An empty message is sent when none was given.
		if (!options.containsKey(OPTION_LOG_MESSAGE)) {
            options.put(OPTION_LOG_MESSAGE, "");
        }

        // The vendor branch defaults to 1.1.1 unless -b was given.
        if (!options.containsKey(OPTION_VENDOR_BRANCH_ID)) {
            options.put(OPTION_VENDOR_BRANCH_ID, "1.1.1");
        }

        Iterator itr;
        Collection wrappers = new ArrayList();

        // Now we process all wrapper information previously specified.
        itr = options.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry)itr.next();
            try {
                // Entries are compared by option id rather than by key, so every -W entry in the
                // map is collected.
                String optionId = ((OCVSOption)entry.getKey()).getOptionId();
                if ((optionId != null) &&
                    OPTION_WRAPPERS_SPECIFICATION_LINE.getOptionId().equals(optionId)) {
                    wrappers.add(OCVSWrapper.parseWrapperSpec((String)entry.getValue()));
                }
            } catch (ParseException pe) {
                throw new OCVSClientException(
                    MessageFormat.format("invalid wrapper specification `{0}''", pe.getMessage()));
            }
        }
        // sendModifiedFile uses these wrappers to choose a binary or text transfer and the kopt
        // for each file.
        session.setWrappers(wrappers);

        // Next, we process all ignore lists, first the user's home directory list.
        OCVSIgnorePatternList ignorePatternList =
            OCVSIgnorePatternList.load(new File(System.getProperty("user.home")));

        // Next, we take care of the environment's any ignore patterns.
        String cvsignore = (getEnvironmentParams() != null)
            ? (String)getEnvironmentParams().get("CVSIGNORE")
            : null;
        // Patterns in CVSIGNORE are whitespace-separated, the same as in a .cvsignore file.
        if (cvsignore != null) {
            ignorePatternList = ignorePatternList.union(new OCVSIgnorePatternList(cvsignore));
        }

        // We then process any ignore patterns specified through the import -I [ignore patterns] flag.
        itr = options.entrySet().iterator();
        // Every -I entry is added. A file is ignored when any pattern matches, so the order of the
        // sources does not change the result.
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry)itr.next();
            String optionId = ((OCVSOption)entry.getKey()).getOptionId();
            if ((optionId != null) &&
                OPTION_MORE_FILES_TO_IGNORE.getOptionId().equals(optionId)) {
                ignorePatternList =
                    ignorePatternList.union(new OCVSIgnorePatternList((String)entry.getValue()));
            }
        }

        // Finally, the combined ignore list is stored in the session.
        session.setIgnorePatternList(ignorePatternList);
    }

    /**
     * Sets up internal resources.
     */
    protected OCVSResource[] createResourceStructure(
        OCVSSession session, Map options, String[] paths)
        throws IOException, ParseException, OCVSClientException
    {
        // The paths argument is not used; the walk always starts from a single empty path.
        return createResourceStructure(session, new String[] {""});
    }

    /**
     * Processes resources.
     *
     * @return resources passed in.
     */
    protected OCVSResource[] processResources(
        OCVSSession session, OCVSResource[] resources)
        throws IOException, OCVSClientException
    {
        return resources;
    }

    /**
     * Creates a resource visitor object.
     */
    protected OCVSFileStateVisitor createResourceVisitor()
    {
        // Import uses a visitor that walks questionable directories and sends the contents of
        // every file.
        return new OCVSImportFileStateVisitor();
    }

    /**
     * Sends resource arguments over after the resources have been processed.
     */
    protected void sendResourceArguments(
        OCVSSession session, OCVSResource[] resources)
        throws IOException, OCVSClientException
    {
    }

    /**
     * Option to the import command where log messages are to be read from a file.
     */
    public static final OCVSOption OPTION_READ_MESSAGE_FROM_FILE =
        new OCVSOption(OCVSOption.T_CLIENT);

    /**
     * Option to the import command where log messages are to be read from command
     * arugments.
     */
    public static final OCVSOption OPTION_LOG_MESSAGE =
        new OCVSOption("-m", OCVSOption.T_LOCAL);

    /**
     * Using this flag specifies one or more filename patterns that should be added
     * to the list of filename patterns to ignore in the local directory.
     */
    public static final OCVSOption OPTION_MORE_FILES_TO_IGNORE =
        new OCVSOption("-I", OCVSOption.T_LOCAL);

    /**
     * Wrapper option to the import command that specifies if files, specified using
     * a wildcard pattern, should be imported as binary or text files.
     */
    public static final OCVSOption OPTION_WRAPPERS_SPECIFICATION_LINE =
        new OCVSOption("-W", OCVSOption.T_LOCAL);

    /**
     * The <tt>vendorBranchId</tt> is a vendor barcnh identifier which defaults to 1.1.1.
     */
    public static final OCVSOption OPTION_VENDOR_BRANCH_ID =
        new OCVSOption("-b", OCVSOption.T_LOCAL);
}
