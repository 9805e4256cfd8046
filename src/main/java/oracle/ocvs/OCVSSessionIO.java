package oracle.ocvs;

/**
 * The process streams of a session, and the command name its messages carry.
 */
public class OCVSSessionIO
{
  private final OCVSProcessIO _processIO;
  private final String _commandId;

  public OCVSSessionIO(OCVSProcessIO processIO, String commandId)
  {
    _processIO = processIO;
    _commandId = commandId;
  }

  public OCVSProcessIO getProcessIO()
  {
    return _processIO;
  }

  /**
   * Writes "cvs COMMANDID: message" to the error stream.
   */
  public void printError(String message)
  {
    _processIO._err.println("cvs " + _commandId + ": " + message);
  }
}
