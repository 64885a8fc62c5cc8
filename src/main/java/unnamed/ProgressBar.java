/*
 * Draws a progress panel: a top text line, a bar filled in proportion to progress, and a centred
 * bottom line. When the panel is not visible, it draws only an hourglass image. layout sizes every
 * part from the canvas width and the small system font, and setProgress turns a progress value
 * into a filled width. show and hide switch the active flag and raise needsRedraw, which
 * consumeRedraw reports once and then clears. Painting and cancelling depend on visible, while
 * repainting on progress depends on active.
 */
package unnamed;

import elnenor.ElneNor;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ProgressBar
{
    public long maximum=0L;
    private long progress=0L;

    public String topText="";
    public String bottomText="";

    private Canvas canvas=null;
    public boolean active=false;

    private Font font;
    private int lineHeight;
    private int barWidth=0;
    private int totalHeight=0;
    private int barHeight=0;
    private int innerWidth=0;
    private int filledWidth=0;
    private int barX=0;

    /**
     * Static, and each constructor resets it from AppConfig.rightSoftKey, so the last ProgressBar
     * built sets it for all of them.
     */
    private static int cancelKey;

    private ElneNor owner=null;

    public boolean visible=false;
    /**
     * Starts true, so the first consumeRedraw call returns true.
     */
    private boolean needsRedraw=true;

    public static Image hourglassImage;

    static {
        CalraRel.classLoaded("ab");
        hourglassImage=null;
    }

    public ProgressBar(Canvas c, ElneNor owner)
    {
        canvas=c;
        this.owner=owner;
        cancelKey=AppConfig.rightSoftKey;
        layout();
    }

    private void layout()
    {
        try {
            // If loading throws, the assignment does not happen and hourglassImage keeps its
            // previous value.
            hourglassImage=CalraRel.createImage("/hourglass.png", "ab");
        } catch(IOException ve) { }
        font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight=font.getHeight();
        // A 12-pixel margin on the canvas width, for example 176 gives 164; the inner bar is 6
        // narrower (158) and starts 3 in.
        barWidth=canvas.getWidth()-3*2*2;
        barHeight=font.getHeight()+2;
        innerWidth=barWidth-2*3;
        // With a 12-pixel font, barHeight is 14 and the total is 2+12+1+14+1+12+1 = 43.
        totalHeight=2*1+lineHeight+1+barHeight+1+lineHeight+1;
        barX=3;
    }

    public final int getWidth(boolean withBar)
    {
        if(withBar) return barWidth;
        return hourglassImage.getWidth();
    }

    public final int getHeight(boolean withBar)
    {
        if(withBar) return totalHeight;
        return hourglassImage.getHeight();
    }

    public final boolean consumeRedraw()
    {
        if(needsRedraw) {
            needsRedraw=false;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g)
    {
        // Draws at the clip origin, so the caller places the panel by setting the clip.
        int x=g.getClipX();
        int y=g.getClipY();
        if(!visible) {
            g.drawImage(hourglassImage, x, y, Graphics.TOP|Graphics.LEFT);
            return;
        }
        g.setFont(font);
        g.setColor(14803425);
        g.fillRect(x, y, barWidth, totalHeight);
        g.setColor(0);
        g.drawRect(x, y, barWidth-1, totalHeight-1);
        y+=1;
        g.drawString(topText, x+3, y, Graphics.TOP|Graphics.LEFT);
        y+=lineHeight+1;
        g.setColor(0xffffff);
        g.fillRect(x+barX, y, innerWidth, barHeight);
        g.setColor(11791570);
        g.fillRect(x+barX, y, filledWidth, barHeight);
        g.setColor(0);
        g.drawRect(x+barX, y, innerWidth-1, barHeight-1);
        y+=barHeight+1;

	x+=barWidth/2;
	g.drawString(bottomText, x, y, Graphics.TOP|Graphics.HCENTER);
    }

    public final void setProgress(long value)
    {
        progress=value;
        // reached, or a maximum of zero: the bar is full
        if(progress<maximum) {
            // Multiplies before dividing in long arithmetic; for example, 50 of 200 with
            // innerWidth 158 gives 50*158/200 = 39 pixels.
            filledWidth=(int)(progress*innerWidth/maximum);
        } else {
            filledWidth=innerWidth;
        }
        // Progress changes repaint only while the panel is active.
        if(active) canvas.repaint();
    }

    public final void show()
    {
        active=true;
        needsRedraw=true;
        canvas.repaint();
    }

    public final void hide()
    {
        active=false;
        needsRedraw=true;
        canvas.repaint();
    }

    public final void onKey(int keysym)
    {
        int action=canvas.getGameAction(keysym);
        // Either key cancels only while the panel is visible; the panel hides before the owner is
        // told.
        if( (keysym==cancelKey || action==Canvas.GAME_A) && visible ) {
            hide();
            owner.progressBarCancel();
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ab");
        hourglassImage=null;
    }

    public static void staticSuperCleaningRoutine()
    {
        cancelKey=0;
        hourglassImage=null;
    }

}
