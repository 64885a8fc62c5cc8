/*
 * Shows one of two child widgets at a time under a row of rounded tabs. paint splits the clip
 * width evenly among the tabs and highlights the selected one. It then narrows the clip to the
 * area below the tab row and lets the selected child paint there. LEFT and RIGHT game actions move
 * the selection with wraparound and repaint, and any other key goes to the selected child. As a
 * CanvasHost, it passes its parent's canvas to the children.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TabPanel extends Widget implements CanvasHost
{
    /**
     * Fixed at two slots; addTab does nothing once both are filled.
     */
    private Widget[] tabs=new Widget[2];
    public int selected=0;
    private Font tabFont;
    private int tabHeight=0;

    static {
        CalraRel.classLoaded("ae");
    }

    public TabPanel(CanvasHost parent_) {
        super(parent_, "");
        for(int i=0; i<tabs.length; i++) {
            tabs[i]=null;
        }
        tabFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Font height plus 3 pixels for the label's top offset and spacing below it.
        tabHeight=tabFont.getHeight()+2+1;
    }

    public final void paint(Graphics g)
    {
        int x=g.getClipX();
        int y=g.getClipY();
        int width=g.getClipWidth();
        int height=g.getClipHeight();
        // For example, a clip width of 176 gives each tab 88 pixels.
        int eachTabWidth=width/tabs.length;
        int tabX=x;
        g.setFont(tabFont);
        for(int i=0; i<tabs.length; i++) {
            if(i==selected) {
                g.setColor(11791570);
            } else {
                g.setColor(8774072);
            }
            // Starts 4 pixels above the clip top with height tabHeight+4, so the tab ends exactly
            // at y+tabHeight, where the child area begins.
            g.fillRoundRect(tabX, y-2-2, eachTabWidth, tabHeight+2+2, 10, 6);
            g.setColor(0);
            g.drawString(tabs[i].title, tabX+3, y+1, Graphics.TOP|Graphics.LEFT);
            if(i==selected) {
                g.setColor(5658198);
                g.drawRoundRect(tabX, y-2-2, eachTabWidth-1, tabHeight+2+2, 10, 6);
            }
            tabX+=eachTabWidth;
        }
        // clipRect intersects with the current clip, so the child sees only the area under the
        // tabs; the clip is left narrowed afterwards.
        g.clipRect(x, y+tabHeight, width, height-tabHeight);
        tabs[selected].paint(g);
    }

    public final void addTab(Widget tab)
    {
        for(int i=0; i<tabs.length; i++) {
            if(tabs[i]==null) {
                tabs[i]=tab;
                return;
            }
        }
    }

    public final Canvas getCanvas() { return parent.getCanvas(); }

    public final void onKeyPressed(int keysym)
    {
        Canvas canvas=parent.getCanvas();
        int action=canvas.getGameAction(keysym);
        if(action==Canvas.RIGHT) {
            // With two tabs, RIGHT from 1 wraps to 0 and LEFT from 0 wraps to 1.
            if(selected < tabs.length-1) {
                selected++;
            } else {
                selected=0;
            }
        } else if(action==Canvas.LEFT) {
            if(selected==0) {
                selected=tabs.length-1;
            } else {
                selected--;
            }
        } else {
            // Other keys go to the child, and the panel itself does not repaint.
            tabs[selected].onKeyPressed(keysym);
            return;
        }
        repaint();
    }

    public final void onKeyReleased(int keysym)
    {
        tabs[selected].onKeyReleased(keysym);
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ae");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

}
