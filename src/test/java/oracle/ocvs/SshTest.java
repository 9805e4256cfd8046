package oracle.ocvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ssh2 and ext access and keygen, against Debian's sshd on 127.0.0.1:22. */
public class SshTest extends CvsTestSupport
{
    private Process sshd;
    private File sshDir;

    @Before
    public void startSshd() throws Exception
    {
        sshDir = tmp.newFolder("ssh");
        File hostKey = new File(sshDir, "host_key");
        assertEquals(0, start("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", hostKey.getPath()).waitFor());
        File config = new File(sshDir, "sshd_config");
        write(config, "Port 22\nListenAddress 127.0.0.1\nHostKey " + hostKey + "\nAuthorizedKeysFile " + sshDir
              + "/authorized_keys\nPidFile " + sshDir + "/sshd.pid\nStrictModes no\nUsePAM no\n"
              + "PermitRootLogin prohibit-password\nPasswordAuthentication no\n");
        new File("/run/sshd").mkdirs();
        sshd = start("/usr/sbin/sshd", "-D", "-e", "-f", config.getPath());
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", 22).close();
                break;
            } catch (IOException notYet) {
                assertTrue("sshd did not start", i < 100);
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopSshd() throws Exception
    {
        stop(sshd);
    }

    /** Makes a key pair with keygen and authorises it. */
    private File authorisedKey(String passphrase) throws Exception
    {
        File key = new File(sshDir, "id_rsa");
        Result result = ocvs(sshDir, passphrase + "\n", "keygen", "rsa", key.getPath(), "test key");
        assertEquals(result.toString(), 0, result.status);
        Files.copy(new File(key.getPath() + ".pub").toPath(), new File(sshDir, "authorized_keys").toPath());
        return key;
    }

    @Test
    public void keygenWritesKeyPair() throws Exception
    {
        File key = new File(sshDir, "k");
        Result result = ocvs(sshDir, "pass\n", "keygen", "rsa", "k", "my comment");
        assertTrue(result.out, result.out.matches("(?s)Enter passphrase \\(empty for no passphrase\\): Finger print: \\S+.*"));
        assertTrue(read(key).startsWith("-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED"));
        assertTrue(read(new File(sshDir, "k.pub")).matches("ssh-rsa \\S+ my comment\n"));

        result = ocvs(sshDir, "", "keygen", "foo", "k2", "c");
        assertEquals("cvs [keygen aborted]: arguments - rsa|dsa output_keyfile comment\n", result.err);
        ocvs(sshDir, "", "keygen", "rsa", "k3", "c");
        assertFalse(new File(sshDir, "k3").exists());
        assertFalse(new File(sshDir, "k3.pub").exists());
    }

    @Test
    public void ssh2CheckoutAndCommitWithKey() throws Exception
    {
        File key = authorisedKey("pp");
        String sshRoot = ":ssh2;key=" + key + ":root@localhost:" + repo.getPath();
        File dir = tmp.newFolder("w");
        Result result = ocvs(dir, "y\npp\n", "-Q", "-d", sshRoot, "checkout", "proj");
        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.contains("root/localhost: Passphrase for " + key));
        File proj = new File(dir, "proj");
        assertEquals(sshRoot + "\n", read(new File(proj, "CVS/Root")));
        write(new File(proj, "a.txt"), "over ssh2\n");
        result = ocvs(proj, "y\npp\n", "-Q", "commit", "-m", "ssh2");
        assertEquals(result.toString(), 0, result.status);
        assertTrue(cvs(dir, "-d", repo.getPath(), "rlog", "proj/a.txt").contains("revision 1.2"));

        result = ocvs(dir, "n\n", "-d", sshRoot, "rlog", "proj");
        assertEquals(1, result.status);
        assertTrue(result.err, result.err.startsWith("cvs [rlog aborted]: JSch: reject HostKey: localhost"));

        env.put("CVS_SERVER", "/nonexistent/cvs");
        assertEquals(1, ocvs(dir, "y\npp\n", "-d", sshRoot, "rlog", "proj").status);
        env.put("CVS_SERVER", "/usr/bin/cvs");
        assertEquals(0, ocvs(dir, "y\npp\n", "-d", sshRoot, "rlog", "proj").status);
    }

    @Test
    public void ssh2ThroughProxy() throws Exception
    {
        File key = authorisedKey("");
        Loopback.Proxy proxy = new Loopback.Proxy();
        try {
            String sshRoot = ":ssh2;key=" + key + ";proxy=127.0.0.1;proxyport=" + proxy.getPort() + ":root@localhost:" + repo.getPath();
            File dir = tmp.newFolder("w");
            Result result = ocvs(dir, "y\n\n", "-Q", "-d", sshRoot, "checkout", "proj");
            assertEquals(result.toString(), 0, result.status);
            assertTrue(new File(dir, "proj/sub/b.txt").exists());
            assertEquals(1, proxy.connections.get());
        } finally {
            proxy.close();
        }
    }

    @Test
    public void extCheckoutAndCommitThroughRemoteShell() throws Exception
    {
        File key = authorisedKey("");
        assertEquals(0, start("chmod", "600", key.getPath()).waitFor());
        File rsh = new File(sshDir, "rsh");
        write(rsh, "#!/bin/sh\nexec ssh -i " + key + " -o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null"
              + " -o BatchMode=yes -o LogLevel=ERROR \"$@\"\n");
        rsh.setExecutable(true);
        env.put("CVS_RSH", rsh.getPath());
        String extRoot = ":ext:root@localhost:" + repo.getPath();
        File dir = tmp.newFolder("w");
        ok(dir, "-Q", "-d", extRoot, "checkout", "proj");
        File proj = new File(dir, "proj");
        assertEquals("alpha\n", read(new File(proj, "a.txt")));
        write(new File(proj, "a.txt"), "over ext\n");
        ok(proj, "-Q", "commit", "-m", "ext");
        assertTrue(cvs(dir, "-d", repo.getPath(), "rlog", "proj/a.txt").contains("revision 1.2"));
    }
}
