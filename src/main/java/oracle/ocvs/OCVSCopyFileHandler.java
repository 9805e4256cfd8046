/*
 * Handles the "Copy-file" server response by renaming a local file within its own directory. It
 * reads the file's path name and then a new name line from the session. The file is resolved
 * against the working directory, any existing target is deleted, and the rename follows.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;

public class OCVSCopyFileHandler extends OCVSResponseHandler
{
  public String getResponseId()
  {
    return "Copy-file";
  }

  public void handleResponse(OCVSSession session, String argument) throws IOException
  {
    OCVSPathName pathName = receivePathName(session, argument);
    String newName = session.receiveLine();
    File sourceFile = pathName.constructFile(session.getWorkingDirectory());
    // Only a bare file name is allowed, which keeps the target in the same directory as the source
    // file.
    if (!isPlainFileName(newName)) {
      throw new IOException("invalid file name from server: " + newName);
    }
    File targetFile = new File(sourceFile.getParentFile(), newName);
    // The existing target is removed first because File.renameTo's behaviour with an existing
    // destination depends on the platform.
    deleteFile(targetFile);
    if (!sourceFile.renameTo(targetFile)) {
      throw new IOException("cannot rename " + sourceFile.getPath() + " to " + targetFile.getPath());
    }
  }

  /**
   * Rejects null, empty, ".", "..", and any name with '/', '\\' or the platform separator. The
   * last check also refuses anything File would read as absolute or as a name other than itself.
   */
  private static boolean isPlainFileName(String name)
  {
    if ((name == null) || (name.length() == 0) || (name.equals(".")) || (name.equals(".."))) {
      return false;
    }
    if ((name.indexOf('/') >= 0) || (name.indexOf('\\') >= 0) || (name.indexOf(File.separatorChar) >= 0)) {
      return false;
    }
    return new File(name).getName().equals(name) && !new File(name).isAbsolute();
  }
}
