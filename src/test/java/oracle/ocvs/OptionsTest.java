package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Global options, caller settings, import wrappers and ignore lists, and ls. */
public class OptionsTest extends CvsTestSupport
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Runs the command as a caller of executeCommand does. */
    private int execute(OCVSCommand command, File dir, Map options, String... arguments) throws Exception
    {
        options.put(OCVSCommand.OPTION_OVERRIDE_CVSROOT, root);
        command.setEnvironmentParams(env);
        OCVSProcessIO io = new OCVSProcessIO(System.in, new PrintStream(out, true, "UTF-8"), System.err);
        return command.executeCommand(io, dir, options, arguments);
    }

    @Test
    public void compressionGivesSameResultsAndLogStreamsSeeTheBytes() throws Exception
    {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        OCVSLogStream._clientStream = sent;
        OCVSLogStream._serverStream = received;
        File dir = tmp.newFolder("w");
        try {
            ok(dir, "-Q", "-z", "6", "-d", root, "checkout", "proj");
        } finally {
            OCVSLogStream._clientStream = null;
            OCVSLogStream._serverStream = null;
        }
        assertTrue(sent.toString(), sent.toString().startsWith("Root " + repo.getPath() + "\nValid-responses ok error M E"));
        assertTrue(sent.toString().contains("\nGzip-stream 6\n"));
        assertTrue(received.toString().startsWith("Valid-requests Root "));
        assertFalse(received.toString().contains("proj/a.txt"));

        File proj = new File(dir, "proj");
        assertEquals("alpha\n", read(new File(proj, "a.txt")));
        write(new File(proj, "a.txt"), "compressed\n");
        ok(proj, "-Q", "-z6", "commit", "-m", "z");
        File other = checkout("other");
        ok(other, "-Q", "-z", "9", "update");
        assertEquals("compressed\n", read(new File(other, "a.txt")));

        Result result = ocvs(proj, "", "-z", "12", "update");
        assertEquals("cvs [update aborted]: gzip compression level must be between 0 and 9\n", result.err);
    }

    @Test
    public void outputEncodingDecodesMessages() throws Exception
    {
        File proj = checkout("w");
        write(new File(proj, "a.txt"), "x\n");
        File message = new File(proj.getParentFile(), "message");
        java.nio.file.Files.write(message.toPath(), "caf\u00e9".getBytes("UTF-8"));
        ok(proj, "-Q", "commit", "-F", message.getPath());
        Map options = new LinkedHashMap();
        options.put(OCVSCommand.OPTION_USE_OUTPUT_ENCODING, "UTF-8");
        execute(new OCVSRLog(), proj, options, "proj/a.txt");
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("\ncaf\u00e9\n"));
        out.reset();
        options.put(OCVSCommand.OPTION_USE_OUTPUT_ENCODING, "ISO-8859-1");
        execute(new OCVSRLog(), proj, options, "proj/a.txt");
        assertTrue(out.toString("UTF-8").contains("\ncaf\u00c3\u00a9\n"));
    }

    @Test
    public void callerRegistryReplacesHandlerAndSeesEolSetting() throws Exception
    {
        final List<String> updated = new ArrayList<String>();
        OCVSResponseRegistry registry = new OCVSResponseRegistry();
        registry.registerResponseHandler(new OCVSUpdatedHandler() {
            public void handleResponse(OCVSSession session, String argument)
                throws IOException, ParseException, OCVSClientException {
                updated.add(argument + " noConvertEOLs=" + session.isNoConvertEOLs());
                super.handleResponse(session, argument);
            }
        });
        OCVSCheckout checkout = new OCVSCheckout();
        checkout.setResponseRegistry(registry);
        Map options = new LinkedHashMap();
        options.put(OCVSCommand.OPTION_DO_NOT_CONVERT_EOLS, null);
        File dir = tmp.newFolder("w");
        assertEquals(0, execute(checkout, dir, options, "proj"));
        assertEquals("[proj/ noConvertEOLs=true, proj/sub/ noConvertEOLs=true]", updated.toString());
        assertTrue(new File(dir, "proj/sub/b.txt").exists());

        // Without a registry of its own, a command uses the shared one.
        updated.clear();
        execute(new OCVSCheckout(), tmp.newFolder("w2"), new LinkedHashMap(), "proj");
        assertEquals(0, updated.size());
    }

    @Test
    public void cancelStopsCommandAndClosesConnection() throws Exception
    {
        final OCVSProcessIO io = new OCVSProcessIO(System.in, new PrintStream(out, true), System.err);
        OCVSResponseRegistry registry = new OCVSResponseRegistry();
        registry.registerResponseHandler(new OCVSUpdatedHandler() {
            public void handleResponse(OCVSSession session, String argument)
                throws IOException, ParseException, OCVSClientException {
                super.handleResponse(session, argument);
                Thread canceller = new Thread() {
                    public void run() {
                        io.setCancelled(true);
                    }
                };
                canceller.start();
                try {
                    canceller.join();
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        });
        OCVSCheckout checkout = new OCVSCheckout();
        checkout.setResponseRegistry(registry);
        Map options = new LinkedHashMap();
        options.put(OCVSCommand.OPTION_OVERRIDE_CVSROOT, root);
        File dir = tmp.newFolder("w");
        try {
            checkout.executeCommand(io, dir, options, new String[] { "proj" });
            fail("not cancelled");
        } catch (InterruptedIOException expected) {
        }
        assertTrue(new File(dir, "proj/a.txt").exists());
        assertFalse(new File(dir, "proj/sub/b.txt").exists());
        // The server ends once the connection is closed.
        for (Object child : ProcessHandle.current().children().toArray()) {
            ((ProcessHandle)child).onExit().get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void importWrappersAndIgnoreLists() throws Exception
    {
        File src = tmp.newFolder("imp");
        for (String name : new String[] { "a.gif", "ab.gif", "c.png", "keep.txt", "x.o", "y.log", "z.tmp", "w.bak" }) {
            write(new File(src, name), "GIF89a\r\n$Id$\n");
        }
        write(new File(src, ".cvsignore"), "*.log\n");
        File home = tmp.newFolder("home");
        write(new File(home, ".cvsignore"), "*.tmp\n");
        env.put("CVSIGNORE", "*.bak");
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        Result result;
        try {
            result = ok(src, "-d", root, "import", "-m", "imp", "-W", "a?.gif -k 'b'", "-W", "*.png -k 'b'",
                        "-I", "*.o", "imp", "V", "R");
        } finally {
            System.setProperty("user.home", userHome);
        }
        for (String name : new String[] { "x.o", "y.log", "z.tmp", "w.bak" }) {
            assertTrue(result.out, result.out.contains("I ./" + name + "\n"));
            assertFalse(new File(repo, "imp/" + name + ",v").exists());
        }
        assertTrue(new File(repo, "imp/keep.txt,v").exists());
        String log = cvs(src, "-d", repo.getPath(), "rlog", "-h", "imp");
        assertTrue(log, log.contains("imp/ab.gif,v\nhead: 1.1\nbranch: 1.1.1\nlocks: strict\naccess list:\nsymbolic names:\n"
                                     + "\tR: 1.1.1.1\n\tV: 1.1.1\nkeyword substitution: b\n"));
        assertTrue(log, log.contains("imp/c.png,v\nhead: 1.1\nbranch: 1.1.1\nlocks: strict\naccess list:\nsymbolic names:\n"
                                     + "\tR: 1.1.1.1\n\tV: 1.1.1\nkeyword substitution: b\n"));
        assertTrue(log, log.contains("imp/a.gif,v\nhead: 1.1\nbranch: 1.1.1\nlocks: strict\naccess list:\nsymbolic names:\n"
                                     + "\tR: 1.1.1.1\n\tV: 1.1.1\nkeyword substitution: kv\n"));
        Result bad = ocvs(src, "", "-d", root, "import", "-m", "imp", "-W", "*.gif", "bad", "V", "R");
        assertEquals("cvs [import aborted]: invalid wrapper specification `*.gif'\n", bad.err);
        assertFalse(new File(repo, "bad").exists());
    }

    @Test
    public void lsThroughStandInAndNotWithout() throws Exception
    {
        File dir = tmp.newFolder("w");
        env.put("CVS_SERVER", new File("stubs/cvs-rls-server").getAbsolutePath());
        Result result = ok(dir, "-d", root, "ls", "-e", "proj");
        assertTrue(result.out, result.out.matches("(?s)/a\\.txt/1\\.1\\.1\\.1/.*//\nD/empty////\nD/sub////\n"));
        result = ok(dir, "-d", root, "ls", "-R", "proj");
        assertEquals("proj:\na.txt\nempty\nsub\n\nproj/empty:\n\nproj/sub:\nb.txt\n", result.out);
        env.remove("CVS_SERVER");
        result = ocvs(dir, "", "-d", root, "ls", "proj");
        assertEquals("cvs [ls aborted]: server does not support ls\n", result.err);
    }
}
