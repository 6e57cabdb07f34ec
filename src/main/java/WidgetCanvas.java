import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class WidgetCanvas extends GameCanvas implements Runnable {

  /**
   * Must be set before drawWidget runs, since every branch draws through it.
   */
  public static Graphics graphics;
  public static int status;
  private static int[] table;
  private static Image[] images;
  private static int hour;
  private static int index;
  /**
   * -1 means the alarm is on, 0 means off.
   */
  private static int alarmOn;
  private static int tick;
  private static String cellInfo;
  private static int level;
  private static int currentWidget;
  private static int driveCount;
  private static String twoDigitText;
  private static int rangeEnd;
  private static int rangeStart;
  private static String[] driveNames;
  private static int[] driveUsage;
  private static String infoText;
  private static String captionText;
  private static int firstNumber;
  private static int weatherFlag;
  private static int secondNumber;
  private static int weatherIcon;
  private static int weatherKind;
  private static int thirdNumber;
  private static int[] ramHistory;
  private static int timestamp;
  private static int ramUsed;
  private static int minute;
  private static int pressedKey;
  private static int lastKeyCode;
  private static int pauseFlag;
  private static int cellChanged;
  private static int maxIndex;
  private static String noteText;
  private static int month;
  private static String twoDigitLabel;
  private static int totalMemory;
  private static int memoryPercent;
  private static int memoryBarWidth;
  private static int selectedDrive;
  private static int graphPosition;
  /**
   * Read by drawWidget: pairs 1..12 hold an hour offset and a 12-hour flag for clocks 1..6. Index
   * 14 is the counter limit, 15 and 19 the alarm hour and minute, 16 the alarm-off flag, 20 a
   * 1-based drive number, and 18 and 22 layout switches.
   */
  private static int[] settings;
  /**
   * Frame counter that only updateBlink uses.
   */
  private static int sh;
  // Height in pixels of each widget type, filled in while drawing
  private static int[] widgetHeights;
  private static int lineOffset;
  private static String lastCellId;
  private static String dayName;
  private static int[] counters;
  private static int tempMax;
  private static int tempMin;
  private static int alarmIconY;
  private static int alarmIconX;

  private static void drawWidget(int param, int x, int y) {
    try {
      String strModifiedTime = new String();

      int hours = 0;
      int imageIndex = 0;
      int[] bars = new int[4];

      GraphicsUtil.setColor(0xFF, 0xFF, 0xFF);

      // Each branch stores its height in widgetHeights[param] before drawing. Widgets 13, 14, 19
      // and 27 change that height depending on data or settings.
      currentWidget = param;
      if (param == 1) {
          widgetHeights[param] = 41;

          hours = hour;

          if (settings[1] != 0) {
              // The offset wraps by subtracting 24 once. For example, hour 21 with offset 5 gives
              // 2, drawn as "02".
              if (hour + settings[1] > 23) {
                  hours = hour + settings[1] - 24;
              } else {
                  hours = hour + settings[1];
              }
          }

          // Only hours 13..23 are reduced in 12-hour mode, so 0 stays 0 and 12 stays 12.
          if (settings[2] != 0 && hours > 12) hours -= 12;
          // The four branches zero-pad both parts, so with hours 0..23 and minute 0..59 the string
          // is always five characters, "HH:MM". The digit images below read positions 0, 1, 3 and
          // 4 and skip the colon at 2.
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
          // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x - 65 is the widget's left
          // edge and x is roughly its right edge.
          graphics.drawImage(images[33], x - 65, y, 20);
          // Digit d is drawn from images[d + 2], so the digit images sit at indexes 2..11. "02:07"
          // uses images 2, 4, 2 and 9.
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 11, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 11, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 11, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 11, 20);
      }

      if (param == 2) {
          widgetHeights[param] = 42;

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
          // This uses the same digit layout as widget 1, over a different background and 13 pixels
          // down.
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 13, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 13, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 13, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 13, 20);
      }

      if (param == 3) {
          widgetHeights[param] = 35;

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

          // Widget 3 draws the time as text instead of digit images.
          GraphicsUtil.drawText(strModifiedTime, x - 48, y + 14);
      }
      if (param == 4) {
          widgetHeights[param] = 41;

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
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 19, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 19, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 19, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 19, 20);
      }

      if (param == 5) {
          widgetHeights[param] = 36;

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
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 14, 20);
      }

      if (param == 6) {
          widgetHeights[param] = 42;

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
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(0, 1)) + 3 - 1], x - 53, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(1, 2)) + 3 - 1], x - 43, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(3, 4)) + 3 - 1], x - 31, y + 14, 20);
          graphics.drawImage(images[NetworkUtil.parseInt(strModifiedTime.substring(4, 5)) + 3 - 1], x - 21, y + 14, 20);
      }

      if (param == 7) {
          widgetHeights[param] = 55;

          // counters[4] picks the image, with counters[4] + 12 as the array index.
          graphics.drawImage(images[counters[4] + 13 - 1], x - 61, y + 5, 20);
          graphics.drawImage(images[34], x - 66, y, 20);
      }

      if (param == 8) {
          widgetHeights[param] = 71;

          graphics.drawImage(images[35], x - 64, y, 20);
          // twoDigitText needs at least two digit characters. Digit d is drawn from images[d +
          // 22].
          graphics.drawImage(images[23 + NetworkUtil.parseInt(twoDigitText.substring(0, 1)) - 1], x - 58, y + 16, 20);
          graphics.drawImage(images[23 + NetworkUtil.parseInt(twoDigitText.substring(1, 2)) - 1], x - 34, y + 16, 20);
          GraphicsUtil.drawText(twoDigitLabel, x - 59, y + 48);
      }

      if (param == 9) {
          widgetHeights[param] = 67;

          graphics.drawImage(images[99], x - 64, y, 20);
          graphics.drawImage(images[23 + NetworkUtil.parseInt(twoDigitText.substring(0, 1)) - 1], x - 58, y + 27, 20);
          graphics.drawImage(images[23 + NetworkUtil.parseInt(twoDigitText.substring(1, 2)) - 1], x - 34, y + 27, 20);
      }

      if (param == 10) {
          widgetHeights[param] = 40;

          graphics.drawImage(images[100], x - 65, y, 20);
          GraphicsUtil.drawText(new StringBuffer().append(firstNumber).append('.').append(secondNumber).append('.').append(thirdNumber).toString(), x - 60, y + 5);
          GraphicsUtil.drawText(fitText(infoText, 51, 0), x - 60, y + 17);
      }

      if (param == 11) {
          widgetHeights[param] = 27;

          graphics.drawImage(images[20], x - 65, y, 20);
          GraphicsUtil.setColor(0, 0, 0);
          GraphicsUtil.drawText(fitText(noteText, 59, 0), x - 62, y + 6);
          GraphicsUtil.setColor(0xFF, 0xFF, 0xFF);
      }

      if (param == 12) {
          widgetHeights[param] = 71;
          graphics.drawImage(images[60], x - 65, y, 20);
          GraphicsUtil.setColor(0, 0, 0);
          GraphicsUtil.drawText(fitText(noteText, 59, 0), x - 62, y + 6);
          GraphicsUtil.drawText(fitText(noteText, 59, lineOffset), x - 62, y + 16);
          GraphicsUtil.drawText(fitText(noteText, 59, lineOffset), x - 62, y + 26);
          GraphicsUtil.drawText(fitText(noteText, 59, lineOffset), x - 62, y + 36);
          GraphicsUtil.drawText(fitText(noteText, 59, lineOffset), x - 62, y + 46);
          GraphicsUtil.setColor(0xFF, 0xFF, 0xFF);
      }

      if (param == 13) {
          index = 1;

          // driveCount must not exceed 4, the length of bars. Only drives 1 and 2 are drawn, and
          // the height grows from 23 to 46 when a second drive is present.
          while (driveCount >= index) {
              bars[index - 1] = scaleToWidth(driveUsage[index - 1], 62);
              bars[index - 1] = clamp(bars[index - 1], 62, 0);
              if (index == 1) {
                  widgetHeights[param] = 23;

                  graphics.drawImage(images[59], x - 65, y, 20);
                  // The bands are 0..25 → images[98], 26..74 → images[18], and 75 and above →
                  // images[97]. The array index is always imageIndex - 1.
                  if (driveUsage[0] >= 0 & driveUsage[0] <= 25) imageIndex = 99;
                  if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
                  if (driveUsage[0] >= 75) imageIndex = 98;
                  graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], bars[0], 3), x - 64, y + 16, 20);
                  GraphicsUtil.drawText(new StringBuffer().append('(').append(driveNames[0]).append(')').append(driveUsage[0]).append('%').toString(), x - 42, y);
              }

              if (index == 2) {
                  widgetHeights[param] = 46;

                  graphics.drawImage(images[59], x - 65, y + 23, 20);
                  if (driveUsage[1] >= 0 & driveUsage[1] <= 25) imageIndex = 99;
                  if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
                  if (driveUsage[1] >= 75) imageIndex = 98;
                  graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], bars[1], 3), x - 64, y + 39, 20);
                  GraphicsUtil.drawText(new StringBuffer().append('(').append(driveNames[1]).append(')').append(driveUsage[1]).append('%').toString(), x - 42, y + 23);
              }

              index++;
          }
      }

      if (param == 14) {
          index = 1;

          while (driveCount >= index) {
              bars[index - 1] = scaleToWidth(driveUsage[index - 1], 62);
              bars[index - 1] = clamp(bars[index - 1], 62, 0);
              if (index == 1) {
                  widgetHeights[param] = 23;

                  graphics.drawImage(images[53], x - 65, y, 20);
                  if (driveUsage[0] >= 0 & driveUsage[0] <= 25) imageIndex = 99;
                  if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
                  if (driveUsage[0] >= 75) imageIndex = 98;
                  graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], bars[0], 3), x - 64, y + 15, 20);
                  GraphicsUtil.drawText(new StringBuffer().append('(').append(driveNames[0]).append(')').append(driveUsage[0]).append('%').toString(), x - 42, y);
              }

              if (index == 2) {
                  widgetHeights[param] = 46;

                  graphics.drawImage(images[53], x - 65, y + 23, 20);
                  if (driveUsage[1] > -1 & driveUsage[1] < 26) imageIndex = 99;
                  if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
                  if (driveUsage[1] >= 75) imageIndex = 98;
                  graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], bars[1], 3), x - 64, y + 39, 20);
                  GraphicsUtil.drawText(new StringBuffer().append('(').append(driveNames[1]).append(')').append(driveUsage[1]).append('%').toString(), x - 42, y + 23);
              }

              index++;
          }
      }

      if (param == 15) {
          widgetHeights[param] = 22;

          // settings[20] is a 1-based drive number, so it must be at least 1 and no more than the
          // drives filled in driveUsage.
          selectedDrive = settings[20];
          bars[selectedDrive - 1] = scaleToWidth(driveUsage[selectedDrive - 1], 62);
          bars[selectedDrive - 1] = clamp(bars[selectedDrive - 1], 62, 0);
          graphics.drawImage(images[59], x - 65, y, 20);
          if (driveUsage[selectedDrive - 1] > -1 & driveUsage[selectedDrive - 1] < 26) imageIndex = 99;
          if (driveUsage[selectedDrive - 1] > 25 & driveUsage[selectedDrive - 1] < 75) imageIndex = 19;
          if (driveUsage[selectedDrive - 1] >= 75) imageIndex = 98;
          graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], bars[selectedDrive - 1], 3), x - 64, y + 16, 20);
          GraphicsUtil.drawText(new StringBuffer().append('(').append(driveNames[selectedDrive - 1]).append(')').append(driveUsage[selectedDrive - 1]).append('%').toString(), x - 42, y);
      }

      if (param == 16) {
          widgetHeights[param] = 34;

          memoryBarWidth = scaleToWidth(memoryPercent, 33);
          graphics.drawImage(images[37], x - 65, y, 20);
          if (memoryPercent > -1 & memoryPercent < 26) imageIndex = 99;
          if (memoryPercent > 25 & memoryPercent < 75) imageIndex = 19;
          if (memoryPercent >= 75) imageIndex = 98;
          graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], memoryBarWidth, 3), x - 40, y + 24, 20);
          // totalMemory is shown divided by 1024 with "mb", so it is held in kilobytes. For
          // example, 65536 shows as 64mb.
          GraphicsUtil.drawText(new StringBuffer().append("").append(totalMemory / 1024).append("mb ").append(memoryPercent).append('%').toString(), x - 60, y + 4);
      }

      if (param == 17) {
          widgetHeights[param] = 50;

          // Hours 0..5 and 19..23 draw images[52]. At hour 19 the third test also matches, so
          // images[51] is drawn over it.
          if (hour <= 5) graphics.drawImage(images[52], x - 65, y, 20);
          if (hour >= 19) graphics.drawImage(images[52], x - 65, y, 20);
          if (hour >= 6 && hour <= 19) graphics.drawImage(images[51], x - 65, y, 20);
      }

      if (param == 18) {
          widgetHeights[param] = 46;

          int ramBar = scaleToWidth(memoryPercent, 35);
          int firstDriveBar = scaleToWidth(driveUsage[0], 35);
          int secondDriveBar = scaleToWidth(driveUsage[1], 35);
          ramBar = clamp(ramBar, 35, 0);
          firstDriveBar = clamp(firstDriveBar, 35, 0);
          secondDriveBar = clamp(secondDriveBar, 35, 0);
          graphics.drawImage(images[54], x - 65, y, 20);

          if (memoryPercent > -1 & memoryPercent < 26) imageIndex = 99;
          if (memoryPercent > 25 & memoryPercent < 75) imageIndex = 19;
          if (memoryPercent >= 75) imageIndex = 98;
          graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], ramBar, 3), x - 39, y + 12, 20);
          if (driveUsage[0] > -1 & driveUsage[0] < 26) imageIndex = 99;
          if (driveUsage[0] > 25 & driveUsage[0] < 75) imageIndex = 19;
          if (driveUsage[0] >= 75) imageIndex = 98;
          graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], firstDriveBar, 3), x - 39, y + 23, 20);
          if (driveUsage[1] > -1 & driveUsage[1] < 26) imageIndex = 99;
          if (driveUsage[1] > 25 & driveUsage[1] < 75) imageIndex = 19;
          if (driveUsage[1] >= 75) imageIndex = 98;
          graphics.drawImage(GraphicsUtil.tint(images[imageIndex - 1], secondDriveBar, 3), x - 39, y + 34, 20);
      }

      if (param == 19) {
          // The height is 0 when settings[18] is non-zero, so the widget takes no space but still
          // runs the counter check below.
          widgetHeights[param] = 0;

          if (settings[18] == 0) {
              widgetHeights[param] = 36;
              graphics.drawImage(images[55], x - 65, y, 20);
          }

          // When counters[2] passes settings[14] and nothing is paused, the alarm sound is stopped
          // and the counter restarts at 0.
          if (pauseFlag == 0 && counters[2] > settings[14]) {
              if (settings[18] == 0)
                  graphics.drawImage(images[57], x - 31, y, 20);
              GraphicsUtil.stopAlarm();
              counters[2] = 0;
          }
      }

      if (param == 20) {
          widgetHeights[param] = 36;

          Calendar calendar = Calendar.getInstance();
          // timestamp holds seconds. The 1000L literal makes the multiplication long, because a
          // present-day seconds count times 1000 overflows int: 1,700,000,000 × 1000 is far beyond
          // 2,147,483,647.
          calendar.setTime(new Date(timestamp * 1000L));

          StringBuffer strbuffer = new StringBuffer();
          strbuffer.append("");
          // Calendar field 5 is DAY_OF_MONTH and field 1 is YEAR. The middle part comes from the
          // month field, and nothing is padded. For example, day 7 of month 3 gives "7.3."
          // followed by the year.
          strbuffer.append(calendar.get(5));
          strbuffer.append('.');
          strbuffer.append(month);
          strbuffer.append('.');

          calendar = Calendar.getInstance();
          calendar.setTime(new Date(timestamp * 1000L));

          strbuffer.append(calendar.get(1));
          String content = new String(strbuffer.toString());
          graphics.drawImage(images[19], x - 65, y, 20);
          GraphicsUtil.drawText(dayName, x - 46, y + 3);
          GraphicsUtil.drawText(content, x - 56, y + 16);
      }

      if (param == 21) {
          widgetHeights[param] = 46;

          graphics.drawImage(images[63], x - 65, y, 20);
          // lastCellId must be non-null before the first draw. A changed cell id sets cellChanged
          // to -1, the same "true" value that updateBlink returns.
          if (lastCellId.compareTo(NetworkUtil.field(cellInfo, 1)) != 0) cellChanged = -1;

          lastCellId = new String(NetworkUtil.field(cellInfo, 1));

          GraphicsUtil.drawText("Cell ID:", x - 60, y + 5);
          GraphicsUtil.drawText(NetworkUtil.field(cellInfo, 1), x - 60, y + 25);
          waitFrame();
      }

      if (param == 22) {
          widgetHeights[param] = 46;

          graphics.drawImage(images[63], x - 65, y, 20);
          GraphicsUtil.drawText(new StringBuffer().append("LAC:").append(NetworkUtil.field(cellInfo, 3)).toString(), x - 60, y + 5);
          GraphicsUtil.drawText(new StringBuffer().append("MCC:").append(NetworkUtil.field(cellInfo, 2)).toString(), x - 60, y + 25);
      }

      if (param == 23) {
          widgetHeights[param] = 36;

          graphics.drawImage(images[66], x - 65, y, 20);
          // This overlay reads alarmOn as the previous frame left it, because alarmOn is only
          // recomputed from settings[16] on the line after.
          if (alarmOn != 0) graphics.drawImage(images[67], x - 65, y, 20);

          // alarmOn is -1 (on) when settings[16] is 0, and 0 (off) for any other value.
          alarmOn = settings[16] == 0 ? -1 : 0;

          // This test holds for every frame within the matching minute. The clip therefore replays
          // each frame until settings[16] becomes non-zero or pauseFlag is set.
          if (alarmOn != 0 && minute == settings[19] && hour == settings[15] && pauseFlag == 0) {
              // Game action 8 is FIRE. Pressing it while the alarm rings sets settings[16] to 1,
              // and alarmOn reads off from the next frame on.
              if (toGameAction(pressedKey) == 8 && alarmOn != 0) settings[16] = 1;

              graphics.drawImage(images[68], x - 65, y, 20);
              SoundPlayer.load("/Alarm.mp3", "audio/mpeg");
              SoundPlayer.play();
              int duration = SoundPlayer.getDuration();

              setSoftKey("Ок-Выключить", -1);
              updateScreen();
              GraphicsUtil.drawAlarmIcon(alarmIconX, alarmIconY);
              // Thread.sleep blocks the drawing thread for the clip's duration, so nothing else is
              // drawn while the alarm sounds. Its checked InterruptedException reaches the catch
              // at the end of this method.
              Thread.sleep(duration);
          }

          // The alarm time is zero-padded the same way as the clocks, as HH:MM from settings[15]
          // and settings[19].
          if (settings[15] > 9 && settings[19] > 9)
              GraphicsUtil.drawText(new StringBuffer().append(settings[15]).append(':').append(settings[19]).toString(), x - 48, y + 2);

          if (settings[15] < 10 && settings[19] > 9)
              GraphicsUtil.drawText(new StringBuffer().append(String.valueOf('0')).append(settings[15]).append(':').append(settings[19]).toString(), x - 48, y + 2);
          if (settings[15] > 9 && settings[19] < 10)
              GraphicsUtil.drawText(new StringBuffer().append(settings[15]).append(":0").append(settings[19]).toString(), x - 48, y + 2);

          if (settings[15] < 10 && settings[19] < 10)
              GraphicsUtil.drawText(new StringBuffer().append(String.valueOf('0')).append(settings[15]).append(":0").append(settings[19]).toString(), x - 48, y + 2);

          GraphicsUtil.drawText(dayName, x - 48, y + 16);
      }

      if (param == 24) {
          widgetHeights[param] = 70;

          graphics.drawImage(images[58], x - 65, y, 20);

          // graphPosition wraps back to 1 after 53, the number of columns the loop below draws.
          if (graphPosition > 53) graphPosition = 1;
          ramHistory[0] = scaleToWidth(memoryPercent, 35);

          graphics.setColor(128, 255, 128);
          index = 1;
          // The loop draws one 1-pixel column per history entry, from index 1 at x - 60 to index
          // 53 at x - 8. Each column rises from y + 62 by ramHistory[index - 1] pixels, so
          // ramHistory needs at least 53 entries.
          while (53 >= index) {
              graphics.fillRect(x - (61 - index), y + 62 - ramHistory[index - 1], 1, ramHistory[index - 1]);
              index++;
          }

          GraphicsUtil.drawText("Ram state", x - 60, y + 2);
          GraphicsUtil.drawText(new StringBuffer().append("").append(ramUsed).append('/').append(totalMemory / 1024).append("мб").toString(), x - 60, y + 13);
          // images[69] is drawn after the columns, so its frame lies on top of them.
          graphics.drawImage(images[69], x - 65, y, 20);
      }

      if (param == 25) {
          widgetHeights[param] = 50;

          graphics.drawImage(images[70], x - 65, y, 20);
          // & binds tighter than |, so this reads (month 1 or 2) or month 12. month is 1-based:
          // December to February use images[71], and each following quarter uses 72, 73 and 74.
          if ((month > 0 & month < 3 | month == 12))
              graphics.drawImage(images[71], x - 62, y + 3, 20);

          if (month >= 3 & month < 6) graphics.drawImage(images[72], x - 62, y + 3, 20);
          if (month >= 6 & month < 9) graphics.drawImage(images[73], x - 62, y + 3, 20);
          if (month >= 9 & month < 12) graphics.drawImage(images[74], x - 62, y + 3, 20);
      }

      if (param == 26) {
          widgetHeights[param] = 36;

          graphics.drawImage(images[85], x - 65, y, 20);
          GraphicsUtil.drawText(new StringBuffer().append("key:").append(lastKeyCode).toString(), x - 60, y + 5);
      }

      if (param == 27) {
          widgetHeights[param] = 38;

          graphics.drawImage(GraphicsUtil.cropImage(images[87], 50, 27, 48, 14), x - 55, y + 13, 20);
          graphics.drawImage(GraphicsUtil.cropImage(images[87], 19, 0, 65, 13), x - 65, y, 20);
          graphics.drawImage(GraphicsUtil.cropImage(images[87], 35, 62, 65, 9), x - 65, y + 26, 20);

          graphics.setColor(51, 75, 77);

          // The two fills in colour 51,75,77 cover the strips left and right of the 48-pixel
          // middle crop.
          graphics.fillRect(x - 65, y + 13, 10, 14);
          graphics.fillRect(x - 10, y + 13, 10, 14);

          // A zero settings[22] adds the lower crop and raises the height from 38 to 71.
          if (settings[22] == 0) {
              widgetHeights[param] = 71;

              graphics.drawImage(GraphicsUtil.cropImage(images[87], 0, 16, 50, 42), x - 58, y + 26, 20);
              graphics.fillRect(x - 65, y + 26, 7, 42);
              graphics.fillRect(x - 8, y + 26, 8, 42);
          }
      }

      if (param == 28) {
          widgetHeights[param] = 70;

          if (weatherIcon == 0) graphics.drawImage(images[91], x - 61, y + 4, 20);
          if (weatherIcon == 1) graphics.drawImage(images[90], x - 61, y + 4, 20);
          if (weatherIcon == 2) graphics.drawImage(images[92], x - 61, y + 4, 20);
          if (weatherIcon == 3) graphics.drawImage(images[89], x - 61, y + 4, 20);
          if (weatherFlag != 0) graphics.drawImage(images[94], x - 65, y, 20);
          if (weatherKind == 4 | weatherKind == 5) graphics.drawImage(images[96], x - 65, y, 20);
          if (weatherKind == 8) graphics.drawImage(images[93], x - 65, y, 20);
          if (weatherKind == 6 | weatherKind == 7) graphics.drawImage(images[95], x - 65, y, 20);
          // images[88] is drawn after the weather icons and overlays, so it lies on top of them.
          graphics.drawImage(images[88], x - 65, y, 20);
          GraphicsUtil.drawText(new StringBuffer().append("от").append(tempMin).append("до").append(tempMax).append('C').toString(), x - 60, y + 5);
          GraphicsUtil.drawText(captionText, x - 59, y + 49);
      }

      if (param == 29) {
          widgetHeights[param] = 40;

          graphics.drawImage(images[100], x - 65, y, 20);
          GraphicsUtil.drawText(new StringBuffer().append("").append(rangeStart).append('-').append(rangeEnd).toString(), x - 60, y + 5);
          GraphicsUtil.drawText(captionText, x - 59, y + 18);
      }
    } catch (Throwable undeclared) {
      // Catching Throwable lets checked exceptions, such as the one from Thread.sleep, leave
      // through sneakyThrow, so drawWidget declares no throws clause.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Wraps an hour value around: above 23 becomes 0, below 0 becomes 23.
   */
  private static int clampHour(int k) {
      // Any value above 23 becomes 0 rather than wrapping by 24: 24 and 25 both give 0, and -1
      // gives 23.
      if (k > 23) k = 0;
      if (k < 0) k = 23;
      return k;
  }

  /**
   * Wraps an index around the range [0..maxIndex].
   */
  private static int clampIndex(int k) {
      // This wraps one step only: -1 gives maxIndex, and maxIndex + 1 gives 0.
      if (k < 0) k = maxIndex;
      if (k > maxIndex) k = 0;
      return k;
  }

  /**
   * Handle blink logic for digit flashing.
   * Returns -1 if the digit should be shown in this frame, 0 otherwise.
   */
  private static int updateBlink(int k) {
      boolean flag = false;
      // Trace from sh == 0 with a non-zero k: it returns -1 and sh becomes 2. The next nine calls
      // see sh 2..10 and return 0. After that it returns -1 again. A zero k never restarts the
      // window.
      if (k == 0 && (sh == 0 | sh > 10)) flag = true;
      if (k != 0 && (sh == 0 | sh > 10)) {
          sh = 1;
          flag = true;
      }
      // Setting sh back to 10 once it passes 100 keeps it above the window without ever
      // overflowing. The increment that follows makes it 11.
      if (sh > 100) sh = 10;
      sh++;
      return flag ? -1 : 0;
  }

}
