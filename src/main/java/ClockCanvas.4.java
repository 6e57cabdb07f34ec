import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class ClockCanvas extends GameCanvas implements Runnable {

    public static ClockCanvas instance;
    public static Graphics graphics;
    public static int frameTick;
    private static int screenHeight;
    private static int[] values;
    private static Image[] images;
    private static int cursor;
    private static int hour;
    private static int cache;
    private static int hourIndex;
    private static int codeValue;
    private static String[] itemNames;
    private static RecordStore recordStore;
    private static int layoutMode;
    private static int height;
    private static int screenWidth;
    private static int keyCode;
    private static int heldKeyPrev;
    private static int exitCode;
    private static String editText;
    private static int optionIndex;
    private static int[] offsets;
    private static int shift;
    private static int[] cellFlags;
    private static int adjustValue;
    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;

    /**
     * Runs a modal settings dialog for one clock page and returns only after the user confirms the
     * last row. Page 0 skips the dialog but still saves and consumes the key. Rows 1 and 2 sit at
     * y 148 and 168, and the last row is always the save button at y 201.
     */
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
            if (page != 0) {
                graphics.drawImage(GraphicsUtil.loadImage("/gadsetting.png"), screenWidth / 2 - 75, 20, 20);
                int selected = 1;
                layoutMode = 0;
                exitCode = -1;
                // Values are snapshotted before editing so that, after the loop, loadSource is
                // called only for a value that actually changed.
                savedValues[0] = codeValue;
                savedValues[1] = offsets[23];
                int labelX = screenWidth / 2 - 54;
                int fieldX;
                int valueX = (fieldX = screenWidth / 2 + 3) + 2;
                int toggleX = screenWidth / 2 + 40;
                // One pass is one frame. The loop ends only when layoutMode is set to -1, either
                // by confirming on the last row or by confirming on a page with no settings.
                do {
                    // The key is consumed at the start of every frame, so keyCode is a one-shot
                    // press while heldKeyPrev still reports a held key.
                    consumeKey();
                    height = 110 - cellFlags[page] / 2;
                    graphics.setColor(100, 100, 100);
                    graphics.fillRect(screenWidth / 2 - 57, 37, 116, 16);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(screenWidth / 2 - 57, 53, 116, 16);
                    graphics.setColor(244, 244, 244);
                    graphics.fillRect(screenWidth / 2 - 57, 69, 115, 129);
                    graphics.drawImage(images[65], screenWidth / 2 - 36, 75, 20);
                    GraphicsUtil.setColor(255, 255, 255);
                    drawScreen(page, screenWidth / 2 + 32, 110 - cellFlags[page] / 2);
                    GraphicsUtil.setColor(0, 0, 0);
                    // Pages 1 to 6 each own a pair of slots: offset at 2*page-1 and format flag at
                    // 2*page. For example, page 1 uses offsets[1] and offsets[2], and page 6 uses
                    // offsets[11] and offsets[12].
                    if (page < 7) {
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
                            // Value changes are gated on updateBlink, so a held key steps the
                            // value only on the frames where it returns nonzero.
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[(page << 1) - 1] = offsets[(page << 1) - 1] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[(page << 1) - 1] = offsets[(page << 1) - 1] + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[page << 1] = offsets[page << 1] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[page << 1] = offsets[page << 1] + 1;
                            }
                        }
                        String formatLabel = offsets[page << 1] == 0 ? new String("24 \u0447") : new String("12 \u0447");
                        // The offset is passed through clampHour every frame, whether or not it
                        // was edited.
                        offsets[(page << 1) - 1] = ClockCanvas.clampHour(offsets[(page << 1) - 1]);
                        // The format flag holds only 0 or 1 and wraps both ways. Stepping right
                        // from 1 gives 0, and stepping left from 0 gives 1.
                        if (offsets[page << 1] > 1) {
                            offsets[page << 1] = 0;
                        }
                        if (offsets[page << 1] < 0) {
                            offsets[page << 1] = 1;
                        }
                        GraphicsUtil.drawText("\u0421\u0434\u0432\u0438\u0433", labelX, 150);
                        GraphicsUtil.drawText("\u0424\u043e\u0440\u043c\u0430\u0442", labelX, 170);
                        GraphicsUtil.drawText(new StringBuffer().append("").append('+').append(offsets[(page << 1) - 1]).toString(), valueX, 150);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(formatLabel).toString(), valueX, 170);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[13] = offsets[13] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[13] = offsets[13] + 1;
                            }
                        }
                        GraphicsUtil.drawText("\u043e\u0431\u043d\u043e\u0432.", labelX, 150);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[13]).toString(), valueX, 150);
                    }
                    if (page == 11 | page == 12) {
                        hasSettings = -1;
                        itemCount = 2;
                        if (selected > 2) {
                            selected = 1;
                        }
                        if (selected <= 0) {
                            selected = 2;
                        }
                        // Confirming on the text row swaps the display to a TextBox with a
                        // 125-character limit and blocks this loop until the user leaves it.
                        if (selected == 1 && mapKeyCode(keyCode) == 8) {
                            FW.textBox = new TextBox("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442", editText, 125, 0);
                            Display.getDisplay(FW.midlet).setCurrent(FW.textBox);
                            FW.currentDisplayable = FW.textBox;
                            FW.currentDisplayable.setCommandListener(FW.midlet);
                            Command okCommand = new Command("\u041e\u041a", 4, 1);
                            Command backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 2, 1);
                            FW.currentDisplayable.addCommand(okCommand);
                            FW.currentDisplayable.addCommand(backCommand);
                            Command received;
                            // wait for a command while the text box holds some text
                            do {
                                // The loop polls every 100 ms and clears FW.pendingCommand after
                                // each read. It exits only when a command arrives while the box
                                // holds text; a command received while the box is empty is
                                // dropped.
                                Thread.sleep(100L);
                                received = FW.pendingCommand;
                                FW.pendingCommand = null;
                            } while (received == null | FW.textBox.getString().compareTo("") == 0);
                            // Control returns to this canvas whichever command ended the wait.
                            Display.getDisplay(FW.midlet).setCurrent(instance);
                            FW.currentDisplayable = instance;
                            // Commands are compared by identity. Only the OK command created above
                            // replaces editText, and any other command keeps the old text.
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
                        // The text is clipped to 75 pixels so it fits inside the 76-pixel field
                        // drawn above.
                        GraphicsUtil.drawText(ClockCanvas.clipText(editText, 75, 0), screenWidth / 2 - 22, 150);
                        GraphicsUtil.drawText("\u0422\u0435\u043a\u0441\u0442", labelX, 150);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[14] = offsets[14] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[14] = offsets[14] + 1;
                            }
                        }
                        if (selected == 2) {
                            if (offsets[18] == 0) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (offsets[18] == 0) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        // The toggle flips only on a fresh confirm press (keyCode), not on a held
                        // key, so holding the key does not make it flicker.
                        if (selected == 2 && mapKeyCode(keyCode) == 8) {
                            if (offsets[18] == 0) {
                                offsets[18] = 1;
                            } else {
                                offsets[18] = 0;
                            }
                        }
                        GraphicsUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                        GraphicsUtil.drawText("\u0421\u043a\u0440\u044b\u0442\u044c", labelX, 170);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[14]).toString(), valueX, 150);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[20] = offsets[20] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[20] = offsets[20] + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] + 1;
                            }
                        }
                        // offsets[20] is used as a 1-based index into itemNames. The clamped value
                        // must stay between 1 and itemNames.length, or the lookup below fails.
                        offsets[20] = ClockCanvas.clamp(offsets[20], hourIndex, -1);
                        optionIndex = offsets[20];
                        GraphicsUtil.drawText(itemNames[optionIndex - 1], valueX, 150);
                        GraphicsUtil.drawText("\u0414\u0438\u0441\u043a", labelX, 150);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[21]).toString(), valueX, 170);
                        GraphicsUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 170);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] + 1;
                            }
                        }
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[21]).toString(), valueX, 150);
                        GraphicsUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                adjustValue = adjustValue - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                adjustValue = adjustValue + 1;
                            }
                        }
                        GraphicsUtil.drawText(new StringBuffer().append("").append(adjustValue).toString(), valueX, 150);
                        GraphicsUtil.drawText("\u041e\u0431\u043d\u043e\u0432.", labelX, 150);
                    }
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
                            // pressCount is declared outside the loop, so it counts steps across
                            // frames and is reset only when no key is held.
                            if (heldKeyPrev == 0) {
                                pressCount = 0;
                            }
                            // after ten repeats of a held key the step grows to 100
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                if (++pressCount < 10) {
                                    codeValue = codeValue - 1;
                                } else {
                                    codeValue = codeValue - 100;
                                }
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                if (++pressCount < 10) {
                                    codeValue = codeValue + 1;
                                } else {
                                    codeValue = codeValue + 100;
                                }
                            }
                        }
                        if (selected == 2) {
                            if (offsets[22] == 1) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (offsets[22] == 1) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        if (selected == 2 && mapKeyCode(keyCode) == 8) {
                            if (offsets[22] == 0) {
                                offsets[22] = 1;
                            } else {
                                offsets[22] = 0;
                            }
                        }
                        GraphicsUtil.drawText("\u0420\u0430\u0441\u0448\u0438\u0440.", labelX, 170);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(codeValue).toString(), valueX, 150);
                        GraphicsUtil.drawText("\u041a\u043e\u0434 \u0433\u043e\u0440.", labelX, 150);
                        // The code value wraps within 1 to 99999. For example, 99999 plus 1
                        // becomes 1, and 1 minus 1 becomes 99999.
                        if (codeValue <= 0) {
                            codeValue = 99999;
                        }
                        if (codeValue > 99999) {
                            codeValue = 1;
                        }
                    }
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
                            // As on page 27, a held key steps by 1 for the first nine steps and by
                            // 100 from the tenth step on; releasing the key resets the count.
                            if (heldKeyPrev == 0) {
                                pressCount = 0;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                if (++pressCount < 10) {
                                    offsets[23] = offsets[23] - 1;
                                } else {
                                    offsets[23] = offsets[23] - 100;
                                }
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                if (++pressCount < 10) {
                                    offsets[23] = offsets[23] + 1;
                                } else {
                                    offsets[23] = offsets[23] + 100;
                                }
                            }
                        }
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[23]).toString(), valueX, 150);
                        GraphicsUtil.drawText("\u041a\u043e\u0434 \u0433\u043e\u0440.", labelX, 150);
                        // This value wraps within 2050 to 99990. For example, stepping left from
                        // 2050 gives 99990, and stepping right from 99990 gives 2050.
                        if (offsets[23] < 2050) {
                            offsets[23] = 99990;
                        }
                        if (offsets[23] > 99990) {
                            offsets[23] = 2050;
                        }
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                adjustValue = adjustValue - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                adjustValue = adjustValue + 1;
                            }
                        }
                        if (selected == 2) {
                            graphics.drawImage(images[45], fieldX, 168, 20);
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[21] = offsets[21] + 1;
                            }
                        }
                        GraphicsUtil.drawText(new StringBuffer().append("").append(adjustValue).toString(), valueX, 150);
                        GraphicsUtil.drawText(new StringBuffer().append("").append(offsets[21]).toString(), valueX, 170);
                        GraphicsUtil.drawText("\u041e\u0431\u043d.ram", labelX, 150);
                        GraphicsUtil.drawText("\u041e\u0431\u043d.hdd", labelX, 170);
                    }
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
                            if (mapKeyCode(heldKeyPrev) == keyLeft && updateBlink(0) != 0) {
                                offsets[19] = offsets[19] - 1;
                            }
                            if (mapKeyCode(heldKeyPrev) == keyRight && updateBlink(0) != 0) {
                                offsets[19] = offsets[19] + 1;
                            }
                        }
                        // Minutes wrap within 0 to 59 and carry into the hour in offsets[15]. For
                        // example, 10:59 plus one minute gives 11:00, and 10:00 minus one gives
                        // 09:59. The hour is brought back into range by clampHour further down the
                        // same frame.
                        if (offsets[19] < 0) {
                            offsets[19] = 59;
                            offsets[15]--;
                        }
                        if (offsets[19] >= 60) {
                            offsets[19] = 0;
                            offsets[15]++;
                        }
                        if (selected == 2) {
                            if (offsets[16] == 1) {
                                graphics.drawImage(images[39], toggleX, 173, 20);
                            } else {
                                graphics.drawImage(images[40], toggleX, 173, 20);
                            }
                        } else if (offsets[16] == 1) {
                            graphics.drawImage(images[41], toggleX, 173, 20);
                        } else {
                            graphics.drawImage(images[42], toggleX, 173, 20);
                        }
                        if (selected == 2 && mapKeyCode(keyCode) == 8) {
                            if (offsets[16] == 0) {
                                offsets[16] = 1;
                            } else {
                                offsets[16] = 0;
                            }
                        }
                        GraphicsUtil.drawText("\u0412\u0440\u0435\u043c\u044f", labelX, 150);
                        GraphicsUtil.drawText("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c", labelX, 170);
                        // The four branches cover every combination of one-digit and two-digit
                        // hour and minute, so exactly one of them draws. Each part is padded to
                        // two digits; for example, hour 7 and minute 5 show as 07:05.
                        if (offsets[15] > 9 && offsets[19] > 9) {
                            GraphicsUtil.drawText(new StringBuffer().append(new StringBuffer().append("").append(offsets[15]).toString()).append(':').append(offsets[19]).toString(), valueX, 150);
                        }
                        if (offsets[15] < 10 && offsets[19] > 9) {
                            GraphicsUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append('0').append(offsets[15]).toString()).append(':').toString()).append(offsets[19]).toString(), valueX, 150);
                        }
                        if (offsets[15] > 9 && offsets[19] < 10) {
                            GraphicsUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append(offsets[15]).toString()).append(":").toString()).append('0').append(offsets[19]).toString(), valueX, 150);
                        }
                        if (offsets[15] < 10 && offsets[19] < 10) {
                            GraphicsUtil.drawText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append('0').append(offsets[15]).toString()).append(":").toString()).append('0').append(offsets[19]).toString(), valueX, 150);
                        }
                    }
                    // No page branch matched, so only the save row is shown and a confirm press
                    // closes the dialog.
                    if (hasSettings == 0) {
                        itemCount = 1;
                        selected = 1;
                        if (mapKeyCode(keyCode) == 8) {
                            layoutMode = -1;
                        }
                        GraphicsUtil.drawText("\u041d\u0435\u0442 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a", labelX, 150);
                    }
                    GraphicsUtil.setColor(255, 255, 255);
                    // The caption is centred by subtracting half its measured width from the
                    // screen centre.
                    GraphicsUtil.drawText(ClockCanvas.getCaption(page), screenWidth / 2 - GraphicsUtil.textWidth(ClockCanvas.getCaption(page)) / 2, 44);
                    GraphicsUtil.setColor(0, 0, 0);
                    // Confirming on the last row ends the loop. Every page puts the save button
                    // last, so itemCount is also the save row's number.
                    if (selected == itemCount && mapKeyCode(keyCode) == 8) {
                        layoutMode = -1;
                    }
                    if (selected == itemCount) {
                        graphics.drawImage(images[43], screenWidth / 2 - 36, 201, 20);
                    } else {
                        graphics.drawImage(images[44], screenWidth / 2 - 36, 201, 20);
                    }
                    // These clamps run on every frame for every page, including pages that never
                    // edit these slots.
                    adjustValue = ClockCanvas.clamp(adjustValue, 60, -1);
                    offsets[15] = ClockCanvas.clampHour(offsets[15]);
                    offsets[21] = ClockCanvas.clamp(offsets[21], 60, -1);
                    offsets[13] = ClockCanvas.clamp(offsets[13], 60, -1);
                    offsets[14] = ClockCanvas.clamp(offsets[14], 60, -1);
                    offsets[17] = ClockCanvas.clamp(offsets[17], 60, -1);
                    // Up and down change the row only after this frame's page block has wrapped
                    // selected. The new value is wrapped back into 1 to itemCount at the start of
                    // the next frame.
                    if (mapKeyCode(heldKeyPrev) == keyUp && updateBlink(-1) != 0) {
                        --selected;
                    }
                    if (mapKeyCode(heldKeyPrev) == keyDown && updateBlink(-1) != 0) {
                        ++selected;
                    }
                    // shift is reset whenever no key is held.
                    if (heldKeyPrev == 0) {
                        shift = 0;
                    }
                    GraphicsUtil.drawText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", screenWidth / 2 - 28, 204);
                    // The frame is flushed only when no key press is pending.
                    if (keyCode == 0) {
                        GraphicsUtil.flush();
                    }
                } while (layoutMode == 0);
                if (savedValues[0] != codeValue) {
                    ClockCanvas.loadSource(1);
                }
                if (savedValues[1] != offsets[23]) {
                    ClockCanvas.loadSource(2);
                }
            }
            // Saving runs on every exit, including page 0 and dialogs where nothing was changed.
            ClockCanvas.saveData();
            ClockCanvas.consumeKey();
            return;
        } catch (Throwable throwable) {
            // Thread.sleep above throws a checked exception, so every failure is caught here and
            // passed to rethrow. The throw statement ends the method on this path.
            throw ClockCanvas.rethrow(throwable);
        }
    }
}
