/*
 * Generates an SSH key pair with JSch from three arguments: key type, output key file and comment.
 * It checks the arguments, prompts for a passphrase, resolves the output path against the working
 * directory, then writes the private key, the public key beside it and prints the fingerprint.
 */
package oracle.ocvs;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.util.Map;

/**
 * Key generation utility command.
 *
 * Allows end users to generate a new key pair.
 */
public class OCVSKeyGen
    extends OCVSCommand
{
    /**
     * Default command creator.
     */
    public OCVSKeyGen()
    {
        super(null);
    }

    /**
     * Returns the command identifier - "keygen".
     */
    public String getCommandId()
    {
        return "keygen";
    }

    /**
     * Executes the command.
     */
    public int executeCommand(OCVSProcessIO io, File dir, Map options, String[] arguments)
        throws Exception
    {
        // Extra arguments beyond the third are ignored.
        if (arguments.length < 3) {
            throwUsageException();
        }

        // Matching is exact and case-sensitive, so "RSA" leaves -1 and gives the usage error.
        int type = -1;
        if (arguments[0].equals("rsa")) {
            type = KeyPair.RSA;
        }
        if (arguments[0].equals("dsa")) {
            type = KeyPair.DSA;
        }
        if (type < 0) {
            throwUsageException();
        }

        String passphrase = io.getPrompter().promptSsh2Passphrase("Enter passphrase (empty for no passphrase)");
        // A null answer returns -1 before any key is generated or written.
        if (passphrase == null) {
            return -1;
        }

        JSch jsch = new JSch();
        File keyFile = new File(arguments[1]);
        // For example, "keys/id" under directory "work" becomes "work/keys/id", and the public key
        // goes to "work/keys/id.pub".
        if (!keyFile.isAbsolute()) {
            keyFile = new File(dir, keyFile.getPath());
        }

        KeyPair keyPair = KeyPair.genKeyPair(jsch, type);
        keyPair.setPassphrase(passphrase);
        keyPair.writePrivateKey(keyFile.getPath());
        keyPair.writePublicKey(keyFile.getPath() + ".pub", arguments[2]);
        io._out.println("Finger print: " + keyPair.getFingerPrint());
        keyPair.dispose();

        return 0;
    }

    /**
     * Throws a usage exception.
     */
    private static final void throwUsageException()
        throws OCVSClientException
    {
        throw new OCVSClientException("arguments - rsa|dsa output_keyfile comment");
    }
}
