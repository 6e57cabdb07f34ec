import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class ClockCanvas extends GameCanvas implements Runnable {

    public static Graphics g;

    private static int[] counter;

    private static Image[] icons;

    private static int screenHeight;

    private static int statusValue;

    private static int index;

    private static int modeValue;

    private static int optionValue;

    private static int extraValue;

    private static int fileCount;

    private static int dirCount;

    private static RecordStore recordStore;

    private static String currentPath;

    private static String selectedFile;

    private static String fileList;

    private static String dirList;

    private static int screenWidth;

    private static int keyPressed;

    private static int keyHeld;

    private static int lastSlashIndex;

    /**
     * pos is the selected entry, counted from 1 across the folders first and then the files.
     */
    private static int pos;

    /**
     * scrollOffset is the number of entries scrolled off above the first visible row.
     */
    private static int scrollOffset;

    private static int sh;

    private static int row;

    private static String userAgent;

    private static int upAction;

    private static int downAction;

    private static int leftAction;

    private static int rightAction;

    /* окно выбора файла: папки сверху, файлы под ними */
    private static void showFileBrowser() {
        boolean done = false;
        do {
            g.setColor(244, 244, 244);
            // The panel is 116 pixels wide and centred; the two 8-pixel bars below it form the
            // path header.
            g.fillRect(screenWidth / 2 - 57, 37, 116, 188);
            g.setColor(114, 114, 114);
            g.fillRect(screenWidth / 2 - 57, 37, 116, 8);
            g.setColor(0, 0, 0);
            g.fillRect(screenWidth / 2 - 57, 45, 116, 8);
            FontRenderer.setColor(255, 255, 255);
            // currentPath always starts with "/", and the leading slash is dropped only for
            // display.
            String shownPath = currentPath.substring(1, currentPath.length());
            FontRenderer.drawText(fitText("\u041f\u0443\u0442\u044c: " + shownPath, 109, 0), screenWidth / 2 - 56,
                    38);
            g.setColor(100, 100, 100);
            g.fillRect(0, screenHeight - 20, screenWidth, 10);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - 10, screenWidth, 10);
            FontRenderer.drawText("OK", 5, screenHeight - 18);
            FontRenderer.drawText("\u041d\u0430\u0437\u0430\u0434", screenWidth - 37, screenHeight - 18);
            // Rows count from 1 and are 15 pixels tall, so row 1 sits at y 54. The loop stops once
            // (row + 1) * 15 > 175, which shows at most 11 rows, or stops earlier when every entry
            // has been drawn.
            row = 0;
            do {
                row++;
                int rowY = 39 + row * 15;
                if (row == pos - scrollOffset) {
                    g.setColor(59, 151, 211);
                    g.fillRect(screenWidth / 2 - 57, rowY, 116, 15);
                }
                FontRenderer.setColor(0, 0, 0);
                // Entries 1 to dirCount are folders and the rest are files. With dirCount 3 and
                // scrollOffset 2, row 2 shows entry 4, which is file 1 of fileList.
                int fileIndex = row - dirCount + scrollOffset;
                if (row + scrollOffset <= dirCount) {
                    g.drawImage(icons[75], screenWidth / 2 - 56, rowY, 20);
                    FontRenderer.drawText(fitText(displayName(HttpRequest.listItem(dirList, row + scrollOffset)), 98, 0),
                            screenWidth / 2 - 40, rowY);
                } else {
                    g.drawImage(icons[76], screenWidth / 2 - 56, rowY, 20);
                    FontRenderer.drawText(fitText(displayName(HttpRequest.listItem(fileList, fileIndex)), 98, 0),
                            screenWidth / 2 - 40, rowY);
                }
            } while ((row + 1) * 15 <= 175 && row != dirCount + fileCount);
            if (keyPressed == 0) {
                FontRenderer.onIdle();
            }
            updateFrame();
            /* удержание клавиши: первый шаг сразу, затем повтор после 7 кадров */
            if (toGameAction(keyHeld) == upAction) {
                // pos is decremented only when the guard passes. The view scrolls up when the new
                // selection would sit above the first visible row.
                if (pos > 1 && (sh == 0 || sh > 7) && --pos - scrollOffset <= 0) {
                    scrollOffset--;
                }
                sh++;
            }
            if (toGameAction(keyHeld) == downAction) {
                // pos is incremented only when the guard passes. The view scrolls only when pos is
                // at least 11 and the selection has moved past the last drawn row.
                if (pos < fileCount + dirCount && (sh == 0 || sh > 7)
                        && (++pos + 1) * 15 > 175 && pos - scrollOffset > row) {
                    scrollOffset++;
                }
                sh++;
            }
            // Releasing the key resets the repeat delay, so the next press moves at once.
            if (keyHeld == 0) {
                sh = 0;
            }
            /* назад: переход в родительскую папку */
            if (keyPressed == -7 || toGameAction(keyPressed) == leftAction) {
                // Going back at the root closes the browser.
                if (currentPath.compareTo("/") == 0) {
                    done = true;
                }
                // The scan stops before the last character, so the path's own trailing slash is
                // skipped. For "/a/b/", lastSlashIndex is 2 and the parent is "/a/".
                index = 0;
                while (currentPath.length() - 2 >= index) {
                    if (HttpRequest.charCodeAt(currentPath, index) == 47) {
                        lastSlashIndex = index;
                    }
                    index++;
                }
                String parentPath = currentPath.substring(0, lastSlashIndex + 1);
                showStatus(currentPath = new String(parentPath), -1);
                reloadList();
            }
            // Game action 8 is Canvas.FIRE.
            if (toGameAction(keyPressed) == 8 || keyPressed == -6 || toGameAction(keyPressed) == rightAction) {
                // Folder names end in "/", so they are appended directly to currentPath to form
                // the new path.
                if (pos <= dirCount) {
                    if (HttpRequest.listItem(dirList, pos).compareTo("\u0417\u0430\u043a\u0440\u044b\u0442\u044c/") == 0) {
                        done = true;
                    }
                    // This is the same parent lookup as the back key, with row reused as the
                    // counter. row is set back to 0 at the start of the next frame.
                    if (HttpRequest.listItem(dirList, pos).compareTo(".../") == 0) {
                        row = 0;
                        while (currentPath.length() - 2 >= row) {
                            if (HttpRequest.charCodeAt(currentPath, row) == 47) {
                                lastSlashIndex = row;
                            }
                            row++;
                        }
                        String parentPath = currentPath.substring(0, lastSlashIndex + 1);
                        currentPath = new String(parentPath);
                    } else {
                        String basePath = currentPath;
                        String dirName = HttpRequest.listItem(dirList, pos);
                        String newPath = new StringBuffer().append(basePath).append(dirName).toString();
                        currentPath = new String(newPath);
                    }
                    showStatus(currentPath, -1);
                    reloadList();
                } else {
                    // Choosing a file ends the browser. Both lists are emptied only after the file
                    // has been opened.
                    done = true;
                    String basePath = currentPath;
                    String fileName = HttpRequest.listItem(fileList, pos - dirCount);
                    String filePath = new StringBuffer().append(basePath).append(fileName).toString();
                    selectedFile = new String(filePath);
                    openSelectedFile();
                    fileList = new String("");
                    dirList = new String("");
                    FontRenderer.reset();
                }
            }
        } while (!done && keyPressed != 35);
        cleanup();
        updateFrame();
    }

    /* GET-запрос к http://host, при ответе 200 возвращает тело */
    private static String fetchPage(String host) {
        String body = new String();
        HttpRequest request;
        // A non-zero result from open counts as a connection. Any other result returns the empty
        // string.
        if ((request = new HttpRequest()).open(new StringBuffer().append("http://").append(host).toString()) != 0) {
            showStatus(host, 0);
            String method = "GET";
            // Failures while setting the method or the user agent are ignored, and the request
            // goes ahead without them.
            try {
                request.connection.setRequestMethod(method);
            } catch (Exception e1) {}
            String agent = userAgent;
            String header = "User-agent";
            try {
                request.connection.setRequestProperty(header, agent);
            } catch (Exception e1) {}
            // Any status other than 200 leaves the result empty.
            if (request.responseCode() == 200) {
                String response = request.body();
                body = new String(response);
            }
        }
        return body;
    }

    /* возвращаем строку из первых 14 кодов вида %XX кодировки cp1251 */
    private static String decodeCp1251(String encoded) {
        // Text outside %XX groups is skipped. Scanning stops at the end of the input or after 14
        // groups, so any later groups are dropped.
        int charIndex = 0;
        int groupCount = 0;
        String[] codes = new String[14];
        // counter[0] is shared static state and serves here only as a loop index.
        counter[0] = 0;
        do {
            codes[counter[0]] = new String();
            counter[0]++;
        } while (counter[0] <= 13);
        do {
            String ch = String.valueOf((char) HttpRequest.charCodeAt(encoded, charIndex));
            if (new String(ch).compareTo("%") == 0) {
                groupCount++;
                // The two characters after '%' are kept exactly as written, so lowercase hex never
                // matches the table below.
                do {
                    charIndex++;
                    String digit = String.valueOf((char) HttpRequest.charCodeAt(encoded, charIndex));
                    String hexDigit = new String(digit);
                    String code = codes[groupCount - 1];
                    codes[groupCount - 1] = new StringBuffer().append(code).append(hexDigit).toString();
                } while (codes[groupCount - 1].length() != 2);
            }
        } while (++charIndex != encoded.length() && groupCount != 14);
        String n = new String("");
        // Only the codes C0 to FF, A8 and B8 produce letters, and every other code adds nothing.
        // "%C0%E0" gives U+0410 followed by U+0430.
        for (int k = 1; 14 >= k; k++) {
            if (codes[k - 1].compareTo("C0") == 0) { n = new String(n + "\u0410"); }
            if (codes[k - 1].compareTo("E0") == 0) { n = new String(n + "\u0430"); }
            if (codes[k - 1].compareTo("C1") == 0) { n = new String(n + "\u0411"); }
            if (codes[k - 1].compareTo("E1") == 0) { n = new String(n + "\u0431"); }
            if (codes[k - 1].compareTo("C2") == 0) { n = new String(n + "\u0412"); }
            if (codes[k - 1].compareTo("E2") == 0) { n = new String(n + "\u0432"); }
            if (codes[k - 1].compareTo("C3") == 0) { n = new String(n + "\u0413"); }
            if (codes[k - 1].compareTo("E3") == 0) { n = new String(n + "\u0433"); }
            if (codes[k - 1].compareTo("C4") == 0) { n = new String(n + "\u0414"); }
            if (codes[k - 1].compareTo("E4") == 0) { n = new String(n + "\u0434"); }
            if (codes[k - 1].compareTo("C5") == 0) { n = new String(n + "\u0415"); }
            if (codes[k - 1].compareTo("E5") == 0) { n = new String(n + "\u0435"); }
            if (codes[k - 1].compareTo("A8") == 0) { n = new String(n + "\u0401"); }
            if (codes[k - 1].compareTo("B8") == 0) { n = new String(n + "\u0451"); }
            if (codes[k - 1].compareTo("C6") == 0) { n = new String(n + "\u0416"); }
            if (codes[k - 1].compareTo("E6") == 0) { n = new String(n + "\u0436"); }
            if (codes[k - 1].compareTo("C7") == 0) { n = new String(n + "\u0417"); }
            if (codes[k - 1].compareTo("E7") == 0) { n = new String(n + "\u0437"); }
            if (codes[k - 1].compareTo("C8") == 0) { n = new String(n + "\u0418"); }
            if (codes[k - 1].compareTo("E8") == 0) { n = new String(n + "\u0438"); }
            if (codes[k - 1].compareTo("C9") == 0) { n = new String(n + "\u0419"); }
            if (codes[k - 1].compareTo("E9") == 0) { n = new String(n + "\u0439"); }
            if (codes[k - 1].compareTo("CA") == 0) { n = new String(n + "\u041a"); }
            if (codes[k - 1].compareTo("EA") == 0) { n = new String(n + "\u043a"); }
            if (codes[k - 1].compareTo("CB") == 0) { n = new String(n + "\u041b"); }
            if (codes[k - 1].compareTo("EB") == 0) { n = new String(n + "\u043b"); }
            if (codes[k - 1].compareTo("CC") == 0) { n = new String(n + "\u041c"); }
            if (codes[k - 1].compareTo("EC") == 0) { n = new String(n + "\u043c"); }
            if (codes[k - 1].compareTo("CD") == 0) { n = new String(n + "\u041d"); }
            if (codes[k - 1].compareTo("ED") == 0) { n = new String(n + "\u043d"); }
            if (codes[k - 1].compareTo("CE") == 0) { n = new String(n + "\u041e"); }
            if (codes[k - 1].compareTo("EE") == 0) { n = new String(n + "\u043e"); }
            if (codes[k - 1].compareTo("CF") == 0) { n = new String(n + "\u041f"); }
            if (codes[k - 1].compareTo("EF") == 0) { n = new String(n + "\u043f"); }
            if (codes[k - 1].compareTo("D0") == 0) { n = new String(n + "\u0420"); }
            if (codes[k - 1].compareTo("F0") == 0) { n = new String(n + "\u0440"); }
            if (codes[k - 1].compareTo("D1") == 0) { n = new String(n + "\u0421"); }
            if (codes[k - 1].compareTo("F1") == 0) { n = new String(n + "\u0441"); }
            if (codes[k - 1].compareTo("D2") == 0) { n = new String(n + "\u0422"); }
            if (codes[k - 1].compareTo("F2") == 0) { n = new String(n + "\u0442"); }
            if (codes[k - 1].compareTo("D3") == 0) { n = new String(n + "\u0423"); }
            if (codes[k - 1].compareTo("F3") == 0) { n = new String(n + "\u0443"); }
            if (codes[k - 1].compareTo("D4") == 0) { n = new String(n + "\u0424"); }
            if (codes[k - 1].compareTo("F4") == 0) { n = new String(n + "\u0444"); }
            if (codes[k - 1].compareTo("D5") == 0) { n = new String(n + "\u0425"); }
            if (codes[k - 1].compareTo("F5") == 0) { n = new String(n + "\u0445"); }
            if (codes[k - 1].compareTo("D6") == 0) { n = new String(n + "\u0426"); }
            if (codes[k - 1].compareTo("F6") == 0) { n = new String(n + "\u0446"); }
            if (codes[k - 1].compareTo("D7") == 0) { n = new String(n + "\u0427"); }
            if (codes[k - 1].compareTo("F7") == 0) { n = new String(n + "\u0447"); }
            if (codes[k - 1].compareTo("D8") == 0) { n = new String(n + "\u0428"); }
            if (codes[k - 1].compareTo("F8") == 0) { n = new String(n + "\u0448"); }
            if (codes[k - 1].compareTo("D9") == 0) { n = new String(n + "\u0429"); }
            if (codes[k - 1].compareTo("F9") == 0) { n = new String(n + "\u0449"); }
            if (codes[k - 1].compareTo("DA") == 0) { n = new String(n + "\u042a"); }
            if (codes[k - 1].compareTo("FA") == 0) { n = new String(n + "\u044a"); }
            if (codes[k - 1].compareTo("DB") == 0) { n = new String(n + "\u042b"); }
            if (codes[k - 1].compareTo("FB") == 0) { n = new String(n + "\u044b"); }
            if (codes[k - 1].compareTo("DC") == 0) { n = new String(n + "\u042c"); }
            if (codes[k - 1].compareTo("FC") == 0) { n = new String(n + "\u044c"); }
            if (codes[k - 1].compareTo("DD") == 0) { n = new String(n + "\u042d"); }
            if (codes[k - 1].compareTo("FD") == 0) { n = new String(n + "\u044d"); }
            if (codes[k - 1].compareTo("DE") == 0) { n = new String(n + "\u042e"); }
            if (codes[k - 1].compareTo("FE") == 0) { n = new String(n + "\u044e"); }
            if (codes[k - 1].compareTo("DF") == 0) { n = new String(n + "\u042f"); }
            if (codes[k - 1].compareTo("FF") == 0) { n = new String(n + "\u044f"); }
        }
        return new String(n);
    } /* decodeCp1251() */

    private static int compareNames(String first, String second) {
        return HttpRequest.toInt(compareText(first, second));
    }
}
