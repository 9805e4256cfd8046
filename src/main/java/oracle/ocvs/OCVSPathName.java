package oracle.ocvs;

import java.io.File;

/** Class <code>OCVSPathName</code> represents a fully qualified remote file
  * path name. It consists of the file's repository name and the local
  * working file directory.
  *
  * <p>The repository name always consists of component names (files and
  * directories) separated by a slash (<code>'/'</code>). A repository name
  * ending with a slash denotes a directory.
  *
  * <p>The path name provides utility methods to extract most of its
  * fields for processing.
  */
public class OCVSPathName {
   
   // CONSTANTS -------------------------------------------------------------
   
   /** The file separator used in the repository name (<code>"/"</code>).
     */
   public static final char SERVER_SEPARATOR = '/';
   
   /** Simple string representing the current directory (<code>"."</code>).
     */
   public static final String DOT = ".";
   
   
   // PRIVATE CLASS VARIABLES -----------------------------------------------

   /** Local directory. Possibly absolute path.
     */
   private final String _localDir;
   
   /** Path name for the file on the repository and its parent directory.
     */
   private final String _repositoryName;
   
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs the path name of a remote file given its local file directory
     * and the remote path name.
     *
     *  @param localDir Local directory. If the directory is absolute, the
     *         name must be fully qualified. If the directory is relative,
     *         then it is resolved against a parent directory.
     *
     *  @param repositoryName Repository path name of the file or directory.
     *
     *  @see      #getLocalDirectory()
     */
   public OCVSPathName(String localDir, String repositoryName) {
      _localDir = localDir;
      _repositoryName = repositoryName;
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Gets the local directory.
     *
     *  @return   The local directory component.
     */
   public String getLocalDirectory() {
      return _localDir;
   }
   
   /** Gets the repository path name. This is the string as specified by the
     * server, using the slash (<code>'/'</code>) separator.
     *
     *  @return   The name on the server.
     */
   public String getRepositoryName() {
      return _repositoryName;
   }
   
   /** Constructs the fully-qualified local file or directory relative to the
     * specified local directory.
     *
     *  @param dir Directory parent if the local name is relative.
     *
     *  @return   The fully qualified file or directory.
     */
   public File constructFile(File dir) {
      if (isDirectory())
         return constructLocalDirectoryFile(dir);
      else {
         String fileName = extractFileName();
         if (fileName.equals("..") ||
             fileName.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException(
               "invalid file name: " + _repositoryName
            );
         }
         return new File(constructLocalDirectoryFile(dir), fileName);
      }
   }
   
   /** Constructs the parent directory path of this path name. The resulting
     * path name has the same format as this path name: if this path name
     * belongs to a file, the returned path name does also; if this path name
     * belongs to a directory, so does the returned path.
     *
     *  @param rootPath Root path.
     *
     *  @return   The parent directory path; <code>null</code> if the
     *            parent directory path is equal to the root path or has
     *            no parent.
     */
   public OCVSPathName constructParentPathName(String rootPath) {
      // Get parent repository directory:
      String repositoryName = extractServerPathParent(_repositoryName);
      if (repositoryName == null || repositoryName.equals(rootPath)) {
         return null;
      }
      repositoryName += SERVER_SEPARATOR;

      // Get the local directory:
      String localDir = _localDir;
      if (isDirectory()) {
         localDir = extractServerPathParent(localDir);
         if (localDir == null) {
            return null;
         }
         localDir += "/";
      }
      return new OCVSPathName(localDir, repositoryName);
   }
   
   /** Extracts the remote part of this path name relative to the given root
     * path, with trailing separators trimmed.
     *
     *  @param rootPath Root path.
     *
     *  @return   The server path component; <code>null</code> if the path
     *            name is not under the given root.
     */
   public String extractRemotePath(String rootPath) {
      if (! rootPath.endsWith(String.valueOf(SERVER_SEPARATOR))) {
         rootPath += SERVER_SEPARATOR;
      }

      if (! _repositoryName.startsWith(rootPath)) {
         return null;
      }

      if (_repositoryName.length() <= rootPath.length()) {
         return null;
      }
      
      return trimServerSeparators(_repositoryName.substring(rootPath.length()));
   }
   
   /** Extracts the file name component of the repository name.
     *
     *  @return   The local file name.
     */
   public String extractFileName() {
      return extractServerPathFileName(_repositoryName);
   }
   
   /** Checks if the remote name represents a directory instead of a file.
     *
     *  @return   Returns <code>true</code> if it represents a directory;
     *            <code>false</code> for a file.
     */
   public boolean isDirectory() {
      return _repositoryName.endsWith(String.valueOf(SERVER_SEPARATOR));
   }
   
   
   // PRIVATE INSTANCE METHODS ----------------------------------------------
   
   /** Constructs the fully-qualified local directory relative to the
     * specified local directory.
     *
     *  @param dir Directory parent if the local name is relative.
     *
     *  @return   The fully qualified directory.
     */
   private File constructLocalDirectoryFile(File dir) {
      File localDirFile =
         new File(_localDir.replace(SERVER_SEPARATOR, File.separatorChar));
      if (localDirFile.isAbsolute()) {
         return localDirFile;
      }
      if (hasParentReference(_localDir)) {
         throw new IllegalArgumentException(
            "local directory outside of working directory: " + _localDir
         );
      }
      return new File(dir, localDirFile.getPath());
   }
   
   /** Checks if a path contains a parent directory (<code>".."</code>)
     * component.
     *
     *  @param path Path to check.
     *
     *  @return   <code>true</code> if a parent component is present.
     */
   private static boolean hasParentReference(String path) {
      String[] parts =
         path.replace(File.separatorChar, SERVER_SEPARATOR).split("/");
      for (int i = 0; i < parts.length; i++) {
         if (parts[i].equals("..")) {
            return true;
         }
      }
      return false;
   }
   
   /** Extracts the parent component from a server path name. A server path
     * name uses a forward slash (<code>'/'</code>) to separate components.
     * A remote path name must have a component separator character
     * (<code>'/'</code>) after its first character for a parent to be present.
     *
     *  <p>Remote path names may also have a suffix separator character,
     *  which signifies that the path name is a directory.
     *
     *  @param path Path to extract parent from. The name must be separated
     *         on server name boundaries.
     *
     *  @return   The parent path, or <code>null</code> if no parent exists.
     */
   public static final String extractServerPathParent(String path) {
      int i = path.lastIndexOf(SERVER_SEPARATOR);
      if (i <= 0) {
         return null;
      }
      else if (i < path.length() - 1) {
         return path.substring(0, i);
      }
      else {
         return extractServerPathParent(path.substring(0, i));
      }
   }
   
   /** Extracts the file component from a server path name.
     *
     *  @param path Path to extract file name from. The name must be separated
     *         on server name boundaries.
     *
     *  @return   The last component of the path, ignoring trailing
     *            separators; the empty string if no such component exists.
     */
   public static final String extractServerPathFileName(String path) {
      int i = path.lastIndexOf(SERVER_SEPARATOR);
      if (i < 0) {
         return path;
      }
      else if (i < path.length() - 1) {
         return path.substring(i + 1);
      }
      else if (i <= 0) {
         return "";
      }
      else {
         return extractServerPathFileName(path.substring(0, i));
      }
   }
   
   /** Trims path separators from the end of a path.
     *
     *  <p>Path names with no remaining components are converted to the empty
     *  string.
     *
     *  @param path Path to trim, whose components are separated by slashes
     *         and where the last name may be empty.
     *
     *  @return   The path without trailing separators.
     */
   public static final String trimServerSeparators(String path) {
      int i = path.lastIndexOf(SERVER_SEPARATOR);
      if (i < path.length() - 1) {
         return path;
      }
      else if (i <= 0) {
         return "";
      }
      else {
         return trimServerSeparators(path.substring(0, i));
      }
   }
}
