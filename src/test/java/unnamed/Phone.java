package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs ViChat in MicroEmulator's headless phone inside the test JVM and presses its keys.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, MENU = -7, CLEAR = -8;

    /** Starts the MIDlet and waits until the splash has built every screen. */
    public static void start() throws Exception {
        Thread midlet = new Thread() {
            public void run() {
                Headless.main(new String[] { "--appclassloader", "system", "vnym.ViChat" });
            }
        };
        midlet.setDaemon(true);
        midlet.start();
        waitFor("splash done", () -> ChatController.settingsScreen != null);
        Thread.sleep(500);
    }

    /** Runs the stand-in for Yahoo's servers on their own ports, in this JVM. */
    public static ystub.YahooStub stub() throws Exception {
        return new ystub.YahooStub("stubs/accounts.txt").start(5050, 80);
    }

    /** Behind the licence alert, logs in with the login form's keys and waits for the contact list. */
    public static void login(String id, String password) throws Exception {
        submit(id, password);
        waitFor("the contact list", () -> ChatController.screen == ChatController.contactListScreen
                && ChatController.contactListScreen != null && ChatController.contactListScreen.entries.size() > 0);
    }

    /** Behind the licence alert, fills in the login form and presses its OK. */
    public static void submit(String id, String password) throws Exception {
        behindLicence();
        fillIn(id, password);
        press(DOWN, DOWN, DOWN, FIRE);
    }

    /** Types id and password in the login form; the password field keeps the focus. */
    public static void fillIn(String id, String password) throws Exception {
        type(id);
        press(DOWN);
        type(password);
    }

    /** What every job but the start does: go on from behind the licence alert. */
    public static void behindLicence() throws Exception {
        start();
        ChatController.screen = ChatController.loginScreen;
        ChatController.pendingAction = 0;
    }

    /** Presses each key and returns once the canvas's loop has read it from its queue. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            queue(key);
            Thread.sleep(150);
        }
    }

    /** Puts the keys in the canvas's queue at once and returns once its loop has read them all. */
    private static void queue(int... keys) throws Exception {
        MainCanvas canvas = (MainCanvas) Display.getDisplay(MainCanvas.midlet).getCurrent();
        for (int key : keys) {
            canvas.keyPressed(key);
        }
        waitFor("the keys to be read", () -> ((Integer) field(canvas, "count")).intValue() == 0);
    }

    /**
     * Multi-tap: each letter's taps queued at once, so the loop reads them within its commit
     * delay; two letters on one key wait apart.
     */
    public static void type(String text) throws Exception {
        String[] keys = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
        int last = -1;
        for (char c : text.toCharArray()) {
            for (int k = 0; k < keys.length; k++) {
                int taps = keys[k].indexOf(c);
                if (taps >= 0) {
                    if (k == last) {
                        Thread.sleep(700);
                    }
                    int[] tap = new int[taps + 1];
                    java.util.Arrays.fill(tap, '0' + k);
                    queue(tap);
                    last = k;
                }
            }
        }
        Thread.sleep(1000);
    }

    /** Opens the current screen's menu and picks its row at index. */
    public static void menu(int index) throws Exception {
        press(MENU);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits for the alert box and gives its text. */
    public static String alert() throws Exception {
        waitFor("an alert", () -> ChatController.screen == ChatController.alertScreen);
        return (String) field(ChatController.alertScreen, "text");
    }

    /** A private field of one of the program's objects, as its screen holds it. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
