/*
 * Handles the Removed response: after the same working-directory containment check, it warns about
 * the local file and deletes it if present, then drops its entries line.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;

public class OCVSRemovedHandler
extends OCVSResponseHandler
{
	public String getResponseId()
	{
		return "Removed";
	}

	public void handleResponse(OCVSSession session, String argument)
	throws IOException, ParseException
	{
		OCVSPathName pathName = receivePathName(session, argument);
		File dataFile = pathName.constructFile(session.getWorkingDirectory());
		if (!(isInsideDirectory(session.getWorkingDirectory(), dataFile)))
			throw new IOException(MessageFormat.format("path {0} is outside of the working directory", dataFile.getPath()));
		// A file that is already gone produces no warning; the entries line is removed either way.
		if (dataFile.exists())
		{
			session.getSessionIO().printError(MessageFormat.format("warning: {0} is not (any longer) pertinent", pathName.extractFileName()));
			deleteFile(dataFile);
		}
		updateEntry(dataFile, null);
	}

	/**
	 * Accepts a canonical path that equals the base or starts with the base plus a separator.
	 */
	private static boolean isInsideDirectory(File baseDir, File file)
	throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
