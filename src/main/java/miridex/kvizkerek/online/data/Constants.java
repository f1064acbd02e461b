/*
 * Shared keys and values for the online part: database child names such as the leaderboard's
 * points, name and timestamp keys, plus fixed time spans in milliseconds.
 */
package miridex.kvizkerek.online.data;

public abstract class Constants {
    public static final String DELIMITER = "a";
    public static final String EMPTY_PLACE = "EMPTY";
    public static final String READY = "ready";
    public static final String USER_NICKNAME = "user_online_nickname";
    public static final String ONLINE_PLAYER_ID = "id";
    public static final String ONLINE_PLAYER_NAME = "name";
    public static final String WEEKLY_RESULTS = "weeklyResults";
    public static final String LEADERBOARD_PLAYER_NAME = "n";
    public static final String LEADERBOARD_PLAYER_POINTS = "p";
    public static final String PUBLIC_ROOM = "public";
    public static final String PLAYER_IDS = "player_ids";
    public static final String PLAYER_NAMES = "player_names";
    public static final String ROOM_ID = "room_id";
    public static final String TIMESTAMP = "timestamp";
    /**
     * Two hours: 1000 * 60 * 60 * 2 = 7,200,000 ms, which fits in an int.
     */
    public static final int TWO_HOURS_MILLIS = 1000 * 60 * 60 * 2;
    public static final String WAITING_ROOM_CODE = "code";
    public static final String WAITING_ROOM_PLACES = "places";

    /**
     * One week, 604,800,000 ms, computed as a long; LeaderboardHandler drops entries whose
     * timestamp is older than now minus this.
     */
    public static final long ONE_WEEK_MILLIS = 1000L * 60*60*24*7;
}
