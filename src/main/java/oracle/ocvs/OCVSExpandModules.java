/*
 * Sends the "expand-modules" request. Every module name is sent as an argument first, and the
 * request itself follows.
 */
package oracle.ocvs;

import java.io.IOException;
import java.text.ParseException;

public class OCVSExpandModules extends OCVSRequest
{
  public OCVSExpandModules()
  {
    super("expand-modules");
  }

  public void executeRequest(OCVSSession session, String[] modules)
    throws ParseException, IOException, OCVSException
  {
    // The arguments must go out before super.executeRequest. An empty array sends no arguments.
    for (int i = 0; i < modules.length; i++) {
      session.sendArgument(modules[i]);
    }
    super.executeRequest(session);
  }
}
