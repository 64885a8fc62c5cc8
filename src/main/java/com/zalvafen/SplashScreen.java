/*
 * Shows a full-screen canvas with an optional centred image and centred text lines, then switches
 * to nextScreen after delay milliseconds. Set the public fields before calling show(). Each key
 * callback is passed to CalraRel. The __key methods hold this screen's own reaction: with
 * finishOnKeyRelease set, a press followed by a release ends the splash early.
 */
package com.zalvafen;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class SplashScreen extends Canvas
implements PublicKeys
{
  private Timer timer = new Timer();
  private FakeDisplay display;
  private Displayable nextScreen;
  private Image splashImage;
  public String splashPath = "/res/splash.png";
  /**
   * In milliseconds.
   */
  public int delay = 2500;
  public boolean finishOnKeyRelease = false;
  private boolean keyPressedHere = false;
  /**
   * 0xFFFFFF, white; textColor 0 is black.
   */
  public int backgroundColor = 16777215;
  public int textColor = 0;
  public String[] topLines = new String[0];
  public String[] bottomLines = new String[0];

public SplashScreen(FakeDisplay display, Displayable nextScreen)
  {
super.setFullScreenMode(true);
    this.display = display;
    this.nextScreen = nextScreen;
  }

  public final void show()
  {
    try
    {
      // If loading fails, the image stays null and paint skips it.
      this.splashImage = CalraRel.createImage(this.splashPath, "com.zalvafen.a");
    }
    catch (Exception e)
    {
      this.splashImage = null;
    }
    this.display.setCurrent(this);
    // finish() cancels the timer on the first run, so the period of about 24.8 days never repeats.
    this.timer.scheduleAtFixedRate(new TimerTask() {
    static {
        CalraRel.classLoaded("com.zalvafen.b");
      }

       public static void staticClinitSuperClone()
      {
        CalraRel.classLoaded("com.zalvafen.b");
      }

      private SplashScreen splashScreen = SplashScreen.this;

       public static void staticSuperCleaningRoutine()
      {
      }

      public final void run()
      {
        this.splashScreen.finish();
      }
    },
    this.delay, 2147483647L);
  }

  protected final void paint(Graphics graphics)
  {
    graphics.setColor(this.backgroundColor);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    if (this.splashImage != null)
      graphics.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    graphics.setColor(this.textColor);
    // Starts one font height above zero, so the pre-increment puts the first line at y 0. With a
    // font height of 12, the lines sit at 0, 12 and 24.
    int i = -graphics.getFont().getHeight();
    for (int j = 0; j < this.topLines.length; j++)
      graphics.drawString(this.topLines[j], (getWidth() - graphics.getFont().stringWidth(this.topLines[j])) / 2, i += graphics.getFont().getHeight(), 0);
    int j = getHeight();
    // Drawn last line first, moving upward. With a height of 320 and a font height of 12, the last
    // line's top is at 308 and the line before it at 296.
    for (i = this.bottomLines.length - 1; i > -1; i--)
      graphics.drawString(this.bottomLines[i], (getWidth() - graphics.getFont().stringWidth(this.bottomLines[i])) / 2, j -= graphics.getFont().getHeight(), 0);
  }

  protected final void finish()
  {
    // Cancelling before the switch stops a queued timer run from repeating the switch after a key
    // has already finished the splash.
    this.timer.cancel();
    this.display.setCurrent(this.nextScreen);
  }

public void keyReleased(int keyCode)
  {
    CalraRel.globalKeyReleased(this, keyCode);
  }

  static
  {
    CalraRel.classLoaded("com.zalvafen.a");
  }

   public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("com.zalvafen.a");
  }

public void keyPressed(int keyCode)
  {
    CalraRel.globalKeyPressed(this, keyCode);
  }

  /**
   * Sets the flag __keyReleased needs, so a release whose press was not seen here cannot end the
   * splash.
   */
  public void __keyPressed(int keyCode)
  {
    this.keyPressedHere = true;
  }

public static void staticSuperCleaningRoutine()
  {
  }

public void keyRepeated(int keyCode)
  {
    CalraRel.globalKeyRepeated(this, keyCode);
  }

   public void __keyRepeated(int keyCode)
  {
  }

  public void __keyReleased(int keyCode)
  {
    // Both must hold, so the option alone is not enough without a press first.
    if (this.finishOnKeyRelease && this.keyPressedHere)
      finish();
  }
}
