/*
 * Wraps a shape-type icon with selected and disabled states. defineArgFgeoIcon must set the type
 * first. Selecting shows the highlight background and writes that type into
 * PainterTools.mtypefgeo, while a disabled icon ignores both select and deselect.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class FormFgeoIcon extends FrameLayout {
	
	private PainterTools.TYPEGEO iconType;
	private boolean isDisable = false, isSelected = false;
	private int drawableRes;
	
	public boolean isDisableForm(){
		return isDisable;
	}
	
	public boolean isSelectedForm(){
		return isSelected;
	}

	public  FormFgeoIcon(Context mcontext, AttributeSet attrs) {
		
		super(mcontext, attrs);
        
    }
	
	public void defineArgFgeoIcon(PainterTools.TYPEGEO Type, int drawableRes){
		this.iconType = Type;
		this.drawableRes = drawableRes;
	}
	
	public void selectForm(){
		// The early return means a disabled icon never changes the global shape type.
		if (isDisable)
			return;
		else
			setBackgroundResource(R.drawable.selector_toolbare);
			PainterTools.mtypefgeo = iconType;
			isSelected = true;
	}
	
	public void deselectForm(){
		if (isDisable)
			return;
		else
	        setBackground(null);
	        isSelected = false;
	}
	
	public void disableForm(){
        isDisable = true;
        isSelected = false;
        setAlpha(0.5f);
        setBackground(null);
	}
	
	/**
	 * Enabling restores full opacity but leaves the icon unselected, because disableForm already
	 * cleared the selection.
	 */
	public void enableForm(){
        isDisable = false;
        setAlpha(1.0f);
        setBackground(null);
	}
	
	public int getDrawableResource(){
		return drawableRes;
	}
	
}
