/*
 * A full-screen canvas that lays out a title bar, one list widget (fileList) and a soft-key bar,
 * with a ListMenu and a ProgressBar drawn over them. Painting and key handling use the same
 * priority: an active progress bar first, then an open menu, then the list. setTitleText computes
 * every size and position, and it reads the progress bar's size, so the constructor must build the
 * bar first. keyPressed, keyReleased and keyRepeated hand each event to CalraRel, and the
 * __-prefixed methods hold this canvas's own handling.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class MainCanvas extends Canvas implements CanvasHost, PublicKeys {

    private int leftKeyCode;
    private int rightKeyCode;
    private Font font = null;
    /**
     * Both bars are the bold font height plus 2 px.
     */
    private int titleBarHeight;
    private int bottomBarHeight;
    private boolean hasTitle = true;
    private boolean bottomBarVisible = true;
    private String title = null;
    private ListMenu listMenu = null;
    private int menuX;
    private int menuBottom;
    public ProgressBar progress = null;
    /**
     * Position of the progress popup when progress.visible is set: centred, 8 px above the
     * soft-key bar. The topPopup pair places the smaller form 10 px in from the right edge and 10
     * px below the title bar.
     */
    private int popupX;
    private int popupY;
    private int topPopupX;
    private int topPopupY;
    public Widget fileList = null;
    /**
     * Height of the list's clip area. It is recomputed whenever '*' shows or hides the soft-key
     * bar.
     */
    private int listClipHeight;
    private int clipWidth;
    /**
     * Set by showNotify. It forces one full background redraw under an overlay that would
     * otherwise repaint only itself.
     */
    private boolean needsRepaint = true;
    /**
     * Number given to each ListMenu: 0 for the root menu, then one more for each pushMenu.
     */
    private int menuCount = 0;

    /**
     * Full-screen mode is switched on before setTitleText so the heights it reads are those of the
     * whole screen.
     */
    public MainCanvas(String titleText, String[] menuItems, ElneNor midlet) {
        AppConfig.detectPlatform();
        this.listMenu = new ListMenu(menuItems, this, midlet, this.menuCount);
        this.progress = new ProgressBar(this, midlet);
        super.setFullScreenMode(true);
        this.setTitleText(titleText);
    }

    public MainCanvas(String[] menuItems, ElneNor midlet) {
        this(null, menuItems, midlet);
    }

    /**
     * Recomputes the whole layout. Example: font height 14 and a 240x320 screen give bars of 16 px
     * and, with a title, a list area of 320-16-16 = 288. hasTitle is only ever cleared, so after a
     * null title a later title is not drawn.
     */
    public final void setTitleText(String text) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.title = text;
        this.leftKeyCode = AppConfig.leftSoftKey;
        this.rightKeyCode = super.getKeyCode(Canvas.GAME_A);
        if (text == null) {
            this.hasTitle = false;
        }
        this.titleBarHeight = this.font.getHeight() + 2;
        this.bottomBarHeight = this.font.getHeight() + 2;
        this.menuX = 1;
        this.menuBottom = super.getHeight() - this.bottomBarHeight;
        this.popupX = (super.getWidth() - this.progress.getWidth(true)) / 2;
        this.popupY = super.getHeight() - this.bottomBarHeight - this.progress.getHeight(true) - 8;
        this.topPopupX = super.getWidth() - this.progress.getWidth(false) - 10;
        this.topPopupY = this.titleBarHeight + 10;
        if (this.hasTitle) {
            this.listClipHeight = super.getHeight() - this.bottomBarHeight - this.titleBarHeight;
        } else {
            this.listClipHeight = super.getHeight() - this.bottomBarHeight;
        }
        this.clipWidth = super.getWidth();
    }

    private void drawTitle(Graphics graphics) {
        if (this.hasTitle) {
            graphics.setColor(8774072);
            graphics.fillRect(0, 0, super.getWidth(), this.titleBarHeight);
            graphics.setColor(0);
            graphics.drawString(this.title, 5, 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The bar stays visible while a menu is open, even when '*' has hidden it. During progress it
     * shows "Cancel" only if the popup is the cancelable, centred kind.
     */
    private void drawSoftKeys(Graphics graphics) {
        if (this.bottomBarVisible || this.listMenu.isOpen()) {
            graphics.setColor(8774072);
            graphics.fillRect(0, super.getHeight() - this.titleBarHeight, super.getWidth(), this.titleBarHeight);
            graphics.setColor(0);
            if (this.progress.active) {
                if (this.progress.visible) {
                    graphics.drawString("Cancel", super.getWidth() - 5, super.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else if (this.listMenu.isOpen()) {
                graphics.drawString("Select", 5, super.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("Cancel", super.getWidth() - 5, super.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawString("Menu", 5, super.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Clears the whole screen to white, then paints the list clipped to the band between the bars.
     * It restores the full clip afterwards so the overlays and bars can draw anywhere.
     */
    private void drawContent(Graphics graphics) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
        if (this.fileList != null) {
            if (!this.hasTitle) {
                graphics.setClip(0, 0, this.clipWidth, this.listClipHeight);
            } else {
                graphics.setClip(0, this.titleBarHeight, this.clipWidth, this.listClipHeight);
            }
            this.fileList.paint(graphics);
            graphics.setClip(0, 0, super.getWidth(), super.getHeight());
        }
    }

    /**
     * While a progress bar or menu is showing, the list underneath is redrawn only when that
     * overlay asks for it or after showNotify, so frequent progress updates repaint just the
     * popup. The bars are drawn last, on top of everything.
     */
    public final void paint(Graphics graphics) {
        if (this.progress.active) {
            if (this.progress.consumeRedraw() || this.needsRepaint) {
                this.drawContent(graphics);
                this.needsRepaint = false;
            }
            if (this.progress.visible) {
                graphics.setClip(this.popupX, this.popupY, this.progress.getWidth(true), this.progress.getHeight(true));
            } else {
                graphics.setClip(this.topPopupX, this.topPopupY, this.progress.getWidth(false), this.progress.getHeight(false));
            }
            this.progress.paint(graphics);
            graphics.setClip(0, 0, super.getWidth(), super.getHeight());
        } else if (this.listMenu.isOpen()) {
            if (this.listMenu.consumeRedraw() || this.needsRepaint) {
                this.drawContent(graphics);
                this.needsRepaint = false;
            }
            this.listMenu.paint(graphics, this.menuX, this.menuBottom);
        } else {
            this.drawContent(graphics);
        }

        graphics.setFont(this.font);
        this.drawSoftKeys(graphics);
        this.drawTitle(graphics);
    }

    public final void showNotify() {
        this.needsRepaint = true;
    }

    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    /**
     * Progress and menu take every key first. Otherwise '*' toggles the bar, the left soft key or
     * GAME_A opens the menu, and any other key goes to the list.
     */
    public void __keyPressed(int keyCode) {
        if (this.progress.active) {
            this.progress.onKey(keyCode);
        } else if (this.listMenu.isOpen()) {
            this.listMenu.handleKey(keyCode);
        } else if (keyCode == Canvas.KEY_STAR) {
            // '*' toggles the bottom soft key bar
            if (this.bottomBarVisible) {
                // Example: with a title, 16-px bars and a 320-px screen, hiding the bar grows the
                // list area from 288 to 304.
                this.bottomBarVisible = false;
                if (this.hasTitle) {
                    this.listClipHeight = super.getHeight() - this.titleBarHeight;
                } else {
                    this.listClipHeight = super.getHeight();
                }
            } else {
                this.bottomBarVisible = true;
                if (this.hasTitle) {
                    this.listClipHeight = super.getHeight() - this.bottomBarHeight - this.titleBarHeight;
                } else {
                    this.listClipHeight = super.getHeight() - this.bottomBarHeight;
                }
            }
            repaint();
        } else {
            if (keyCode == this.leftKeyCode || keyCode == this.rightKeyCode) {
                if (this.listMenu.isOpen()) {
                    this.listMenu.handleKey(keyCode);
                } else {
                    this.listMenu.open();
                }
                return;
            }
            if (this.fileList != null) {
                this.fileList.onKeyPressed(keyCode);
            }
        }
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    /**
     * Repeats are dropped during progress and for '*' and the two menu keys. Others go to the
     * list's onKeyReleased, which acts only on up and down, so holding an arrow scrolls.
     */
    public void __keyRepeated(int keyCode) {
        if (this.progress.active) {
            return;
        }
        if (this.listMenu.isOpen()) {
            this.listMenu.handleRepeat(keyCode);
        } else if (keyCode != Canvas.KEY_STAR && keyCode != this.leftKeyCode) {
            if (keyCode == this.rightKeyCode) {
                return;
            }

            if (this.fileList != null) {
                this.fileList.onKeyReleased(keyCode);
            }
        }
    }

    public final Canvas getCanvas() {
        return this;
    }

    /**
     * The new menu's number is the incremented counter, and that number is returned; the first
     * call returns 1. The menu is attached to the root menu at index.
     */
    public final int pushMenu(int index, String[] menuItems, ElneNor midlet) {
        this.menuCount++;
        ListMenu menu = new ListMenu(menuItems, this, midlet, this.menuCount);

        this.listMenu.setSubMenu(menu, index);
        return this.menuCount;
    }
    static {
        CalraRel.classLoaded("ah");
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ah");
    }
    public static void staticSuperCleaningRoutine() {
    }

}
