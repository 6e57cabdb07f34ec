/*
 * Drives the settings screens through Host. Each test sets key codes and state, starts a settings
 * loop on its own thread with Host.runLoop, and feeds it presses or held keys. It then waits for
 * the thread to end and checks the changed arrays and fields, sometimes reloading with loadData to
 * show the values were saved. keys() comes first in every test, and hold() and end() cap their
 * waits at five seconds so a stuck loop fails the test instead of hanging it.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;

public class SettingsTest {
    /**
     * Sets the key numbers the tests use for up, down, left and right, and clears heldKey and
     * repeatFrames, so no key is down and no repeat is pending when a loop starts.
     */
    static void keys() throws Exception {
        Host.behindCheck();
        Host.set("keyUp", 1);
        Host.set("keyDown", 6);
        Host.set("keyLeft", 2);
        Host.set("keyRight", 5);
        Host.set("heldKey", 0);
        Host.set("repeatFrames", 0);
    }

    /** Holds a game action until the condition holds (checked without pause), then lets go. */
    static void hold(int action, Host.Condition until) throws Exception {
        Host.set("heldKey", Host.key(action));
        // The spin ends on the condition or the five-second deadline; acted keeps the last check,
        // so the key is let go before the assertion can fail.
        long end = System.currentTimeMillis() + 5000;
        boolean acted;
        while (!(acted = until.holds()) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        Host.set("heldKey", 0);
        // Returning only once repeatFrames is back at 0 keeps the next hold or press from running
        // into this key's repeat.
        Host.waitFor("release", () -> (Integer) Host.get("repeatFrames") == 0);
        assertTrue("held key acted", acted);
    }

    static void end(Thread t) throws Exception {
        t.join(5000);
        assertFalse("loop ended", t.isAlive());
    }

    @Test
    public void slotChoiceWrapsOpensThePageAndRightSoftKeySaves() throws Exception {
        keys();
        // Eight rows and indexes up to 29; slot 1 holds the top value 29, and slot 2 holds 9, the
        // page that FIRE will open.
        Host.set("rowCount", 8);
        Host.set("maxIndex", 29);
        Host.set("currentWidget", 0);
        int[] c = Host.ints("slotGadgets");
        c[1] = 29;
        c[2] = 9;
        Thread t = Host.runLoop("runSettings");
        // RIGHT wraps slot 1 from 29 to 0, then DOWN moves to slot 2.
        Host.press(Host.key(Canvas.RIGHT));
        Host.press(Host.key(Canvas.DOWN));
        // pageDone is preset to 5, so reading 0 below can only mean the page has opened.
        Host.set("pageDone", 5);
        Host.press(Host.key(Canvas.FIRE));
        Host.waitFor("page 9 open", () -> (Integer) Host.get("currentWidget") == 9 && (Integer) Host.get("pageDone") == 0);
        Host.press(Host.key(Canvas.FIRE)); // page 9 has no settings: FIRE closes it
        Host.waitFor("page closed", () -> (Integer) Host.get("pageDone") == -1);
        Host.press(Host.key(Canvas.UP));
        Host.press(Host.key(Canvas.UP)); // stays on slot 1
        Host.press(Host.key(Canvas.LEFT)); // slot 1: 0 -> 29
        // A second LEFT gives 29 - 1 = 28, the value asserted below.
        Host.press(Host.key(Canvas.LEFT));
        // -7 is sent as the right soft key, which must save and end the loop.
        Host.press(-7);
        end(t);
        assertEquals(28, c[1]);
        assertEquals(9, c[2]);
        assertEquals(0, Host.get("updatesStopped"));
        assertNotEquals(-7, Host.get("keyCode"));
        // Spoiling slot 1 before loadData proves that 28 comes back from storage.
        c[1] = 3;
        Host.call("loadData");
        assertEquals("saved", 28, c[1]);
    }

    @Test
    public void clockPageStepsOffsetAndFormatWithWrapAndSaves() throws Exception {
        keys();
        int[] o = Host.ints("settings");
        o[1] = 0;
        o[2] = 0;
        Thread t = Host.runLoop("drawSettingsPage", 1);
        // The offset wraps both ways: LEFT from 0 gives 23, and RIGHT from 23 gives 0.
        hold(Canvas.LEFT, () -> o[1] != 0);
        assertEquals(23, o[1]);
        hold(Canvas.RIGHT, () -> o[1] != 23);
        assertEquals(0, o[1]);
        // DOWN moves to the format row; the condition only waits for the repeat to start, since
        // nothing else visible changes.
        hold(Canvas.DOWN, () -> (Integer) Host.get("repeatFrames") != 0);
        hold(Canvas.RIGHT, () -> o[2] != 0);
        assertEquals(1, o[2]);
        hold(Canvas.RIGHT, () -> o[2] != 1);
        assertEquals(0, o[2]);
        hold(Canvas.LEFT, () -> o[2] != 0);
        assertEquals(1, o[2]);
        assertEquals(0, o[1]);
        hold(Canvas.DOWN, () -> (Integer) Host.get("repeatFrames") != 0);
        Host.press(Host.key(Canvas.FIRE));
        end(t);
        o[2] = 0;
        Host.call("loadData");
        assertEquals("saved on exit", 1, o[2]);
    }

    @Test
    public void alarmMinutesCarryIntoTheHourAndClampsRunEveryFrame() throws Exception {
        keys();
        int[] o = Host.ints("settings");
        // Values are out of range on purpose: per the assertion, 0 and -5 become 60, 61 becomes 1
        // and 60 is kept, so the range is 1 to 60.
        o[19] = 59;
        o[15] = 23;
        o[13] = 0;
        o[14] = 61;
        o[17] = -5;
        o[21] = 60;
        Host.set("ramRefreshPeriod", 61);
        Thread t = Host.runLoop("drawSettingsPage", 23);
        Host.waitFor("clamps", () -> o[13] == 60);
        assertArrayEquals(new int[] {60, 1, 60, 60, 1}, new int[] {o[13], o[14], o[17], o[21], (Integer) Host.get("ramRefreshPeriod")});
        // RIGHT from 23:59 carries into the hour and wraps it to 0, and LEFT from 0:00 borrows
        // back to 23:59.
        hold(Canvas.RIGHT, () -> o[19] != 59);
        assertEquals("23:59 + 1", "0:0", o[15] + ":" + o[19]);
        hold(Canvas.LEFT, () -> o[19] != 0);
        assertEquals("0:00 - 1", "23:59", o[15] + ":" + o[19]);
        // row 1 up wraps to the save row
        hold(Canvas.UP, () -> (Integer) Host.get("repeatFrames") != 0);
        Host.press(Host.key(Canvas.FIRE));
        end(t);
    }

    @Test
    public void noteTextBoxTakesTextOnlyOnOk() throws Exception {
        keys();
        Host.set("editText", "old");
        Thread t = Host.runLoop("drawSettingsPage", 11);
        Command[] ok = new Command[1], back = new Command[1];
        // Opens the box with FIRE and sorts its commands by type into ok and back. getCommands is
        // read by reflection with access checks off, and checked exceptions become AssertionError
        // because a Runnable cannot throw them.
        Runnable open = () -> {
            try {
                FW.textBox = null;
                Host.press(Host.key(Canvas.FIRE));
                Host.waitFor("text box", () -> FW.textBox != null && FW.currentDisplayable == FW.textBox);
                Method m = Displayable.class.getDeclaredMethod("getCommands");
                m.setAccessible(true);
                for (Object c : (Vector<?>) m.invoke(FW.textBox)) {
                    if (((Command) c).getCommandType() == Command.OK) ok[0] = (Command) c; else back[0] = (Command) c;
                }
                assertEquals("\u041e\u041a", ok[0].getLabel());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        open.run();
        assertEquals("old", FW.textBox.getString());
        FW.textBox.setString("new");
        FW.instance.commandAction(back[0], FW.textBox);
        Host.waitFor("back on canvas", () -> FW.currentDisplayable == ClockCanvas.instance);
        assertEquals("back keeps the text", "old", Host.get("editText"));
        open.run();
        FW.textBox.setString("");
        FW.instance.commandAction(ok[0], FW.textBox);
        // The fixed pause gives the loop time to act on the OK before the test checks that nothing
        // happened.
        Thread.sleep(400);
        assertSame("empty box keeps waiting", FW.textBox, FW.currentDisplayable);
        assertNull("command dropped", FW.pendingCommand);
        FW.instance.commandAction(back[0], FW.textBox);
        Host.waitFor("back from an empty box", () -> FW.currentDisplayable == ClockCanvas.instance);
        assertEquals("old", Host.get("editText"));
        open.run();
        FW.textBox.setString("hello");
        FW.instance.commandAction(ok[0], FW.textBox);
        Host.waitFor("ok on canvas", () -> FW.currentDisplayable == ClockCanvas.instance);
        assertEquals("hello", Host.get("editText"));
        hold(Canvas.DOWN, () -> (Integer) Host.get("repeatFrames") != 0);
        Host.press(Host.key(Canvas.FIRE));
        end(t);
    }
}
