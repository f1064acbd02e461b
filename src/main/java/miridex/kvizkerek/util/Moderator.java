/*
 * Masks listed offensive substrings in text with "***". removeUglyWords checks the lowercased
 * input against each word and passes the matching words to replaceString, which replaces every
 * match regardless of case. Because matching is by substring, longer words containing a listed
 * word are masked too. Null or empty input returns an empty string.
 */
package miridex.kvizkerek.util;

public class Moderator {

    public static final String[] UGLY_WORDS = {"anyád", "bazd", "basz", "fasz", "kurva", "csicska", "fos",
            "bazmeg", "szar", "picsa", "pina", "pöcs", "buzi", "cigány", "nigger", "csöcs", "punci", "puna", "valag",
            "fityma", "fütyi", "geci", "genyó", "genya", "fallosz", "ringyó", "strici", "ribanc", "ürülék",
            "köcsög", "kuki", "kretén", "koton", "okád", "hugy",
            "lotyó", "nagyfarkú", "nuna", "nunci", "ondó", "okádék", "koton", "pénisz", "pisál",
            "pisis", "pénisz", "prostituált", "prosti", "pornó", "puki", "pusztulat", "segg",
            "rühes", "rusnya", "sperma", "surmó", "suttyó", "sutyerák", "szop", "takony",
            "trágya", "turha", "végbél", "vagina", "vizelet", "xar"};


    public static String removeUglyWords(final String source) {
        if (source == null || source.equals("")) {
            return "";
        }
        // This test uses default-locale lowercasing, while the replacement uses a Unicode
        // case-insensitive regex.
        String sourceLowercase = source.toLowerCase();
        // Each replacement works on the previous result, so several different words are masked in
        // one pass. A duplicate list entry finds nothing left to replace.
        String result = source;
        for (String uglyWord : UGLY_WORDS) {
            if (sourceLowercase.contains(uglyWord)) {
                result = replaceString(result, uglyWord);
            }
        }
        return result;
    }

    public static String replaceString(final String source, String word) {
        // case-insensitive also for accented letters
        return source.replaceAll("(?iu)" + word, "***");
    }
}
