package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/** Class <code>OCVSPruneDirectoriesVisitor</code> prunes empty CVS-managed
  * subdirectories from the local tree.
  */
public class OCVSPruneDirectoriesVisitor
       extends OCVSBaseResourceVisitor {
   
   // PUBLIC CONSTRUCTORS ---------------------------------------------------
   
   /** Constructs the directory prune visitor.
     */
   public OCVSPruneDirectoriesVisitor() {
   }
   
   
   // PUBLIC METHODS --------------------------------------------------------

   public void visitDirectory(OCVSSession session, OCVSDirectory directory)
      throws IOException, ParseException, OCVSClientException {
      
      super.visitDirectory(session, directory);

      // If the directory is not CVS-managed then leave it alone:
      if (! directory.isManaged()) {
         return;
      }

      // Delete the directory if the following is true:
      // 1. The directory's repository path contains a slash;
      // 2. The directory is empty or only contains a "CVS" entry, which
      //    is deleted recursively first.
      String repositoryPath = directory.readRepository();
      if (repositoryPath != null && repositoryPath.indexOf('/') >= 0) {
         File[] contentsFiles = directory.getFile().listFiles();
         if (contentsFiles.length > 1) {
            return;
         }

         if (contentsFiles.length == 1 &&
             contentsFiles[0].getName().equals(OCVSFileNameConstants.CVSADM)) {

            deleteRecursively(contentsFiles);
         }
         directory.getFile().delete();
      }
   }
   
   
   // PRIVATE METHODS -------------------------------------------------------

   /** Deletes the array of files, recursing through directories.
     *
     *  @param files Files to delete.
     */
   private void deleteRecursively(File[] files) {
      for (int i = 0; i < files.length; i++) {
         deleteRecursively(files[i]);
      }
   }

   /** Deletes a file, recursing through directories.
     *
     *  @param file File to delete.
     */
   private void deleteRecursively(File file) {
      if (file.isDirectory()) {
         deleteRecursively(file.listFiles());
      }
      file.delete();
   }
}
