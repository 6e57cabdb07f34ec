import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * HTTP, record store and string helpers. Results use -1 for success and 0 for failure, or a
 * neutral fallback instead of an exception.
 */
public final class StringUtil
{
    public HttpConnection connection;
    private InputStream inputStream;
    
    public StringUtil() {
        this.connection = null;
        this.inputStream = null;
    }

// Connection methods
    
    public final int open(final String url) {
        try {
            // Returns -1 on success and 0 on any failure, and leaves connection closed and null
            // after a failure.
            this.connection = (HttpConnection)Connector.open(url);
            this.connection.openOutputStream().close();
            return -1;
        }
        catch (Exception ex) {
            close();
            this.connection = null;
            return 0;
        }
    }
    
    public final int fetchResponseCode() {
        try {
            // getResponseCode sends the request. Without a prior successful open, the resulting
            // exception makes this return -1.
            final int responseCode = this.connection.getResponseCode();
            this.inputStream = this.connection.openInputStream();
            return responseCode;
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public final String readBody() {
        final StringBuffer sb;
        int next;
        try {
            sb = new StringBuffer();
            // Each byte becomes one char with no charset decoding. Any error discards everything
            // read so far and returns "".
            while ((next = this.inputStream.read()) != -1) {
                sb.append((char)next);
            }
        }
        catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    // Closes the response stream and the connection; either may be missing.
    public final void close() {
        try {
            this.inputStream.close();
        }
        catch (Exception ex) {}
        try {
            this.connection.close();
        }
        catch (Exception ex) {}
    }
    
    public static RecordStore openRecordStore(final String name) {
        try {
            // Creates the store if it does not exist. Returns null on failure.
            return RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    // Numeric and string helpers

    public static int parseInt(final String text) {
        try {
            // Null or non-numeric input gives 0, which cannot be told apart from a real "0".
            return Integer.parseInt(text);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public static int charCodeAt(final String text, final int index) {
        try {
            // An index out of range or a null string gives 0 rather than throwing.
            return text.charAt(index);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public static InputStream getResourceStream(final String name) {
        try {
            // Returns null if FW.instance is not set yet.
            return FW.instance.getClass().getResourceAsStream(name);
        }
        catch (Exception ex) {
            return null;
        }
    }

    // Returns the field with the given 1-based index of a '|'-separated string, "" past the end
    public static String getField(final String text, final int index) {
        if (text.compareTo("") == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        int pos = 0;
        int field = 1;
        // Example: getField("a|bc|d", 2) gives "bc". The loop ends once the separator after the
        // wanted field is passed, or at the end of the string.
        do {
            final char ch = (char)charCodeAt(text, pos);
            if (ch == '|') {
                ++field;
            }
            else if (field == index) {
                sb.append(ch);
            }
            ++pos;
        } while (field <= index && pos < text.length());
        return sb.toString();
    }

    // Number of '|'-terminated items in a list such as "a/|b/|"
    public static int countFields(final String text) {
        int count = 0;
        for (int pos = 0; pos < text.length(); ++pos) {
            if (text.charAt(pos) == '|') {
                ++count;
            }
        }
        return count;
    }

    // The items of a '|'-separated list, each followed by '|', with empty items left out
    public static String formatList(final String text) {
        final StringBuffer sb = new StringBuffer();
        final int count = countFields(text + '|');
        for (int i = 1; i <= count; ++i) {
            final String item = getField(text, i);
            if (item.length() != 0) {
                sb.append(item).append('|');
            }
        }
        return sb.toString();
    }

    // Returns the given 1-based line of a text, "N/A" when that line is empty
    public static String getLine(final String text, final int line) {
        if (text.compareTo("") == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        int pos = 0;
        int currentLine = 1;
        // Example: getLine("ab\ncd\nef", 2) gives "cd". The newline itself is never copied.
        do {
            final int ch = charCodeAt(text, pos);
            if (ch == 10) {
                ++currentLine;
            }
            else if (currentLine == line) {
                sb.append((char)ch);
            }
            ++pos;
        } while (currentLine <= line && pos < text.length());
        if (sb.length() == 0) {
            return "N/A";
        }
        return sb.toString();
    }

    // Sum of all character codes, or 0 when the length does not match
    public static int sumChars(final String s, final int expectedLength) {
        int pos = 0;
        int sum = 0;
        final int length = s.length();
        // Example: sumChars("AB", 2) gives 65 + 66 = 131. With a length other than 2, the same
        // string gives 0.
        do {
            sum += charCodeAt(s, pos);
        } while (++pos != length);
        return (expectedLength == length) ? sum : 0;
    }

    // Parses only the decimal digits contained in the string
    public static int parseDigits(final String text) {
        final StringBuffer sb = new StringBuffer();
        final int length = text.length();
        int pos = 0;
        // Example: "a1b2" gives 12. Input with no digits gives 0 through parseInt.
        do {
            final int ch = charCodeAt(text, pos);
            if (ch >= 48 && ch <= 57) {
                sb.append((char)ch);
            }
        } while (++pos < length);
        return parseInt(sb.toString());
    }

}
