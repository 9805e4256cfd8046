package oracle.ocvs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Class <code>OCVSPassFile</code> manages a <code>.cvspass</code> file.
  */
public class OCVSPassFile {
   
   // PRIVATE CLASS VARIABLES -----------------------------------------------
   
   /** The file to manage.
     */
   private final File _passFile;
   
   
   // PUBLIC CONSTRUCTORS -------------------------------------------------------
   
   /** Constructs a <code>.cvspass</code> file manager.
     *
     *  @param passFile File to manage.
     */      
   public OCVSPassFile(File passFile) {
      _passFile = passFile;
   }
   
   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Adds the password to the pass file.
     *
     *  @param root Password root.
     *
     *  @param password Password.
     *
     *  @exception IOException If an I/O error occurs.
     */
   public void addPassword(String root, String password)
      throws IOException {

      RandomAccessFile pass = new RandomAccessFile(_passFile, "rw");
      if (findPassword(root, pass) == null) {
         pass.seek(pass.length());
         pass.writeBytes(root + ' ' + password + '\n');
      }
      pass.close();
   }
   
   /** Removes the password from the pass file.
     *
     *  @param root Password root.
     *
     *  @exception IOException If an I/O error occurs.
     */
   public void removePassword(String root)
      throws IOException {

      if (! _passFile.exists()) {
         return;
      }
      String[] lines = OCVSFileUtil.readFileLines(_passFile);
      BufferedWriter bw = new BufferedWriter(new FileWriter(_passFile));
      for (int i = 0; i < lines.length; i++) {
         if (! lines[i].startsWith(root + ' ')) {
            bw.write(lines[i]);
            bw.newLine();
         }
      }
      bw.close();
      if (_passFile.length() <= 0) {
         _passFile.delete();
      }
   }
   
   /** Gets the password for the specified root.
     *
     *  @param root Password root.
     *
     *  @return   The password for the root; <code>null</code> if the root
     *            is not in the pass file.
     *
     *  @exception IOException If an I/O error occurs.
     */
   public String getPassword(String root)
      throws IOException {

      if (! _passFile.exists()) {
         return null;
      }
      RandomAccessFile pass = new RandomAccessFile(_passFile, "r");
      String password = findPassword(root, pass);
      pass.close();
      return password;
   }
   
   
   // PRIVATE INSTANCE METHODS ----------------------------------------------

   /** Finds (and reads) a password from the specified pass file for the
     * given root.
     *
     *  @param root Root to seek.
     *
     *  @param pass Pass file stream.
     *
     *  @return   The root's password; <code>null</code> if root not found.
     *
     *  @exception IOException If an I/O error occurs.
     */
   private String findPassword(String root, RandomAccessFile pass)
      throws IOException {

      String s;
      while (true) {
         s = pass.readLine();
         if (s == null) {
            return null;
         }
         else if (s.startsWith(root + ' ')) {
            break;
         }
      }
      int n = root.length() + 1;
      return s.length() <= n ? "" : s.substring(n);
   }

}
