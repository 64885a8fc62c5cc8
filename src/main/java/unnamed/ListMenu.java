/*
 * A pop-up list menu for an MIDP Canvas that sizes itself to its items in a small system font,
 * handles key navigation and paints upward from a given bottom-left point. Any item may carry a
 * nested ListMenu attached with setSubMenu; RIGHT opens it, LEFT closes it, and while one is open,
 * keys and repeats are forwarded to it. FIRE or the fire key closes the menu and passes the
 * selected index and menu id to the ElneNor listener. The caller polls isOpen and consumeRedraw to
 * learn when the menu has closed or needs repainting.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ListMenu {

	/**
	 * These key codes are static, and each constructor overwrites them from AppConfig, so all
	 * menus share whatever values were read last.
	 */
	public static int fireKey;
	public static int closeKeyA;
	public static int closeKeyB;

	public int width = 0;
	public int height = 0;
	public int rowHeight = 0;

	private String[] items = null;
	private ListMenu[] subMenus = null;
	private Canvas canvas = null;
	private int selectedIndex = 0;

	private Font font;
	private int fontHeight;

	private ElneNor listener = null;
	private boolean opened = false;
	private boolean redrawNeeded = true;
	private int openIndex = -1;
	private int menuId;

	public ListMenu(String[] items, Canvas canvas, ElneNor mid, int menuId) {
		fireKey = AppConfig.leftSoftKey;
		closeKeyA = AppConfig.rightSoftKey;
		closeKeyB = AppConfig.clearKey;
		this.items = items;
		this.canvas = canvas;
		this.listener = mid;
		this.menuId = menuId;
		// One slot per item; a null slot means that item has no submenu and shows no arrow.
		subMenus = new ListMenu[items.length];
		layout();
	}

	/**
	 * Height is one font line per item plus a 3-pixel margin top and bottom, and width is the
	 * widest label plus 6 pixels each side. For example, 4 items with a 12-pixel font give a
	 * height of 54, and a widest label of 50 gives a width of 62.
	 */
	private void layout() {
		for (int i = 0; i < subMenus.length; i++) {
			subMenus[i] = null;
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		height = fontHeight * items.length + 3 * 2;
		rowHeight = fontHeight;
		int w = 0;
		int ww = 0;
		for (int i = 0; i < items.length; i++) {
			ww = font.stringWidth(items[i]);
			if (ww > w) {
				w = ww;
			}
		}
		this.width = w + 3 * 4;
	}

	public final void handleKey(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		// Close keys are checked first, so they close both the open submenu and this menu,
		// whichever level currently has focus.
		if (keyCode == closeKeyA || keyCode == closeKeyB || action == Canvas.GAME_A) {
			if (openIndex != -1) {
				subMenus[openIndex].close();
			}
			close();
		} else if (openIndex != -1) {
			// LEFT closes the open submenu, other keys go to it
			if (action == Canvas.LEFT) {
				openIndex = -1;
				subMenus[selectedIndex].close();
				redrawNeeded = true;
			} else {
				subMenus[openIndex].handleKey(keyCode);
			}
			return;
		} else {
			// UP and DOWN wrap around: DOWN on the last of 3 items selects index 0, and UP on
			// index 0 selects index 2.
			if (action == Canvas.DOWN) {
				if (selectedIndex < items.length - 1) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
				canvas.repaint();
			} else if (action == Canvas.UP) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = items.length - 1;
				}
				canvas.repaint();
			} else if (action == Canvas.RIGHT) {
				if (subMenus[selectedIndex] != null) {
					openIndex = selectedIndex;
					subMenus[selectedIndex].open();
				}
			} else if (action == Canvas.FIRE || keyCode == fireKey) {
				// The menu is closed before the listener runs, so the listener already sees it
				// closed.
				close();
				listener.menuCommandAction(selectedIndex, menuId);
			} else if (keyCode == closeKeyA || keyCode == closeKeyB || action == Canvas.GAME_A) {
				close();
			}
		}
	}

	/**
	 * Only UP and DOWN auto-repeat; they go to the open submenu, which forwards them further down
	 * if needed, or else to handleKey here.
	 */
	public final void handleRepeat(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		if (action == Canvas.DOWN || action == Canvas.UP) {
			if (openIndex != -1) {
				subMenus[openIndex].handleRepeat(keyCode);
			} else {
				handleKey(keyCode);
			}
		}
	}

	public final boolean isOpen() {
		// Polling also notices that an open submenu has closed itself, for example after its item
		// fired. It then closes this menu as well, clears openIndex and requests a redraw.
		if (openIndex != -1 && !subMenus[openIndex].isOpen()) {
			opened = false;
			openIndex = -1;
			redrawNeeded = true;
		}
		return opened;
	}

	/**
	 * Returns true once per redraw request and clears the flag, so repeated calls return false
	 * until something changes again.
	 */
	public final boolean consumeRedraw() {
		if (redrawNeeded) {
			redrawNeeded = false;
			return true;
		}
		return false;
	}

	/**
	 * Opening always resets the selection to the first item.
	 */
	public final void open() {
		opened = true;
		redrawNeeded = true;
		selectedIndex = 0;
		canvas.repaint();
	}

	public final void close() {
		opened = false;
		redrawNeeded = true;
		canvas.repaint();
	}

	// Vertical distance from the given row to the bottom of the menu
	private int offsetOf(int index) {
		// For example, with 4 items and a 12-pixel font, row 1 is 12 × (4 − 1 − 1) = 24 pixels
		// above the bottom.
		return fontHeight * (items.length - index - 1);
	}

	/**
	 * Here y is the bottom edge: the box spans y − height to y, and text rows start 3 pixels below
	 * its top. The selected row is filled dark blue with white text, and items with a submenu get
	 * a small right-pointing triangle at the right edge.
	 */
	public final void paint(Graphics g, int x, int y) {
		int w = width;
		int h = height;
		int x1 = x;
		int y1 = y - h;
		g.setColor(0xBFBFBF);
		g.fillRect(x1, y1, w, h);
		g.setColor(0x000000);
		g.drawRect(x1, y1, w - 1, h - 1);
		int y2 = y1 + 3;
		g.setFont(font);
		for (int i = 0; i < items.length; i++) {
			if (selectedIndex == i) {
				g.setColor(0x000040);
				g.fillRect(x1, y2, w, rowHeight);
				g.setColor(0xFFFFFF);
				g.drawString(items[i], x1 + 3 * 2, y2, Graphics.TOP | Graphics.LEFT);
				if (subMenus[i] != null) {
					g.fillTriangle(x1 + w - 3 * 2, y2 + 4, x1 + w - 3 * 2, y2 + 4 + 6, x1 + w, y2 + 4 + 3);
				}
				g.setColor(0x000000);
			} else {
				g.drawString(items[i], x1 + 3 * 2, y2, Graphics.TOP | Graphics.LEFT);
				if (subMenus[i] != null) {
					g.fillTriangle(x1 + w - 3 * 2, y2 + 4, x1 + w - 3 * 2, y2 + 4 + 6, x1 + w, y2 + 4 + 3);
				}
			}
			y2 = y2 + fontHeight;
		}
		// The submenu is drawn 25 pixels right of x. Because offsetOf ignores the 3-pixel margin,
		// its bottom edge lands 3 pixels below the bottom of the row that opened it.
		if (openIndex != -1) {
			x1 = x + 25;
			y1 = y - offsetOf(openIndex);
			subMenus[openIndex].paint(g, x1, y1);
		}
	}

	public final void setSubMenu(ListMenu subMenu, int index) {
		subMenus[index] = subMenu;
	}

	static {
		CalraRel.classLoaded("w");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("w");
	}

	/**
	 * Resets the shared key codes to 0.
	 */
	public static void staticSuperCleaningRoutine() {
		fireKey = 0;
		closeKeyA = 0;
		closeKeyB = 0;
	}
}
