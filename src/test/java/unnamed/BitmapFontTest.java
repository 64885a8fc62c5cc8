package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import calrarel.Suite;

// BitmapFont over /sans80r.png, /sans80b.png and the widths in /t.png.
public class BitmapFontTest {
	private static final int PAPER = 0x00FF00;

	// the first and last column the text was drawn in
	private static int[] drawnColumns(BitmapFont font, String text, int x, int anchor) {
		Image image = Image.createImage(240, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 20);
		font.drawString(g, text, x, 2, anchor, PAPER);
		int[] rgb = new int[240 * 20];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 20);
		int first = -1, last = -1;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) == PAPER) {
				int column = i % 240;
				first = first < 0 ? column : Math.min(first, column);
				last = Math.max(last, column);
			}
		return new int[] { first, last };
	}

	@Test
	public void measuresAndDrawsAtItsAnchors() throws Exception {
		Suite.boot();
		BitmapFont plain = new BitmapFont(false);
		BitmapFont bold = new BitmapFont(true);
		// black text on black, the colours a cache entry holds before it is first filled
		plain.drawString(Image.createImage(20, 20).getGraphics(), "a", 0, 0, Graphics.TOP | Graphics.LEFT, 0);
		assertEquals(11, plain.getGlyphHeight());
		String text = "Wide text";
		int width = plain.measure(text);
		assertEquals(width, plain.measure("Wide ") + plain.measure("text"));
		assertEquals(width, plain.measureChars(text.toCharArray(), 0, text.length()));
		assertTrue(bold.measure(text) > 0);
		// typographic punctuation takes its Windows-1252 glyph
		assertEquals(plain.measure("\u0095\u0096\u0097\u0091\u0092\u0093\u0094\u0085"),
				plain.measure("\u2022\u2013\u2014\u2018\u2019\u201c\u201d\u2026"));
		assertEquals(bold.measure("\u0085"), bold.measure("\u2026"));
		// every glyph of both sheets can be drawn, the unknown character too
		StringBuffer all = new StringBuffer();
		for (char c = 33; c <= 255; c++)
			all.append(c);
		all.append('\u4e00');
		for (int i = 0; i < all.length(); i += 20) {
			String part = all.toString().substring(i, Math.min(i + 20, all.length()));
			assertTrue(drawnColumns(plain, part, 0, Graphics.TOP | Graphics.LEFT)[1] >= 0);
			assertTrue(drawnColumns(bold, part, 0, Graphics.TOP | Graphics.LEFT)[1] >= 0);
		}
		// LEFT starts at x, HCENTER shifts by half the width, RIGHT by all of it
		assertEquals(100, drawnColumns(plain, text, 100, Graphics.TOP | Graphics.LEFT)[0]);
		assertEquals(100 - width / 2, drawnColumns(plain, text, 100, Graphics.TOP | Graphics.HCENTER)[0]);
		int[] right = drawnColumns(plain, text, 200, Graphics.TOP | Graphics.RIGHT);
		assertEquals(200 - width, right[0]);
		assertEquals(200 - 2, right[1]);
	}
}
