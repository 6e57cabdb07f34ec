import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.game.GameCanvas;

public final class ClockCanvas extends GameCanvas implements Runnable {
	private static int[] cache;
	private static int hour;
	private static String r_date;
	private static int frameCount;
	private static int days;
	private static int time;
	private static int dataSize;
	private static String r_dateText;
	private static int radius;
	private static int currentScreen;
	private static int scrollOffset;
	private static int date;
	private static int minute;
	private static int updatesStopped;
	private static int menuBarSuppressed;
	private static int month;
	private static String label_date;
	private static int[] offsets;
	private static int adjustValue;
	private static String r_alarmtime;
	private static int[] counters;
	
	private static void updateClock() {
		// The time is truncated to whole seconds. The later date * 1000L multiplies in long, so it
		// does not overflow int.
		date = (int)((System.currentTimeMillis() / 1000L));
		
		Calendar r_time = Calendar.getInstance();
		r_time.setTime(new Date(date * 1000L));
		hour = r_time.get(Calendar.HOUR_OF_DAY);
		
		Calendar r_minute = Calendar.getInstance();
		r_minute.setTime(new Date(date * 1000L));
		minute = r_minute.get(Calendar.MINUTE);
		
		Calendar r_day = Calendar.getInstance();
		r_day.setTime(new Date(date * 1000L));
		int day = r_day.get(Calendar.DAY_OF_MONTH);
		String s_day = new StringBuffer().append(day).toString();
		r_dateText = new String(s_day);
		
		Calendar r_month = Calendar.getInstance();
		r_month.setTime(new Date(date * 1000L));
		// Calendar.MONTH is zero-based, and +1 gives 1..12 to match the name chain.
		month = r_month.get(Calendar.MONTH) + 1;
		
		if (month == 1) label_date = new String("Январь");
		if (month == 2) label_date = new String("Февраль");
		if (month == 3) label_date = new String("Март");
		if (month == 4) label_date = new String("Апрель");
		if (month == 5) label_date = new String("Май");
		if (month == 6) label_date = new String("Июнь");
		if (month == 7) label_date = new String("Июль");
		if (month == 8) label_date = new String("Август");
		if (month == 9) label_date = new String("Сентябрь");
		if (month == 10) label_date = new String("Октябрь");
		if (month == 11) label_date = new String("Ноябрь");
		if (month == 12) label_date = new String("Декабрь");
		
		// Pads single-digit days, so 7 becomes "07".
		if (StringUtil.parseInt(r_dateText) < 10) {
			r_dateText = new StringBuffer().append('0').append(r_dateText).toString();
		}
		
		// Время полностью из двух чисел
		if (hour > 9 && minute > 9) {
			r_alarmtime = new String("" + hour + ':' + minute);
		}
		
		// Время с нулём в часах
		if (hour < 10 && minute > 9) {
			r_alarmtime = new String("" + '0' + hour + ':' + minute);
		}
		
		// Время с нулём в минутах
		if (hour > 9 && minute < 10) {
			r_alarmtime = new String("" + hour + ':' + '0' + minute);
		}
		
		// Время с двумя нулями
		if (hour < 10 && minute < 10) {
			r_alarmtime = new String("" + '0' + hour + ':' + '0' + minute);
		}
		
		// Three parts, each followed by '|', as in "a|b|c|".
		r_date = new StringBuffer().append("").append(GraphicsUtil.getInfoPrefix()).append('|').
		append(GraphicsUtil.getInfoBody()).append('|').append(GraphicsUtil.getInfoSuffix()).append('|').toString();
	}
	
	public static void tick() {
		// The non-short-circuit & evaluates all three flags. The bar is drawn only when every flag
		// is 0.
		if ((FW.paused == 0) & (ClockCanvas.updatesStopped == 0) & (ClockCanvas.menuBarSuppressed == 0))
		{
			ClockCanvas.drawMenuBar();
			GraphicsUtil.refresh();
		}
		
		// The connect timer is checked before the increments and outside the updatesStopped guard.
		// It fires every 14000 ticks even while updates are stopped.
		if (ClockCanvas.counters[6] >= 14000) {
			ClockCanvas.connect();
			ClockCanvas.counters[6] = 0;
		}
	
		ClockCanvas.counters[0]++;
		ClockCanvas.counters[1]++;
		ClockCanvas.counters[2]++;
		ClockCanvas.counters[3]++;
		ClockCanvas.counters[5]++;
		ClockCanvas.counters[6]++;
		ClockCanvas.counters[7]++;
		
		// The counters above keep rising while updates are stopped, so overdue tasks run on the
		// first tick after updates resume.
		if (ClockCanvas.updatesStopped == 0) {
			if (ClockCanvas.counters[7] >= 59) {
				ClockCanvas.updateClock();
				ClockCanvas.updateForecast();
				ClockCanvas.counters[7] = 0;
			}
			if (ClockCanvas.counters[0] >= ClockCanvas.adjustValue) {
				ClockCanvas.updateMemoryStats();
				ClockCanvas.counters[0] = 0;
			}
			if (ClockCanvas.counters[5] >= ClockCanvas.offsets[21]) {
				ClockCanvas.loadStorageInfo();
				ClockCanvas.counters[5] = 0;
			}
			if (ClockCanvas.counters[1] >= ClockCanvas.offsets[13]) {
				// counters[4] advances only when counters[1] rolls over, cycling through 0..5.
				ClockCanvas.counters[1] = 0; ClockCanvas.counters[4]++;
				if (ClockCanvas.counters[4] > 5) ClockCanvas.counters[4] = 0;
			}
		}
	}
}
