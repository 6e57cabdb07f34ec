/*
 * Asserts what Host.behindCheck recorded: the integrity check failed, a white message box showed
 * over the grey start screen, and a key press saved the settings and ended the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startStopsAtTheIntegrityCheckAndAKeySavesAndEnds() throws Exception {
        Host.behindCheck();
        assertEquals("the check failed", 0, Host.verifiedAtCheck);
        assertEquals("the message box is up", 0xFFFFFF, Host.messageBoxPixel);
        assertEquals("the grey start screen", 0xA6A6A6, Host.screenPixel);
        assertTrue(Host.endedByKey);
        assertTrue("settings saved into desdata", Host.savedOnKey);
    }
}
