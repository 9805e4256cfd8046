/*
 * Handles the "Created" response like an update. When a local data file already exists, it prints
 * a "move away … it is in the way" error and returns false instead of proceeding.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class OCVSCreatedHandler extends OCVSUpdatedHandler
{
  public String getResponseId()
  {
    return "Created";
  }

  protected boolean handleExistingDataFile(OCVSSession session, OCVSPathName pathName, File dataFile)
    throws IOException
  {
    // Joins the local directory and file name with no separator added between them.
    String relativePath = pathName.getLocalDirectory() + pathName.extractFileName();
    session.getSessionIO().printError(MessageFormat.format("move away {0}; it is in the way", new Object[] { relativePath }));

    return false;
  }
}
