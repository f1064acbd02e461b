package miridex.kvizkerek.data;

/**
 * The two offline game modes; each has its own activity and its own saved game.
 */
public enum GameType {
    /**
     * Each constant pairs with one saved game name in LocalizedGameData.
     */
    single,
    board
}
