final class GameThread extends Thread {

// Runnable interface

    public final void run() {
        ImageUtil.repaintBuffer();
    }

// Interrupt no-op

    public final void interrupt() {
    }
}
