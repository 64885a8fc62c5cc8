/*
 * A Command subclass that stores its label's pixel width plus padding and its alignment in the
 * owner's bottom bar, so a point can be tested against it. The width is measured with
 * MenuScreen.defaultFont through ResourceLoader when the command is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import calrarel.CalraRel;

// MenuCommand extends Command to track its width and bounding positions.
public final class MenuCommand extends Command {
    static {
        CalraRel.classLoaded("r");
    }

    // Owner menu screen
    private final MenuScreen owner;
    public int width;
    public int padding;
    public boolean active;
    public int align; // 2: right-aligned, otherwise left

    public MenuCommand(MenuScreen owner, String label, int align) {
        // The Command type defaults to 1; priority is always 1.
        this(owner, label, 1, align);
    }

    public MenuCommand(MenuScreen owner, String label, int type, int align) {
        super(label, type, 1);
        this.owner = owner;
        this.padding = 2;
        this.active = false;
        this.align = align;
        // Width is the measured label plus padding on both sides, so a 40-pixel label gives 44.
        this.width = ResourceLoader.measureWidth(MenuScreen.defaultFont, label, true) + padding * 2;
        ResourceLoader.configure(MenuScreen.defaultFont, true);
    }

    // Check if point is inside this menu item
    public final boolean containsPoint(int x, int y) {
        // The test is strict, so points on the edges miss, and it only succeeds while owner.panel
        // is set. A right-aligned item spans the last width pixels of the current screen width,
        // and any other item starts at x 0.
        int menuTop = owner.getHeightNow() - owner.barHeight;
        int menuLeft = 0;
        if (owner.panel != null) {
            if (align == 2)
                menuLeft = owner.getWidthNow() - width;
            return x > menuLeft && x < menuLeft + width && y > menuTop && y < menuTop + owner.barHeight;
        }
        return false;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("r");
    }

    public static void staticSuperCleaningRoutine() {
        // no static fields
    }
}
