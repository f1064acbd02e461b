/*
 * Holds one entry of the results table: a name and the points it scored, both fixed once built.
 */
package miridex.kvizkerek.results;

public class Result {

    final public String name;
    final public int points;

    public Result(String name, int points) {
        this.name = name;
        this.points = points;
    }
}
