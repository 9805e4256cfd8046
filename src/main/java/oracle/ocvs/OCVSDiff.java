/*
 * Sets up the "diff" command. Questionable files are always suppressed, and modification checks
 * are enabled only when a second revision is given.
 */
package oracle.ocvs;

import java.util.Iterator;
import java.util.Map;

public class OCVSDiff extends OCVSCommand
{
  public static final OCVSOption OPTION_USE_SECOND_FILE_REVISION = new OCVSOption("-r", OCVSOption.T_LOCAL);
  public static final OCVSOption OPTION_USE_SECOND_DATE = new OCVSOption("-D", OCVSOption.T_LOCAL);
  public static final OCVSOption OPTION_INCLUDE_DIFFS_FOR_ADDED_AND_REMOVED = new OCVSOption("-N", OCVSOption.T_LOCAL);
  public static final OCVSOption OPTION_CONTEXT_DIFFS = new OCVSOption("-c", OCVSOption.T_LOCAL);
  public static final OCVSOption OPTION_UNIDIFF_FORMAT = new OCVSOption("-u", OCVSOption.T_LOCAL);
  public static final OCVSOption OPTION_IGNORE_WHITESPACE = new OCVSOption("-w", OCVSOption.T_LOCAL);

  public OCVSDiff()
  {
    super("diff");
  }

  public String getCommandId()
  {
    return "diff";
  }

  protected void initializeResourceVisitor(OCVSFileStateVisitor visitor, Map options)
  {
    super.initializeResourceVisitor(visitor, options);

    // Counts option keys whose id is "-r". Since options is a map, each distinct OCVSOption key
    // counts once.
    int n = 0;

    Iterator mapItr = options.keySet().iterator();
    while (mapItr.hasNext()) {
      String optionId = ((OCVSOption)mapItr.next()).getOptionId();
      if ((optionId == null) || (!optionId.equals("-r")))
        continue;
      n++;
    }

    // Two or more "-r" keys turn this setting on, and zero or one turns it off.
    visitor.setUseIsModified(n >= 2);
    visitor.setSuppressQuestionable(true);
  }
}
