/*
 * Turns a command line into a run of one command: global options first, then a command name, then
 * that command's options and arguments. main wraps the process streams and passes them, the
 * working directory and the environment to run. run calls parseOptions twice, first with the
 * global letters and then with the letters of the spec that lookupCommandSpec finds in the static
 * COMMAND_SPECS table. It fills one ordered options map and hands it to spec.populateOptions; the
 * populateOption overrides in the table turn option letters into the command classes' keys. The
 * command class is then built by reflection and executed; a usage error or an exception from the
 * command yields exit status 1.
 */
package oracle.ocvs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command line:
 * <code>[-d CVSROOT] [-z N] [-q] [-Q] [-n] COMMAND [options] [arguments]</code>.
 */
public class OCVSClient
{
    /**
     * Printed when no known command follows the global options.
     */
    private static final String USAGE = "usage: ocvs [-d CVSROOT] [-z N] [-q] [-Q] [-n] COMMAND [options] [arguments]";

    /** Global options in getopt form. */
    private static final String GLOBAL_OPTION_SPEC = "d:z:qQn";

    /** The commands: their names, classes, options in getopt form and own letters. */
    private static final OCVSCommandSpec[] COMMAND_SPECS = {
        new OCVSCommandSpec("add", OCVSAdd.class, "k:"),
        new OCVSCommandSpec("checkout co", OCVSCheckout.class, "csNPd:lRr:D:k:nf") {
            // Only c, s, d, N and P get an entry from this override; the other letters of the spec
            // match no case here.
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                // Flags are stored with a null value, so the key's presence is what carries the
                // option.
                case 'c': options.put(OCVSCheckout.OPTION_CAT_MODULE_DATABASE, null); break;
                case 's': options.put(OCVSCheckout.OPTION_CAT_MODULE_DATABASE_WITH_STATUS, null); break;
                case 'd': options.put(OCVSCheckout.OPTION_CHECK_OUT_INTO_DIR, cmdOption.getArgument()); break;
                case 'N': options.put(OCVSCheckout.OPTION_DO_NOT_SHORTEN_PATHNAMES, null); break;
                case 'P': options.put(OCVSCheckout.OPTION_PRUNE_EMPTY_DIRECTORIES, null); break;
                }
            }
        },
        new OCVSCommandSpec("commit ci", OCVSCommit.class, "m:F:lRr:f") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                // The same key is reused, so with several -m options the last value wins.
                case 'm': options.put(OCVSCommit.OPTION_LOG_MESSAGE, cmdOption.getArgument()); break;
                case 'F': options.put(OCVSCommit.OPTION_READ_MESSAGE_FROM_FILE, cmdOption.getArgument()); break;
                }
            }
        },
        new OCVSCommandSpec("diff", OCVSDiff.class, "NcuwlRr:D:k:") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                case 'N': options.put(OCVSDiff.OPTION_INCLUDE_DIFFS_FOR_ADDED_AND_REMOVED, null); break;
                case 'c': options.put(OCVSDiff.OPTION_CONTEXT_DIFFS, null); break;
                case 'u': options.put(OCVSDiff.OPTION_UNIDIFF_FORMAT, null); break;
                case 'w': options.put(OCVSDiff.OPTION_IGNORE_WHITESPACE, null); break;
                // Any other letter goes to populateSecondRevision, so a second -r or -D becomes
                // the other end of the diff.
                default: populateSecondRevision(options, cmdOption);
                }
            }
        },
        new OCVSCommandSpec("import", OCVSImport.class, "m:F:b:I:W:k:") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                case 'm': options.put(OCVSImport.OPTION_LOG_MESSAGE, cmdOption.getArgument()); break;
                case 'F': options.put(OCVSImport.OPTION_READ_MESSAGE_FROM_FILE, cmdOption.getArgument()); break;
                case 'b': options.put(OCVSImport.OPTION_VENDOR_BRANCH_ID, cmdOption.getArgument()); break;
                // -I and -W may repeat: each occurrence is an option of its own.
                case 'I': options.put(new OCVSOption(OCVSImport.OPTION_MORE_FILES_TO_IGNORE), cmdOption.getArgument()); break;
                case 'W': options.put(new OCVSOption(OCVSImport.OPTION_WRAPPERS_SPECIFICATION_LINE), cmdOption.getArgument()); break;
                }
            }
        },
        new OCVSCommandSpec("log", OCVSLog.class, "hlR") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                if (cmdOption.getId() == 'h')
                    options.put(OCVSLog.OPTION_ONLY_PRINT_HEADER, null);
            }
        },
        new OCVSCommandSpec("rlog", OCVSRLog.class, "hlR") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                if (cmdOption.getId() == 'h')
                    options.put(OCVSRLog.OPTION_ONLY_PRINT_HEADER, null);
            }
        },
        new OCVSCommandSpec("ls", OCVSLs.class, "eR") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                case 'e': options.put(OCVSLs.OPTION_DISPLAY_IN_CVS_ENTRIES_FORMAT, null); break;
                case 'R': options.put(OCVSLs.OPTION_LIST_RECURSIVELY, null); break;
                }
            }
        },
        new OCVSCommandSpec("rdiff", OCVSPatch.class, "sculRr:D:f") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                switch (cmdOption.getId()) {
                case 's': options.put(OCVSPatch.OPTION_SHORT_PATCH, null); break;
                case 'c': options.put(OCVSPatch.OPTION_CONTEXT_DIFFS, null); break;
                case 'u': options.put(OCVSPatch.OPTION_UNIDIFF_FORMAT, null); break;
                // rdiff reuses the diff keys for its second -r or -D, even though its command
                // class is OCVSPatch.
                default: populateSecondRevision(options, cmdOption);
                }
            }
        },
        new OCVSCommandSpec("release", OCVSRelease.class, "d") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                if (cmdOption.getId() == 'd')
                    options.put(OCVSRelease.OPTION_DELETE_THE_GIVEN_DIRECTORY, null);
            }
        },
        new OCVSCommandSpec("remove rm", OCVSRemove.class, "lR"),
        new OCVSCommandSpec("tag", OCVSTag.class, "dblRr:D:f") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                // tag and rtag share populateTagOption, so both store OCVSTag keys.
                populateTagOption(options, cmdOption);
            }
        },
        new OCVSCommandSpec("rtag", OCVSRTag.class, "dblRr:D:f") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                populateTagOption(options, cmdOption);
            }
        },
        new OCVSCommandSpec("update up", OCVSUpdate.class, "PlRr:D:k:f") {
            protected void populateOption(Map options, OCVSCommandOption cmdOption) {
                if (cmdOption.getId() == 'P')
                    options.put(OCVSUpdate.OPTION_PRUNE_EMPTY_DIRECTORIES, null);
            }
        },
        new OCVSCommandSpec("login", OCVSLogin.class, "", false),
        new OCVSCommandSpec("logout", OCVSLogout.class, "", false),
        new OCVSCommandSpec("keygen", OCVSKeyGen.class, ""),
    };

    public static void main(String[] args)
    {
        // Wraps the process's standard streams once for the whole run.
        OCVSProcessIO io = new OCVSProcessIO(System.in, System.out, System.err);
        // run's return value becomes the process exit status, and the working directory comes from
        // the user.dir property.
        System.exit(run(args, io, new File(System.getProperty("user.dir")), System.getenv()));
    }

    /**
     * Runs the command line in the working directory with the environment.
     * @return The exit status.
     */
    static int run(String[] args, OCVSProcessIO io, File workDir, Map environment)
    {
        // Options go to the server in the order given.
        Map options = new LinkedHashMap();
        // Global options are collected first and turned into map entries only after a command has
        // been found.
        List globalOptions = new ArrayList();
        // Example: "-d ROOT -q co mod" yields d with ROOT and q, and returns 3, the index of "co".
        int i = parseOptions(args, 0, GLOBAL_OPTION_SPEC, globalOptions);
        // A bad global option (-1) and a line that ends after its options (i equal to args.length)
        // both leave spec null.
        OCVSCommandSpec spec = ((i >= 0) && (i < args.length)) ? lookupCommandSpec(args[i]) : null;
        if (spec == null) {
            io._err.println(USAGE);
            return 1;
        }
        // Global letters are applied in the order they were typed; the -z value is stored as a
        // string without being checked here.
        for (int k = 0; k < globalOptions.size(); k++) {
            OCVSCommandOption option = (OCVSCommandOption)globalOptions.get(k);
            switch (option.getId()) {
            case 'd': options.put(OCVSCommand.OPTION_OVERRIDE_CVSROOT, option.getArgument()); break;
            case 'z': options.put(OCVSCommand.OPTION_USE_COMPRESSION, option.getArgument()); break;
            case 'q': options.put(OCVSCommand.OPTION_BE_SOMEWHAT_QUIET, null); break;
            case 'Q': options.put(OCVSCommand.OPTION_BE_REALLY_QUIET, null); break;
            case 'n': options.put(OCVSCommand.OPTION_DO_NOT_EXEC_DISK, null); break;
            }
        }

        // The name is kept as typed, so an alias such as "co" appears in the command's usage line.
        String commandName = args[i];
        List commandOptions = new ArrayList();
        // Parsing resumes just after the command name, and the occurrence counts start again at 1
        // for the command's letters.
        i = parseOptions(args, i + 1, spec.getOptionSpec(), commandOptions);
        // A parse failure, or any leftover argument for a spec whose getUseArguments is false,
        // ends the run with usage.
        if ((i < 0) || (!spec.getUseArguments() && (i < args.length))) {
            // The getopt spec is echoed raw, colons included, e.g. "usage: ocvs co
            // [-csNPd:lRr:D:k:nf] [arguments]".
            io._err.println("usage: ocvs " + commandName + " [-" + spec.getOptionSpec() + "]"
                            + (spec.getUseArguments() ? " [arguments]" : ""));
            return 1;
        }
        spec.populateOptions(options, commandOptions);
        // Everything after the options becomes the arguments; the array is empty when the options
        // reach the end of args.
        String[] arguments = Arrays.copyOfRange(args, i, args.length);

        OCVSCommand command;
        try {
            // Each command class needs a no-argument constructor; a reflection failure is rethrown
            // instead of being turned into an exit status.
            command = (OCVSCommand)spec.getCommandClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException roe) {
            throw new IllegalStateException(roe);
        }
        // The environment is set before executeCommand runs.
        command.setEnvironmentParams(environment);
        try {
            return command.executeCommand(io, workDir, options, arguments);
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the abort line never
            // reads "null".
            String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
            io._err.println("cvs [" + command.getCommandId() + " aborted]: " + message);
            return 1;
        }
    }

    /**
     * Each spec's token string lists its name and aliases, separated by spaces; the first spec
     * with an exact, case-sensitive match wins.
     */
    private static OCVSCommandSpec lookupCommandSpec(String name)
    {
        for (int i = 0; i < COMMAND_SPECS.length; i++) {
            if (Arrays.asList(COMMAND_SPECS[i].getTokenSpec().split(" ")).contains(name))
                return COMMAND_SPECS[i];
        }
        return null;
    }

    /**
     * Parses the options that start at index start, in getopt form: letters,
     * each followed by ':' when it takes a value (attached, as in -rTAG, or
     * the next argument). Each occurrence counts from 1 per letter.
     * @return The index of the first argument after the options, or -1 for
     *         an unknown option or a missing value.
     */
    private static int parseOptions(String[] args, int start, String optionSpec, List cmdOptions)
    {
        // A fresh map for each call, keyed by option letter, counts how often each letter has
        // appeared.
        Map occurrences = new HashMap();
        int i = start;
        // Stops at the first word that does not start with "-", and also at a lone "-", which is
        // left as an argument.
        while ((i < args.length) && args[i].startsWith("-") && (args[i].length() > 1)) {
            String arg = args[i++];
            // "--" ends the options; i has already moved past it, so it is not returned as an
            // argument.
            if (arg.equals("--"))
                break;
            // Letters may be grouped: "-lR" gives l and then R.
            for (int k = 1; k < arg.length(); k++) {
                char id = arg.charAt(k);
                int p = optionSpec.indexOf(id);
                // ':' would otherwise match its own place in the spec and count as a letter.
                if ((id == ':') || (p < 0))
                    return -1;
                // Keyed by the boxed char; the first time a letter appears it gets occurrence 1.
                Integer n = (Integer)occurrences.get(id);
                n = (n != null) ? n + 1 : 1;
                occurrences.put(id, n);
                OCVSCommandOption cmdOption = new OCVSCommandOption(id, n);
                cmdOptions.add(cmdOption);
                // A letter that takes a value takes the rest of the word, e.g. "-lrTAG" gives l,
                // then r with TAG; a bare "-r" takes the next word instead.
                if ((p + 1 < optionSpec.length()) && (optionSpec.charAt(p + 1) == ':')) {
                    if (k + 1 < arg.length())
                        cmdOption.setArgument(arg.substring(k + 1));
                    else if (i < args.length)
                        cmdOption.setArgument(args[i++]);
                    else
                        return -1;
                    // The rest of the word has been used as the value, so no more letters are read
                    // from it.
                    break;
                }
            }
        }
        // The index of the first argument, which equals args.length when only options remain.
        return i;
    }

    /** A second -r or -D names the other end of a diff. */
    private static void populateSecondRevision(Map options, OCVSCommandOption cmdOption)
    {
        // Only the second occurrence is mapped: with "-r 1.1 -r 1.2", 1.2 becomes the second
        // revision, and a third -r is ignored here.
        if ((cmdOption.getId() == 'r') && (cmdOption.getOccurrence() == 2))
            options.put(OCVSDiff.OPTION_USE_SECOND_FILE_REVISION, cmdOption.getArgument());
        if ((cmdOption.getId() == 'D') && (cmdOption.getOccurrence() == 2))
            options.put(OCVSDiff.OPTION_USE_SECOND_DATE, cmdOption.getArgument());
    }

    private static void populateTagOption(Map options, OCVSCommandOption cmdOption)
    {
        // -d and -b are separate checks, so both may be set together.
        if (cmdOption.getId() == 'd')
            options.put(OCVSTag.OPTION_DELETE_THE_GIVEN_TAG, null);
        if (cmdOption.getId() == 'b')
            options.put(OCVSTag.OPTION_MAKE_BRANCH_TAG, null);
    }
}
