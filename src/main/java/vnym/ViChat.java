/*
 * MIDlet entry point that, on first start, links a canvas and a chat controller to each other,
 * hands both to SplashScreen.init, shows the canvas, sets the static connected and running flags,
 * and then runs the canvas.
 */
package vnym;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.ChatController;
import unnamed.SplashScreen;

public class ViChat extends MIDlet implements CommandListener {
    private MainCanvas chatScreen;

    // Builds the UI only once; later startApp calls after a pause reuse it.
    private void initUi() {
        if (this.chatScreen != null) {
            return;
        }
        this.chatScreen = new MainCanvas();
        // Static field, so every MainCanvas sees this MIDlet rather than only the new instance.
        MainCanvas.midlet = this;
        ChatController chatLogic = new ChatController(this);
        // The canvas and controller reference each other, and both links are set before
        // SplashScreen.init receives them.
        chatLogic.canvas = this.chatScreen;
        this.chatScreen.screen = chatLogic;
        SplashScreen.init(this.chatScreen, chatLogic);
        getDisplay().setCurrent(this.chatScreen);
        this.chatScreen.setCommandListener(this);
        ChatController.connected = true;
        MainCanvas.running = true;
        // run is called directly on this thread, so initUi and startApp return only after run
        // returns.
        this.chatScreen.run();
    }
    
    /**
     * Commands from the canvas reach this listener and are ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
    }
    
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    
    public void exitMIDlet() {
        this.getDisplay().setCurrent(null);
        // destroyApp has an empty body, so here it only completes the lifecycle before
        // notifyDestroyed.
        this.destroyApp(false);
        this.notifyDestroyed();
    }
    
    public void startApp() {
        ChatController.connected = true;
        this.initUi();
    }
    
    public void pauseApp() {
        // Only a pause clears this flag. startApp sets it to true again on every start.
        ChatController.connected = false;
    }
    
    public void destroyApp(final boolean b) {
    }
    
    public MIDlet getMidlet() {
        return this;
    }
}
