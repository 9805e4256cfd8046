package oracle.ocvs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Test helpers: a repository made and filled by Debian's cvs, and runs of the
 * command line in process.
 */
public abstract class CvsTestSupport
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The repository, holding module "proj" with a.txt, sub/b.txt and an empty folder. */
    protected File repo;
    protected String root;
    /** Environment of each run; tests may add to it. */
    protected Map<String, String> env = new HashMap<String, String>();
    private static long modifiedTime = System.currentTimeMillis() - 3600000L;

    /** What a run printed and returned. */
    public static class Result
    {
        public int status;
        public String out;
        public String err;

        public String toString()
        {
            return "status " + status + "\nout:\n" + out + "\nerr:\n" + err;
        }
    }

    @Before
    public void createRepository() throws Exception
    {
        File base = tmp.getRoot();
        base.setExecutable(true, false);
        repo = new File(base, "repo");
        root = ":fork:" + repo.getPath();
        cvs(base, "-d", repo.getPath(), "init");
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "alpha\n");
        write(new File(src, "sub/b.txt"), "beta\n");
        new File(src, "empty").mkdir();
        cvs(src, "-Q", "-d", repo.getPath(), "import", "-m", "initial", "proj", "vendor", "start");
        env.put("CVS_PASSFILE", new File(base, "cvspass").getPath());
    }

    /** Runs Debian's cvs client; it must succeed. */
    protected String cvs(File dir, String... args) throws Exception
    {
        String[] command = new String[args.length + 1];
        command[0] = "cvs";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(Arrays.toString(command) + ": " + output, 0, process.waitFor());
        return output;
    }

    /** Runs the command line in process, with the given standard input. */
    protected Result ocvs(File dir, String input, String... args)
    {
        return ocvs(dir, new ByteArrayInputStream(input.getBytes()), args);
    }

    protected Result ocvs(File dir, InputStream input, String... args)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Result result = new Result();
        result.status = OCVSClient.run(args, new OCVSProcessIO(input, new PrintStream(out, true), new PrintStream(err, true)), dir, env);
        result.out = out.toString();
        result.err = err.toString();
        return result;
    }

    /** Runs the command line; it must exit 0. */
    protected Result ok(File dir, String... args)
    {
        Result result = ocvs(dir, "", args);
        assertEquals(result.toString(), 0, result.status);
        return result;
    }

    /** Checks module "proj" out into a new folder and returns the module's folder. */
    protected File checkout(String name) throws IOException
    {
        File dir = tmp.newFolder(name);
        ok(dir, "-Q", "-d", root, "checkout", "proj");
        return new File(dir, "proj");
    }

    /** Writes the file with a modification time of its own, so that it counts as changed. */
    protected static void write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        modifiedTime -= 1000;
        file.setLastModified(modifiedTime);
    }

    protected static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Starts a program that the test stops. */
    protected static Process start(String... command) throws IOException
    {
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    protected static void stop(Process process) throws InterruptedException
    {
        if (process != null) {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
