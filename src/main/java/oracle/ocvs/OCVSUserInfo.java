/*
 * Answers the questions that JSch asks during an SSH 2 connect. Each question goes through the
 * process's prompter, prefixed with the identity. A null answer or an IOException becomes false,
 * which declines the request. Answers are kept so that JSch can read them back through getPassword
 * and getPassphrase.
 */
package oracle.ocvs;

import com.jcraft.jsch.UserInfo;

import java.io.IOException;

/**
 * Answers the questions of an SSH 2 session (host key, password,
 * passphrase) through the process's prompter.
 */
public class OCVSUserInfo implements UserInfo
{
  /** "user/host", shown in each prompt. */
  private final String _identity;
  private final OCVSProcessIO _processIO;
  /**
   * When set, passphrase requests are declined without prompting.
   */
  private boolean _noPassphrase;
  private String _password;
  private String _passphrase;

  public OCVSUserInfo(String identity, OCVSProcessIO processIO)
  {
    _identity = identity;
    _processIO = processIO;
  }

  /** With no key file there is no passphrase to ask for. */
  public void setNoPassphrase(boolean noPassphrase)
  {
    _noPassphrase = noPassphrase;
  }

  public String getPassword()
  {
    return _password;
  }

  public String getPassphrase()
  {
    return _passphrase;
  }

  public boolean promptPassword(String message)
  {
    try {
      // The stored password is null after a failed or cancelled prompt, and the return value
      // reports whether one was given.
      _password = _processIO.getPrompter().promptSsh2Password(_identity + ": " + message);
    } catch (IOException ioe) {
      _password = null;
    }
    return _password != null;
  }

  public boolean promptPassphrase(String message)
  {
    // Returning false tells JSch that no passphrase is given, and the user is not asked.
    if (_noPassphrase) {
      return false;
    }
    try {
      _passphrase = _processIO.getPrompter().promptSsh2Passphrase(_identity + ": " + message);
    } catch (IOException ioe) {
      _passphrase = null;
    }
    return _passphrase != null;
  }

  public boolean promptYesNo(String message)
  {
    try {
      return _processIO.getPrompter().promptSsh2YesNo(_identity + ": " + message);
    } catch (IOException ioe) {
      // A prompt that fails counts as "no", so the host key or other question is refused.
      return false;
    }
  }

  public void showMessage(String message)
  {
    _processIO._out.println(message);
  }
}
