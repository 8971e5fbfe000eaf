package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 1: the splash, then the licence alert for another phone, whose OK ends the MIDlet. */
public class StartTest {

    @Test
    public void licenceAlertEndsTheMidlet() throws Exception {
        Phone.start();
        assertSame(ChatController.alertScreen, ChatController.screen);
        assertEquals(6, ChatController.pendingAction);
        // paused and resumed by the phone: the loop runs at its full rate again
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MainCanvas.midlet);
        midlet.pauseApp();
        midlet.startApp();
        assertTrue(ChatController.connected);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(MainCanvas.midlet) == null);
    }
}
