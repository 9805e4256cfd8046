package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** pserver access, login and logout, against Debian's cvs pserver on loopback. */
public class PServerTest extends CvsTestSupport
{
    /** crypt(3) of "secret". */
    private static final String CRYPTED = "$1$abcdefgh$cHJi5PXp/ki/ktXzqlk6I1";

    private Loopback pserver;
    private File passFile;
    private String pserverRoot;

    @Before
    public void startPServer() throws Exception
    {
        write(new File(repo, "CVSROOT/config"), "SystemAuth=no\n");
        write(new File(repo, "CVSROOT/passwd"), "tester:" + CRYPTED + ":nobody\n");
        start("chmod", "-R", "a+rwX", repo.getPath()).waitFor();
        pserver = new Loopback() {
            protected void serve(Socket socket) throws Exception {
                Process process = new ProcessBuilder("cvs", "-f", "--allow-root=" + repo.getPath(), "pserver")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try {
                    pump(socket.getInputStream(), process.getOutputStream(), process.getOutputStream());
                    process.getInputStream().transferTo(socket.getOutputStream());
                } finally {
                    process.destroy();
                }
            }
        };
        pserverRoot = ":pserver:tester@127.0.0.1:" + pserver.getPort() + repo.getPath();
        passFile = new File(env.get("CVS_PASSFILE"));
    }

    @After
    public void stopPServer()
    {
        pserver.close();
    }

    @Test
    public void loginThenCheckoutCommitUpdateAndLogout() throws Exception
    {
        write(passFile, "/1 :pserver:other@host:/r Aother\n");
        File dir = tmp.newFolder("w");
        Result login = ocvs(dir, "secret\n", "-d", pserverRoot, "login");
        assertEquals(login.toString(), 0, login.status);
        assertTrue(login.out, login.out.contains("CVS password: "));
        assertTrue(read(passFile).contains(pserverRoot + " A"));

        ok(dir, "-Q", "-d", pserverRoot, "checkout", "proj");
        File proj = new File(dir, "proj");
        assertEquals(pserverRoot + "\n", read(new File(proj, "CVS/Root")));
        write(new File(proj, "a.txt"), "over pserver\n");
        ok(proj, "-Q", "commit", "-m", "pserver");
        assertTrue(cvs(dir, "-d", repo.getPath(), "rlog", "proj/a.txt").contains("author: tester;"));
        File other = checkout("other");
        write(new File(other, "sub/b.txt"), "other\n");
        ok(other, "-Q", "commit", "-m", "other");
        ok(proj, "-Q", "update");
        assertEquals("other\n", read(new File(proj, "sub/b.txt")));

        ok(dir, "-d", pserverRoot, "logout");
        assertEquals("/1 :pserver:other@host:/r Aother\n", read(passFile));
    }

    @Test
    public void wrongOrMissingPasswordIsRefused() throws Exception
    {
        File dir = tmp.newFolder("w");
        Result wrong = ocvs(dir, "wrong\n", "-d", pserverRoot, "login");
        assertEquals(1, wrong.status);
        assertTrue(wrong.err, wrong.err.contains("authorization failed: server 127.0.0.1 rejected access to "
                                                 + repo.getPath() + " for user tester"));
        assertFalse(passFile.exists() && read(passFile).contains(pserverRoot));

        Result missing = ocvs(dir, "", "-d", pserverRoot, "checkout", "proj");
        assertEquals(1, missing.status);
        assertTrue(missing.err, missing.err.contains("try \"cvs login\""));
        assertFalse(new File(dir, "proj").exists());
    }

    @Test
    public void portComesFromRootOrEnvironment() throws Exception
    {
        File dir = tmp.newFolder("w");
        String noPortRoot = ":pserver:tester@127.0.0.1:" + repo.getPath();
        env.put("CVS_CLIENT_PORT", Integer.toString(pserver.getPort()));
        ocvs(dir, "secret\n", "-d", noPortRoot, "login");
        ok(dir, "-Q", "-d", noPortRoot, "checkout", "proj");
        assertTrue(new File(dir, "proj/a.txt").exists());

        env.put("CVS_CLIENT_PORT", "abc");
        Result bad = ocvs(dir, "", "-d", noPortRoot, "rlog", "proj");
        assertEquals("cvs [rlog aborted]: CVS_CLIENT_PORT must be a positive number less than 65535!\n", bad.err);
    }

    @Test
    public void proxyTunnelsToServer() throws Exception
    {
        Loopback.Proxy proxy = new Loopback.Proxy();
        try {
            String proxyRoot = ":pserver;proxy=127.0.0.1;proxyport=" + proxy.getPort() + ":tester@127.0.0.1:"
                + pserver.getPort() + repo.getPath();
            File dir = tmp.newFolder("w");
            ocvs(dir, "secret\n", "-d", proxyRoot, "login");
            ok(dir, "-Q", "-d", proxyRoot, "checkout", "proj");
            assertTrue(new File(dir, "proj/sub/b.txt").exists());
            assertEquals(2, proxy.connections.get());
        } finally {
            proxy.close();
        }
    }

    @Test
    public void loginAndLogoutNeedPServerRoot() throws Exception
    {
        File dir = tmp.newFolder("w");
        Result result = ocvs(dir, "", "-d", root, "login");
        assertEquals("cvs [login aborted]: can only use pserver method with `login' command\n", result.err);
        result = ocvs(dir, "", "-d", root, "logout");
        assertEquals("cvs [logout aborted]: can only use pserver method with `logout' command\n", result.err);
    }
}
