package oracle.ocvs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading and writing of the administrative and data files.
 */
public final class OCVSFileUtil
{
  /** True where the platform ends text lines with CR LF. */
  public static final boolean IS_CRLF_PLATFORM = System.lineSeparator().equals("\r\n");

  private OCVSFileUtil()
  {
  }

  /**
   * Returns the lines of the file without their terminators, or null when the file does not exist.
   */
  public static String[] readFileLines(File file) throws IOException
  {
    if (!file.isFile()) {
      return null;
    }
    List<String> lines = new ArrayList<String>();
    BufferedReader in = new BufferedReader(new FileReader(file));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        lines.add(line);
      }
    } finally {
      in.close();
    }
    return lines.toArray(new String[0]);
  }

  /**
   * Replaces the file with the given lines, each ended by the platform's line separator.
   */
  public static void writeFileLines(File file, String[] lines) throws IOException
  {
    PrintWriter out = new PrintWriter(new FileWriter(file));
    for (int i = 0; i < lines.length; i++) {
      out.println(lines[i]);
    }
    out.close();
    if (out.checkError()) {
      throw new IOException("cannot write " + file.getPath());
    }
  }

  public static byte[] readFileBytes(File file) throws IOException
  {
    return Files.readAllBytes(file.toPath());
  }
}
