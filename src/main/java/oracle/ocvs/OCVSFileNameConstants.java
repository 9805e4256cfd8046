/*
 * Holds the paths of the CVS administration directory and its files relative to a working
 * directory, joined with the platform separator. For example, on '/' platforms CVSADM_ENT is
 * "CVS/Entries".
 */
package oracle.ocvs;

import java.io.File;

public final class OCVSFileNameConstants
{
  public static final String CVSADM = "CVS";
  public static final String CVSADM_ENT = CVSADM + File.separator + "Entries";
  public static final String CVSADM_ENTSTAT = CVSADM + File.separator + "Entries.Static";
  public static final String CVSADM_REP = CVSADM + File.separator + "Repository";
  public static final String CVSADM_ROOT = CVSADM + File.separator + "Root";
  public static final String CVSADM_TAG = CVSADM + File.separator + "Tag";
  public static final String CVSADM_TEMPLATE = CVSADM + File.separator + "Template";

  private OCVSFileNameConstants()
  {
  }
}
