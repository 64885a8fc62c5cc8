/*
 * Shows one download as a form item and runs the download itself. startLoading starts run on a new
 * thread, which fetches the URL over HTTP, keeps the whole body in memory, writes it to folder +
 * fileName and appends lines to MainForm.logLines. While it runs, run sets progress, status and
 * currentImage and calls repaint, and paint reads those fields to draw either a percentage bar or
 * a status line. traverse and traverseOut switch focused, which adds a dotted red frame. All
 * instances share the static images and font height.
 */
package unnamed;

import com.motorola.io.FileConnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public final class DownloadItem extends CustomItem implements Runnable {

	public String url;
	public String folder;
	public String fileName;
	
	public boolean focused = false;
	
	private int minWidth;
	private int minHeight;
	
	public static Image placeholderImage;
	public static Image errorImage;
	
	private Thread worker;
	/**
	 * This is copied from placeholderImage when the object is built, so placeholderImage must be
	 * set before items are created. Setting the static later does not change items that already
	 * exist.
	 */
	private Image currentImage = placeholderImage;
	/**
	 * This is a percentage from 0 to 100 and is written by the worker thread. paint shows it only
	 * while status is null or empty.
	 */
	private int progress;
	private String status;
	
	private static int fontHeight;
	
	static {
		CalraRel.classLoaded("bb");
		Font.getDefaultFont().stringWidth("W");
		fontHeight = Font.getDefaultFont().getHeight();
	}
	
	public DownloadItem(String url, String folder, String fileName, int width, int height) {
		super(url);
		
		this.url = url;
		this.folder = folder;
		this.fileName = fileName;
		
		this.minWidth = width;
		this.minHeight = height;
		
		setLayout(Item.LAYOUT_CENTER);
	}
	
	/**
	 * This returns at once. The HTTP fetch, the file write and the log updates all happen in run
	 * on the new worker thread.
	 */
	public void startLoading() {
		worker = new Thread(this);
		worker.start();
	}
	
	/**
	 * The size is fixed by the constructor, and the same values are returned whatever width or
	 * height the form offers.
	 */
	public int getMinContentWidth() {
		return minWidth;
	}

	public int getMinContentHeight() {
		return minHeight;
	}

	public int getPrefContentWidth(int height) {
		return minWidth;
	}

	public int getPrefContentHeight(int width) {
		return minHeight;
	}
	
	/**
	 * Any exception, whether from HTTP, reading or the short-read check, leads to the catch block:
	 * the error image, progress 0 and the exception message as status. On success the image is
	 * cleared, progress is 100, and status holds either the write error or the success text.
	 */
	public void run() {
		
		// This stays empty when the file write succeeds, and also when length is 0, because then
		// no file is written at all.
		String errMessage = "";
		InputStream is = null;
		HttpConnection conn = null;
			
		try {
			CalraRel.out.println("open url: " + url);
			
			conn = (HttpConnection) FakeConnector.open(url, Connector.READ);
			int responseCode = conn.getResponseCode();
			
			CalraRel.out.println("response code=" + responseCode);
			
			if (responseCode != HttpConnection.HTTP_OK)
				throw new IOException("HTTP response code: " + responseCode);
			
			// getLength returns a long and gives -1 when the server sends no length, so this cast
			// can be -1.
			int length = (int) conn.getLength();
			int received = 0;
			CalraRel.out.println("length=" + length);
					
			// length is -1 when the server gives no length: then the body is read to its end
			if (length != 0) {
				is = conn.openDataInputStream();							
				// With a known length the buffer holds the whole body at once. With an unknown
				// length it starts at 1024 bytes and grows below.
				byte[] bytes = new byte[length > 0 ? length : 1024];
				int num = 0;
				
				// Each read asks for at most 1024 bytes and only for the space left. For a length
				// of 2500 that is 1024, 1024, then 452 bytes. With length -1, received never
				// equals length, so only the end of the stream stops the loop.
				while (received != length && (num = is.read(bytes, received, Math.min(bytes.length - received, 1024))) != -1) {
					received += num;
					
					// The buffer doubles only when the length is unknown, for example 1024 to 2048
					// to 4096. Without this, the space left would be 0, read would keep returning
					// 0, and the loop would never end.
					if (received == bytes.length && length < 0) {
						byte[] grown = new byte[received * 2];
						System.arraycopy(bytes, 0, grown, 0, received);
						bytes = grown;
					}
					
					// Integer percent: 1500 of 3000 bytes gives 50. With an unknown length the bar
					// stays at 0 until the end.
					progress = length > 0 ? received * 100 / length : 0;
					repaint();
				}

				CalraRel.out.println("total read=" + received);
				// The bytes received are written before the short-read check below. If that check
				// then throws, the catch block replaces this write result with the exception
				// message.
				errMessage = writeFile(folder + fileName, bytes, received);
				
				if (received < length)
					throw new IOException("Stream ended after " + received + " of " + length + " bytes");
			}		
			
			if (is != null)
				try
				{ is.close(); } catch (Exception _ex) { }
				
			if (conn != null)
				try
				{ conn.close(); } catch (Exception _ex) { }
			
			// A null image makes paint draw only the text and the bar over the white background.
			currentImage = null;
			progress = 100;			
			MainForm.logLines.addElement(url + " loaded [" + received + "]");
			
			// A failed write is still logged as loaded, then the error is logged on its own line
			// and shown in place of the bar.
			if (!errMessage.equals("")) {
				MainForm.logLines.addElement(errMessage);
				status = errMessage;
			} else {
				status = "Загружено";
			}
			
		} catch (Exception ex) {
			
			// getMessage may return null. paint then takes the bar branch and shows 0%.
			status = ex.getMessage();
			
			CalraRel.out.println("exception: " + status);
			
			currentImage = errorImage;
			progress = 0;
			MainForm.logLines.addElement(url + " is exception: " + status);
			
			if (is != null)
				try
				{ is.close(); } catch (Exception _ex) { }
				
			if (conn != null)
				try
				{ conn.close(); } catch (Exception _ex) { }
		}
		
		repaint();
	}
		
	/**
	 * Because this is static and synchronized, all items share one lock, so files from parallel
	 * downloads are written one at a time. Any existing file is deleted and created again before
	 * writing. It returns "" on success or the error text.
	 */
	private static synchronized String writeFile(String path, byte[] bytes, int length) {
		CalraRel.out.println("write: " + path + " [" + length + "]");
		CalraRel.out.println("total memory=" + Runtime.getRuntime().totalMemory());
		CalraRel.out.println("free memory=" + Runtime.getRuntime().freeMemory());
		
		FileConnection fc = null;
		DataOutputStream os = null;
		
		try {
			fc = (FileConnection) FakeConnector.open("file://" + path, Connector.READ_WRITE);

			if (fc.exists())
				fc.delete();

			fc.create();
			
			os = fc.openDataOutputStream();
			os.write(bytes, 0, length);
			os.flush();
			os.close();	
			fc.close();
			
			return "";
			
		} catch (Exception ex) {
			if (os != null)
				try
				{ os.close(); } catch (Exception _ex) { }
				
			if (fc != null)
				try
				{ fc.close(); } catch (Exception _ex) { }
			
			String err = "Write to '" + path + "' failed: " + ex.getMessage();
			CalraRel.out.println(err);
			return err;
		}		
	}
	
	
	public void paint(Graphics g, int width, int height) {
		// the clip the form gives, put back after the parts that narrow it
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		// The whole item is cleared to white first. The file name starts at x 20, so the image at
		// 0,0 is not covered.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		
		if (currentImage != null)
			g.drawImage(currentImage, 0, 0, 0);
		
		// This is the text baseline row for the band, 1.5 font heights down. With a fontHeight of
		// 16 the band starts at 20 and is 24 high, and the text top is at 24.
		int midY = fontHeight + fontHeight / 2;
		g.setColor(0x0);
		g.drawString(fileName, 20, 0, 0);
		
		if (status != null && !status.equals("")) {
			// The clip keeps a long status inside the band instead of spilling over the frame.
			g.setClip(4, fontHeight + 4, width - 8, (fontHeight * 2) - 8);
			g.setColor(0x0000FF);
			g.drawString(status, 4, midY, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);			
			
		} else {
			String progressStr = "" + progress + '%';
			g.drawRect(4, fontHeight + 4, width - 8, (fontHeight * 2) - 8);
			// Example: a width of 200 at 50% gives a filled width of 98.
			int progressWidth = ((width - 4) * progress) / 100;
			g.setColor(0x0000FF);
			
			// The label is drawn in two passes. It is white where the bar is filled, clipped to
			// the filled part, and blue to its right. This way the text stays readable over both
			// the bar and the empty band.
			g.setClip(4, fontHeight + 4, progressWidth, (fontHeight * 2) - 8);
			g.fillRect(5, fontHeight + 5, width - 9, (fontHeight * 2) - 9);
			g.setColor(0xFFFFFF);
			
			g.drawString(progressStr, (width - Font.getDefaultFont().stringWidth(progressStr)) / 2,	midY, 0);
			g.setClip(progressWidth + 4, fontHeight + 4, width - 8, (fontHeight * 2) - 8);
			g.setColor(0x0000FF);

			g.drawString(progressStr, (width - Font.getDefaultFont().stringWidth(progressStr)) / 2, midY, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		
		if (focused) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(0xFF0000);
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}
	
	/**
	 * Any traversal into the item only sets focus. Returning false tells the form that the item
	 * has no inner positions to move through.
	 */
	public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect) {
		focused = true;
		repaint();
		return false;
	}
	
	public void traverseOut() {
		focused = false;
		repaint();
	}	
	
	// повторяет статическую инициализацию класса
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bb");
		Font.getDefaultFont().stringWidth("W");
		fontHeight = Font.getDefaultFont().getHeight();
	}
	
	// сбрасывает статическое состояние класса
	public static void staticSuperCleaningRoutine() {
		placeholderImage = null;
		errorImage = null;
		fontHeight = 0;
	}
}
