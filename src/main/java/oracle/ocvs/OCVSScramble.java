/*
 * Scrambles a pserver password with one static method over a constant table; the private
 * constructor keeps the class from being instantiated.
 */
package oracle.ocvs;

/**
 * The pserver password scrambling: 'A', then each character through the
 * protocol's fixed table (cvsclient, "Password scrambling algorithm").
 * Characters outside the table stand for themselves.
 */
public final class OCVSScramble
{
    /**
     * Indexed by character code and holding 128 entries, so only codes 0 to 127 are looked up.
     */
    private static final int[] SHIFTS = {
          0,   1,   2,   3,   4,   5,   6,   7,   8,   9,  10,  11,  12,  13,  14,  15,
         16,  17,  18,  19,  20,  21,  22,  23,  24,  25,  26,  27,  28,  29,  30,  31,
         32, 120,  53,  35,  36, 109,  72, 108,  70,  64,  76,  67, 116,  74,  68,  87,
        111,  52,  75, 119,  49,  34,  82,  81,  95,  65, 112,  86, 118, 110, 122, 105,
         64,  57,  83,  43,  46, 102,  40,  89,  38, 103,  45,  50,  42, 123,  91,  35,
        125,  55,  54,  66, 124, 126,  59,  47,  92,  71, 115,  91,  92,  93,  94,  56,
         96, 121, 117, 104, 101, 100,  69,  73,  99,  63,  94,  93,  39,  37,  61,  48,
         58, 113,  32,  90,  44,  98,  60,  51,  33,  97,  62, 123, 124, 125, 126, 127,
    };

    private OCVSScramble()
    {
    }

    public static String scramble(String password)
    {
        StringBuilder scrambled = new StringBuilder("A");
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // The bound check keeps codes 128 and above from indexing past the table; the result
            // is always one character longer than the password.
            scrambled.append((c < SHIFTS.length) ? (char)SHIFTS[c] : c);
        }
        return scrambled.toString();
    }
}
