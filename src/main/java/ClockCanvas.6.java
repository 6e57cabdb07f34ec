import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static. Every instance shares it, and initialize runs the whole app, key loop
 * included, before returning.
 */
public final class ClockCanvas extends GameCanvas implements Runnable {
	public static Image bg;
	public static ClockCanvas instance;
	public static Graphics gr;
	public static int frameCount;
	private static int state;
	private static int[] loopVars;
	private static Image[] images;
	private static int screenHeight;
	private static int cursor;
	private static int index;
	private static int noteMode;
	private static int verified;
	private static String statusText;
	private static int colorLevel;
	private static int mode;
	private static int phase;
	private static String configName;
	private static int configMarker;
	private static int hotKey;
	private static int scrollX;
	private static int scrollY;
	private static int ready;
	private static String dayText;
	private static String manifestPart;
	private static String dateText;
	private static int timerStart;
	private static int timerEnd;
	private static String[] lines;
	private static int[] lineValues;
	private static String currentPath;
	private static int menuIndex;
	private static String titleText;
	private static String footerText;
	private static int[] marks;
	private static String inputText;
	private static String cellText;
	private static String weatherText;
	private static String gadgetPrefix;
	private static int alarmHour;
	private static int alarmMinute;
	private static int alarmState;
	private static String messageTitle;
	private static int minValue;
	private static int maxValue;
	private static int stepValue;
	private static int lastValue;
	private static String messageBody;
	private static int[] cache;
	private static int height;
	private static int posX;
	private static int posY;
	private static int screenWidth;
	private static int timeSeconds;
	private static int hours;
	private static int minutes;
	private static int keyCode;
	private static int lastKey;
	private static int idleTicks;
	private static int memoryFree;
	private static int rowHeight;
	private static int rowCount;
	private static String noteText;
	private static String savedDate;
	private static int selection;
	private static int progress;
	private static int itemWidth;
	private static int month;
	private static String yearText;
	private static int screenIndex;
	private static String platform;
	private static String manifestPath;
	private static String versionText;
	private static int total;
	private static int pos;
	private static int offsetX;
	private static int offsetY;
	private static int offsetStep;
	private static int weekDay;
	private static int[] options;
	private static int battery;
	private static int signal;
	private static int cellId;
	private static int[] settings;
	private static int sh;
	private static int delay;
	private static int[] settingLimits;
	private static String signature;
	private static String cityText;
	private static int counter;
	private static Image sheet;
	private static String tempText;
	private static int refreshPeriod;
	private static String cityId;
	private static int[] history;
	private static int memoryTotal;
	private static int memoryUsed;
	private static String forecastText;
	private static String[] urlParts;
	private static int slotFirst;
	private static int slotSpare;
	private static int slotSecond;
	private static int slotThird;
	private static int slotExtra;
	private static int slotFourth;
	private static int[] buffer;
	private static int[] columnWidths;
	private static String lastError;
	private static int[] columnOffsets;

	private static void initialize() {
		try {
			new Random();
			// loopVars[0] serves as the counter for every fill loop below.
			loopVars = new int[25];
			frameCount = 0;
			state = 0;
			// Every slot gets a 1x1 placeholder, so slots that are never loaded below, such as 36
			// or 38, are never null.
			images = new Image[120];
			loopVars[0] = 0;
			do {
				images[loopVars[0]] = Image.createImage(1, 1);
				loopVars[0]++;
			} while (loopVars[0] <= 119);
			screenWidth = 0;
			screenHeight = 0;
			height = 0;
			timeSeconds = 0;
			cursor = 0;
			hours = 0;
			minutes = 0;
			index = 0;
			weekDay = 0;
			posX = 0;
			mode = 0;
			posY = 0;
			month = 0;
			keyCode = 0;
			lastKey = 0;
			signal = 0;
			rowHeight = 0;
			screenIndex = 0;
			rowCount = 0;
			refreshPeriod = 0;
			itemWidth = 0;
			cellId = 0;
			phase = 0;
			ready = 0;
			settings = new int[41];
			settingLimits = new int[41];
			noteMode = 0;
			cache = new int[54];
			marks = new int[11];
			buffer = new int[10];
			cityId = new String();
			yearText = new String();
			dayText = new String();
			noteText = new String();
			signature = new String();
			configName = new String();
			platform = new String();
			forecastText = new String();
			manifestPath = new String();
			versionText = new String();
			cellText = new String();
			weatherText = new String();
			statusText = new String();
			gadgetPrefix = new String();
			manifestPart = new String();
			cityText = new String();
			lines = new String[10];
			loopVars[0] = 0;
			do {
				lines[loopVars[0]] = new String();
				loopVars[0]++;
			} while (loopVars[0] <= 9);
			lineValues = new int[10];
			offsetX = 0;
			offsetY = 0;
			offsetStep = 0;
			sh = 0;
			counter = 0;
			slotFirst = 0;
			slotSecond = 0;
			slotThird = 0;
			slotFourth = 0;
			configMarker = 0;
			colorLevel = 0;
			hotKey = 0;
			menuIndex = 0;
			idleTicks = 0;
			history = new int[10];
			columnWidths = new int[11];
			columnOffsets = new int[11];
			progress = 0;
			verified = 0;
			total = 0;
			options = new int[30];
			urlParts = new String[5];
			loopVars[0] = 0;
			do {
				urlParts[loopVars[0]] = new String();
				loopVars[0]++;
			} while (loopVars[0] <= 4);
			sheet = Image.createImage(1, 1);
			tempText = new String();
			memoryFree = 0;
			memoryTotal = 0;
			memoryUsed = 0;
			alarmHour = 0;
			alarmState = 0;
			minValue = 0;
			stepValue = 0;
			alarmMinute = 0;
			maxValue = 0;
			lastValue = 0;
			timerStart = 0;
			timerEnd = 0;
			slotExtra = 0;
			slotSpare = 0;
			messageTitle = new String();
			messageBody = new String();
			lastError = new String();
			dateText = new String();
			savedDate = new String();
			currentPath = new String();
			titleText = new String();
			delay = 0;
			selection = 0;
			scrollX = 0;
			scrollY = 0;
			battery = 0;
			pos = 0;
			inputText = new String();
			footerText = new String();
			// bg and gr must already be set before initialize runs. Otherwise this throws, and the
			// error leaves through rethrow.
			screenWidth = bg.getWidth();
			screenHeight = bg.getHeight();
			consumeKey();
			GraphicsUtil.initFont();
			GraphicsUtil.setFontName("Segoe");
			GraphicsUtil.setColor(255, 255, 255);
			itemWidth = 40;
			rowHeight = 29;
			rowCount = 8;
			gr.setColor(166, 166, 166);
			gr.fillRect(0, 0, screenWidth, screenHeight);
			gr.setColor(100, 100, 100);
			// A grey screen with two 10 px bars along the bottom edge, drawn before the wait
			// message.
			gr.fillRect(0, screenHeight - 20, screenWidth, 10);
			gr.setColor(0, 0, 0);
			gr.fillRect(0, screenHeight - 10, screenWidth, 10);
			drawMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435", -1);
			String platformName = GraphicsUtil.getPlatform();
			platform = new String(platformName);
			initPlatform();
			configName = new String("config.xml");
			manifestPath = new String("META-INF/MANIFEST.MF");
			// These strings, configName and manifestPath are checksummed further down. Changing
			// any of their text changes its checksum and leaves verified at 0.
			urlParts[0] = "rp5.ru/informer/100x100x2.php?f=7&id=";
			urlParts[1] = "&lang=ru";
			urlParts[2] = "vendor.example/updates/wlast.txt";
			urlParts[3] = "informer.gismeteo.ru/xml/";
			urlParts[4] = "_1.xml";
			loadData();
			loadSettings();
			parseConfig();
			GraphicsUtil.init();
			loadLogo();
			// Scaling images[0] reads options[8] before options[15] can clear it. So option 15
			// affects only code that reads options 8, 1 and 0 after this point.
			if (options[8] != 0) {
				images[0] = GraphicsUtil.scale(images[0], screenWidth, screenHeight);
			}
			if (options[10] != 0) {
				GraphicsUtil.applyAltTheme();
			}
			if (options[15] != 0) {
				options[8] = 0;
				options[1] = 0;
				options[0] = 0;
			}
			// Overrides the rowCount of 8 set above. For example, a height of 320 gives 161 / 20 =
			// 8 and 240 gives 81 / 20 = 4. Heights from 140 to 178 give 0, and lower heights give
			// a negative count.
			rowCount = (screenHeight - 159) / 20;
			if (rowCount > 8)
				rowCount = 8;
			// Forced on every start, whatever loadSettings stored.
			options[3] = -1;
			// The size is read from bg again so the layout below uses bg as it stands after the
			// loading and init steps.
			screenWidth = bg.getWidth();
			screenHeight = bg.getHeight();
			colorLevel = 255 - percentOf(colorLevel, 255);
			// note.txt is read only when no note text is present yet and hasValue reports the
			// file.
			if (noteText.compareTo("") == 0 && hasValue("/note.txt") != 0) {
				String note = GraphicsUtil.readText("note.txt");
				noteText = new String(note);
			}
			// settings[14] is read here before it is clamped below, so noteMode sees the unclamped
			// value.
			if (settings[14] == 0) {
				noteMode = -1;
			} else {
				noteMode = 0;
			}
			// first start: fill in the defaults
			if (configMarker == 0) {
				configMarker = 5483;
				currentPath = new String("/");
				settings[23] = 27612;
				index = 1;
				// Fills columnWidths 1 to 10 with the screen width.
				while (10 >= index) {
					columnWidths[index] = screenWidth;
					index++;
				}
				refreshPeriod = 5;
				settings[20] = 1;
			}
			// ready is set before the checks, so it is 1 even when verification fails.
			ready = 1;
			// integrity checks on the manifest and the built-in strings
			if (StringUtil.checksum(manifestPath, 20) != 1400) {
				verified = 0;
			} else if ((StringUtil.checksum(GraphicsUtil.readPart(manifestPath, 34, 14), 15) == 1541)
					& (StringUtil.checksum(GraphicsUtil.readPart(manifestPath, 79, 14), 15) == 1541)
					& (StringUtil.checksum(GraphicsUtil.readPart(manifestPath, 111, 16), 17) == 1413)) {
				verified = -1;
			}
			gadgetPrefix = new String("/gadget-");
			String part = GraphicsUtil.readPart(manifestPath, 146, 4);
			manifestPart = new String(part);
			String day = dayText;
			// Builds day.month.year. The month is appended as a plain int with no padding, so
			// dayText "5" and month 3 give "5.3." before the year.
			String str1 = new StringBuffer().append("").append(day).toString();
			String str2 = new StringBuffer().append(str1).append('.').toString();
			int currentMonth = month;
			String str3 = new StringBuffer().append(str2).append(currentMonth).toString();
			String str4 = new StringBuffer().append(str3).append('.').toString();
			Calendar calendar = Calendar.getInstance();
			// The 1000L literal makes the multiplication long. In int, any timeSeconds above
			// 2147483 would wrap around. The year comes from Calendar in the default time zone.
			calendar.setTime(new Date(timeSeconds * 1000L));
			int year = calendar.get(Calendar.YEAR);
			String str5 = new StringBuffer().append(str4).append(year).toString();
			dateText = new String(str5);
			if (StringUtil.checksum(StringUtil.token(signature, 1), 39) != 3112) {
				verified = 0;
			}
			if (StringUtil.checksum(StringUtil.token(signature, 2), 91) != 7761) {
				verified = 0;
			}
			if (StringUtil.checksum(configName, 10) != 1013) {
				verified = 0;
			}
			if (StringUtil.checksum(urlParts[0], 37) != 3055) {
				verified = 0;
			}
			if (StringUtil.checksum(urlParts[1], 8) != 748) {
				verified = 0;
			}
			if (StringUtil.checksum(urlParts[2], 35) != 3476) {
				verified = 0;
			}
			if (StringUtil.checksum(urlParts[3], 25) != 2481) {
				verified = 0;
			}
			if (StringUtil.checksum(urlParts[4], 6) != 527) {
				verified = 0;
			}
			// All tests above run before this one decision.
			if (verified == 0)
				runApp("Not verify", 0);
			// Only the exact, case-sensitive names "SE" and "nokia" pass.
			if (platform.compareTo("SE") != 0 & platform.compareTo("nokia") != 0)
				runApp("N/A Platform", 0);
			// The clamps run after the first-start defaults, so refreshPeriod's default of 5 is
			// clamped too. settings[15] uses clampHour instead of the 60 bound.
			refreshPeriod = clamp(refreshPeriod, 60, -1);
			settings[15] = clampHour(settings[15]);
			settings[21] = clamp(settings[21], 60, -1);
			settings[13] = clamp(settings[13], 60, -1);
			settings[14] = clamp(settings[14], 60, -1);
			settings[17] = clamp(settings[17], 60, -1);
			// cut the sprite sheets into single images
			sheet = GraphicsUtil.loadImage("/Clocknumbar.png");
			// Ten 8x12 digit cells side by side. images[i] starts at x = 8 * (i - 2), so images[7]
			// is at x = 40.
			images[2] = GraphicsUtil.crop(sheet, 0, 0, 8, 12);
			images[3] = GraphicsUtil.crop(sheet, 8, 0, 8, 12);
			images[4] = GraphicsUtil.crop(sheet, 16, 0, 8, 12);
			images[5] = GraphicsUtil.crop(sheet, 24, 0, 8, 12);
			images[6] = GraphicsUtil.crop(sheet, 32, 0, 8, 12);
			images[7] = GraphicsUtil.crop(sheet, 40, 0, 8, 12);
			images[8] = GraphicsUtil.crop(sheet, 48, 0, 8, 12);
			images[9] = GraphicsUtil.crop(sheet, 56, 0, 8, 12);
			images[10] = GraphicsUtil.crop(sheet, 64, 0, 8, 12);
			images[11] = GraphicsUtil.crop(sheet, 72, 0, 8, 12);
			sheet = GraphicsUtil.loadImage("/sideim.jpg");
			// Six 56x43 tiles. images[i] starts at x = 56 * (i - 12).
			images[12] = GraphicsUtil.crop(sheet, 0, 0, 56, 43);
			images[13] = GraphicsUtil.crop(sheet, 56, 0, 56, 43);
			images[14] = GraphicsUtil.crop(sheet, 112, 0, 56, 43);
			images[15] = GraphicsUtil.crop(sheet, 168, 0, 56, 43);
			images[16] = GraphicsUtil.crop(sheet, 224, 0, 56, 43);
			images[17] = GraphicsUtil.crop(sheet, 280, 0, 56, 43);
			String prefix1 = gadgetPrefix;
			images[19] = GraphicsUtil.loadImage(new StringBuffer().append(prefix1).append("date.png").toString());
			String prefix2 = gadgetPrefix;
			images[20] = GraphicsUtil.loadImage(new StringBuffer().append(prefix2).append("note_mini.png").toString());
			sheet = GraphicsUtil.loadImage("/calendnumbar.png");
			// Ten 28x28 cells. images[i] starts at x = 28 * (i - 22).
			images[22] = GraphicsUtil.crop(sheet, 0, 0, 28, 28);
			images[23] = GraphicsUtil.crop(sheet, 28, 0, 28, 28);
			images[24] = GraphicsUtil.crop(sheet, 56, 0, 28, 28);
			images[25] = GraphicsUtil.crop(sheet, 84, 0, 28, 28);
			images[26] = GraphicsUtil.crop(sheet, 112, 0, 28, 28);
			images[27] = GraphicsUtil.crop(sheet, 140, 0, 28, 28);
			images[28] = GraphicsUtil.crop(sheet, 168, 0, 28, 28);
			images[29] = GraphicsUtil.crop(sheet, 196, 0, 28, 28);
			images[30] = GraphicsUtil.crop(sheet, 224, 0, 28, 28);
			images[31] = GraphicsUtil.crop(sheet, 252, 0, 28, 28);
			String prefix3 = gadgetPrefix;
			images[33] = GraphicsUtil.loadImage(new StringBuffer().append(prefix3).append("clock.png").toString());
			String prefix4 = gadgetPrefix;
			images[34] = GraphicsUtil.loadImage(new StringBuffer().append(prefix4).append("wall.png").toString());
			String prefix5 = gadgetPrefix;
			images[35] = GraphicsUtil.loadImage(new StringBuffer().append(prefix5).append("cal.png").toString());
			String prefix6 = gadgetPrefix;
			images[37] = GraphicsUtil.loadImage(new StringBuffer().append(prefix6).append("ram.png").toString());
			sheet = GraphicsUtil.loadImage("/setgui.png");
			// A one-pixel-high strip. The next line stretches it to 70 by the screen height, so it
			// must be cropped first.
			images[1] = GraphicsUtil.crop(sheet, 10, 126, 70, 1);
			images[32] = GraphicsUtil.scale(images[1], 70, screenHeight);
			images[39] = GraphicsUtil.crop(sheet, 0, 13, 13, 13);
			images[40] = GraphicsUtil.crop(sheet, 0, 0, 13, 13);
			images[41] = GraphicsUtil.crop(sheet, 13, 13, 13, 13);
			images[42] = GraphicsUtil.crop(sheet, 13, 0, 13, 13);
			images[43] = GraphicsUtil.crop(sheet, 7, 148, 73, 21);
			images[44] = GraphicsUtil.crop(sheet, 7, 127, 73, 21);
			images[45] = GraphicsUtil.crop(sheet, 30, 19, 50, 19);
			images[47] = GraphicsUtil.crop(sheet, 30, 38, 50, 19);
			images[48] = GraphicsUtil.crop(sheet, 31, 38, 49, 19);
			images[49] = GraphicsUtil.crop(sheet, 31, 19, 49, 19);
			images[65] = GraphicsUtil.crop(sheet, 7, 57, 73, 69);
			images[81] = GraphicsUtil.crop(sheet, 27, 0, 53, 15);
			images[82] = GraphicsUtil.crop(sheet, 0, 40, 13, 16);
			images[83] = GraphicsUtil.crop(sheet, 30, 19, 30, 19);
			images[75] = GraphicsUtil.crop(sheet, 13, 26, 16, 15);
			images[76] = GraphicsUtil.crop(sheet, 13, 41, 16, 15);
			images[77] = GraphicsUtil.crop(sheet, 77, 127, 3, 21);
			images[78] = GraphicsUtil.crop(sheet, 7, 127, 17, 21);
			images[79] = GraphicsUtil.crop(sheet, 77, 148, 3, 21);
			images[80] = GraphicsUtil.crop(sheet, 7, 148, 17, 21);
			images[86] = GraphicsUtil.crop(sheet, 0, 56, 7, 28);
			images[18] = GraphicsUtil.crop(sheet, 0, 26, 1, 3);
			images[97] = GraphicsUtil.crop(sheet, 1, 26, 1, 3);
			images[98] = GraphicsUtil.crop(sheet, 2, 26, 1, 3);
			String prefix7 = gadgetPrefix;
			images[50] = GraphicsUtil.loadImage(new StringBuffer().append(prefix7).append("clock_1.png").toString());
			String prefix8 = gadgetPrefix;
			sheet = GraphicsUtil.loadImage(new StringBuffer().append(prefix8).append("day.png").toString());
			images[51] = GraphicsUtil.crop(sheet, 0, 0, 65, 48);
			images[52] = GraphicsUtil.crop(sheet, 65, 0, 65, 48);
			String prefix9 = gadgetPrefix;
			images[53] = GraphicsUtil.loadImage(new StringBuffer().append(prefix9).append("hdd_1.png").toString());
			String prefix10 = gadgetPrefix;
			images[54] = GraphicsUtil.loadImage(new StringBuffer().append(prefix10).append("multib.png").toString());
			String prefix11 = gadgetPrefix;
			// rambostb.png is loaded again below and a different region is cropped from it.
			images[55] = GraphicsUtil.crop(GraphicsUtil.loadImage(new StringBuffer().append(prefix11).append("rambostb.png").toString()), 0, 0, 65, 34);
			String prefix12 = gadgetPrefix;
			images[56] = GraphicsUtil.loadImage(new StringBuffer().append(prefix12).append("clock_2.png").toString());
			String prefix13 = gadgetPrefix;
			images[57] = GraphicsUtil.crop(GraphicsUtil.loadImage(new StringBuffer().append(prefix13).append("rambostb.png").toString()), 65, 0, 31, 31);
			String prefix14 = gadgetPrefix;
			images[58] = GraphicsUtil.crop(GraphicsUtil.loadImage(new StringBuffer().append(prefix14).append("ramgr.png").toString()), 0, 0, 65, 68);
			String prefix15 = gadgetPrefix;
			images[59] = GraphicsUtil.loadImage(new StringBuffer().append(prefix15).append("hdd-drive.png").toString());
			String prefix16 = gadgetPrefix;
			images[60] = GraphicsUtil.loadImage(new StringBuffer().append(prefix16).append("note.png").toString());
			String prefix17 = gadgetPrefix;
			images[61] = GraphicsUtil.loadImage(new StringBuffer().append(prefix17).append("clock_3.png").toString());
			String prefix18 = gadgetPrefix;
			images[62] = GraphicsUtil.loadImage(new StringBuffer().append(prefix18).append("clock_4.png").toString());
			String prefix19 = gadgetPrefix;
			images[63] = GraphicsUtil.loadImage(new StringBuffer().append(prefix19).append("cellid.png").toString());
			images[64] = GraphicsUtil.loadImage("Window-setting.png");
			String prefix20 = gadgetPrefix;
			sheet = GraphicsUtil.loadImage(new StringBuffer().append(prefix20).append("alarm.png").toString());
			images[66] = GraphicsUtil.crop(sheet, 130, 0, 65, 34);
			images[67] = GraphicsUtil.crop(sheet, 0, 0, 65, 34);
			images[68] = GraphicsUtil.crop(sheet, 65, 0, 65, 34);
			String prefix21 = gadgetPrefix;
			images[69] = GraphicsUtil.crop(GraphicsUtil.loadImage(new StringBuffer().append(prefix21).append("ramgr.png").toString()), 65, 0, 65, 68);
			String prefix22 = gadgetPrefix;
			images[70] = GraphicsUtil.loadImage(new StringBuffer().append(prefix22).append("year.png").toString());
			String prefix23 = gadgetPrefix;
			sheet = GraphicsUtil.loadImage(new StringBuffer().append(prefix23).append("yearim.jpg").toString());
			images[71] = GraphicsUtil.crop(sheet, 0, 0, 57, 40);
			images[72] = GraphicsUtil.crop(sheet, 57, 0, 57, 40);
			images[73] = GraphicsUtil.crop(sheet, 0, 40, 57, 40);
			images[74] = GraphicsUtil.crop(sheet, 57, 40, 57, 40);
			String prefix24 = gadgetPrefix;
			images[84] = GraphicsUtil.loadImage(new StringBuffer().append(prefix24).append("clock_5.png").toString());
			String prefix25 = gadgetPrefix;
			images[85] = GraphicsUtil.loadImage(new StringBuffer().append(prefix25).append("key.png").toString());
			String prefix26 = gadgetPrefix;
			images[88] = GraphicsUtil.loadImage(new StringBuffer().append(prefix26).append("gismeteo_weather.png").toString());
			String prefix27 = gadgetPrefix;
			sheet = GraphicsUtil.loadImage(new StringBuffer().append(prefix27).append("gismeteo_res_tod.jpg").toString());
			// Cells are 65 px apart with a 4 px inset, so each 56x59 crop skips the frame.
			images[89] = GraphicsUtil.crop(sheet, 4, 4, 56, 59);
			images[90] = GraphicsUtil.crop(sheet, 69, 4, 56, 59);
			images[91] = GraphicsUtil.crop(sheet, 134, 4, 56, 59);
			images[92] = GraphicsUtil.crop(sheet, 199, 4, 56, 59);
			String prefix28 = gadgetPrefix;
			sheet = GraphicsUtil.loadImage(new StringBuffer().append(prefix28).append("gismeteo_res.png").toString());
			// Cells are 65 px apart but cropped 64 px wide, leaving out the 1 px gap.
			images[93] = GraphicsUtil.crop(sheet, 0, 0, 64, 61);
			images[94] = GraphicsUtil.crop(sheet, 65, 0, 64, 61);
			images[95] = GraphicsUtil.crop(sheet, 130, 0, 64, 61);
			images[96] = GraphicsUtil.crop(sheet, 195, 0, 64, 61);
			String prefix29 = gadgetPrefix;
			images[99] = GraphicsUtil.loadImage(new StringBuffer().append(prefix29).append("cal_1.png").toString());
			String prefix30 = gadgetPrefix;
			images[100] = GraphicsUtil.loadImage(new StringBuffer().append(prefix30).append("inf.png").toString());
			// images[36] is never loaded above, so this sets sheet to the 1x1 placeholder and
			// drops the last loaded sheet.
			sheet = images[36];
			GraphicsUtil.finishLoading();
			saveData();
			updateMemoryStats();
			updateForecast();
			drawMenuBar();
			gr.setColor(255, 255, 255);
			drawStatusBar();
			GraphicsUtil.refresh();
			// connect runs at start-up only when the freshly built date text differs from
			// savedDate.
			if (dateText.compareTo(savedDate) != 0) {
				connect();
			}
			screenIndex = 1;
			// Draws screens 1 to 29 with zero offsets once before input is handled.
			while (29 >= screenIndex) {
				drawScreen(screenIndex, 0, 0);
				screenIndex++;
			}
			GraphicsUtil.flushScreen();
			idleTicks = 0;
			// The slot order depends on options[10], the same option that applies the alternative
			// theme above.
			if (options[10] == 0) {
				slotFirst = 1;
				slotSecond = 6;
				slotThird = 2;
				slotFourth = 5;
			} else {
				slotFirst = 5;
				slotSecond = 2;
				slotThird = 1;
				slotFourth = 6;
			}
			// main key loop, left until key -7 is pressed
			do {
				consumeKey();
				// 48 is the MIDP key code for '0'. Either key opens settings.
				if (keyCode == 48 | keyCode == -6) {
					runSettings();
				}
				if (mapKeyCode(keyCode) == 8) {
					runEditor();
				}
				// Adds a 500 ms pause to every loop pass while options[6] is set.
				if (options[6] != 0)
					Thread.sleep(500L);
				// The hot key triggers connect only while options[7] is set, and it resets the
				// idle counter.
				if (options[7] != 0 && keyCode == hotKey) {
					connect();
					idleTicks = 0;
				}
			} while (keyCode != -7);
			// Reached only after key -7. destroyApp is called with true, so the MIDlet may not
			// refuse to end.
			FW.midlet.destroyApp(true);
		} catch (Throwable thrown) {
			// Every failure leaves initialize as the original exception, unwrapped. This includes
			// the InterruptedException that Thread.sleep in the key loop can raise.
			throw rethrow(thrown);
		}
	}

	/**
	 * Rethrows any Throwable unchanged. T is inferred as RuntimeException at the call site, so
	 * checked exceptions pass through without a throws clause. The RuntimeException return type
	 * only lets callers write "throw rethrow(x)"; the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
