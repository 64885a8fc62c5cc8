package unnamed;

import javax.microedition.lcdui.Canvas;

// What a widget draws on: the canvas it belongs to, and a way to ask that canvas to repaint.
public interface CanvasHost
{
    public abstract Canvas getCanvas();

    public abstract void repaint();
}
