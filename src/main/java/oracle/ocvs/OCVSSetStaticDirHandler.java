package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * Handles the <code>Set-static-directory</code> response: the directory
 * gets its static flag file, CVS/Entries.Static.
 */
public class OCVSSetStaticDirHandler extends OCVSResponseHandler
{
  public String getResponseId()
  {
    return "Set-static-directory";
  }

  public void handleResponse(OCVSSession session, String argument)
    throws IOException, ParseException, OCVSClientException
  {
    OCVSPathName pathName = receivePathName(session, argument);
    createDirectoryStructure(session, pathName);
    adjustStaticDirectoryFlag(new File(pathName.constructFile(session.getWorkingDirectory()), OCVSFileNameConstants.CVSADM_ENTSTAT));
  }

  /**
   * Creates the static flag file.
   */
  protected void adjustStaticDirectoryFlag(File staticFlagFile)
    throws IOException
  {
    staticFlagFile.createNewFile();
  }
}
