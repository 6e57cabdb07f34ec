import java.util.TimerTask;

/**
 * Runs MainCanvas.tick on the Timer thread, not the UI thread.
 */
public final class TickTask extends TimerTask
{
    public final void run() {
        MainCanvas.tick();
    }
}
