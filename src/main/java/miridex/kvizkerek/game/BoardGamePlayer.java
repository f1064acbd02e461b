/*
 * Holds one player's name and banked game total; the total changes only through
 * incrementGamePoints, and the two-argument constructor restores a saved total.
 */
package miridex.kvizkerek.game;

public class BoardGamePlayer {
    private int gamePoints;
    private String name;

    public BoardGamePlayer(String name) {
        this.name = name;
        this.gamePoints = 0;
    }

    public BoardGamePlayer(String name, int gamePoints) {
        this.name = name;
        this.gamePoints = gamePoints;
    }

    public void incrementGamePoints(int points) {
        gamePoints += points;
    }

    public String getName() {
        return name;
    }

    public int getGamePoints() {
        return gamePoints;
    }
}
