/*
 * Draws the startup splash and a progress bar while building the shared fonts and startup screens
 * that ChatController keeps in static fields, then runs the Hasher check that decides which alert,
 * if any, appears over the login screen. init must be called first, since showSplash reads the
 * stored canvas. The bar advances after each loading step, and any exception ends in an alert that
 * exits the MIDlet on dismissal through pendingAction 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

    private static Graphics graphics;
    /**
     * Width of the bar, screenWidth - 20, leaving 10 pixels free on each side.
     */
    private static int barWidth;
    private static int barY;
    private static MainCanvas canvas;
    private static ChatController controller;

    public static void init(MainCanvas viewport, ChatController chatController) {
        canvas = viewport;
        controller = chatController;
    }

    public static void showSplash() {
        try {
            graphics = canvas.graphics;
            barWidth = UiConstants.screenWidth - 20;
            graphics.setColor(0xFAFFD9);
            graphics.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
            Image logo = ImageLoader.getImage(12);
            // 41, 22 and 11 reserve room under the logo for the bar and the two text images;
            // example: screenHeight 159 and a 40-pixel logo give (159 - 40 - 74) / 2 = 22.
            int logoY = (UiConstants.screenHeight - logo.getHeight() - 41 - 22 - 11) / 2;
            int logoX = (UiConstants.screenWidth - logo.getWidth()) / 2;
            graphics.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
            // Continuing that example, the bar top is 22 + 10 + 40 = 72.
            barY = logoY + 10 + logo.getHeight();
            graphics.setColor(0x48, 0x82, 0x37);
            graphics.drawRect(10, barY, barWidth, 10);
            Image copyright = ImageLoader.getImage(14);
            int copyrightX = (UiConstants.screenWidth - copyright.getWidth()) / 2;
            graphics.drawImage(copyright, copyrightX, barY + 15, Graphics.TOP | Graphics.LEFT);
            Image memory = ImageLoader.getImage(13);
            int memoryX = (UiConstants.screenWidth - memory.getWidth()) / 2;
            graphics.drawImage(memory, memoryX, barY + 17 + 22, Graphics.TOP | Graphics.LEFT);
            
            // Flushed now so the splash is visible during the loading below.
            canvas.flushGraphics();
            // Set before any screen is built, so screens that read headerHeight in their
            // constructors, such as TextBar, get 19 instead of the default 17.
            UiConstants.headerHeight = 19;
            
            Image normalSheet = ImageLoader.getFontSheet(8);
            Image smallSheet = ImageLoader.getFontSheet(11);
            Image whiteSheet = ImageLoader.getFontSheet(23);
            Image selectedSheet = ImageLoader.getFontSheet(24);
            
            ChatController.smallFont = new BitmapFont(smallSheet, 0xff000000);
            updateProgress(10);
            ChatController.selectedFont = new BitmapFont(selectedSheet, 0xffa0a0a0);
            updateProgress(20);
            ChatController.normalFont = new BitmapFont(normalSheet, 0xff000000);
            ChatController.whiteFont = new BitmapFont(whiteSheet, 0xffffffff);
            updateProgress(30);
            ChatController.avatarLoader = new ScrollableTextScreen(null);
            ChatController.dictionaryScreen = new VocabularyListScreen(null, controller, controller, ChatController.normalFont);
            updateProgress(45);
            ChatController.loginScreen = new LoginForm(UiConstants.screenWidth, UiConstants.screenHeight, ChatController.normalFont, ChatController.normalFont, controller);
            updateProgress(60);
            ChatController.homeScreen = new HomeScreen(ChatController.normalFont);
            updateProgress(80);
            ChatController.alertScreen = new MessageBox(null, controller, ChatController.normalFont);
            // Login is the start screen in every outcome below; the check only decides whether an
            // alert is shown over it.
            ChatController.screen = ChatController.loginScreen;
            
            ChatController.settingsScreen = new SettingsScreen(null, ChatController.normalFont);

            if (!Hasher.isValid(SerialScreen.getEncodedImei(), SerialScreen.getExpectedKey())) {
                if (!Hasher.expired) {
                    ChatController.screen = ChatController.loginScreen;
                    // handleEvent exits the MIDlet when this alert is answered.
                    ChatController.pendingAction = 6;
                    ChatController.alertScreen.show("\u0110\u00e3 h\u1ebft th\u1eddi h\u1ea1n th\u1eed nghi\u1ec7m. Xin vui l\u00f2ng xem th\u00f4ng tin t\u1ea1i www.trialinfo.example", controller, 150, 0, 0);
                } else {
                    ChatController.screen = ChatController.loginScreen;
                    ChatController.pendingAction = 6;
                    ChatController.alertScreen.show(UiConstants.networkErrorText, controller, 110, 0, 0);
                }
            } else {
                ChatController.screen = ChatController.loginScreen;
                if (Hasher.cachedName != null) {
                    ChatController.avatarLoader.setContent(Hasher.cachedName, Hasher.cachedImage);
                }
            }
            updateProgress(100);
            // Leaves the full bar on screen for 300 ms before returning.
            Thread.sleep(300L);
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any startup failure takes the same exit path as a failed check.
            ChatController.pendingAction = 6;
            ChatController.alertScreen.show("xuất hiện lỗi trầm trọng! Xin mô tả chi tiết và gửi E-mail cho chúng tôi", controller, 110, 0, 0);
        }
    }

    private static void updateProgress(int percent) {
        graphics.setColor(0x48, 0x82, 0x37);
        // Example: barWidth 229 at 45 percent gives 45 * 229 / 100 = 103 pixels; multiplying first
        // keeps integer division from rounding every percentage below 100 to 0.
        int w = percent * barWidth / 100;
        // Each call fills from the left edge again, so the bar only grows as the percentages rise.
        graphics.fillRect(10, barY, w, 10);
        canvas.flushGraphics();
    }
}
