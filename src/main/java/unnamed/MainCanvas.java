/*
 * Runs a full-screen canvas loop that draws the current screen, feeds it queued key presses and
 * paces frames. keyPressed runs on the event thread, maps the fire and soft key codes to
 * characters, and appends each key with a repeat count to a 50-slot ring buffer under the keyQueue
 * lock. run drains at most two entries per frame. run only loops while the static running flag is
 * true, and when the flag turns false it asks the MIDlet to exit. The sleep per frame adapts to
 * measured frame time and is forced to one second while disconnected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import vnym.ViChat;

public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * Target frame length in milliseconds; run raises or lowers its sleep around this value.
	 */
	public static int frameMillis = 50; // 20 fps
	/**
	 * Loop condition for run; the constructor clears it, so run exits at once unless it is set
	 * true before the loop starts.
	 */
	public static boolean running = false;

	// ui controls
	public Drawable screen = null;

	// render loop -- to pass in
	public int frameTime;
	public Graphics graphics;

	// keypress handling
	private char keyQueue[] = new char[50];
	/**
	 * Repeat count kept at the same ring slot as its key; run calls handleKey that many times for
	 * the entry.
	 */
	private char keyRepeats[] = new char[50];
	/**
	 * Head of the ring buffer; slots are addressed as (readIndex + n) % 50, and readIndex itself
	 * grows without wrapping.
	 */
	private int readIndex = 0;
	/**
	 * Number of unread entries; keyPressed does not bound it, so a 51st unread press lands in the
	 * slot of the oldest one.
	 */
	private int count = 0;
	/**
	 * Repeat count for the next queued key; it is reset to 1 after every press.
	 */
	private int pendingRepeat;
        
        public static ViChat midlet;

	public MainCanvas() {
		super(false);
		setFullScreenMode(true);
		new Thread(this);
		MainCanvas.running = false;

		// set screen size constants

		UiConstants.screenWidth = (short) this.getWidth();
		// Taken from the clip of a fresh Graphics; run and sizeChanged later replace it with
		// getHeight.
		UiConstants.screenHeight = (short) this.getGraphics().getClipHeight();

		pendingRepeat = 1;

		Graphics graphics = this.getGraphics();
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

	}

	// key handling

	public final void keyPressed(int keyCode) {
		// normalize key values
		switch (keyCode) {
			// Fire becomes 10 ('\n'), which the screens treat as confirm, and -6 becomes 'a',
			// which they treat as cancel; other codes pass through unchanged.
			case -5: // fire
				keyCode = 10;
				break;
			case -6:
				keyCode = 'a';
				break;
			case -7:
				keyCode = 255;
				break;
			case -8:
				keyCode = 8;
				break;
		}

		// register into queue, together with its repeat count
		synchronized (keyQueue) {
			// Writes to the slot after the last queued one; e.g. readIndex 48 and count 3 give
			// slot 51 % 50 = 1.
			keyQueue[(readIndex + count) % 50] = (char) keyCode;
			keyRepeats[(readIndex + count) % 50] = (char) pendingRepeat;
			count++;
			pendingRepeat = 1;
		}
	}

	public final void keyReleased(int keyCode) {
		// keys are not released
	}

	public final void keyRepeated(int keyCode) {
	}

	// screen size changed
	public final void sizeChanged(int width, int height) {
		UiConstants.screenHeight = (short) this.getHeight();
	}

	// main method, run in a loop

	public final void run() {

		UiConstants.screenWidth = (short) this.getWidth();
		UiConstants.screenHeight = (short) this.getHeight();

		frameTime = 0;
		long lastTime = System.currentTimeMillis();
		long nextTime = System.currentTimeMillis() + frameMillis;
		int delay = frameMillis;

		this.graphics = this.getGraphics();

		SplashScreen.showSplash();

		// main game loop

		int autoGCCounter = 0;
		int maxGCInterval = 60000; // maxGCInterval ms

		while (running) {
			// Frame time is the gap between loop ends, and delay moves by its distance from
			// frameMillis: a 70 ms frame cuts delay by 20, a 40 ms frame adds 10. On the first
			// pass the gap is exactly frameMillis.
			frameTime = (int) (nextTime - lastTime);
			lastTime = nextTime;
			if (frameTime > frameMillis) {
				delay -= frameTime - frameMillis;
			} else if (frameTime < frameMillis) {
				delay += frameMillis - frameTime;
			}

			if (screen != null) {

				// update time
				screen.setScroll(frameTime);

				// draw the screen
				screen.draw(graphics);

				// handle input
				for (int i = 0; i < 2; ++i) {
					// Up to two entries are consumed per frame; keys arriving faster than that
					// wait in the buffer.
					if (count > 0) {
						synchronized (keyQueue) {
							for (int j = 0; j < keyRepeats[readIndex % 50]; j++) {
								screen.handleKey(keyQueue[readIndex % 50]);
							}
							readIndex++;
							count--;
						}
					}
				}

				// flush graphics
				this.flushGraphics();
			}

			try {
				// While disconnected the sleep is forced to one second, and that 1000 becomes the
				// base for the next adjustment.
				if (!ChatController.connected) {
					delay = 1000;
					Thread.yield();
				}
				// Frames much longer than frameMillis can drive delay negative, and Thread.sleep
				// rejects negative values.
				if (delay < 0) {
					delay = 0;
				}
				Thread.sleep(delay);
			} catch (Exception e) {
			}

			// get next frame time
			autoGCCounter += frameTime;
			// About every 60 s of summed frame time a collection is requested, only while
			// disconnected; the counter resets either way.
			if (autoGCCounter >= maxGCInterval) {
				if (!ChatController.connected) {
					System.gc();
				}
				autoGCCounter = 0;
			}
			nextTime = System.currentTimeMillis();
		}

		// graceful exit
		midlet.exitMIDlet();
	}

}
