package oracle.ocvs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * Handles the <code>Updated</code> response: pathname, entries line, mode
 * line and file transmission. The file is written, its entry updated.
 */
public class OCVSUpdatedHandler extends OCVSResponseHandler
{
  public String getResponseId()
  {
    return "Updated";
  }

  public void handleResponse(OCVSSession session, String argument)
    throws IOException, ParseException, OCVSClientException
  {
    OCVSPathName pathName = receivePathName(session, argument);
    String entriesLine = session.receiveLine();
    String mode = session.receiveLine();
    long size = Long.parseLong(session.receiveLine().trim());

    createDirectoryStructure(session, pathName);
    File dataFile = pathName.constructFile(session.getWorkingDirectory());
    if (dataFile.exists() && !handleExistingDataFile(session, pathName, dataFile)) {
      // The file stays as it is; its contents are read and dropped.
      session.pipeInput(OutputStream.nullOutputStream(), size);
      return;
    }

    boolean binary = OCVSEntry.parseEntrySpec(entriesLine).isBinary();
    deleteFile(dataFile);
    OutputStream out = new FileOutputStream(dataFile);
    try {
      if (binary || !OCVSFileUtil.IS_CRLF_PLATFORM || session.isNoConvertEOLs()) {
        session.pipeInput(out, size);
      }
      else {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        session.pipeInput(bytes, size);
        out.write(bytes.toString("ISO-8859-1").replace("\n", "\r\n").getBytes("ISO-8859-1"));
      }
    }
    finally {
      out.close();
    }

    // The owner's permissions follow the "u=" part of the mode, e.g. "u=rw,g=r,o=r".
    String ownerMode = mode.startsWith("u=") ? mode.substring(2).split(",")[0] : "";
    dataFile.setReadable(ownerMode.indexOf('r') >= 0, true);
    dataFile.setWritable(ownerMode.indexOf('w') >= 0, true);
    dataFile.setExecutable(ownerMode.indexOf('x') >= 0, true);
    Date modTime = session.getModTime();
    if (modTime != null) {
      dataFile.setLastModified(modTime.getTime());
      session.setModTime(null);
    }
    updateEntry(dataFile, entriesLine);
  }

  /**
   * Called when the file to be written exists already.
   * @return <code>true</code> to overwrite it.
   */
  protected boolean handleExistingDataFile(OCVSSession session, OCVSPathName pathName, File dataFile)
    throws IOException
  {
    return true;
  }

  /**
   * Makes the directory a managed one: CVS/Repository, Root and Entries,
   * and its entry in the parent's Entries.
   */
  public void createDirectoryStructure(OCVSSession session, OCVSDirectory directory)
    throws IOException, ParseException, OCVSClientException
  {
    String localPath = OCVSPathName.trimServerSeparators(directory.getLocalPath());
    String remotePath = directory.constructRemotePath(session.getRoot().getRepository());
    createDirectoryStructure(session, new OCVSPathName(localPath + '/', remotePath + '/'));
  }
}
