/*
 * A screen of Element rows with a moving selection, or a three-letter editor. Each addItem
 * recomputes how many rows fit and resets the selection through focusFirst. moveDown and moveUp
 * then walk the selection past rows that cannot take focus, sliding the firstVisible..lastVisible
 * window one row at a time. handleKey forwards other keys to the selected element. paint draws the
 * title, the scroll arrows, the rows and an animated frame around the selected row. The
 * constructor also sets TextLine's shared font and width, which every TextLine uses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of Element items sized to the micro.canvas screen, or, when chars is non-null, a
 * three-letter editor over that array. Rows firstVisible..lastVisible are shown, and selected is
 * -1 until focusFirst runs.
 */
public final class ItemList
{
    private ItemList parent;
    private String title;
    /**
     * Index of the focused row, or -1 before the first addItem and after clear.
     */
    private int selected;
    private Vector items;
    private Micro micro;
    private Font titleFont;
    private Font itemFont;
    private Font smallFont;
    private int topMargin;
    public int leftX;
    private int itemSpacing;
    private int itemX;
    private int firstVisible;
    private int lastVisible;
    /**
     * Number of rows the window may hold, capped at 13.
     */
    private int maxVisible;
    private int width;
    private int height;
    /**
     * Selection animation frame, 0 to 30.
     */
    private int animFrame;
    private boolean editMode;
    /**
     * Editor letter position, 0 to 2.
     */
    private int cursor;
    private byte[] chars=null;
    
    public ItemList(String title,Micro micro,ItemList parent,byte[] chars)
    {
        this.title=title;
        selected=-1;
        items=new Vector();
        this.micro=micro;
        this.parent=parent;
        width=micro.canvas.getWidth();
        height=micro.canvas.getHeight();
        
        titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
        smallFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        if(width>=128)
            itemFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        else
            itemFont=smallFont;
            
        // These TextLine settings are static, so the list built most recently sets the font and
        // wrap width for all text lines.
        TextLine.setDefaultFont(smallFont);
        TextLine.setMaxWidth(width);
        
        topMargin=1;
        if(width<=100)
            leftX=6;
        else
            leftX=9;
        // Screens at most 100 pixels high get no title, which frees its height for rows.
        if(height<=100)
        {
            this.title="";
        }        
        itemX=leftX+7;    

        itemSpacing=2;
        animFrame=0;

        if(this.title.length()!=0)
            maxVisible=(height-(topMargin<<1)-10-titleFont.getBaselinePosition())/(itemFont.getBaselinePosition()+itemSpacing);
        else
            maxVisible=(height-(topMargin<<1)-10)/(itemFont.getBaselinePosition()+itemSpacing);
        if(chars!=null)
        {
            editMode=true;
            cursor=0;
            // The editor places its letters at x=8, whatever the screen width.
            leftX=8;
            this.chars=chars;
        }
        else
        {
            editMode=false;
        }
        if(maxVisible>13)maxVisible=13;
    }

    public final void focusFirst()
    {
        if(editMode)
        {
            cursor=0;
            return;
        }
        if(items!=null)
        {
            selected=0;
            // Only the first maxVisible entries are searched. If none returns true from
            // isFocusable(), selected stays 0.
            for(int i=0;i<items.size() && i<maxVisible;i++)
            {
                if(((Element)items.elementAt(i)).isFocusable())
                {
                    selected=i;
                    break;
                }
            }
            // The window always restarts at the top, so the view is rows 0 to min(size,
            // maxVisible)-1. With 20 items and maxVisible 8, that is rows 0 to 7.
            firstVisible=0;
            lastVisible=items.size()-1;
            if(lastVisible>maxVisible-1)lastVisible=maxVisible-1;
        }
    }
            
    /**
     * The wrap target for moveUp. It selects the last focusable row, searching down to index 1,
     * and falls back to the last index. It scrolls so the window ends at the last item: 20 items
     * with maxVisible 8 give firstVisible 12 and lastVisible 19.
     */
    private void focusLast()
    {
        selected=items.size()-1;
        for(int i=items.size()-1;i>0;i--)
        {
            if(((Element)items.elementAt(i)).isFocusable())
            {
                selected=i;
                break;
            }
        }
        firstVisible=items.size()-maxVisible;
        if(firstVisible<0)
            firstVisible=0;
        lastVisible=items.size()-1;
        if(lastVisible>selected+maxVisible)
        {
            lastVisible=selected+maxVisible;
        }
    }

 
    /**
     * maxVisible is recounted from the heights of the items added before this one. A focusable row
     * takes the item font baseline plus spacing. Any other row takes the larger of the TextLine
     * baseline and icon 5's height. paint uses the same rule, so the count matches what is drawn.
     */
    public final void addItem(Element item)
    {  
        int y=topMargin;
        maxVisible=1;
        items.addElement(item);
        if(title.length()!=0)
            y=y+titleFont.getBaselinePosition()+2;
        if(height<100)
            y=y+1;
        else
            y=y+4;
        for(int i=0;i<items.size()-1;i++)
        {
            if(((Element)items.elementAt(i)).isFocusable())
                y=y+itemFont.getBaselinePosition()+itemSpacing;
            else
                y=y+(TextLine.getDefaultBaseline()>=MainCanvas.iconHeights[5]?TextLine.getDefaultBaseline():MainCanvas.iconHeights[5])+itemSpacing;
            // Counting stops once the running y would pass the bottom margin of 10 pixels plus
            // twice topMargin.
            if(y>height-(topMargin<<1)-10)
                break;
            maxVisible++;
        }
        if(maxVisible>13)maxVisible=13;
        // Every add resets the selection and scroll position to the top.
        focusFirst();
    }

    public final void moveDown()
    {
        if(editMode)
        {
            // cycles the letter under the cursor: space, Z..A, space
            if(chars[cursor]==' ')
                chars[cursor]='Z';
            else
            {
                chars[cursor]--;
                if(chars[cursor]<'A')
                    chars[cursor]=' ';
            }
            return;
        }
        if(items.isEmpty())
            return;        
        // On a row whose isFocusable() is false, the window scrolls down one row, if rows remain
        // below, and the new last row is selected, without searching.
        if(!((Element)items.elementAt(selected)).isFocusable())
        {
            if(lastVisible<items.size()-1)
            {
                lastVisible++;
                selected=lastVisible;
                firstVisible++;
            }
            return;
        }
        // Past the last item the selection wraps to the top through focusFirst.
        selected++;
        if(selected>items.size()-1)
        {
            focusFirst();
            return;
        }
        boolean focused=false;
        int itemIndex=selected;
        // The search reaches one row below the window, so a focusable row just out of view can be
        // selected. The window then scrolls to it below.
        for(;itemIndex<=lastVisible+1 && itemIndex<items.size();itemIndex++)
        {
            Element item=(Element)items.elementAt(itemIndex);
            if(item.isFocusable())
            {
                focused=true;
                break;
            }
        }
        if(focused)selected=itemIndex;
        else
        {
            if(lastVisible<items.size()-1)
            {
                lastVisible++;
                firstVisible++;
            }
            else
                selected--;
        }
        // For example, with window 0..7 and row 8 focusable, selected becomes 8, the window shifts
        // to 1..8 and row 8 stays selected.
        if(selected>lastVisible)
        {
            firstVisible++;
            lastVisible++;
            if(lastVisible>items.size()-1)lastVisible=items.size()-1;
            selected=lastVisible;
        }
    }
 
    public final void moveUp()
    {
        if(editMode)
        {
            // cycles the letter under the cursor: space, A..Z, space
            if(chars[cursor]==' ')
                chars[cursor]='A';
            else
            {
                chars[cursor]++;
                if(chars[cursor]>'Z')
                    chars[cursor]=' ';
            }
            return;
        }
        if(items.isEmpty())return;
        selected--;
        if(selected<0)
        {
            focusLast();
            return;
        }
        boolean focused=false;
        int itemIndex=selected;
        // The search stops at firstVisible. A focusable row above the window is not found here;
        // the window scrolls instead.
        for(;itemIndex>=firstVisible;itemIndex--)
        {
            Element item=(Element)items.elementAt(itemIndex);
            if(item.isFocusable())
            {
                focused=true;
                break;
            }
        }
        if(focused)
        {
            selected=itemIndex;
            if(selected<firstVisible)
            {
                firstVisible--;
                if(firstVisible<0)
                {
                    selected=0;
                    firstVisible=0;
                }
                if(items.size()>maxVisible-1)
                    lastVisible--;
            }
        }
        else
        {
            // With rows above, the window slides up one, and the decremented selection now sits on
            // the new top row. At the top of the list the selection wraps to the end.
            if(firstVisible>0)
            {
                firstVisible--;
                // lastVisible only follows when the list is larger than the window; otherwise the
                // window end stays put.
                if(items.size()>maxVisible-1)
                    lastVisible--;
            }
            else
                focusLast();
        }
    }
 
    public final void handleKey(int key)
    {
        if(editMode)
        {
            // 1 confirms the letter (the last one closes the editor), 2 and 3 move the cursor
            switch(key)
            {
                case 1:
                {
                    // cursor 2 is the third and last letter. Confirming it hands control back to
                    // the parent list through micro.menu.
                    if(cursor==2)
                    {
                        micro.menu.activate(parent,false);
                        return;
                    }
                    else
                    {
                        cursor++;
                        return;
                    }
                }
                case 2:
                {
                    cursor++;
                    if(cursor>2)
                        cursor=2;
                    break;
                }
                case 3:
                {
                    cursor--;
                    if(cursor<0)
                        cursor=0;
                    break;
                }
            }
            return;
        }
    	// The key goes to the first item at or after selected whose isFocusable() is true. While
    	// selected is -1, after clear or before any addItem, the key is dropped.
    	if(selected!=-1)
            for(int i=selected;i<items.size();i++)
            {
                Element item=(Element)items.elementAt(i);
                if(item!=null && item.isFocusable())
                {
                    item.handleEvent(key);
                    break;
                }
            }
    }    
 
    protected final void paint(Graphics g)
    { 
        if(editMode)
        {
            g.setColor(0,0,20);
            g.setFont(titleFont);
            g.drawString("Введите Имя",leftX,1,Graphics.LEFT|Graphics.TOP);
            int y=1+titleFont.getHeight()+(itemSpacing<<2);
            g.setFont(itemFont);
            // Letters sit one 'W' width apart, so the columns line up even in a proportional font.
            // The caret goes one line below the letter under the cursor.
            for(int i=0;i<3;i++)
            {
                g.drawChar((char)chars[i],leftX+i*itemFont.charWidth('W')+1,y,Graphics.TOP|Graphics.HCENTER);
                if(i==cursor)
                {
                    g.drawChar('^',leftX+i*itemFont.charWidth('W')+1,y+itemFont.getHeight(),Graphics.TOP|Graphics.HCENTER);
                }
            }
            return;
        }
        g.setColor(Colors.color);
        int y=topMargin;
        if(title.length()!=0)
        {
            g.setFont(titleFont);
            g.drawString(title,leftX,y,Graphics.LEFT|Graphics.TOP);
            y=y+titleFont.getBaselinePosition()+2;
        }
        // An up arrow (icon 2) shows that rows are hidden above the window.
        if(firstVisible>0)
            micro.canvas.drawIcon(g,2,leftX-3,y);
        if(height<100)
            y=y+1;
        else
            y=y+4;
        g.setFont(itemFont);
        for(int i=firstVisible;i<lastVisible+1;i++)
        {
            Element item=(Element)items.elementAt(i);
            g.setColor(Colors.color);
            item.paint(g,y,itemX);
            if(i==selected && item.isFocusable())
            {
                // The clip shows one frameWidth by frameHeight cell of micro.canvas.selectionFrames,
                // with frames laid six per row. animFrame runs 0..30 and advances once per paint of
                // the selected row. For example, frame 14 is column 2 of row 2.
                int x=leftX-micro.canvas.frameWidth/2;
                int cellY=y+itemFont.getBaselinePosition()/2-micro.canvas.frameHeight/2;
                g.setClip(x,cellY,micro.canvas.frameWidth,micro.canvas.frameHeight);
                g.drawImage(micro.canvas.selectionFrames,x-micro.canvas.frameWidth*(animFrame%6),
                                         cellY-micro.canvas.frameHeight*(animFrame/6),
                                         Graphics.TOP|Graphics.LEFT);
                // The clip is restored to the full screen so later rows and arrows are not cut to
                // the frame cell.
                g.setClip(0,0,width,height);                   
                animFrame++;
                if(animFrame>30)
                    animFrame=0;
            }
            if(item.isFocusable())
                y=y+itemFont.getBaselinePosition()+itemSpacing;
            else
                y=y+(TextLine.getDefaultBaseline()>=MainCanvas.iconHeights[5]?TextLine.getDefaultBaseline():MainCanvas.iconHeights[5])+itemSpacing;
                
        }
        // A down arrow (icon 3) shows that rows remain below. If it would fall past the screen
        // bottom, it is pinned to the bottom edge.
        if(items.size()>lastVisible && lastVisible!=items.size()-1)
        {
            if(y+MainCanvas.iconHeights[3]>height)
            {
                micro.canvas.drawIcon(g,3,leftX-3,height-MainCanvas.iconHeights[3]);
                return;
            }
        	micro.canvas.drawIcon(g,3,leftX-3,y-2);
        }
    }  
 
    public final void setParent(ItemList parent)
    {
        this.parent=parent;
    }
 
    public final ItemList getParent()
    {
        return parent;
    }

    public final void clear()
    {
        // After clear, handleKey drops keys until the next addItem runs focusFirst again.
        items.setSize(0);
        firstVisible=0;
        lastVisible=0;
        selected=-1;
    }
 
    public final byte[] getChars()
    {
        return chars;
    }
 
    /**
     * Steps selected up one at a time from focusFirst's choice, scrolling as it passes
     * lastVisible. isFocusable() is not checked, so the result may be a row that cannot take keys.
     */
    public final void selectIndex(int i)
    {        
        focusFirst();
        // For example, i=10 with maxVisible 8 and window 0..7 ends with selected 10 and window
        // 3..10. If focusFirst already lands past i, the selection stays there.
        while(true)
        {
            if(selected>=i)break;
            selected++;
            if(selected>lastVisible)
            {
                firstVisible++;
                lastVisible++;
            }            
        }
    }
}
