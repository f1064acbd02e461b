/*
 * Holds a room's code and an array of player slots, and turns them into parallel id and name
 * arrays, single code digits, or the slot index of a given player id.
 */
package miridex.kvizkerek.online.data;

public class Room {
    /**
     * Negative value returned by indexOfPlayerWithId when no slot matches.
     */
    public static final int PLAYER_NOT_IN_THIS_ROOM = -2;

    public OnlinePlayer[] players;
    public final String code;

    public Room(final OnlinePlayer[] players, final String code) {
        this.players = players;
        this.code = code;
    }

    /**
     * Result index i matches slot i; every slot must be non-null here, unlike in
     * indexOfPlayerWithId.
     */
    public String[] getPlayerIdsArray(){
        final String[] result = new String[players.length];

        for(int i = 0; i < players.length; i++){
            result[i] = players[i].id;
        }

        return result;
    }

    public String[] getPlayerNamesArray(){
        final String[] result = new String[players.length];

        for(int i = 0; i < players.length; i++){
            result[i] = players[i].name;
        }

        return result;
    }

    /**
     * Parses the one character at position digit, e.g. code 4071 with digit 2 gives 7; a non-digit
     * character or an index past the code throws.
     */
    public int getCodeDigit(final int digit){
        return Integer.parseInt(code.substring(digit, digit+1));
    }

    public int indexOfPlayerWithId(final String id){
        for(int i = 0; i < players.length; i++){
            final OnlinePlayer player = players[i];

            // Null slots are skipped and the first matching slot wins.
            if(player != null && player.id.equals(id)){
                return i;
            }
        }

        return PLAYER_NOT_IN_THIS_ROOM;
    }
}
