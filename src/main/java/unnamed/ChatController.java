/*
 * Routes the application's drawing, key presses and timer ticks to the screen held in the static
 * screen field. It also turns screen events and chat-session callbacks into screen changes and
 * protocol calls. SplashScreen builds the fonts, login screen, home screen and alert box first;
 * login then creates the ChatSession and the per-session contact list, chat window and alert box.
 * handleEvent tells screens apart by object identity and event code, and pendingAction records
 * what answering the shared alert box should do. idleTime and inactivityTimer advance in setScroll
 * and are off while negative.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import vnym.ViChat;

public final class ChatController implements Drawable, ActionListener, TypedListener, MenuListener {

    /**
     * The screen that receives every draw, setScroll and handleKey call; assigning it is how this
     * class switches views.
     */
    public static Drawable screen;
    public static ChatWindow chatScreen;
    public static LoginForm loginScreen;
    public static BitmapFont normalFont;
    public static BitmapFont smallFont;
    public static BitmapFont selectedFont;
    private static ChatSession connection;
    public static HomeScreen homeScreen;
    private static StatusForm statusScreen;
    private static TextInputPanel addContactScreen;
    public static ItemMenu contactListScreen;
    public static VocabularyListScreen dictionaryScreen;
    public static SerialScreen credentials;
    public static SettingsScreen settingsScreen;
    public static boolean connected;
    /**
     * Milliseconds since login while non-negative; -1 turns the home-screen timeout off.
     */
    private int idleTime = -1;
    /**
     * Static, so conference names keep counting up across logins within one run.
     */
    private static int chatIdCounter;
    public static MessageBox alertScreen;    
    /**
     * Read when alertScreen reports back: 1 conference invite, 3 back to login, 4 delete
     * confirmation, 6 exit; other values such as 5 and 7 are only reset to 0.
     */
    public static int pendingAction;
    /**
     * The first Graphics passed to draw, kept so login can repaint outside a paint call.
     */
    private Graphics screenGraphics;
    /**
     * Conference name kept between showing an invite or starting a room and handling what follows.
     */
    private String pendingText;
    public static ViChat midlet;
    public MainCanvas canvas;   
    public static BitmapFont whiteFont;  
    public static ScrollableTextScreen avatarLoader;

    private static final String[] servers = {
        "scs.msg.yahoo.com"
    };
    /**
     * Milliseconds since the last keep-alive while non-negative; showContactList starts it at 0,
     * and logout or a network error sets it to -1.
     */
    private int inactivityTimer = -1;
    private Random random = new Random(System.currentTimeMillis());

    public static void closeConnection() {
        try {
            // Only the static transport of ChatSession is closed, and any exception is ignored so
            // the exit path can continue.
            if (connection != null) {
                ChatSession.transport.close();
            }
        } catch (Exception ex) {
        }
    }
    
    public ChatController(ViChat midlet) {
        ChatController.midlet = midlet;
        // pendingAction and chatIdCounter are static, so each new controller starts them again
        // from 0.
        pendingAction = 0;
        chatIdCounter = 0;
    }

    private void login(String username, String password, boolean invisible) {
        // The current screen is drawn and flushed before connect below; this uses screenGraphics,
        // which draw sets on its first call.
        draw(screenGraphics);
        canvas.flushGraphics();
        screen = homeScreen;
        // Starts the 180 s home-screen timeout that setScroll checks.
        idleTime = 0;

        connection = new ChatSession(this);
        AccountInfo authInfo = new AccountInfo();
        authInfo.username = username;
        authInfo.password = password;
        authInfo.version = "8.1.0.239";
        authInfo.invisible = invisible;
        
        ServerInfo serverRecord = new ServerInfo();
        // With one server, random.nextInt() % 1 is 0 for every int, negative ones included, so the
        // host is always servers[0].
        serverRecord.host = servers[random.nextInt() % servers.length];
        serverRecord.port = 5050;
        serverRecord.type = 15;
        
        // This local shadows the static connected field, which this method leaves unchanged.
        boolean connected = connection.connect(authInfo, serverRecord);
        if (connected) {
            // The per-session screens are built only after a successful connect; on failure they
            // keep their earlier values.
            contactListScreen = new ItemMenu(null, normalFont, this);
            chatScreen = new ChatWindow(null, normalFont, this);
            chatScreen.userName = username;
            chatScreen.setTelex(SettingsScreen.autoTelex);
            alertScreen = new MessageBox(null, this, normalFont);
        }
    }

    public final void showContactList() {
        try {
            loadContacts();
            // Reached only if loadContacts did not throw, so a failed load leaves the keep-alive
            // timer as it was.
            inactivityTimer = 0;
        } catch (Exception ex) {
        }
        contactListScreen.selectCategory(-1);
        screen = contactListScreen;
    }

    private static void loadContacts() {
        // Space for all roster contacts is reserved first, then entries are added in roster order.
        contactListScreen.reserveEntries(connection.roster.contacts.size());
        for (int i = 0; i < connection.roster.contacts.size(); i++) {
            Profile contact = (Profile)connection.roster.contacts.elementAt(i);
            contactListScreen.addEntry(contact.name, contact.nickname, contact.group, contact.level, contact.awayMessage);
        }
    }

    public final void updateContact(Profile contact) {
        try {
            // Exceptions are dropped, including the NullPointerException raised while
            // contactListScreen is still null before a successful login.
            contactListScreen.updateEntry(contact.name, contact.level, contact.awayMessage);
        } catch (Exception ex) {
        }
    }

    // Removes ESC ... 'm' colour sequences and <font ...> / </font> tags from incoming text.
    private static String stripMarkup(String text) {
        // Example: "ESC[31mhi<font size=2>yo</font>" becomes "hiyo"; an unterminated sequence or
        // tag drops the rest of the text.
        int length = text.length();
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < length; i++) {
            char currentChar;
            if ((currentChar = text.charAt(i)) == 27) {
                // The loop below stops on 'm', and the for loop's increment then skips that 'm' as
                // well, so the whole sequence disappears.
                i++;
                while (i < length && text.charAt(i) != 'm') {
                    i++;
                }
            } else if (currentChar == '<' && i + 1 < length && text.startsWith("font", i + 1)) {
                // Stops on '>', which the increment then skips; a '<' not followed by "font" or
                // "/font" is kept as ordinary text.
                i++;
                while (i < length && text.charAt(i) != '>') {
                    i++;
                }
            } else if (currentChar == '<' && i + 1 < length && text.charAt(i + 1) == '/' && i + 2 < length && text.startsWith("font", i + 2)) {
                i++;
                while (i < length && text.charAt(i) != '>') {
                    i++;
                }
            } else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    public final void onMessage(String message, String sender, String text) {
        System.out.println(new StringBuffer().append(message).append(": ").append(text).toString());
        // Only the text is cleaned; message and sender pass through unchanged.
        chatScreen.receiveMessage(message, sender, stripMarkup(text));
        contactListScreen.refreshBookmarks();
    }

    public final void draw(Graphics graphic) {
        if (screenGraphics == null) {
            // Only the first Graphics is kept, for later use by login.
            screenGraphics = graphic;
        }
        // The clip is reset to the full screen on each call, because screens such as TextBar
        // narrow it while painting.
        graphic.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        try {
            // Exceptions from the screen are printed and not passed on to the caller.
            screen.draw(graphic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setScroll(int scroll) {
        screen.setScroll(scroll);
        // The argument is added as elapsed milliseconds, matching the 180000 and 30000 limits
        // below.
        if (idleTime >= 0) {
            idleTime += scroll;
        }
        // After 180 s on the home screen without a result, go back to the login screen.
        if (screen == homeScreen) {
            // idleTime keeps counting on other screens but only times out while homeScreen is
            // shown; afterwards it stays at -1 until the next login.
            if (idleTime >= 180000) {
                idleTime = -1;
                screen = loginScreen;
            }
        }
        if (inactivityTimer >= 0) {
            inactivityTimer += scroll;
        }
        // Keep the session alive every 30 s.
        if (inactivityTimer > 30000 && connection != null) {
            connection.sendKeepAlive();
            inactivityTimer = 0;
        }
    }

    public final void handleKey(char key) {
        try {
            if (screen == homeScreen && key == 'a') {
                SoundPlayer.setMuted(false);
                // In MIDP, setCurrent(null) asks the device to move the application to the
                // background; the key is still passed to the screen afterwards.
                Display.getDisplay(midlet.getMidlet()).setCurrent(null);
            }
            screen.handleKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on which screen sent the event, compared by identity, and then on its code; 256
     * triggers login, status send, conference leave and contact add, and 257 is the positive
     * answer from alertScreen.
     */
    public final void handleEvent(Object source, int event) {
        if (source == loginScreen) {
            if (event == 256) {
                login(loginScreen.userName, loginScreen.userPassword, loginScreen.hideNick);
            } else if (event == -10) {
                SoundPlayer.setMuted(false);
                closeConnection();
                // Clearing MainCanvas.running is how this branch ends the application, with no
                // confirmation alert.
                MainCanvas.running = false;
                System.out.println("Exit midlet");
            }
        } else if (source == contactListScreen) {
            if (event == 0) {
                if (statusScreen == null) {
                    statusScreen = new StatusForm(null, normalFont, this);
                }
                if (loginScreen.hideNick) {
                    // Index 6 of UiConstants.statusNames is "Invisible", matching a login with the
                    // hidden-nick option, and 0 is "Available".
                    statusScreen.choice = 6;
                } else {
                    statusScreen.choice = 0;
                }
                screen = statusScreen;
            } else if (event == 1) {
                if (addContactScreen == null) {
                    addContactScreen = new TextInputPanel(null, this, normalFont);
                }
                addContactScreen.clear();
                // Stays read-only while the add-contact form is open, until that form reports
                // back.
                contactListScreen.readOnly = true;
                screen = addContactScreen;
            } else if (event == 5) {
            } else if (event == 2) {
                alertScreen.show(UiConstants.confirmDeleteText, this, 120, 0, 0);
                // The deletion runs only when alertScreen later reports 257 with this value still
                // set.
                pendingAction = 4;
            } else if (event == 3) {
                connection.disconnect();
                // Stops keep-alives until showContactList restarts the timer at 0.
                inactivityTimer = -1;
                screen = loginScreen;
            } else if (event == -100) {
                connection.disconnect();
                SoundPlayer.setMuted(false);
                closeConnection();
                MainCanvas.running = false;
            }
        } else if (source == statusScreen) {
            screen = contactListScreen;
            if (event == 256) {
                // The chosen status index is narrowed to a byte for the protocol call.
                connection.sendStatus(statusScreen.getText(), (byte) statusScreen.getChoiceValue());
            }
        } else if (source == chatScreen) {
            // Any event from the chat screen returns to the contact list; only 256 in a conference
            // also leaves the room.
            if (chatScreen.current.conference) {
                if (event == 256) {
                    connection.leaveConference(loginScreen.userName, chatScreen.current.name);
                }
            }
            contactListScreen.refreshBookmarks();
            screen = contactListScreen;
        } else if (source == addContactScreen) {
            if (event == 256) {
                // The entry is added on screen before the server request is sent, so it appears at
                // once; onRejected removes it again if refused.
                contactListScreen.addEntry(addContactScreen.getText(), addContactScreen.getText(), addContactScreen.text2, 1515563606, "");
                connection.sendContactAdd(loginScreen.userName, addContactScreen.getText(), addContactScreen.text2);
            }
            contactListScreen.readOnly = false;
            screen = contactListScreen;
        } else if (source == alertScreen) {
            if (pendingAction == 1) {
                if (event == 257) {
                    // Accepting joins the room named in pendingText and opens it as a conference
                    // chat; any other code declines with a fixed message.
                    connection.sendConferenceLogon(loginScreen.userName, pendingText);
                    chatScreen.openChat(pendingText, pendingText, 0, true);
                    chatScreen.focusInput();
                    screen = chatScreen;
                } else {
                    connection.sendConferenceDecline(loginScreen.userName, "Ko chat dau!", pendingText);
                }
            } else if (pendingAction == 3) {
                screen = loginScreen;
            } else if (pendingAction == 6) {
                SoundPlayer.setMuted(false);
                midlet.exitMIDlet();
            } else if (pendingAction == 4 && event == 257) {
                connection.sendContactRemove(loginScreen.userName, contactListScreen.selectedName, contactListScreen.selectedGroup);
                contactListScreen.removeSelected();
            }
            // Always reset, so each alert answer is acted on only once.
            pendingAction = 0;
        } else if (source == dictionaryScreen) {
            screen = chatScreen;
        } else if (source == credentials) {
            if (event == 256) {
                screen = loginScreen;
                // The result of this check is not used; only the switch to the login screen takes
                // effect.
                Hasher.isValid(SerialScreen.getEncodedImei(), SerialScreen.getExpectedKey());
            } else {
                SoundPlayer.setMuted(false);
                midlet.exitMIDlet();
            }
        }
    }

    public final void sendMessage(String to, String text, boolean conference) {
        if (conference) {
            connection.sendConferenceMessage(loginScreen.userName, text, to);
        } else {
            LabelPair message = new LabelPair();
            // For one-to-one messages, label carries the recipient and value the text.
            message.label = to;
            message.value = text;
            connection.sendMessage(message);
            System.out.println(new StringBuffer().append("-> ").append(to).append(":").append(text).toString());
        }
    }

    public final void onSelect(ContactEntry entry) {
        if (!contactListScreen.hideArrows) {
            // The selected row is handed to the chat window only when the contact list shows its
            // arrows.
            chatScreen.listView = contactListScreen.selectedIndex;
        }
        chatScreen.openChat(entry.name, entry.nickname, entry.status);
        chatScreen.focusInput();
        screen = chatScreen;
    }

    public final void showNetworkError() {
        connection.disconnect();
        inactivityTimer = -1;
        // Dismissing this alert sends the user back to the login screen.
        pendingAction = 3;
        alertScreen.show(UiConstants.networkErrorText, this, 120, 0, 0);
    }

    public final void showStatus(String message) {
        alertScreen.show(message, this, 120, 1, 3);
    }

    public final void onConferenceMessage(String sender, String text, String room) {
        // Any conference message brings the chat window to the front, even from another screen.
        if (screen != chatScreen) {
            screen = chatScreen;
        }
        chatScreen.receiveMessage(room, sender, text, true);
    }

    public final void showConferenceInvite(String message, Conference conference) {
        // Kept for handleEvent, which joins or declines this room once the alert is answered.
        pendingText = conference.name;
        pendingAction = 1;
        alertScreen.show(message, this, 120, 1, 3);
    }

    public final void showMessage(String username, String message) {
        alertScreen.show(new StringBuffer().append(username).append(":").append(message).toString(), this, 120, 1, 3);
    }

    /**
     * Acts only on results from the contact list in multi-select mode. With no room, a new
     * conference named "<user>-<chatIdCounter>" is started, for example "alice-0". Otherwise each
     * selected name is invited into the given room.
     */
    public final void onResult(Object source, Vector names, String room) {
        if (source == contactListScreen && contactListScreen.multiSelect) {
            if (room == null) {
                String chatName = new StringBuffer().append(loginScreen.userName).append("-").append(chatIdCounter++).toString();
                pendingText = chatName;
                connection.sendConferenceInvite(loginScreen.userName, loginScreen.userName, "chat ko?", names, chatName);
                chatScreen.openChat(chatName, chatName, 0, true);
            } else {
                pendingText = room;
                for (int i = 0; i < names.size(); i++)
                    connection.sendConferenceAddInvite(loginScreen.userName, (String) names.elementAt(i), "chat ko?", room);
                // An existing room is opened without the conference flag that a newly started room
                // gets.
                chatScreen.openChat(room, room, 0);
            }
            chatScreen.focusInput();
            screen = chatScreen;
        }
    }

    public final void refreshContacts() {
        try {
            // Exceptions, such as calls made while contactListScreen is still null, are ignored.
            contactListScreen.refresh();
        } catch (Exception ex) {
        }
    }

    public final void onRejected(String nick, String message) {
        contactListScreen.removeEntry(nick);
        // handleEvent has no branch for 5, so answering this alert only resets pendingAction.
        pendingAction = 5;
        alertScreen.show(new StringBuffer().append(nick).append(" tu choi: ").append(message).toString(), this, 100, 0, 0);
    }

    public final void onBadCredentials() {
        screen = loginScreen;
        // Like 5, the value 7 has no branch; the login screen is already current.
        pendingAction = 7;
        alertScreen.show("Bạn đã nhập sai username hoặc password!", this, 150, 0, 0);
    }

    public final void onConnectFailed() {
        screen = loginScreen;
        // Value 3 switches to the login screen on dismissal, which is already current here.
        pendingAction = 3;
        alertScreen.show("Không thể kết nối được với máy chủ yahoo!", this, 120, 0, 0);
    }
}
