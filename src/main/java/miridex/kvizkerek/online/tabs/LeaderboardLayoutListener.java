package miridex.kvizkerek.online.tabs;

import miridex.kvizkerek.online.leaderboards.LeaderboardType;

/**
 * Told when the user switches the board type so a new load can start.
 */
public interface LeaderboardLayoutListener {

    void onChosenLeaderboardTypeChanged(final LeaderboardType leaderboardType);
}
