/*
 * Issues the remove request, relying entirely on inherited command behaviour.
 */
package oracle.ocvs;

public class OCVSRemove
extends OCVSCommand
{
	public OCVSRemove()
	{
		super("remove");
	}

	public String getCommandId()
	{
		return "remove";
	}
}
