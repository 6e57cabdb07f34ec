/*
 * Keeps one Player at a time: loadSound closes the previous one, then creates, realizes and
 * prefetches a new one from a resource so play can start it without delay. Both return -1 on
 * success and 0 on failure; play also gives 0 before any load.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static Player player;

    static {
        SoundPlayer.player = null;
    }

    public static int loadSound(final String resource, final String contentType) {
        try {
            if (SoundPlayer.player != null) {
                SoundPlayer.player.close();
            }
            SoundPlayer.player = Manager.createPlayer(FW.instance.getClass().getResourceAsStream(resource), contentType);
            SoundPlayer.player.realize();
            SoundPlayer.player.prefetch();
            return -1;
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public static int play() {
        try {
            if (SoundPlayer.player == null) {
                return 0;
            }
            SoundPlayer.player.start();
            return -1;
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public static int getDurationMillis() {
        try {
            // getDuration is in microseconds; an unknown duration of -1 becomes 0 ms after the
            // division.
            return (SoundPlayer.player != null) ? ((int)(SoundPlayer.player.getDuration() / 1000L)) : -1;
        }
        catch (Exception ex) {
            return -1;
        }
    }
}
