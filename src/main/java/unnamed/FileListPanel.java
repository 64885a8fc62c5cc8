/*
 * A list widget of file entries. Row 0 is the current directory and rows from 1 on are files or
 * folders that the cursor can reach. setEntries installs a new array, or null for the disconnected
 * screen, and puts the cursor on row 1. Key handling moves the cursor and scroll window, marks
 * files, or hands directory changes and deletes to the midlet. paint computes visibleRows from the
 * clip height and the key handling reads it, so scrolling only lines up with the screen after a
 * first paint. The four icons are static, so every instance shares them.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class FileListPanel extends Widget {

    private ElneNor midlet = null;
    /**
     * Index of the cursor row in entries. Navigation keeps it at 1 or above, because row 0 is the
     * directory itself.
     */
    private int selectedIndex = 0;
    /**
     * Index of the first row drawn. The key handling moves it so the cursor stays inside the
     * window of visibleRows rows.
     */
    private int scrollOffset = 0;
    public FileEntry[] entries = null;
    private Font normalFont = null;
    private Font boldFont = null;
    /**
     * Static, so one value serves every panel. Each constructor copies it from AppConfig.clearKey,
     * together with deleteKey from AppConfig.selectKey.
     */
    private static int parentDirKey = 0;
    private static int deleteKey = 0;
    /**
     * Written by paint and read by onKeyPressed. It stays 0 until the first paint.
     */
    private int visibleRows = 0;
    private int selectionHeight;
    private int rowHeight;
    /**
     * Set by setEntries from the width of row 0's name. When true, paint right-aligns that name.
     */
    private boolean nameTooLong = false;

    public FileListPanel(CanvasHost canvasHost, ElneNor midlet) {
        super(canvasHost, "No Conn");
        // Any exception from the key lookup or the image loading is swallowed, so construction
        // still sets the midlet and fonts below.
        try {
            parentDirKey = AppConfig.clearKey;
            deleteKey = AppConfig.selectKey;

            fileImage = null;
            folderImage = null;
            fileImage = CalraRel.createImage("/document.png", "ai");
            folderImage = CalraRel.createImage("/folder_green.png", "ai");
            openFolderImage = CalraRel.createImage("/folder_green_open.png", "ai");
            closedFolderImage = CalraRel.createImage("/fileclose.png", "ai");
        } catch (Exception exception) {
        }
        this.midlet = midlet;
        this.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.rowHeight = this.normalFont.getHeight();
        // The selection and mark fills are exactly one text row tall.
        this.selectionHeight = this.rowHeight;
    }

    /**
     * Null entries mean no connection: the title becomes "No Conn" and paint shows the
     * disconnected screen. Otherwise the room for row 0's name is the canvas width minus icon
     * width plus 7, the same offset paint uses for textX. Example: width 176 and a 16-px icon
     * leave 153 px, so a 160-px name sets nameTooLong.
     */
    public final void setEntries(FileEntry[] newEntries, String newTitle) {
        this.entries = newEntries;
        if (this.entries != null) {
            if (this.normalFont.stringWidth(this.entries[0].name) > super.parent.getCanvas().getWidth() - (fileImage.getWidth() + 7)) {
                this.nameTooLong = true;
            } else {
                this.nameTooLong = false;
            }
            this.title = newTitle;
        } else {
            this.title = "No Conn";
        }

        // The cursor starts on the first real entry, and the window starts at the top so the
        // directory row is visible.
        this.selectedIndex = 1;
        this.scrollOffset = 0;
        super.repaint();
    }

    public final void onKeyPressed(int keyCode) {
        if (this.entries == null) {
            return;
        }
        Canvas canvas = super.parent.getCanvas();
        int gameAction = canvas.getGameAction(keyCode);
        // The parent-directory and delete keys are tested before the length check, so they work
        // even when the list holds only the directory row.
        if (keyCode == parentDirKey) {
            this.midlet.cdParentDir(this);
            return;
        } else if (keyCode == deleteKey) {
            this.midlet.deleteCurrent();
            return;
        } else if (this.entries.length <= 1) {
            return;
        } else if (gameAction == Canvas.DOWN) {
            if (this.selectedIndex < this.entries.length - 1) {
                this.selectedIndex++;

                // The window scrolls by one once the cursor passes its last row. Example:
                // visibleRows 5, scrollOffset 0, and the cursor moves to 5; 0 <= 5-5 holds, so the
                // offset becomes 1 and rows 1 to 5 are drawn.
                if (this.scrollOffset <= this.selectedIndex - this.visibleRows) {
                    this.scrollOffset++;
                }
            } else {
                // Pressing down on the last entry wraps to the first real entry, with the window
                // back at the top.
                this.scrollOffset = 0;
                this.selectedIndex = 1;
            }
        } else if (gameAction == Canvas.UP) {
            if (this.selectedIndex > 1) {
                this.selectedIndex--;
                if (this.selectedIndex < this.scrollOffset) {
                    this.scrollOffset--;
                    // An offset of 1 snaps to 0 so the directory row shows again, since the cursor
                    // never goes above row 1. Example: offset 2, cursor 2 to 1; 1 < 2 gives offset
                    // 1, and then 0.
                    if (this.scrollOffset == 1) {
                        this.scrollOffset = 0;
                    }
                }
            } else {
                // Pressing up on row 1 wraps to the last entry, with that entry at the bottom of
                // the window. Example: 12 entries and visibleRows 5 give cursor 11 and offset 7,
                // so rows 7 to 11 are drawn.
                this.selectedIndex = this.entries.length - 1;
                this.scrollOffset = this.selectedIndex - this.visibleRows + 1;
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 1;
                }
                // A list shorter than the window gives a negative offset, which is clamped to 0.
                // Example: 3 entries and 5 rows give 2-5+1 = -2, then 0.
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            if (gameAction != Canvas.FIRE) {
                return;
            }
            // FIRE on a folder passes its name to the midlet to change directory and returns
            // without repainting.
            if (this.entries[this.selectedIndex].isDirectory()) {
                this.midlet.changeDir(this.entries[this.selectedIndex].name, this);
                return;
            }
            // FIRE on a file toggles its mark, and paint shows marked rows with a coloured fill.
            if (this.entries[this.selectedIndex].selected) {
                this.entries[this.selectedIndex].selected = false;
            } else {
                this.entries[this.selectedIndex].selected = true;
            }
        }
        repaint();
    }

    /**
     * Replays up and down as a fresh press. MainCanvas sends key repeats here, so holding an arrow
     * keeps the cursor moving.
     */
    public final void onKeyReleased(int keyCode) {
        if (this.entries == null) {
            return;
        }
        Canvas canvas = this.parent.getCanvas();
        int gameAction = canvas.getGameAction(keyCode);
        if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
            onKeyPressed(keyCode);
        }
    }

    /**
     * Draws only the row's icon; paint draws the name. Row 0 gets the open-folder icon whatever
     * its entry is.
     */
    private void drawRow(int index, int x, int y, Graphics graphics) {
        // row 0 is the current directory
        if (index == 0) {
            // Row 0 first gets a white fill behind its icon. In the plain case paint draws the
            // name before the icon, so this covers a right-aligned long name that reaches the icon
            // area.
            graphics.setColor(-1);
            graphics.fillRect(x - 1, y, x + fileImage.getWidth() + 1, this.rowHeight);

            graphics.drawImage(openFolderImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (this.entries[index].isDirectory()) {
            graphics.drawImage(folderImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(fileImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Centres the closed-folder icon just above the middle of the clip and puts a bold grey label
     * 2 px below the middle.
     */
    private void drawDisconnected(Graphics graphics) {
        int x = graphics.getClipX() + graphics.getClipWidth() / 2;
        int y = graphics.getClipY() + graphics.getClipHeight() / 2;
        graphics.drawImage(closedFolderImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        y = y + 2;
        graphics.setFont(this.boldFont);
        graphics.setColor(5658198);
        graphics.drawString("Not Connected", x, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the rows from scrollOffset until the window or the array runs out, 3 px below the clip
     * top and one rowHeight apart. There are three styles: the cursor row has a dark fill and
     * white text, bold when marked; a marked row has a green fill and black text; any other row is
     * plain black.
     */
    public final void paint(Graphics graphics) {
        try {
            if (this.entries == null) {
                this.drawDisconnected(graphics);
            } else {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                int iconX = clipX + 1;
                int textX = clipX + fileImage.getWidth() + 7;
                // Example: clip height 150 and rowHeight 14 give (150-3)/14 = 10 rows.
                this.visibleRows = (clipHeight - 3) / this.rowHeight;
                graphics.setFont(this.normalFont);
                int rowY = clipY + 3;
                for (int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows && row < this.entries.length; row++) {
                    if (this.selectedIndex == row) {
                        graphics.setColor(64);
                        graphics.fillRect(clipX, rowY, clipWidth, this.selectionHeight);
                        this.drawRow(row, iconX, rowY, graphics);
                        graphics.setColor(-1);
                        if (this.entries[row].selected) {
                            graphics.setFont(this.boldFont);
                        }

                        graphics.drawString(this.entries[row].name, textX, rowY, Graphics.TOP | Graphics.LEFT);
                        // Restores the plain font and black colour so the bold face of a marked
                        // cursor row doesn't carry over to later rows.
                        graphics.setFont(this.normalFont);
                        graphics.setColor(0);
                    } else if (this.entries[row].selected) {
                        graphics.setColor(8774072);
                        graphics.fillRect(clipX, rowY, clipWidth, this.selectionHeight);
                        this.drawRow(row, iconX, rowY, graphics);
                        graphics.setColor(0);
                        graphics.drawString(this.entries[row].name, textX, rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setColor(0);
                        // Only an unmarked row 0 away from the cursor uses the right alignment.
                        // Here the name is drawn before the icon, so drawRow's white fill can
                        // cover any overlap.
                        if (row == 0) {
                            // a too long directory name is right-aligned
                            int anchor;
                            int nameX;
                            if (this.nameTooLong) {
                                nameX = clipWidth;
                                anchor = Graphics.TOP | Graphics.RIGHT;
                            } else {
                                nameX = textX;
                                anchor = Graphics.TOP | Graphics.LEFT;
                            }
                            graphics.drawString(this.entries[row].name, nameX, rowY, anchor);
                        } else {
                            graphics.drawString(this.entries[row].name, textX, rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        this.drawRow(row, iconX, rowY, graphics);
                    }
                    rowY = rowY + this.rowHeight;
                }
            }
            // An ArrayIndexOutOfBoundsException while drawing ends the paint quietly, and rows
            // already drawn stay on screen.
            return;
        } catch (ArrayIndexOutOfBoundsException exception) {
        }
    }

    /**
     * Returns null while disconnected. Otherwise it returns the entry under the cursor.
     */
    public final FileEntry getSelectedEntry() {
        if (this.entries != null) {
            return this.entries[this.selectedIndex];
        }
        return null;
    }

    public final FileEntry[] getEntries() {
        if (this.entries != null) {
            return this.entries;
        }
        return null;
    }

    /**
     * Static icons shared by every instance. Each constructor reloads them, and the two static
     * routines below clear them.
     */
    public static Image folderImage = null;

    public static Image fileImage = null;

    public static Image openFolderImage = null;

    public static Image closedFolderImage = null;

    static {
        CalraRel.classLoaded("ai");
    }

    /**
     * Repeats the static initializer's CalraRel call and clears all four images. It leaves the key
     * codes untouched.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ai");
        folderImage = null;
        fileImage = null;
        openFolderImage = null;
        closedFolderImage = null;
    }

    /**
     * Zeroes both key codes and clears the images. The keys stay 0 until another panel is
     * constructed.
     */
    public static void staticSuperCleaningRoutine() {
        parentDirKey = 0;
        deleteKey = 0;
        fileImage = null;
        folderImage = null;
        openFolderImage = null;
        closedFolderImage = null;
    }

}
