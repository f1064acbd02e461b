/*
 * Immutable pair of a player's display name and id, the unit a Room's slots hold.
 */
package miridex.kvizkerek.online.data;

public class OnlinePlayer {
    public final String name;
    public final String id;

    public OnlinePlayer(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
