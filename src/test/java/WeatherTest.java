/*
 * Tests the weather code against WeatherServer, which starts on a free port and is set as the
 * JVM's HTTP proxy, so requests that honour the standard proxy settings reach it. setUp sets the
 * town, the URL pieces and the version fields, runs updateClock and plants a placeholder image at
 * images[87]. stop runs in finally, so later tests do not inherit the proxy. The last two tests
 * call updateForecast, decodeCp1251 and extractAttribute on built inputs and start no server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WeatherTest {
    static final String MOSCOW = "\u041c\u043e\u0441\u043a\u0432\u0430";
    static final String[] DAYS = {"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};

    /**
     * Port 0 lets the system pick a free port, which is read back for the proxy. picture is the
     * side of a square placeholder, so a fetched 100x75 icon can be told apart from it.
     */
    static HttpServer setUp(int town, int picture) throws Exception {
        Host.behindCheck();
        HttpServer s = WeatherServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.getAddress().getPort());
        Host.set("townCode", 27612);
        Host.ints("settings")[23] = town;
        // These hold the pieces that WeatherServer's paths match: the informer page ending in id=,
        // the update text, and the xml/ prefix with the _1.xml suffix.
        Host.set("menuItems", new String[] {"rp5.ru/informer/100x100x2.php?f=7&id=", "&lang=ru",
                "vendor.example/updates/wlast.txt", "informer.gismeteo.ru/xml/", "_1.xml"});
        Host.set("clientId", "FW-test");
        Host.set("manifestPart", "1.00");
        Host.set("gadgetPrefix", "/gadget-");
        Host.set("latestVersion", "");
        Host.set("informerImage", "");
        Host.call("updateClock");
        ((Image[]) Host.get("images"))[87] = Image.createImage(picture, picture);
        return s;
    }

    static void stop(HttpServer s) {
        s.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Returns group 1 of the first match as an int and fails with the pattern as message if
     * nothing matches; expected values are read from the served XML because its numbers change
     * with the date.
     */
    static int first(String xml, String re) {
        Matcher m = Pattern.compile(re).matcher(xml);
        assertTrue(re, m.find());
        return Integer.parseInt(m.group(1));
    }

    static Image icon() {
        return ((Image[]) Host.get("images"))[87];
    }

    @Test(timeout = 60000)
    public void connectFetchesAllAndKeepsLastForecastWhenServerIsGone() throws Exception {
        HttpServer s = setUp(4368, 1);
        // This is the server's informer colour formula applied to the townCode 27612 set in setUp,
        // so the bottom-right pixel proves that the fetched image replaced the placeholder.
        int bg = (27612 * 37 & 255) << 16 | (27612 * 91 & 255) << 8 | 27612 * 53 & 255;
        try {
            Host.set("savedDate", "old");
            Host.call("connect");
            assertTrue(((String) Host.get("informerImage")).startsWith("\u0089PNG"));
            assertEquals(100, icon().getWidth());
            assertEquals(75, icon().getHeight());
            assertEquals("fetched picture, not the fallback", bg, Host.pixel(icon(), 99, 74));
            LocalDate d = LocalDate.now();
            // Same rule as the server: month plus day modulo 100 in two digits, so March 5 gives
            // 1.08.
            int v = (d.getMonthValue() + d.getDayOfMonth()) % 100;
            assertEquals("1." + (v < 10 ? "0" : "") + v, Host.get("latestVersion"));
            String xml = (String) Host.get("forecastData");
            assertTrue(xml.contains("<TOWN index=\"4368\""));
            assertEquals(MOSCOW, Host.get("townName"));
            int tempMax = first(xml, "TEMPERATURE max=\"(-?\\d+)");
            assertEquals(tempMax, Host.get("tempMax"));
            assertEquals(first(xml, "TEMPERATURE max=\"-?\\d+\" min=\"(-?\\d+)"), Host.get("tempMin"));
            assertEquals(first(xml, "PRESSURE max=\"(\\d+)"), Host.get("pressureMax"));
            assertEquals(first(xml, "PRESSURE max=\"\\d+\" min=\"(\\d+)"), Host.get("pressureMin"));
            assertEquals(DAYS[d.getDayOfWeek().getValue() - 1], Host.get("weekdayName"));
            assertEquals(-1, Host.get("updateAvailable"));
            String time = Host.get("dayText") + "." + Host.get("month") + "." + Calendar.getInstance().get(Calendar.YEAR);
            assertEquals(time, Host.get("savedDate"));
            // With the server gone, a second connect clears the fetched texts but keeps the town,
            // temperatures, saved date and icon from the first run.
            s.stop(0);
            Host.call("connect");
            assertEquals("", Host.get("forecastData"));
            assertEquals("", Host.get("informerImage"));
            assertEquals("", Host.get("latestVersion"));
            assertEquals(MOSCOW, Host.get("townName"));
            assertEquals(tempMax, Host.get("tempMax"));
            assertEquals(time, Host.get("savedDate"));
            assertEquals(bg, Host.pixel(icon(), 99, 74));
        } finally {
            stop(s);
        }
    }

    @Test(timeout = 60000)
    public void newTownLoadsItsForecast() throws Exception {
        HttpServer s = setUp(4369, 100);
        try {
            Host.set("forecastData", "");
            // Town 4369 comes from settings[23]; 4369 mod 16 = 1 picks the server's second town
            // name, where 4368 picked the first.
            Host.call("loadSource", 2);
        } finally {
            stop(s);
        }
        assertTrue(((String) Host.get("forecastData")).contains("<TOWN index=\"4369\""));
        assertEquals("\u041c\u0443\u0440\u043c\u0430\u043d\u0441\u043a", Host.get("townName"));
    }

    /**
     * Builds four forecast blocks, so at least four tods are needed. Block k has weekday k+1,
     * pressures 750+k/740+k and temperatures 10+k/-k, so the asserted values show which block was
     * chosen.
     */
    static String forecast(int... tods) {
        StringBuilder b = new StringBuilder("<?xml?>\n<M>\n<R>\n<TOWN index=\"1\" sname=\"%CC%EE%F1%EA%E2%E0\">\n");
        for (int k = 0; k < 4; k++) {
            b.append("<FORECAST day=\"1\" tod=\"").append(tods[k]).append("\" weekday=\"").append(k + 1)
                    .append("\">\n<P cloudiness=\"1\"/>\n<PRESSURE max=\"").append(750 + k).append("\" min=\"")
                    .append(740 + k).append("\"/>\n<TEMPERATURE max=\"").append(10 + k).append("\" min=\"")
                    .append(-k).append("\"/>\n<W/>\n<R/>\n<H/>\n</FORECAST>\n");
        }
        return b.toString();
    }

    @Test
    public void forecastBlockFollowsTimeOfDay() throws Exception {
        Host.behindCheck();
        ((Image[]) Host.get("images"))[87] = Image.createImage(100, 75);
        Host.set("informerImage", "");
        Host.set("latestVersion", "");
        Host.set("manifestPart", "1.00");
        // {hour, block expected}; the last case has no block for its quarter
        int[][] cases = {{2, 1}, {8, 3}, {14, 0}, {20, 2}, {8, 0}};
        // The expected block is the one whose tod equals the hour's quarter (hour/6). With tods
        // 2,0,3,1, hour 2 gives block 1, 8 gives block 3, 14 gives block 0 and 20 gives block 2.
        // In the last case no block has tod 1, and block 0 is expected.
        for (int[] t : cases) {
            // t == cases[4] compares references and picks the last row.
            Host.set("forecastData", t == cases[4] ? forecast(2, 0, 3, 9) : forecast(2, 0, 3, 1));
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, t[0]);
            Host.set("epochSeconds", (int) (c.getTimeInMillis() / 1000));
            // Cleared each round, so the check shows updateForecast sets the name again from
            // sname.
            Host.set("townName", "");
            Host.call("updateForecast");
            String at = "hour " + t[0];
            assertEquals(at, 10 + t[1], Host.get("tempMax"));
            assertEquals(at, -t[1], Host.get("tempMin"));
            assertEquals(at, 750 + t[1], Host.get("pressureMax"));
            assertEquals(at, 740 + t[1], Host.get("pressureMin"));
            assertEquals(at, DAYS[t[1]], Host.get("weekdayName"));
            assertEquals(MOSCOW, Host.get("townName"));
        }
    }

    @Test(timeout = 20000)
    public void townNamesAndAttributes() throws Exception {
        Host.behindCheck();
        assertEquals(MOSCOW, Host.call("decodeCp1251", "%CC%EE%F1%EA%E2%E0"));
        // Lower-case hex gives "", characters outside %XX escapes are skipped, and from fifteen
        // escapes only fourteen letters come out.
        assertEquals("", Host.call("decodeCp1251", "%cc%ee"));
        assertEquals("a town without a name", "", Host.call("decodeCp1251", ""));
        assertEquals("\u0410\u0430", Host.call("decodeCp1251", "x%C0y%E0"));
        String a = "\u0410\u0410\u0410\u0410\u0410\u0410\u0410";
        assertEquals(a + a, Host.call("decodeCp1251", "%C0%C0%C0%C0%C0%C0%C0%C0%C0%C0%C0%C0%C0%C0%E0"));
        // The cases need a space before the name: weekday= is not taken for day=, and day= at the
        // very start of the text is not found.
        assertEquals("%CC", Host.call("extractAttribute", "<T index=\"1\" sname=\"%CC\">", "sname"));
        assertEquals("5", Host.call("extractAttribute", "<F weekday=\"3\" day=\"5\">", "day"));
        assertEquals("", Host.call("extractAttribute", "day=\"5\" x", "day"));
        assertEquals("an empty text", "", Host.call("extractAttribute", "", "day"));
    }
}
