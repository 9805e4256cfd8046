package oracle.ocvs;

/**
 * <code>OCVSException</code> subclass that represents an error reported by
 * the server in the execution of the current command.
 */
public class OCVSServerException extends OCVSException
{
  public OCVSServerException(String message)
  {
    super(message);
  }
}
