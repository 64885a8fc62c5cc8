/*
 * Pairs a MIDP Font, looked up by face, style and size through Font.getFont, with a line height
 * given by the caller. The no-argument constructor leaves the font null and the height 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

public final class FontInfo {
    
    public Font font = null;
    public int lineHeight = 0;      

    static {
        CalraRel.classLoaded("c");
    }
    
    public FontInfo() {
        
    }
    
    public FontInfo( int face, int style, int size, int lineHeight ) {
        this.font = Font.getFont(face, style, size);    
        this.lineHeight = lineHeight;      
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("c");
    }

    public static void staticSuperCleaningRoutine() {}
}
