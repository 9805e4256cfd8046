/*
 * Represents a working directory and reads its CVS administration files: Repository, Tag, Entries
 * and Entries.Static. It lists child resources in a fixed order and builds their local paths. It
 * also maps the directory to a repository path under a root.
 */
package oracle.ocvs;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;

public class OCVSDirectory extends OCVSResource
{
  public OCVSDirectory(File file)
  {
    super(file, OCVSPathName.DOT);
  }

  public OCVSDirectory(File file, String localPath) {
    // An empty local path is stored as the DOT path name, while null is passed through unchanged.
    super(file, (localPath != null) && (localPath.equals("")) ? OCVSPathName.DOT : localPath);
  }

  public void acceptVisitor(OCVSSession session, OCVSResourceVisitor visitor)
    throws IOException, ParseException, OCVSClientException
  {
    visitor.visitDirectory(session, this);
  }

  /**
   * Returns the first line of CVS/Repository. Null means readFileLines gave null or no lines.
   */
  public String readRepository()
    throws IOException
  {
    String[] repositoryData = OCVSFileUtil.readFileLines(new File(getFile(), OCVSFileNameConstants.CVSADM_REP));

    return (repositoryData != null) && (repositoryData.length > 0) ? repositoryData[0] : null;
  }

  public String readTagSpec()
    throws IOException
  {
    String[] tagSpecData = OCVSFileUtil.readFileLines(new File(getFile(), OCVSFileNameConstants.CVSADM_TAG));

    return (tagSpecData != null) && (tagSpecData.length > 0) ? tagSpecData[0] : null;
  }

  public boolean isStaticDirectory()
  {
    return new File(getFile(), OCVSFileNameConstants.CVSADM_ENTSTAT).exists();
  }

  /**
   * A directory with no repository line is treated as questionable.
   */
  public boolean isQuestionable()
    throws IOException
  {
    return readRepository() == null;
  }

  public boolean isManaged() {
    return isManaged(getFile());
  }

  public OCVSResource[] listResources()
  {
    // The CVS administration directory itself is left out. A null result means listFiles could not
    // list this path.
    File[] contentsFiles = getFile().listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return !name.equals(OCVSFileNameConstants.CVSADM);
      }
    });
    if (contentsFiles == null) {
      return null;
    }
    // Plain files sort before directories, and each group is ordered by case-sensitive name. For
    // example, the names "b.txt", "C.txt" and directory "a" sort as "C.txt", "b.txt", "a".
    Arrays.sort(contentsFiles, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        File file1 = (File)o1;
        File file2 = (File)o2;
        if (file1.isDirectory() != file2.isDirectory()) {
          return file2.isDirectory() ? -1 : 1;
        }
        return file1.getName().compareTo(file2.getName());
      }
    });
    OCVSResource[] resources = new OCVSResource[contentsFiles.length];
    for (int i = 0; i < resources.length; i++) {
      resources[i] = createChildResource(contentsFiles[i].getName());
    }

    return resources;
  }

  /**
   * Each line of CVS/Entries is parsed in order. A single bad line fails the whole call with a
   * ParseException.
   */
  public OCVSEntry[] listEntries()
    throws IOException, ParseException
  {
    String[] entriesData = OCVSFileUtil.readFileLines(new File(getFile(), OCVSFileNameConstants.CVSADM_ENT));
    if (entriesData == null) {
      return null;
    }
    OCVSEntry[] entries = new OCVSEntry[entriesData.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = OCVSEntry.parseEntrySpec(entriesData[i]);
    }

    return entries;
  }

  /**
   * The result is the root, a '/', and the repository line. For example, "/cvsroot" with
   * "proj/src" gives "/cvsroot/proj/src".
   */
  public String constructRemotePath(String rootPath)
    throws IOException
  {
    String repositoryPath = readRepository();
    if (repositoryPath == null) {
      return super.constructRemotePath(rootPath);
    }
    StringBuilder remotePathBuffer = new StringBuilder(rootPath);
    remotePathBuffer.append('/');
    remotePathBuffer.append(repositoryPath);

    return remotePathBuffer.toString();
  }

  public boolean isDirectory() {
    return true;
  }

  /**
   * A child of the DOT directory gets just its file name as its local path. Otherwise the child
   * gets the trimmed parent path, a '/', and the name.
   */
  OCVSResource createChildResource(String fileName)
  {
    StringBuilder localPathBuffer = new StringBuilder();
    if (!getLocalPath().equals(OCVSPathName.DOT)) {
      localPathBuffer.append(OCVSPathName.trimServerSeparators(getLocalPath()));
      localPathBuffer.append('/');
    }
    localPathBuffer.append(fileName);

    return OCVSResource.createResource(new File(getFile(), fileName), localPathBuffer.toString());
  }

  public static final boolean isManaged(File directoryFile) {
    return new File(directoryFile, OCVSFileNameConstants.CVSADM).isDirectory();
  }
}
