/*
 * Serves as an abstract checked exception carrying only a message.
 */
package oracle.ocvs;

public abstract class OCVSException extends Exception
{
  public OCVSException(String message)
  {
    super(message);
  }
}
