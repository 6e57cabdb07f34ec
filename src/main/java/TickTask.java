import java.util.TimerTask;

/**
 * Runs ClockCanvas.tick on the Timer thread, not the UI thread.
 */
public final class TickTask extends TimerTask
{
    public final void run() {
        ClockCanvas.tick();
    }
}
