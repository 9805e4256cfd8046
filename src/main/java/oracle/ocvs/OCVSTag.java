/*
 * Describes the "tag" command, whose first token is the symbolic tag name to create or delete.
 */
package oracle.ocvs;

public class OCVSTag extends OCVSCommand {
    public static final OCVSOption OPTION_DELETE_THE_GIVEN_TAG = new OCVSOption("-d", OCVSOption.T_LOCAL);
    public static final OCVSOption OPTION_MAKE_BRANCH_TAG = new OCVSOption("-b", OCVSOption.T_LOCAL);

    public OCVSTag() {
        super("tag");
    }

    public String getCommandId() {
        return "tag";
    }

    protected int indexOfFileArgument(String[] tokens) throws OCVSClientException {
        // Token 0 is the tag name, so file arguments start at index 1; an empty token array has no
        // name and fails.
        if (tokens.length > 0){
            return 1;
        }
        throw new OCVSClientException("must specify symbolic tag name to create or delete");
    }
}
