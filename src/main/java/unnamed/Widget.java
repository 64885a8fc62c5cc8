/*
 * Base for panels drawn inside a CanvasHost. It keeps the parent and a title, passes repaint to
 * the parent, and provides empty key handlers that subclasses override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class Widget
{
    public CanvasHost parent;
    public String title=null;

    static {
        CalraRel.classLoaded("af");
    }

    public Widget(CanvasHost parent_, String title_) {
        parent=parent_;
        title=title_;
    }

    public final void repaint()
    {
        parent.repaint();
    }

    abstract public void paint(Graphics g);

    public void onKeyPressed(int keysym) {
    }

    public void onKeyReleased(int keysym) {
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("af");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

}
