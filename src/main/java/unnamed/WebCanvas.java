/*
 * Canvas that draws the browser's page and passes keys to it. Each key callback goes to CalraRel's
 * global handlers, while the double-underscore methods store the game action and key code on the
 * browser and call its dokey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class WebCanvas extends Canvas implements PublicKeys {
 WebBrowser webBrowser = null;

 public WebCanvas(WebBrowser wBrowser) {
  webBrowser = wBrowser;
 }

 public void paint(Graphics g) {
  // Locks the browser's item list so that other code locking it cannot change it during the
  // redraw.
  synchronized (webBrowser.items) {
   webBrowser.redraw(g);
  }
 }

 public void keyPressed(int keyCode) {
  CalraRel.globalKeyPressed(this, keyCode);
 }
 public void keyRepeated(int keyCode) {
  CalraRel.globalKeyRepeated(this, keyCode);
 }
 public void keyReleased(int keyCode) {
  CalraRel.globalKeyReleased(this, keyCode);
 }

 public static void staticClinitSuperClone() {
  CalraRel.classLoaded("WebCanvas");
 }

 public void __keyPressed(int keyCode) {
  webBrowser.gameAction = getGameAction(keyCode);
  webBrowser.keyCode = keyCode;
  webBrowser.dokey();
 }
 public void __keyRepeated(int keyCode) {
  // A repeat is handled exactly like a new press.
  __keyPressed(keyCode);
 }
 public void __keyReleased(int keyCode) {
  // 0 marks that no key is held.
  webBrowser.keyCode = 0;
 }

 public static void staticSuperCleaningRoutine() {}

 static {
 CalraRel.classLoaded("WebCanvas");
 }
}
