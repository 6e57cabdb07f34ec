/*
 * Tests the single gadgets that ClockCanvas.drawWidget draws, each for gadget number p at x 100, y
 * 20 on a screen cleared to magenta, together with the hour, clamp and repeat helpers. The helpers
 * fill image slots with one colour each, so a pixel read back names the image drawn there. Because
 * Host makes the font black, text shows up as solid runs six pixels per char, which bar measures.
 * Each test sets the settings, counters and flags it needs through Host before drawing.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import javax.microedition.lcdui.*;
import org.junit.Test;

public class GadgetTest {
    static final int W = 0xFFFFFF, GREEN = 0x80FF80;

    /**
     * Returns the height drawWidget stored for gadget p. 0 means the gadget drew nothing, as the
     * hidden RAM gadget shows.
     */
    static int draw(int p) {
        DesktopTest.clear();
        Host.call("drawWidget", p, 100, 20);
        return Host.ints("widgetHeights")[p];
    }

    static Image[] img(int i, int w, int h, int rgb) {
        Image[] im = (Image[]) Host.get("images");
        im[i] = DesktopTest.solid(w, h, rgb);
        return im;
    }

    static String out(Runnable r) {
        PrintStream o = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // System.out is put back even if r throws, and the captured text shows whether a vibration
        // call was logged.
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(o);
        }
        return b.toString();
    }

    // A run of rgb on row y + 1 ending just before x + width (text draws 6 px a char).
    static void bar(int x, int y, int width, int rgb) {
        // For text, width is 6 times the char count, for example 36 for "key:42".
        assertEquals(rgb, Host.screenPixel(x + width - 1, y + 1));
        assertNotEquals(rgb, Host.screenPixel(x + width, y + 1));
    }

    // Digit d is images[2 + d], here of colour d; a clock at x = 100 draws them at 47, 57, 69, 79.
    static String clock(int p, int hour, int offset, int twelve, int dy) {
        for (int d = 0; d < 10; d++) {
            // Each 8x12 digit image has colour d, so the pixel colour is the digit itself.
            img(2 + d, 8, 12, d);
        }
        int[] o = new int[41];
        // Clock p reads its hour offset from settings[2p - 1] and its twelve-hour flag from
        // settings[2p]. For example, clock 3 uses entries 5 and 6.
        o[2 * p - 1] = offset; o[2 * p] = twelve;
        Host.set("settings", o); Host.set("hour", hour);
        Host.set("minute", 7);
        draw(p);
        // The four colours joined give the time as text. For example, 22:07 in twelve-hour mode
        // reads "1007".
        return "" + Host.screenPixel(47, 20 + dy) + Host.screenPixel(57, 20 + dy) + Host.screenPixel(69, 20 + dy) + Host.screenPixel(79, 20 + dy);
    }

    @Test
    public void clocksShowTheirOwnHourOffsetAndTwelveHourFlag() throws Exception {
        Host.behindCheck();
        // dy holds each clock's digit row below y 20 and hts its height, both indexed by p. Only
        // the height of clock 3 is checked.
        int[] dy = {0, 11, 13, 14, 19, 14, 14}, hts = {0, 41, 42, 35, 41, 36, 42};
        for (int p = 1; p <= 6; p++) {
            String t = clock(p, 21, p, 1, dy[p]);
            assertEquals(hts[p], Host.ints("widgetHeights")[p]);
            if (p != 3) {
                // For clock 2: (21 + 2) % 24 = 23, and 23 % 12 = 11, which gives "1107".
                assertEquals("clock " + p, String.format("%02d07", (21 + p) % 24 % 12), t);
            }
        }
    }

    @Test
    public void hourWrapTwelveHourModeClampsAndBlink() throws Exception {
        Host.behindCheck();
        // Each row holds hour, offset, twelve-hour flag and expected hour. 23 + 1 wraps to 0, 22 +
        // 5 = 27 gives 3, and in twelve-hour mode 12 and 0 stay as they are while 13 gives 1.
        for (int[] c : new int[][] {{20, 3, 0, 23}, {23, 1, 0, 0}, {22, 5, 1, 3}, {12, 0, 1, 12}, {0, 0, 1, 0}, {13, 0, 1, 1}}) {
            assertEquals(String.format("%02d07", c[3]), clock(1, c[0], c[1], c[2], 11));
        }
        // 24 and 25 both map to 0 and -1 maps to 23, while 0 to 23 pass unchanged.
        for (int[] c : new int[][] {{24, 0}, {25, 0}, {-1, 23}, {23, 23}, {0, 0}}) {
            assertEquals(c[1], Host.call("clampHour", c[0]));
        }
        // With a third argument of -1 the values wrap, so 101 gives 1 and 0 gives 100. With 0 they
        // are held at the ends, giving 100 and 1.
        for (int[] c : new int[][] {{101, -1, 1}, {0, -1, 100}, {101, 0, 100}, {0, 0, 1}, {100, -1, 100}}) {
            assertEquals(c[2], Host.call("clamp", c[0], 100, c[1]));
        }
        Host.set("repeatFrames", 0);
        String blink = "";
        for (int i = 0; i < 12; i++) {
            blink += Host.call("repeatStep", i == 0 ? 1 : 0);
        }
        // A press on frame 0 gives -1, frames 1 to 9 give 0, and holding gives -1 again on frames
        // 10 and 11.
        assertEquals("-1000000000-1-1", blink);
        Host.set("repeatFrames", 101);
        assertEquals(-1, Host.call("repeatStep", 0));
        // A count above 100 still repeats, and repeatFrames is set back to 11.
        assertEquals(11, Host.get("repeatFrames"));
    }

    @Test
    public void frameCalendarAndNoteGadgets() throws Exception {
        Host.behindCheck();
        for (int k = 0; k < 10; k++) {
            // Images 22 to 31 get colour 0x80 + k and images 12 to 17 get colour 0x70 + k % 6, so
            // k from 6 to 9 rewrites 12 to 15 with the same colours.
            img(22 + k, 28, 28, 0x80 + k)[12 + k % 6] = DesktopTest.solid(56, 43, 0x70 + k % 6);
        }
        img(34, 1, 1, 0);
        // counters[4] = 3 selects frame image 15, whose colour 0x73 shows.
        Host.set("counters", new int[] {0, 0, 0, 0, 3, 0, 0, 0, 0, 0});
        assertEquals(55, draw(7));
        assertEquals(0x73, Host.screenPixel(40, 26));
        Host.set("dayText", "15");
        // Day "15" is drawn as images 23 and 27, colours 0x81 and 0x85, that is 22 plus each
        // digit.
        assertEquals(71, draw(8));
        assertEquals(0x81, Host.screenPixel(43, 37));
        assertEquals(0x85, Host.screenPixel(67, 37));
        assertEquals(67, draw(9));
        assertEquals(0x85, Host.screenPixel(67, 48));
        Host.set("weekdayName", "Monday12345");
        // Drawn from x 40, the 11-char name shows only 8 glyph cells.
        assertEquals(40, draw(10));
        bar(40, 37, 48, W); // clipped to 51 px
        Host.set("editText", "abcdefghijklmnopqrst");
        // Gadget 11 shows editText only up to clipEnd 9, while gadget 12 takes all 20 chars over
        // three lines.
        assertEquals(27, draw(11));
        assertEquals(9, Host.get("clipEnd"));
        assertEquals(71, draw(12));
        assertEquals(20, Host.get("clipEnd"));
        bar(38, 49, 12, 0); // third line: the last 2 chars, in black
        assertNotEquals(W, Host.screenPixel(38, 60));
    }

    @Test
    public void dayNightSeasonDateAndKeyGadgets() throws Exception {
        Host.behindCheck();
        for (int k = 51; k <= 74; k++) {
            // Images 51 to 74 each use their own number as colour, so a pixel names the picture.
            img(k, 65, 48, k);
        }
        // Hours 6 and 19 show image 51, and hours 5 and 20 show image 52.
        for (int[] c : new int[][] {{5, 52}, {6, 51}, {19, 51}, {20, 52}}) {
            Host.set("hour", c[0]);
            assertEquals(50, draw(17));
            assertEquals(c[1], Host.screenPixel(35, 20));
        }
        // Months 12 and 2 show image 71, 3 shows 72, 6 shows 73, and 9 and 11 show 74.
        for (int[] c : new int[][] {{2, 71}, {3, 72}, {6, 73}, {9, 74}, {11, 74}, {12, 71}}) {
            Host.set("month", c[0]);
            assertEquals(50, draw(25));
            assertEquals(c[1], Host.screenPixel(39, 24));
        }
        img(19, 65, 36, 19);
        Host.set("epochSeconds", 1709812800); // 7 March 2024, noon UTC
        Host.set("month", 3);
        assertEquals(36, draw(20));
        assertEquals(19, Host.screenPixel(35, 20));
        bar(44, 36, 48, W); // "7.3.2024"
        Host.set("heldKeyPrev", 42);
        assertEquals(36, draw(26));
        bar(40, 25, 36, W); // "key:42"
    }

    @Test
    public void storageInfoAndDriveGadgets() throws Exception {
        Host.behindCheck();
        // driveCount 0 makes loadStorageInfo scan the roots again. The extra root f is removed in
        // finally so later scans find only c and e.
        Host.set("driveCount", 0);
        File third = new File(Host.ROOTS, "f");
        third.mkdirs();
        String[] names = (String[]) Host.get("driveNames");
        int[] use = Host.ints("driveUsage");
        try {
            Host.call("loadStorageInfo");
            assertEquals(3, Host.get("driveCount"));
            assertTrue(Arrays.asList(names).containsAll(Arrays.asList("c", "e", "f")));
            for (int k = 0; k < 3; k++) {
                File f = new File(Host.ROOTS, names[k]);
                long t = f.getTotalSpace() / 1024;
                // Usage is the used share of the total in KiB as a percent, at least 1, checked
                // with one point of slack.
                assertEquals(Math.max(1, (t - f.getFreeSpace() / 1024) * 100 / t), use[k], 1);
            }
        } finally {
            third.delete();
        }
        img(98, 1, 3, 0x33); img(18, 1, 3, 0x11);
        img(97, 1, 3, 0x22); use[0] = 10;
        use[1] = 80;
        // Drives at 10 and 80 percent give a 6 px run of image 98 and a 49 px run of image 97.
        assertEquals(46, draw(13));
        bar(36, 35, 6, 0x33);
        bar(36, 58, 49, 0x22);
        Host.set("driveCount", 1);
        assertEquals(23, draw(14));
        bar(36, 34, 6, 0x33);
        int[] o = new int[41];
        // settings[20] = 2 makes gadget 15 show the 49 px bar that matches the second drive's 80
        // percent.
        o[20] = 2; Host.set("settings", o);
        assertEquals(22, draw(15));
        bar(36, 35, 49, 0x22);
        Host.set("memoryPercent", 50);
        // Gadget 18 stacks memory at 50 percent and both drives, each on its own shorter scale of
        // 17, 3 and 28 px.
        assertEquals(46, draw(18));
        bar(61, 31, 17, 0x11);
        bar(61, 42, 3, 0x33);
        bar(61, 53, 28, 0x22);
    }

    @Test
    public void ramGadgetsCollectGarbageAndGraphTheHistory() throws Exception {
        Host.behindCheck();
        img(97, 1, 3, 0x22); Host.set("memoryPercent", 80);
        assertEquals(34, draw(16));
        bar(60, 43, 26, 0x22);
        img(57, 31, 31, 0x57);
        int[] o = new int[41], c = {0, 0, 5, 0, 0, 0, 0, 0, 0, 0};
        // counters[2] is reset only when it exceeds settings[14] and no dialog is up. At 5 it
        // stays, at 6 under a dialog it stays, and at 6 without one it goes to 0.
        o[14] = 5; Host.set("settings", o);
        Host.set("counters", c); Host.set("updatesStopped", 0);
        assertEquals(36, draw(19));
        assertEquals(5, c[2]);
        c[2] = 6; Host.set("updatesStopped", -1);
        draw(19);
        assertEquals(6, c[2]);
        Host.set("updatesStopped", 0);
        draw(19);
        assertEquals(0, c[2]);
        assertEquals(0x57, Host.screenPixel(69, 20));
        // settings[18] = 1 hides gadget 19, so its height is 0 and the screen stays magenta, yet
        // the counter is still reset.
        o[18] = 1; c[2] = 6;
        assertEquals(0, draw(19));
        assertEquals(0, c[2]);
        assertEquals(DesktopTest.MAGENTA, Host.screenPixel(35, 20));
        int[] h = new int[54];
        // updateMemoryStats shifts the history by one, so entries 1 and 2 take the old 7 and 10.
        h[0] = 7; h[1] = 10;
        Host.set("ramHistory", h); Host.set("ramColumn", 60);
        Host.call("updateMemoryStats");
        assertEquals(7, h[1]);
        assertEquals(10, h[2]);
        Host.set("memoryPercent", 100); img(58, 1, 1, 0)[69] = Image.createImage(1, 1);
        // The graph's top row is 82 minus the column height, for example 82 - 35 = 47, and each
        // column stays green down to row 81.
        assertEquals(70, draw(24));
        assertEquals(1, Host.get("ramColumn"));
        for (int[] t : new int[][] {{40, 47}, {41, 75}, {42, 72}}) { // 35, 7 and 10 px up from y + 62
            assertEquals(GREEN, Host.screenPixel(t[0], t[1]));
            assertEquals(GREEN, Host.screenPixel(t[0], 81));
            assertNotEquals(GREEN, Host.screenPixel(t[0], t[1] - 1));
        }
    }

    @Test
    public void startsFirstDrawLoopClipsTextAtTheEdgeAndDrawsLowMemory() throws Exception {
        Host.behindCheck();
        int[] o = new int[41];
        o[20] = 1; o[15] = 25; Host.set("settings", o);
        Host.set("memoryPercent", 3);
        Host.call("updateForecast");
        // Every one of the 29 gadgets must draw at 0,0 without an exception.
        for (int p = 1; p <= 29; p++) {
            Host.call("drawWidget", p, 0, 0); // as initialize draws them once
        }
        DesktopTest.clear();
        int w = (Integer) Host.get("screenWidth");
        ImageUtil.setColor(255, 255, 255);
        // Text that starts left of the screen or runs past its right edge is clipped, yet columns
        // 0 and w - 1 are drawn, and row 9 above the glyphs stays magenta.
        ImageUtil.drawText("88", -3, 10);
        ImageUtil.drawText("88", w - 3, 10);
        assertEquals(W, Host.screenPixel(0, 11));
        assertEquals(W, Host.screenPixel(w - 1, 11));
        assertEquals(DesktopTest.MAGENTA, Host.screenPixel(0, 9));
        img(98, 1, 3, 0x33);
        draw(16);
        // Even at 3 percent, gadget 16 draws a 1 px run, here of image 98.
        bar(60, 43, 1, 0x33);
    }

    @Test
    public void cellGadgetsReadTheCellAndSoundOnAChange() throws Exception {
        Host.behindCheck();
        // updateClock reads these system properties into cellInfo as "cell|mcc|lac|", and finally
        // removes them again.
        String[] keys = {"Cell-ID", "mcc", "LAC"}, values = {"4711", "250", "77"};
        for (int i = 0; i < 3; i++) {
            System.setProperty(keys[i], values[i]);
        }
        try {
            Host.call("updateClock");
        } finally {
            for (String k : keys) {
                System.clearProperty(k);
            }
        }
        assertEquals("4711|250|77|", Host.get("cellInfo"));
        // A different lastCellId makes gadget 21 vibrate once, store the new id and clear
        // cellChanged, so the next draw stays silent.
        Host.set("lastCellId", "1");
        assertTrue(out(() -> draw(21)).contains("startVibra freq=10 duration=10"));
        assertEquals("4711", Host.get("lastCellId"));
        assertEquals(0, Host.get("cellChanged"));
        // The 24 px run is the 4-char cell id.
        bar(40, 45, 24, W);
        assertFalse(out(() -> draw(21)).contains("startVibra"));
        assertEquals(46, draw(22));
        bar(40, 25, 36, W); // LAC:77
        bar(40, 45, 42, W); // MCC:250
    }

    @Test
    public void alarmRingsAtItsMinuteUntilFireTurnsItOff() throws Exception {
        SettingsTest.keys();
        for (int k = 66; k <= 68; k++) {
            img(k, 65, 34, k);
        }
        int[] o = new int[41];
        // settings[15] and settings[19] set the alarm to 7:30, the same as the hour and minute set
        // here.
        o[15] = 7; o[19] = 30;
        Host.set("settings", o); Host.set("hour", 7);
        Host.set("minute", 30); Host.set("updatesStopped", 0);
        Host.set("keyCode", 0); ClockCanvas.keyPressed = 0;
        Host.set("vibraFreq", 40); Host.set("vibraDuration", 300);
        // While ringing, gadget 23 vibrates with vibraFreq and vibraDuration and draws image 68.
        assertTrue(out(() -> draw(23)).contains("startVibra freq=40 duration=300"));
        assertEquals(68, Host.screenPixel(35, 20));
        assertEquals(W, Host.screenPixel(45, 111)); // the message box
        Host.set("updatesStopped", -1);
        // No vibration is started while a dialog is up.
        assertFalse(out(() -> draw(23)).contains("startVibra"));
        // FIRE while ringing sets settings[16] to 1 and clears alarmOn, and after that the gadget
        // neither vibrates nor shows image 68.
        Host.set("updatesStopped", 0); Host.set("keyCode", Host.key(Canvas.FIRE));
        draw(23);
        assertEquals(1, o[16]);
        assertFalse(out(() -> draw(23)).contains("startVibra"));
        assertEquals(0, Host.get("alarmOn"));
        assertNotEquals(68, Host.screenPixel(35, 20));
        o[16] = 0;
        draw(23);
        Thread fire = Host.runLoop("pickWallpaper"); // FIRE on the desktop while it rings
        SettingsTest.end(fire);
        assertEquals("switched off, no browser", 1, o[16]);
        assertFalse(out(() -> draw(23)).contains("startVibra"));
        // Once the alarm is off, FIRE opens the browser, which sets updatesStopped to -1 and keeps
        // the loop thread running until key 35 and the end call.
        fire = Host.runLoop("pickWallpaper");
        Host.waitFor("the browser", () -> (Integer) Host.get("updatesStopped") == -1);
        Thread.sleep(200);
        assertTrue("FIRE now opens the browser", fire.isAlive());
        Host.press(35);
        SettingsTest.end(fire);
    }
}
