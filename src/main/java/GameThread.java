final class GameThread extends Thread {

// Runnable interface

    public final void run() {
        MainCanvas.onIdle();
    }

// Interrupt no-op

    public final void interrupt() {
    }
}
