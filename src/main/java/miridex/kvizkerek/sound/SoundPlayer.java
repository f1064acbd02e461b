/*
 * Implemented by components that trigger sound effects by SoundType.
 */
package miridex.kvizkerek.sound;

public interface SoundPlayer {
    void playSound(SoundManager.SoundType sound);
}
