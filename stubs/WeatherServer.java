// Stand-in for the weather informer, the forecast XML and the update-text servers.
// Reached through an HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N),
// so request lines carry absolute URLs. It answers from its own data, computed from the
// request and today's date; it uses no network beyond its own listening socket.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WeatherServer {

    private static final Charset CP1251 = Charset.forName("windows-1251");

    // Russian town names (at most 14 letters), written as unicode escapes so the source stays ASCII:
    // Moskva, Murmansk, Novosibirsk, Ekaterinburg, Kazan, Samara, Omsk, Rostov-na-Donu,
    // Ufa, Krasnoyarsk, Perm, Voronezh, Volgograd, Tula, Yaroslavl, Irkutsk.
    private static final String[] TOWNS = {
        "\u041c\u043e\u0441\u043a\u0432\u0430", "\u041c\u0443\u0440\u043c\u0430\u043d\u0441\u043a", "\u041d\u043e\u0432\u043e\u0441\u0438\u0431\u0438\u0440\u0441\u043a", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433", "\u041a\u0430\u0437\u0430\u043d\u044c",
        "\u0421\u0430\u043c\u0430\u0440\u0430", "\u041e\u043c\u0441\u043a", "\u0420\u043e\u0441\u0442\u043e\u0432-\u043d\u0430-\u0414\u043e\u043d\u0443", "\u0423\u0444\u0430", "\u041a\u0440\u0430\u0441\u043d\u043e\u044f\u0440\u0441\u043a",
        "\u041f\u0435\u0440\u043c\u044c", "\u0412\u043e\u0440\u043e\u043d\u0435\u0436", "\u0412\u043e\u043b\u0433\u043e\u0433\u0440\u0430\u0434", "\u0422\u0443\u043b\u0430", "\u042f\u0440\u043e\u0441\u043b\u0430\u0432\u043b\u044c", "\u0418\u0440\u043a\u0443\u0442\u0441\u043a"
    };

    private static final int[] SEASON_BASE = {-10, -9, -3, 5, 13, 17, 19, 17, 11, 4, -2, -7};

    private static final Pattern XML_PATH = Pattern.compile(".*/xml/([^/]*)_1\\.xml$");

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain", ("error: " + e).getBytes("US-ASCII"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("WeatherServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        if (path == null || path.isEmpty()) {
            // absolute form that URI could not split, or odd input: strip by hand
            String s = uri.toString();
            int q = s.indexOf('?');
            query = q >= 0 ? s.substring(q + 1) : null;
            path = q >= 0 ? s.substring(0, q) : s;
        }
        if (path.endsWith("/informer/100x100x2.php")) {
            int id = positiveInt(param(query, "id"));
            if (id <= 0) {
                notFound(ex);
                return;
            }
            send(ex, 200, "image/png", informer(id));
            return;
        }
        if (path.endsWith("/updates/wlast.txt")) {
            LocalDate d = LocalDate.now();
            int v = (d.getMonthValue() + d.getDayOfMonth()) % 100;
            String body = "1." + (v < 10 ? "0" : "") + v;
            send(ex, 200, "text/plain", body.getBytes("US-ASCII"));
            return;
        }
        Matcher m = XML_PATH.matcher(path);
        if (m.matches()) {
            int n = positiveInt(m.group(1));
            if (n < 1000) {
                notFound(ex);
                return;
            }
            send(ex, 200, "text/xml; charset=windows-1251", forecast(n).getBytes(CP1251));
            return;
        }
        notFound(ex);
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            String k = eq >= 0 ? part.substring(0, eq) : part;
            if (k.equals(name)) {
                return eq >= 0 ? part.substring(eq + 1) : "";
            }
        }
        return null;
    }

    /** Returns the value if it is a positive decimal integer, else -1. */
    private static int positiveInt(String s) {
        if (s == null || s.isEmpty() || s.length() > 9) {
            return -1;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
        }
        int v = Integer.parseInt(s);
        return v > 0 ? v : -1;
    }

    private static byte[] informer(int id) throws IOException {
        BufferedImage img = new BufferedImage(100, 75, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color bg = new Color((id * 37) & 255, (id * 91) & 255, (id * 53) & 255);
        g.setColor(bg);
        g.fillRect(0, 0, 100, 75);
        int lum = (bg.getRed() * 3 + bg.getGreen() * 6 + bg.getBlue()) / 10;
        g.setColor(lum > 128 ? Color.BLACK : Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString("id " + id, 5, 25);
        g.drawString(LocalDate.now().toString(), 5, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String townName(int n) {
        String name = TOWNS[n % TOWNS.length];
        if (name.length() > 14) {
            name = name.substring(0, 14);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : name.getBytes(CP1251)) {
            sb.append('%').append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static int mix(int n, LocalDate d, int tod, int salt) {
        int h = n * 31 + d.getYear() * 7 + d.getDayOfYear() * 131 + tod * 17 + salt * 1009;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return h & 0x7fffffff;
    }

    private static String forecast(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n");
        sb.append("<MMWEATHER>\n");
        sb.append("<REPORT type=\"frc3\">\n");
        sb.append("<TOWN index=\"").append(n).append("\" sname=\"").append(townName(n))
          .append("\" latitude=\"55\" longitude=\"37\">\n");
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        int cur = now.getHour() / 6;
        for (int k = 0; k < 4; k++) {
            int q = cur + k;
            LocalDate d = today.plusDays(q / 4);
            int tod = q % 4;
            int hour = 3 + 6 * tod;
            int cloud = mix(n, d, tod, 1) % 4;
            int precip = 4 + mix(n, d, tod, 2) % 7;
            int pMin = 740 + mix(n, d, tod, 3) % 18;
            int pMax = pMin + mix(n, d, tod, 4) % 3;
            int todShift = (tod == 0) ? -3 : (tod == 2 ? 3 : 0);
            int tMin = SEASON_BASE[d.getMonthValue() - 1] + todShift + mix(n, d, tod, 5) % 7 - 3;
            int tMax = tMin + 1 + mix(n, d, tod, 6) % 4;
            sb.append("<FORECAST day=\"").append(d.getDayOfMonth())
              .append("\" month=\"").append(d.getMonthValue())
              .append("\" year=\"").append(d.getYear())
              .append("\" hour=\"").append(hour)
              .append("\" tod=\"").append(tod)
              .append("\" predict=\"0\" weekday=\"").append(d.getDayOfWeek().getValue())
              .append("\">\n");
            sb.append("<PHENOMENA cloudiness=\"").append(cloud)
              .append("\" precipitation=\"").append(precip)
              .append("\" rpower=\"0\" spower=\"0\"/>\n");
            sb.append("<PRESSURE max=\"").append(pMax).append("\" min=\"").append(pMin).append("\"/>\n");
            sb.append("<TEMPERATURE max=\"").append(tMax).append("\" min=\"").append(tMin).append("\"/>\n");
            sb.append("<WIND min=\"1\" max=\"3\" direction=\"2\"/>\n");
            sb.append("<RELWET max=\"80\" min=\"70\"/>\n");
            sb.append("<HEAT min=\"5\" max=\"7\"/>\n");
            sb.append("</FORECAST>\n");
        }
        sb.append("</REPORT>\n");
        sb.append("</MMWEATHER>\n");
        return sb.toString();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes("US-ASCII"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
