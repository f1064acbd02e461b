/*
 * Phases an online game client moves through, from before start to end.
 */
package miridex.kvizkerek.online_game.data;

public enum  OnlineGameState {
    BEFORE_START,
    WAITING_FOR_ROUND_START,
    SPINNING,
    DOING_TASK,
    TASK_READY,
    WAITING_FOR_NEXT_TASK,
    GAME_ENDED
}
