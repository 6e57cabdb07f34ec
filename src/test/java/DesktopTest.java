/*
 * Tests how ClockCanvas draws the desktop and runs its periodic tick, reading pixels back from
 * ClockCanvas.backgroundImage through Host. The first test places a wallpaper, a 70 px strip and
 * four gadgets in slots, then checks where each one lands. It also checks that zeroed checkFlags
 * give the plain BG background. The second test calls ClockCanvas.tick repeatedly on a shared
 * counters array and checks which counters step or wrap. It also checks when the clock and RAM
 * fields refresh, and that a dialog, a paused MIDlet or desktopSuppressed each leave the screen
 * undrawn.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import javax.microedition.lcdui.*;
import org.junit.Test;

public class DesktopTest {
    /**
     * clear() paints MAGENTA, so a pixel that is still magenta afterwards shows that nothing drew
     * over it.
     */
    static final int BG = 0xA6A6A6, MAGENTA = 0xFF00FF;

    static Image solid(int w, int h, int rgb) {
        Image i = Image.createImage(w, h);
        Graphics g = i.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        return i;
    }

    static void clear() {
        // The 999 px square covers the whole screen of any size used here.
        ClockCanvas.graphics.setColor(MAGENTA);
        ClockCanvas.graphics.fillRect(0, 0, 999, 999);
    }

    @Test
    public void menuBarDrawsWallpaperStripAndStackedSlots() throws Exception {
        Host.behindCheck();
        Image[] im = (Image[]) Host.get("images");
        int w = (Integer) Host.get("screenWidth"), h = (Integer) Host.get("screenHeight");
        // A full-screen red wallpaper and a 70 px blue strip, so the colour at any pixel shows
        // which layer is on top.
        im[0] = solid(w, h, 0xFF0000);
        im[32] = solid(70, h, 0xFF);
        im[33] = ImageUtil.loadImage("/gadget-clock.png");
        im[35] = ImageUtil.loadImage("/gadget-cal.png");
        im[37] = ImageUtil.loadImage("/gadget-ram.png");
        im[19] = ImageUtil.loadImage("/gadget-date.png");
        // Entry 0 of each slot array is unused here. Slots 1 to 5 hold gadgets 1, 8, none, 16 and
        // 20, each with its own x and extra downward shift.
        Host.set("slotGadgets", new int[] {0, 1, 8, 0, 16, 20, 0, 0, 0, 0, 0});
        Host.set("slotX", new int[] {0, w - 6, 100, 0, w - 6, 90, 0, 0, 0, 0, 0});
        Host.set("slotYShift", new int[] {0, 0, 4, 0, 0, 2, 0, 0, 0, 0, 0}); Host.set("checkFlags", new int[] {-1, -1, 0});
        Host.set("memoryPercent", 50); Host.set("dayText", "15");
        Host.call("drawDesktop");
        // Red at w - 71 and blue at w - 70 put the strip flush against the right edge.
        assertEquals(0xFF0000, Host.screenPixel(w - 71, 50));
        assertEquals(0xFF, Host.screenPixel(w - 70, 50));
        // clock at y 0, calendar 4 lower under it, nothing for slot 3, RAM at 41 + 71, date 2 lower
        for (int[] p : new int[][] {{w - 71, 0}, {w - 71, 40}, {36, 45}, {w - 71, 112}, {25, 148}}) {
            // Each point must carry the gadget colour 0x404040, while the rows just above, checked
            // below, still show strip or wallpaper, so each gadget starts exactly there.
            assertEquals(0x404040, Host.screenPixel(p[0], p[1]));
        }
        assertEquals(0xFF, Host.screenPixel(w - 70, 41));
        for (int[] p : new int[][] {{36, 44}, {w - 71, 111}, {25, 147}}) {
            assertEquals(0xFF0000, Host.screenPixel(p[0], p[1]));
        }
        // The gadget of slot 5, the last one filled, is left in currentWidget.
        assertEquals(20, Host.get("currentWidget"));
        assertEquals(0x646464, Host.screenPixel(2, h - 15));
        // With checkFlags all zero, neither wallpaper nor strip is drawn, and both places read BG.
        Host.set("checkFlags", new int[3]);
        Host.call("drawDesktop");
        assertEquals(BG, Host.screenPixel(5, 5));
        assertEquals(BG, Host.screenPixel(w - 3, 50));
    }

    @Test
    public void tickRunsItsPeriodsOnlyWithoutDialogAndDrawsOnlyWhenFree() throws Exception {
        Host.behindCheck();
        // On the first tick counters 0, 1, 4, 5 and 7 wrap to 0 from 4, 1, 5, 2 and 58, while 2, 3
        // and 6 go from 0 to 1. The second tick steps every counter except 4, which stays at 0.
        int[] c = {4, 1, 0, 0, 5, 2, 0, 58, 0, 0};
        Host.set("counters", c); Host.set("slotGadgets", new int[11]);
        Host.set("checkFlags", new int[3]); Host.set("desktopSuppressed", 0);
        Host.set("updatesStopped", 0); Host.set("ramRefreshPeriod", 5);
        Host.ints("settings")[21] = 3; Host.ints("settings")[13] = 2;
        // hour -1 and month 0 are values that tick must replace, so the checks show that the clock
        // update ran.
        Host.set("hour", -1); Host.set("month", 0);
        Host.set("ramColumn", 0); Host.set("driveCount", 0);
        FW.state = 0;
        clear();
        ClockCanvas.tick();
        assertEquals(BG, Host.screenPixel(5, 5));
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Host.get("hour"));
        // Calendar.MONTH counts from 0 but month counts from 1, hence the + 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, Host.get("month"));
        assertEquals(1, Host.get("ramColumn"));
        // Two drives, the roots c and e that Host created.
        assertEquals(2, Host.get("driveCount"));
        assertArrayEquals(new int[] {0, 0, 1, 1, 0, 0, 1, 0, 0, 0}, c);
        ClockCanvas.tick();
        assertArrayEquals(new int[] {1, 1, 2, 2, 0, 1, 2, 1, 0, 0}, c);
        // Counter 7 at 58 and hour -1 again set up an update that is due on this tick.
        c[7] = 58; Host.set("hour", -1);
        Host.set("updatesStopped", -1);
        clear();
        ClockCanvas.tick();
        assertEquals("a dialog: no redraw", MAGENTA, Host.screenPixel(5, 5));
        assertEquals("and no update", -1, Host.get("hour"));
        // With a dialog up the counters still step, but counter 7 moves to 59 instead of wrapping,
        // so the update stays due.
        assertArrayEquals(new int[] {2, 2, 3, 3, 0, 2, 3, 59, 0, 0}, c);
        // With FW.state -1 the redraw is skipped, yet the overdue update from the dialog tick
        // runs.
        Host.set("updatesStopped", 0); FW.state = -1;
        ClockCanvas.tick();
        assertEquals("paused: no redraw", MAGENTA, Host.screenPixel(5, 5));
        assertNotEquals("the overdue update runs", -1, Host.get("hour"));
        // desktopSuppressed alone also blocks drawing, and clearing it lets the next tick draw BG
        // again.
        FW.state = 0; Host.set("desktopSuppressed", 1);
        ClockCanvas.tick();
        assertEquals(MAGENTA, Host.screenPixel(5, 5));
        Host.set("desktopSuppressed", 0);
        ClockCanvas.tick();
        assertEquals(BG, Host.screenPixel(5, 5));
    }
}
