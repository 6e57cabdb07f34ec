import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class ClockCanvas extends GameCanvas implements Runnable {
  public static ClockCanvas instance;
  private static int[] values;
  private static Image[] images;
  private static int hour;
  private static int codeValue;
  private static int status;
  private static int mode;
  private static String dayText;
  private static String heartRate;
  private static int clockStyle;
  private static int lastPlatformCode;
  private static RecordStore recordStore;
  private static String storedText;
  private static String StrDay;
  private static String StrPlace;
  private static String baseUrl;
  private static int dayOfMonth;
  private static int cloudiness;
  private static int elapsed;
  private static String iconUrl;
  private static int gameTime;
  private static int precipitation;
  private static int year;
  private static int weekdayNumber;
  private static String forecastData;
  private static int epochSeconds;
  private static int exitCode;
  private static String StrTime;
  private static int month;
  private static String fighting;
  private static int pulse;
  private static int[] offsets;
  private static int barWidth;
  private static int barHeight;
  private static String[] menuItems;
  private static String fileText;

  private static void updateForecast() {
    if (forecastData.compareTo("") != 0) {
      int[] periods = new int[4];
      int ka = 0;
      int RK = 0;
      // time of day of each of the four forecast blocks
      periods[0] = compareNames(Utils.strayParseInt(forecastData, 5), "tod");
      periods[1] = compareNames(Utils.strayParseInt(forecastData, 13), "tod");
      periods[2] = compareNames(Utils.strayParseInt(forecastData, 21), "tod");
      periods[3] = compareNames(Utils.strayParseInt(forecastData, 29), "tod");
      Calendar c = Calendar.getInstance();
      // The 1000L factor widens the product to long, so second counts above about 2.1 million do
      // not overflow int.
      c.setTime(new Date(epochSeconds * 1000L));
      // час
      hour = c.get(Calendar.HOUR_OF_DAY);
      // T splits the day into quarters: hours 0-5 give 0, 6-11 give 1, 12-17 give 2 and 18-23 give
      // 3. The loop keeps the last block whose time of day equals T, and leaves RK at 0 if none
      // matches.
      int T = hour / 6;
      for (int i = 1; 4 >= i; i++) {
        if (periods[i - 1] == T) RK = i;
      }
      // Each forecast block spans 8 positions, so ka = (RK-1)*8, and no match counts as the first
      // block. For example, RK 3 gives ka 16, and fields are then read from positions 21 to 24.
      if (RK <= 1) ka = 0;
      if (RK == 2) ka = 8;
      if (RK == 3) ka = 16;
      if (RK >= 4) ka = 24;

      String place = decodeCp1251(extractAttribute(Utils.strayParseInt(forecastData, 4), "sname"));
      // город
      StrPlace = new String(place);

      // Positions ka+5 to ka+8 of the chosen block are read below: ka+5 for date parts, ka+6 for
      // the sky, and ka+7 and ka+8 for max/min pairs.
      dayOfMonth = compareNames(Utils.strayParseInt(forecastData, ka + 5), "day");
      elapsed = compareNames(Utils.strayParseInt(forecastData, ka + 5), "month");
      compareNames(Utils.strayParseInt(forecastData, ka + 5), "hour");
      gameTime = compareNames(Utils.strayParseInt(forecastData, ka + 5), "tod");
      year = compareNames(Utils.strayParseInt(forecastData, ka + 5), "year");
      weekdayNumber = compareNames(Utils.strayParseInt(forecastData, ka + 5), "weekday");

      cloudiness = compareNames(Utils.strayParseInt(forecastData, ka + 6), "cloudiness");
      precipitation = compareNames(Utils.strayParseInt(forecastData, ka + 6), "precipitation");

      clockStyle = compareNames(Utils.strayParseInt(forecastData, ka + 7), "max");
      lastPlatformCode = compareNames(Utils.strayParseInt(forecastData, ka + 7), "min");

      barWidth = compareNames(Utils.strayParseInt(forecastData, ka + 8), "max");
      barHeight = compareNames(Utils.strayParseInt(forecastData, ka + 8), "min");
    }

    // This runs even when forecastData is empty, in which case the name comes from the
    // weekdayNumber left by an earlier call. Values outside 0 to 7 give an empty name.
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
    StrDay = new String(dayName);

    // Изображение погоды
    if (iconUrl.compareTo("") != 0) {
      Image im = GraphicsUtil.loadImage(iconUrl);
      images[87] = im;
    }
    int n1 = Utils.numericValue(fileText);
    int n2 = Utils.numericValue(heartRate);
    // When n1 is below n2, pulse keeps its previous value.
    if (n1 > n2) pulse = -1;
    if (n1 == n2) pulse = 0;

    String km33 = fileText;
    fighting = new String(km33);

    // fall back to the bundled picture when no icon was loaded
    if (images[87].getWidth() == 1) {
      Image im = GraphicsUtil.loadImageFile(baseUrl + "rp5weather.jpg");
      images[87] = im;
    }
    // Обрезаем изображение
    Image im = GraphicsUtil.crop(images[87], 0, 0, 100, 75);
    images[87] = im;
  }

  private static void connect() {
    drawMessage("Connect", -1);
    exitCode = -1;
    new Utils();

    String yweatherRequest = menuItems[0] + codeValue + menuItems[1];
    String t_result = fetchUrl(yweatherRequest);
    iconUrl = new String(t_result);
    String urlFighting = menuItems[2];
    t_result = fetchUrl(urlFighting);
    fileText = new String(t_result);
    String rp5Prefix = menuItems[3];
    // offsets[23] supplies the location number placed between menuItems[3] and menuItems[4].
    String rp5Location = Integer.toString(offsets[23]);
    String rp5Suffix = menuItems[4];
    String rp5Request = rp5Prefix + rp5Location + rp5Suffix;
    t_result = fetchUrl(rp5Request);
    forecastData = new String(t_result);

    // StrTime is rebuilt only when all three fetches returned non-empty text, and otherwise keeps
    // its old value. Its format is dayText.month.year, with the year taken from epochSeconds in
    // the device's default time zone.
    if (fileText.compareTo("") != 0 &
                forecastData.compareTo("") != 0 &
                iconUrl.compareTo("") != 0
        == true) {
      StrTime = "";
      StrTime = StrTime + dayText + '.';
      StrTime = StrTime + Integer.toString(month) + '.';
      Calendar c = Calendar.getInstance();
      Date ndate = new Date(epochSeconds * 1000L);
      c.setTime(ndate);
      StrTime = StrTime + Integer.toString(c.get(Calendar.YEAR));
    }
    // updateForecast runs even when some of the fetches came back empty.
    updateForecast();
  }

  private static void loadSource(int weatherOnly) {
    drawMessage("Connect", -1);
    exitCode = -1;
    // Only the value 1 refreshes iconUrl. Any other value refreshes forecastData instead, and
    // updateForecast runs in both cases.
    if (weatherOnly == 1) {
      String yweatherRequest = menuItems[0] + codeValue + menuItems[1];
      String t_result = fetchUrl(yweatherRequest);
      iconUrl = new String(t_result);
    } else {
      String rp5Prefix = menuItems[3];
      String rp5Location = Integer.toString(offsets[23]);
      String rp5Suffix = menuItems[4];
      String rp5Request = rp5Prefix + rp5Location + rp5Suffix;
      String t_result = fetchUrl(rp5Request);
      forecastData = new String(t_result);
    }
    updateForecast();
  }

  /**
   * Maps a position from 0 to 29 to its caption; any other value returns an empty string.
   */
  private static String getCaption(int pos) {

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
}
