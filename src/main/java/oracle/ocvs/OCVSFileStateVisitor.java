package oracle.ocvs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

/**
 * A hierarchical visitor visits files or directories and sends their states
 * to the server previously negotiated through a session.
 *
 * Note: It's discouraged to reuse a visitor after it's been used once.
 */
public class OCVSFileStateVisitor
    extends OCVSBaseResourceVisitor
{
    /**
     * Default visitor implementation.
     */
    public OCVSFileStateVisitor()
    {
    }

    /**
     * Sets if the <tt>isModified()</tt> file state method will be used to transfer
     * and verify binary files when they're changed.  Normally, they'd be verified
     * against what the server thinks is the correct state of the file.
     */
    public void setUseIsModified(
        boolean useIsModified)
    {
        // When true, changed files go out through sendIsModified instead of sendModified.
        _useIsModified = useIsModified;
    }

    /**
     * Sets if the visitor will use the <tt>Modified</tt> state when transfering
     * questionable files.
     */
    public void setSuppressQuestionable(
        boolean suppressQuestionable)
    {
        // When true, a file without an entry has its contents sent as modified instead of being
        // reported as questionable.
        _suppressQuestionable = suppressQuestionable;
    }

    /**
     * Visits a file's contents and sends it to the server.
     */
    public void visitFile(
        OCVSSession session, OCVSFile file)
        throws IOException, ParseException, OCVSClientException
    {
        sendFile(session, file);
    }

    /**
     * Visits a directory's contents and sends it to the server.
     */
    public void visitDirectory(
        OCVSSession session, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        // A questionable directory is not walked; it is reported by name under its parent. One
        // with no parent directory is not reported at all.
        if (directory.isQuestionable()) {
            OCVSDirectory parentDirectory = directory.constructParentDirectory();
            if (parentDirectory != null) {
                visitQuestionableDirectory(session, parentDirectory, directory);
            }
        } else {
            // The directory is sent before its contents so that the entries and file states that
            // follow are read against it.
            sendDirectory(session, directory);
            visitDirectoryContents(session, directory);
        }
    }

    /**
     * Visits an entry based on its type and sends that information to the server.
     */
    protected void visitDirectoryContents(
        OCVSSession session, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        // First, we list the resources in the local directory.
        OCVSResource[] resources = directory.listResources();
        // Ignore filtering runs only when the session carries an ignore list; otherwise every
        // listed resource is visited. A matched resource is reported with an "I ./" line and set
        // to null, which makes the final loop skip it.
        if (session.getIgnorePatternList() != null) {
            for (int i = 0; (resources != null) && (i < resources.length); i++) {
                // Next, we drop resources matching the directory's .cvsignore and the session's ignore patterns.
                OCVSIgnorePatternList ignorePatternList = OCVSIgnorePatternList.load(directory.getFile());
                ignorePatternList = ignorePatternList.union(session.getIgnorePatternList());
                if (ignorePatternList.accept(resources[i].getFile())) {
                    session.getSessionIO().getProcessIO()._out.println("I ./"  + resources[i].getLocalPath());
                    resources[i] = null;
                }
            }
        }

        // Second, we read the directory's entries.
        OCVSEntry[] entries = directory.listEntries();
        // Now we send all file entries whose files are missing locally.
        for (int i = 0; (entries != null) && (i < entries.length); i++) {
            // File entries whose file is gone locally are sent here, since a missing file
            // cannot show up among the listed resources. sendFile then finds it absent or removed.
            if (entries[i].getType() == OCVSEntry.T_FILE) {
                File entryFile = new File(directory.getFile(), entries[i].getUser());
                if (!entryFile.exists()) {
                    sendFile(
                        session, (OCVSFile)directory.createChildResource(entryFile.getName()));
                }
            }
        }

        // Finally, each file is processed.
        for (int i = 0; (resources != null) && (i < resources.length); i++) {
            if (resources[i] != null) {
                OCVSDirectory currentDirectory = null;
                if (resources[i].isDirectory()) {
                    currentDirectory = (OCVSDirectory)resources[i];
                }

                // Questionable subdirectories are reported rather than walked; every other
                // resource goes through the base visitor.
                if ((currentDirectory != null) && currentDirectory.isQuestionable()) {
                    visitQuestionableDirectory(session, directory, currentDirectory);
                } else {
                    super.visitChildResource(session, resources[i]);
                }
            }
        }
    }

    /**
     * Visits a questionable directory's parent and lets the server know that it's "questionable".
     */
    protected void visitQuestionableDirectory(
        OCVSSession session, OCVSDirectory parent, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        sendDirectory(session, parent);
        session.sendQuestionable(directory.extractFileName());
    }

    /**
     * Visits a file contents and sends it to the server.
     */
    protected void sendFile(
        OCVSSession session, OCVSFile file)
        throws IOException, ParseException, OCVSClientException
    {
        // The state starts out undetermined.
        int state = -1;

        // Then, the file's state is determined (the next if-else ladder
        // is used to determine the state of the file).
        if (!file.getFile().exists()) {
            // The checks run in order and each applies only while the state is still undetermined
            // (negative). The one exception is the removed check, which may override absent. A
            // file that does not exist and has no entry stays absent.
            state = FSTAT_ABSENT;
        }

        OCVSEntry entry = file.readEntry();
        if ((state < 0) && (entry == null)) {
            state = FSTAT_QUESTIONABLE;
        }

        // An entry whose version starts with "-" marks a removal, whether or not the file is still
        // present.
        if (((state < 0) || (state == FSTAT_ABSENT)) && ((entry != null) && entry.getVersion().startsWith("-"))) {
            state = FSTAT_REMOVED;
        }

        // Here entry is never null, because a null entry has already set the state to absent or
        // questionable. A file timestamp that differs from the entry's makes the file modified.
        if (state < 0) {
            String fileTimestamp = (entry != null) ? file.createTimestamp() : "";
            if (!fileTimestamp.equals(entry.getTimestamp())) {
                state = FSTAT_MODIFIED;
            }
        }

        if (state < 0) {
            state = FSTAT_UNCHANGED;
        }

		// The file's parent is sent to the server, then the entry and,
        // finally, the file's state are sent.
        if (entry != null) {
            // The entry must precede the file state so the server reads the state against it.
            sendEntry(session, entry, file, state);
        }
        sendFileState(session, file, state);
    }

    /**
     * Sends a directory to the server.  The process automatically sends
     * parent directories.
     */
    protected void sendDirectory(
        OCVSSession session, OCVSDirectory directory)
        throws IOException, ParseException, OCVSClientException
    {
        File directoryFile = directory.getFile();
        // A directory that no longer exists is skipped and leaves _lastDirectory unchanged.
        if (!directoryFile.exists()) {
            return;
        }

        // Only the most recently sent directory is remembered, so a directory is sent again
        // whenever another one was sent in between. Ancestors are sent first, and the recursion
        // stops at the first ancestor equal to the last directory sent. _lastDirectory survives
        // between visits, so a reused visitor can skip a directory the new session has not seen.
        if ((_lastDirectory == null) || !directoryFile.equals(_lastDirectory)) {
            OCVSDirectory parentDirectory = directory.constructParentDirectory();
            if (parentDirectory != null) {
                sendDirectory(session, parentDirectory);
            }
            // This is set only after the ancestors are sent, so the ancestors' own calls never
            // match this directory.
            _lastDirectory = directoryFile;

            String remotePath = directory.constructRemotePath(session.getRoot().getRepository());
            String localPath = OCVSPathName.trimServerSeparators(directory.getLocalPath());

            session.sendDirectory(localPath, remotePath);

            // The static and sticky settings follow the directory line they apply to.
            if (directory.isStaticDirectory()) {
                session.sendStaticDirectory();
            }

            String tagSpec = directory.readTagSpec();
            if (tagSpec != null) {
                session.sendSticky(tagSpec);
            }
        }
    }

    /**
     * Sends an entry to the server.
     */
    protected void sendEntry(
        OCVSSession session, OCVSEntry entry, OCVSFile file, int state)
        throws IOException, ParseException, OCVSClientException
    {
        // The parent directory is sent to the server first.
        sendDirectory(session, file.constructParentDirectory());

        // The conflict and timestamp changes go on this new entry built from entry. A recorded
        // conflict equal to the file's current timestamp is sent as "=", and any other as
        // "modified".
        OCVSEntry serverEntry = new OCVSEntry(entry);
        if (entry.getConflict() != null) {
            serverEntry.setConflict(
                (file.createTimestamp().equals(entry.getConflict())) ? "=" : "modified");
        }

        // The timestamp is cleared before the entry is sent.
        serverEntry.setTimestamp("");
        session.sendEntry(serverEntry.toString());
    }

    /**
     * Sends a file state command based on the resource's state and
     * transfers file contents, if necessary.
     */
    protected void sendFileState(
        OCVSSession session, OCVSFile file, int state)
        throws IOException, ParseException, OCVSClientException
    {
        // Absent and removed files send no state. Their entry, if any, was already sent by
        // sendFile.
        if (state == FSTAT_ABSENT) {
            return;
        }
        if (state == FSTAT_REMOVED) {
            return;
        }

		// A questionable file has no entry, so its parent directory may not have been sent yet.
		sendDirectory(session, file.constructParentDirectory());

        // Questionable files are reported as such (or sent as modified when suppressed).
        if (state == FSTAT_QUESTIONABLE) {
            sendQuestionableFile(session, file);
        }

        // If the file is modified on the client side, its contents will be sent.
        if (state == FSTAT_MODIFIED) {
            sendModifiedFile(session, file);
        }

        // Unchanged files are reported to the server by name.
        if (state == FSTAT_UNCHANGED) {
            sendUnchangedFile(session, file);
        }
    }

    /**
     * Sends a questionable file to the server.
     */
    private void sendQuestionableFile(
        OCVSSession session, OCVSFile file)
        throws IOException
    {
        // If the visitor was instructed to suppress sending questionable files,
        // it'll send modified contents instead.
        if (_suppressQuestionable) {
            sendModifiedFile(session, file);
        } else {
            session.sendQuestionable(file.extractFileName());
        }
    }

    /**
     * Sends a file's contents to the server, if it's marked as modified in regards to the server.
     */
    private void sendModifiedFile(
        OCVSSession session, OCVSFile file)
        throws IOException
    {
        // This is the entry read by sendFile. It is null for a file without an entry.
        OCVSEntry entry = file.getCachedEntry();

        Collection wrappers = session.getWrappers();
        // 1 marks binary transfer, 0 text transfer.
        int type = ((entry != null) && entry.isBinary()) ? 1 : 0;

        // Finds the first matching wrapper.
        OCVSWrapper matchingWrapper = null;
        if (wrappers != null) {
            Iterator itr = wrappers.iterator();
			while (itr.hasNext()) {
                OCVSWrapper wrapper = (OCVSWrapper)itr.next();
                // Only the first -k wrapper whose pattern matches the file name is
                // used. A value of "b" forces a binary transfer even when the entry is text.
                if ((wrapper.getOption() == OCVSWrapper.OPTION_EXPANSION_MODE) &&
                    wrapper.matches(file.extractFileName())) {
                    matchingWrapper = wrapper;
                    if (wrapper.getValue().equals("b")) {
                        type = 1;
                    }
                    break;
                }
            }
        }

        // Creates a "kopt" based on the wrappers' parameters, if the
        // file isn't under CVS control.
        if ((entry == null) && (matchingWrapper != null)) {
            session.sendKopt(matchingWrapper.getValue());
        }

        // Sends the file contents.
        if (_useIsModified) {
            session.sendIsModified(file.getFile(), type);
        } else {
            session.sendModified(file.getFile(), type);
        }
    }

    /**
     * Sends an unchanged file to the server.
     */
    private void sendUnchangedFile(
        OCVSSession session, OCVSFile file)
        throws IOException
    {
        session.sendUnchanged(file.extractFileName());
    }

    /**
     * Holds if the <tt>isModified()</tt> file state method will be used to transfer
     * and verify binary files when they're changed.  Normally, they'd be verified
     * against what the server thinks is the correct state of the file.
     */
    private boolean _useIsModified;

    /**
     * Holds if the visitor will use the <tt>Modified</tt> state when transfering
     * questionable files.
     */
    private boolean _suppressQuestionable;

    /**
     * Holds the last directory sent to the server.
     */
    private File _lastDirectory;

    /**
     * Holds state as files are compared to the server's view.
     */
    public static final int FSTAT_MODIFIED = 0;
    /**
     * These are compared with the int state in sendFile, which uses -1 for undetermined, so no
     * constant may be negative.
     */
    public static final int FSTAT_UNCHANGED = 1;
    public static final int FSTAT_QUESTIONABLE = 2;
    public static final int FSTAT_ABSENT = 3;
    public static final int FSTAT_REMOVED = 4;
}
