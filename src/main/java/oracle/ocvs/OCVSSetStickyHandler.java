package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * Handles the <code>Set-sticky</code> response: the directory's tag or
 * date goes to CVS/Tag, to be sent back with each later request.
 */
public class OCVSSetStickyHandler extends OCVSResponseHandler
{
  public String getResponseId()
  {
    return "Set-sticky";
  }

  public void handleResponse(OCVSSession session, String argument)
    throws IOException, ParseException, OCVSClientException
  {
    OCVSPathName pathName = receivePathName(session, argument);
    String tagSpec = session.receiveLine();
    createDirectoryStructure(session, pathName);
    File tagSpecFile = new File(pathName.constructFile(session.getWorkingDirectory()), OCVSFileNameConstants.CVSADM_TAG);
    OCVSFileUtil.writeFileLines(tagSpecFile, new String[] { tagSpec });
  }
}
