import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts FW once in MicroEmulator's headless host (record stores in memory, file roots under
 * target/roots). The start runs up to the integrity check, which always stops it at "Not verify";
 * what the screen and the fields hold there is kept for StartTest. A key then saves and ends the
 * MIDlet, as runApp does, and the tests go on behind the check with the state initialize set.
 */
final class Host {
    static final File ROOTS = new File("target/roots").getAbsoluteFile();
    static FW midlet;
    static int verifiedAtCheck;
    static int messageBoxPixel;
    static int screenPixel;
    static boolean endedByKey;
    static boolean savedOnKey;

    @SuppressWarnings("unchecked")
    static synchronized void behindCheck() throws Exception {
        if (midlet != null) {
            return;
        }
        new File(ROOTS, "c").mkdirs();
        new File(ROOTS, "e").mkdirs();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fsRoot", ROOTS.getPath() + File.separator);
        new FileSystem().registerImplementation(params);
        Headless.main(new String[] {"--appclassloader", "system", "FW"});
        waitFor("the integrity check", () -> FW.instance != null && ClockCanvas.instance != null
                && ClockCanvas.backgroundImage != null && (Integer) get("updatesStopped") == -1);
        midlet = FW.instance;
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        Image screen = ClockCanvas.backgroundImage;
        int width = (Integer) get("screenWidth");
        verifiedAtCheck = (Integer) get("verified");
        messageBoxPixel = pixel(screen, width / 2, 112);
        screenPixel = pixel(screen, 2, 2);
        Thread canvas = null;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.toString(e.getValue()).contains("ClockCanvas.runApp")) {
                canvas = e.getKey();
            }
        }
        Thread canvasThread = canvas;
        ClockCanvas.keyPressed = 49;
        // runApp joins its own thread once destroyApp, with the whole notifyDestroyed chain, has
        // returned. That chain clears the display's event dispatcher and (twice) drops the MIDlet's
        // context, both of which the tests need back.
        waitFor("the end of the MIDlet", () -> FW.instance == null
                && Arrays.toString(canvasThread.getStackTrace()).contains("Thread.join"));
        endedByKey = true;
        RecordStore store = RecordStore.openRecordStore("desdata", false);
        savedOnKey = store.getNumRecords() == 2;
        // Left open, the store could not be deleted, and every later saveData would only append.
        store.closeRecordStore();
        Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
        contexts.setAccessible(true);
        ((Map<Object, Object>) contexts.get(null)).put(midlet, context);
        restore();
        // The shipped font is blank; a black one draws each glyph as a block of the text colour.
        Field font = ImageUtil.class.getDeclaredField("fontImages");
        font.setAccessible(true);
        Image[] fonts = (Image[]) font.get(null);
        fonts[0] = DesktopTest.solid(fonts[0].getWidth(), fonts[0].getHeight(), 0);
    }

    /** Puts back what destroyApp cleared, with a fresh screen of the same size. */
    static void restore() {
        FW.instance = midlet;
        FW.currentDisplayable = ClockCanvas.instance;
        Image screen = Image.createImage(ClockCanvas.instance.getWidth(), ClockCanvas.instance.getHeight());
        ClockCanvas.backgroundImage = screen;
        ClockCanvas.graphics = screen.getGraphics();
        FW.state = 0;
        // A new event dispatcher for the cancelled one: without it every
        // serviceRepaints (ImageUtil.repaintBuffer) waits forever, so the key loops would hang.
        try {
            Field shown = Displayable.class.getDeclaredField("currentDisplay");
            Field events = Display.class.getDeclaredField("eventDispatcher");
            shown.setAccessible(true);
            events.setAccessible(true);
            EventDispatcher dispatcher = new EventDispatcher();
            Thread t = new Thread(dispatcher);
            t.setDaemon(true);
            t.start();
            events.set(shown.get(ClockCanvas.instance), dispatcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int screenPixel(int x, int y) {
        return pixel(ClockCanvas.backgroundImage, x, y);
    }

    static int key(int gameAction) {
        return ClockCanvas.instance.getKeyCode(gameAction);
    }

    static final int FIRE = Canvas.FIRE;

    static Object get(String name) {
        try {
            Field f = ClockCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field f = ClockCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static Object call(String name, Object... args) {
        for (Method m : ClockCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new AssertionError(e.getCause());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs a key loop of the canvas (a dialog or the browser) on a thread of its own. */
    static Thread runLoop(String method, Object... args) {
        Thread t = new Thread(() -> call(method, args));
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Latches one key press and waits until a key loop has taken it. */
    static void press(int keyCode) throws Exception {
        ClockCanvas.keyPressed = keyCode;
        waitFor("key " + keyCode + " to be taken", () -> ClockCanvas.keyPressed == 0);
        Thread.sleep(30);
    }
}
