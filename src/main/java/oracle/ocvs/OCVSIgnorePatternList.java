package oracle.ocvs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;

/**
 * List of pattern extensions the CVS client can access when determining
 * if a file should be ignored or not.
 */
class OCVSIgnorePatternList
{
    /**
     * Default pattern list implementation.
     */
    OCVSIgnorePatternList()
    {
    }

    /**
     * Creates a pattern list from a whitespace-separated pattern specification.
     */
    OCVSIgnorePatternList(String patternListSpec)
    {
        // The spec is split on whitespace only, so a pattern cannot contain a space. An empty or
        // blank spec gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(patternListSpec);
        while (tokenizer.hasMoreTokens()) {
            _ignoreList.add(tokenizer.nextToken());
        }
    }

    /**
     * Loads the .cvsignore in the given directory, if it can.
     */
    static final OCVSIgnorePatternList load(
        File directoryFile)
        throws IOException
    {
        File cvsignoreFile = new File(directoryFile, FILENAME);

        // A missing .cvsignore, or a directory with that name, yields an empty list rather than an
        // error.
        if (cvsignoreFile.exists() && (!cvsignoreFile.isDirectory())) {
            BufferedReader in = new BufferedReader (new FileReader(cvsignoreFile));
			try {
                String line;
                StringBuilder fileBuffer = new StringBuilder();

                // Lines are joined with newlines and then split on whitespace, so several patterns
                // may share one line.
                while((line = in.readLine()) != null) {
                    fileBuffer.append(line);
                    fileBuffer.append('\n');
                }
                return new OCVSIgnorePatternList(fileBuffer.toString());
            }
            finally {
                // The reader is closed even when reading fails.
                in.close();
            }
        }
        return new OCVSIgnorePatternList();
    }

    /**
     * Returns a new list holding the patterns of this list and of another one.
     */
    final OCVSIgnorePatternList union(
        OCVSIgnorePatternList other)
    {
        // Neither list is changed. Duplicates are kept, which does not affect accept().
        OCVSIgnorePatternList union = new OCVSIgnorePatternList();
        union._ignoreList.addAll(_ignoreList);
        union._ignoreList.addAll(other._ignoreList);
        return union;
    }

    /**
     * Returns true if any pattern matches the file name.
     */
    final boolean accept(
        File file)
        throws IOException
    {
        Iterator itr = _ignoreList.iterator();
        while (itr.hasNext()) {
            String ignorePattern = (String)itr.next();
            // Only the file name is matched, never the path. A true result means the file is to be
            // ignored.
            if (matchesRegEx(file.getName(), createRegExFromWildcard(ignorePattern))) {
                return true;
            }
        }
        return false;
    }

    final private boolean matchesRegEx(
        String name, String regex)
    {
        try {
            // String.matches must match the whole name. A pattern that does not compile counts as
            // no match.
            return name.matches(regex);
        }
        catch (PatternSyntaxException pse) {
            // The exception's ignored.
            return false;
        }
    }

    final private String createRegExFromWildcard(
        String wildcard)
    {
        StringBuilder patternBuffer = new StringBuilder();

        // Every character other than '*' and '?' is quoted as a literal. For example "*.o" becomes
        // \Q\E.*\Q.o\E, which matches "a.o" but not "a.obj". A '?' stands for exactly one
        // character.
        patternBuffer.append("\\Q");
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*') {
                patternBuffer.append("\\E");
                patternBuffer.append(".*");
                patternBuffer.append("\\Q");
            } else if (c == '?') {
                patternBuffer.append("\\E");
                patternBuffer.append(".");
                patternBuffer.append("\\Q");
            } else {
                patternBuffer.append(c);
            }
        }
        patternBuffer.append("\\E");

        return patternBuffer.toString();
    }

    /**
     * Holds list of ignore patterns that may include wildcards.
     */
    private final ArrayList<String> _ignoreList = new ArrayList<String>();

    /**
     * File containing all of the ignore patterns for a given directory.
     */
    private static final String FILENAME = ".cvsignore";
}
