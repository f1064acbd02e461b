package miridex.kvizkerek.util;

/**
 * Small text pieces shared by the result lists.
 */
public class TextUtil {

    private static final String[] MEDALS = {"\uD83E\uDD47 ", "\uD83E\uDD48 ", "\uD83E\uDD49 "};

    /**
     * A gold, silver or bronze medal and a space for the first three places (rankIndex 0-2),
     * otherwise an empty string.
     */
    public static String getMedalText(int rankIndex) {
        // Negative ranks and ranks past the third get no medal; rank 3 returns an empty string.
        if (rankIndex >= 0 && rankIndex < MEDALS.length) {
            return MEDALS[rankIndex];
        }
        return "";
    }
}
