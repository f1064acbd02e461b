/*
 * One player's name, id and running score, copied from an OnlinePlayer with points starting at 0
 * and raised through incrementPoints.
 */
package miridex.kvizkerek.online_game.data;

import miridex.kvizkerek.online.data.OnlinePlayer;

public class OnlineGamePlayer {

    public final String name;
    public final String id;
    public int points;

    public OnlineGamePlayer(OnlinePlayer player) {
        this.name = player.name;
        this.id = player.id;
        this.points = 0;
    }

    public void incrementPoints(int amount) {
        this.points+=amount;
    }

}
