/*
 * Tests the ClockCanvas file browser on a small folder tree built under Host's file roots,
 * reaching the canvas fields through Host's reflection helpers. One test calls updatePath directly
 * and checks the '|'-separated dirList and fileList, their counts and the reset cursor. The other
 * runs the pickWallpaper key loop on its own thread and moves through folders with held DOWN keys
 * and with RIGHT, FIRE, LEFT and key -7. It then picks pic.png and checks loadWallpaper and
 * loadData against the picked path.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class BrowserTest {
    /** c/fwb/ holds the folders a/ (with d/) and b/ (empty), a red 7x5 pic.png and two texts. */
    static void tree() throws Exception {
        // Repeated calls give the same tree, because mkdirs keeps existing folders and each writer
        // overwrites its file.
        File dir = new File(Host.ROOTS, "c/fwb");
        new File(dir, "a/d").mkdirs();
        new File(dir, "b").mkdirs();
        BufferedImage pic = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        // Every pixel is pure red, so any pixel of the loaded wallpaper must read 0xFF0000.
        for (int x = 0; x < 7; x++) for (int y = 0; y < 5; y++) pic.setRGB(x, y, 0xFF0000);
        ImageIO.write(pic, "png", new File(dir, "pic.png"));
        // Each text file holds only its own name, so it is not an image when loadWallpaper is
        // given one later.
        for (String n : new String[] {"n1.txt", "n2.txt"}) try (FileWriter w = new FileWriter(new File(dir, n))) { w.write(n); }
    }

    static List<String> sorted(String name) {
        // Splitting on the escaped '|' drops the trailing empty item, and sorting makes the check
        // independent of the order the file system lists entries in.
        String[] items = ((String) Host.get(name)).split("\\|");
        Arrays.sort(items);
        return Arrays.asList(items);
    }

    static int index(String name, String item) {
        // Gives the 1-based position that matches the cursor pos, or 0 for an absent item because
        // indexOf returns -1.
        return Arrays.asList(((String) Host.get(name)).split("\\|")).indexOf(item) + 1;
    }

    static void updatePath(String path) {
        Host.set("currentPath", path);
        // pos starts at 4 so the checks can see updatePath reset the cursor to 1.
        Host.set("pos", 4);
        Host.call("updatePath");
    }

    @Test
    public void updatePathListsRootsThenFoldersThenFiles() throws Exception {
        // At the root an empty path becomes "/", and the list holds one first entry plus the
        // drives c and e that Host made, which gives dirCount 3 and no files.
        Host.behindCheck();
        tree();
        updatePath("");
        assertEquals("/", Host.get("currentPath"));
        assertEquals("\u0417\u0430\u043a\u0440\u044b\u0442\u044c/|c/|e/|", Host.get("dirList"));
        assertEquals("", Host.get("fileList"));
        assertEquals(Arrays.asList(3, 0, 1), Arrays.asList(Host.get("dirCount"), Host.get("fileCount"), Host.get("pos")));
        // Inside a folder the first entry is .../, so dirCount is one more than the two subfolders
        // a and b.
        updatePath("/c/fwb/");
        assertTrue(((String) Host.get("dirList")).startsWith(".../|"));
        assertEquals(Arrays.asList(".../", "a/", "b/"), sorted("dirList"));
        assertEquals(Arrays.asList("n1.txt", "n2.txt", "pic.png"), sorted("fileList"));
        assertEquals(Arrays.asList(3, 3), Arrays.asList(Host.get("dirCount"), Host.get("fileCount")));
        updatePath("/c/fwb/b/");
        assertEquals(".../|", Host.get("dirList"));
        assertEquals(Arrays.asList(1, 0), Arrays.asList(Host.get("dirCount"), Host.get("fileCount")));
    }

    static void moveTo(int target) throws Exception {
        // hold stops on the condition, and the assert confirms the cursor stopped exactly on
        // target.
        SettingsTest.hold(Canvas.DOWN, () -> (Integer) Host.get("pos") == target);
        assertEquals(target, Host.get("pos"));
    }

    static void pressUntil(int key, String path) throws Exception {
        Host.press(key);
        // keyCode is 0 again once the frame that took the key, with its listing, is over
        Host.waitFor(path, () -> path.equals(Host.get("currentPath")) && (Integer) Host.get("pos") == 1
                && (Integer) Host.get("keyCode") == 0);
    }

    @Test
    public void browserWalksFoldersAndPicksTheWallpaper() throws Exception {
        SettingsTest.keys();
        tree();
        Image[] images = (Image[]) Host.get("images");
        // A 1x1 image here makes the later 7x5 size proof that the picked file was loaded.
        images[0] = Image.createImage(1, 1);
        Host.ints("checkFlags")[8] = 0;
        Host.set("currentPath", "/c/fwb/");
        // With dirCount zeroed, the wait below passes only once the loop has listed /c/fwb/ with
        // its three directory entries.
        Host.set("dirCount", 0);
        Thread t = Host.runLoop("pickWallpaper");
        Host.waitFor("the listing", () -> (Integer) Host.get("dirCount") == 3);
        moveTo(index("dirList", "a/"));
        pressUntil(Host.key(Canvas.RIGHT), "/c/fwb/a/");
        // In /c/fwb/a/ entry 2 is d/, the only entry after .../. FIRE opens it, LEFT goes back up,
        // and key -7 goes up once more.
        moveTo(2);
        pressUntil(Host.key(Canvas.FIRE), "/c/fwb/a/d/");
        pressUntil(Host.key(Canvas.LEFT), "/c/fwb/a/");
        pressUntil(-7, "/c/fwb/");
        // Files are listed after the three directory entries, so pic.png sits at 3 plus its place
        // in fileList.
        moveTo(3 + index("fileList", "pic.png"));
        Host.press(Host.key(Canvas.FIRE));
        t.join(5000);
        assertFalse("browser closed", t.isAlive());
        assertEquals("/c/fwb/pic.png", Host.get("wallpaperPath"));
        assertEquals("7x5", images[0].getWidth() + "x" + images[0].getHeight());
        assertEquals(0xFF0000, Host.pixel(images[0], 3, 2));
        // A text file cannot be decoded as an image, so images[0] keeps the red picture.
        Host.set("wallpaperPath", "/c/fwb/n1.txt");
        Host.call("loadWallpaper");
        assertEquals("no image keeps the wallpaper", 0xFF0000, Host.pixel(images[0], 3, 2));
        // loadData must bring back both the picked file and the folder it was picked from after
        // both fields were overwritten.
        Host.set("wallpaperPath", "x");
        Host.set("currentPath", "y");
        Host.call("loadData");
        assertEquals("/c/fwb/pic.png", Host.get("wallpaperPath"));
        assertEquals("/c/fwb/", Host.get("currentPath"));
    }
}
