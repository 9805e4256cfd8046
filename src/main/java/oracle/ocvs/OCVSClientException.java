package oracle.ocvs;

/**
 * <code>OCVSException</code> subclass that represents that an
 * error occurred on the client side in the execution of the current command.
 *
 * @see OCVSException
 */
public class OCVSClientException
    extends OCVSException {

    /**
     * Construct an <code>OCVSClientException</code> with the specified message.
     * @param message the error message.
     */
    public OCVSClientException (String message) {
        // Only a message is kept; no cause is chained, so callers see just this text.
        super (message);
    }
}
