/*
 * A single painted line of text, optionally with an icon at its left edge. Sizing is shared
 * through the static defaultFont and maxWidth, which ItemList sets when it is built. split uses
 * that width to wrap a long string into several lines. ItemList lays these out with the shorter
 * non-focusable row height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text that never takes focus (isFocusable() returns false) and ignores keys.
 */
public final class TextLine implements Element
{
    private String text;
    private static Font defaultFont;
    private Font font;
    private int offsetX=0;
    private static int maxWidth=100;
    private boolean hasIcon;
    private int iconIndex;
    private Micro micro;
    
    public TextLine(String text,Micro micro)
    {
        this.text=text;
        this.micro=micro;
        hasIcon=false;    		
        iconIndex=0;
        font=null;
    }
    
    public static int getDefaultBaseline()
    {
    	// This needs setDefaultFont to have run first, which the ItemList constructor does.
    	return defaultFont.getBaselinePosition();
    }
    
    public final void setFont(Font font)
    {
        this.font=font;
    }
 
    public static void setDefaultFont(Font font)
    {
        defaultFont=font;
    }
  
    public static void setMaxWidth(int width)
    {
        maxWidth=width;
    }
    
    public final void setText(String text)
    {
        this.text=text;
    }
 
    public final boolean isFocusable()
    {
        return false;
    }
    public final void handleEvent(int key)
    {
    }

    public final void paint(Graphics g,int y,int x)
    {
        // The caller's font is saved and restored, so the list's item font survives this row. A
        // per-line font overrides the shared default.
        Font callerFont=g.getFont();
        g.setFont(defaultFont);
        if(font!=null)
            g.setFont(font);
        g.drawString(text,x+offsetX,y,Graphics.LEFT|Graphics.TOP);
        if(hasIcon)
        {
        	// The icon is drawn at x without offsetX, so setOffsetX can move the text clear of it.
        	micro.canvas.drawIcon(g,iconIndex,x,y);
        }
        g.setFont(callerFont);
    }
 
    // breaks the text at spaces into lines narrower than maxWidth-25
    public static TextLine[] split(String text,Micro micro)
    {
        // Each line runs from start to just after the last space that keeps the width under the
        // limit, trailing space included. The next line begins there. With maxWidth 128 the limit
        // is 103 pixels. The last line takes the remaining text once it fits.
        int start=0;
        int end=0;
        int i;
        Vector res=new Vector();
        while(end<text.length())
        {
            i=text.indexOf(" ",start);
            if(i==-1)
            {
                i=text.length();
                end=i;
            }
            while(end<text.length() && defaultFont.substringWidth(text,start,i-start)<maxWidth-25)
            {
                end=i+1;
                i=text.indexOf(" ",i+1);
                if(i==-1)
                {
                    if(defaultFont.substringWidth(text,start,text.length()-start)<=maxWidth-25)
                        end=text.length();
                    break;
                }
            }
            res.addElement(new TextLine(text.substring(start,end),micro));
            end++;
            start=end-1;
        }
        TextLine[] result=new TextLine[res.size()];
        res.copyInto(result);
        return result;
    }
    
    public final void setOffsetX(int offset)
    {
        offsetX=offset;
    }
    
    public final void setIcon(int index)
    {
    	hasIcon=true;
    	iconIndex=index;
	}
}
