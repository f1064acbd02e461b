package miridex.kvizkerek.online.leaderboards;

import java.util.ArrayList;

/**
 * Receives the loaded top list; userResult and userRank are null when the user has no entry.
 */
public interface LeaderboardResultListener {
    void onLeaderboardResultReady(ArrayList<LeaderboardResult> topPlayers, Integer userResult, Integer userRank, String userName);
}
