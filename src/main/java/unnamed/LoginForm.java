/*
 * Login screen with two text fields, two check boxes and a login button, which form a
 * five-position selection ring driven by handleKey. An options menu can take over the whole
 * screen. Saved settings fill the fields and the flags at construction. Submitting copies the
 * field texts into userName and userPassword, saves the settings and sends event 256 to the
 * listener. Menu picks come back through handleEvent, which logs in, shows the about text, opens
 * setup or shuts down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginForm implements Drawable, ActionListener {
    private TextBox nameInput;
    private TextBox passwordInput;
    private int selection;
    private int width;
    private int height;
    private BitmapFont font;
    /**
     * This is static, so all instances share it, and each constructor overwrites it with the left
     * margin that centers the fields.
     */
    private static int labelWidth = 50;
    private int fieldWidth;
    private Image checkOffIcon;
    private Image checkOnIcon;
    public boolean hideNick;
    public boolean rememberPassword;
    private ActionListener listener;
    public String userName;
    public String userPassword;
    /**
     * This is static and each constructor replaces it, so saveSettings writes through the instance
     * built last.
     */
    private static SaveData settings;
    /**
     * Nothing in the shown code changes this from 0, and draw adds it to the y position of the
     * header and labels.
     */
    private int scrollOffset = 0;
    private OptionList menu;
    /**
     * While this is true, draw and handleKey serve only the menu.
     */
    private boolean menuOpen = false;

    public LoginForm(int width, int height, BitmapFont font, BitmapFont inputFont, ActionListener listener) {
        this.listener = listener;
        // Both sizes are stored one less, so drawRect(0, 0, width, height) outlines exactly the
        // screen's pixels.
        this.width = width - 1;
        this.height = height - 1;
        this.font = font;
        fieldWidth = this.font.charWidth * 17 + 1;
        // The fields are 17 characters plus one pixel wide, and this margin centers them. With
        // width 175 and charWidth 6, fieldWidth is 103 and labelWidth is (175 - 103) >> 1 = 36.
        labelWidth = this.width - fieldWidth >> 1;

        nameInput = new TextBox(inputFont);
        nameInput.setPosition(labelWidth, UiConstants.headerHeight + this.font.charHeight + 6);
        nameInput.setWidth(fieldWidth);
        nameInput.bordered = false;

        passwordInput = new TextBox(inputFont);
        // The password field sits two text rows plus three pixels below the name field, which
        // matches the highlight step used in draw.
        passwordInput.setPosition(labelWidth, UiConstants.headerHeight + this.font.charHeight * 3 + 9);
        passwordInput.setWidth(fieldWidth);
        passwordInput.bordered = false;
        passwordInput.passwordMode = true;

        checkOffIcon = ImageLoader.load(4);
        checkOnIcon = ImageLoader.load(5);

        selection = 0;
        nameInput.active = true;

        settings = new SaveData();
        // The saved name and password fill both the text boxes and the public credential fields.
        setCredentials(settings.userName, settings.password);

        hideNick = settings.hideNick;
        rememberPassword = settings.rememberPassword;

        // The menu is 20 characters wide, sits flush with the right edge, and is tall enough for
        // four rows of charHeight + 2 plus 4 pixels.
        menu = new OptionList(null, this, inputFont, (short) (this.width - 20 * inputFont.charWidth), (short) 1, (short) (20 * inputFont.charWidth), (short) (4 * (inputFont.charHeight + 2) + 4));
        // Ids 0 to 3 are the indexes that handleEvent dispatches on.
        menu.addItem(UiConstants.loginLabel, (short) 0);
        menu.addItem(UiConstants.aboutLabel, (short) 1);
        menu.addItem(UiConstants.setupLabel, (short) 2);
        menu.addItem(UiConstants.exitLabel, (short) 3);
    }

    public final void draw(Graphics graphics) {
        if (menuOpen) {
            menu.draw(graphics);
        } else {
            int index = 0;
            int delta;
            if ((delta = scrollOffset) != scrollOffset) {
                scrollOffset += delta;
                nameInput.originY += delta;
                passwordInput.originY += delta;
            }

            // Clears the screen to white and outlines the panel. It then clips to the header strip
            // so the tiled background cannot spill below it.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
            graphics.setColor(UiConstants.primaryColor);
            graphics.drawRect(0, 0, width, height);
            graphics.setClip(1, 1, width - 1, UiConstants.headerHeight);

            for (int tileX = 0; tileX < width - 1; tileX += TextBar.background.getWidth()) {
                graphics.drawImage(TextBar.background, 1 + tileX, 2, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawLine(0, scrollOffset + UiConstants.headerHeight, width, scrollOffset + UiConstants.headerHeight);
            int titleX = width - UiConstants.loginLabel.length() * font.charWidth >> 1;
            font.drawString(graphics, titleX, scrollOffset + 1, UiConstants.loginLabel);
            // clipToPanel is called again after each text box is drawn, so the labels and icons
            // after it are not cut by any clip left from the step before.
            clipToPanel(graphics);
            font.drawString(graphics, labelWidth, scrollOffset + UiConstants.headerHeight + 5, UiConstants.usernameLabel);
            nameInput.draw(graphics);
            clipToPanel(graphics);
            font.drawString(graphics, labelWidth, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 2 + 7, UiConstants.passwordLabel);
            passwordInput.draw(graphics);
            clipToPanel(graphics);
            graphics.drawImage(rememberPassword ? checkOnIcon : checkOffIcon, labelWidth + 2, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 5 + (font.charHeight - 14) / 2 + 3, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, labelWidth + 15, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 5 + 2, UiConstants.rememberPasswordLabel);
            graphics.drawImage(hideNick ? checkOnIcon : checkOffIcon, labelWidth + 2, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 6 + (font.charHeight - 14) / 2 + 6, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, labelWidth + 15, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 6 + 5, UiConstants.hideNickLabel);
            // The login label is centered within the field width, below the two check box rows.
            font.drawString(graphics, labelWidth + (fieldWidth - UiConstants.loginLabel.length() * font.charWidth >> 1), scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 7 + 7, UiConstants.loginLabel);
            graphics.setColor(16744448);
            // highlight: 0-1 text fields, 2-3 check boxes, 4 login button
            if (selection == 0 || selection == 1) {
                // The text-field highlight steps by two rows plus one pixel. With charHeight 10,
                // selection 0 is at header + 16 and selection 1 at header + 39, the same y as each
                // field.
                graphics.drawRect(labelWidth, scrollOffset + UiConstants.headerHeight + font.charHeight + 6 + ((font.charHeight + 1) * 2 + 1) * selection, fieldWidth, font.charHeight + 1);
            } else if (selection == 2 || selection == 3) {
                // Check box highlights start at row five and are charHeight + 4 apart, about 14
                // characters wide.
                graphics.drawRect(labelWidth, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 5 + 1 + (font.charHeight + 4) * (selection - 2), font.charWidth * 14 + 2, font.charHeight + 1);
            } else if (selection == 4) {
                graphics.drawRect(labelWidth + (fieldWidth - UiConstants.loginLabel.length() * font.charWidth >> 1) - 1, scrollOffset + UiConstants.headerHeight + (font.charHeight + 1) * 7 + 7, UiConstants.loginLabel.length() * font.charWidth + 2, font.charHeight + 1);
            }
        }
    }

    private void clipToPanel(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
    }

    public final void setScroll(int scroll) {
        nameInput.setScroll(scroll);
        passwordInput.setScroll(scroll);
    }

    /**
     * Flags are always stored. Credentials only when rememberPassword is on, otherwise blanks.
     */
    private void saveSettings() {
        if (rememberPassword) {
            settings.save(userName, userPassword, rememberPassword, hideNick);
        } else {
            settings.save("", "", rememberPassword, hideNick);
        }
    }

    public final void handleKey(char key) {
        if (menuOpen) {
            menu.handleKey(key);
        } else {
            // below the text fields the digit keys 2, 8 and 5 act as up, down and select
            if (selection > 1) {
                if (key == '2') {
                    key = '\uffff';
                } else if (key == '8') {
                    key = '\ufffe';
                } else if (key == '5') {
                    key = '\n';
                }
            }

            // The key 'a' skips all navigation and actions here, but it still reaches the text
            // boxes below.
            if (key != 'a') {
                if (key == '\u00ff') {
                    menu.selected = 0;
                    menuOpen = true;
                } else if (key == '\uffff') {
                    // Up and down wrap across the five positions 0 to 4.
                    if (selection == 0) {
                        selection = 4;
                    } else {
                        selection--;
                    }
                } else if (key == '\ufffe') {
                    if (selection == 4) {
                        selection = 0;
                    } else {
                        selection++;
                    }
                } else if (selection == 2 && key == '\n') {
                    rememberPassword = !rememberPassword;
                } else if (selection == 3 && key == '\n') {
                    hideNick = !hideNick;
                } else if (selection == 4 && key == '\n') {
                    submit();
                }
            }

            // The active flags change only after a move, which keeps the text box under the
            // selection as the only active one.
            if (key == '\uffff' || key == '\ufffe') {
                nameInput.active = selection == 0;
                passwordInput.active = selection == 1;
            }

            // Every key, remapped ones included, goes to both text boxes. How each box reacts is
            // decided inside TextBox.
            passwordInput.handleKey(key);
            nameInput.handleKey(key);
        }
    }

    private void submit() {
        // Without a listener nothing happens: the texts are not copied and the settings are not
        // saved.
        if (listener != null) {
            userName = nameInput.getText();
            userPassword = passwordInput.getText();
            // The settings are saved, from the texts just read, before the listener is told.
            saveSettings();
            listener.handleEvent(this, 256);
        }
    }

    private void setCredentials(String userName, String userPassword) {
        this.userName = userName;
        nameInput.setText(userName);
        this.userPassword = userPassword;
        passwordInput.setText(userPassword);
    }

    /**
     * Only events from this form's own menu are handled. The ids match the addItem calls, and
     * every such event ends with the menu closed.
     */
    public final void handleEvent(Object result, int index) {
        if (result == menu) {
            if (index == 0) {
                // The menu is closed before submit, so the login screen shows again while the
                // listener handles the login.
                menuOpen = false;
                submit();
            } else if (index == 1) {
                // Shows the about text in the shared alert screen, passing this form along with
                // it.
                ChatController.alertScreen.show("Vi-Chat version 1.2.5       Tác giả:      Trần Hoàng Phương      \nLiên hệ:      www.messenger.example", this, 22 * font.charWidth + 4, 0, 0);
            } else if (index == 2) {
                ChatController.settingsScreen.activate();
            } else if (index == 3) {
                // Closes the connection first, then clears the main canvas's running flag.
                ChatController.closeConnection();
                MainCanvas.running = false;
            }

            menuOpen = false;
        }
    }
}
