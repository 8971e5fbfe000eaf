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
    private static Player revivePlayer;

    
    // --- Playback ---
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
        // Any failure is swallowed and leaves later players null; playRevive checks for null
        // before starting.
        try {
            // The empty array only supplies a Class to load the resources with.
            byte[] empty = new byte[ 0 ];
            
            revivePlayer =
                    Manager.createPlayer(
                    empty.getClass().getResourceAsStream( "res/revmsg.mid" ),
                    "audio/midi" );
            
            // Prefetching at class load acquires the player's resources before the first start.
            revivePlayer.prefetch();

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
     * Plays the revive sound unless the settings flag is set.
     */
    public static void playRevive() {
        try {
            // Sound is skipped while SettingsScreen.vibrationEnabled is set, and exceptions from
            // start are ignored.
            if ( !SettingsScreen.vibrationEnabled && revivePlayer != null ) {
                revivePlayer.start();
            }
        } catch ( Exception e ) {
        }
    }
}
