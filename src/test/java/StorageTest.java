/*
 * Covers persistence and text helpers. One test runs a saveData/loadData round trip: it fills
 * distinct values, wipes them, reloads and expects each value back. The others check field and
 * line splitting and digit parsing in StringUtil, and resource reading in ImageUtil.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class StorageTest {
    /**
     * Every string field in the round trip gets its own name plus "-v", so two swapped fields show
     * up.
     */
    static final String[] TEXTS = {"wallpaperPath", "editText", "forecastData", "latestVersion", "savedDate", "currentPath", "informerImage"};

    @Test
    public void savedSettingsLoadBack() throws Exception {
        Host.behindCheck();
        Host.set("settingsCount", 40);
        int[] a = Host.ints("slotGadgets"), o = Host.ints("settings"), x = Host.ints("slotX"), y = Host.ints("slotYShift");
        // Values differ by array and index (settings 101..140, slotGadgets 11..18, slotX 201..209,
        // slotYShift 301..309), so a value restored to the wrong slot fails.
        for (int i = 1; i <= 40; i++) {
            o[i] = 100 + i;
            if (i <= 8) a[i] = 10 + i;
            if (i <= 9) { x[i] = 200 + i; y[i] = 300 + i; }
        }
        Host.set("ramRefreshPeriod", 7); Host.set("charCount", 8); Host.set("townCode", 27612);
        for (String t : TEXTS) Host.set(t, t + "-v");
        Host.call("saveData");
        // Zeroing everything before loadData makes the checks see stored data, not leftovers.
        for (int i = 1; i <= 40; i++) { o[i] = 0; if (i <= 9) a[i] = x[i] = y[i] = 0; }
        Host.set("ramRefreshPeriod", 0); Host.set("charCount", 0); Host.set("townCode", 0);
        for (String t : TEXTS) Host.set(t, "");
        Host.call("loadData");
        for (int i = 1; i <= 40; i++) {
            assertEquals("settings " + i, 100 + i, o[i]);
            if (i <= 8) assertEquals("slotGadgets " + i, 10 + i, a[i]);
            if (i <= 9) {
                assertEquals("slotX " + i, 200 + i, x[i]);
                assertEquals("slotYShift " + i, 300 + i, y[i]);
            }
        }
        assertEquals(7, Host.get("ramRefreshPeriod")); assertEquals(8, Host.get("charCount"));
        assertEquals(27612, Host.get("townCode"));
        for (String t : TEXTS) assertEquals(t + "-v", Host.get(t));
    }

    @Test(timeout = 30000)
    public void fieldsLinesAndDigits() throws Exception {
        Host.behindCheck();
        assertEquals("a", StringUtil.getField("a|bc|d", 1));
        assertEquals("bc", StringUtil.getField("a|bc|d", 2));
        assertEquals("d", StringUtil.getField("a|bc|d", 3));
        // Fields count from 1, and a field past the end gives "".
        assertEquals("", StringUtil.getField("a|bc|d", 5));
        assertEquals("ab", StringUtil.getLine("ab\n\ncd", 1));
        // The empty second line reads as N/A, not as an empty string.
        assertEquals("N/A", StringUtil.getLine("ab\n\ncd", 2));
        assertEquals("cd", StringUtil.getLine("ab\n\ncd", 3));
        // The dot is dropped, so 1.05 reads as 105.
        assertEquals("version text", 105, StringUtil.parseDigits("1.05"));
    }

    @Test(timeout = 20000)
    public void resourceTextsEndWithTheResource() throws Exception {
        Host.behindCheck();
        File plain = new File("target/test-classes/plain.txt");
        try (FileWriter w = new FileWriter(plain)) { w.write("a b"); }
        assertEquals("a b", ImageUtil.readTagText("plain.txt"));
        assertEquals("a b", ImageUtil.readPipeTerminated("plain.txt"));
        // Truncating the same file gives an empty resource, which must read as "".
        new FileWriter(plain).close();
        assertEquals("", ImageUtil.readPipeTerminated("plain.txt"));
    }
}
