/*
 * Base class for server response handlers, holding the shared steps that turn a response into
 * changes in the working area. These steps read the repository line that follows a path argument,
 * create managed directories with their administrative files, and rewrite lines of a directory's
 * entries file. Subclasses supply their response id and handleResponse, usually calling
 * receivePathName first, since it consumes the next line from the session.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class OCVSResponseHandler
{
	public abstract String getResponseId();

	public abstract void handleResponse(OCVSSession session, String argument)
	throws IOException, ParseException, OCVSClientException;

	/**
	 * Consulted by the request loop; a true result makes it skip this response.
	 */
	protected boolean isNoExecDisk(OCVSSession session)
	{
		return session.isNoExecDisk();
	}

	protected OCVSPathName receivePathName(OCVSSession session, String argument)
	throws IOException
	{
		String repositoryName = session.receiveLine();
		// A repository name relative to the root is made absolute under it.
		if (!repositoryName.startsWith("/"))
			repositoryName = session.getRoot().getRepository() + '/' + repositoryName;
		return new OCVSPathName(argument, repositoryName);
	}

	/**
	 * Creates this directory on disk, then recurses to its parent so the parent is managed first.
	 * It then adds this directory's administrative files and a subdirectory line in the parent's
	 * entries file. Recursion ends when constructParentPathName returns null.
	 */
	protected void createDirectoryStructure(OCVSSession session, OCVSPathName pathName)
	throws IOException, ParseException, OCVSClientException
	{
		if (pathName == null)
			return;
		OCVSDirectory directory = new OCVSDirectory(session.getWorkingDirectory());
		String rootPath = directory.constructRemotePath(session.getRoot().getRepository());
		// Constructs the path to the parent directory.
		if (!(pathName.isDirectory()))
			pathName = pathName.constructParentPathName(rootPath);
		if (pathName == null)
			return;
		// Create the directory.
		File currentDirFile = pathName.constructFile(session.getWorkingDirectory());
		if (!(currentDirFile.exists()) && !(currentDirFile.mkdirs()))
			throwMakeDirectoryException(currentDirFile.getPath());
		// Create the ancestor directories.
		createDirectoryStructure(session, pathName.constructParentPathName(rootPath));
		// Has the directory already become a managed one?
		if (OCVSDirectory.isManaged(currentDirFile))
			return;
		// Create administrative directory.
		File adminDirFile = new File(currentDirFile, OCVSFileNameConstants.CVSADM);
		if (!(adminDirFile.mkdir()))
			throwMakeDirectoryException(adminDirFile.getPath());
		// Create administrative files.
		String repositoryPath = pathName.extractRemotePath(rootPath);
		if (repositoryPath == null)
			repositoryPath = OCVSPathName.DOT;
		createAdministrativeFiles(currentDirFile, createRepositoryPath(directory, repositoryPath), session.getRoot().getRootSpec());
		// Register the directory in the parent directory's entries file.
		writeEntry(currentDirFile, new OCVSEntry("", OCVSEntry.T_SUBDIR, currentDirFile.getName()));
	}

	/**
	 * A null line removes the file's entry; otherwise createEntry stamps the parsed line before it
	 * is written.
	 */
	protected void updateEntry(File dataFile, String newEntriesLine)
	throws IOException, ParseException
	{
		OCVSFile file = new OCVSFile(dataFile);
		writeEntry(dataFile, (newEntriesLine != null ? createEntry(file, OCVSEntry.parseEntrySpec(newEntriesLine)) : null));
	}

	protected OCVSEntry createEntry(OCVSFile file, OCVSEntry entry)
	{
		OCVSEntry clientEntry = new OCVSEntry(entry);
		String version = entry.getVersion();
		// For example, version 1.4 gets the file's real timestamp, while "", 0 or -1.4 get the
		// placeholder text.
		if (version.equals("") || version.startsWith("0") || version.startsWith("-"))
			// Not registered as a file to be deleted, or not added at all?
			clientEntry.setTimestamp("dummy timestamp");
		else
			// A file to be added permanently.
			clientEntry.setTimestamp(file.createTimestamp());
		return clientEntry;
	}

	/**
	 * Rewrites the whole entries file: every line naming a different file is kept, any line for
	 * this name is dropped, and newEntry is appended at the end if it is not null. Nothing is
	 * written when the parent has no administrative directory, and a missing entries file is
	 * treated as empty.
	 */
	protected void writeEntry(File dataFile, OCVSEntry newEntry)
	throws IOException, ParseException
	{
		File entriesFile = new File(dataFile.getParentFile(), OCVSFileNameConstants.CVSADM_ENT);
		if (!(entriesFile.getParentFile().exists()))
			return;
		String[] entriesData = OCVSFileUtil.readFileLines(entriesFile);
		Collection newEntries = new ArrayList();
		for (int i = 0; entriesData != null &&
			i < entriesData.length; i += 1)
		{
			OCVSEntry entry = OCVSEntry.parseEntrySpec(entriesData[i]);
			if (!(entry.getUser().equals(dataFile.getName())))
				newEntries.add(entry.getEntrySpec());
		}
		if (newEntry != null)
			newEntries.add(newEntry.toString());
		OCVSFileUtil.writeFileLines(entriesFile, (String[])newEntries.toArray(new String[0]));
	}

	protected void deleteFile(File dataFile)
	throws IOException
	{
		if (dataFile.exists() && !(dataFile.delete()))
			throw new IOException(MessageFormat.format("cannot delete {0}", dataFile.getPath()));
	}

	/**
	 * Prefixes the path with what directory.readRepository() returns plus a slash, e.g. prefix mod
	 * and path sub/dir give mod/sub/dir; with a null prefix the path is used alone.
	 */
	private String createRepositoryPath(OCVSDirectory directory, String repositoryPath)
	throws IOException
	{
		String repositoryPathPrefix = directory.readRepository();
		StringBuilder repositoryPathBuffer = new StringBuilder();
		if (repositoryPathPrefix != null)
		{
			repositoryPathBuffer.append(repositoryPathPrefix);
			repositoryPathBuffer.append('/');
		}
		repositoryPathBuffer.append(repositoryPath);
		return repositoryPathBuffer.toString();
	}
	
	private void createAdministrativeFiles(File directoryFile, String repositoryPath, String root)
	throws IOException
	{
		// A new directory starts with an empty entries file; the repository and root files hold
		// one line each.
		OCVSFileUtil.writeFileLines(new File(directoryFile, OCVSFileNameConstants.CVSADM_ENT), new String[] { });
		OCVSFileUtil.writeFileLines(new File(directoryFile, OCVSFileNameConstants.CVSADM_REP), new String[] { repositoryPath });
		OCVSFileUtil.writeFileLines(new File(directoryFile, OCVSFileNameConstants.CVSADM_ROOT), new String[] { root });
	}

	private void throwMakeDirectoryException(String directoryName)
	throws IOException
	{
		throw new IOException(MessageFormat.format("cannot create directory {0}", directoryName));
	}
}
