package oracle.ocvs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Class <code>OCVSPrompter</code> prompts the user for additional
  * information that is not supplied with existing API calls, such as
  * passwords and yes/no confirmations.
  */
public class OCVSPrompter {
   
   // PROTECTED CLASS VARIABLES --------------------------------------------

   /** Standard input, output, and error.
     */
   protected OCVSProcessIO _io;

   /** Reader of the input, kept so that no prompt loses what another read ahead.
     */
   private BufferedReader _reader;

   
   // PACKAGE INSTANCE METHODS ----------------------------------------------

   /** Sets the streams that the prompter should use.
     *
     *  @param io Standard input, output, and error streams.
     */
   void setProcessIO(OCVSProcessIO io) {
      _io = io;
      _reader = new BufferedReader(new InputStreamReader(io._in));
   }

   
   // PUBLIC INSTANCE METHODS -----------------------------------------------
   
   /** Prompts for a password for authorization.
     *
     *  @param root Root to verify.
     *
     *  @param message The notification, request or error message.
     *
     *  @return   The password, or <code>null</code> if the end of input
     *            was reached.
     */
   public String promptPassword(OCVSRoot root, String message)
      throws IOException {

      return promptImpl(message);
   }
   
   /** Prompts for a yes or no answer for a secure shell question.
     *
     *  @param message The notification or request message.
     *
     *  @return Returns <code>true</code> if the user answered yes;
     *         <code>false</code> otherwise.
     */
   public boolean promptSsh2YesNo(String message)
      throws IOException {
      
      return promptYesNoImpl(message);
   }
   
   /** Prompts for the SSH 2 key passphrase.
     *
     *  @param message The notification or request message.
     *
     *  @return The entered passphrase, or <code>null</code> if the end of
     *         input was reached.
     */
   public String promptSsh2Passphrase(String message)
      throws IOException {
      
      return promptImpl(message);
   }
   
   /** Prompts for the SSH 2 password.
     *
     *  @param message The notification or request message.
     *
     *  @return The entered password, or <code>null</code> if the end of
     *         input was reached.
     */
   public String promptSsh2Password(String message)
      throws IOException {
      
      return promptImpl(message);
   }
   
   /** Prompts for a yes or no answer to confirm a release.
     *
     *  @param message The notification or request message.
     *
     *  @return Returns <code>true</code> if the user answered yes;
     *         <code>false</code> otherwise.
     */
   public boolean promptReleaseYesNo(String message)
      throws IOException {
      
      return promptYesNoImpl(message);
   }
   
   
   // PRIVATE INSTANCE METHODS ----------------------------------------------

   /** Prompts the user for a data value.
     *
     *  @param message Prompt message.
     *
     *  @return   The user's input.
     *
     *  @exception IOException If an I/O error occurs.
     */
   private String promptImpl(String message)
      throws IOException {

      message = message.trim();
      message = message.endsWith(":") ? message + ' ' :
                                        message + ": ";
      _io._out.print(message);
      return _reader.readLine();
   }

   /** Prompts the user for a yes or no value.
     *
     *  @param message Prompt message.
     *
     *  @return   <code>true</code> for yes (<code>y</code>); <code>false</code>
     *            for no (<code>n</code>) or end of input.
     *
     *  @exception IOException If an I/O error occurs.
     */
   private boolean promptYesNoImpl(String message)
      throws IOException {

      String input;
      _io._out.println(message);
      while (true) {
         input = promptImpl("[y/n]: ");
         if (input == null) {
            // End of input: treat as no.
            return false;
         }
         else {
            input = input.toLowerCase();
            if (input.equals("y")) {
               return true;
            }
            else if (input.equals("n")) {
               return false;
            }
            // Otherwise, the input was not recognized: try again.
         }
      }
   }
}
