package miridex.kvizkerek.data.task;

/**
 * The question categories of every language, six per language. A language uses the contiguous
 * range values()[categoryStartIndex, categoryStartIndex + categoryCount) of its resources, and
 * saved games store the ordinal, so new constants go to the end.
 */
public enum Category {
    /**
     * Saved games store the ordinal, and WheelData reads start plus index. Each language's six
     * constants must therefore stay together.
     */
    HISTORY_EN("History", "history_en"),
    GEOGRAPHY_EN("Geography", "geography_en"),
    SCIENCE_EN("Science", "science_en"),
    SPORT_EN("Sport", "sport_en"),
    ART_EN("Art", "art_en"),
    ENTERTAINMENT_EN("Entertainment", "entertainment_en"),

    /**
     * German range: ordinals 6 to 11.
     */
    HISTORY_DE("Geschichte", "history_de"),
    GEOGRAPHY_DE("Geografie", "geography_de"),
    SCIENCE_DE("Wissenschaft", "science_de"),
    SPORT_DE("Sport", "sport_de"),
    ART_DE("Kunst", "art_de"),
    ENTERTAINMENT_DE("Unterhaltung", "entertainment_de"),

    /**
     * Hungarian range: ordinals 12 to 17.
     */
    HISTORY_HU("Történelem", "history_hu"),
    GEOGRAPHY_HU("Földrajz", "geography_hu"),
    SCIENCE_HU("Tudomány", "science_hu"),
    SPORT_HU("Sport", "sport_hu"),
    ART_HU("Művészet", "art_hu"),
    ENTERTAINMENT_HU("Szórakozás", "entertainment_hu");

    private final String shownName;
    /**
     * Table uses this name as the table name in the query, so it must match a table in the copied
     * database.
     */
    private final String dbMainName;

    Category(String shownName, String dbMainName) {
        this.shownName = shownName;
        this.dbMainName = dbMainName;
    }

    /**
     * The name shown to the player, in the category's language.
     */
    public String getShownName() {
        return shownName;
    }

    /**
     * The name of the category's question table; also the key of its question order.
     */
    public String getDbMainName() {
        return dbMainName;
    }
}
