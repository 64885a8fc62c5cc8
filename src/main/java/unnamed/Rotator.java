/*
 * Draws the browser's output into one square off-screen image and puts it on the screen either as
 * it is or rotated through a Sprite. init must run first, because it sizes the buffer, creates the
 * sprite and stores the Browser; after that, callers draw through getGraphics and paint through
 * rotateOutput. All state is static and shared, and setMode changes the sprite's transform and
 * then asks the browser to recompute its canvas size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public class Rotator {

	static {
		CalraRel.classLoaded("Rotator");
	}

	private static Image img_buff = null;
	private static int x_size = -1;
	private static int y_size = -1;
	private static Sprite spr = null;

	private static int bufferSize = -1;
	/**
	 * Twice the amount by which the longer side exceeds the height; it is computed in init and not
	 * read anywhere in this class.
	 */
	private static int bufferSurplus = -1;
	private static int mode = 1;
	/**
	 * A free-standing value, stored and returned without affecting drawing.
	 */
	private static int mode2 = 1;
	private static Browser browser = null;

	static void init(int width, int height, Browser b) {
		x_size = width;
		y_size = height;

		// The buffer side is twice the longer screen side, so the image is square and still covers
		// the screen after rotation. For 240x320, the side becomes 320, then 640, and the surplus
		// is 0; for 320x240, the side is 640 and the surplus is 160.
		bufferSize = x_size;
		bufferSurplus = bufferSize - y_size;
		if (bufferSize < y_size) {
			bufferSize = y_size;
			bufferSurplus = bufferSize - y_size;
		}
		bufferSize *= 2;
		bufferSurplus *= 2;

		img_buff = Image.createImage(bufferSize, bufferSize);
		spr = new Sprite(img_buff);
		setMode(1);
		browser = b;
	}

	static Graphics getGraphics() {
		// The lock on img_buff is held only while a Graphics object is obtained, not while
		// anything is drawn with it.
		synchronized (img_buff) {
			return img_buff.getGraphics();
		}
	}

	static void rotateOutput(Graphics g) {
		try {
			// Mode 0 copies the buffer to the origin without a transform; the other modes paint
			// the sprite with its current rotation. Drawing errors are ignored.
			if (mode == 0) {
				g.drawImage(img_buff, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {
				spr.paint(g);
			}
		} catch (Exception re) {
		}
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int in_mode) {
		// Only modes 0, 1 and 3 are applied; any other value, including 2, leaves the mode
		// unchanged.
		if ((in_mode > 3) || (in_mode < 0))
			return;
		if (in_mode == 2) {
			return;
		}
		try {
			mode = in_mode;
			switch (mode) {
			default:
				break;
			case 0:
				spr.setTransform(Sprite.TRANS_NONE);
				break;
			case 1:
				// default case!
				spr.setTransform(Sprite.TRANS_NONE);
				// The transform is reset before the reference pixel is set, so that the position
				// is given in unrotated coordinates; after the 90-degree turn, x is set to y_size
				// - bufferSize, which is -320 for a 240x320 screen with a 640 buffer.
				spr.setRefPixelPosition(x_size, 0);
				spr.setPosition(y_size, 0);
				spr.setTransform(Sprite.TRANS_ROT90);
				// placed as MIDP's Sprite keeps the reference pixel; MicroEmulator's would put it off the screen
				spr.setPosition(y_size - bufferSize, 0);
				break;
			case 3:
				spr.setTransform(Sprite.TRANS_NONE);
				// Mirrors mode 1 for the 270-degree turn; the final y is x_size - bufferSize,
				// which is -400 for 240x320.
				spr.setRefPixelPosition(0, y_size);
				spr.setPosition(0, x_size + 35);
				spr.setTransform(Sprite.TRANS_ROT270);
				spr.setPosition(0, x_size - bufferSize);
				break;
			}
			// The canvas is asked to recompute its size, so layout follows the new orientation.
			browser.refreshCanvas();
		} catch (Exception re) {
		}
	}

	public static void setMode(String mode) {
		// Converts degrees to modes: "0" and "180" both give mode 0, "90" gives 1 and "270" gives
		// 3; any other text is ignored.
		if (mode.equalsIgnoreCase("0")) {
			setMode(0);
		} else if (mode.equalsIgnoreCase("90")) {
			setMode(1);
		} else if (mode.equalsIgnoreCase("180")) {
			setMode(0);
		} else if (mode.equalsIgnoreCase("270")) {
			setMode(3);
		}
	}

	public static int getMode2() {
		return mode2;
	}

	public static void setMode2(int m) {
		mode2 = m;
	}

	public static void staticClinitSuperClone() {
		// Restores every field to its declared starting value: -1 for the sizes and mode 1.
		CalraRel.classLoaded("Rotator");
		img_buff = null;
		x_size = -1;
		y_size = -1;
		spr = null;
		bufferSize = -1;
		bufferSurplus = -1;
		mode = 1;
		mode2 = 1;
		browser = null;
	}

	public static void staticSuperCleaningRoutine() {
		// Zeroes every field and drops the image, sprite and browser; init has to run again before
		// drawing.
		img_buff = null;
		x_size = 0;
		y_size = 0;
		spr = null;
		bufferSize = 0;
		bufferSurplus = 0;
		mode = 0;
		mode2 = 0;
		browser = null;
	}
}
