/*
 * Implements the release command: each named path must be a managed directory, the user sees how
 * many file entries lie beneath it and is asked to confirm, and declined directories are dropped.
 * When every directory is declined, executeRequest sends a noop request instead, using the flag
 * createResourceStructure leaves behind; executeCommand clears that flag at the start of each run.
 * With the delete option, sessionPrepared removes each confirmed tree's listed files and
 * administrative data. Resource processing and visiting do nothing here.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class OCVSRelease
extends OCVSCommand
{
	/**
	 * Only the presence of this key in the options map matters, not its value; it selects both the
	 * prompt wording and deletion in sessionPrepared.
	 */
	public static final OCVSOption OPTION_DELETE_THE_GIVEN_DIRECTORY = new OCVSOption("-d", OCVSOption.T_LOCAL);


	/**
	 * True when the last createResourceStructure pass kept no directories; executeCommand resets
	 * it and executeRequest reads it.
	 */
	private boolean _noOp;


	public OCVSRelease()
	{
		super("release");
	}

	public String getCommandId()
	{
		return "release";
	}

	public void executeRequest(OCVSSession session)
	throws ParseException, IOException, OCVSException
	{
		// The noop is used only when the server lists it as a valid request; otherwise the release
		// request itself is sent.
		if (_noOp && session.isRequestValid("noop"))
			new OCVSNoop().executeRequest(session);
		else
			super.executeRequest(session);
	}

	public int executeCommand(OCVSProcessIO io, File directory, Map options, String[] paths)
	throws Exception
	{
		_noOp = false;
		return super.executeCommand(io, directory, options, paths);
	}

	protected OCVSResource[] createResourceStructure(OCVSSession session, Map options, String[] paths)
	throws IOException, ParseException, OCVSClientException
	{
		// Copied into an ArrayList because the Arrays.asList view cannot shrink, and declined
		// directories are removed through the iterator below.
		Collection resources = new ArrayList(Arrays.asList(super.createResourceStructure(session, paths)));
		for (Iterator itr = resources.iterator(); itr.hasNext(); )
		{
			OCVSResource resource = (OCVSResource)itr.next();
			if (!resource.isDirectory())
				throw new OCVSClientException(MessageFormat.format("no such directory: {0}", resource.getLocalPath()));
			if (!(new File(resource.getFile(), OCVSFileNameConstants.CVSADM).exists()))
				throw new OCVSClientException(MessageFormat.format("no repository directory: {0}", resource.getLocalPath()));
			OCVSEntry[] entries = listEntries((OCVSDirectory)resource);
			// Counts every file-type entry in this directory and in its subdirectories, e.g. two
			// file entries here and one in a subdirectory print 3.
			int alteredFiles = 0;
			for (int j = 0; j < entries.length; j += 1)
				if (entries[j].getType() == OCVSEntry.T_FILE)
					alteredFiles += 1;
			OCVSProcessIO io = session.getSessionIO().getProcessIO();
			io._out.println(MessageFormat.format("You have [{0}] altered files in this repository.", Integer.toString(alteredFiles)));
			String message;
			if (!(options.containsKey(OPTION_DELETE_THE_GIVEN_DIRECTORY)))
				message = "Are you sure you want to release directory `{0}''?";
			else
				message = "Are you sure you want to release (and delete) directory `{0}''?";
			if (!(io.getPrompter().promptReleaseYesNo(MessageFormat.format(message, resource.getLocalPath()))))
			{
				itr.remove();
				io._out.println(MessageFormat.format("** `{0}'' aborted by user choice.", getCommandId()));
			}
		}
		// True when every directory was declined or none was returned.
		_noOp = (resources.size() <= 0);
		return (OCVSResource[])resources.toArray(new OCVSResource[0]);
	}

	// Each directory was checked in createResourceStructure; its parent need not be managed.
	protected OCVSResource[] processResources(OCVSSession session, OCVSResource[] resources)
	{
		return resources;
	}

	protected OCVSFileStateVisitor createResourceVisitor()
	{
		// Both visit methods are empty, so walking the resources has no per-resource effect.
		return new OCVSFileStateVisitor() {

			public void visitFile(OCVSSession session, OCVSFile file)
			throws IOException, ParseException, OCVSClientException { }

			public void visitDirectory(OCVSSession session, OCVSDirectory directory)
			throws IOException, ParseException, OCVSClientException { }};
	}

	protected void sessionPrepared(OCVSSession session, Map options, OCVSResource[] resources)
	throws IOException, ParseException, OCVSException
	{
		// Deletion runs only after the session is prepared, and only for directories the user
		// confirmed.
		for (int i = 0; i < resources.length; i += 1)
			if (options.containsKey(OPTION_DELETE_THE_GIVEN_DIRECTORY))
				deleteRepositories((OCVSDirectory)resources[i]);
	}

	private OCVSEntry[] listEntries(OCVSDirectory repository)
	throws IOException, ParseException
	{
		Collection c = new ArrayList();
		listEntries(repository, c);
		return (OCVSEntry[])c.toArray(new OCVSEntry[0]);
	}

	/**
	 * Stops at a directory with no entries list, so nothing beneath it is counted.
	 */
	private void listEntries(OCVSDirectory repository, Collection c)
	throws IOException, ParseException
	{
		OCVSEntry[] entries = repository.listEntries();
		// No entries to list.
		if (entries == null)
			return;
		c.addAll(Arrays.asList(entries));
		OCVSResource[] resources = repository.listResources();
		for (int i = 0; i < resources.length; i += 1)
			if (resources[i].isDirectory())
				listEntries((OCVSDirectory)resources[i], c);
	}

	/**
	 * Depth-first, so subdirectories are cleared before this directory's emptiness test. Only
	 * files named in the entries list are deleted; any other file keeps the directory, which then
	 * stays without its administrative data.
	 */
	private void deleteRepositories(OCVSDirectory repository)
	throws IOException, ParseException
	{
		OCVSEntry[] entries = repository.listEntries();
		// No entries to delete.
		if (entries == null)
			return;
		OCVSResource[] resources = repository.listResources();
		for (int i = 0; i < resources.length; i += 1)
			if (resources[i].isDirectory())
				deleteRepositories((OCVSDirectory)resources[i]);
		Collection deletionFiles = new ArrayList();
		for (int i = 0; i < entries.length; i += 1)
			if (entries[i].getType() == OCVSEntry.T_FILE)
				deletionFiles.add(new File(repository.getFile(), entries[i].getUser()));
		deleteFiles((File[])deletionFiles.toArray(new File[0]));
		File adminDirFile = new File(repository.getFile(), OCVSFileNameConstants.CVSADM);
		deleteFiles(adminDirFile.listFiles());
		deleteFile(adminDirFile);
		// The directory is removed only when nothing remains; a failed delete here is ignored,
		// unlike in deleteFile.
		if (repository.getFile().list().length <= 0)
			repository.getFile().delete();
	}

	private void deleteFiles(File[] files)
	throws IOException
	{
		for (int i = 0; i < files.length; i += 1)
			deleteFile(files[i]);

	}

	private void deleteFile(File file)
	throws IOException
	{
		// A missing file counts as deleted; only a failed delete of an existing file raises.
		if (file.exists() && !(file.delete()))
			throw new IOException(MessageFormat.format("cannot delete {0}", file.getPath()));
	}
}
