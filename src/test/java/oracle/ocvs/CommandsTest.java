/*
 * Tests the working-copy and repository commands of the client under test against a repository
 * kept by Debian's cvs. Each test builds working copies with checkout(), runs commands through ok
 * or ocvs, and then checks files, CVS/Entries and command output. Repository state is checked
 * through rlog, which asks the real cvs directly, so it does not depend on the client being
 * tested. Several tests use two working copies of "proj", "mine" and "theirs", to stand for two
 * users.
 */
package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The working-copy commands against Debian's cvs server. */
public class CommandsTest extends CvsTestSupport
{
    /**
     * Runs the real cvs against the repository path rather than the :fork: root, and returns its
     * log output for the path.
     */
    private String rlog(String path) throws Exception
    {
        return cvs(tmp.getRoot(), "-d", repo.getPath(), "rlog", path);
    }

    @Test
    public void checkoutOfBranchRecordsTagAndCommitLandsOnIt() throws Exception
    {
        File dir = tmp.newFolder("w");
        ok(dir, "-d", root, "rtag", "-b", "BR", "proj");
        // -d br puts the branch checkout in folder "br" instead of "proj".
        ok(dir, "-Q", "-d", root, "checkout", "-r", "BR", "-d", "br", "proj");
        File br = new File(dir, "br");
        // The T prefix in CVS/Tag marks a branch tag. It must be written in the top folder and in
        // each subfolder.
        assertEquals("TBR\n", read(new File(br, "CVS/Tag")));
        assertEquals("TBR\n", read(new File(br, "sub/CVS/Tag")));
        write(new File(br, "sub/b.txt"), "on branch\n");
        ok(br, "-Q", "commit", "-m", "branch");
        String log = rlog("proj/sub/b.txt");
        assertTrue(log, log.contains("revision 1.1.1.1.2.1"));
        assertTrue(log, log.contains("head: 1.1\n"));
    }

    @Test
    public void checkoutPrunesEmptyFoldersAndListsModules() throws Exception
    {
        File dir = tmp.newFolder("w");
        ok(dir, "-Q", "-d", root, "checkout", "-P", "proj");
        // With -P, the imported empty folder is removed after checkout, while folders holding
        // files stay.
        assertFalse(new File(dir, "proj/empty").exists());
        assertTrue(new File(dir, "proj/sub/b.txt").exists());

        File admin = tmp.newFolder("admin");
        // The modules file is edited and committed with the real cvs, so that checkout -c has a
        // module to list.
        cvs(admin, "-Q", "-d", repo.getPath(), "checkout", "CVSROOT");
        write(new File(admin, "CVSROOT/modules"), "subonly proj/sub\n");
        cvs(new File(admin, "CVSROOT"), "-Q", "commit", "-m", "modules");
        Result result = ok(dir, "-d", root, "checkout", "-c");
        // checkout -c prints only the module definition, with the name and path separated by
        // whitespace.
        assertTrue(result.out, result.out.matches("subonly\\s+proj/sub\n"));
    }

    @Test
    public void updateBringsInMergesAndReportsConflicts() throws Exception
    {
        File mine = checkout("mine");
        File theirs = checkout("theirs");
        write(new File(theirs, "a.txt"), "alpha\nfrom theirs\n");
        write(new File(theirs, "sub/b.txt"), "beta\ntheirs\n");
        // The other user's commit makes mine out of date for both files.
        ok(theirs, "-Q", "commit", "-m", "theirs");

        // Mine adds a line at the top, while theirs added one at the end. The changes do not
        // overlap, so update must merge them without conflict, as checked below.
        write(new File(mine, "a.txt"), "mine\nalpha\n");
        Result result = ok(mine, "update");
        assertTrue(result.out, result.out.contains("U sub/b.txt"));
        assertEquals("beta\ntheirs\n", read(new File(mine, "sub/b.txt")));
        assertEquals("mine\nalpha\nfrom theirs\n", read(new File(mine, "a.txt")));
        // A merged file's entry takes "Result of merge" in place of a timestamp, so it counts as
        // modified.
        assertTrue(read(new File(mine, "CVS/Entries")).contains("/a.txt/1.2/Result of merge//"));

        write(new File(theirs, "sub/b.txt"), "theirs again\n");
        ok(theirs, "-Q", "commit", "-m", "again");
        // Both copies now change the same single line of b.txt, so the merge must report a
        // conflict and leave markers in the file.
        write(new File(mine, "sub/b.txt"), "mine\n");
        result = ok(mine, "update");
        assertTrue(result.out, result.out.contains("C sub/b.txt"));
        assertTrue(result.err, result.err.contains("conflicts found in sub/b.txt"));
        assertTrue(read(new File(mine, "sub/b.txt")).contains("<<<<<<< b.txt"));
    }

    @Test
    public void removeAndUpdateDropTheFile() throws Exception
    {
        File mine = checkout("mine");
        File theirs = checkout("theirs");
        // The file must be gone from disk before remove is accepted. The entry then shows the
        // revision with a leading minus until the commit.
        new File(theirs, "a.txt").delete();
        ok(theirs, "-Q", "remove", "a.txt");
        assertTrue(read(new File(theirs, "CVS/Entries")).contains("/a.txt/-1.1.1.1/"));
        ok(theirs, "-Q", "commit", "-m", "removed");
        // A committed removal moves the RCS file into the Attic.
        assertTrue(new File(repo, "proj/Attic/a.txt,v").exists());

        // The locally deleted b.txt must come back on update, while the removed a.txt and the
        // empty folder are dropped.
        new File(mine, "sub/b.txt").delete();
        ok(mine, "-Q", "update", "-P");
        assertFalse(new File(mine, "a.txt").exists());
        assertFalse(read(new File(mine, "CVS/Entries")).contains("a.txt"));
        assertEquals("beta\n", read(new File(mine, "sub/b.txt")));
        assertFalse(new File(mine, "empty").exists());
    }

    @Test
    public void addFileAndFolderThenCommit() throws Exception
    {
        File proj = checkout("w");
        write(new File(proj, "n.txt"), "new\n");
        new File(proj, "nd").mkdir();
        // A folder is added to the repository at once, which gives it a D entry and its own
        // CVS/Repository before any commit. The file is only scheduled.
        ok(proj, "add", "n.txt", "nd");
        assertTrue(read(new File(proj, "CVS/Entries")).contains("D/nd////\n"));
        assertEquals("proj/nd\n", read(new File(proj, "nd/CVS/Repository")));
        write(new File(proj, "nd/f.txt"), "in folder\n");
        // The file in the new folder is added from inside that folder.
        ok(new File(proj, "nd"), "-Q", "add", "f.txt");
        ok(proj, "-Q", "commit", "-m", "added");
        assertTrue(new File(repo, "proj/n.txt,v").exists());
        assertTrue(new File(repo, "proj/nd/f.txt,v").exists());
        assertTrue(read(new File(proj, "CVS/Entries")).contains("/n.txt/1.1/"));
    }

    @Test
    public void commitTakesMessageOrFileButNotBoth() throws Exception
    {
        File proj = checkout("w");
        write(new File(proj, "a.txt"), "two\n");
        // The newline inside the -m message must reach the log unchanged.
        ok(proj, "-Q", "commit", "-m", "first line\nsecond line");
        assertTrue(rlog("proj/a.txt").contains("first line\nsecond line\n"));

        write(new File(proj, "a.txt"), "three\n");
        File msg = new File(proj.getParentFile(), "msg");
        write(msg, "from a file\n");
        ok(proj, "-Q", "commit", "-F", msg.getPath());
        assertTrue(rlog("proj/a.txt").contains("revision 1.3"));
        assertTrue(rlog("proj/a.txt").contains("from a file\n"));

        // -m and -F together must fail with status 1 and say why.
        Result both = ocvs(proj, "", "commit", "-m", "x", "-F", msg.getPath());
        assertEquals(1, both.status);
        assertTrue(both.err, both.err.contains("cannot specify both a message and a log file"));
    }

    @Test
    public void diffLogTagAndRepositoryCommands() throws Exception
    {
        File proj = checkout("w");
        write(new File(proj, "a.txt"), "alpha\nchanged\n");
        // ocvs is used instead of ok because diff's exit status is not checked here.
        Result diff = ocvs(proj, "", "diff", "-u", "a.txt");
        assertTrue(diff.out, diff.out.contains("+changed"));
        ok(proj, "-Q", "commit", "-m", "changed");
        ok(proj, "-Q", "tag", "T2");
        diff = ocvs(proj, "", "diff", "-r", "start", "-r", "T2", "a.txt");
        assertTrue(diff.out, diff.out.contains("retrieving revision 1.1.1.1\nretrieving revision 1.2\n"));

        assertTrue(ok(proj, "log", "a.txt").out.contains("\tT2: 1.2\n"));
        Result rlog = ok(proj, "rlog", "-h", "proj");
        assertTrue(rlog.out, rlog.out.contains("head: 1.2"));
        // With -h, rlog prints the header with head but no revision entries.
        assertFalse(rlog.out, rlog.out.contains("revision 1.2\n"));

        ok(proj, "-Q", "rtag", "-b", "BR", "proj");
        // A branch tag on 1.2 is stored as the revision 1.2.0.2.
        assertTrue(rlog("proj/a.txt").contains("\tBR: 1.2.0.2\n"));
        ok(proj, "-Q", "tag", "-d", "T2");
        assertFalse(rlog("proj/a.txt").contains("T2:"));
        // rtag and rtag -d are checked on the repository side by the tag's absence from rlog.
        ok(proj, "-Q", "rtag", "R1", "proj");
        ok(proj, "-Q", "rtag", "-d", "R1", "proj");
        assertFalse(rlog("proj/a.txt").contains("R1:"));

        Result rdiff = ok(proj, "rdiff", "-s", "-r", "start", "-r", "HEAD", "proj");
        // rdiff -s prints one summary line for each changed file and nothing else.
        assertEquals("File proj/a.txt changed from revision 1.1.1.1 to 1.2\n", rdiff.out);
    }

    @Test
    public void importedTreeComesBackWhole() throws Exception
    {
        File src = tmp.newFolder("tree");
        write(new File(src, "top.txt"), "top\n");
        write(new File(src, "d1/d2/deep.txt"), "deep\n");
        Result result = ok(src, "-d", root, "import", "-m", "tree", "tree", "V", "R1");
        assertTrue(result.out, result.out.contains("N tree/d1/d2/deep.txt"));
        assertTrue(rlog("tree/top.txt").contains("\tR1: 1.1.1.1\n\tV: 1.1.1\n"));
        File dir = tmp.newFolder("w");
        ok(dir, "-Q", "-d", root, "checkout", "tree");
        // Files two folders deep must come back, which shows the whole tree was imported.
        assertEquals("deep\n", read(new File(dir, "tree/d1/d2/deep.txt")));
        assertEquals("top\n", read(new File(dir, "tree/top.txt")));
    }

    @Test
    public void releaseAsksAndMayDelete() throws Exception
    {
        File proj = checkout("w");
        File dir = proj.getParentFile();
        // The standard input "n" answers release's question, so it aborts and keeps the folder.
        Result no = ocvs(dir, "n\n", "-d", root, "release", "proj");
        assertTrue(no.out, no.out.contains("** `release' aborted by user choice."));
        assertTrue(proj.exists());
        // With "y" and -d, release must finish with status 0 and delete the working folder.
        Result yes = ocvs(dir, "y\n", "-d", root, "release", "-d", "proj");
        assertEquals(yes.toString(), 0, yes.status);
        assertFalse(proj.exists());
    }

    @Test
    public void quietAndNoExecOptions() throws Exception
    {
        File proj = checkout("w");
        // Without -q, update reports each folder on stderr with "Updating".
        assertTrue(ok(proj, "update").err.contains("Updating"));
        assertFalse(ok(proj, "-q", "update").err.contains("Updating"));
        File theirs = checkout("theirs");
        write(new File(theirs, "a.txt"), "theirs\n");
        ok(theirs, "-Q", "commit", "-m", "theirs");
        String entries = read(new File(proj, "CVS/Entries"));
        // With -n, update reports the file it would fetch but changes neither the file nor
        // Entries.
        Result result = ok(proj, "-n", "update");
        assertTrue(result.out, result.out.contains("U a.txt"));
        assertEquals("alpha\n", read(new File(proj, "a.txt")));
        assertEquals(entries, read(new File(proj, "CVS/Entries")));
        // A checkout with -n over an existing working copy also only reports.
        result = ok(proj.getParentFile(), "-n", "-d", root, "checkout", "proj");
        assertTrue(result.out, result.out.contains("U proj/a.txt"));
        assertEquals("alpha\n", read(new File(proj, "a.txt")));
        result = ok(proj, "-Q", "update");
        // -Q prints nothing at all, yet the update still happens.
        assertEquals("", result.out + result.err);
        assertEquals("theirs\n", read(new File(proj, "a.txt")));
    }
}
