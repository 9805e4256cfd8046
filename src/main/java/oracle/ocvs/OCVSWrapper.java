/*
 * Parses a wrapper spec that pairs a filename wildcard with a keyword-expansion value, and tests
 * filenames against that wildcard. parseWrapperSpec builds instances, and matches converts the
 * wildcard to an anchored regular expression on first use and caches it.
 */
package oracle.ocvs;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OCVSWrapper {
    private final static Pattern _quotePattern = Pattern.compile("^'(.*)'$");
    final static int OPTION_EXPANSION_MODE = 0;
    private final String _wildcard;
    private final int _option;
    private final String _value;
    /**
     * Null until the first call to matches, which compiles it once.
     */
    private Pattern _pattern;

    OCVSWrapper(String wildcard, int option, String value) {
        this._wildcard = wildcard;
        this._option = option;
        this._value = value;
    }

    /**
     * The spec is "wildcard -k value", split at each single whitespace character. For example,
     * "*.gif -k 'b'" gives wildcard "*.gif", option OPTION_EXPANSION_MODE and value b. Tokens
     * after the third are ignored.
     */
    static final OCVSWrapper parseWrapperSpec(String wrapperSpec) throws ParseException {
        String[] result = wrapperSpec.split("\\s");
        if (result.length < 3) {
            throw new ParseException(wrapperSpec, -1);
        }
        String wildcard = result[0];
        int option = -1;
        String value = result[2];
        if (result[1].equals("-k")) {
            option = OPTION_EXPANSION_MODE;
        }
        // Any flag other than -k leaves option at -1 and is rejected.
        if (option == -1) {
            throw new ParseException(wrapperSpec, -1);
        }
        Matcher matcher = _quotePattern.matcher(value);
        if (matcher.matches()) {
            value = matcher.group(1);
        }
        return new OCVSWrapper(wildcard, option, value);
    }

    public String getWildcard() {
        return this._wildcard;
    }

    public int getOption() {
        return this._option;
    }

    public String getValue() {
        return this._value;
    }

    public boolean matches(String filename) {
        // Later calls reuse the compiled pattern.
        if (this._pattern == null) {
            this._pattern = Pattern.compile(wildcard2Regexp(this._wildcard));
        }
        return this._pattern.matcher(filename).matches();
    }

    private String wildcard2Regexp(String wildcard) {
        // For example, "*.gif" becomes "^.*\.gif$", so the dot matches only a literal dot.
        StringBuilder regexp = new StringBuilder("^");
        char[] chars = wildcard.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            char c = chars[i];
            // Letters and digits are copied as they are. Every other character except backslash,
            // '*' and '?' is escaped below, so regex metacharacters match themselves.
            if (Character.isLetterOrDigit(c)) {
                regexp.append(c);
            } else if (c == '\\') {
                // A backslash keeps the next character literal, so "\*" becomes "\*" and matches
                // only a star.
                regexp.append('\\');
                if (++i < n) {
                    regexp.append(chars[i]);
                }
            } else if (c == '*' || c == '?') {
                // '*' stands for any run of characters, '?' for exactly one.
                regexp.append(c == '*' ? ".*" : ".");
            } else {
                regexp.append('\\').append(c);
            }
        }
        regexp.append("$");
        return regexp.toString();
    }
}
