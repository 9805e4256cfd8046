package oracle.ocvs;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;

public class OCVSRequest
{
	static final String RESPONSE_LIST = "ok error M E";


	private final String _id;


	public OCVSRequest(String id)
	{
		_id = id;
	}

	public String getRequestId()
	{
		return _id;
	}

	public void executeRequest(OCVSSession session)
	throws ParseException, IOException, OCVSException
	{
		session.sendRequest(_id);
		while (true)
		{
			// Parse response.
			byte[] responseLineBytes = session.receiveLineBytes();
			if (responseLineBytes == null)
				throw new OCVSClientException("end of file from server (consult above messages if any)");
			String argument = "";
			String response;
			if (responseLineBytes.length >= 2 &&
				responseLineBytes[0] == 'M' &&
				responseLineBytes[1] == ' ' &&
				session.getEncoding() != null)
			{
				// Split the byte array into response token and message parts.
				byte[] messageBytes = new byte[responseLineBytes.length - 2];
				System.arraycopy(responseLineBytes, 2, messageBytes, 0, messageBytes.length);
				response = String.valueOf((char)responseLineBytes[0]);
				// Convert the raw message and trim carriage returns.
				argument = new String(messageBytes, session.getEncoding());
				argument = OCVSConnection.trimCarriageReturns(argument);
			}
			else
			{
				response = OCVSConnection.convertBytesToLine(responseLineBytes);
				int i = response.indexOf(' ');
				if (i >= 0)
				{
					argument = response.substring(i + 1);
					response = response.substring(0, i);
				}
			}
			// Response handling.
			if (response.equals("ok"))
				break;
			else if (response.equals("error"))
				throw createErrorResponseException(argument);
			else if (response.equals("M"))
			{
				session.getSessionIO().getProcessIO()._out.println(argument);
				continue;
			}
			else if (response.equals("E"))
			{
				session.getSessionIO().getProcessIO()._err.println(argument);
				continue;
			}
			OCVSResponseHandler handler = session.getResponseRegistry().lookupResponseHandler(response);
			if (handler != null && handler.isNoExecDisk(session))
				continue;
			if (handler != null)
				handler.handleResponse(session, argument);
			else
				session.getSessionIO().printError(MessageFormat.format("warning: unrecognized response `{0}'' from cvs server", OCVSConnection.convertBytesToLine(responseLineBytes)));
		}
	}

	static final OCVSServerException createErrorResponseException(String argument)
	{
		// Decompose the argument into the error number and error text parts,
		// such that:-
		//	- the text before the first space character will constitute the
		//	  error number,
		//	- the text after the first space character will constitute the
		//	  error text.
		String errNoCode = "";
		String errorText = "";
		int i = argument.indexOf(' ');
		if (i > 0)
			errNoCode = argument.substring(0, i);
		if (i >= 0 && i < (argument.length() - 1))
			errorText = argument.substring(i + 1);
		// Construct the error message string.
		StringBuilder messageBuffer = new StringBuilder("exiting, server error");
		if (errNoCode.equals("") == false || errorText.equals("") == false)
			messageBuffer.append(':');
		if (errNoCode.equals("") == false)
		{
			messageBuffer.append(' ');
			messageBuffer.append('[');
			messageBuffer.append(errNoCode);
			messageBuffer.append(']');
		}
		if (errorText.equals("") == false)
		{
			messageBuffer.append(' ');
			messageBuffer.append(errorText);
		}
		// Construct the exception now.
		return new OCVSServerException(messageBuffer.toString());
	}
}
