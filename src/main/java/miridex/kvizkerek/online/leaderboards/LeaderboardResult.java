package miridex.kvizkerek.online.leaderboards;

/**
 * One row of the top list, holding points after sign restoration.
 */
public class LeaderboardResult {
    public final String name;
    public final int points;

    public LeaderboardResult(String name, int points) {
        this.name = name;
        this.points = points;
    }
}
