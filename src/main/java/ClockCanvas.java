import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class ClockCanvas extends GameCanvas implements Runnable
{

    public ClockCanvas()
    {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
    }

    public void paint(Graphics g)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    public void run()
    {
        try
        {
            // Any exception from initialize is swallowed and the thread simply ends.
            initialize();
        }
        catch(Exception ex) { }
    }
    public void keyPressed(int i)
    {
        keyPressed = i;
        // keyReleased clears only heldKey, so a press stays latched in keyPressed until consumeKey
        // takes it.
        heldKey = i;
    }

    public void keyReleased(int i)
    {
        heldKey = 0;
    }
	
	
    // Stores the settings as one '|'-separated record and the icon address as a second record.
    private static void saveData()
    {
        // Builds 100 fields, each followed by '|'. Fields 1-8 hold configA[1..8], 9-48
        // offsets[1..40], 49-52 the adjust value, count and two texts, 53-61 dataA[1..9], 62-70
        // dataB[1..9], 71-75 the code and four texts, and 76-100 stay empty.
        String as[] = new String[100];
        // cache[0] serves as the loop counter here, so its previous value is overwritten.
        for(cache[0]=0;cache[0]<=99;cache[0]++)
            as[cache[0]] = new String();

        String obj = "";
        String obj1 = "desdata";
        
        try
        {
            // Dropping the store first leaves exactly the two records added below, which loadData
            // reads back as records 1 and 2.
            RecordStore.deleteRecordStore(obj1);
        }
        catch(Exception exception) { }
        recordStore = StringUtil.openRecordStore(obj1);
        for(index=1;index<=8;index++)
            as[index - 1] = new StringBuffer().append(configA[index]).toString();

        for(index=9;index<=48;index++)
            as[index - 1] = new StringBuffer().append(offsets[index - 8]).toString();
       
        as[48] = new StringBuffer().append(adjustValue).toString();
        as[49] = new StringBuffer().append(charCount).toString();
        as[50] = infoText;
        as[51] = editText;
        for(index=53;index<=61;index++)
                as[index - 1] = new StringBuffer().append(dataA[index - 52]).toString();
        
        for(index=62;index<=70;index++)
            as[index - 1] = new StringBuffer().append(dataB[index - 61]).toString();
        
        as[70] = new StringBuffer().append(codeValue).toString();
        as[71] = forecastData;
        as[72] = fileText;
        as[73] = dateText2;
        as[74] = currentPath;
        for(index=1;index<=100;index++)
        {
            obj = new StringBuffer().append(obj).append(as[index - 1]).toString();
            obj = new StringBuffer().append(obj).append('|').toString();
        }

        index=1;
        index=GraphicsUtil.addRecord(recordStore, obj);
        index=2;
        index = GraphicsUtil.addRecord(recordStore, iconUrl);
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception1) { }
    }

    private static void loadData()
    {
        recordStore = StringUtil.openRecordStore("desdata");
        Object obj = GraphicsUtil.getRecord(recordStore, 1);
        String obj1 = new String(((String) (obj)));
        obj = GraphicsUtil.getRecord(recordStore, 2);
        iconUrl = new String(((String) (obj)));
        for(index=1;index<=8;index++)
        {
            configA[index] = StringUtil.parseInt(StringUtil.getField(obj1, index));
            // Field positions here match the layout saveData writes only when offsetBase is 40:
            // adjustValue at 49, the two texts at 51 and 52, dataA from 53 and dataB from 62.
            dataA[index] = StringUtil.parseInt(StringUtil.getField(obj1, offsetBase + 12 + index));
            dataB[index] = StringUtil.parseInt(StringUtil.getField(obj1, offsetBase + 21 + index));
        }

        for(index=9;index<=offsetBase + 8;index++)
            offsets[index - 8] = StringUtil.parseInt(StringUtil.getField(obj1, index));

        adjustValue = StringUtil.parseInt(StringUtil.getField(obj1, offsetBase + 9));
        charCount = StringUtil.parseInt(StringUtil.getField(obj1, offsetBase + 10));
        infoText = new String(StringUtil.getField(obj1, offsetBase + 11));
        editText = new String(StringUtil.getField(obj1, offsetBase + 12));
        codeValue = StringUtil.parseInt(StringUtil.getField(obj1, 71));
        forecastData = new String(StringUtil.getField(obj1, 72));
        fileText = new String(StringUtil.getField(obj1, 73));
        dateText2 = new String(StringUtil.getField(obj1, 74));
        currentPath = new String(StringUtil.getField(obj1, 75));
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    // Collects the quoted values of every ` name="..."` attribute in the text.
    private static String extractAttribute(String s, String s1)
    {
        String s2 = new String();
        int i = 0;
        String s3 = new String("");
        do
        {
            i++;
            String obj = String.valueOf((char)StringUtil.charAt(s, i));
            obj = new StringBuffer().append(s2).append(obj).toString();
            s2 = new String(obj);
            if(s2.length() > s1.length() + 3)
            {
                // The window is the name plus three characters (space, '=', quote). For "check" it
                // compares the last 8 characters against ` check="`. A name at the very start of
                // the text has no leading space and is not matched.
                String tail = s2.substring(s2.length() - (s1.length() + 3), s2.length());
                String s4 = String.valueOf(' ');
                s4 = new StringBuffer().append(s4).append(s1).toString();
                if(tail.compareTo(new StringBuffer().append(s4).append("=\"").toString()) == 0)
                {
                    do
                    {
                        i++;
                        String obj2 = String.valueOf((char)StringUtil.charAt(s, i));
                        obj2 = new StringBuffer().append(s3).append(obj2).toString();
                        s3 = new String(obj2);
                    } while(StringUtil.charAt(s, i + 1) != 34);
                }
            }
        } while(i != s.length());
        return new String(s3);
    }

    private static void readSystemProperties()
    {
        String as[] = new String[12];
        for(cache[0]=0;cache[0]<=11;cache[0]++)
            as[cache[0]] = new String();

        Object obj = System.getProperty("microedition.locale");
        // Missing properties become empty fields, so each value keeps its fixed position among the
        // 12 '|'-terminated fields.
        if(obj == null)
            obj = new String();
        as[0] = ((String) (obj));
        obj = System.getProperty("microedition.configuration");
        if(obj == null)
            obj = new String();
        as[1] = ((String) (obj));
        obj = System.getProperty("microedition.profiles");
        if(obj == null)
            obj = new String();
        as[2] = ((String) (obj));
        obj = System.getProperty("microedition.encoding");
        if(obj == null)
            obj = new String();
        as[3] = ((String) (obj));
        obj = System.getProperty("microedition.platform");
        if(obj == null)
            obj = new String();
        as[4] = ((String) (obj));
        obj = System.getProperty("microedition.media.version");
        if(obj == null)
            obj = new String();
        as[5] = ((String) (obj));
        obj = System.getProperty("microedition.commports");
        if(obj == null)
            obj = new String();
        as[6] = ((String) (obj));
        obj = System.getProperty("microedition.jtwi.version");
        if(obj == null)
            obj = new String();
        as[7] = ((String) (obj));
        obj = System.getProperty("microedition.m3g.version");
        if(obj == null)
            obj = new String();
        as[8] = ((String) (obj));
        obj = System.getProperty("supports.audio.capture");
        if(obj == null)
            obj = new String();
        as[9] = ((String) (obj));
        obj = System.getProperty("supports.video.capture");
        if(obj == null)
            obj = new String();
        as[10] = ((String) (obj));
        obj = System.getProperty("supports.recording");
        if(obj == null)
            obj = new String();
        as[11] = ((String) (obj));
        for(int i = 1; i <= 12; i++)
        {
            // Appends to the existing buffer rather than replacing it.
            settingsBuffer = new StringBuffer().append(settingsBuffer).append(as[i - 1]).toString();
            settingsBuffer = new StringBuffer().append(settingsBuffer).append('|').toString();
        }
    }

    private static void parseConfig()
    {
        Object obj = GraphicsUtil.readFile(configFileName);
        config = new String(((String) (obj)));
        // Lines 5 to 34 each set one flag. A flag only becomes -1 for "true" and is never reset
        // here, so earlier values survive.
        for(int i = 1; i <=30;i++)
        {
            obj = StringUtil.getLine(config, i + 4);
            obj = extractAttribute(((String) (obj)), "check");
            if(((String) (obj)).compareTo("true") == 0)
                checkFlags[i - 1] = -1;
        }

        Object obj1 = StringUtil.getLine(config, 17);
        obj1 = extractAttribute(((String) (obj1)), "client");
        clientId = new String(((String) (obj1)));
        obj1 = StringUtil.getLine(config, 18);
        brightness = StringUtil.toInt(extractAttribute(((String) (obj1)), "Percent"));
        obj1 = StringUtil.getLine(config, 19);
        animDelay = StringUtil.toInt(extractAttribute(((String) (obj1)), "freq"));
        // Line 19 carries both the freq and the duration attribute.
        obj1 = StringUtil.getLine(config, 19);
        alarmY = StringUtil.toInt(extractAttribute(((String) (obj1)), "duration"));
        obj1 = StringUtil.getLine(config, 12);
        lastKey = StringUtil.toInt(extractAttribute(((String) (obj1)), "code"));
    }

    // The digit keys 2, 4, 5, 6 and 8 are not mapped to game actions.
    private static int mapKeyCode(int i)
    {
        
        boolean flag = false;
        // 50, 52, 53, 54 and 56 are the character codes of '2', '4', '5', '6' and '8'.
        if(i == 50)
            flag = true;
        if(i == 52)
            flag = true;
        if(i == 53)
            flag = true;
        if(i == 54)
            flag = true;
        if(i == 56)
            flag = true;
       
        if(flag)
            return 0;
        // getGameAction rejects key code 0 with IllegalArgumentException, so 0 is answered
        // directly.
        if(i != 0)
            return instance.getGameAction(i);
        else
            return 0;
    }

    private static void consumeKey()
    {
        // Reading and clearing the latch together makes each press handled once.
        int i = keyPressed;
        keyPressed = 0;
        keyCode = i;
        heldKeyPrev = heldKey;
    }

    private static void playPendingSound() throws InterruptedException
    {
        if(cellChange != 0)
        {
            SoundPlayer.load("/cell_id.mp3", "audio/mpeg");
            SoundPlayer.play();
            GraphicsUtil.alert(10, 10);
            // Blocks for the length of the clip. cellChange is cleared whether or not a sound
            // played.
            Thread.sleep(SoundPlayer.duration());
        }
        cellChange = 0;
    }

    // Takes characters from position j on while the text still fits into width i.
    private static String clipText(String s, int i, int j)
    {
        String s1 = new String();
        int k = 0;
        do
        {
            if(k >= j)
            {
                char c = (char)StringUtil.charAt(s, k);
                String s2 = new StringBuffer().append(s1).append(c).toString();
                s1 = new String(s2);
            }
            // clipLength holds the position after the last character taken, so a caller can
            // continue from there.
            clipLength = ++k;
        } while(k != s.length() & GraphicsUtil.stringWidth(new StringBuffer().append(s1).append((char)StringUtil.charAt(s, k)).toString()) <= i);
        return new String(s1);
    }

    private static void drawMessage(String s, int i)
    {
        boolean flag = false;
        if(s.compareTo("") != 0)
            flag = true;
        if(!flag)
            s = new String("N/A");
        // 90 px keeps the text inside the 91 px wide box filled below.
        s = clipText(s, 90, 0);
        String s1 = new String(s);
        if(i != 0)
            graphics.drawImage(GraphicsUtil.loadImage("/loading.png"), screenWidth / 2 - 62, 93, 20);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(screenWidth / 2 - 44, 110, 91, 24);
        GraphicsUtil.setColor(0, 0, 0);
        GraphicsUtil.drawString(s1, screenWidth / 2 - GraphicsUtil.stringWidth(s1) / 2, 115);
        GraphicsUtil.setColor(255, 255, 255);
        GraphicsUtil.flush();
    }

    private static void runApp(String s, int i)
    {
        try
        {
            boolean flag = true;
            exitCode = -1;
            drawMessage(s, i);
            do
            {
                // Any key saves the settings and destroys the app. The loop has no other exit.
                int j = keyPressed;
                keyPressed = 0;
                if(j != 0)
                {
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
    private static String normalizeText(String s)
    {
        String s1 = new String();
        int i = 0;
        int j = 0;
        int k = s.length();
        do
        {
            i++;
            j = StringUtil.charAt(s, i - 1);
            String obj = String.valueOf((char)StringUtil.charAt(s, i - 1));
            String s2 = new String(obj);
            boolean flag = false;
            if(s2.compareTo("/") != 0)
                flag = true;
            if(flag && j <= 127 && j >= 0)
            {
                s2 = new StringBuffer().append(s1).append(s2).toString();
                s1 = new String(s2);
            }
            // 1040 to 1103 is the Unicode range U+0410 to U+044F, the basic Cyrillic capitals and
            // small letters.
            if(j <= 1103 && j >= 1040)
            {
                s2 = new StringBuffer().append(s1).append(s2).toString();
                s1 = new String(s2);
            }
        } while(i != k);
        // runApp never returns, so a result of "error" ends the program here.
        if(s1.compareTo("error") == 0)
            runApp("Critical error", -1);
        // An empty result becomes a single space, so callers never receive an empty string.
        if(s1.compareTo("") == 0)
            return new String(" ");
        else
            return new String(s1);
    }

    private static int hasValue(String s)
    {
        int i = 0;
        // Returns -1 for found and 0 otherwise, the same -1-as-true convention used by checkFlags.
        if(StringUtil.find(s) != null)
            i = -1;
        return i;
    }

    private static int percentOf(int i, int j)
    {
        // Integer arithmetic truncates: percentOf(7, 33) is 2.
        return (i * j) / 100;
    }

    /**
     * A nonzero flag wraps into 1..j, so with j = 100 the value 101 becomes 1 and 0 becomes 100.
     * Otherwise the value saturates, so 0 becomes 1 and 101 becomes 100.
     */
    private static int clamp(int i, int j, int flag)
    {
        if(flag != 0)
        {
            if(i > j)
                i = 1;
            if(i <= 0)
                i = j;
        } else
        {
            if(i > j)
                i = j;
            if(i <= 0)
                i = 1;
        }
        return i;
    }

    private static void loadStorageInfo()
    {
        int i = 0;
        String obj = GraphicsUtil.listRoots();
        String s = new String(((String) (obj)));
        hourIndex = StringUtil.countFields(s);
        // Only the first two roots get names, though hourIndex counts all of them.
        if(hourIndex > 0)
        {
            String obj1 = StringUtil.getField(s, 1);
            obj1 = normalizeText(((String) (obj1)));
            itemNames[0] = ((String) (obj1));
        }
        if(hourIndex >= 2)
        {
            obj = StringUtil.getField(s, 2);
            obj = normalizeText(((String) (obj)));
            itemNames[1] = ((String) (obj));
        }
        for(index=1;index<=hourIndex;index++)
        {
            i = GraphicsUtil.totalSize(new StringBuffer().append(itemNames[index - 1]).append('/').toString()) / 1024;
            // Used share in KB: total 2048 and available 512 gives 1536 * 100 / 2048 = 75. clamp
            // then turns 0% into 1.
            int j = (i - GraphicsUtil.availableSize(new StringBuffer().append(itemNames[index - 1]).append('/').toString()) / 1024) * 100 / i;
            j = clamp(j, 100, 0);
            itemPercents[index - 1] = j;
        }

    }

    private static void updateMemoryStats()
    {
        dragStart = GraphicsUtil.totalMemory() / 1024;
        // Percent of heap in use, computed in KB after integer division.
        dragEnd = (GraphicsUtil.totalMemory() - GraphicsUtil.freeMemory()) / 1024 * 100 / (GraphicsUtil.totalMemory() / 1024);
        ramColumn++;
        index=-53;
        while(index < 0)
            {
            // Copies from the high end down: index -53 moves history[52] into history[53], and the
            // last step moves history[0] into history[1]. Each slot is read before it is
            // overwritten, and history needs at least 54 entries.
            history[(-index + 1) - 1] = history[-index - 1];
            index++;
            }

        animStep = (GraphicsUtil.totalMemory() - GraphicsUtil.freeMemory()) / 1024;
    }

    private static void updatePath()
    {
        epochSeconds = 0;
        pos = 1;
        dirNames = new String("");
        bottomLabel = new String("");
        // The listing always begins with the ".../" entry; fields are '|'-separated.
        bottomLabel = new String(".../|");
        boolean flag = false;
        // The special first entry shown at the root, and an empty path, both lead back to the
        // root.
        if(currentPath.compareTo("/\u0417\u0430\u043A\u0440\u044B\u0442\u044C/") == 0)
            flag = true;
        if(currentPath.compareTo("") == 0)
            flag = true;
        if(flag)
            currentPath = new String("/");
        if(currentPath.compareTo("/") == 0)
        {
            bottomLabel = new String("\u0417\u0430\u043A\u0440\u044B\u0442\u044C/|");
            bottomLabel = new StringBuffer().append(bottomLabel).append(GraphicsUtil.listRoots()).toString();
        } else
        {
            bottomLabel = new StringBuffer().append(bottomLabel).append(GraphicsUtil.listDirectories(currentPath)).toString();
            dirNames = new StringBuffer().append(dirNames).append(StringUtil.formatList(GraphicsUtil.listFiles(currentPath))).toString();
        }
        // At the root dirNames stays empty, so cursor is 0.
        cursor = StringUtil.countFields(dirNames);
        bottomLabelWidth = StringUtil.countFields(bottomLabel);
    }

    private static void loadLogo()
    {
        // The bundled logo is returned as is, with no crop or scale.
        if(infoText.compareTo("") == 0)
        {
            images[0] = GraphicsUtil.loadImage("/logo.jpg");
            return;
        }
        // When the file is absent, images[0] keeps whatever image it already held.
        if(GraphicsUtil.exists(infoText) == 1)
        {
            images[0] = GraphicsUtil.loadFileImage(infoText);
        }
        imageHeight = images[0].getHeight();
        // Images at least screen-sized in both directions are cropped from the top-left. Smaller
        // ones are scaled only when checkFlags[8] is set.
        if(images[0].getWidth() >= screenWidth && imageHeight >= screenHeight)
            images[0] = GraphicsUtil.crop(images[0], 0, 0, screenWidth, screenHeight);
        else
            if(checkFlags[8] != 0)
                images[0] = GraphicsUtil.scale(images[0], screenWidth, screenHeight);
    }

    public static Image backgroundImage;
    public static ClockCanvas instance;
    public static Graphics graphics;
    public static int keyPressed;
    private static int heldKey;
    private static int cache[];
    private static Image images[];
    private static int screenHeight;
    private static int barWidth;
    private static int index;
    private static int limit;
    private static int barHeight;
    private static String alarmText;
    private static int brightness;
    private static int alarmX;
    private static int hourIndex;
    private static String configFileName;
    private static int codeValue;
    private static int lastKey;
    private static int cursor;
    private static int bottomLabelWidth;
    private static int alpha;
    private static String stringValue;
    private static String stringValue2;
    private static String footerText;
    private static int anchor;
    private static int columnCount;
    private static String itemNames[];
    private static RecordStore recordStore;
    private static int itemPercents[];
    private static String currentPath;
    private static int alarmActive;
    private static String infoText;
    private static String dirNames;
    private static int configA[];
    private static String bottomLabel;
    private static String dateText;
    private static String label;
    private static String headerText;
    private static int pulse;
    private static int layoutMode;
    private static int shift;
    private static String iconUrl;
    private static int elapsed;
    private static int blinkFlag;
    private static int maxIndex;
    private static int editMode;
    private static String forecastData;
    private static int history[];
    private static int height;
    private static int imageHeight;
    private static int clockStyle;
    private static int screenWidth;
    private static int drawReady;
    private static int animStep;
    private static int editing;
    private static int keyCode;
    private static int heldKeyPrev;
    private static int exitCode;
    private static int cellChange;
    private static int lastPlatformCode;
    private static int dropFrame;
    private static String editText;
    private static String dateText2;
    private static int year;
    private static int dayOfMonth;
    private static int offsetBase;
    private static int month;
    private static String dateStamp;
    private static int hour;
    private static String dateText3;
    private static String dateText4;
    private static String dayText;
    private static int minute;
    private static int pos;
    private static int dragStart;
    private static int dragEnd;
    private static int second;
    private static int dayOfWeek;
    private static int checkFlags[];
    private static int epochSeconds;
    private static int charCount;
    private static int ramColumn;
    private static int offsets[];
    private static int sh;
    private static int dragging;
    private static int counters[];
    private static String config;
    private static String settingsBuffer;
    private static int clipLength;
    private static Image icon;
    private static String message;
    private static int adjustValue;
    private static String detail;
    private static int levels[];
    private static int gameTime;
    private static int blinkTick;
    private static String clientId;
    private static String menuItems[];
    private static int optionIndex;
    private static int alarmY;
    private static int level;
    private static int cloudiness;
    private static int animDelay;
    private static int pressedIndex;
    private static int markers[];
    private static int dataA[];
    private static String fileText;
    private static int dataB[];
}
