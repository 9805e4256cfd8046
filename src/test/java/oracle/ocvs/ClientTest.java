/*
 * Runs the command line in process through CvsTestSupport.ocvs. It uses the repository that
 * CvsTestSupport imports with Debian's cvs and reaches it through a :fork: root. The tests check
 * exit status, printed text and the administrative files written into the working copy. They cover
 * a full checkout, usage errors, a server that quits early, and where the root comes from.
 */
package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The command line: a checkout as a user runs it, and its errors. */
public class ClientTest extends CvsTestSupport
{
    @Test
    public void checkoutWritesFilesAndAdministrativeFiles() throws Exception
    {
        File dir = tmp.newFolder("w");
        Result result = ocvs(dir, "", "-d", root, "checkout", "proj");
        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out.contains("U proj/sub/b.txt"));
        File proj = new File(dir, "proj");
        assertEquals("alpha\n", read(new File(proj, "a.txt")));
        assertEquals("beta\n", read(new File(proj, "sub/b.txt")));
        assertEquals(root + "\n", read(new File(proj, "CVS/Root")));
        assertEquals("proj\n", read(new File(proj, "CVS/Repository")));
        assertEquals("proj/sub\n", read(new File(proj, "sub/CVS/Repository")));
        String entries = read(new File(proj, "CVS/Entries"));
        // The a.txt entry must have the form "/name/revision/timestamp//". The timestamp looks
        // like asctime, with a space-padded day of month, and the options and tag fields are
        // empty.
        assertTrue(entries, entries.matches("(?s).*/a\\.txt/1\\.1\\.1\\.1/\\w{3} \\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d \\d{4}//\n.*"));
        // Subdirectories are listed as "D/name////" lines in the parent's Entries.
        assertTrue(entries, entries.contains("D/sub////\n"));
        // Without -P, the empty folder is still checked out and gets its own CVS/Entries.
        assertTrue(new File(proj, "empty/CVS/Entries").exists());
    }

    @Test
    public void unknownCommandOrOptionPrintsUsage() throws Exception
    {
        File dir = tmp.newFolder("w");
        // Every case below is a usage error with exit status 1: an unknown command, an unknown
        // option, an option log does not take, an option missing its value, and a surplus
        // argument.
        Result unknown = ocvs(dir, "", "nosuchcommand");
        assertEquals(1, unknown.status);
        assertTrue(unknown.err, unknown.err.startsWith("usage: "));
        Result badOption = ocvs(dir, "", "checkout", "-x", "m");
        assertEquals(1, badOption.status);
        assertTrue(badOption.err, badOption.err.startsWith("usage: "));
        Result logRevision = ocvs(dir, "", "-d", root, "log", "-r1.2", "a.txt");
        assertEquals(1, logRevision.status);
        assertTrue(logRevision.err, logRevision.err.startsWith("usage: "));
        Result missingValue = ocvs(dir, "", "-d", root, "checkout", "-r");
        assertEquals(1, missingValue.status);
        assertEquals(1, ocvs(dir, "", "-d", root, "logout", "extra").status);
    }

    @Test(timeout = 60000)
    public void forkServerThatEndsOrIsOpenedAgain() throws Exception
    {
        File quitter = new File(tmp.getRoot(), "quitter");
        // A fake server that reads three lines and exits, so the client meets end of file in the
        // middle of the conversation.
        write(quitter, "#!/bin/sh\nhead -n 3 >/dev/null\n");
        quitter.setExecutable(true);
        // The env map is handed to OCVSClient.run, which takes the fork server's program name from
        // CVS_SERVER.
        env.put("CVS_SERVER", quitter.getPath());
        Result result = ocvs(tmp.newFolder("w"), "", "-d", root, "rlog", "proj");
        assertEquals(1, result.status);
        assertTrue(result.err, result.err.contains("end of file from server"));

        OCVSForkConnection connection = new OCVSForkConnection();
        // Two rounds on one object check that close leaves the connection able to open again. Each
        // round expects a Valid-requests line and then "ok".
        for (int i = 0; i < 2; i++) {
            connection.open();
            connection.writeLine("valid-requests");
            assertTrue(connection.readLine().startsWith("Valid-requests "));
            assertEquals("ok", connection.readLine());
            connection.close();
        }
    }

    @Test
    public void noRootIsAnError() throws Exception
    {
        Result result = ocvs(tmp.newFolder("w"), "", "update");
        assertEquals(1, result.status);
        // The whole of stderr is compared, so the message and its "[update aborted]" prefix must
        // match exactly.
        assertEquals("cvs [update aborted]: No CVSROOT specified!\n", result.err);
    }

    @Test
    public void rootComesFromCvsRootVariableAndCommandNamesHaveAliases() throws Exception
    {
        File dir = tmp.newFolder("w");
        env.put("CVSROOT", root);
        // No -d is given, so the root comes from CVSROOT in env, and "co" must be taken as
        // checkout.
        ok(dir, "-Q", "co", "proj");
        assertTrue(new File(dir, "proj/a.txt").exists());
    }
}
