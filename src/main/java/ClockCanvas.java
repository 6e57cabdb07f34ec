/*
 * Runs a full-screen phone desktop of up to eight gadget slots, each showing one of 29 gadgets
 * such as clocks, calendars, notes, drive and memory bars, cell data, an alarm or forecast panels,
 * with all state held in static fields. run calls initialize, which resets that state, loads the
 * saved record, reads config.xml, cuts the images and runs integrity tests. It then polls keys in
 * a loop that opens the slot list, a gadget's settings page or a file browser for the wallpaper.
 * Key events reach keyPressed and keyReleased and are copied once per frame by consumeKey into
 * keyCode and heldKeyPrev, which every loop reads. tick redraws the desktop and counts frames that
 * trigger clock, memory, drive and network refreshes while updatesStopped is 0. connect fetches
 * three texts over HTTP for updateForecast to parse, and saveData stores the settings as one
 * '|'-separated record that loadData splits again.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * All fields and helpers are static, so every instance shares one state; run is the thread body,
 * and paint only copies backgroundImage.
 */
public final class ClockCanvas extends GameCanvas implements Runnable
{

    public ClockCanvas()
    {
        // false means key events are not suppressed, so the platform still calls keyPressed and
        // keyReleased, which are the only input path of this class.
        super(false);
        // Full-screen mode leaves no room for system soft-key labels, so drawStatusBar and
        // showFileBrowser paint their own captions along the bottom 20 pixels.
        setFullScreenMode(true);
    }

    public void paint(Graphics g)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits at the
        // canvas origin. All other drawing goes through the static graphics, and
        // ImageUtil.repaintBuffer is called when a frame is finished.
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    public void run()
    {
        try
        {
            // initialize holds the whole program, key loop included, so run returns only when it
            // ends. An Exception escaping it is swallowed here and the thread ends; an Error still
            // passes on, because only Exception is caught.
            initialize();
        }
        catch(Exception ex) { }
    }
    public void keyPressed(int code)
    {
        synchronized(ClockCanvas.class)
        {
            // Only the latest unconsumed press is kept, so a second press that comes before the
            // next consumeKey overwrites the first.
            keyPressed = code;
        }
        // heldKey tracks the key currently down and is copied once per frame into heldKeyPrev for
        // hold-to-repeat. It is volatile, and the reader never clears it.
        heldKey = code;
    }

    public void keyReleased(int code)
    {
        // Any release clears the held key, even one whose code differs from heldKey, so a repeat
        // stops as soon as any key comes up.
        heldKey = 0;
    }
	
    // Stores the settings as one '|'-separated record and the icon address as a second record.
    private static void saveData()
    {
        // Builds 100 fields, each followed by '|'. Fields 1-8 hold slotGadgets[1..8], 9-48
        // settings[1..40], 49-52 the adjust value, count and two texts, 53-61 slotX[1..9], 62-70
        // slotYShift[1..9], 71-75 the code and four texts, and 76-100 stay empty.
        String fields[] = new String[100];
        // loopCounter[0] serves as the loop counter here, so its previous value is overwritten.
        for(loopCounter[0]=0;loopCounter[0]<=99;loopCounter[0]++)
            fields[loopCounter[0]] = new String();

        String record = "";
        // loadData opens a store under the same name, so the two names must change together.
        String storeName = "desdata";
        
        try
        {
            // Deleting first rebuilds the store from nothing on each save. On the first save the
            // store does not exist and deleteRecordStore throws, which is ignored here.
            RecordStore.deleteRecordStore(storeName);
        }
        catch(Exception ex) { }
        recordStore = StringUtil.openRecordStore(storeName);
        // fields is 0-based while the layout is 1-based. For example, slotGadgets[3] is field 3
        // and goes into fields[2].
        for(index=1;index<=8;index++)
            fields[index - 1] = new StringBuffer().append(slotGadgets[index]).toString();

        // For example, index 9 puts settings[1] into fields[8], which is field 9, and index 48
        // puts settings[40] into fields[47].
        for(index=9;index<=48;index++)
            fields[index - 1] = new StringBuffer().append(settings[index - 8]).toString();
       
        fields[48] = new StringBuffer().append(ramRefreshPeriod).toString();
        fields[49] = new StringBuffer().append(charCount).toString();
        fields[50] = wallpaperPath;
        fields[51] = editText;
        for(index=53;index<=61;index++)
                fields[index - 1] = new StringBuffer().append(slotX[index - 52]).toString();
        
        for(index=62;index<=70;index++)
            fields[index - 1] = new StringBuffer().append(slotYShift[index - 61]).toString();
        
        fields[70] = new StringBuffer().append(townCode).toString();
        fields[71] = forecastData;
        fields[72] = latestVersion;
        fields[73] = savedDate;
        fields[74] = currentPath;
        // Every one of the 100 fields gets a trailing '|', the empty ones included, so the record
        // always ends with 25 '|' characters for fields 76 to 100. For example, slotGadgets[1] = 3
        // and slotGadgets[2] = 0 start the record with "3|0|".
        for(index=1;index<=100;index++)
        {
            record = new StringBuffer().append(record).append(fields[index - 1]).toString();
            record = new StringBuffer().append(record).append('|').toString();
        }

        index=1;
        // loadData takes the settings from record 1 and the icon text from record 2, so the
        // settings record is written first and the icon second.
        index=ImageUtil.writeRecord(recordStore, record);
        index=2;
        index = ImageUtil.writeRecord(recordStore, informerImage);
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception ex) { }
    }

    private static void loadData()
    {
        // settingsCount must already be 40 when this runs, because every field position below is
        // computed from it; initialize sets it just before calling loadData.
        recordStore = StringUtil.openRecordStore("desdata");
        String record = ImageUtil.readRecord(recordStore, 1);
        // informerImage is kept as text in the second record, and updateForecast turns it back
        // into images[87].
        informerImage = ImageUtil.readRecord(recordStore, 2);
        for(index=1;index<=8;index++)
        {
            slotGadgets[index] = StringUtil.parseInt(StringUtil.getField(record, index));
            // Field positions here match saveData's layout only when settingsCount is 40:
            // ramRefreshPeriod at 49, the texts at 51 and 52, slotX from 53 and slotYShift from 62.
            slotX[index] = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 12 + index));
            slotYShift[index] = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 21 + index));
        }
        // Slot 9 is read on its own: settingsCount + 21 = 61 and settingsCount + 30 = 70 are the
        // last positions saveData gives slotX and slotYShift.
        slotX[9] = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 21));
        slotYShift[9] = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 30));

        // With settingsCount 40 this reads fields 9 to 48 into settings[1] to settings[40], the
        // same range saveData wrote.
        for(index=9;index<=settingsCount + 8;index++)
            settings[index - 8] = StringUtil.parseInt(StringUtil.getField(record, index));

        // With settingsCount 40 these are fields 49 to 52: the refresh period, charCount, the
        // wallpaper path and the note text.
        ramRefreshPeriod = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 9));
        charCount = StringUtil.parseInt(StringUtil.getField(record, settingsCount + 10));
        wallpaperPath = new String(StringUtil.getField(record, settingsCount + 11));
        editText = new String(StringUtil.getField(record, settingsCount + 12));
        // The last five values use the fixed field numbers 71 to 75, which do not depend on
        // settingsCount.
        townCode = StringUtil.parseInt(StringUtil.getField(record, 71));
        forecastData = new String(StringUtil.getField(record, 72));
        latestVersion = new String(StringUtil.getField(record, 73));
        savedDate = new String(StringUtil.getField(record, 74));
        currentPath = new String(StringUtil.getField(record, 75));
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception ex) { }
    }

    // Collects the quoted values of every ` name="..."` attribute in the text.
    private static String extractAttribute(String text, String name)
    {
        // seen collects every character read outside a value, and only its last name.length() + 3
        // characters are tested. For the name "check", the tested tail has 8 characters and must
        // equal a space followed by check=".
        String seen = new String();
        int i = 0;
        String value = new String("");
        do
        {
            i++;
            String piece = String.valueOf((char)StringUtil.charCodeAt(text, i));
            piece = new StringBuffer().append(seen).append(piece).toString();
            seen = new String(piece);
            if(seen.length() > name.length() + 3)
            {
                String tail = seen.substring(seen.length() - (name.length() + 3), seen.length());
                String key = String.valueOf(' ');
                key = new StringBuffer().append(key).append(name).toString();
                if(tail.compareTo(new StringBuffer().append(key).append("=\"").toString()) == 0)
                {
                    // After a match, characters are appended until the next one is a '"' (code
                    // 34), so for the line <x check="true"/> the value gathers "true". Value
                    // characters are not added to seen, and the outer loop resumes with the
                    // closing quote.
                    do
                    {
                        i++;
                        String valuePart = String.valueOf((char)StringUtil.charCodeAt(text, i));
                        valuePart = new StringBuffer().append(value).append(valuePart).toString();
                        value = new String(valuePart);
                    } while(StringUtil.charCodeAt(text, i + 1) != 34);
                }
            }
        } while(i < text.length());
        // Every match in the text is appended to the same value, so two matching attributes give
        // their values joined together. When nothing matches, "" is returned.
        return new String(value);
    }

    private static void readSystemProperties()
    {
        String values[] = new String[12];
        for(loopCounter[0]=0;loopCounter[0]<=11;loopCounter[0]++)
            values[loopCounter[0]] = new String();

        Object value = System.getProperty("microedition.locale");
        if(value == null)
            value = new String();
        values[0] = ((String) (value));
        value = System.getProperty("microedition.configuration");
        if(value == null)
            value = new String();
        values[1] = ((String) (value));
        value = System.getProperty("microedition.profiles");
        if(value == null)
            value = new String();
        values[2] = ((String) (value));
        value = System.getProperty("microedition.encoding");
        if(value == null)
            value = new String();
        values[3] = ((String) (value));
        value = System.getProperty("microedition.platform");
        if(value == null)
            value = new String();
        values[4] = ((String) (value));
        value = System.getProperty("microedition.media.version");
        if(value == null)
            value = new String();
        values[5] = ((String) (value));
        value = System.getProperty("microedition.commports");
        if(value == null)
            value = new String();
        values[6] = ((String) (value));
        value = System.getProperty("microedition.jtwi.version");
        if(value == null)
            value = new String();
        values[7] = ((String) (value));
        value = System.getProperty("microedition.m3g.version");
        if(value == null)
            value = new String();
        values[8] = ((String) (value));
        value = System.getProperty("supports.audio.capture");
        if(value == null)
            value = new String();
        values[9] = ((String) (value));
        value = System.getProperty("supports.video.capture");
        if(value == null)
            value = new String();
        values[10] = ((String) (value));
        value = System.getProperty("supports.recording");
        if(value == null)
            value = new String();
        values[11] = ((String) (value));
        for(int i = 1; i <= 12; i++)
        {
            systemProperties = new StringBuffer().append(systemProperties).append(values[i - 1]).toString();
            systemProperties = new StringBuffer().append(systemProperties).append('|').toString();
        }
    }

    private static void parseConfig()
    {
        // config holds the text of config.xml. Lines are then taken by number through
        // StringUtil.getLine, so the order of lines in the file is fixed.
        config = ImageUtil.readPipeTerminated(configFileName);
        for(int i = 1; i <=30;i++)
        {
            String line = StringUtil.getLine(config, i + 4);
            if(extractAttribute(line, "check").compareTo("true") == 0)
                checkFlags[i - 1] = -1;
        }

        String line = StringUtil.getLine(config, 17);
        clientId = extractAttribute(line, "client");
        line = StringUtil.getLine(config, 18);
        // brightness receives the raw percent. initialize later computes 255 minus
        // percentOf(brightness, 255), so 40 becomes 255 - 102 = 153.
        brightness = StringUtil.parseInt(extractAttribute(line, "Percent"));
        line = StringUtil.getLine(config, 19);
        vibraFreq = StringUtil.parseInt(extractAttribute(line, "freq"));
        line = StringUtil.getLine(config, 19);
        vibraDuration = StringUtil.parseInt(extractAttribute(line, "duration"));
        line = StringUtil.getLine(config, 12);
        hotKey = StringUtil.parseInt(extractAttribute(line, "code"));
    }

    // The digit keys 2, 4, 5, 6 and 8 are not mapped to game actions.
    private static int mapKeyCode(int code)
    {
        
        // 50, 52, 53, 54 and 56 are the character codes of '2', '4', '5', '6' and '8', the same
        // values as Canvas.KEY_NUM2 to KEY_NUM8. Returning 0 for them keeps these digits from
        // acting as a direction or FIRE, even where getGameAction maps them.
        boolean numberKey = false;
        if(code == 50)
            numberKey = true;
        if(code == 52)
            numberKey = true;
        if(code == 53)
            numberKey = true;
        if(code == 54)
            numberKey = true;
        if(code == 56)
            numberKey = true;
       
        if(numberKey)
            return 0;
        // 0 stands for no key and returns 0 without calling getGameAction, which throws
        // IllegalArgumentException for codes it does not know. Results are the Canvas game-action
        // constants: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. instance must be set before the
        // first call.
        if(code != 0)
            return instance.getGameAction(code);
        else
            return 0;
    }

    private static synchronized void consumeKey()
    {
        // Read and clear hold the class lock that keyPressed takes to write, so no press comes
        // in between and is lost.
        int code = keyPressed;
        if(code != 0)
            keyPressed = 0;
        // keyCode holds a press only until the next call. Each loop that calls consumeKey at the
        // top of a frame therefore sees a press in one frame only, and 0 means no press in that
        // frame.
        keyCode = code;
        // heldKeyPrev is the key held in this frame, read by the repeat logic of the file browser
        // and the settings pages. Unlike keyPressed, heldKey is not cleared here.
        heldKeyPrev = heldKey;
    }

    private static void playPendingSound() throws InterruptedException
    {
        // Gadget 21 sets cellChanged to -1 when the cell id differs from the last one it drew.
        if(cellChanged != 0)
        {
            SoundPlayer.loadSound("/cell_id.mp3", "audio/mpeg");
            SoundPlayer.play();
            ImageUtil.vibrate(10, 10);
            // Blocks for the length of the clip. cellChanged is cleared whether or not a sound
            // played.
            Thread.sleep(SoundPlayer.getDurationMillis());
        }
        cellChanged = 0;
    }

    // Takes characters from position j on while the text still fits into width i.
    private static String clipText(String text, int width, int start)
    {
        // Characters before start are skipped but still counted, so positions stay those of the
        // whole text. With start 0 the first character is always taken, because the width test
        // runs only after it. For example, when every character fits, clipText("abcdef", w, 2)
        // returns "cdef" and leaves clipEnd at 6.
        String clipped = new String();
        int i = 0;
        do
        {
            if(i >= start)
            {
                char ch = (char)StringUtil.charCodeAt(text, i);
                String longer = new StringBuffer().append(clipped).append(ch).toString();
                clipped = new String(longer);
            }
            // clipEnd holds the position after the last character taken, so a caller can
            // continue from there.
            clipEnd = ++i;
        } while(i != text.length() & ImageUtil.getTextWidth(new StringBuffer().append(clipped).append((char)StringUtil.charCodeAt(text, i)).toString()) <= width);
        return new String(clipped);
    }

    private static void drawMessage(String text, int withImage)
    {
        // An empty text is shown as "N/A". Any other text is clipped to 90 pixels so that it fits
        // inside the 91-pixel white box drawn below.
        boolean notEmpty = false;
        if(text.compareTo("") != 0)
            notEmpty = true;
        if(!notEmpty)
            text = new String("N/A");
        text = clipText(text, 90, 0);
        String shown = new String(text);
        // A nonzero withImage also draws loading.png at y 93, offset 62 pixels left of the centre
        // and above the box.
        if(withImage != 0)
            graphics.drawImage(ImageUtil.loadImage("/loading.png"), screenWidth / 2 - 62, 93, 20);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(screenWidth / 2 - 44, 110, 91, 24);
        ImageUtil.setColor(0, 0, 0);
        // The text is centred on the middle of the screen at y 115, inside the box that spans y
        // 110 to 134.
        ImageUtil.drawText(shown, screenWidth / 2 - ImageUtil.getTextWidth(shown) / 2, 115);
        // After the colour is set back to white, repaintBuffer is called at once, before the
        // caller goes on to blocking work such as a fetch or a sleep.
        ImageUtil.setColor(255, 255, 255);
        ImageUtil.repaintBuffer();
    }

    private static void runApp(String s, int i)
    {
        try
        {
            boolean flag = true;
            // updatesStopped set to -1 keeps tick from drawing the desktop over the message.
            updatesStopped = -1;
            drawMessage(s, i);
            // The loop has no exit. It polls keyPressed without sleeping until a key arrives, then
            // saves the data and calls FW.instance.destroyApp(flag). runApp never returns
            // normally, so a failed test in initialize stops start-up at the point where runApp is
            // called.
            do
            {
                int j = keyPressed;
                if(j != 0)
                {
                    keyPressed = 0;
                    saveData();
                    FW.instance.destroyApp(flag);
                    Thread.currentThread().join();
                    Thread.sleep(1000L);
                }
            } while(true);
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    // Keeps ASCII characters except '/' and Cyrillic letters.
    private static String normalizeText(String text)
    {
        String kept = new String();
        int i = 0;
        int code = 0;
        int length = text.length();
        // code is the number of the character. ASCII 0 to 127 other than '/' passes, and so does
        // 1040 to 1103; everything else, including '/' and accented Latin letters, is dropped. For
        // example, "E:/" becomes "E:".
        do
        {
            i++;
            code = StringUtil.charCodeAt(text, i - 1);
            String ch = String.valueOf((char)StringUtil.charCodeAt(text, i - 1));
            String piece = new String(ch);
            boolean notSlash = false;
            if(piece.compareTo("/") != 0)
                notSlash = true;
            if(notSlash && code <= 127 && code >= 0)
            {
                piece = new StringBuffer().append(kept).append(piece).toString();
                kept = new String(piece);
            }
            if(code <= 1103 && code >= 1040)
            {
                piece = new StringBuffer().append(kept).append(piece).toString();
                kept = new String(piece);
            }
        } while(i != length);
        // A result equal to "error" is treated as a failure: runApp shows a message and never
        // returns.
        if(kept.compareTo("error") == 0)
            runApp("Critical error", -1);
        // An empty result becomes a single space, so callers never receive "".
        if(kept.compareTo("") == 0)
            return new String(" ");
        else
            return new String(kept);
    }

    private static int resourceExists(String name)
    {
        // Returns -1 when the resource is found and 0 when it is not, the same -1/0 truth values
        // used by checkFlags, alarmOn, verified and the other flags here.
        int found = 0;
        if(StringUtil.getResourceStream(name) != null)
            found = -1;
        return found;
    }

    private static int percentOf(int value, int percent)
    {
        // Integer division truncates. For example, percentOf(50, 62) is 3100 / 100 = 31, and
        // percentOf(1, 62) is 0.
        return (value * percent) / 100;
    }

    /**
     * A nonzero wrap wraps into 1..max, so with max = 100 the value 101 becomes 1 and 0 becomes 100.
     * Otherwise the value saturates, so 0 becomes 1 and 101 becomes 100.
     */
    private static int clamp(int value, int max, int wrap)
    {
        if(wrap != 0)
        {
            if(value > max)
                value = 1;
            if(value <= 0)
                value = max;
        } else
        {
            if(value > max)
                value = max;
            // In saturating mode 0 becomes 1 rather than 0, so a bar width clamped this way is
            // never below 1 pixel.
            if(value <= 0)
                value = 1;
        }
        return value;
    }

    private static void loadStorageInfo()
    {
        long totalKb = 0;
        // driveCount is the number of roots that listRoots reports. It is also the upper bound
        // that page 15 uses when choosing a drive.
        String rootList = ImageUtil.listRoots();
        driveCount = StringUtil.countFields(rootList);
        // Every root is named, then sized.
        for(index=1;index<=driveCount;index++)
        {
            // normalizeText strips the slash, so a root "E:/" is stored as "E:", and '/' is
            // appended again for the two size queries.
            driveNames[index - 1] = normalizeText(StringUtil.getField(rootList, index));
            totalKb = ImageUtil.getFileTotalSize(new StringBuffer().append(driveNames[index - 1]).append('/').toString()) / 1024;
            // Usage is a percentage computed from whole kilobytes. For example, a total of 2048 KB
            // with 512 KB free gives (2048 - 512) * 100 / 2048 = 75. Each root must report at
            // least 1024 bytes in all, because a totalKb of 0 makes the long division throw
            // ArithmeticException.
            int used = (int)((totalKb - ImageUtil.getFileAvailableSize(new StringBuffer().append(driveNames[index - 1]).append('/').toString()) / 1024) * 100 / totalKb);
            // The saturating clamp keeps the value within 1 to 100, so an empty drive is shown as
            // 1%.
            used = clamp(used, 100, 0);
            driveUsage[index - 1] = used;
        }

    }

    private static void updateMemoryStats()
    {
        // totalMemory is in kilobytes. Gadget 16 divides it by 1024 again for its megabyte label.
        totalMemory = ImageUtil.getTotalMemory() / 1024;
        // Used memory as a whole percent. For example, a total of 4096 KB with 1024 KB free gives
        // 3072 * 100 / 4096 = 75.
        memoryPercent = (ImageUtil.getTotalMemory() - ImageUtil.getFreeMemory()) / 1024 * 100 / (ImageUtil.getTotalMemory() / 1024);
        // ramColumn counts samples, and gadget 24 sets it back to 1 after 53.
        ramColumn++;
        // The shift runs on every memory refresh. Gadget 24 then writes the newest sample into
        // ramHistory[0] each time it draws, so its columns run from newest on the left to oldest
        // on the right.
        index=-53;
        while(index < 0)
            {
            // Copies from the high end down: index -53 moves ramHistory[52] into ramHistory[53],
            // and the last step moves ramHistory[0] into ramHistory[1]. Each slot is read before it
            // is overwritten, and ramHistory needs at least 54 entries.
            ramHistory[(-index + 1) - 1] = ramHistory[-index - 1];
            index++;
            }

        // ramUsed is in kilobytes; gadget 24 prints it as the used part of memory.
        ramUsed = (ImageUtil.getTotalMemory() - ImageUtil.getFreeMemory()) / 1024;
    }

    private static void updatePath()
    {
        // A newly opened folder always starts with the first row selected and no scroll.
        scrollOffset = 0;
        pos = 1;
        fileList = new String("");
        dirList = new String("");
        // Outside the root, the ".../" entry always comes first, and showFileBrowser treats
        // choosing it as going to the parent folder.
        dirList = new String(".../|");
        boolean toRoot = false;
        // An empty path resets to "/", and so does a path equal to the root's first entry with a
        // leading '/'. Choosing that entry in showFileBrowser appends it to "/", and this test
        // turns the resulting path back into the root.
        if(currentPath.compareTo("/\u0417\u0430\u043A\u0440\u044B\u0442\u044C/") == 0)
            toRoot = true;
        if(currentPath.compareTo("") == 0)
            toRoot = true;
        if(toRoot)
            currentPath = new String("/");
        if(currentPath.compareTo("/") == 0)
        {
            // At the root, the list is that entry followed by the device roots, with no ".../" and
            // no files.
            dirList = new String("\u0417\u0430\u043A\u0440\u044B\u0442\u044C/|");
            dirList = new StringBuffer().append(dirList).append(ImageUtil.listRoots()).toString();
        } else
        {
            dirList = new StringBuffer().append(dirList).append(ImageUtil.listDirectories(currentPath)).toString();
            fileList = new StringBuffer().append(fileList).append(StringUtil.formatList(ImageUtil.listFiles(currentPath))).toString();
        }
        // At the root fileList stays empty, so fileCount is 0.
        fileCount = StringUtil.countFields(fileList);
        // dirCount includes the ".../" or root entry, so the file rows in the browser begin after
        // it.
        dirCount = StringUtil.countFields(dirList);
    }

    private static void loadWallpaper()
    {
        // An empty path means no picture was chosen. The bundled logo is then used as it is,
        // without the crop or scale below.
        if(wallpaperPath.compareTo("") == 0)
        {
            images[0] = ImageUtil.loadImage("/logo.jpg");
            return;
        }
        // When the file is absent or no image, images[0] keeps whatever image it already held.
        if(ImageUtil.fileExists(wallpaperPath) == 1)
        {
            Image image = ImageUtil.loadFileImage(wallpaperPath);
            if(image != null)
                images[0] = image;
        }
        // A picture at least as large as the screen in both directions is cut to the screen size
        // from its top-left corner. A smaller one is stretched to the screen only while
        // checkFlags[8] is set, and otherwise drawDesktop draws it at its own size.
        imageHeight = images[0].getHeight();
        if(images[0].getWidth() >= screenWidth && imageHeight >= screenHeight)
            images[0] = ImageUtil.cropImage(images[0], 0, 0, screenWidth, screenHeight);
        else
            if(checkFlags[8] != 0)
                images[0] = ImageUtil.scaleImage(images[0], screenWidth, screenHeight);
    }

	private static void initialize() {
		try {
			new Random();
			// loopCounter[0] serves as the counter for every fill loop below.
			loopCounter = new int[25];
			keyPressed = 0;
			heldKey = 0;
			// All 120 slots start as 1x1 placeholders, so an index never assigned below still
			// holds a drawable image. updateForecast relies on that width of 1 to tell that no
			// weather icon was loaded.
			images = new Image[120];
			loopCounter[0] = 0;
			do {
				images[loopCounter[0]] = Image.createImage(1, 1);
				loopCounter[0]++;
			} while (loopCounter[0] <= 119);
			screenWidth = 0;
			screenHeight = 0;
			height = 0;
			epochSeconds = 0;
			hour = 0;
			ramUsed = 0;
			minute = 0;
			index = 0;
			selectedDrive = 0;
			imageHeight = 0;
			currentWidget = 0;
			posY = 0;
			month = 0;
			keyCode = 0;
			heldKeyPrev = 0;
			charCount = 0;
			maxIndex = 0;
			screenIndex = 0;
			rowCount = 0;
			ramRefreshPeriod = 0;
			settingsCount = 0;
			ramColumn = 0;
			driveCount = 0;
			ready = 0;
			// These sizes bound later indexing: settings has 41 entries for the 1-based
			// settings[1..40], widgetHeights 41 for gadgets 1 to 29, and slotGadgets, slotX and
			// slotYShift 11 each for slots 1 to 10.
			settings = new int[41];
			widgetHeights = new int[41];
			alarmOn = 0;
			ramHistory = new int[54];
			slotGadgets = new int[11];
			buffer = new int[10];
			timeText = new String();
			monthName = new String();
			dayText = new String();
			editText = new String();
			config = new String();
			configFileName = new String();
			platform = new String();
			clientId = new String();
			manifestPath = new String();
			versionText = new String();
			weekdayName = new String();
			townName = new String();
			cellInfo = new String();
			gadgetPrefix = new String();
			manifestPart = new String();
			systemProperties = new String();
			// driveNames and driveUsage hold at most 10 roots.
			driveNames = new String[10];
			loopCounter[0] = 0;
			do {
				driveNames[loopCounter[0]] = new String();
				loopCounter[0]++;
			} while (loopCounter[0] <= 9);
			driveUsage = new int[10];
			totalMemory = 0;
			memoryPercent = 0;
			memoryBarWidth = 0;
			repeatFrames = 0;
			clipEnd = 0;
			keyUp = 0;
			keyDown = 0;
			keyLeft = 0;
			keyRight = 0;
			townCode = 0;
			brightness = 0;
			hotKey = 0;
			pageDone = 0;
			updatesStopped = 0;
			// counters[0] to counters[7] are the tick counters, and counters[4] is the wallpaper
			// step of gadget 7.
			counters = new int[10];
			slotX = new int[11];
			slotYShift = new int[11];
			desktopSuppressed = 0;
			verified = 0;
			updateAvailable = 0;
			// checkFlags has one entry for each config line from 5 to 34.
			checkFlags = new int[30];
			menuItems = new String[5];
			loopCounter[0] = 0;
			do {
				menuItems[loopCounter[0]] = new String();
				loopCounter[0]++;
			} while (loopCounter[0] <= 4);
			sheet = Image.createImage(1, 1);
			lastCellId = new String();
			cellChanged = 0;
			tempMax = 0;
			tempMin = 0;
			forecastDay = 0;
			forecastMonth = 0;
			timeOfDay = 0;
			forecastYear = 0;
			cloudiness = 0;
			precipitation = 0;
			weekdayNumber = 0;
			pressureMax = 0;
			pressureMin = 0;
			vibraFreq = 0;
			vibraDuration = 0;
			informerImage = new String();
			forecastData = new String();
			latestVersion = new String();
			dateText = new String();
			savedDate = new String();
			currentPath = new String();
			wallpaperPath = new String();
			row = 0;
			lastSlashIndex = 0;
			fileCount = 0;
			dirCount = 0;
			scrollOffset = 0;
			pos = 0;
			dirList = new String();
			fileList = new String();
			// backgroundImage and graphics must already be set before initialize runs. Otherwise this throws, and the
			// error leaves through rethrow.
			screenWidth = backgroundImage.getWidth();
			screenHeight = backgroundImage.getHeight();
			// This first call moves any press made during start-up into keyCode and clears
			// keyPressed. The first consumeKey of the key loop then replaces keyCode.
			consumeKey();
			ImageUtil.initFonts();
			ImageUtil.loadFont("Segoe");
			ImageUtil.setColor(255, 255, 255);
			// settingsCount must be 40 before loadData runs, because loadData computes field
			// positions from it. maxIndex 29 is the highest gadget number that the slot list
			// offers.
			settingsCount = 40;
			maxIndex = 29;
			rowCount = 8;
			graphics.setColor(166, 166, 166);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(100, 100, 100);
			graphics.fillRect(0, screenHeight - 20, screenWidth, 10);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, screenHeight - 10, screenWidth, 10);
			drawMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435", -1);
			String platformName = ImageUtil.getPlatformName();
			platform = new String(platformName);
			// updateClock fills dayText, month and epochSeconds, which dateText is built from
			// further down.
			updateClock();
			configFileName = new String("config.xml");
			manifestPath = new String("META-INF/MANIFEST.MF");
			// These strings, configFileName and manifestPath are checksummed further down. Changing
			// any of their text changes its checksum and leaves verified at 0.
			menuItems[0] = "rp5.ru/informer/100x100x2.php?f=7&id=";
			menuItems[1] = "&lang=ru";
			menuItems[2] = "vendor.example/updates/wlast.txt";
			menuItems[3] = "informer.gismeteo.ru/xml/";
			menuItems[4] = "_1.xml";
			// The order matters: loadData needs settingsCount, and parseConfig sets checkFlags[8],
			// which loadWallpaper reads when deciding whether to scale the picture.
			loadData();
			loadStorageInfo();
			parseConfig();
			ImageUtil.startGameThread();
			loadWallpaper();
			// Scaling images[0] reads checkFlags[8] before checkFlags[15] can clear it. So flag 15
			// affects only code that reads flags 8, 1 and 0 after this point.
			if (checkFlags[8] != 0) {
				images[0] = ImageUtil.scaleImage(images[0], screenWidth, screenHeight);
			}
			if (checkFlags[10] != 0) {
				ImageUtil.createBackBuffer();
			}
			if (checkFlags[15] != 0) {
				checkFlags[8] = 0;
				checkFlags[1] = 0;
				checkFlags[0] = 0;
			}
			// rowCount = (screenHeight - 159) / 20, capped at 8. A 320-pixel screen gives 161 / 20
			// = 8 and a 240-pixel one gives 81 / 20 = 4, so on the latter runSettings lists only
			// slots 1 to 4.
			rowCount = (screenHeight - 159) / 20;
			if (rowCount > 8)
				rowCount = 8;
			// Forced on every start, whatever loadData stored.
			checkFlags[3] = -1;
			// The size is read from backgroundImage again so the layout below uses it as it stands
			// after the loading and init steps.
			screenWidth = backgroundImage.getWidth();
			screenHeight = backgroundImage.getHeight();
			brightness = 255 - percentOf(brightness, 255);
			// note.txt is read only when no note text is present yet and resourceExists reports the
			// file.
			if (editText.compareTo("") == 0 && resourceExists("/note.txt") != 0) {
				String note = ImageUtil.readTagText("note.txt");
				editText = new String(note);
			}
			// settings[14] is read here before it is clamped below, so alarmOn sees the unclamped
			// value.
			if (settings[14] == 0) {
				alarmOn = -1;
			} else {
				alarmOn = 0;
			}
			// first start: fill in the defaults
			if (townCode == 0) {
				// A stored townCode of 0 counts as a first start. The defaults are two fixed
				// numbers for townCode and settings[23], the root as the browser path, every slotX
				// at the screen width so gadgets sit against the right edge, a refresh period of
				// 5, and the first drive for page 15.
				townCode = 5483;
				currentPath = new String("/");
				settings[23] = 27612;
				index = 1;
				// Fills slotX 1 to 10 with the screen width.
				while (10 >= index) {
					slotX[index] = screenWidth;
					index++;
				}
				ramRefreshPeriod = 5;
				settings[20] = 1;
			}
			ready = 1;
			// integrity checks on the manifest and the built-in strings
			if (StringUtil.sumChars(manifestPath, 20) != 1400) {
				verified = 0;
			} else if ((StringUtil.sumChars(ImageUtil.readResourceSlice(manifestPath, 34, 14), 15) == 1541)
					& (StringUtil.sumChars(ImageUtil.readResourceSlice(manifestPath, 79, 14), 15) == 1541)
					& (StringUtil.sumChars(ImageUtil.readResourceSlice(manifestPath, 111, 16), 17) == 1413)) {
				verified = -1;
			}
			gadgetPrefix = new String("/gadget-");
			// manifestPart keeps four characters of the manifest, and updateForecast reads their
			// digits as the current version to compare with the fetched one.
			String part = ImageUtil.readResourceSlice(manifestPath, 146, 4);
			manifestPart = new String(part);
			// dateText is the two-digit day, '.', the unpadded month, '.', and the year, so the
			// 7th of March gives "07.3." followed by the year. connect writes savedDate in the
			// same form, so the two can be compared.
			String day = dayText;
			String dayPart = new StringBuffer().append("").append(day).toString();
			String dayDot = new StringBuffer().append(dayPart).append('.').toString();
			int currentMonth = month;
			String monthPart = new StringBuffer().append(dayDot).append(currentMonth).toString();
			String monthDot = new StringBuffer().append(monthPart).append('.').toString();
			Calendar calendar = Calendar.getInstance();
			// The 1000L literal makes the multiplication long. In int, any epochSeconds above
			// 2147483 would wrap around. The year comes from Calendar in the default time zone.
			calendar.setTime(new Date(epochSeconds * 1000L));
			int year = calendar.get(Calendar.YEAR);
			String fullDate = new StringBuffer().append(monthDot).append(year).toString();
			dateText = new String(fullDate);
			if (StringUtil.sumChars(StringUtil.getLine(config, 1), 39) != 3112) {
				verified = 0;
			}
			if (StringUtil.sumChars(StringUtil.getLine(config, 2), 91) != 7761) {
				verified = 0;
			}
			if (StringUtil.sumChars(configFileName, 10) != 1013) {
				verified = 0;
			}
			if (StringUtil.sumChars(menuItems[0], 37) != 3055) {
				verified = 0;
			}
			if (StringUtil.sumChars(menuItems[1], 8) != 748) {
				verified = 0;
			}
			if (StringUtil.sumChars(menuItems[2], 35) != 3476) {
				verified = 0;
			}
			if (StringUtil.sumChars(menuItems[3], 25) != 2481) {
				verified = 0;
			}
			if (StringUtil.sumChars(menuItems[4], 6) != 527) {
				verified = 0;
			}
			if (verified == 0)
				runApp("Not verify", 0);
			// platform must equal one of the two names accepted here, compared case-sensitively.
			// Any other name stops start-up in runApp.
			if (platform.compareTo("SE") != 0 & platform.compareTo("nokia") != 0)
				runApp("N/A Platform", 0);
			// The clamps run after the first-start defaults, so ramRefreshPeriod's default of 5 is
			// clamped too. settings[15] uses clampHour instead of the 60 bound.
			ramRefreshPeriod = clamp(ramRefreshPeriod, 60, -1);
			settings[15] = clampHour(settings[15]);
			settings[21] = clamp(settings[21], 60, -1);
			settings[13] = clamp(settings[13], 60, -1);
			settings[14] = clamp(settings[14], 60, -1);
			settings[17] = clamp(settings[17], 60, -1);
			// cut the sprite sheets into single images
			sheet = ImageUtil.loadImage("/Clocknumbar.png");
			// The sheet is cut into ten 8x12 cells, images[2] to images[11]. The clock gadgets
			// draw digit d from images[d + 2].
			images[2] = ImageUtil.cropImage(sheet, 0, 0, 8, 12);
			images[3] = ImageUtil.cropImage(sheet, 8, 0, 8, 12);
			images[4] = ImageUtil.cropImage(sheet, 16, 0, 8, 12);
			images[5] = ImageUtil.cropImage(sheet, 24, 0, 8, 12);
			images[6] = ImageUtil.cropImage(sheet, 32, 0, 8, 12);
			images[7] = ImageUtil.cropImage(sheet, 40, 0, 8, 12);
			images[8] = ImageUtil.cropImage(sheet, 48, 0, 8, 12);
			images[9] = ImageUtil.cropImage(sheet, 56, 0, 8, 12);
			images[10] = ImageUtil.cropImage(sheet, 64, 0, 8, 12);
			images[11] = ImageUtil.cropImage(sheet, 72, 0, 8, 12);
			sheet = ImageUtil.loadImage("/sideim.jpg");
			// Six 56x43 pictures, images[12] to images[17], which gadget 7 cycles through with
			// counters[4].
			images[12] = ImageUtil.cropImage(sheet, 0, 0, 56, 43);
			images[13] = ImageUtil.cropImage(sheet, 56, 0, 56, 43);
			images[14] = ImageUtil.cropImage(sheet, 112, 0, 56, 43);
			images[15] = ImageUtil.cropImage(sheet, 168, 0, 56, 43);
			images[16] = ImageUtil.cropImage(sheet, 224, 0, 56, 43);
			images[17] = ImageUtil.cropImage(sheet, 280, 0, 56, 43);
			String prefix1 = gadgetPrefix;
			images[19] = ImageUtil.loadImage(new StringBuffer().append(prefix1).append("date.png").toString());
			String prefix2 = gadgetPrefix;
			images[20] = ImageUtil.loadImage(new StringBuffer().append(prefix2).append("note_mini.png").toString());
			sheet = ImageUtil.loadImage("/calendnumbar.png");
			// Ten 28x28 cells, images[22] to images[31], which the calendar gadgets index by the
			// digits of the day.
			images[22] = ImageUtil.cropImage(sheet, 0, 0, 28, 28);
			images[23] = ImageUtil.cropImage(sheet, 28, 0, 28, 28);
			images[24] = ImageUtil.cropImage(sheet, 56, 0, 28, 28);
			images[25] = ImageUtil.cropImage(sheet, 84, 0, 28, 28);
			images[26] = ImageUtil.cropImage(sheet, 112, 0, 28, 28);
			images[27] = ImageUtil.cropImage(sheet, 140, 0, 28, 28);
			images[28] = ImageUtil.cropImage(sheet, 168, 0, 28, 28);
			images[29] = ImageUtil.cropImage(sheet, 196, 0, 28, 28);
			images[30] = ImageUtil.cropImage(sheet, 224, 0, 28, 28);
			images[31] = ImageUtil.cropImage(sheet, 252, 0, 28, 28);
			String prefix3 = gadgetPrefix;
			images[33] = ImageUtil.loadImage(new StringBuffer().append(prefix3).append("clock.png").toString());
			String prefix4 = gadgetPrefix;
			images[34] = ImageUtil.loadImage(new StringBuffer().append(prefix4).append("wall.png").toString());
			String prefix5 = gadgetPrefix;
			images[35] = ImageUtil.loadImage(new StringBuffer().append(prefix5).append("cal.png").toString());
			String prefix6 = gadgetPrefix;
			images[37] = ImageUtil.loadImage(new StringBuffer().append(prefix6).append("ram.png").toString());
			sheet = ImageUtil.loadImage("/setgui.png");
			// images[1] is a 70x1 strip that is stretched to the screen height as images[32], the
			// side strip drawDesktop places against the right edge.
			images[1] = ImageUtil.cropImage(sheet, 10, 126, 70, 1);
			images[32] = ImageUtil.scaleImage(images[1], 70, screenHeight);
			images[39] = ImageUtil.cropImage(sheet, 0, 13, 13, 13);
			images[40] = ImageUtil.cropImage(sheet, 0, 0, 13, 13);
			images[41] = ImageUtil.cropImage(sheet, 13, 13, 13, 13);
			images[42] = ImageUtil.cropImage(sheet, 13, 0, 13, 13);
			images[43] = ImageUtil.cropImage(sheet, 7, 148, 73, 21);
			images[44] = ImageUtil.cropImage(sheet, 7, 127, 73, 21);
			images[45] = ImageUtil.cropImage(sheet, 30, 19, 50, 19);
			images[47] = ImageUtil.cropImage(sheet, 30, 38, 50, 19);
			images[48] = ImageUtil.cropImage(sheet, 31, 38, 49, 19);
			images[49] = ImageUtil.cropImage(sheet, 31, 19, 49, 19);
			images[65] = ImageUtil.cropImage(sheet, 7, 57, 73, 69);
			images[81] = ImageUtil.cropImage(sheet, 27, 0, 53, 15);
			images[82] = ImageUtil.cropImage(sheet, 0, 40, 13, 16);
			images[83] = ImageUtil.cropImage(sheet, 30, 19, 30, 19);
			images[75] = ImageUtil.cropImage(sheet, 13, 26, 16, 15);
			images[76] = ImageUtil.cropImage(sheet, 13, 41, 16, 15);
			images[77] = ImageUtil.cropImage(sheet, 77, 127, 3, 21);
			images[78] = ImageUtil.cropImage(sheet, 7, 127, 17, 21);
			images[79] = ImageUtil.cropImage(sheet, 77, 148, 3, 21);
			images[80] = ImageUtil.cropImage(sheet, 7, 148, 17, 21);
			images[86] = ImageUtil.cropImage(sheet, 0, 56, 7, 28);
			// Three 1x3 cells become the bar fills: images[98] for 0 to 25 %, images[18] for 26 to
			// 74 % and images[97] for 75 % and above. The gadgets reach them as images[99 - 1],
			// images[19 - 1] and images[98 - 1].
			images[18] = ImageUtil.cropImage(sheet, 0, 26, 1, 3);
			images[97] = ImageUtil.cropImage(sheet, 1, 26, 1, 3);
			images[98] = ImageUtil.cropImage(sheet, 2, 26, 1, 3);
			String prefix7 = gadgetPrefix;
			images[50] = ImageUtil.loadImage(new StringBuffer().append(prefix7).append("clock_1.png").toString());
			String prefix8 = gadgetPrefix;
			sheet = ImageUtil.loadImage(new StringBuffer().append(prefix8).append("day.png").toString());
			images[51] = ImageUtil.cropImage(sheet, 0, 0, 65, 48);
			images[52] = ImageUtil.cropImage(sheet, 65, 0, 65, 48);
			String prefix9 = gadgetPrefix;
			images[53] = ImageUtil.loadImage(new StringBuffer().append(prefix9).append("hdd_1.png").toString());
			String prefix10 = gadgetPrefix;
			images[54] = ImageUtil.loadImage(new StringBuffer().append(prefix10).append("multib.png").toString());
			String prefix11 = gadgetPrefix;
			// rambostb.png is loaded twice, once for this 65x34 panel and once further down for
			// the 31x31 cell at x 65.
			images[55] = ImageUtil.cropImage(ImageUtil.loadImage(new StringBuffer().append(prefix11).append("rambostb.png").toString()), 0, 0, 65, 34);
			String prefix12 = gadgetPrefix;
			images[56] = ImageUtil.loadImage(new StringBuffer().append(prefix12).append("clock_2.png").toString());
			String prefix13 = gadgetPrefix;
			images[57] = ImageUtil.cropImage(ImageUtil.loadImage(new StringBuffer().append(prefix13).append("rambostb.png").toString()), 65, 0, 31, 31);
			String prefix14 = gadgetPrefix;
			images[58] = ImageUtil.cropImage(ImageUtil.loadImage(new StringBuffer().append(prefix14).append("ramgr.png").toString()), 0, 0, 65, 68);
			String prefix15 = gadgetPrefix;
			images[59] = ImageUtil.loadImage(new StringBuffer().append(prefix15).append("hdd-drive.png").toString());
			String prefix16 = gadgetPrefix;
			images[60] = ImageUtil.loadImage(new StringBuffer().append(prefix16).append("note.png").toString());
			String prefix17 = gadgetPrefix;
			images[61] = ImageUtil.loadImage(new StringBuffer().append(prefix17).append("clock_3.png").toString());
			String prefix18 = gadgetPrefix;
			images[62] = ImageUtil.loadImage(new StringBuffer().append(prefix18).append("clock_4.png").toString());
			String prefix19 = gadgetPrefix;
			images[63] = ImageUtil.loadImage(new StringBuffer().append(prefix19).append("cellid.png").toString());
			images[64] = ImageUtil.loadImage("Window-setting.png");
			String prefix20 = gadgetPrefix;
			sheet = ImageUtil.loadImage(new StringBuffer().append(prefix20).append("alarm.png").toString());
			images[66] = ImageUtil.cropImage(sheet, 130, 0, 65, 34);
			images[67] = ImageUtil.cropImage(sheet, 0, 0, 65, 34);
			images[68] = ImageUtil.cropImage(sheet, 65, 0, 65, 34);
			String prefix21 = gadgetPrefix;
			images[69] = ImageUtil.cropImage(ImageUtil.loadImage(new StringBuffer().append(prefix21).append("ramgr.png").toString()), 65, 0, 65, 68);
			String prefix22 = gadgetPrefix;
			images[70] = ImageUtil.loadImage(new StringBuffer().append(prefix22).append("year.png").toString());
			String prefix23 = gadgetPrefix;
			sheet = ImageUtil.loadImage(new StringBuffer().append(prefix23).append("yearim.jpg").toString());
			images[71] = ImageUtil.cropImage(sheet, 0, 0, 57, 40);
			images[72] = ImageUtil.cropImage(sheet, 57, 0, 57, 40);
			images[73] = ImageUtil.cropImage(sheet, 0, 40, 57, 40);
			images[74] = ImageUtil.cropImage(sheet, 57, 40, 57, 40);
			String prefix24 = gadgetPrefix;
			images[84] = ImageUtil.loadImage(new StringBuffer().append(prefix24).append("clock_5.png").toString());
			String prefix25 = gadgetPrefix;
			images[85] = ImageUtil.loadImage(new StringBuffer().append(prefix25).append("key.png").toString());
			String prefix26 = gadgetPrefix;
			images[88] = ImageUtil.loadImage(new StringBuffer().append(prefix26).append("gismeteo_weather.png").toString());
			String prefix27 = gadgetPrefix;
			sheet = ImageUtil.loadImage(new StringBuffer().append(prefix27).append("gismeteo_res_tod.jpg").toString());
			images[89] = ImageUtil.cropImage(sheet, 4, 4, 56, 59);
			images[90] = ImageUtil.cropImage(sheet, 69, 4, 56, 59);
			images[91] = ImageUtil.cropImage(sheet, 134, 4, 56, 59);
			images[92] = ImageUtil.cropImage(sheet, 199, 4, 56, 59);
			String prefix28 = gadgetPrefix;
			sheet = ImageUtil.loadImage(new StringBuffer().append(prefix28).append("gismeteo_res.png").toString());
			images[93] = ImageUtil.cropImage(sheet, 0, 0, 64, 61);
			images[94] = ImageUtil.cropImage(sheet, 65, 0, 64, 61);
			images[95] = ImageUtil.cropImage(sheet, 130, 0, 64, 61);
			images[96] = ImageUtil.cropImage(sheet, 195, 0, 64, 61);
			String prefix29 = gadgetPrefix;
			images[99] = ImageUtil.loadImage(new StringBuffer().append(prefix29).append("cal_1.png").toString());
			String prefix30 = gadgetPrefix;
			images[100] = ImageUtil.loadImage(new StringBuffer().append(prefix30).append("inf.png").toString());
			// images[36] is never assigned, so sheet ends up holding the 1x1 placeholder instead
			// of the last sprite sheet.
			sheet = images[36];
			ImageUtil.startTicks();
			// Saving straight after start-up writes the loaded, defaulted and clamped values back
			// to the store.
			saveData();
			updateMemoryStats();
			updateForecast();
			drawDesktop();
			graphics.setColor(255, 255, 255);
			drawStatusBar();
			ImageUtil.repaintBuffer();
			// A fetch at start runs only when the date of the last complete fetch differs from
			// today, so one full fetch a day is enough to skip it on later starts.
			if (dateText.compareTo(savedDate) != 0) {
				connect();
			}
			screenIndex = 1;
			// Draws screens 1 to 29 with zero settings once before input is handled.
			while (29 >= screenIndex) {
				// This pass records the height of every gadget in widgetHeights, which
				// drawSettingsPage reads before it first draws a gadget.
				drawWidget(screenIndex, 0, 0);
				screenIndex++;
			}
			ImageUtil.repaintBuffer();
			// From here on tick may redraw the desktop; connect above may have left updatesStopped
			// at -1.
			updatesStopped = 0;
			// The slot order depends on checkFlags[10], the same flag that applies the alternative
			// theme above.
			if (checkFlags[10] == 0) {
				// These values are Canvas game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6. The other
				// set turns directions by a quarter: RIGHT acts as up, LEFT as down, UP as left
				// and DOWN as right.
				keyUp = 1;
				keyDown = 6;
				keyLeft = 2;
				keyRight = 5;
			} else {
				keyUp = 5;
				keyDown = 2;
				keyLeft = 1;
				keyRight = 6;
			}
			// main key loop, left until key -7 is pressed
			do {
				consumeKey();
				// '0' or the left soft key opens settings.
				if (keyCode == Canvas.KEY_NUM0 | keyCode == -6) {
					runSettings();
				}
				// FIRE either switches off a ringing alarm or opens the file browser;
				// pickWallpaper decides which.
				if (mapKeyCode(keyCode) == Canvas.FIRE) {
					pickWallpaper();
				}
				// Adds a 500 ms pause to every loop pass while checkFlags[6] is set.
				if (checkFlags[6] != 0)
					Thread.sleep(500L);
				// The hot key triggers connect only while checkFlags[7] is set, and it resets the
				// idle counter.
				if (checkFlags[7] != 0 && keyCode == hotKey) {
					connect();
					updatesStopped = 0;
				}
			} while (keyCode != -7);
			FW.instance.destroyApp(true);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown
	 * unchanged without a throws clause at the caller. It never returns. The RuntimeException
	 * return type lets callers write throw rethrow(t), so the compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    /* окно выбора файла: папки сверху, файлы под ними */
    private static void showFileBrowser() {
        boolean done = false;
        do {
            graphics.setColor(244, 244, 244);
            // The panel is 116 pixels wide, centred on the screen, and runs from y 37 to 225; its
            // top 16 pixels hold the path header.
            graphics.fillRect(screenWidth / 2 - 57, 37, 116, 188);
            graphics.setColor(114, 114, 114);
            graphics.fillRect(screenWidth / 2 - 57, 37, 116, 8);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(screenWidth / 2 - 57, 45, 116, 8);
            ImageUtil.setColor(255, 255, 255);
            // The leading '/' is dropped for display, so "/E:/Pics/" is shown as "E:/Pics/".
            String shownPath = currentPath.substring(1, currentPath.length());
            ImageUtil.drawText(clipText("\u041f\u0443\u0442\u044c: " + shownPath, 109, 0), screenWidth / 2 - 56,
                    38);
            graphics.setColor(100, 100, 100);
            graphics.fillRect(0, screenHeight - 20, screenWidth, 10);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, screenHeight - 10, screenWidth, 10);
            ImageUtil.drawText("OK", 5, screenHeight - 18);
            ImageUtil.drawText("\u041d\u0430\u0437\u0430\u0434", screenWidth - 37, screenHeight - 18);
            // Rows are 15 pixels high and start at y 54. Drawing stops once (row + 1) * 15 exceeds
            // 175 or every entry has been drawn, so at most 11 rows show. row is left at the last
            // drawn row, which the scroll-down test uses.
            row = 0;
            do {
                row++;
                int rowY = 39 + row * 15;
                if (row == pos - scrollOffset) {
                    graphics.setColor(59, 151, 211);
                    graphics.fillRect(screenWidth / 2 - 57, rowY, 116, 15);
                }
                ImageUtil.setColor(0, 0, 0);
                // Directory rows come first, and the rows after them map into fileList. For
                // example, with 3 directories, no scroll and row 5, fileIndex is 5 - 3 + 0 = 2.
                int fileIndex = row - dirCount + scrollOffset;
                if (row + scrollOffset <= dirCount) {
                    graphics.drawImage(images[75], screenWidth / 2 - 56, rowY, 20);
                    ImageUtil.drawText(clipText(normalizeText(StringUtil.getField(dirList, row + scrollOffset)), 98, 0),
                            screenWidth / 2 - 40, rowY);
                } else {
                    graphics.drawImage(images[76], screenWidth / 2 - 56, rowY, 20);
                    ImageUtil.drawText(clipText(normalizeText(StringUtil.getField(fileList, fileIndex)), 98, 0),
                            screenWidth / 2 - 40, rowY);
                }
            } while ((row + 1) * 15 <= 175 && row != dirCount + fileCount);
            // The frame is pushed to the screen only when the last consumeKey took no press. A
            // press changes the state below, and the next frame shows the result.
            if (keyCode == 0) {
                ImageUtil.repaintBuffer();
            }
            consumeKey();
            /* удержание клавиши: первый шаг сразу, затем повтор после 7 кадров */
            if (mapKeyCode(heldKeyPrev) == keyUp) {
                // --pos runs only when the earlier tests pass. When the selection moves above the
                // first visible row, the list scrolls up by one: pos 3 with scrollOffset 2 becomes
                // pos 2, 2 - 2 = 0, so scrollOffset becomes 1.
                if (pos > 1 && (repeatFrames == 0 || repeatFrames > 7) && --pos - scrollOffset <= 0) {
                    scrollOffset--;
                }
                repeatFrames++;
            }
            if (mapKeyCode(heldKeyPrev) == keyDown) {
                // ++pos likewise runs only after the earlier tests, and the list scrolls down once
                // the selection passes the last drawn row. With 11 rows shown and no scroll,
                // moving from 11 to 12 gives 13 * 15 > 175 and 12 - 0 > 11, so scrollOffset
                // becomes 1.
                if (pos < fileCount + dirCount && (repeatFrames == 0 || repeatFrames > 7)
                        && (++pos + 1) * 15 > 175 && pos - scrollOffset > row) {
                    scrollOffset++;
                }
                repeatFrames++;
            }
            if (heldKeyPrev == 0) {
                repeatFrames = 0;
            }
            /* назад: переход в родительскую папку */
            if (keyCode == -7 || mapKeyCode(keyCode) == keyLeft) {
                // The browser is left this way only at the root; in any other folder the key goes
                // one folder up.
                if (currentPath.compareTo("/") == 0) {
                    done = true;
                }
                // The scan skips the final character. For "/E:/Pics/", the last '/' before the
                // trailing one is at 3, so the parent is "/E:/".
                index = 0;
                while (currentPath.length() - 2 >= index) {
                    if (StringUtil.charCodeAt(currentPath, index) == 47) {
                        lastSlashIndex = index;
                    }
                    index++;
                }
                String parentPath = currentPath.substring(0, lastSlashIndex + 1);
                drawMessage(currentPath = new String(parentPath), -1);
                updatePath();
            }
            // FIRE, the left soft key or right opens the selected entry.
            if (mapKeyCode(keyCode) == Canvas.FIRE || keyCode == -6 || mapKeyCode(keyCode) == keyRight) {
                if (pos <= dirCount) {
                    // The root's first entry ends the browser. Because there is no else here, the
                    // path is also extended below, and updatePath turns that path back into "/".
                    if (StringUtil.getField(dirList, pos).compareTo("\u0417\u0430\u043a\u0440\u044b\u0442\u044c/") == 0) {
                        done = true;
                    }
                    // The ".../" entry goes up one folder with the same scan as the back key,
                    // using row as its counter; the next frame resets row.
                    if (StringUtil.getField(dirList, pos).compareTo(".../") == 0) {
                        row = 0;
                        while (currentPath.length() - 2 >= row) {
                            if (StringUtil.charCodeAt(currentPath, row) == 47) {
                                lastSlashIndex = row;
                            }
                            row++;
                        }
                        String parentPath = currentPath.substring(0, lastSlashIndex + 1);
                        currentPath = new String(parentPath);
                    } else {
                        // The entry name is appended as it stands. The parent scan above works on
                        // paths that end in '/'.
                        String basePath = currentPath;
                        String dirName = StringUtil.getField(dirList, pos);
                        String newPath = new StringBuffer().append(basePath).append(dirName).toString();
                        currentPath = new String(newPath);
                    }
                    drawMessage(currentPath, -1);
                    updatePath();
                } else {
                    // Choosing a file makes it the wallpaper and closes the browser. Both lists
                    // are emptied before ImageUtil.collectGarbage is called.
                    done = true;
                    String basePath = currentPath;
                    String fileName = StringUtil.getField(fileList, pos - dirCount);
                    String filePath = new StringBuffer().append(basePath).append(fileName).toString();
                    wallpaperPath = new String(filePath);
                    loadWallpaper();
                    fileList = new String("");
                    dirList = new String("");
                    ImageUtil.collectGarbage();
                }
            }
        } while (!done && keyCode != 35);
        // saveData keeps currentPath and wallpaperPath, so the next browse starts in the same
        // folder.
        saveData();
        consumeKey();
    }

    /* GET-запрос к http://host, при ответе 200 возвращает тело */
    private static String fetchPage(String host) {
        // Returns "" when the connection cannot be opened or the status is not 200, so callers
        // test for "" to detect a failure.
        String body = new String();
        StringUtil request;
        if ((request = new StringUtil()).open(new StringBuffer().append("http://").append(host).toString()) != 0) {
            // The host is shown as the message, without the loading picture, while the request
            // runs.
            drawMessage(host, 0);
            String method = "GET";
            try {
                // A failure to set the method or the header is ignored, and the request goes on
                // with whatever was set.
                request.connection.setRequestMethod(method);
            } catch (Exception e1) {}
            String agent = clientId;
            String header = "User-agent";
            try {
                request.connection.setRequestProperty(header, agent);
            } catch (Exception e1) {}
            if (request.fetchResponseCode() == 200) {
                String response = request.readBody();
                body = new String(response);
            }
            // close runs after every opened request, whatever its status.
            request.close();
        }
        return body;
    }

    /* возвращаем строку из первых 14 кодов вида %XX кодировки cp1251 */
    private static String decodeCp1251(String encoded) {
        int charIndex = 0;
        int groupCount = 0;
        String[] codes = new String[14];
        // loopCounter[0] is shared static state and serves here only as a loop index.
        loopCounter[0] = 0;
        do {
            codes[loopCounter[0]] = new String();
            loopCounter[0]++;
        } while (loopCounter[0] <= 13);
        // Each '%' starts a group, and the two characters after it are collected into
        // codes[groupCount - 1]; other characters are skipped. Scanning ends at the end of the
        // text or after the 14th group.
        do {
            String ch = String.valueOf((char) StringUtil.charCodeAt(encoded, charIndex));
            if (new String(ch).compareTo("%") == 0) {
                groupCount++;
                do {
                    charIndex++;
                    String digit = String.valueOf((char) StringUtil.charCodeAt(encoded, charIndex));
                    String hexDigit = new String(digit);
                    String code = codes[groupCount - 1];
                    codes[groupCount - 1] = new StringBuffer().append(code).append(hexDigit).toString();
                } while (codes[groupCount - 1].length() != 2);
            }
        } while (++charIndex < encoded.length() && groupCount != 14);
        // Each group is compared case-sensitively with the table below and appends at most one
        // letter. A code not in the table, such as "20" or a lowercase "c0", adds nothing, so
        // "%C0x%20" yields one letter. Groups that were never filled stay "" and add nothing.
        String decoded = new String("");
        for (int k = 1; 14 >= k; k++) {
            if (codes[k - 1].compareTo("C0") == 0) { decoded = new String(decoded + "\u0410"); }
            if (codes[k - 1].compareTo("E0") == 0) { decoded = new String(decoded + "\u0430"); }
            if (codes[k - 1].compareTo("C1") == 0) { decoded = new String(decoded + "\u0411"); }
            if (codes[k - 1].compareTo("E1") == 0) { decoded = new String(decoded + "\u0431"); }
            if (codes[k - 1].compareTo("C2") == 0) { decoded = new String(decoded + "\u0412"); }
            if (codes[k - 1].compareTo("E2") == 0) { decoded = new String(decoded + "\u0432"); }
            if (codes[k - 1].compareTo("C3") == 0) { decoded = new String(decoded + "\u0413"); }
            if (codes[k - 1].compareTo("E3") == 0) { decoded = new String(decoded + "\u0433"); }
            if (codes[k - 1].compareTo("C4") == 0) { decoded = new String(decoded + "\u0414"); }
            if (codes[k - 1].compareTo("E4") == 0) { decoded = new String(decoded + "\u0434"); }
            if (codes[k - 1].compareTo("C5") == 0) { decoded = new String(decoded + "\u0415"); }
            if (codes[k - 1].compareTo("E5") == 0) { decoded = new String(decoded + "\u0435"); }
            if (codes[k - 1].compareTo("A8") == 0) { decoded = new String(decoded + "\u0401"); }
            if (codes[k - 1].compareTo("B8") == 0) { decoded = new String(decoded + "\u0451"); }
            if (codes[k - 1].compareTo("C6") == 0) { decoded = new String(decoded + "\u0416"); }
            if (codes[k - 1].compareTo("E6") == 0) { decoded = new String(decoded + "\u0436"); }
            if (codes[k - 1].compareTo("C7") == 0) { decoded = new String(decoded + "\u0417"); }
            if (codes[k - 1].compareTo("E7") == 0) { decoded = new String(decoded + "\u0437"); }
            if (codes[k - 1].compareTo("C8") == 0) { decoded = new String(decoded + "\u0418"); }
            if (codes[k - 1].compareTo("E8") == 0) { decoded = new String(decoded + "\u0438"); }
            if (codes[k - 1].compareTo("C9") == 0) { decoded = new String(decoded + "\u0419"); }
            if (codes[k - 1].compareTo("E9") == 0) { decoded = new String(decoded + "\u0439"); }
            if (codes[k - 1].compareTo("CA") == 0) { decoded = new String(decoded + "\u041a"); }
            if (codes[k - 1].compareTo("EA") == 0) { decoded = new String(decoded + "\u043a"); }
            if (codes[k - 1].compareTo("CB") == 0) { decoded = new String(decoded + "\u041b"); }
            if (codes[k - 1].compareTo("EB") == 0) { decoded = new String(decoded + "\u043b"); }
            if (codes[k - 1].compareTo("CC") == 0) { decoded = new String(decoded + "\u041c"); }
            if (codes[k - 1].compareTo("EC") == 0) { decoded = new String(decoded + "\u043c"); }
            if (codes[k - 1].compareTo("CD") == 0) { decoded = new String(decoded + "\u041d"); }
            if (codes[k - 1].compareTo("ED") == 0) { decoded = new String(decoded + "\u043d"); }
            if (codes[k - 1].compareTo("CE") == 0) { decoded = new String(decoded + "\u041e"); }
            if (codes[k - 1].compareTo("EE") == 0) { decoded = new String(decoded + "\u043e"); }
            if (codes[k - 1].compareTo("CF") == 0) { decoded = new String(decoded + "\u041f"); }
            if (codes[k - 1].compareTo("EF") == 0) { decoded = new String(decoded + "\u043f"); }
            if (codes[k - 1].compareTo("D0") == 0) { decoded = new String(decoded + "\u0420"); }
            if (codes[k - 1].compareTo("F0") == 0) { decoded = new String(decoded + "\u0440"); }
            if (codes[k - 1].compareTo("D1") == 0) { decoded = new String(decoded + "\u0421"); }
            if (codes[k - 1].compareTo("F1") == 0) { decoded = new String(decoded + "\u0441"); }
            if (codes[k - 1].compareTo("D2") == 0) { decoded = new String(decoded + "\u0422"); }
            if (codes[k - 1].compareTo("F2") == 0) { decoded = new String(decoded + "\u0442"); }
            if (codes[k - 1].compareTo("D3") == 0) { decoded = new String(decoded + "\u0423"); }
            if (codes[k - 1].compareTo("F3") == 0) { decoded = new String(decoded + "\u0443"); }
            if (codes[k - 1].compareTo("D4") == 0) { decoded = new String(decoded + "\u0424"); }
            if (codes[k - 1].compareTo("F4") == 0) { decoded = new String(decoded + "\u0444"); }
            if (codes[k - 1].compareTo("D5") == 0) { decoded = new String(decoded + "\u0425"); }
            if (codes[k - 1].compareTo("F5") == 0) { decoded = new String(decoded + "\u0445"); }
            if (codes[k - 1].compareTo("D6") == 0) { decoded = new String(decoded + "\u0426"); }
            if (codes[k - 1].compareTo("F6") == 0) { decoded = new String(decoded + "\u0446"); }
            if (codes[k - 1].compareTo("D7") == 0) { decoded = new String(decoded + "\u0427"); }
            if (codes[k - 1].compareTo("F7") == 0) { decoded = new String(decoded + "\u0447"); }
            if (codes[k - 1].compareTo("D8") == 0) { decoded = new String(decoded + "\u0428"); }
            if (codes[k - 1].compareTo("F8") == 0) { decoded = new String(decoded + "\u0448"); }
            if (codes[k - 1].compareTo("D9") == 0) { decoded = new String(decoded + "\u0429"); }
            if (codes[k - 1].compareTo("F9") == 0) { decoded = new String(decoded + "\u0449"); }
            if (codes[k - 1].compareTo("DA") == 0) { decoded = new String(decoded + "\u042a"); }
            if (codes[k - 1].compareTo("FA") == 0) { decoded = new String(decoded + "\u044a"); }
            if (codes[k - 1].compareTo("DB") == 0) { decoded = new String(decoded + "\u042b"); }
            if (codes[k - 1].compareTo("FB") == 0) { decoded = new String(decoded + "\u044b"); }
            if (codes[k - 1].compareTo("DC") == 0) { decoded = new String(decoded + "\u042c"); }
            if (codes[k - 1].compareTo("FC") == 0) { decoded = new String(decoded + "\u044c"); }
            if (codes[k - 1].compareTo("DD") == 0) { decoded = new String(decoded + "\u042d"); }
            if (codes[k - 1].compareTo("FD") == 0) { decoded = new String(decoded + "\u044d"); }
            if (codes[k - 1].compareTo("DE") == 0) { decoded = new String(decoded + "\u042e"); }
            if (codes[k - 1].compareTo("FE") == 0) { decoded = new String(decoded + "\u044e"); }
            if (codes[k - 1].compareTo("DF") == 0) { decoded = new String(decoded + "\u042f"); }
            if (codes[k - 1].compareTo("FF") == 0) { decoded = new String(decoded + "\u044f"); }
        }
        return new String(decoded);
    } /* decodeCp1251() */

    private static int intAttribute(String first, String second) {
        // extractAttribute joins every match, so a line that names the attribute twice parses both
        // values run together.
        return StringUtil.parseInt(extractAttribute(first, second));
    }

  private static void updateForecast() {
    // With no forecast text, the parsed fields keep their previous values; the weekday name, icon
    // and version below are still refreshed.
    if (forecastData.compareTo("") != 0) {
      int[] periods = new int[4];
      int blockOffset = 0;
      int block = 0;
      // time of day of each of the four forecast blocks
      periods[0] = intAttribute(StringUtil.getLine(forecastData, 5), "tod");
      periods[1] = intAttribute(StringUtil.getLine(forecastData, 13), "tod");
      periods[2] = intAttribute(StringUtil.getLine(forecastData, 21), "tod");
      periods[3] = intAttribute(StringUtil.getLine(forecastData, 29), "tod");
      Calendar c = Calendar.getInstance();
      // hour is refreshed here as well, because the choice of block below depends on it.
      c.setTime(new Date(epochSeconds * 1000L));
      // час
      hour = c.get(Calendar.HOUR_OF_DAY);
      // The quarter of the day: hours 0-5 give 0, 6-11 give 1, 12-17 give 2 and 18-23 give 3. The
      // loop keeps the last block whose time of day equals quarter, and leaves block at 0 if none
      // matches.
      int quarter = hour / 6;
      for (int i = 1; 4 >= i; i++) {
        if (periods[i - 1] == quarter) block = i;
      }
      // Each forecast block spans 8 positions, so blockOffset = (block-1)*8, and no match counts as
      // the first block. For example, block 3 gives blockOffset 16, and fields are then read from
      // positions 21 to 24.
      if (block <= 1) blockOffset = 0;
      if (block == 2) blockOffset = 8;
      if (block == 3) blockOffset = 16;
      if (block >= 4) blockOffset = 24;

      String place = decodeCp1251(extractAttribute(StringUtil.getLine(forecastData, 4), "sname"));
      // город
      townName = new String(place);

      // Lines blockOffset+5 to +8 of the chosen block are read below: +5 for date parts, +6 for the
      // sky, and +7 and +8 for max/min pairs.
      forecastDay = intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "day");
      forecastMonth = intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "month");
      intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "hour");
      timeOfDay = intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "tod");
      forecastYear = intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "year");
      weekdayNumber = intAttribute(StringUtil.getLine(forecastData, blockOffset + 5), "weekday");

      cloudiness = intAttribute(StringUtil.getLine(forecastData, blockOffset + 6), "cloudiness");
      precipitation = intAttribute(StringUtil.getLine(forecastData, blockOffset + 6), "precipitation");

      pressureMax = intAttribute(StringUtil.getLine(forecastData, blockOffset + 7), "max");
      pressureMin = intAttribute(StringUtil.getLine(forecastData, blockOffset + 7), "min");

      tempMax = intAttribute(StringUtil.getLine(forecastData, blockOffset + 8), "max");
      tempMin = intAttribute(StringUtil.getLine(forecastData, blockOffset + 8), "min");
    }

    // weekdayNumber 1 to 7 picks a name and 0 a placeholder; any other value leaves the name
    // empty.
    String dayName = "";

    if (weekdayNumber == 0) dayName = "Не изв.";

    if (weekdayNumber == 1) dayName = "Понедельник";

    if (weekdayNumber == 2) dayName = "Вторник";

    if (weekdayNumber == 3) dayName = "Среда";

    if (weekdayNumber == 4) dayName = "Четверг";

    if (weekdayNumber == 5) dayName = "Пятница";

    if (weekdayNumber == 6) dayName = "Суббота";

    if (weekdayNumber == 7) dayName = "Воскресенье";

    // день
    weekdayName = new String(dayName);

    // Изображение погоды
    if (informerImage.compareTo("") != 0) {
      Image im = ImageUtil.imageFromBytes(informerImage);
      images[87] = im;
    }
    // Both versions are read as digit strings: the fetched text and the four manifest characters
    // that initialize stored.
    int latest = StringUtil.parseDigits(latestVersion);
    int current = StringUtil.parseDigits(manifestPart);
    // When latest is below current, updateAvailable keeps its previous value.
    if (latest > current) updateAvailable = -1;
    if (latest == current) updateAvailable = 0;

    String version = latestVersion;
    versionText = new String(version);

    // fall back to the bundled picture when no icon was loaded
    if (images[87].getWidth() == 1) {
      Image im = ImageUtil.loadImage(gadgetPrefix + "rp5weather.jpg");
      images[87] = im;
    }
    // Обрезаем изображение
    Image im = ImageUtil.cropImage(images[87], 0, 0, 100, 75);
    images[87] = im;
  }

  private static void connect() {
    drawMessage("Connect", -1);
    // updatesStopped stays -1 after this returns. Each caller sets it back to 0 itself, as tick,
    // the key loop and initialize do.
    updatesStopped = -1;
    new StringUtil();

    String informerUrl = menuItems[0] + townCode + menuItems[1];
    // The icon bytes arrive as a String and are stored that way; updateForecast builds the image
    // from them.
    String page = fetchPage(informerUrl);
    informerImage = new String(page);
    String versionUrl = menuItems[2];
    // The version text is stored as fetched and compared with manifestPart in updateForecast.
    page = fetchPage(versionUrl);
    latestVersion = new String(page);
    String forecastPrefix = menuItems[3];
    // settings[23] supplies the location number placed between menuItems[3] and menuItems[4].
    String forecastTown = Integer.toString(settings[23]);
    String forecastSuffix = menuItems[4];
    String forecastUrl = forecastPrefix + forecastTown + forecastSuffix;
    page = fetchPage(forecastUrl);
    forecastData = new String(page);

    // savedDate is rebuilt only when all three fetches returned non-empty text, and otherwise keeps
    // its old value. Its format is dayText.month.year, with the year taken from epochSeconds in
    // the device's default time zone.
    if (latestVersion.compareTo("") != 0 &
                forecastData.compareTo("") != 0 &
                informerImage.compareTo("") != 0
        == true) {
      savedDate = "";
      savedDate = savedDate + dayText + '.';
      savedDate = savedDate + Integer.toString(month) + '.';
      Calendar c = Calendar.getInstance();
      Date fetchTime = new Date(epochSeconds * 1000L);
      c.setTime(fetchTime);
      savedDate = savedDate + Integer.toString(c.get(Calendar.YEAR));
    }
    // updateForecast runs even when a fetch failed. An empty forecast text then leaves the earlier
    // parsed values in place.
    updateForecast();
  }

  private static void loadSource(int source) {
    // drawSettingsPage calls this when townCode or settings[23] has changed. updatesStopped stays
    // -1 until runSettings resets it on exit.
    drawMessage("Connect", -1);
    updatesStopped = -1;
    // Only the value 1 refreshes informerImage. Any other value refreshes forecastData instead, and
    // updateForecast runs in both cases.
    if (source == 1) {
      String informerUrl = menuItems[0] + townCode + menuItems[1];
      String page = fetchPage(informerUrl);
      informerImage = new String(page);
    } else {
      String forecastPrefix = menuItems[3];
      String forecastTown = Integer.toString(settings[23]);
      String forecastSuffix = menuItems[4];
      String forecastUrl = forecastPrefix + forecastTown + forecastSuffix;
      String page = fetchPage(forecastUrl);
      forecastData = new String(page);
    }
    updateForecast();
  }

  private static String getCaption(int pos) {

    // Numbers 0 to 29 have captions, matching maxIndex and the gadgets drawWidget knows; any other
    // number gives "". 0 stands for an empty slot.
    String caption = new String();

    if (pos == 0) caption = "Нет";

    if (pos == 1) caption = "Часы";

    if (pos == 2) caption = "Часы(1)";
    if (pos == 3) caption = "Часы(2)";
    if (pos == 4) caption = "Часы(3)";
    if (pos == 5) caption = "Часы(4)";
    if (pos == 6) caption = "Часы(5)";
    if (pos == 7) caption = "Обои";
    if (pos == 8) caption = "Календарь";
    if (pos == 9) caption = "Календ(1)";
    if (pos == 10) caption = "Календ(2)";

    if (pos == 11) caption = "Заметки";
    if (pos == 12) caption = "Заметки(1)";

    if (pos == 13) caption = "Диски";
    if (pos == 14) caption = "Диски(1)";
    if (pos == 15) caption = "Диск";

    if (pos == 16) caption = "Ram";

    if (pos == 17) caption = "Сутки";

    if (pos == 18) caption = "Мульти";
    if (pos == 19) caption = "Ram UP";

    if (pos == 20) caption = "Дата";
    if (pos == 21) caption = "Cell id";
    if (pos == 22) caption = "Mcc & lac";
    if (pos == 23) caption = "Будильник";
    if (pos == 24) caption = "ram meter";
    if (pos == 25) caption = "Вр года";
    if (pos == 26) caption = "Коды клав";
    if (pos == 27) caption = "Погода";
    if (pos == 28) caption = "Погода(1)";
    if (pos == 29) caption = "Погода(2)";
    return caption;
  }

    private static void drawSettingsPage(int page) {
        try {
            int startValue = 0;
            int itemCount = 0;
            int pressCount = 0;
            int column = 0;
            int row = 0;
            int lastSelected = 0;
            int step = 0;
            Object selection = null;
            int hasSettings = 0;
            int[] savedValues = new int[4];
            new Command(new String(), 1, 1);
            new Command(new String(), 1, 1);
            Object pendingResult = null;
            new Command(new String(), 1, 1);
            // Page 0 is an empty slot: nothing is drawn, and the method only saves and takes the
            // next key.
            if (page != 0) {
                graphics.drawImage(ImageUtil.loadImage("/gadsetting.png"), screenWidth / 2 - 75, 20, 20);
                int selected = 1;
                pageDone = 0;
                updatesStopped = -1;
                // townCode and settings[23] are kept so that a change made on page 27 or 28
                // triggers a fresh fetch after the loop.
                savedValues[0] = townCode;
                savedValues[1] = settings[23];
                // labelX is the left column for captions. fieldX and valueX place the value boxes
                // and their text to the right of centre, and toggleX places the on/off switch.
                int labelX = screenWidth / 2 - 54;
                int fieldX;
                int valueX = (fieldX = screenWidth / 2 + 3) + 2;
                int toggleX = screenWidth / 2 + 40;
                // One pass is one frame. The loop ends only when pageDone is set to -1, either
                // by confirming on the last row or by confirming on a page with no settings.
                do {
                    consumeKey();
                    // The preview is centred around y 110 using the height recorded when the
                    // gadget was last drawn; drawWidget then records the height again.
                    height = 110 - widgetHeights[page] / 2;
                    graphics.setColor(100, 100, 100);
                    graphics.fillRect(screenWidth / 2 - 57, 37, 116, 16);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(screenWidth / 2 - 57, 53, 116, 16);
                    graphics.setColor(244, 244, 244);
                    graphics.fillRect(screenWidth / 2 - 57, 69, 115, 129);
                    graphics.drawImage(images[65], screenWidth / 2 - 36, 75, 20);
                    ImageUtil.setColor(255, 255, 255);
                    drawWidget(page, screenWidth / 2 + 32, 110 - widgetHeights[page] / 2);
                    ImageUtil.setColor(0, 0, 0);
                    // Pages 1 to 6 each own a pair of slots: offset at 2*page-1 and format flag at
                    // 2*page. For example, page 1 uses settings[1] and settings[2], and page 6 uses
                    // settings[11] and settings[12].
                    if (page < 7) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        // images[47] is an unselected value box, and images[45], drawn over it,
                        // marks the selected one.
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        graphics.drawImage(images[47], fieldX, 168, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            // Value changes are gated on repeatStep, so a held key steps the
                            // value only on the frames where it returns nonzero.
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[(page << 1) - 1] = settings[(page << 1) - 1] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[(page << 1) - 1] = settings[(page << 1) - 1] + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[page << 1] = settings[page << 1] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[page << 1] = settings[page << 1] + 1;
                            }
                        }
                        String formatLabel = settings[page << 1] == 0 ? new String("24 \u0447") : new String("12 \u0447");
                        // The offset wraps through clampHour, so 0 minus one gives 23 and 23 plus
                        // one gives 0. The format flag wraps between 0 and 1 in the same way.
                        settings[(page << 1) - 1] = ClockCanvas.clampHour(settings[(page << 1) - 1]);
                        if (settings[page << 1] > 1) {
                            settings[page << 1] = 0;
                        }
                        if (settings[page << 1] < 0) {
                            settings[page << 1] = 1;
                        }
                        ImageUtil.drawText("\u0421\u0434\u0432\u0438\u0433", labelX, 150);
                        ImageUtil.drawText("\u0424\u043e\u0440\u043c\u0430\u0442", labelX, 170);
                        ImageUtil.drawText(new StringBuffer().append("").append('+').append(settings[(page << 1) - 1]).toString(), valueX, 150);
                        ImageUtil.drawText(new StringBuffer().append("").append(formatLabel).toString(), valueX, 170);
                    }
                    // Page 7 sets settings[13], the number of ticks between wallpaper steps of
                    // gadget 7. The clamp further down keeps it within 1 to 60 with wrap.
                    if (page == 7) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[13] = settings[13] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[13] = settings[13] + 1;
                            }
                        }
                        ImageUtil.drawText("\u043e\u0431\u043d\u043e\u0432.", labelX, 150);
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[13]).toString(), valueX, 150);
                    }
                    // Pages 11 and 12 edit the shared note text. FIRE on the text row opens a
                    // TextBox of up to 125 characters.
                    if (page == 11 | page == 12) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        if (selected == 1 && mapKeyCode(keyCode) == Canvas.FIRE) {
                            FW.textBox = new TextBox("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442", editText, 125, TextField.ANY);
                            Display.getDisplay(FW.instance).setCurrent(FW.textBox);
                            FW.currentDisplayable = FW.textBox;
                            FW.currentDisplayable.setCommandListener(FW.instance);
                            Command okCommand = new Command("\u041e\u041a", Command.OK, 1);
                            Command backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1);
                            FW.currentDisplayable.addCommand(okCommand);
                            FW.currentDisplayable.addCommand(backCommand);
                            Command received;
                            // wait for Back, or for OK while the text box holds some text
                            do {
                                // The loop polls every 100 ms and clears FW.pendingCommand after
                                // each read. Back always exits; OK exits only while the box holds
                                // text, and an OK on an empty box is dropped.
                                Thread.sleep(100L);
                                received = FW.pendingCommand;
                                FW.pendingCommand = null;
                            } while (received == null | (received == okCommand & FW.textBox.getString().compareTo("") == 0));
                            Display.getDisplay(FW.instance).setCurrent(instance);
                            FW.currentDisplayable = instance;
                            // Only OK stores the text; Back leaves editText as it was.
                            if (received == okCommand) {
                                String entered = FW.textBox.getString();
                                editText = new String(entered);
                            }
                        }
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(screenWidth / 2 - 24, 148, 76, 20);
                        if (selected == 1) {
                            graphics.setColor(60, 127, 177);
                        } else {
                            graphics.setColor(171, 173, 179);
                        }
                        graphics.drawRect(screenWidth / 2 - 24, 148, 76, 20);
                        ImageUtil.drawText(ClockCanvas.clipText(editText, 75, 0), screenWidth / 2 - 22, 150);
                        ImageUtil.drawText("\u0422\u0435\u043a\u0441\u0442", labelX, 150);
                    }
                    // Page 19 sets settings[14], the count after which gadget 19 calls
                    // collectGarbage, and toggles settings[18], which hides that gadget's panel.
                    if (page == 19) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[14] = settings[14] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[14] = settings[14] + 1;
                            }
                        }
                        if (selected == 2) {
                            if (settings[18] == 0) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (settings[18] == 0) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        // FIRE on the second row flips the value between 0 and 1.
                        if (selected == 2 && mapKeyCode(keyCode) == Canvas.FIRE) {
                            if (settings[18] == 0) {
                                settings[18] = 1;
                            } else {
                                settings[18] = 0;
                            }
                        }
                        ImageUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                        ImageUtil.drawText("\u0421\u043a\u0440\u044b\u0442\u044c", labelX, 170);
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[14]).toString(), valueX, 150);
                    }
                    // Page 15 chooses the drive shown by gadget 15 in settings[20] and sets the
                    // storage refresh interval in settings[21].
                    if (page == 15) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        graphics.drawImage(images[47], fieldX, 168, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[20] = settings[20] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[20] = settings[20] + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[21] = settings[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[21] = settings[21] + 1;
                            }
                        }
                        // settings[20] is used as a 1-based index into driveNames. The clamped value
                        // must stay between 1 and driveNames.length, or the lookup below fails.
                        settings[20] = ClockCanvas.clamp(settings[20], driveCount, -1);
                        // With wrapping and driveCount 2, a value of 3 becomes 1 and a value of 0
                        // becomes 2.
                        selectedDrive = settings[20];
                        ImageUtil.drawText(driveNames[selectedDrive - 1], valueX, 150);
                        ImageUtil.drawText("\u0414\u0438\u0441\u043a", labelX, 150);
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[21]).toString(), valueX, 170);
                        ImageUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 170);
                    }
                    // Pages 13 and 14 edit settings[21], the storage refresh interval, which pages
                    // 15 and 18 share.
                    if (page == 13 | page == 14) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[21] = settings[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[21] = settings[21] + 1;
                            }
                        }
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[21]).toString(), valueX, 150);
                        ImageUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                    }
                    // Pages 16 and 24 set ramRefreshPeriod, the number of ticks between memory
                    // samples.
                    if (page == 16 | page == 24) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                ramRefreshPeriod = ramRefreshPeriod - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                ramRefreshPeriod = ramRefreshPeriod + 1;
                            }
                        }
                        ImageUtil.drawText(new StringBuffer().append("").append(ramRefreshPeriod).toString(), valueX, 150);
                        ImageUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                    }
                    // Page 27 sets townCode, which goes into the icon request, and toggles
                    // settings[22], where 0 makes gadget 27 show its larger layout.
                    if (page == 27) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            // pressCount counts the steps of one hold and restarts when the key is
                            // released. From 5483, nine steps right give 5492 and the tenth gives
                            // 5592.
                            if (heldKeyPrev == 0) {
                                pressCount = 0;
                            }
                            // after ten repeats of a held key the step grows to 100
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                if (++pressCount < 10) {
                                    townCode = townCode - 1;
                                } else {
                                    townCode = townCode - 100;
                                }
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                if (++pressCount < 10) {
                                    townCode = townCode + 1;
                                } else {
                                    townCode = townCode + 100;
                                }
                            }
                        }
                        if (selected == 2) {
                            if (settings[22] == 1) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (settings[22] == 1) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        if (selected == 2 && mapKeyCode(keyCode) == Canvas.FIRE) {
                            if (settings[22] == 0) {
                                settings[22] = 1;
                            } else {
                                settings[22] = 0;
                            }
                        }
                        ImageUtil.drawText("\u0420\u0430\u0441\u0448\u0438\u0440.", labelX, 170);
                        ImageUtil.drawText(new StringBuffer().append("").append(townCode).toString(), valueX, 150);
                        ImageUtil.drawText("\u041a\u043e\u0434 \u0433\u043e\u0440.", labelX, 150);
                        // The code wraps within 1 to 99999: below 1 it becomes 99999, and above
                        // 99999 it becomes 1.
                        if (townCode <= 0) {
                            townCode = 99999;
                        }
                        if (townCode > 99999) {
                            townCode = 1;
                        }
                    }
                    // Page 28 sets settings[23], the number placed in the forecast request,
                    // wrapping within 2050 to 99990.
                    if (page == 28) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (heldKeyPrev == 0) {
                                pressCount = 0;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                if (++pressCount < 10) {
                                    settings[23] = settings[23] - 1;
                                } else {
                                    settings[23] = settings[23] - 100;
                                }
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                if (++pressCount < 10) {
                                    settings[23] = settings[23] + 1;
                                } else {
                                    settings[23] = settings[23] + 100;
                                }
                            }
                        }
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[23]).toString(), valueX, 150);
                        ImageUtil.drawText("\u041a\u043e\u0434 \u0433\u043e\u0440.", labelX, 150);
                        if (settings[23] < 2050) {
                            settings[23] = 99990;
                        }
                        if (settings[23] > 99990) {
                            settings[23] = 2050;
                        }
                    }
                    // Page 18 sets both refresh intervals: memory in ramRefreshPeriod and storage
                    // in settings[21].
                    if (page == 18) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        graphics.drawImage(images[47], fieldX, 168, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                ramRefreshPeriod = ramRefreshPeriod - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                ramRefreshPeriod = ramRefreshPeriod + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[21] = settings[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[21] = settings[21] + 1;
                            }
                        }
                        ImageUtil.drawText(new StringBuffer().append("").append(ramRefreshPeriod).toString(), valueX, 150);
                        ImageUtil.drawText(new StringBuffer().append("").append(settings[21]).toString(), valueX, 170);
                        ImageUtil.drawText("\u041e\u0431\u043d.ram", labelX, 150);
                        ImageUtil.drawText("\u041e\u0431\u043d.hdd", labelX, 170);
                    }
                    // Page 23 sets the alarm: minutes in settings[19], the hour in settings[15],
                    // and settings[16], where 0 arms the alarm for gadget 23.
                    if (page == 23) {
                        hasSettings = -1;
                        itemCount = 3;
                        if (selected > 3) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 3;
                        }
                        graphics.drawImage(images[47], fieldX, 148, 20);
                        if (selected == 1) {
                            graphics.drawImage(images[45], fieldX, 148, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && repeatStep(0) != 0) {
                                settings[19] = settings[19] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && repeatStep(0) != 0) {
                                settings[19] = settings[19] + 1;
                            }
                        }
                        // Minutes wrap within 0 to 59 and carry into the hour in settings[15]. For
                        // example, 10:59 plus one minute gives 11:00, and 10:00 minus one gives
                        // 09:59. The hour is brought back into range by clampHour further down the
                        // same frame.
                        if (settings[19] < 0) {
                            settings[19] = 59;
                            settings[15]--;
                        }
                        if (settings[19] >= 60) {
                            settings[19] = 0;
                            settings[15]++;
                        }
                        if (selected == 2) {
                            if (settings[16] == 1) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (settings[16] == 1) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        if (selected == 2 && mapKeyCode(keyCode) == Canvas.FIRE) {
                            if (settings[16] == 0) {
                                settings[16] = 1;
                            } else {
                                settings[16] = 0;
                            }
                        }
                        ImageUtil.drawText("\u0412\u0440\u0435\u043c\u044f", labelX, 150);
                        ImageUtil.drawText("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c", labelX, 170);
                        // The four cases pad hour and minute to two digits, so 7 and 5 are shown
                        // as "07:05".
                        if (settings[15] > 9 && settings[19] > 9) {
                            ImageUtil.drawText(new StringBuffer().append(new StringBuffer().append("").append(settings[15]).toString()).append(':').append(settings[19]).toString(), valueX, 150);
                        }
                        if (settings[15] < 10 && settings[19] > 9) {
                            ImageUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append('0').append(settings[15]).toString()).append(':').toString()).append(settings[19]).toString(), valueX, 150);
                        }
                        if (settings[15] > 9 && settings[19] < 10) {
                            ImageUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append(settings[15]).toString()).append(":").toString()).append('0').append(settings[19]).toString(), valueX, 150);
                        }
                        if (settings[15] < 10 && settings[19] < 10) {
                            ImageUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append('0').append(settings[15]).toString()).append(":").toString()).append('0').append(settings[19]).toString(), valueX, 150);
                        }
                    }
                    // A page without settings shows a single row, which is also the Save row, and
                    // FIRE closes it.
                    if (hasSettings == 0) {
                        itemCount = 1;
                        selected = 1;
                        if (mapKeyCode(keyCode) == Canvas.FIRE) {
                            pageDone = -1;
                        }
                        ImageUtil.drawText("\u041d\u0435\u0442 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a", labelX, 150);
                    }
                    ImageUtil.setColor(255, 255, 255);
                    ImageUtil.drawText(ClockCanvas.getCaption(page), screenWidth / 2 - ImageUtil.getTextWidth(ClockCanvas.getCaption(page)) / 2, 44);
                    ImageUtil.setColor(0, 0, 0);
                    // The last row is always Save; with three items that is row 3, after the two
                    // value rows. FIRE on it ends the page.
                    if (selected == itemCount && mapKeyCode(keyCode) == Canvas.FIRE) {
                        pageDone = -1;
                    }
                    if (selected == itemCount) {
                        graphics.drawImage(images[43], screenWidth / 2 - 36, 201, 20);
                    } else {
                        graphics.drawImage(images[44], screenWidth / 2 - 36, 201, 20);
                    }
                    // The same clamps as in initialize run on every frame, so a value stepped past
                    // its bound is brought back before the next frame draws it.
                    ramRefreshPeriod = ClockCanvas.clamp(ramRefreshPeriod, 60, -1);
                    settings[15] = ClockCanvas.clampHour(settings[15]);
                    settings[21] = ClockCanvas.clamp(settings[21], 60, -1);
                    settings[13] = ClockCanvas.clamp(settings[13], 60, -1);
                    settings[14] = ClockCanvas.clamp(settings[14], 60, -1);
                    settings[17] = ClockCanvas.clamp(settings[17], 60, -1);
                    // Moving between rows passes a non-zero restart to repeatStep, so the row
                    // moves on the first frame of every new hold. The value changes above pass 0
                    // instead.
                    if (mapKeyCode(heldKeyPrev) == keyUp && repeatStep(-1) != 0) {
                        --selected;
                    }
                    if (mapKeyCode(heldKeyPrev) == keyDown && repeatStep(-1) != 0) {
                        ++selected;
                    }
                    // repeatFrames is reset whenever no key is held.
                    if (heldKeyPrev == 0) {
                        repeatFrames = 0;
                    }
                    ImageUtil.drawText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", screenWidth / 2 - 28, 204);
                    if (keyCode == 0) {
                        ImageUtil.repaintBuffer();
                    }
                } while (pageDone == 0);
                // Each changed code refetches only its own source: townCode the icon and
                // settings[23] the forecast.
                if (savedValues[0] != townCode) {
                    ClockCanvas.loadSource(1);
                }
                if (savedValues[1] != settings[23]) {
                    ClockCanvas.loadSource(2);
                }
            }
            // The settings are saved on every exit, page 0 included.
            ClockCanvas.saveData();
            ClockCanvas.consumeKey();
            return;
        } catch (Throwable throwable) {
            throw ClockCanvas.rethrow(throwable);
        }
    }
	
	private static void updateClock() {
		// The time is truncated to whole seconds. The later epochSeconds * 1000L multiplies in
		// long, so it does not overflow int.
		epochSeconds = (int)((System.currentTimeMillis() / 1000L));
		
		// Each field is read from its own Calendar set to the same epochSeconds, all in the
		// default time zone.
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime(new Date(epochSeconds * 1000L));
		hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
		
		Calendar minuteCalendar = Calendar.getInstance();
		minuteCalendar.setTime(new Date(epochSeconds * 1000L));
		minute = minuteCalendar.get(Calendar.MINUTE);
		
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTime(new Date(epochSeconds * 1000L));
		int day = dayCalendar.get(Calendar.DAY_OF_MONTH);
		String dayString = new StringBuffer().append(day).toString();
		dayText = new String(dayString);
		
		Calendar monthCalendar = Calendar.getInstance();
		monthCalendar.setTime(new Date(epochSeconds * 1000L));
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		month = monthCalendar.get(Calendar.MONTH) + 1;
		
		// month picks one of twelve names, which gadget 8 draws below the day.
		if (month == 1) monthName = new String("Январь");
		if (month == 2) monthName = new String("Февраль");
		if (month == 3) monthName = new String("Март");
		if (month == 4) monthName = new String("Апрель");
		if (month == 5) monthName = new String("Май");
		if (month == 6) monthName = new String("Июнь");
		if (month == 7) monthName = new String("Июль");
		if (month == 8) monthName = new String("Август");
		if (month == 9) monthName = new String("Сентябрь");
		if (month == 10) monthName = new String("Октябрь");
		if (month == 11) monthName = new String("Ноябрь");
		if (month == 12) monthName = new String("Декабрь");
		
		// A one-digit day is padded, so 7 becomes "07". The calendar gadgets read exactly two
		// digits from it.
		if (StringUtil.parseInt(dayText) < 10) {
			dayText = new StringBuffer().append('0').append(dayText).toString();
		}
		
		// Время полностью из двух чисел
		if (hour > 9 && minute > 9) {
			timeText = new String("" + hour + ':' + minute);
		}
		
		// Время с нулём в часах
		if (hour < 10 && minute > 9) {
			timeText = new String("" + '0' + hour + ':' + minute);
		}
		
		// Время с нулём в минутах
		if (hour > 9 && minute < 10) {
			timeText = new String("" + hour + ':' + '0' + minute);
		}
		
		// Время с двумя нулями
		if (hour < 10 && minute < 10) {
			timeText = new String("" + '0' + hour + ':' + '0' + minute);
		}
		
		// cellInfo has the form "cellId|mcc|lac|". Gadget 21 reads field 1, and gadget 22 reads
		// fields 2 and 3.
		cellInfo = new StringBuffer().append("").append(ImageUtil.getCellId()).append('|').
		append(ImageUtil.getMcc()).append('|').append(ImageUtil.getLac()).append('|').toString();
	}
	
	public static void tick() {
		// The desktop is drawn only while all three conditions hold. The settings list, the
		// settings pages, the browser, runApp and connect set updatesStopped to -1, so tick does
		// not draw over them.
		if ((FW.state == 0) & (ClockCanvas.updatesStopped == 0) & (ClockCanvas.desktopSuppressed == 0))
		{
			ClockCanvas.drawDesktop();
			ImageUtil.repaintBuffer();
		}
		
		// counters[6] is not reset anywhere else, so a full fetch runs every 14000 ticks whether
		// or not updates are stopped.
		if (ClockCanvas.counters[6] >= 14000) {
			ClockCanvas.connect();
			ClockCanvas.counters[6] = 0;
			// connect stops the updates for its message; the desktop goes on after it.
			ClockCanvas.updatesStopped = 0;
		}
	
		// counters[4] is not counted here; it steps from 0 to 5 further down as the wallpaper
		// index of gadget 7. Gadget 19 resets counters[2].
		ClockCanvas.counters[0]++;
		ClockCanvas.counters[1]++;
		ClockCanvas.counters[2]++;
		ClockCanvas.counters[3]++;
		ClockCanvas.counters[5]++;
		ClockCanvas.counters[6]++;
		ClockCanvas.counters[7]++;
		
		// While updates are stopped the counters keep growing, so each job that falls due runs on
		// the first tick after updates resume.
		if (ClockCanvas.updatesStopped == 0) {
			// Every 59 ticks the clock fields and the parsed forecast are refreshed.
			if (ClockCanvas.counters[7] >= 59) {
				ClockCanvas.updateClock();
				ClockCanvas.updateForecast();
				ClockCanvas.counters[7] = 0;
			}
			if (ClockCanvas.counters[0] >= ClockCanvas.ramRefreshPeriod) {
				ClockCanvas.updateMemoryStats();
				ClockCanvas.counters[0] = 0;
			}
			if (ClockCanvas.counters[5] >= ClockCanvas.settings[21]) {
				ClockCanvas.loadStorageInfo();
				ClockCanvas.counters[5] = 0;
			}
			if (ClockCanvas.counters[1] >= ClockCanvas.settings[13]) {
				// counters[4] runs 0, 1, ..., 5 and back to 0, picking images[12] to images[17]
				// for gadget 7.
				ClockCanvas.counters[1] = 0; ClockCanvas.counters[4]++;
				if (ClockCanvas.counters[4] > 5) ClockCanvas.counters[4] = 0;
			}
		}
	}

  private static void drawWidget(int gadget, int x, int y) {
    try {
      String strModifiedTime = new String();

      int hours = 0;
      int imageIndex = 0;
      int[] bars = new int[4];

      ImageUtil.setColor(0xFF, 0xFF, 0xFF);

      // Each branch stores its height in widgetHeights[gadget] before drawing. Widgets 13, 14, 19
      // and 27 change that height depending on data or settings.
      currentWidget = gadget;
      // x is the gadget's right edge, and its 65-pixel-wide panels are drawn from x - 65.
      if (gadget == 1) {
          widgetHeights[gadget] = 41;

          hours = hour;

          if (settings[1] != 0) {
              // The offset in settings[1] is added modulo 24 for offsets from 0 to 23, so hour 22
              // with offset 5 gives 27, which becomes 3.
              if (hour + settings[1] > 23) {
                  hours = hour + settings[1] - 24;
              } else {
                  hours = hour + settings[1];
              }
          }

          // The 12-hour format subtracts 12 only above 12: 13 becomes 1, while 12 and 0 stay as
          // they are.
          if (settings[2] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );

          }
          graphics.drawImage(images[33], x - 65, y, 20);
          // strModifiedTime has the form "HH:MM", so characters 0, 1, 3 and 4 are the digits, and
          // digit d is drawn from images[d + 2]. For "09:05" that is images[2], images[11],
          // images[2] and images[7].
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 11, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 11, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 11, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 11, 20);
      }

      // Gadgets 2 to 6 repeat gadget 1 with their own settings pair (3 and 4 here, then 5/6, 7/8,
      // 9/10 and 11/12) and their own background. Gadget 3 draws the time as text instead of digit
      // images.
      if (gadget == 2) {
          widgetHeights[gadget] = 42;

          hours = hour;

          if (settings[3] != 0) {
              if (hour + settings[3] > 23) hours = hour + settings[3] - 24;
              else hours = hour + settings[3];
          }

          if (settings[4] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );

          }
          graphics.drawImage(images[50], x - 65, y, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 13, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 13, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 13, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 13, 20);
      }

      if (gadget == 3) {
          widgetHeights[gadget] = 35;

          hours = hour;

          if (settings[5] != 0) {
              if (hour + settings[5] > 23) hours = hour + settings[5] - 24;
              else hours = hour + settings[5];
          }

          if (settings[6] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );

          }
          graphics.drawImage(images[56], x - 65, y, 20);

          ImageUtil.drawText(strModifiedTime, x - 48, y + 14);
      }
      if (gadget == 4) {
          widgetHeights[gadget] = 41;

          hours = hour;

          if (settings[7] != 0) {
              if (hour + settings[7] > 23) hours = hour + settings[7] - 24;
              else hours = hour + settings[7];
          }

          if (settings[8] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          graphics.drawImage(images[62], x - 65, y, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 19, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 19, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 19, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 19, 20);
      }

      if (gadget == 5) {
          widgetHeights[gadget] = 36;

          hours = hour;

          if (settings[9] != 0) {
              if (hour + settings[9] > 23) hours = hour + settings[9] - 24;
              else hours = hour + settings[9];
          }

          if (settings[10] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );

          }
          graphics.drawImage(images[61], x - 65, y, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 14, 20);
      }

      if (gadget == 6) {
          widgetHeights[gadget] = 42;

          hours = hour;

          if (settings[11] != 0) {
              if (hour + settings[11] > 23) hours = hour + settings[11] - 24;
              else hours = hour + settings[11];
          }

          if (settings[12] != 0 && hours > 12) hours -= 12;
          if (hours > 9 && minute > 9) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute > 9) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(':').append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours > 9 && minute < 10) {
              strModifiedTime = new StringBuffer().append("").append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );
          }

          if (hours < 10 && minute < 10) {
              strModifiedTime = new StringBuffer().append(String.valueOf('0')).append(hours).append(":0").append(minute).toString();
              strModifiedTime = new String( strModifiedTime );

          }
          graphics.drawImage(images[84], x - 65, y, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 14, 20);
          graphics.drawImage(images[StringUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 14, 20);
      }

      if (gadget == 7) {
          widgetHeights[gadget] = 55;

          // counters[4], from 0 to 5, picks images[12] to images[17], and the frame images[34] is
          // drawn over the picture.
          graphics.drawImage(images[counters[4] + 13 - 1], x - 61, y + 5, 20);
          graphics.drawImage(images[34], x - 66, y, 20);
      }

      if (gadget == 8) {
          widgetHeights[gadget] = 71;

          graphics.drawImage(images[35], x - 64, y, 20);
          // dayText needs at least two digit characters. Digit d is drawn from images[d +
          // 22].
          graphics.drawImage(images[23 + StringUtil.parseInt(dayText.substring(0, 1)) - 1], x - 58, y + 16, 20);
          graphics.drawImage(images[23 + StringUtil.parseInt(dayText.substring(1, 2)) - 1], x - 34, y + 16, 20);
          ImageUtil.drawText(monthName, x - 59, y + 48);
      }

      if (gadget == 9) {
          widgetHeights[gadget] = 67;

          graphics.drawImage(images[99], x - 64, y, 20);
          graphics.drawImage(images[23 + StringUtil.parseInt(dayText.substring(0, 1)) - 1], x - 58, y + 27, 20);
          graphics.drawImage(images[23 + StringUtil.parseInt(dayText.substring(1, 2)) - 1], x - 34, y + 27, 20);
      }

      if (gadget == 10) {
          widgetHeights[gadget] = 40;

          graphics.drawImage(images[100], x - 65, y, 20);
          // The day, month and year of the chosen forecast block, joined with '.' and not padded.
          ImageUtil.drawText(new StringBuffer().append(forecastDay).append('.').append(forecastMonth).append('.').append(forecastYear).toString(), x - 60, y + 5);
          ImageUtil.drawText(clipText(weekdayName, 51, 0), x - 60, y + 17);
      }

      if (gadget == 11) {
          widgetHeights[gadget] = 27;

          graphics.drawImage(images[20], x - 65, y, 20);
          ImageUtil.setColor(0, 0, 0);
          // Only the part of the note that fits in 59 pixels is shown, in black, and the colour is
          // set back to white afterwards.
          ImageUtil.drawText(clipText(editText, 59, 0), x - 62, y + 6);
          ImageUtil.setColor(0xFF, 0xFF, 0xFF);
      }

      if (gadget == 12) {
          widgetHeights[gadget] = 71;
          graphics.drawImage(images[60], x - 65, y, 20);
          ImageUtil.setColor(0, 0, 0);
          ImageUtil.drawText(clipText(editText, 59, 0), x - 62, y + 6);
          // Each further line starts at clipEnd, the position after the previous line, so the five
          // lines continue the text.
          ImageUtil.drawText(clipText(editText, 59, clipEnd), x - 62, y + 16);
          ImageUtil.drawText(clipText(editText, 59, clipEnd), x - 62, y + 26);
          ImageUtil.drawText(clipText(editText, 59, clipEnd), x - 62, y + 36);
          ImageUtil.drawText(clipText(editText, 59, clipEnd), x - 62, y + 46);
          ImageUtil.setColor(0xFF, 0xFF, 0xFF);
      }

      if (gadget == 13) {
          index = 1;

          // Each of the first two drives gets a 23-pixel row, and the height becomes 46 when a
          // second drive exists.
          while (driveCount >= index) {
              // The bar width is the usage scaled to 62 pixels, so 50 % gives 31; the saturating
              // clamp keeps it within 1 to 62.
              bars[index - 1] = percentOf(driveUsage[index - 1], 62);
              bars[index - 1] = clamp(bars[index - 1], 62, 0);
              if (index == 1) {
                  widgetHeights[gadget] = 23;

                  graphics.drawImage(images[59], x - 65, y, 20);
                  // images[98] (0 to 25 %), images[18] (26 to 74 %) or images[97] (75 % and above)
                  // is stretched to the bar width at a height of 3 pixels.
                  if (driveUsage[0] >= 0 & driveUsage[0] <= 25) imageIndex = 99;
                  if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
                  if (driveUsage[0] >= 75) imageIndex = 98;
                  graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], bars[0], 3), x - 64, y + 16, 20);
                  ImageUtil.drawText(new StringBuffer().append('(').append(driveNames[0]).append(')').append(driveUsage[0]).append('%').toString(), x - 42, y);
              }

              if (index == 2) {
                  widgetHeights[gadget] = 46;

                  graphics.drawImage(images[59], x - 65, y + 23, 20);
                  if (driveUsage[1] >= 0 & driveUsage[1] <= 25) imageIndex = 99;
                  if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
                  if (driveUsage[1] >= 75) imageIndex = 98;
                  graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], bars[1], 3), x - 64, y + 39, 20);
                  ImageUtil.drawText(new StringBuffer().append('(').append(driveNames[1]).append(')').append(driveUsage[1]).append('%').toString(), x - 42, y + 23);
              }

              index++;
          }
      }

      // Gadget 14 is gadget 13 with a different panel image, images[53].
      if (gadget == 14) {
          index = 1;

          while (driveCount >= index) {
              bars[index - 1] = percentOf(driveUsage[index - 1], 62);
              bars[index - 1] = clamp(bars[index - 1], 62, 0);
              if (index == 1) {
                  widgetHeights[gadget] = 23;

                  graphics.drawImage(images[53], x - 65, y, 20);
                  if (driveUsage[0] >= 0 & driveUsage[0] <= 25) imageIndex = 99;
                  if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
                  if (driveUsage[0] >= 75) imageIndex = 98;
                  graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], bars[0], 3), x - 64, y + 15, 20);
                  ImageUtil.drawText(new StringBuffer().append('(').append(driveNames[0]).append(')').append(driveUsage[0]).append('%').toString(), x - 42, y);
              }

              if (index == 2) {
                  widgetHeights[gadget] = 46;

                  graphics.drawImage(images[53], x - 65, y + 23, 20);
                  if (driveUsage[1] > -1 & driveUsage[1] < 26) imageIndex = 99;
                  if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
                  if (driveUsage[1] >= 75) imageIndex = 98;
                  graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], bars[1], 3), x - 64, y + 39, 20);
                  ImageUtil.drawText(new StringBuffer().append('(').append(driveNames[1]).append(')').append(driveUsage[1]).append('%').toString(), x - 42, y + 23);
              }

              index++;
          }
      }

      if (gadget == 15) {
          widgetHeights[gadget] = 22;

          // settings[20] is the 1-based drive chosen on page 15 and must lie within 1 to 10 here.
          selectedDrive = settings[20];
          bars[selectedDrive - 1] = percentOf(driveUsage[selectedDrive - 1], 62);
          bars[selectedDrive - 1] = clamp(bars[selectedDrive - 1], 62, 0);
          graphics.drawImage(images[59], x - 65, y, 20);
          if (driveUsage[selectedDrive - 1] > -1 & driveUsage[selectedDrive - 1] < 26) imageIndex = 99;
          if (driveUsage[selectedDrive - 1] > 25 & driveUsage[selectedDrive - 1] < 75) imageIndex = 19;
          if (driveUsage[selectedDrive - 1] >= 75) imageIndex = 98;
          graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], bars[selectedDrive - 1], 3), x - 64, y + 16, 20);
          ImageUtil.drawText(new StringBuffer().append('(').append(driveNames[selectedDrive - 1]).append(')').append(driveUsage[selectedDrive - 1]).append('%').toString(), x - 42, y);
      }

      if (gadget == 16) {
          widgetHeights[gadget] = 34;

          // The memory bar is 33 pixels wide at 100 %, so 75 % gives 2475 / 100 = 24.
          memoryBarWidth = percentOf(memoryPercent, 33);
          memoryBarWidth = clamp(memoryBarWidth, 33, 0);
          graphics.drawImage(images[37], x - 65, y, 20);
          if (memoryPercent > -1 & memoryPercent < 26) imageIndex = 99;
          if (memoryPercent > 25 & memoryPercent < 75) imageIndex = 19;
          if (memoryPercent >= 75) imageIndex = 98;
          graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], memoryBarWidth, 3), x - 40, y + 24, 20);
          // The label shows the total memory in megabytes (kilobytes / 1024) and the used percent.
          ImageUtil.drawText(new StringBuffer().append("").append(totalMemory / 1024).append("mb ").append(memoryPercent).append('%').toString(), x - 60, y + 4);
      }

      if (gadget == 17) {
          widgetHeights[gadget] = 50;

          // The night picture images[52] covers hours 0 to 5 and 19 to 23, and the day picture
          // images[51] covers hours 6 to 19.
          if (hour <= 5) graphics.drawImage(images[52], x - 65, y, 20);
          if (hour >= 19) graphics.drawImage(images[52], x - 65, y, 20);
          if (hour >= 6 && hour <= 19) graphics.drawImage(images[51], x - 65, y, 20);
      }

      if (gadget == 18) {
          widgetHeights[gadget] = 46;

          // Three bars of up to 35 pixels: memory first, then the first and the second drive.
          int ramBar = percentOf(memoryPercent, 35);
          int firstDriveBar = percentOf(driveUsage[0], 35);
          int secondDriveBar = percentOf(driveUsage[1], 35);
          ramBar = clamp(ramBar, 35, 0);
          firstDriveBar = clamp(firstDriveBar, 35, 0);
          secondDriveBar = clamp(secondDriveBar, 35, 0);
          graphics.drawImage(images[54], x - 65, y, 20);

          if (memoryPercent > -1 & memoryPercent < 26) imageIndex = 99;
          if (memoryPercent > 25 & memoryPercent < 75) imageIndex = 19;
          if (memoryPercent >= 75) imageIndex = 98;
          graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], ramBar, 3), x - 39, y + 12, 20);
          if (driveUsage[0] > -1 & driveUsage[0] < 26) imageIndex = 99;
          if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
          if (driveUsage[0] >= 75) imageIndex = 98;
          graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], firstDriveBar, 3), x - 39, y + 23, 20);
          if (driveUsage[1] > -1 & driveUsage[1] < 26) imageIndex = 99;
          if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
          if (driveUsage[1] >= 75) imageIndex = 98;
          graphics.drawImage(ImageUtil.scaleImage(images[imageIndex - 1], secondDriveBar, 3), x - 39, y + 34, 20);
      }

      if (gadget == 19) {
          // A height of 0 takes no space in the desktop stack while settings[18] hides the panel.
          widgetHeights[gadget] = 0;

          if (settings[18] == 0) {
              widgetHeights[gadget] = 36;
              graphics.drawImage(images[55], x - 65, y, 20);
          }

          // Once counters[2] passes settings[14] while updates run, garbage collection is
          // requested and the counter restarts. The overlay images[57] is drawn only while the
          // panel is visible.
          if (updatesStopped == 0 && counters[2] > settings[14]) {
              if (settings[18] == 0)
                  graphics.drawImage(images[57], x - 31, y, 20);
              ImageUtil.collectGarbage();
              counters[2] = 0;
          }
      }

      if (gadget == 20) {
          widgetHeights[gadget] = 36;

          Calendar calendar = Calendar.getInstance();
          // epochSeconds holds seconds. The 1000L literal makes the multiplication long, because a
          // present-day seconds count times 1000 overflows int: 1,700,000,000 × 1000 is far beyond
          // 2,147,483,647.
          calendar.setTime(new Date(epochSeconds * 1000L));

          StringBuffer dateBuffer = new StringBuffer();
          dateBuffer.append("");
          // Calendar field 5 is DAY_OF_MONTH and field 1 is YEAR. Unlike dayText, the day here is
          // not padded.
          dateBuffer.append(calendar.get(5));
          dateBuffer.append('.');
          dateBuffer.append(month);
          dateBuffer.append('.');

          calendar = Calendar.getInstance();
          calendar.setTime(new Date(epochSeconds * 1000L));

          dateBuffer.append(calendar.get(1));
          String content = new String(dateBuffer.toString());
          graphics.drawImage(images[19], x - 65, y, 20);
          ImageUtil.drawText(timeText, x - 46, y + 3);
          ImageUtil.drawText(content, x - 56, y + 16);
      }

      if (gadget == 21) {
          widgetHeights[gadget] = 46;

          graphics.drawImage(images[63], x - 65, y, 20);
          // lastCellId must be non-null before the first draw. A changed cell id sets cellChanged
          // to -1, the same "true" value that repeatStep returns.
          if (lastCellId.compareTo(StringUtil.getField(cellInfo, 1)) != 0) cellChanged = -1;

          lastCellId = new String(StringUtil.getField(cellInfo, 1));

          ImageUtil.drawText("Cell ID:", x - 60, y + 5);
          ImageUtil.drawText(StringUtil.getField(cellInfo, 1), x - 60, y + 25);
          playPendingSound();
      }

      if (gadget == 22) {
          widgetHeights[gadget] = 46;

          graphics.drawImage(images[63], x - 65, y, 20);
          // Field 3 of cellInfo is the LAC and field 2 the MCC.
          ImageUtil.drawText(new StringBuffer().append("LAC:").append(StringUtil.getField(cellInfo, 3)).toString(), x - 60, y + 5);
          ImageUtil.drawText(new StringBuffer().append("MCC:").append(StringUtil.getField(cellInfo, 2)).toString(), x - 60, y + 25);
      }

      if (gadget == 23) {
          widgetHeights[gadget] = 36;

          // images[66] is the idle panel, and images[67] is drawn over it while alarmOn holds -1
          // from the previous draw.
          graphics.drawImage(images[66], x - 65, y, 20);
          if (alarmOn != 0) graphics.drawImage(images[67], x - 65, y, 20);

          // alarmOn is -1 whenever settings[16] is 0, so the alarm stays armed until FIRE sets
          // settings[16] to 1.
          alarmOn = settings[16] == 0 ? -1 : 0;

          // This test holds for every frame within the matching minute. The clip therefore replays
          // each frame until settings[16] becomes non-zero or updatesStopped is set.
          if (alarmOn != 0 && minute == settings[19] && hour == settings[15] && updatesStopped == 0) {
              // Pressing FIRE while the alarm rings sets settings[16] to 1, and alarmOn reads off
              // from the next frame on.
              if (mapKeyCode(keyCode) == Canvas.FIRE && alarmOn != 0) settings[16] = 1;

              graphics.drawImage(images[68], x - 65, y, 20);
              SoundPlayer.loadSound("/Alarm.mp3", "audio/mpeg");
              SoundPlayer.play();
              int duration = SoundPlayer.getDurationMillis();

              drawMessage("Ок-Выключить", -1);
              consumeKey();
              ImageUtil.vibrate(vibraFreq, vibraDuration);
              Thread.sleep(duration);
          }

          // The alarm time goes on the first line and the current time below it, both padded to
          // "HH:MM".
          if (settings[15] > 9 && settings[19] > 9)
              ImageUtil.drawText(new StringBuffer().append(settings[15]).append(':').append(settings[19]).toString(), x - 48, y + 2);

          if (settings[15] < 10 && settings[19] > 9)
              ImageUtil.drawText(new StringBuffer().append(String.valueOf('0')).append(settings[15]).append(':').append(settings[19]).toString(), x - 48, y + 2);
          if (settings[15] > 9 && settings[19] < 10)
              ImageUtil.drawText(new StringBuffer().append(settings[15]).append(":0").append(settings[19]).toString(), x - 48, y + 2);

          if (settings[15] < 10 && settings[19] < 10)
              ImageUtil.drawText(new StringBuffer().append(String.valueOf('0')).append(settings[15]).append(":0").append(settings[19]).toString(), x - 48, y + 2);

          ImageUtil.drawText(timeText, x - 48, y + 16);
      }

      if (gadget == 24) {
          widgetHeights[gadget] = 70;

          graphics.drawImage(images[58], x - 65, y, 20);

          // ramColumn wraps back to 1 after 53, the number of columns the loop below draws.
          if (ramColumn > 53) ramColumn = 1;
          ramHistory[0] = percentOf(memoryPercent, 35);

          graphics.setColor(128, 255, 128);
          index = 1;
          // The loop draws one 1-pixel column per ramHistory entry, from index 1 at x - 60 to index
          // 53 at x - 8. Each column rises from y + 62 by ramHistory[index - 1] pixels, so
          // ramHistory needs at least 53 entries.
          while (53 >= index) {
              graphics.fillRect(x - (61 - index), y + 62 - ramHistory[index - 1], 1, ramHistory[index - 1]);
              index++;
          }

          ImageUtil.drawText("Ram state", x - 60, y + 2);
          ImageUtil.drawText(new StringBuffer().append("").append(ramUsed).append('/').append(totalMemory / 1024).append("мб").toString(), x - 60, y + 13);
          graphics.drawImage(images[69], x - 65, y, 20);
      }

      if (gadget == 25) {
          widgetHeights[gadget] = 50;

          graphics.drawImage(images[70], x - 65, y, 20);
          // Seasons by month: 12, 1 and 2 give images[71], 3 to 5 images[72], 6 to 8 images[73]
          // and 9 to 11 images[74].
          if ((month > 0 & month < 3 | month == 12))
              graphics.drawImage(images[71], x - 62, y + 3, 20);

          if (month >= 3 & month < 6) graphics.drawImage(images[72], x - 62, y + 3, 20);
          if (month >= 6 & month < 9) graphics.drawImage(images[73], x - 62, y + 3, 20);
          if (month >= 9 & month < 12) graphics.drawImage(images[74], x - 62, y + 3, 20);
      }

      if (gadget == 26) {
          widgetHeights[gadget] = 36;

          graphics.drawImage(images[85], x - 65, y, 20);
          // heldKeyPrev is the raw key code held at the last consumeKey, or 0 when no key was
          // held.
          ImageUtil.drawText(new StringBuffer().append("key:").append(heldKeyPrev).toString(), x - 60, y + 5);
      }

      if (gadget == 27) {
          widgetHeights[gadget] = 38;

          // Three strips of the 100x75 icon are copied, and the two dark rectangles fill the space
          // to the left and right of the middle strip.
          graphics.drawImage(ImageUtil.cropImage(images[87], 50, 27, 48, 14), x - 55, y + 13, 20);
          graphics.drawImage(ImageUtil.cropImage(images[87], 19, 0, 65, 13), x - 65, y, 20);
          graphics.drawImage(ImageUtil.cropImage(images[87], 35, 62, 65, 9), x - 65, y + 26, 20);

          graphics.setColor(51, 75, 77);

          graphics.fillRect(x - 65, y + 13, 10, 14);
          graphics.fillRect(x - 10, y + 13, 10, 14);

          // With settings[22] at 0, a larger part of the icon is added below and the height grows
          // to 71.
          if (settings[22] == 0) {
              widgetHeights[gadget] = 71;

              graphics.drawImage(ImageUtil.cropImage(images[87], 0, 16, 50, 42), x - 58, y + 26, 20);
              graphics.fillRect(x - 65, y + 26, 7, 42);
              graphics.fillRect(x - 8, y + 26, 8, 42);
          }
      }

      if (gadget == 28) {
          widgetHeights[gadget] = 70;

          // timeOfDay 0 to 3 picks one of four backgrounds, the cloudiness and precipitation codes
          // add overlays, and the frame images[88] is drawn last.
          if (timeOfDay == 0) graphics.drawImage(images[91], x - 61, y + 4, 20);
          if (timeOfDay == 1) graphics.drawImage(images[90], x - 61, y + 4, 20);
          if (timeOfDay == 2) graphics.drawImage(images[92], x - 61, y + 4, 20);
          if (timeOfDay == 3) graphics.drawImage(images[89], x - 61, y + 4, 20);
          if (cloudiness != 0) graphics.drawImage(images[94], x - 65, y, 20);
          if (precipitation == 4 | precipitation == 5) graphics.drawImage(images[96], x - 65, y, 20);
          if (precipitation == 8) graphics.drawImage(images[93], x - 65, y, 20);
          if (precipitation == 6 | precipitation == 7) graphics.drawImage(images[95], x - 65, y, 20);
          graphics.drawImage(images[88], x - 65, y, 20);
          // The temperatures of the chosen block, the low value first.
          ImageUtil.drawText(new StringBuffer().append("от").append(tempMin).append("до").append(tempMax).append('C').toString(), x - 60, y + 5);
          ImageUtil.drawText(townName, x - 59, y + 49);
      }

      if (gadget == 29) {
          widgetHeights[gadget] = 40;

          graphics.drawImage(images[100], x - 65, y, 20);
          // The pressure range of the chosen block, low to high, with the place name below it.
          ImageUtil.drawText(new StringBuffer().append("").append(pressureMin).append('-').append(pressureMax).toString(), x - 60, y + 5);
          ImageUtil.drawText(townName, x - 59, y + 18);
      }
    } catch (Throwable thrown) {
      // Catching Throwable lets checked exceptions, such as the one from Thread.sleep, leave
      // through rethrow, so drawWidget declares no throws clause.
      throw rethrow(thrown);
    }
  }

  /**
   * Wraps an hour value around: above 23 becomes 0, below 0 becomes 23.
   */
  private static int clampHour(int value) {
      if (value > 23) value = 0;
      if (value < 0) value = 23;
      return value;
  }

  /**
   * Wraps an index around the range [0..maxIndex].
   */
  private static int clampIndex(int value) {
      if (value < 0) value = maxIndex;
      if (value > maxIndex) value = 0;
      return value;
  }

  /**
   * Key repeat of the settings dialog.
   * Returns -1 if a held key steps in this frame, 0 otherwise.
   */
  private static int repeatStep(int restart) {
      boolean flag = false;
      // Trace from repeatFrames == 0 with a non-zero restart: it returns -1 and repeatFrames becomes 2.
      // The next nine calls see repeatFrames 2..10 and return 0. After that it returns -1 again. A
      // zero restart never restarts the window.
      if (restart == 0 && (repeatFrames == 0 | repeatFrames > 10)) flag = true;
      if (restart != 0 && (repeatFrames == 0 | repeatFrames > 10)) {
          repeatFrames = 1;
          flag = true;
      }
      // Setting repeatFrames back to 10 once it passes 100 keeps it above the window without ever
      // overflowing. The increment that follows makes it 11.
      if (repeatFrames > 100) repeatFrames = 10;
      repeatFrames++;
      return flag ? -1 : 0;
  }

    // Redraws the desktop: the wallpaper, the side strip, the gadgets of the eight slots and the
    // status bar. tick flushes the screen afterwards.
    private static void drawDesktop()
    {
        graphics.setColor(166, 166, 166);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // checkFlags[0] shows the wallpaper and checkFlags[1] the side strip; checkFlags[15]
        // clears both at the start.
        if(checkFlags[0] != 0)
            graphics.drawImage(images[0], 0, 0, 20);
        if(checkFlags[1] != 0)
            graphics.drawImage(images[32], screenWidth - 70, 0, 20);
        // Slot i holds gadget slotGadgets[i] (0 = none) with its right edge at slotX[i]; the
        // gadgets stack downward by the heights drawWidget records, each moved by its
        // slotYShift[i].
        int y = 0;
        for(int slot = 1; slot <= 8; slot++)
        {
            int gadget = slotGadgets[slot];
            if(gadget != 0)
            {
                drawWidget(gadget, slotX[slot], y + slotYShift[slot]);
                // A slot's y is the sum of the heights of the gadgets above it. Empty slots add
                // nothing, and a hidden gadget 19 adds 0.
                y += widgetHeights[gadget];
            }
        }
        drawStatusBar();
    }

    // The two bottom bars with the captions of the desktop's soft keys.
    private static void drawStatusBar()
    {
        graphics.setColor(100, 100, 100);
        graphics.fillRect(0, screenHeight - 20, screenWidth, 10);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, screenHeight - 10, screenWidth, 10);
        ImageUtil.setColor(255, 255, 255);
        String left = "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438";
        String right = "\u0412\u044b\u0445\u043e\u0434";
        ImageUtil.drawText(left, 5, screenHeight - 18);
        // The right caption is placed by its measured width so that it ends 5 pixels from the
        // right edge.
        ImageUtil.drawText(right, screenWidth - ImageUtil.getTextWidth(right) - 5, screenHeight - 18);
    }

    // The list of the desktop's slots: up and down choose a slot, left and right step its gadget
    // through 0..maxIndex, FIRE opens the gadget's settings page and the right soft key saves and
    // returns to the desktop.
    private static void runSettings()
    {
        int selected = 1;
        updatesStopped = -1;
        do
        {
            consumeKey();
            graphics.setColor(100, 100, 100);
            graphics.fillRect(screenWidth / 2 - 57, 37, 116, 16);
            graphics.setColor(244, 244, 244);
            graphics.fillRect(screenWidth / 2 - 57, 53, 116, rowCount * 15 + 4);
            ImageUtil.setColor(255, 255, 255);
            ImageUtil.drawText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", screenWidth / 2 - 54, 40);
            // Only the first rowCount slots are listed, so on short screens the higher slots
            // cannot be chosen here.
            for(int slot = 1; slot <= rowCount; slot++)
            {
                int rowY = 40 + slot * 15;
                if(slot == selected)
                {
                    graphics.setColor(59, 151, 211);
                    graphics.fillRect(screenWidth / 2 - 57, rowY, 116, 15);
                }
                ImageUtil.setColor(0, 0, 0);
                ImageUtil.drawText(new StringBuffer().append(slot).append(": ").append(getCaption(slotGadgets[slot])).toString(), screenWidth / 2 - 54, rowY);
            }
            drawStatusBar();
            int action = mapKeyCode(keyCode);
            if(action == keyUp && selected > 1)
                selected--;
            if(action == keyDown && selected < rowCount)
                selected++;
            // Left and right step through gadget numbers with wrap: 0 minus one gives 29, and 29
            // plus one gives 0.
            if(action == keyLeft)
                slotGadgets[selected] = clampIndex(slotGadgets[selected] - 1);
            if(action == keyRight)
                slotGadgets[selected] = clampIndex(slotGadgets[selected] + 1);
            // FIRE opens the settings page of the slot's gadget; for an empty slot it only saves.
            if(action == Canvas.FIRE)
                drawSettingsPage(slotGadgets[selected]);
            if(keyCode == 0)
                ImageUtil.repaintBuffer();
        } while(keyCode != -7);
        saveData();
        // The -7 is taken here, so the key loop does not read it as exit.
        consumeKey();
        updatesStopped = 0;
    }

    // FIRE on the desktop: the file browser from the saved path; the chosen picture becomes the
    // wallpaper. While the alarm rings (drawWidget 23's test) FIRE only switches it off.
    private static void pickWallpaper()
    {
        if(alarmOn != 0 && minute == settings[19] && hour == settings[15] && updatesStopped == 0)
        {
            settings[16] = 1;
            return;
        }
        // updatePath rebuilds the lists for the saved currentPath before the browser draws them.
        updatesStopped = -1;
        updatePath();
        showFileBrowser();
        updatesStopped = 0;
    }

    /**
     * Set outside this class before initialize runs. Its size is taken as the screen size, and
     * paint copies it to the canvas.
     */
    public static Image backgroundImage;
    /**
     * Needed by mapKeyCode for getGameAction and by the text box dialog to return to the canvas;
     * it is set outside this class.
     */
    public static ClockCanvas instance;
    /**
     * All drawing goes through this Graphics, which must be set before initialize runs.
     */
    public static Graphics graphics;
    /**
     * The latest press not yet taken by consumeKey, or 0 when there is none. keyPressed writes it
     * under the class lock, and runApp reads it directly.
     */
    public static volatile int keyPressed;
    /**
     * The key currently held, or 0 after any release.
     */
    private static volatile int heldKey;
    /**
     * Only element 0 is used, as a loop counter that several methods share.
     */
    private static int loopCounter[];
    /**
     * Image table: 0 wallpaper, 2 to 11 clock digits, 12 to 17 wallpaper pictures, 22 to 31
     * calendar digits, 87 weather icon, and the rest gadget panels and dialog parts. Indices never
     * assigned stay 1x1.
     */
    private static Image images[];
    private static int screenHeight;
  private static int hour;
    /**
     * Shared loop index of saveData, loadData, loadStorageInfo, updateMemoryStats, drawWidget and
     * showFileBrowser, so no method should rely on its value after calling another of them.
     */
    private static int index;
  /**
   * -1 while the alarm is armed and 0 otherwise; gadget 23 recomputes it from settings[16] on each
   * draw.
   */
  private static int alarmOn;
	/**
	 * -1 only after every start-up integrity test has passed.
	 */
	private static int verified;
  private static String cellInfo;
    private static int brightness;
  private static int currentWidget;
  /**
   * The number of roots found by the last loadStorageInfo; the 1-based drive numbers of page 15
   * run up to it.
   */
  private static int driveCount;
    private static String configFileName;
    /**
     * The number placed into the icon request. A value of 0 after loading is treated as a first
     * start.
     */
    private static int townCode;
    private static int hotKey;
    private static int fileCount;
    private static int dirCount;
	private static int ready;
	/**
	 * The day of the month, always two digits.
	 */
	private static String dayText;
	private static String manifestPart;
	private static String dateText;
  private static int pressureMax;
  private static int pressureMin;
  private static String[] driveNames;
    /**
     * Open only during saveData and loadData.
     */
    private static RecordStore recordStore;
  /**
   * The percent used per root, from 1 to 100 after clamping.
   */
  private static int[] driveUsage;
    /**
     * The folder of the file browser, with "/" for the root; it is saved so browsing resumes
     * there.
     */
    private static String currentPath;
    /**
     * 0 while a settings page runs; -1 ends it.
     */
    private static int pageDone;
    /**
     * The wallpaper file; "" means the bundled logo.
     */
    private static String wallpaperPath;
    private static String fileList;
    /**
     * A gadget number from 0 to 29 per slot, 1-based; slots 1 to 8 are drawn and saved.
     */
    private static int slotGadgets[];
    /**
     * The '|'-separated entries of the open folder, shown in the browser before the files.
     */
    private static String dirList;
  private static String weekdayName;
  private static String townName;
  private static String gadgetPrefix;
  private static int forecastDay;
  private static int cloudiness;
  private static int forecastMonth;
    /**
     * The icon bytes kept as a String, saved as record 2.
     */
    private static String informerImage;
  private static int timeOfDay;
  private static int precipitation;
  private static int forecastYear;
  private static int weekdayNumber;
    /**
     * The forecast text, whose lines updateForecast addresses by number.
     */
    private static String forecastData;
    /**
     * Memory samples as column heights of up to 35 pixels, the newest at index 0.
     */
    private static int ramHistory[];
    private static int height;
    private static int imageHeight;
	private static int posY;
    private static int screenWidth;
	/**
	 * Seconds since the epoch, taken at the last updateClock.
	 */
	private static int epochSeconds;
  private static int ramUsed;
  private static int minute;
    /**
     * The press taken in the current frame, or 0 when there is none.
     */
    private static int keyCode;
    /**
     * The key held at the last consumeKey.
     */
    private static int heldKeyPrev;
    /**
     * -1 while a dialog, message or fetch owns the screen; tick then neither draws nor runs its
     * timed jobs.
     */
    private static int updatesStopped;
    private static int cellChanged;
  private static int maxIndex;
	private static int rowCount;
    /**
     * The note text shown by gadgets 11 and 12, up to 125 characters when entered through the text
     * box.
     */
    private static String editText;
  /**
   * The date of the last fetch in which all three texts arrived, in the form dayText.month.year.
   */
  private static String savedDate;
    private static int lastSlashIndex;
	private static int desktopSuppressed;
    private static int settingsCount;
    /**
     * The month number, from 1 to 12.
     */
    private static int month;
	private static String monthName;
	private static int screenIndex;
	private static String platform;
	private static String manifestPath;
	private static String versionText;
  private static int updateAvailable;
    private static int pos;
  private static int totalMemory;
  private static int memoryPercent;
  private static int memoryBarWidth;
  private static int selectedDrive;
    /**
     * One entry per config line from 5 to 34, -1 when the line's check attribute is "true".
     * Entries 0, 1, 6, 7, 8, 10 and 15 are read in this class.
     */
    private static int checkFlags[];
    /**
     * The index of the first browser entry shown.
     */
    private static int scrollOffset;
    private static int charCount;
    private static int ramColumn;
    /**
     * settings[1] to [12] hold the clock offsets and formats, 13 the wallpaper interval, 14 the
     * interval of gadget 19, 15 the alarm hour, 16 the alarm-off flag, 18 the hide flag of gadget
     * 19, 19 the alarm minute, 20 the drive, 21 the storage interval, 22 the weather layout and 23
     * the forecast number.
     */
    private static int settings[];
    /**
     * Frame counter of repeatStep; the file browser counts its key repeat in it too.
     */
    private static int repeatFrames;
    private static int row;
  // Height in pixels of each widget type, filled in while drawing
  private static int[] widgetHeights;
    private static String config;
    private static String systemProperties;
    /**
     * The position after the last character that clipText took.
     */
    private static int clipEnd;
	private static Image sheet;
  private static String lastCellId;
    /**
     * Ticks between memory samples, from 1 to 60.
     */
    private static int ramRefreshPeriod;
	private static String timeText;
  /**
   * Tick counters: 0 memory, 1 wallpaper step, 2 gadget 19, 4 wallpaper index, 5 storage, 6 full
   * fetch and 7 clock.
   */
  private static int[] counters;
  private static int tempMax;
  private static int tempMin;
    private static String clientId;
    /**
     * Fixed request parts: the icon request around townCode, the version file, and the forecast
     * request around settings[23]. The integrity sums in initialize cover all five.
     */
    private static String menuItems[];
    /**
     * keyUp, keyDown, keyLeft and keyRight hold the game-action values that act as up, down, left
     * and right; they are set at the end of start-up.
     */
    private static int keyUp;
    private static int vibraDuration;
    private static int keyDown;
    private static int keyLeft;
    private static int vibraFreq;
    private static int keyRight;
	private static int[] buffer;
    /**
     * The right edge in pixels of each slot's gadget.
     */
    private static int slotX[];
    private static String latestVersion;
    /**
     * The vertical shift in pixels added to each slot's stacked position.
     */
    private static int slotYShift[];
}
