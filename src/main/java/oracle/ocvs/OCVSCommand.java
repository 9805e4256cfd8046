package oracle.ocvs;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for a <tt>CVS</tt> request.  Configures and executes command,
 * handling server interaction.
 */
public abstract class OCVSCommand extends OCVSRequest {

    /** Command option: Override CVSROOT value. */
    public static final OCVSOption OPTION_OVERRIDE_CVSROOT = new OCVSOption(OCVSOption.T_CLIENT);

    /** Command option: Use compression [gzip-stream: level]. */
    public static final OCVSOption OPTION_USE_COMPRESSION = new OCVSOption(OCVSOption.T_CLIENT);

    /** Command option: Do not convert EOL sequences. */
    public static final OCVSOption OPTION_DO_NOT_CONVERT_EOLS = new OCVSOption(OCVSOption.T_CLIENT);

    /** Command option: Use the given output encoding [encoding: name]. */
    public static final OCVSOption OPTION_USE_OUTPUT_ENCODING = new OCVSOption(OCVSOption.T_CLIENT);

    /** Global option constant: -Q */
    public static final OCVSOption OPTION_BE_REALLY_QUIET = new OCVSOption("-Q", OCVSOption.T_GLOBAL);

    /** Global option constant: -q */
    public static final OCVSOption OPTION_BE_SOMEWHAT_QUIET = new OCVSOption("-q", OCVSOption.T_GLOBAL);

    /** Global option constant: -n */
    public static final OCVSOption OPTION_DO_NOT_EXEC_DISK = new OCVSOption("-n", OCVSOption.T_GLOBAL);

    /** Command option constant: -l */
    public static final OCVSOption OPTION_LOCAL_DIRECTORY_ONLY = new OCVSOption("-l", OCVSOption.T_LOCAL);

    /** Command option constant: -r */
    public static final OCVSOption OPTION_USE_FILE_REVISION = new OCVSOption("-r", OCVSOption.T_LOCAL);

    /** Command option constant: -D */
    public static final OCVSOption OPTION_USE_DATE = new OCVSOption("-D", OCVSOption.T_LOCAL);

    /** Command option constant: -k */
    public static final OCVSOption OPTION_USE_RCS_KOPT = new OCVSOption("-k", OCVSOption.T_LOCAL);

    /** Command option constant: -n */
    public static final OCVSOption OPTION_DO_NOT_RUN_MODULE_PROGRAM = new OCVSOption("-n", OCVSOption.T_LOCAL);

    /** Command option constant: -f */
    public static final OCVSOption OPTION_FORCE_HEAD_REVISION_MATCH = new OCVSOption("-f", OCVSOption.T_LOCAL);




    /** Environment parameters as a <tt>Map&lt;String,String&gt;</tt>. */
    private Map _envp;
    /** Response registry for common or specialized behaviors. */
    private OCVSResponseRegistry _responseRegistry;




    /**
     * Creates a new instance with the given request identifier.
     * @param requestId Request identifier, or <tt>null</tt>.
     */
    public OCVSCommand(String requestId)
    {
        super(requestId);
    }




    /**
     * Gets the name that represents the command when communicating with the
     * user, for example, when displaying error messages.
     */
    public abstract String getCommandId();




    /**
     * The map is wrapped in a read-only view, so this class cannot change it, but changes made
     * through the caller's reference still show. A null map throws NullPointerException.
     */
    public void setEnvironmentParams(Map envp)
    {
        _envp = Collections.unmodifiableMap(envp);
    }




    /**
     * Returns null until setEnvironmentParams is called. Every environment lookup in this class
     * treats null as "no variables set".
     */
    public Map getEnvironmentParams()
    {
        return _envp;
    }




    /**
     * A null registry is allowed. executeCommand then falls back to the global singleton.
     */
    public void setResponseRegistry(OCVSResponseRegistry responseRegistry)
    {
        _responseRegistry = responseRegistry;
    }




    /**
     * Gets response registry for common or specialized behaviors.  When not
     * specified, the global singleton registry is used.
     */
    public OCVSResponseRegistry getResponseRegistry()
    {
        // Returns only the value set here, which may be null. The singleton fallback happens in
        // executeCommand, not in this getter.
        return _responseRegistry;
    }




    /**
     * Executes the command using the given process input/output, working
     * directory, options and arguments.
     * @return The exitCode to use for the command.
     */
    public int executeCommand(OCVSProcessIO procIO, File workDir, Map options, String[] arguments) throws Exception
    {
        // Computed first so the working directory is checked only when there are file arguments. A
        // result of -1 means none.
        int fileArgumentIndex = indexOfFileArgument(options, arguments);
        if (fileArgumentIndex >= 0) {
            verifyWorkingDirectory(workDir);
        }

        String requestId = getRequestId();
        // A null request identifier ends the command here with exit code 0. No root is read and no
        // connection is made.
        if (requestId == null)
            return 0;

        // Construct the client session.
        OCVSRoot root = constructRoot(workDir, options);
        OCVSConnection connection = createRootConnection(root, procIO);
        String commandId = getCommandId();
        OCVSSession session = new OCVSSession(new OCVSSessionIO(procIO, commandId), workDir, root, connection);
        OCVSResponseRegistry responseRegistry = (_responseRegistry != null) ? _responseRegistry : OCVSResponseRegistry.getInstance();
        session.setResponseRegistry(responseRegistry);
        // Client options only configure the session here. sendGlobalOptions and
        // sendLocalOptions skip them.
        if (options.containsKey(OPTION_DO_NOT_EXEC_DISK))
            session.setNoExecDisk(true);
        if (options.containsKey(OPTION_USE_COMPRESSION))
            initializeCompressionLevel(session, options);
        if (options.containsKey(OPTION_DO_NOT_CONVERT_EOLS))
            session.setNoConvertEOLs(true);
        if (options.containsKey(OPTION_USE_OUTPUT_ENCODING))
            session.setEncoding((String)options.get(OPTION_USE_OUTPUT_ENCODING));

        // Extract the arguments to the command for resource construction and
        // allow specialization.
        processOptions(session, options);
        OCVSResource[] resources = null;
        if (fileArgumentIndex >= 0) {
            // Resources are built before the connection opens, so bad paths fail without any
            // network traffic. An empty file argument list becomes one "" argument through
            // processArguments.
            resources = createResourceStructure(session, options, processArguments(session, extractFileArguments(arguments, fileArgumentIndex)));
        }

        // Setup the connection.
        openConnection(connection, root);
        // The try starts after openConnection, so a failed open is not followed by close. Once
        // open, the connection is closed whether the request succeeds or throws.
        try {
            authenticateUser(connection, root, false);

            // Send the repository root and working directory.
            session.sendRootEtCetera();
            // Runs after the root and working directory are sent, but before resources are checked
            // or any options go out.
            sessionStarted(session, options, resources);

            // Process the resources and send resource state.
            if (resources != null) {
                // Subclasses may return a different array, and everything below uses the returned
                // one.
                resources = processResources(session, resources);
            }

            // Send the session options and arguments.
            sendGlobalOptions(session, options);
            // Order matters: global options, then local options, then non-file arguments, then
            // per-file state, file arguments and finally the working directory.
            sendLocalOptions(session, options);
            sendArguments(session, arguments, fileArgumentIndex);
            if (resources != null) {
                sendResourceState(session, options, resources);
                sendResourceArguments(session, resources);
                // Sent after every resource, so it is the last directory before the request.
                sendWorkingDirectory(session);
            }
            sessionPrepared(session, options, resources);

            // Execute the request and handle the response(s).
            executeRequest(session);
            sessionFinished(session, options, resources);
        }
        finally {
            connection.close();
        }

        // Success always yields 0; failures leave as exceptions.
        return 0;
    }




    /**
     * Constructs the root to use for the given working directory and command
     * options.
     * @param workDir The working directory, or <tt>null</tt> if no
     *      <tt>CVS/Root</tt> file should be read.
     * @param options Map containing <tt>OCVSOption</tt> and associated value
     *      for the command options.
     * @throws IOException If an error occurs while performing the operation.
     * @throws ParseException If data is read that does not conform to
     *      expected format.
     * @throws OCVSClientException If a client error occurs while performing
     *      the operation.
     */
    protected OCVSRoot constructRoot(File workDir, Map options) throws IOException, ParseException, OCVSClientException
    {
        // Create a root specification to the repository.  Ordering is:
        //    constraints > CVS/Root > CVSROOT
        String rootSpec = null;

        // Override root specification constraint.
        if ((rootSpec == null) && (options != null))
            rootSpec = (String)options.get(OPTION_OVERRIDE_CVSROOT);

        // CVS/Root file.
        if ((rootSpec == null) && (workDir != null)) {
            // Only the first line counts. A null or empty result falls through to the CVSROOT
            // variable.
            File rootFile = new File(workDir, OCVSFileNameConstants.CVSADM_ROOT);
            String[] lines = OCVSFileUtil.readFileLines(rootFile);
            // The root is the first line of the root file.
            if ((lines != null) && (lines.length > 0))
                rootSpec = lines[0];
        }

        // CVSROOT environment variable.
        if ((rootSpec == null) && (_envp != null))
            rootSpec = (String)_envp.get("CVSROOT");

        if (rootSpec != null)
            return OCVSRoot.parseRootSpec(rootSpec);

        // Reached when the override option, CVS/Root and CVSROOT all give nothing.
        throw new OCVSClientException("No CVSROOT specified!");
    }




    /**
     * Creates the connection to the repository specified by the given root.
     */
    protected OCVSConnection createRootConnection(OCVSRoot root, OCVSProcessIO procIO) throws IOException, OCVSClientException
    {
        // Checked in the order fork, pserver, ext, SSH2. The casts below assume the root subclass
        // matches its access method.
        if (root.isAccessFork())
            return createForkConnection(root);
        if (root.isAccessPServer())
            return createPServerConnection((OCVSPServerRoot)root);
        if (root.isAccessExt())
            return createExtConnection(root);
        if (root.isAccessSsh2())
            return createSsh2Connection((OCVSSsh2Root)root, procIO);
        // A root matching none of the four access methods raises an unchecked exception rather
        // than OCVSClientException.
        throw new IllegalStateException();
    }




    /**
     * Opens the repository connection.
     */
    protected void openConnection(OCVSConnection connection, OCVSRoot root) throws IOException, OCVSClientException
    {
        // Only JSch and unknown-host failures are rewrapped; other IOExceptions propagate
        // unchanged.
        try {
            connection.open();
        }
        catch (JSchException jsche) {
            throw new OCVSClientException("JSch: "+jsche.getMessage());
        }
        catch (UnknownHostException uhe) {
            // The message names the root's host, not the exception text.
            throw new OCVSClientException(MessageFormat.format("unknown host {0}", new Object[] { root.getHostName() }));
        }
    }




    /**
     * Verifes that the specified path is not absolute.
     * @param path The path to validate.
     * @throws OCVSClientException If the given path represents an absolute
     *      path.
     */
    protected void verifyAbsolutePathArgument(String path) throws OCVSClientException
    {
        // Throws whatever the path. createResource calls this only for absolute paths, so a
        // subclass accepts them by overriding this to return normally.
        throw new OCVSClientException(MessageFormat.format("cannot accept absolute path argument {0}", new Object[] { path }));
    }




    /**
     * Authenticates over a pserver connection; verifyOnly is passed through to the connection
     * unchanged.
     */
    protected void authenticateUserForPServer(OCVSPServerConnection connection, OCVSRoot root, boolean verifyOnly, String password)
      throws IOException, OCVSException
    {
        // With no password, the scrambled empty string is tried. A rejection then produces the
        // hint to run cvs login instead of the generic failure.
        String spw = (password != null) ? password : OCVSScramble.scramble("");
        if (!connection.authenticateUser(root, spw, verifyOnly)) {
            if (password == null) {
                throw new OCVSClientException("used empty password; try \"cvs login\" with a real password");
            }
            else {
                throw new OCVSClientException(MessageFormat.format("authorization failed: server {0} rejected access to {1} for user {2}", new Object[] { root.getHostName(), root.getRepository(), root.getUserName() }));
            }
        }
    }




    /**
     * CVS_PASSFILE from the environment parameters wins; otherwise .cvspass in the user.home
     * directory is used. The file is not read here.
     */
    protected OCVSPassFile constructPassFile()
    {
        File passFile = null;
        if (_envp != null) {
            String filename = (String)_envp.get("CVS_PASSFILE");
            if (filename != null)
                passFile = new File(filename);
        }
        if (passFile == null)
            passFile = new File(new File(System.getProperty("user.home")), ".cvspass");
        return new OCVSPassFile(passFile);
    }




    /**
     * Get the index of the first argument that designates a file
     * specification.  This index represents the point in the argument list
     * where file specific arguments begin. The indicies might represent the
     * index of one of the following elements:
     * <ul>
     *   <li>File-matching patterns</li>
     *   <li>Input file for command, as in $ cvs import</li>
     * </ul>
     * <p>
     * Implementations should examine arguments to determine whether or not
     * it correctly identifies the first file specification argument, or if it
     * should be advanced.  For example, a command object that accepts a log
     * message string from the command line should advance past it if the
     * string was not identified by a command-line option. </p>
     * @param options Map containing <tt>OCVSOption</tt> and argument for the
     *      command options.
     * @param arguments The command arguments that were input from the
     *      command line.
     * @return Zero-based index of the first file argument, or <tt>-1</tt> if
     *      no file argument.
     * @throws OCVSClientException If expected argument was not found.
     */
    protected int indexOfFileArgument(Map options, String[] arguments) throws OCVSClientException
    {
        // The default ignores the options. Override this overload when an option changes where
        // file arguments begin.
        return indexOfFileArgument(arguments);
    }




    /**
     * Get the index of the first argument that designates a file
     * specification.  This index represents the point in the argument list
     * where file specific arguments begin. The indicies might represent the
     * index of one of the following elements:
     * <ul>
     *   <li>File-matching patterns</li>
     *   <li>Input file for command, as in $ cvs import</li>
     * </ul>
     * <p>
     * Implementations should examine arguments to determine whether or not
     * it correctly identifies the first file specification argument, or if it
     * should be advanced.  For example, a command object that accepts a log
     * message string from the command line should advance past it if the
     * string was not identified by a command-line option. </p>
     * @param arguments The command arguments that were input from the
     *      command line.
     * @return Zero-based index of the first file argument, or <tt>-1</tt> if
     *      no file argument.
     * @throws OCVSClientException If expected argument was not found.
     */
    protected int indexOfFileArgument(String[] arguments) throws OCVSClientException
    {
        // By default every argument is a file argument. Returning -1 sends all arguments as plain
        // arguments and skips working-directory checks and resource handling.
        return 0;
    }




    /**
     * Allows command implementations to process each option.
     * @param session The open client session.
     * @param options Map containing <tt>OCVSOption</tt> and argument for the
     *      command options.
     * @throws IOException If an error occurs while performing the operation.
     * @throws OCVSClientException If a client error occurs while performing
     *      the operation.
     */
    protected void processOptions(OCVSSession session, Map options) throws IOException, OCVSClientException
    {
        // -Q implies -q, so both are sent as global options. This writes into the caller's map,
        // which must be mutable.
        if (options.containsKey(OPTION_BE_REALLY_QUIET))
            options.put(OPTION_BE_SOMEWHAT_QUIET, null);
    }




    /**
     * Get a collection of string arguments after having validated them.
     * Default implementation returns <tt>arguments</tt>, or an array
     * containing one element, the empty string.
     * @param session The open client session.
     * @param arguments The extracted string arguments.
     * @throws OCVSClientException if an error occurs while validating
     *      arguments.
     */
    protected String[] processArguments(OCVSSession session, String[] arguments) throws OCVSClientException
    {
        // An empty list becomes one "" argument, so a command with no file arguments still gets
        // one resource whose state is sent.
        return (arguments.length > 0) ? arguments : new String[] { "" };
    }




    /**
     * Verifies that the resources are in a state that allow the command to
     * be executed.
     * Default implementation throws a <tt>OCVSClientException</tt> if any of
     * the resources in is an unmanaged directory, and means that the working
     * data is not in the proper state.
     * @param session The open client session.
     * @param resources The resources that were constructed
     * @throws IOException If an error occurs while performing the operation.
     * @throws OCVSClientException If a client error occurs while performing
     *      the operation.
     * @return The new resource structure to send to the server.
     */
    protected OCVSResource[] processResources(OCVSSession session, OCVSResource[] resources) throws IOException, OCVSClientException
    {
        // Paths are compared in canonical form, so "." or any other spelling of the working
        // directory counts as the working directory itself.
        File workDir = session.getWorkingDirectory().getCanonicalFile();
        for (int i = 0; i < resources.length; i++) {
            OCVSDirectory dir = null;
            File resourceDirFile = resources[i].getFile().getCanonicalFile();
            if (!workDir.getAbsolutePath().equals(resourceDirFile.getAbsolutePath()))
                dir = resources[i].constructParentDirectory();
            // The working directory is checked for itself, and whenever a resource has no parent
            // directory.
            if (dir == null)
                dir = new OCVSDirectory(workDir);

            // The first unmanaged directory aborts the command. The directory is printed as an
            // error line before the exception.
            if (!dir.isManaged()) {
                session.getSessionIO().printError(MessageFormat.format("in directory {0}:", new Object[] { dir.getLocalPath() }));
                throw new OCVSClientException("there is no version here; do 'cvs checkout' first");
            }
        }
        return resources;
    }




    /**
     * Factory hook; the visitor it returns decides which file state is sent.
     */
    protected OCVSFileStateVisitor createResourceVisitor()
    {
        return new OCVSFileStateVisitor();
    }




    protected void initializeResourceVisitor(OCVSFileStateVisitor visitor, Map options)
    {
        initializeBaseResourceVisitor(visitor, options);
    }




    protected void initializeBaseResourceVisitor(OCVSBaseResourceVisitor visitor, Map options)
    {
        // The flag is set when -l is present and cleared otherwise.
        visitor.setVisitLocalDirectoryOnly(options.containsKey(OPTION_LOCAL_DIRECTORY_ONLY));
    }




    /**
     * Creates the resources for commands.
     * @param session The open client session.
     * @param options Map containing <tt>OCVSOption</tt> and argument for the
     *      command options.
     * @param arguments The accepted string arguments.
     * @throws IOException If an error occurs while performing the operation.
     * @throws ParseException If data is read that does not conform to
     *      expected format.
     * @throws OCVSClientException If a client error occurs while performing
     *      the operation.
     * @return The resource structure to send to the server.
     */
    protected OCVSResource[] createResourceStructure(OCVSSession session, Map options, String[] arguments) throws IOException, ParseException, OCVSClientException
    {
        // The default ignores the options and builds one resource per argument.
        return createResourceStructure(session, arguments);
    }




    /**
     * Creates the resources for commands.
     * @param session The open client session.
     * @param arguments The accepted string arguments.
     * @throws OCVSClientException If a client error occurs while performing
     *      the operation.
     * @return The resource structure to send to the server.
     */
    protected OCVSResource[] createResourceStructure(OCVSSession session, String[] arguments) throws OCVSClientException
    {
        File workDir = session.getWorkingDirectory();
        OCVSResource[] resources = new OCVSResource[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // Order is preserved, so resources[i] matches arguments[i].
            resources[i] = createResource(workDir, arguments[i]);
        }
        return resources;
    }




    protected void sendResourceArguments(OCVSSession session, OCVSResource[] resources) throws IOException, OCVSClientException
    {
        // Sends each local path in '/' form; a null array sends nothing.
        for (int i = 0; (resources != null) && (i < resources.length); i++) {
            session.sendArgument(resources[i].getLocalPath());
        }
    }




    /**
     * Allows subclasses to perform actions after the session has been
     * created but before any request data has been sent.
     */
    protected void sessionStarted(OCVSSession session, Map options, OCVSResource[] resources) throws IOException, ParseException, OCVSException
    {
    }




    /**
     * Allows subclasses to perform actions after the session is prepared but
     * before the request is executed.
     */
    protected void sessionPrepared(OCVSSession session, Map options, OCVSResource[] resources) throws IOException, ParseException, OCVSException
    {
    }




    /**
     * Allows subclasses to perform actions after request has been
     * successfully executed.
     */
    protected void sessionFinished(OCVSSession session, Map options, OCVSResource[] resources) throws IOException, ParseException, OCVSException
    {
    }




    /**
     * Throws an unchecked IllegalArgumentException, not OCVSClientException, for a null or
     * nonexistent directory.
     */
    private void verifyWorkingDirectory(File workDir)
    {
        if ((workDir == null) || !workDir.exists())
            throw new IllegalArgumentException("could not get working directory");
    }




    private void initializeCompressionLevel(OCVSSession session, Map options) throws OCVSClientException
    {
        String value = (String)options.get(OPTION_USE_COMPRESSION);
        // No upper bound is applied while parsing, so the range check below catches both too-large
        // and non-numeric values. For example, "12" parses to 12 and is rejected, and "abc" or a
        // missing value gives -1 and is rejected too.
        int compressionLevel = parseCardinalValue(value, Integer.MAX_VALUE);
        if ((compressionLevel < 0) || (compressionLevel > 9)) {
            throw new OCVSClientException(MessageFormat.format("gzip compression level must be between {0} and {1}", new Object[] { Integer.toString(0), Integer.toString(9) }));
        }
        session.setCompressionLevel(compressionLevel);
    }




    private OCVSResource createResource(File dir, String path) throws OCVSClientException
    {
        // Absolute paths go to verifyAbsolutePathArgument, which throws unless overridden.
        // Relative paths are resolved against dir when one is given.
        File file = new File(path);
        if (file.isAbsolute())
            verifyAbsolutePathArgument(path);
        if (!file.isAbsolute() && (dir != null))
            file = new File(dir, file.getPath());
        // The local path keeps the argument as typed, with only the separators changed; for
        // example, "src\a.txt" on Windows becomes "src/a.txt".
        String localPath = path.replace(File.separatorChar, '/');
        return OCVSResource.createResource(file, localPath);
    }




    private OCVSConnection createForkConnection(OCVSRoot root) throws IOException
    {
        OCVSForkConnection connection = new OCVSForkConnection();
        // Applies CVS_SERVER when it is set.
        initializeServerConnection(connection);
        return connection;
    }




    private OCVSConnection createPServerConnection(OCVSPServerRoot root) throws IOException, OCVSClientException
    {
        OCVSPServerConnection connection = new OCVSPServerConnection(root.getHostName());
        int maxPort = 65535;
        String clientPortKey = "CVS_CLIENT_PORT";

        // Set port from root data, CVS_CLIENT_PORT environment, or default value.
        int port = -1;
        // A port in the root takes precedence. CVS_CLIENT_PORT is read only when the root has
        // none.
        if (root.getPort() != null)
            port = parseCardinalValue(root.getPort(), maxPort);
        if ((root.getPort() == null) && (_envp != null) && _envp.containsKey(clientPortKey)) {
            port = parseCardinalValue((String)_envp.get(clientPortKey), maxPort);
            // An unusable CVS_CLIENT_PORT is an error; for example, "70000" and "abc" both parse
            // to -1.
            if (port < 0)
                throw new OCVSClientException(MessageFormat.format("{0} must be a positive number less than {1}!", clientPortKey, String.valueOf(maxPort)));
        }
        // A port is set only if one parsed to 0..65535; otherwise the connection keeps its own
        // default.
        if (port >= 0)
            connection.setPort(port);

        // Set proxy data from root data or default value.
        int proxyPort = -1;
        if (root.getProxy() != null)
            connection.setProxy(root.getProxy());
        if (root.getProxyPort() != null)
            proxyPort = parseCardinalValue(root.getProxyPort(), maxPort);
        // The proxy port follows the same rule: it is left unset when missing or unparseable.
        if (proxyPort >= 0)
            connection.setProxyPort(proxyPort);

        return connection;
    }




    /**
     * Returns s as an int when it is within 0..max, and -1 otherwise, including for non-numeric or
     * null input. With max 65535, "2401" gives 2401 and "65536" gives -1.
     */
    private int parseCardinalValue(String s, int max)
    {
        try {
            int i = Integer.parseInt(s);
            if ((i < 0) || (i > max)) {
                return -1;
            }
            return i;
        }
        catch (NumberFormatException nfe) {
            return -1;
        }
    }




    /**
     * Creates a connection for an <tt>:ext:</tt> root, using
     * <tt>CVS_RSH</tt> as the remote shell when set.
     */
    private OCVSConnection createExtConnection(OCVSRoot root) throws IOException
    {
        OCVSExtConnection connection = new OCVSExtConnection(root.getHostName(), root.getUserName());
        initializeServerConnection(connection);
        if (_envp != null) {
            String rsh = (String)_envp.get("CVS_RSH");
            // CVS_RSH replaces the connection's remote shell only when present.
            if (rsh != null)
                connection.setRemoteShell(rsh);
        }
        return connection;
    }




    /**
     * Creates a connection for an SSH2 root.
     */
    private OCVSConnection createSsh2Connection(OCVSSsh2Root root, OCVSProcessIO procIO) throws IOException
    {
        // The prompt identity has the form "user/host".
        OCVSUserInfo userInfo = new OCVSUserInfo(root.getUserName()+'/'+root.getHostName(), procIO);
        OCVSSsh2Connection connection = new OCVSSsh2Connection(root.getUserName(), root.getHostName(), userInfo);
        initializeServerConnection(connection);
        // Without a key, no passphrase is asked for.
        if (root.getKey() != null)
            connection.setKey(root.getKey());
        else 
            userInfo.setNoPassphrase(true);

        // Set proxy data from root data or default value.
        int maxPort = 65535;
        int port = -1;
        if (root.getProxy() != null)
            connection.setProxy(root.getProxy());
        // The proxy port follows the same 0..65535 rule as for pserver roots.
        if (root.getProxyPort() != null)
            port = parseCardinalValue(root.getProxyPort(), maxPort);
        if (port >= 0)
            connection.setProxyPort(port);

        return connection;
    }




    /**
     * CVS_SERVER is set only on fork and SSH2 connections; other connection types are left
     * unchanged.
     */
    private void initializeServerConnection(OCVSConnection connection)
    {
        String server = null;
        if (_envp != null)
            server = (String)_envp.get("CVS_SERVER");
        if (server == null)
            return;

        if (connection instanceof OCVSForkConnection)
            ((OCVSForkConnection)connection).setServer(server);
        if (connection instanceof OCVSSsh2Connection)
            ((OCVSSsh2Connection)connection).setServer(server);
    }




    private String[] extractFileArguments(String[] arguments, int fileArgumentIndex)
    {
        // Requires 0 <= fileArgumentIndex <= arguments.length. An index equal to the length gives
        // an empty array; a larger one throws NegativeArraySizeException.
        String[] fileArguments = new String[arguments.length-fileArgumentIndex];
        System.arraycopy(arguments, fileArgumentIndex, fileArguments, 0, fileArguments.length);
        return fileArguments;
    }




    private void authenticateUser(OCVSConnection connection, OCVSRoot root, boolean verifyOnly) throws IOException, OCVSException
    {
        // Only pserver roots authenticate here; other access methods return at once.
        if (!root.isAccessPServer())
            return;

        // The password is looked up by the full root specification.
        String password = constructPassFile().getPassword(root.getRootSpec());
        authenticateUserForPServer((OCVSPServerConnection)connection, root, verifyOnly, password);
    }




    /**
     * Sends the global options from the <tt>Map</tt> to the connection.
     * @param session The open client session.
     * @param options Map containing <tt>OCVSOption</tt> and argument for the
     *      command options.
     * @throws IOException If an error occurs while performing the operation.
     */
    private void sendGlobalOptions(OCVSSession session, Map options) throws IOException
    {
        // Every key must be an OCVSOption. Only global options are sent, in the map's iteration
        // order, and their values are ignored.
        Iterator itr = options.keySet().iterator();
        while (itr.hasNext()) {
            OCVSOption option = (OCVSOption)itr.next();
            if (option.getType() != OCVSOption.T_GLOBAL)
                continue;
            session.sendGlobalOption(option.getOptionId());
        }
    }




    /**
     * Sends the local options from the <tt>Map</tt> to the connection.
     * @param session The open client session.
     * @param options Map containing <tt>OCVSOption</tt> and argument for the
     *      command options.
     * @throws IOException If an error occurs while performing the operation.
     */
    private void sendLocalOptions(OCVSSession session, Map options) throws IOException
    {
        // Local options are sent as arguments: the option id first, then its value if there is
        // one.
        Iterator itr = options.keySet().iterator();
        while (itr.hasNext()) {
            OCVSOption option = (OCVSOption)itr.next();
            if (option.getType() != OCVSOption.T_LOCAL)
                continue;
            session.sendArgument(option.getOptionId());
            // Optional argument
            Object argument = options.get(option);
            // A String or byte[] value follows the id, and null means a bare flag. Commit's -m may
            // hold either a String or the bytes of a log file. Any other value type throws.
            if (argument instanceof String)
                session.sendArgument((String)argument);
            else if (argument instanceof byte[])
                session.sendArgument((byte[])argument);
            else if (argument != null)
                throw new IllegalStateException();
        }
    }




    private void sendArguments(OCVSSession session, String[] arguments, int fileArgumentIndex) throws IOException, OCVSClientException
    {
        // -1 means there are no file arguments, so all arguments are sent here. Otherwise only
        // those before the index are sent, since the rest go out as resource paths.
        if (fileArgumentIndex < 0)
            fileArgumentIndex = arguments.length;
        for (int i = 0; i < fileArgumentIndex; i++) {
            session.sendArgument(arguments[i]);
        }
    }




    private void sendResourceState(OCVSSession session, Map options, OCVSResource[] resources) throws IOException, ParseException, OCVSClientException
    {
        // Visit resources to see if we should send files.
        OCVSFileStateVisitor visitor = createResourceVisitor();
        initializeResourceVisitor(visitor, options);
        // State for every resource is sent before the file arguments.
        visitor.visit(session, resources);
    }




    private void sendWorkingDirectory(OCVSSession session) throws IOException
    {
        OCVSDirectory dir = new OCVSDirectory(session.getWorkingDirectory());
        // The working directory is sent with an empty local path and its remote path under the
        // repository.
        String remotePath = dir.constructRemotePath(session.getRoot().getRepository());
        session.sendDirectory("", remotePath);
    }
}
