/*
 * Lets subclasses act on files and directories by implementing visitFile and visitDirectory; visit
 * hands this visitor and the same session to each resource's acceptVisitor, in array order.
 */
package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

/**
 * Visitor over files and directories.
 */
public abstract class OCVSResourceVisitor
{
  public abstract void visitFile(OCVSSession session, OCVSFile file)
    throws IOException, ParseException, OCVSClientException;

  public abstract void visitDirectory(OCVSSession session, OCVSDirectory directory)
    throws IOException, ParseException, OCVSClientException;

  /**
   * Visits each resource in order.
   */
  public void visit(OCVSSession session, OCVSResource[] resources)
    throws IOException, ParseException, OCVSClientException
  {
    for (int i = 0; i < resources.length; i++) {
      // An exception from any resource stops the loop, and the resources after it are not visited.
      resources[i].acceptVisitor(session, this);
    }
  }
}
