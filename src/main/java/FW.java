/*
 * Starts and stops the app around one ClockCanvas. The first startApp builds the canvas and gives
 * it an off-screen image and Graphics through ClockCanvas's static fields. It then shows the
 * canvas, registers this object for its commands and runs the canvas on a new thread. Later
 * startApp calls only repaint it. Commands are not acted on here: commandAction just records them.
 * pauseApp sets state to -1, startApp sets it back to 0, and destroyApp clears the shared statics
 * before exiting.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener
{
    private boolean started = false;
    private ClockCanvas canvas = null;
    public static FW instance = null;
    public static int state;
    private Display display;
    public static Displayable currentDisplayable = null;
    // The note editor's TextBox, and the last command given to it, which the canvas thread polls.
    public static TextBox textBox;
    public static Command pendingCommand;
    
    public void startApp() {
        state = 0;
        this.display = Display.getDisplay(this);
        // Set first, because ImageUtil, SoundPlayer and StringUtil load resources through
        // FW.instance.getClass().
        FW.instance = this;
        if (this.canvas == null) {            
            this.canvas = new ClockCanvas();
            ClockCanvas.instance = this.canvas;
            // The background image is sized to the canvas when the app first starts.
            // ClockCanvas.graphics draws into it, not onto the screen.
            ClockCanvas.backgroundImage = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
            ClockCanvas.graphics = ClockCanvas.backgroundImage.getGraphics();
            ClockCanvas.keyPressed = 0;
            new TextBox("", "", 2, TextField.ANY);
            new Alert("", "", null, AlertType.INFO);
            new List("", List.IMPLICIT);
            this.display.setCurrent(this.canvas);
            FW.currentDisplayable = this.canvas;
            try {
                this.canvas.setCommandListener(this);
            }
            catch (Exception ex) {}
            new Form("").setCommandListener(this);
        }
        else {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
        // Keeps a resume after pauseApp from starting a second thread on the same canvas.
        if (!this.started) {
            new Thread(this.canvas).start();
            this.started = true;
        }
    }
    
    public void pauseApp() {
        state = -1;
    }
    
    public void destroyApp(final boolean b) {
        this.canvas = null;
        ClockCanvas.backgroundImage = null;
        ClockCanvas.graphics = null;
        FW.currentDisplayable = null;
        FW.instance = null;
        this.notifyDestroyed();
    }
    
    public void commandAction(final Command command, final Displayable displayable) {
        // Only the latest command is kept; a second command given before the first is read
        // overwrites it.
        FW.pendingCommand = command;
    }
}
