package oracle.ocvs;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores the connection information to a CVS repository, as parsed from a
 * root specification such as <code>:ext:user@host:/cvsroot</code>.
 */
public class OCVSRoot
{
  /** Method, method options and the rest, e.g. ":pserver;proxy=p:user@host/repo". */
  private static final Pattern ROOT_PATTERN = Pattern.compile(":([a-z0-9]+)((?:;[a-z]+=[^;:]*)*):(.*)");
  /** [user@]host:/repo, for ext and ssh2. */
  private static final Pattern HOST_PATTERN = Pattern.compile("(?:(.+)@)?([^@:/]+):(/.*)");
  /** [user@]host[:[port]]/repo, for pserver. */
  private static final Pattern PSERVER_PATTERN = Pattern.compile("(?:(.+)@)?([^@:/]+)(?::(\\d*))?(/.*)");

  private final String _rootSpec;
  private final String _method;
  private final String _userName;
  private final String _hostName;
  private final String _repository;

  public OCVSRoot(String rootSpec, String method, String userName, String hostName, String repository)
  {
    _rootSpec = rootSpec;
    _method = method;
    _userName = userName;
    _hostName = hostName;
    _repository = repository;
  }

  /** The specification as given; CVS/Root and .cvspass are keyed by it. */
  public String getRootSpec()
  {
    return _rootSpec;
  }

  public String getUserName()
  {
    return _userName;
  }

  /** The server's host name, or null for the fork method. */
  public String getHostName()
  {
    return _hostName;
  }

  public String getRepository()
  {
    return _repository;
  }

  public boolean isAccessFork()
  {
    return _method.equals("fork");
  }

  public boolean isAccessPServer()
  {
    return _method.equals("pserver");
  }

  public boolean isAccessExt()
  {
    return _method.equals("ext");
  }

  public boolean isAccessSsh2()
  {
    return _method.equals("ssh2");
  }

  /**
   * Parses <code>:fork:/repo</code>, <code>:ext:[user@]host:/repo</code>,
   * <code>:pserver[;proxy=H][;proxyport=P]:[user@]host[:[port]]/repo</code> and
   * <code>:ssh2[;key=FILE][;proxy=H][;proxyport=P]:[user@]host:/repo</code>. A root without a user
   * name takes the <code>user.name</code> property.
   * @throws ParseException If the specification has none of these forms.
   */
  public static OCVSRoot parseRootSpec(String rootSpec) throws ParseException
  {
    Matcher matcher = ROOT_PATTERN.matcher(rootSpec);
    if (!matcher.matches()) {
      throw createParseException(rootSpec);
    }
    String method = matcher.group(1);
    String rest = matcher.group(3);
    // Method options: pserver takes proxy and proxyport, ssh2 also key; others take none.
    String allowed = method.equals("pserver") ? " proxy proxyport " : method.equals("ssh2") ? " key proxy proxyport " : " ";
    Map options = new HashMap();
    String[] optionSpecs = matcher.group(2).split(";");
    for (int i = 1; i < optionSpecs.length; i++) {
      int j = optionSpecs[i].indexOf('=');
      if (allowed.indexOf(" " + optionSpecs[i].substring(0, j) + " ") < 0) {
        throw createParseException(rootSpec);
      }
      options.put(optionSpecs[i].substring(0, j), optionSpecs[i].substring(j + 1));
    }

    if (method.equals("fork") && rest.startsWith("/")) {
      return new OCVSRoot(rootSpec, method, System.getProperty("user.name"), null, trimRepository(rest));
    }
    if (method.equals("pserver")) {
      Matcher m = PSERVER_PATTERN.matcher(rest);
      if (m.matches()) {
        String port = ((m.group(3) != null) && (m.group(3).length() > 0)) ? m.group(3) : null;
        return new OCVSPServerRoot(rootSpec, userName(m.group(1)), m.group(2), port, trimRepository(m.group(4)),
                                   (String)options.get("proxy"), (String)options.get("proxyport"));
      }
    }
    if (method.equals("ext") || method.equals("ssh2")) {
      Matcher m = HOST_PATTERN.matcher(rest);
      if (m.matches() && method.equals("ext")) {
        return new OCVSRoot(rootSpec, method, userName(m.group(1)), m.group(2), trimRepository(m.group(3)));
      }
      if (m.matches()) {
        return new OCVSSsh2Root(rootSpec, userName(m.group(1)), m.group(2), trimRepository(m.group(3)),
                                (String)options.get("key"), (String)options.get("proxy"), (String)options.get("proxyport"));
      }
    }
    throw createParseException(rootSpec);
  }

  private static String userName(String userName)
  {
    return (userName != null) ? userName : System.getProperty("user.name");
  }

  /** Drops trailing slashes, so that "/repo/" and "/repo" name the same repository. */
  private static String trimRepository(String repository)
  {
    while ((repository.length() > 1) && repository.endsWith("/")) {
      repository = repository.substring(0, repository.length() - 1);
    }
    return repository;
  }

  private static ParseException createParseException(String rootSpec)
  {
    return new ParseException(MessageFormat.format("bad CVSROOT: `{0}''", rootSpec), 0);
  }
}
