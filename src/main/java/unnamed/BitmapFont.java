package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BitmapFont
{
    private byte glyphHeight;
    private byte spacing=1;
    private int sheetWidth;
    private int sheetHeight;
    private byte[] widths;
    private byte[] glyphX;
    private byte[] glyphY;
    private byte[] pixelLevels;
    private int cacheSize;
    private CacheEntry[] cacheEntries;
    private int cacheIndex;
    private CacheEntry currentEntry;
    private static byte[] regularWidths;
    private static byte[] boldWidths;
    private static int[] scratchRgb;

    static {
        CalraRel.classLoaded("a");
        regularWidths=null;
        boldWidths=null;
        scratchRgb=null;
    }

    private static class CacheEntry
    {
        public int colorA;
        public int colorB;
        public int[] palette;

        public Image[] images;

        public Object[] rgbData;
        public boolean[] built;

        static {
            CalraRel.classLoaded("a$e");
        }

        public static void staticClinitSuperClone()
        {
            CalraRel.classLoaded("a$e");
        }

        public static void staticSuperCleaningRoutine()
        {
        }
    }

    public BitmapFont(boolean bold)
    {
        if(regularWidths==null) {
            DataInputStream dis=new DataInputStream(ResourceLoader.openResource("/t.png"));
            regularWidths=new byte[225];
            boldWidths=new byte[225];
            try {
                // widths are stored as running sums of shorts
                short s=0;
                int i;
                for(i=0; i<225; i++) {
                    s+=dis.readShort();
                    regularWidths[i]=(byte)s;
                }
                for(s=0, i=0; i<225; i++) {
                    s+=dis.readShort();
                    boldWidths[i]=(byte)s;
                }
            } catch(IOException e) {
                CalraRel.out.println("error: "+e);
                regularWidths=null;
                return;
            } finally {
                try {
                    dis.close();
                } catch(IOException e) {
                }
            }
        }
        String fontResource;
        if(bold) {
            fontResource="/sans80b.png";
            widths=boldWidths;
            spacing=0;
            cacheSize=4;
        } else {
            fontResource="/sans80r.png";
            widths=regularWidths;
            spacing=1;
            cacheSize=7;
        }
        Image sheet=ResourceLoader.loadImage(fontResource);
        if(sheet==null) {
            return;
        }
        glyphHeight=11;
        sheetWidth=sheet.getWidth();
        sheetHeight=sheet.getHeight();
        cacheEntries=new CacheEntry[cacheSize];
        for(int i=0; i<cacheSize; i++) {
            cacheEntries[i]=new CacheEntry();
        }
        cacheIndex=0;
        int[] sheetRgb=new int[sheetWidth*sheetHeight];
        sheet.getRGB(sheetRgb, 0, sheetWidth, 0, 0, sheetWidth, sheetHeight);
        pixelLevels=new byte[sheetWidth*sheetHeight];
        int totalPixels=sheetRgb.length;
        for(int i=0; i<totalPixels; i++) {
            pixelLevels[i]=(byte)(7-((sheetRgb[i]&255)>>8-3));
        }
        glyphX=new byte[225];
        glyphY=new byte[225];
        byte x=0;
        byte y=0;
        for(int i=0; i<225; i++) {
            if((x+widths[i])>=sheetWidth) {
                x=0;
                y++;
            }
            glyphX[i]=x;
            glyphY[i]=y;
            x+=widths[i];
        }
        widths[0] -= spacing;
    }

    private static char glyphIndex(char ch)
    {
        if(ch>=32 && ch<=255) {
            return (char) (ch-32);
        }
        // typographic punctuation: the glyph it has in Windows-1252
        switch(ch) {
            case 8226:
                return 0x95-32;
            case 8211:
                return 0x96-32;
            case 8212:
                return 0x97-32;
            case 8216:
                return 0x91-32;
            case 8217:
                return 0x92-32;
            case 8220:
                return 0x93-32;
            case 8221:
                return 0x94-32;
            case 8230:
                return 0x85-32;
        }
        return 224;
    }

    private int measureRange(String str, int from, int count)
    {
        int totalWidth=0;
        int to=from+count;
        if(to>str.length()) {
            to=str.length();
        }
        for(int i=from; i<to; i++) {
            totalWidth+=widths[glyphIndex(str.charAt(i))]+spacing;
        }
        return totalWidth;
    }

    public final int measure(String str)
    {
        return measureRange(str, 0, str.length());
    }

    public final int measureChars(char[] buffer, int start, int count)
    {
        int totalWidth=0;
        int end=start+count;
        for(int i=start; i<end; i++) {
            totalWidth+=widths[glyphIndex(buffer[i])]+spacing;
        }
        return totalWidth;
    }

    private int drawChar(Graphics g, char ch, int x, int y)
    {
        if((ch=glyphIndex(ch))!='\u0000') {
            if(currentEntry.images!=null) {
                g.drawRegion(getGlyphImage(glyphY[ch]), glyphX[ch], 0, widths[ch], glyphHeight, 0, x, y, 0);
            } else {
                g.drawRGB(getGlyphPixels(glyphY[ch]), glyphX[ch], sheetWidth, x, y, widths[ch], glyphHeight, false);
            }
        }
        return widths[ch]+spacing;
    }

    public final void drawChars(Graphics g, char[] text, int off, int len, int x, int y, int background)
    {
        int end=off+len;
        selectEntry(g.getColor(), background);
        for(int i=off; i<end; i++) {
            x+=drawChar(g, text[i], x, y);
        }
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor, int background)
    {
        drawText(g, text, x, y, anchor, background, Integer.MAX_VALUE, background);
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor, int background, int clipX, int clipBackground)
    {
        int len;
        if((len=text.length())==0) {
            return;
        }
        if((anchor&1)!=0) {
            x-=measure(text)/2;
        } else if((anchor&8)!=0) {
            x-=measure(text);
        }
        if((anchor&32)!=0) {
            y-=glyphHeight;
        }
        int origClipX=g.getClipX();
        int origClipY=g.getClipY();
        int origClipW=g.getClipWidth();
        int origClipH=g.getClipHeight();
        selectEntry(g.getColor(), background);
        for(int i=0; i<len; i++) {
            char ch=text.charAt(i);
            int w=drawChar(g, ch, x, y);
            if((x+w)>clipX) {
                // from clipX on, redraw the glyph with the second background colour
                selectEntry(g.getColor(), clipBackground);
                int clipOff=Math.max(clipX, origClipX);
                g.setClip(clipOff, origClipY, origClipW+origClipX-clipOff, origClipH);
                clipX=Integer.MAX_VALUE;
                i--;
            } else {
                x+=w;
            }
        }
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    public final short getGlyphHeight()
    {
        return glyphHeight;
    }

    // eight shades blended from colorB (level 0) to colorA (level 7)
    private static int[] buildGradient(int colorA, int colorB)
    {
        int[] gradient=new int[8];
        int r1=colorA>>16&255;
        int g1=colorA>>8&255;
        int b1=colorA>>0&255;
        int r2=colorB>>16&255;
        int g2=colorB>>8&255;
        int b2=colorB>>0&255;
        gradient[0]=colorB;
        for(int i=1; i<7; i++) {
            int r=((8-i)*r2+i*r1)>>3;
            int g=((8-i)*g2+i*g1)>>3;
            int b=((8-i)*b2+i*b1)>>3;
            gradient[i]=r<<16|g<<8|b<<0;
        }
        gradient[7]=colorA;
        return gradient;
    }

    private int[] getGlyphPixels(byte glyphRow)
    {
        if(!currentEntry.built[glyphRow]) {
            currentEntry.built[glyphRow] = true;
            int count=glyphHeight*sheetWidth;
            int srcOff=glyphRow*count;
            if(currentEntry.rgbData[glyphRow]==null) {
                currentEntry.rgbData[glyphRow]=new int[sheetWidth*glyphHeight];
            }
            int[] rgb=(int[])currentEntry.rgbData[glyphRow];
            int[] pal=currentEntry.palette;
            for(int i=0; i<count; i++) {
                rgb[i]=pal[pixelLevels[srcOff+i]];
            }
        }
        return (int[])currentEntry.rgbData[glyphRow];
    }

    private Image getGlyphImage(byte glyphRow)
    {
        if(currentEntry.images[glyphRow]==null) {
            int count=glyphHeight*sheetWidth;
            int srcOff=glyphRow*count;
            for(int i=0; i<count; i++) {
                scratchRgb[i]=currentEntry.palette[pixelLevels[srcOff+i]];
            }
            currentEntry.images[glyphRow]=Image.createRGBImage(scratchRgb, sheetWidth, glyphHeight, false);
        }
        return currentEntry.images[glyphRow];
    }


    private void selectEntry(int colorA, int colorB)
    {
        if(currentEntry==null || currentEntry.colorA!=colorA || currentEntry.colorB!=colorB) {
            boolean found = false;
            for(int i=0; i<cacheSize; i++) {
                if(colorA==cacheEntries[i].colorA && colorB==cacheEntries[i].colorB && cacheEntries[i].palette!=null) {
                    currentEntry=cacheEntries[i];
                    found=true;
                    break;
                }
            }
            if(!found) {
                cacheIndex=(cacheIndex+1)%cacheSize;
                currentEntry=cacheEntries[cacheIndex];
                currentEntry.images=new Image[10];
                if(scratchRgb==null || scratchRgb.length<sheetWidth*glyphHeight) {
                    scratchRgb=new int[sheetWidth*glyphHeight];
                }
                currentEntry.colorA=colorA;
                currentEntry.colorB=colorB;
                currentEntry.palette=buildGradient(colorA, colorB);
            }
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("a");
        regularWidths=null;
        boldWidths=null;
        scratchRgb=null;
    }

    public static void staticSuperCleaningRoutine()
    {
        regularWidths=null;
        boldWidths=null;
        scratchRgb=null;
    }

}
