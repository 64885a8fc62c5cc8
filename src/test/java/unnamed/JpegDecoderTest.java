/*
 * Checks JpegDecoder against ImageIO on baseline JPEGs. Each test builds a gradient image, encodes
 * it with ImageIO, and compares the decoder's row-major RGB pixels to ImageIO's own decoding of
 * the same bytes. The comparison is bounded by mean and largest channel difference, not exact
 * equality. decode returns 0 when it used all input and -1 for data that is not a JPEG. Otherwise
 * it returns the count of trailing bytes it holds back for the next call.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

// JpegDecoder against ImageIO on baseline JPEGs, colour (whole and fed in pieces) and greyscale; it
// rests on /t.png's tables.
public class JpegDecoderTest {

	/**
	 * ImageIO.write returns false when no writer exists for the format, so the assertion stops the
	 * test before empty data is decoded.
	 */
	private static byte[] jpeg(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, "jpg", out));
		return out.toByteArray();
	}

	// mean and largest difference of the channels
	private static double[] compare(int[] pixels, BufferedImage expected) {
		double sum = 0;
		int max = 0;
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++) {
				// Pixels are indexed row by row with the image width as stride, the same layout
				// expected for whole.pixels.
				int a = pixels[y * expected.getWidth() + x], b = expected.getRGB(x, y);
				// The shifts 0, 8 and 16 cover blue, green and red; the alpha byte is never
				// compared.
				for (int s = 0; s < 24; s += 8) {
					int d = Math.abs((a >> s & 255) - (b >> s & 255));
					sum += d;
					max = Math.max(max, d);
				}
			}
		// The mean is over three samples per pixel: a 53 by 37 image gives 1961 pixels and 5883
		// samples.
		return new double[] { sum / (3 * expected.getWidth() * expected.getHeight()), max };
	}

	@Test
	public void decodesBaselineLikeImageIO() throws Exception {
		BufferedImage image = new BufferedImage(53, 37, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 37; y++)
			for (int x = 0; x < 53; x++)
				image.setRGB(x, y, (x * 255 / 52) << 16 | (y * 255 / 36) << 8 | (255 - x * 3 - y * 2));
		byte[] data = jpeg(image);
		BufferedImage expected = ImageIO.read(new ByteArrayInputStream(data));

		JpegDecoder whole = new JpegDecoder();
		assertEquals(0, whole.decode(data, 0, data.length));
		assertEquals(53, whole.width);
		assertEquals(37, whole.height);
		double[] diff = compare(whole.pixels, expected);
		// The bounds leave room for the two decoders rounding differently.
		assertTrue("mean " + diff[0], diff[0] < 4);
		assertTrue("max " + diff[1], diff[1] < 24);

		// in pieces of 50 bytes: each call hands back the bytes it could not use yet
		JpegDecoder pieces = new JpegDecoder();
		byte[] pending = new byte[0];
		// Each piece is appended after the bytes the previous call gave back, so no input is lost
		// or read twice.
		for (int at = 0; at < data.length; at += 50) {
			int n = Math.min(50, data.length - at);
			byte[] buffer = new byte[pending.length + n];
			System.arraycopy(pending, 0, buffer, 0, pending.length);
			System.arraycopy(data, at, buffer, pending.length, n);
			// The returned count is taken from the end of the buffer, which is what the next
			// iteration puts in front of the next piece.
			int left = pieces.decode(buffer, 0, buffer.length);
			assertTrue(left >= 0);
			pending = new byte[left];
			System.arraycopy(buffer, buffer.length - left, pending, 0, left);
		}
		// Feeding the data in pieces must give exactly the same pixels as one call with all of it.
		assertArrayEquals(whole.pixels, pieces.pixels);

		// not a JPEG
		assertEquals(-1, new JpegDecoder().decode(new byte[] { 1, 2, 3, 4 }, 0, 4));
	}

	@Test
	public void decodesGreyscaleToItsGreys() throws Exception {
		BufferedImage image = new BufferedImage(29, 19, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 19; y++)
			for (int x = 0; x < 29; x++)
				image.getRaster().setSample(x, y, 0, x * 8 + y * 2);
		byte[] data = jpeg(image);
		// ImageIO's own greys, in all three channels
		Raster raster = ImageIO.read(new ByteArrayInputStream(data)).getRaster();
		BufferedImage expected = new BufferedImage(29, 19, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 19; y++)
			for (int x = 0; x < 29; x++)
				expected.setRGB(x, y, raster.getSample(x, y, 0) * 0x10101);

		JpegDecoder decoder = new JpegDecoder();
		assertEquals(0, decoder.decode(data, 0, data.length));
		double[] diff = compare(decoder.pixels, expected);
		assertTrue("mean " + diff[0], diff[0] < 4);
		assertTrue("max " + diff[1], diff[1] < 24);
	}
}
