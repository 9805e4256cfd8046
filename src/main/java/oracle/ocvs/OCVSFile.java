/*
 * Represents a single working file whose timestamp is written in Entries format.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public class OCVSFile extends OCVSResource
{
  public OCVSFile(File file)
  {
    super(file);
  }

  public OCVSFile(File file, String localPath) {
    super(file, localPath);
  }

  public void acceptVisitor(OCVSSession session, OCVSResourceVisitor visitor)
    throws IOException, ParseException, OCVSClientException
  {
    visitor.visitFile(session, this);
  }

  /**
   * A missing file gives an empty timestamp. Otherwise its last-modified time is formatted in GMT.
   */
  public String createTimestamp()
  {
    if (!getFile().exists()) {
      return "";
    }
    return OCVSDateFormatUtil.formatEntriesDate(new Date(getFile().lastModified()));
  }
}
