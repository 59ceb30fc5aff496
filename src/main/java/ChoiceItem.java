/*
 * A labelled value row for an ItemList, with three modes. A compact row only reports key 1 to its
 * owner and may draw a lock or unlock mark. A toggle flips between two fixed state texts. An
 * option row steps through the options array with keys 2 and 3 and draws its current option after
 * the label. In option mode it also builds its own ItemList of compact sub-items owned by this
 * item. Picking one sets the selection through itemChosen, asks the owner to activate parentList
 * and then notifies the owner. Options past lastUnlocked are marked locked both in the sub-list
 * and beside the value.
 */
import javax.microedition.lcdui.Graphics;

public final class ChoiceItem implements Host,Element
{
    private String[] options;
    private int selectedIndex;
    private int lastUnlocked;
    private String label;
    private Host owner;
    private ItemList list=null;
    private ItemList parentList=null;
    private boolean toggle;
    private boolean changed=false;
    private String stateText;
    private Micro micro=null;
    private ChoiceItem[] subItems=null;
    private boolean showIcon;
    private boolean iconLocked;
    private boolean compact;
    
    
    /**
     * In compact mode the constructor returns before options, the toggle state or a sub-list are
     * set, so the row is a plain label until setState gives it a mark.
     */
    public ChoiceItem(String label,int selectedIndex,Host owner,String[] options,boolean toggle,Micro micro,ItemList parentList,boolean compact)
    {
        this.micro=micro;
    	if(compact)
    	{
    		this.compact=true;
    		this.label=label;
    		this.owner=owner;
    		this.iconLocked=true;
    		this.showIcon=false;
    		return;
    	}
    	this.compact=false;
        this.label=label+":";
        this.selectedIndex=selectedIndex;
        this.owner=owner;
        this.options=options;
        // A null options array becomes one empty entry, so updateText and buildList always have an
        // index 0 to read.
        if(this.options==null)
            this.options=new String[]{""};
        // lastUnlocked starts at the last index, so every option begins unlocked.
        this.lastUnlocked=this.options.length-1;
        this.toggle=toggle;
        // For a toggle, index 1 gives the second state text and any other value gives the first.
        // No sub-list is built, so list stays null.
        if(toggle)
        {
            if(selectedIndex==1)
                this.stateText="Выкл.";
            else
                this.stateText="Вкл.";
        }
        else
        {
            this.parentList=parentList;
            // setSelectedIndex wraps an index that is out of range. With three options, 5 becomes
            // 0 and -1 becomes 2.
            setSelectedIndex(selectedIndex);
            updateText();
            buildList();
        }
    }
    
    private void setState(boolean showIcon,boolean iconLocked)
    {
        this.showIcon=showIcon;
        this.iconLocked=iconLocked;
    }
    
	/**
	 * Both indexes are clamped to the new last index. For example, a selection of 4 with a new
	 * array of length 3 becomes 2. The sub-list is then rebuilt to match the new options.
	 */
	public final void setOptions(String[] options)
    {
    	this.options=options;
        if(selectedIndex>this.options.length-1)
			selectedIndex=this.options.length-1;
        if(lastUnlocked>this.options.length-1)
			lastUnlocked=this.options.length-1;
        updateText();        
    	buildList();
    }

	// builds the sub-list with one entry per option; options past lastUnlocked are shown locked
	public final void buildList()
    {
    	// Each call makes a fresh list and sub-item array, dropping the earlier ones. Passing
    	// parentList lets the sub-list lead back to it.
    	list=new ItemList(label,micro,parentList,null);
    	subItems=new ChoiceItem[options.length];
    	for(int i=0;i<subItems.length;i++)
    	{
    		if(i>lastUnlocked)
    		{
    			// Each sub-item is owned by this, so its key 1 comes back through itemChosen(Element).
    			subItems[i]=new ChoiceItem(options[i],0,this,null,false,micro,parentList,true);
    			subItems[i].setState(true,true);
    		}
    		else
    		{
    			subItems[i]=new ChoiceItem(options[i],0,this,null,false,micro,parentList,true);
    		}
    		list.addItem(subItems[i]);
    	}
    }
    
	public final void setParentList(ItemList parentList)
    {
    	this.parentList=parentList;
    }
    
	public final void setLabel(String label)
	{
		if(compact)
			this.label=label;
		else
			this.label=label+":";
	}
	
    public final boolean isFocusable()
    {
        return true;
    }
 
    /**
     * Key 1 chooses, key 2 steps to the next value and key 3 steps to the previous one. A compact
     * row ignores everything but key 1.
     */
    public final void handleEvent(int key)
    {
    	if(compact)
    	{
			if(key==1)
			{
	            this.owner.itemChosen(this);
			}    		
			return;
		}
		
        switch(key)
        {
            case 1:
            {
                if(toggle)
                {
                    // Key 1 on a toggle cycles 0 to 1 to 0 and always notifies the owner.
                    selectedIndex++;
                    if(selectedIndex>1)
                        selectedIndex=0;
                    if(selectedIndex==1)
                        stateText="Выкл.";
                    else
                        stateText="Вкл.";
                    this.owner.itemChosen(this);
                    return;
                }
                // For an option row, key 1 sets changed, which consumeChanged reports once, and
                // then notifies the owner.
                changed=true;
                this.owner.itemChosen(this);
                return;
            }
            case 2:
            {
                if(toggle)
                {
                    // On a toggle, key 2 only moves from 1 to 0 and key 3 only from 0 to 1. There
                    // is no wrap, and the owner hears only of a real change.
                    if(selectedIndex==1)
                    {
                        selectedIndex=0;
                        stateText="Вкл.";
                        this.owner.itemChosen(this);
                    }
                    return;
                }
                // The index moves toward the last option and stops there. The owner is notified
                // only when it moved. lastUnlocked is not checked, so a locked option can be
                // chosen and paint then draws the lock mark.
                selectedIndex++;
                if(selectedIndex>options.length-1)
                {
                    selectedIndex=options.length-1;
                }
                else
                    this.owner.itemChosen(this);
                updateText();
                break;
            }
            case 3:
            {
                if(toggle)
                {
                    if(selectedIndex==0)
                    {
                        selectedIndex=1;
                        stateText="Выкл.";
                        this.owner.itemChosen(this);
                    }
                    return;
                }
                // The index stops at 0. At the first option, key 3 refreshes the text but notifies
                // no one.
                selectedIndex--;
                if(selectedIndex<0)
                {
                    selectedIndex=0;
                }
                else
                {
                    updateText();
                    this.owner.itemChosen(this);                
                }
                updateText();
                break;
            }
        }
    }

    /**
     * Used only in option mode, where stateText always mirrors options[selectedIndex]. Toggles set
     * their text directly.
     */
    private void updateText()
    {
        stateText=options[selectedIndex];    
    }
    
    public final void paint(Graphics g,int y,int x)
    {
    	if(compact)
    	{
    		if(!showIcon)
			{
	   			g.drawString(label,x,y,Graphics.LEFT|Graphics.TOP);			
				return;
			}
			// The label is shifted by MainCanvas.iconWidths[8]+3 to leave room for mark 8 when
			// locked or 9 when not.
			g.drawString(label,x+MainCanvas.iconWidths[8]+3,y,Graphics.LEFT|Graphics.TOP);
			if(iconLocked)
        		micro.canvas.drawIcon(g,8,x,y-MainCanvas.iconHeights[8]/2+g.getFont().getHeight()/2);
        	else
        		micro.canvas.drawIcon(g,9,x,y-MainCanvas.iconHeights[9]/2+g.getFont().getHeight()/2);
        	return;
        }
        // In option mode the label is drawn first, then the lock mark if the selection is past
        // lastUnlocked, then the value 2 pixels further right.
        g.drawString(label,x,y,Graphics.LEFT|Graphics.TOP);
        x=x+g.getFont().stringWidth(label);
        // Toggles never show the lock mark, because their lastUnlocked has no meaning.
        if(selectedIndex>lastUnlocked && !toggle)
        {
        	micro.canvas.drawIcon(g,8,x+1,y-MainCanvas.iconHeights[8]/2+g.getFont().getHeight()/2);
        	x+=MainCanvas.iconWidths[9]+1;
        }
        x+=2;
        g.drawString(stateText,x,y,Graphics.LEFT|Graphics.TOP);
    }

	/**
	 * For a toggle, list is null, so only the number is stored. Otherwise each sub-item after the
	 * given index gets the locked mark, and the rest lose their mark entirely.
	 */
	public final void setLastUnlocked(int lastUnlockedIndex)
    {
    	lastUnlocked=lastUnlockedIndex;
        if(lastUnlocked>this.options.length-1)
			lastUnlocked=this.options.length-1;
        if(list==null)
        	return;
    	for(int i=0;i<subItems.length;i++)
    	{
    		if(i>lastUnlockedIndex)
    		{
    			subItems[i].setState(true,true);
    		}
    		else
    		{
    			subItems[i].setState(false,false);
    		}

    	}
	}
	
	public final int getLastUnlocked()
    {
    	return lastUnlocked;
    }
    
	public final int getLastIndex()
    {
    	return options.length-1;
    }
	
	public final String[] getOptions()
	{
		return options;
	}
	
	public final void setSelectedIndex(int newIndex)
	{
		selectedIndex=newIndex;
		if(selectedIndex>options.length-1)
	        selectedIndex=0;
	    if(selectedIndex<0)
	        selectedIndex=options.length-1;
	    updateText();
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public final ItemList getList()
	{
		return list;
	}

	public final ItemList current()
	{
		return list;
	}

	public final void activate(ItemList list,boolean keepSelection)
	{
		
	}
	
	/**
	 * The sub-item is found by reference, and its position becomes the selection. An element that
	 * is not a sub-item leaves the selection unchanged. The owner then switches back to parentList
	 * and is told this item changed.
	 */
	public final void itemChosen(Element item)
	{
	   	for(int j=0;j<subItems.length;j++)				    	
	   	{
	   		if(item==subItems[j])
	   		{
				selectedIndex=j;
	   			updateText();
	   			break;
   			}
   		}
   		owner.activate(parentList,true);
        owner.itemChosen(this);
	}

	// returns the pending "changed" flag once and clears it
	public final boolean consumeChanged()
	{
		if(changed)
		{
			changed=false;
			return true;
		}
		return changed;
	}
}
