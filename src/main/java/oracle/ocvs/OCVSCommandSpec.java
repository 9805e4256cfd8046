/*
 * Holds a command's token, its command class, its option spec string and whether it takes
 * arguments, and turns parsed command options into the option map that OCVSCommand reads.
 * populateOptions walks the parsed options in collection order, maps the built-in letters to
 * OCVSCommand option constants, then passes each option to populateOption so subclasses can add or
 * override entries.
 */
package oracle.ocvs;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores a name to class mapping for command lookup.
 */
public class OCVSCommandSpec {

    private final String _tokenSpec;
    private final Class _commandClass;
    private final String _optionSpec;
    private final boolean _useArguments;




    /**
     * Delegates with useArguments set to true.
     */
    OCVSCommandSpec(String name, Class clazz, String optionSpec) {
        this(name, clazz, optionSpec, true);
    }




    OCVSCommandSpec(String name, Class clazz, String optionSpec, boolean useArguments) {
        _tokenSpec = name;
        _commandClass = clazz;
        _optionSpec = optionSpec;
        _useArguments = useArguments;
    }




    public String getTokenSpec() {
        return _tokenSpec;
    }




    /**
     * Gets the class for the command.
     */
    public Class getCommandClass() {
        return _commandClass;
    }




    public String getOptionSpec() {
        return _optionSpec;
    }




    public boolean getUseArguments() {
        return _useArguments;
    }




    public void populateOptions(Map options, Collection c) {
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            OCVSCommandOption cmdOption = (OCVSCommandOption)itr.next();

            // -l and -R cancel each other; because options are applied in collection order,
            // whichever comes last decides whether local-only is set.
            if ((cmdOption.getId() == 'l')) {
                options.put(OCVSCommand.OPTION_LOCAL_DIRECTORY_ONLY, null);
            }
            if ((cmdOption.getId() == 'R')) {
                options.remove(OCVSCommand.OPTION_LOCAL_DIRECTORY_ONLY);
            }

            // [-r rev]
            // Retrieve revision/tag
            if ((cmdOption.getId() == 'r') && (cmdOption.getOccurrence() == 1)) {
                // Only an option whose occurrence is 1 is mapped here; other occurrences reach
                // only populateOption.
                options.put(OCVSCommand.OPTION_USE_FILE_REVISION, cmdOption.getArgument());
            }

            // [-D date]
            // Retrieve by date
            if ((cmdOption.getId() == 'D') && (cmdOption.getOccurrence() == 1)) {
                options.put(OCVSCommand.OPTION_USE_DATE, cmdOption.getArgument());
            }

            // [-k kopt]
            if ((cmdOption.getId() == 'k')) {
                // Each -k overwrites the previous value, so the last one wins.
                options.put(OCVSCommand.OPTION_USE_RCS_KOPT, cmdOption.getArgument());
            }

            // [-n]
            if ((cmdOption.getId() == 'n')) {
                options.put(OCVSCommand.OPTION_DO_NOT_RUN_MODULE_PROGRAM, null);
            }

            // [-f]
            if ((cmdOption.getId() == 'f')) {
                options.put(OCVSCommand.OPTION_FORCE_HEAD_REVISION_MATCH, null);
            }

            // Runs after the built-in mapping, so an override sees those entries and can replace
            // them.
            populateOption(options, cmdOption);
        }
    }




    protected void populateOption(Map options, OCVSCommandOption cmdOption) {
    }
}
