package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the settings screen's choices are kept in RMS and read back at the next start. */
public class SettingsTest {

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        Phone.behindLicence();
        assertEquals(5, SettingsScreen.volumeLevel);
        Phone.press(Phone.MENU, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the settings screen", () -> ChatController.screen == ChatController.settingsScreen);
        // volume up, mute on, auto Telex off, WIFI, next skin, then back saves
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE,
                Phone.DOWN, Phone.RIGHT, Phone.BACK);
        Phone.waitFor("the login form", () -> ChatController.screen == ChatController.loginScreen);

        SettingsScreen.volumeLevel = 0;
        SettingsScreen.soundOff = false;
        SettingsScreen.autoTelex = true;
        SettingsScreen.gprs = true;
        SettingsScreen.colorIndex = 0;
        new SettingsScreen(null, ChatController.normalFont);
        assertEquals(6, SettingsScreen.volumeLevel);
        assertTrue(SettingsScreen.soundOff);
        assertFalse(SettingsScreen.autoTelex);
        assertFalse(SettingsScreen.gprs);
        assertEquals(1, SettingsScreen.colorIndex);
    }
}
