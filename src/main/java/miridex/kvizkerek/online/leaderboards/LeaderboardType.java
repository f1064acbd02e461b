package miridex.kvizkerek.online.leaderboards;

/**
 * Selects the all-time or the weekly board.
 */
public enum LeaderboardType {
    ALLTIME, WEEKLY
}
