package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays sound effects.
 */
public final class SoundPlayer {
    /**
     * MIDI player for res/revmsg.mid.
     */
    private static Player messagePlayer;

    /**
     * MIDI player for res/buzz.mid.
     */
    private static Player buzzPlayer;

    /**
     * Global mute flag.
     */
    private static boolean muted = false;

    /**
     * Preloads sound resources when available.
     */
    static {
        // Any failure is swallowed and leaves later players null; playMessage checks for null
        // before starting.
        try {
            // The empty array only supplies a Class to load the resources with.
            byte[] empty = new byte[ 0 ];
            
            messagePlayer =
                    Manager.createPlayer(
                    empty.getClass().getResourceAsStream( "res/revmsg.mid" ),
                    "audio/midi" );
            
            // Prefetching at class load acquires the player's resources before the first start.
            messagePlayer.prefetch();

            buzzPlayer =
                    Manager.createPlayer(
                    empty.getClass().getResourceAsStream( "res/buzz.mid" ),
                    "audio/midi" );
            
            buzzPlayer.prefetch();
            
        } catch ( Exception e ) {
        }
    }
    
    /**
     * Sets the global mute flag.
     */
    public static void setMuted( boolean mute ) {
        if ( mute ) {
            muted = mute;
        } else {
            if ( muted ) {
                muted = false;
            }
        }
    }

    /**
     * Plays the message sound unless sound is off in the settings.
     */
    public static void playMessage() {
        try {
            // Sound is skipped while SettingsScreen.soundOff is set, and exceptions from
            // start are ignored.
            if ( !SettingsScreen.soundOff && messagePlayer != null ) {
                messagePlayer.start();
            }
        } catch ( Exception e ) {
        }
    }
}
