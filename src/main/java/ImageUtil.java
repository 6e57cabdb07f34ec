/*
 * Static helpers behind the app's drawing, device and storage calls. A bitmap font is built from a
 * PNG strip and a 768-byte table: initFonts allocates one slot, loadFont fills it, setColor picks
 * the ink, and drawText copies each glyph's pixels, recolours them and draws them into
 * ClockCanvas.graphics. createBackBuffer and repaintBuffer work together so drawing goes into a
 * sideways buffer that is turned 90 degrees into ClockCanvas.backgroundImage before each repaint.
 * Other helpers read resources and files as text and list the file system as '|'-terminated
 * strings. They also look up system properties, memory and platform, and wrap RecordStore,
 * vibration and image calls, many of them returning a fallback value instead of throwing.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class ImageUtil
{
    /**
     * Candidate system property keys, tried in array order by getSystemProperty; the first key
     * that gives a usable value wins.
     */
    private static String[] cellIdKeys;
    private static String[] lacKeys;
    private static String[] mccKeys;
    private static Timer timer;
    private static TickTask tickTask;
    /**
     * Holds the last image loadFileImage produced, or null after its last failure.
     */
    private static Image img;
    /**
     * Shared by open and close; getFileTotalSize and getFileAvailableSize each pair one open with
     * one close around a single query.
     */
    private static FileConnection openFile;
    /**
     * Glyph table per font slot: three entries per character from code 32 on (offset low byte,
     * offset high byte, width), so 768 entries cover codes 32 to 287.
     */
    private static short[][] glyphData;
    private static Image[] fontImages;
    private static int[] rowPixels;
    private static int[] colors;
    private static int glyphHeight;
    private static int glyphSpacing;
    /**
     * Index of the font slot in use; initFonts allocates only slot 0.
     */
    private static int current;
    /**
     * Transform that repaintBuffer applies to the back buffer; 0 means none, and createBackBuffer
     * sets 5.
     */
    private static int rotation;
    private static Image backBuffer;
    private static InputStream resourceStream;
    private static String nokiaName;
    private static String sonyName;
    private static String unknownName;

    static {
        new Vector();
        new Vector();
        ImageUtil.cellIdKeys = new String[] { "Cell-ID", "com.nokia.mid.cellid", "CellID", "com.sonyericsson.net.cellid" };
        ImageUtil.lacKeys = new String[] { "com.sonyericsson.net.lac", "LocAreaCode", "LAC", "lac" };
        ImageUtil.mccKeys = new String[] { "com.sonyericsson.net.mcc", "mcc", "com.nokia.mid.mcc", "MCC" };
        new Vector();
        ImageUtil.fontImages = null;
        ImageUtil.glyphSpacing = 0;
        ImageUtil.current = 0;
        ImageUtil.rotation = 0;
        ImageUtil.nokiaName = "nokia";
        ImageUtil.sonyName = "SE";
        ImageUtil.unknownName = "NA";
    }

// Image helpers

    public static Image imageFromBytes(final String data) {
        // Decodes the string's bytes as image data; like cropImage and loadImage, any failure
        // yields a blank 1x1 image rather than null.
        try {
            return Image.createImage(data.getBytes(), 0, data.length());
        }
        catch (Throwable t) {
            return Image.createImage(1, 1);
        }
    }

    /**
     * Returns -1 when MIDlet.platformRequest reports that the app must exit before the request is
     * handled, and 0 when it does not or the call throws.
     */
    public static int platformRequest(final String url) {
        try {
            return FW.instance.platformRequest(url) ? -1 : 0;
        }
        catch (Exception ex) {
            return 0;
        }
    }

// System/network detection

    private static String getSystemProperty(final int which) {
        // An index other than 0, 1 or 2 leaves the single key "Error" to look up.
        String[] keys = { "Error" };
        switch (which) {
            case 0: {
                keys = ImageUtil.cellIdKeys;
                break;
            }
            case 1: {
                keys = ImageUtil.lacKeys;
                break;
            }
            case 2: {
                keys = ImageUtil.mccKeys;
                break;
            }
        }
        String value = "Error";
        // A null or literal "Error" value moves on to the next key; when every key fails, the last
        // key's result is returned, usually null, which the three public getters turn into "".
        for (int i = 0; i < keys.length; ++i) {
            try {
                value = "Error";
                if ((value = System.getProperty(keys[i])) != null && !value.equals("Error")) {
                    return value;
                }
            }
            catch (Exception ex) {}
        }
        return value;
    }

    public static String getLac() {
        String value;
        if ((value = getSystemProperty(1)) == null) {
            value = "";
        }
        return value;
    }

    public static String getCellId() {
        String value;
        if ((value = getSystemProperty(0)) == null) {
            value = "";
        }
        return value;
    }

    public static String getMcc() {
        String value;
        if ((value = getSystemProperty(2)) == null) {
            value = "";
        }
        return value;
    }

    // Image loading helpers

    public static Image cropImage(final Image image, final int x, final int y, final int width, final int height) {
        // Transform 0 copies the region as it is.
        try {
            return Image.createImage(image, x, y, width, height, 0);
        }
        catch (Throwable t) {
            return Image.createImage(1, 1);
        }
    }

    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        }
        catch (Throwable t) {
            return Image.createImage(1, 1);
        }
    }

// Runtime helpers

    public static int vibrate(final int freq, final int duration) {
        // Returns 0 once vibration starts, -1 when DeviceControl rejects the arguments and -2 when
        // it throws IllegalStateException.
        try {
            DeviceControl.startVibra(freq, duration);
            return 0;
        }
        catch (IllegalArgumentException ex) {
            return -1;
        }
        catch (IllegalStateException ex) {
            return -2;
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

// Resource readers

    private static String convertCharset(final String text) {
        // Any character above 'z' (122) is shifted up by 1104, which turns bytes appended as
        // signed chars into Unicode: byte 0xC0 is -64, cast to char 0xFFC0, and 0xFFC0 + 1104
        // wraps to 0x0410 when cast back. Characters up to 'z' pass unchanged.
        final StringBuffer sb = new StringBuffer();
        final int length = text.length();
        for (int i = 0; i < length; ++i) {
            int ch = text.charAt(i);
            if (ch > 122) {
                ch += 1104;
            }
            sb.append(String.valueOf((char)ch));
        }
        return sb.toString();
    }

    public static String readTagText(final String name) {
        // Reads one byte at a time. A leading '<' is skipped, and the next '<' after any content,
        // or the end of the resource, ends the text. Any exception, including a missing resource,
        // returns what was gathered so far.
        ImageUtil.resourceStream = FW.instance.getClass().getResourceAsStream("/" + name);
        final StringBuffer sb = new StringBuffer();
        try {
            final byte[] buf = new byte[2];
            int started = 0;
            while (ImageUtil.resourceStream.read(buf, 0, 1) > 0) {
                if (buf[0] == 60) {
                    if (started != 0) {
                        break;
                    }
                    continue;
                }
                else {
                    started = 1;
                    sb.append((char)buf[0]);
                }
            }
            ImageUtil.resourceStream.close();
        }
        catch (Exception ex) {
            return convertCharset(sb.toString());
        }
        return convertCharset(sb.toString());
    }

    public static String readResourceSlice(final String s, final int n, final int n2) {
        // Returns the bytes at 1-based positions n through n + n2, e.g. n = 3 and n2 = 2 give the
        // third to fifth bytes; a missing resource gives "".
        ImageUtil.resourceStream = FW.instance.getClass().getResourceAsStream("/" + s);
        final StringBuffer sb = new StringBuffer();
        try {
            final byte[] array = new byte[2];
            int n3 = 0;
            int n4 = 0;
            // n4 counts the bytes read; the loop stops on the first read after the count reaches n
            // + n2.
            while (true) {
                ImageUtil.resourceStream.read(array, 0, 1);
                if (n4 == n + n2) {
                    if (n3 != 0) {
                        break;
                    }
                    continue;
                }
                else {
                    n3 = 1;
                    if (++n4 >= n) {
                        sb.append((char)array[0]);
                    }
                }
            }
        }
        catch (Exception ex) {
            return convertCharset(sb.toString());
        }
        return convertCharset(sb.toString());
    }

    public static String readPipeTerminated(final String name) {
        // Same scan as readTagText with '|' (124) as the delimiter: leading '|' bytes are skipped
        // and the next '|' ends the text, so "ab|cd" and "|ab|cd" both give "ab".
        ImageUtil.resourceStream = FW.instance.getClass().getResourceAsStream("/" + name);
        final StringBuffer sb = new StringBuffer();
        try {
            final byte[] buf = new byte[2];
            int started = 0;
            while (ImageUtil.resourceStream.read(buf, 0, 1) > 0) {
                if (buf[0] == 124) {
                    if (started != 0) {
                        break;
                    }
                    continue;
                }
                else {
                    started = 1;
                    sb.append((char)buf[0]);
                }
            }
            ImageUtil.resourceStream.close();
        }
        catch (Exception ex) {
            return convertCharset(sb.toString());
        }
        return convertCharset(sb.toString());
    }

// Timer and threading

    public static void startGameThread() {
        new GameThread();
    }

    public static void startTicks() {
        // The first tick runs at once and then one runs each second on the Timer's own thread;
        // each call makes a new Timer and TickTask.
        ImageUtil.timer = new Timer();
        ImageUtil.tickTask = new TickTask();
        ImageUtil.timer.schedule(ImageUtil.tickTask, 0L, 1000L);
    }

 // Filesystem listing/reading

    public static String listRoots() {
        // Each root is followed by '|', the list form that StringUtil.getField and countFields
        // read; any exception gives "".
        final StringBuffer sb = new StringBuffer();
        try {
            final Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                sb.append((String)roots.nextElement()).append('|');
            }
        }
        catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    public static String listDirectories(final String path) {
        final StringBuffer sb = new StringBuffer();
        try {
            final FileConnection fileConnection = (FileConnection)Connector.open("file://" + path);
            final Enumeration list = fileConnection.list();
            fileConnection.close();
            while (list.hasMoreElements()) {
                final String name = (String)list.nextElement();
                if (name.endsWith("/")) {
                    sb.append(name).append('|');
                }
            }
        }
        catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    public static String listFiles(final String path) {
        // Mirror of listDirectories, keeping only entries without a trailing '/'.
        final StringBuffer sb = new StringBuffer();
        try {
            final FileConnection fileConnection = (FileConnection)Connector.open("file://" + path);
            final Enumeration list = fileConnection.list();
            fileConnection.close();
            while (list.hasMoreElements()) {
                final String name = (String)list.nextElement();
                if (!name.endsWith("/")) {
                    sb.append(name).append('|');
                }
            }
        }
        catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    public static String readFileText(final String path) {
        final StringBuffer sb = new StringBuffer();
        try {
            final FileConnection fileConnection = (FileConnection)Connector.open("file://" + path);
            // Reads at most the first 100 bytes and on success always returns 100 characters;
            // bytes the file lacks stay 0. Bytes are widened: 0xB8 becomes U+0451, 0xA8 U+0401,
            // and other high bytes become 0x400 | ((b & 0x7F) - 48), e.g. 0xC0 gives 64 - 48 = 16,
            // so U+0410. Any failure gives "".
            final byte[] array = new byte[100];
            final InputStream in = fileConnection.openDataInputStream();
            in.read(array, 0, 100);
            in.close();
            for (int i = 0; i < 100; ++i) {
                final byte b = array[i];
                int ch;
                if (b == -72) {
                    ch = 1105;
                }
                else if (b == -88) {
                    ch = 1025;
                }
                else if (b < 0) {
                    ch = (((b & 0x7F) - 48) | 0x400);
                }
                else {
                    ch = b;
                }
                sb.append((char)ch);
            }
            fileConnection.close();
        }
        catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    public static int fileExists(final String path) {
        // Returns 1 when the path exists and 0 when it does not or cannot be opened.
        try {
            final FileConnection fileConnection = (FileConnection)Connector.open("file://" + path);
            final boolean exists = fileConnection.exists();
            fileConnection.close();
            if (!exists) {
                return 0;
            }
            return 1;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    // Image transforms

    public static Image scaleImage(final Image image, final int width, final int height) {
        final int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        final int sourceWidth = image.getWidth();
        final int sourceHeight = image.getHeight();
        final int[] scaled = new int[width * height];
        // Nearest-neighbour scaling: each target pixel copies the source pixel at the proportional
        // position, e.g. scaling 100 to 50 wide, column 10 reads source column 10 * 100 / 50 = 20.
        // Alpha is kept.
        for (int i = 0; i < height; ++i) {
            final int sourceY = i * sourceHeight / height;
            for (int j = 0; j < width; ++j) {
                scaled[width * i + j] = pixels[sourceWidth * sourceY + j * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }

    public static Image loadFileImage(final String path) {
        try {
            final FileConnection fileConnection = (FileConnection)Connector.open("file://" + path, Connector.READ);
            // On failure null is returned.
            final InputStream in = fileConnection.openInputStream();
            ImageUtil.img = Image.createImage(in);
            in.close();
            fileConnection.close();
        }
        catch (Exception ex) {
            ImageUtil.img = null;
        }
        return ImageUtil.img;
    }

    public static long getFileTotalSize(final String path) {
        // In bytes, as a long: cards and disks pass 2^31 - 1. Returns 0 when the path cannot be
        // opened.
        long size = 0L;
        open(path);
        if (ImageUtil.openFile != null) {
            size = ImageUtil.openFile.totalSize();
            close();
        }
        return size;
    }

    public static long getFileAvailableSize(final String path) {
        long size = 0L;
        open(path);
        if (ImageUtil.openFile != null) {
            size = ImageUtil.openFile.availableSize();
            close();
        }
        return size;
    }

    private static void open(final String path) {
        try {
            ImageUtil.openFile = (FileConnection)Connector.open("file:///" + path, Connector.READ);
            return;
        }
        catch (Exception ex) {
            ImageUtil.openFile = null;
        }
    }

    /**
     * Clears openFile after closing, so the next size query starts from a fresh open.
     */
    private static void close() {
        try {
            ImageUtil.openFile.close();
            ImageUtil.openFile = null;
        }
        catch (Exception ex) {}
    }

    // Memory helpers

     public static int getFreeMemory() {
        return (int)Runtime.getRuntime().freeMemory();
    }

    public static int getTotalMemory() {
        return (int)Runtime.getRuntime().totalMemory();
    }

    // Record store helpers

    public static int writeRecord(final RecordStore recordStore, final String text) {
        // writeUTF stores a two-byte length before the text, which readRecord's readUTF expects.
        // Returns the new record ID, or -1 on any failure.
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new DataOutputStream(byteArrayOutputStream).writeUTF(text);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            return recordStore.addRecord(byteArray, 0, byteArray.length);
        }
        catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Any failure, including a missing ID or a record not written by writeRecord, gives "".
     */
    public static String readRecord(final RecordStore recordStore, final int recordId) {
        try {
            return new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId))).readUTF();
        }
        catch (Exception ex) {
            return "";
        }
    }

    // Font and text rendering


    public static void setColor(final int red, final int green, final int blue) {
        // Packs the channels into opaque 0xAARRGGBB, e.g. (255, 128, 0) gives 0xFFFF8000; each
        // channel must be 0 to 255 or its bits spill into the next. initFonts must run first,
        // since it allocates colors.
        ImageUtil.colors[ImageUtil.current] = (blue | green << 8 | red << 16 | 0xFF000000);
    }

    /**
     * Draws left to right from x with the font in slot current, each glyph's top-left corner at
     * (x, y) (anchor 20 is TOP | LEFT). Characters below ' ' take no room, and nothing is drawn
     * while fontImages is null.
     */
    public static void drawText(final String text, int x, final int y) {
        ClockCanvas.graphics.setColor(ImageUtil.colors[ImageUtil.current]);
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            int advance;
            if (ch < ' ') {
                advance = 0;
            }
            else {
                advance = 0;
                if (ImageUtil.fontImages != null) {
                    final int glyph;
                    // A space draws nothing and advances by the width of '0', as getTextWidth
                    // counts it.
                    if ((glyph = mapCharToGlyph(ch)) == 32) {
                        advance = getTextWidth("0");
                    }
                    else {
                        // Example: 'A' (65) gives entry (65 - 32) * 3 = 99, so the strip offset is
                        // data[100] * 256 + data[99] and the width is data[101] plus glyphSpacing;
                        // the copy starts at offset - 2.
                        final int entry = (glyph - 32) * 3;
                        final int offset = ((ImageUtil.glyphData[entry + 1][ImageUtil.current] & 0xFF) << 8) + (ImageUtil.glyphData[entry][ImageUtil.current] & 0xFF);
                        final int width = ImageUtil.glyphData[entry + 2][ImageUtil.current] + ImageUtil.glyphSpacing;
                        // getRGB writes width * glyphHeight pixels, which fit rowPixels only while
                        // width is at most glyphHeight.
                        ImageUtil.fontImages[ImageUtil.current].getRGB(ImageUtil.rowPixels, 0, width, offset - 2, 0, width, ImageUtil.glyphHeight);
                        for (int j = 0; j < ImageUtil.rowPixels.length; ++j) {
                            int pixel;
                            // Black source pixels take the current opaque colour. All others keep
                            // RGB with alpha 0, so they stay invisible.
                            if ((pixel = (ImageUtil.rowPixels[j] & 0xFFFFFF)) == 0) {
                                pixel = ImageUtil.colors[ImageUtil.current];
                            }
                            ImageUtil.rowPixels[j] = pixel;
                        }
                        // As an image the glyph is clipped and blended on every host; some hosts'
                        // drawRGB is neither, and throws for a glyph off the screen's edge.
                        ClockCanvas.graphics.drawImage(Image.createRGBImage(ImageUtil.rowPixels, width, ImageUtil.glyphHeight, true), x, y, 20);
                        if (ch == ' ') {
                            advance = ImageUtil.glyphHeight >> 2;
                        }
                        else {
                            advance = width;
                        }
                    }
                }
            }
            x += advance;
        }
    }

    /**
     * Allocates a single font slot (index 0): a 768-entry glyph table, one image and one colour.
     * Must run before setColor, loadFont, drawText or getTextWidth, which index these arrays.
     */
    public static void initFonts() {
        FW.currentDisplayable.getWidth();
        FW.currentDisplayable.getHeight();
        ImageUtil.glyphData = new short[768][1];
        ImageUtil.fontImages = new Image[1];
        ImageUtil.colors = new int[1];
        new Vector();
        new Vector();
    }

    /**
     * Sums glyph widths plus glyphSpacing per character, counting a space as '0' and skipping
     * codes below 32; e.g. "ab" with widths 5 and 6 and spacing 1 gives 13.
     */
    public static int getTextWidth(final String text) {
        int width;
        int i = (width = 0);
        while (i < text.length()) {
            int glyph;
            if ((glyph = mapCharToGlyph(text.charAt(i))) == 32) {
                glyph = 48;
            }
            if (glyph >= 32) {
                width += ImageUtil.glyphData[(glyph - 32) * 3 + 2][ImageUtil.current] + ImageUtil.glyphSpacing;
            }
            ++i;
        }
        return width;
    }

    /**
     * Maps a Unicode code to a table index: codes up to 255 pass unchanged, most above 255 drop by
     * 848 (U+0410, 1040, becomes 192), and the listed codes get fixed slots, such as 1105 to 184.
     */
    private static int mapCharToGlyph(int code) {
        switch (code) {
            default: {
                return (code > 255) ? (code - 848) : code;
            }
            case 1105: {
                return 184;
            }
            case 1168: {
                return 165;
            }
            case 1169: {
                return 180;
            }
            case 1108: {
                return 186;
            }
            case 1028: {
                return 170;
            }
            case 1110: {
                return 179;
            }
            case 1030: {
                return 178;
            }
            case 1111: {
                return 191;
            }
            case 1031: {
                return 175;
            }
            case 1025: {
                return 168;
            }
        }
    }

    public static void loadFont(final String name) {
        int height;
        try {
            // Loads name.png as the glyph strip and name.dat as the table, into slot current. Any
            // exception is swallowed, so a missing .dat leaves the old table in place.
            ImageUtil.fontImages[ImageUtil.current] = Image.createImage("/" + name + ".png");
            final InputStream resourceAsStream = ClockCanvas.instance.getClass().getResourceAsStream("/" + name + ".dat");
            final byte[] array = new byte[768];
            int got = 0;
            // Reads until the stream ends or 768 bytes are in, since one read may return fewer;
            // bytes are then stored signed.
            for (int n; (n = resourceAsStream.read(array, got, ImageUtil.glyphData.length - got)) > 0; got += n) {}
            resourceAsStream.close();
            for (int i = 0; i < 768; ++i) {
                ImageUtil.glyphData[i][ImageUtil.current] = (short)array[i];
            }
            ImageUtil.glyphHeight = ImageUtil.fontImages[ImageUtil.current].getHeight();
            // When the table's second byte is 1, glyphSpacing becomes a quarter of the font
            // height, e.g. 16 px gives 4; otherwise it keeps its previous value.
            if (ImageUtil.glyphData[1][ImageUtil.current] == 1) {
                ImageUtil.glyphSpacing = ImageUtil.glyphHeight / 4;
            }
        }
        catch (Exception ex) {}
        // These lines run even after a failure, so the slot needs an image from this or an earlier
        // load; rowPixels is then sized height * height.
        height = ImageUtil.fontImages[ImageUtil.current].getHeight();
        ImageUtil.glyphHeight = height;
        ImageUtil.rowPixels = new int[height * height];
    }

// Back buffer rendering

    public static void createBackBuffer() {
        // Transform 5 is Sprite.TRANS_ROT90. The buffer swaps the canvas's sides, e.g. a 240x320
        // canvas gets a 320x240 buffer, and ClockCanvas.graphics now draws into it; repaintBuffer
        // turns it upright again.
        ImageUtil.rotation = 5;
        ClockCanvas.backgroundImage = (ImageUtil.backBuffer = Image.createImage(ClockCanvas.instance.getHeight(), ClockCanvas.instance.getWidth()));
        ClockCanvas.graphics = ImageUtil.backBuffer.getGraphics();
    }

    public static void repaintBuffer() {
        // A phone takes tens of ms a frame; the key loops count frames for a held key's repeat,
        // and without the pause one tap on a fast host moves several rows.
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
        // Without a rotation or buffer the canvas repaints as is; otherwise a fresh rotated copy
        // of backBuffer replaces backgroundImage before the repaint, so the screen shows the
        // latest drawing.
        if (ImageUtil.rotation == 0 || ImageUtil.backBuffer == null) {
            ClockCanvas.instance.repaint();
            ClockCanvas.instance.serviceRepaints();
            return;
        }
        ClockCanvas.backgroundImage = Image.createImage(ImageUtil.backBuffer, 0, 0, ImageUtil.backBuffer.getWidth(), ImageUtil.backBuffer.getHeight(), ImageUtil.rotation);
        ClockCanvas.instance.repaint();
        ClockCanvas.instance.serviceRepaints();
    }

 // Image alpha/platform helpers

    public static Image setAlpha(final Image image, final int alpha) {
        // Replaces every pixel's alpha with the given value, 0 clear to 255 opaque, e.g. 128 gives
        // 0x80 in the top byte; any transparency the image had is lost.
        final int alphaBits = alpha << 24;
        final int[] array = new int[image.getWidth() * image.getHeight()];
        image.getRGB(array, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < array.length; ++i) {
            array[i] = ((array[i] & 0xFFFFFF) | alphaBits);
        }
        return Image.createRGBImage(array, image.getWidth(), image.getHeight(), true);
    }

    public static String getPlatformName() {
        return detectPlatform();
    }

    /**
     * Checks for "Nokia" before "SonyEricsson" in microedition.platform; a missing property throws
     * inside the try, so it too gives "NA".
     */
    private static String detectPlatform() {
        try {
            final String platform;
            if ((platform = System.getProperty("microedition.platform")).indexOf("Nokia") != -1) {
                return ImageUtil.nokiaName;
            }
            if (platform.indexOf("SonyEricsson") != -1) {
                return ImageUtil.sonyName;
            }
        }
        catch (Throwable t) {}
        return ImageUtil.unknownName;
    }
}
