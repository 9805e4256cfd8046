/*
 * Represents a local file or directory together with its path relative to the working area, and
 * looks up its line in the parent's administrative entries file. readEntry rereads and caches the
 * entry, which getCachedEntry then returns without reading again. Parent directories and remote
 * paths are derived by climbing local paths up to the "." root.
 */
package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

public abstract class OCVSResource
{
	private final File _file;


	private final String _localPath;


	/**
	 * Null until readEntry runs, and null again if no matching line was found.
	 */
	private OCVSEntry _entry;


	public OCVSResource(File file)
	{
		this(file, file.getName());
	}

	public OCVSResource(File file, String localPath)
	{
		_file = file;
		_localPath = localPath;
	}

	public abstract void acceptVisitor(OCVSSession session, OCVSResourceVisitor visitor)
	throws IOException, ParseException, OCVSClientException;

	public File getFile()
	{
		return _file;
	}

	public String getLocalPath()
	{
		return _localPath;
	}

	public OCVSEntry getCachedEntry()
	{
		return _entry;
	}

	public OCVSEntry readEntry()
	throws IOException, ParseException
	{
		_entry = readEntryImpl();
		return getCachedEntry();
	}

	/**
	 * Constructs the parent directory of the resource.
	 *
	 * @return the parent directory of the resource, or null if the resource
	 *         has the local path "." or no parent file.
	 */
	public OCVSDirectory constructParentDirectory()
	{
		if (_localPath.equals(OCVSPathName.DOT))
			return null;
		File parentFile = _file.getParentFile();
		String parentLocalPath = OCVSPathName.extractServerPathParent(_localPath);
		if (parentFile == null)
			return null;
		if (parentLocalPath == null)
			parentLocalPath = OCVSPathName.DOT;
		return new OCVSDirectory(parentFile, parentLocalPath);
	}

	public String constructRemotePath(String rootPath)
	throws IOException
	{
		// Recurses through the parents; when there is no parent, or the parent's remote path is
		// null, the root path itself is returned.
		OCVSDirectory parentDirectory = constructParentDirectory();
		if (parentDirectory == null)
			return rootPath;
		String parentPath = parentDirectory.constructRemotePath(rootPath);
		if (parentPath == null)
			return rootPath;
		StringBuilder remotePathBuffer = new StringBuilder(parentPath);
		remotePathBuffer.append('/');
		remotePathBuffer.append(_file.getName());
		return remotePathBuffer.toString();
	}

	public boolean isDirectory()
	{
		return false;
	}

	public String extractFileName()
	{
		return OCVSPathName.extractServerPathFileName(_localPath);
	}

	private OCVSEntry readEntryImpl()
	throws IOException, ParseException
	{
		String[] entriesData = OCVSFileUtil.readFileLines(new File(_file.getParentFile(), OCVSFileNameConstants.CVSADM_ENT));
		if (entriesData == null)
			return null;
		for (int i = 0; i < entriesData.length; i += 1)
		{
			OCVSEntry entry = OCVSEntry.parseEntrySpec(entriesData[i]);
			// The first line whose name matches wins. When the file exists, a subdirectory entry
			// must go with a directory and any other type with a plain file; a missing file
			// matches by name alone.
			if (entry.getUser().equals(_file.getName()) &&
				(!(_file.exists()) || ((entry.getType() == OCVSEntry.T_SUBDIR) == _file.isDirectory())))
				return entry;
		}
		return null;
	}

	public static final OCVSResource createResource(File file, String localPath)
	{
		// A path that does not exist yet becomes an OCVSFile.
		return (file.isDirectory() ? new OCVSDirectory(file, localPath) : new OCVSFile(file, localPath));
	}
}
