/*
 * Shows a full-screen splash screen: the constructor loads two images and a small bold font, and
 * paint centres the images on a white background with the caption near the bottom. Key presses,
 * repeats and releases go to CalraRel instead of being handled here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class SplashCanvas extends Canvas implements PublicKeys
{
	private Image whaleImage;
	private Image textImage;
	private String caption;
	private Font font;

	static
	{
		CalraRel.classLoaded("z");
	}

	public SplashCanvas(final String name)
	{
		super();

		try
		{
			this.whaleImage = CalraRel.createImage("/whale.png", "z");
			this.textImage = CalraRel.createImage("/text1.png", "z");
			this.caption = name;
			this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.setFullScreenMode(true);
		}
		catch (final Exception e)
		{}
	}

	@Override
	public final void paint(final Graphics g)
	{
		final int tx = (this.getWidth() - this.whaleImage.getWidth()) / 2;
		// The image block is the whale height, a 10-pixel gap and the text height, centred and
		// then raised 10 pixels. For example, with a screen height of 320, a whale height of 100
		// and a text height of 20: (320 - 130) / 2 - 10 = 85.
		final int ty = (this
				.getHeight() - (this.whaleImage.getHeight() + this.textImage.getHeight() + 10)) / 2 - 10;
		g.setFont(this.font);
		g.setColor(0xFFFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.drawImage(this.whaleImage, tx, ty, Graphics.LEFT | Graphics.TOP);
		// A RIGHT anchor at the whale's right edge lines up the right edges of both images.
		g.drawImage(this.textImage, tx + this.whaleImage.getWidth(), //
				ty + this.whaleImage.getHeight() + 10, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0x565656);
		// The caption's top sits one font height plus 3 pixels above the bottom, so its text ends
		// 3 pixels above the edge.
		g.drawString(this.caption, this.getWidth() / 2, this.getHeight() - this.font.getHeight() - 3,
				Graphics.HCENTER | Graphics.TOP);
	}

	// CalraRel hook: re-registers the class when its static state is cloned
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("z");
	}

	@Override
	public void keyPressed(final int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(final int keyCode)
	{}

	@Override
	public void keyRepeated(final int k)
	{
		CalraRel.globalKeyRepeated(this, k);
	}

	public void __keyRepeated(final int k)
	{}

	@Override
	public void keyReleased(final int k)
	{
		CalraRel.globalKeyReleased(this, k);
	}

	public void __keyReleased(final int k)
	{}

	// CalraRel hook: nothing to clean up for this class
	public static void staticSuperCleaningRoutine()
	{}
}
