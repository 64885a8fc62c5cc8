/*
 * Describes one laid-out page element, such as a text run, an input control, a button, a rule or
 * an image, together with its font, alignment, link and form membership. getWidth and getHeight
 * compute its size from the type and font and also store the result in the width and height
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

public class TItem
{
	final static int TEXT=0;
	final static int TEXTBOX=1;
	final static int TEXTAREA=2;
	final static int PASSWORD=3;
	final static int RADIO=4;
	final static int CHECKBOX=5;
	final static int BUTTON=6;
	final static int HLINE=7;
	final static int IMAGE=8;
	final static int A_LEFT=0;
	final static int A_CENTER=1;
	final static int A_RIGHT=2;
	Font font;
	String text="";
	String name="";
	String id="";
	/**
	 * -1 means no link; the same convention holds for form.
	 */
	int link=-1;
	int line=1;
	int type=TEXT;
	/**
	 * Selection flag for radios and checkboxes; TForm sends only items whose value is 1.
	 */
	int opt=0;
	int form=-1;
	int width;
	int height;
	/**
	 * sizeh is the row count, used for text areas; sizew is the width in 'W' characters, used for
	 * text inputs.
	 */
	int sizeh=1;
	int sizew=1;
	int align=A_LEFT;

	static
	{
		CalraRel.classLoaded("TItem");
	}

	public TItem getCopy()
	{
		// The copy leaves text, width, height, sizeh and sizew at their defaults.
		TItem item=new TItem();
		item.font=font;
		item.name=name;
		item.id=id;
		item.link=link;
		item.line=line;
		item.align=align;
		item.type=type;
		item.opt=opt;
		item.form=form;
		return item;
	}

	public int getWidth()
	{
		switch (type)
			{
				case TEXT: return (width=font.stringWidth(text));
				case TEXTBOX:
				case TEXTAREA:
				// A box 'W' glyphs wide plus a 2-pixel border, so sizew 10 with a 6-pixel 'W'
				// gives 62.
				case PASSWORD: return (width=2+font.charWidth('W')*sizew);
				case RADIO: 
				case CHECKBOX: width=10; return 10;
				case BUTTON: return (width=4+font.stringWidth(text));
				case HLINE: width=0; return 0;
				default: return (width=font.charWidth('W'));
			}
	}

	public int getHeight()
	{
		switch (type)
			{
				case TEXT: return (height=font.getHeight());
				case TEXTBOX:
				case PASSWORD:
				case BUTTON: return (height=font.getHeight()+3);
				// Each row takes the font height plus 3, so 3 rows of a 12-pixel font give 45.
				case TEXTAREA: return (height=(font.getHeight()+3)*sizeh);
				case RADIO: 
				case CHECKBOX: height=10; return 10;
				case HLINE: height=2; return 2;
				default: return (height=font.getHeight());
			}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("TItem");
	}

	public static void staticSuperCleaningRoutine() {}
}
