/*
 * Builds one row of a file list from an inflated layout that shows a file's name, modification
 * date and size, plus a check box. A tap plays a short fade, and once it ends the row does one of
 * three things. It toggles the check box when the box is visible, passes the name to the save flow
 * in save mode, or otherwise opens the file's Uri and closes the popup. A long press is reported
 * to the activity through longClickExpList.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

@SuppressWarnings("deprecation")
class Explorer_fileView extends LinearLayout{
	  
	  private String name, pathUri;
	  private CheckBox checkBox;
	  
	  public String getPathUri(){
			return pathUri;
		}
		
		public String getName(){
			return name;
		}
		
	  public Explorer_fileView (Context ctx) {
	        super(ctx);		                
	    }
	  
	  @SuppressWarnings("deprecation")
	 public Explorer_fileView (Context ctx,String name,String pathUri,long filesize, String modifyDate) {
		           
	        super(ctx);		
	       
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		View v =inflate(ctx, R.layout.explorer_textlist,null);
        addView(v);		
		checkBox = v.findViewById(R.id.check_explist);
		
		this.name=name;
	    TextView txtv = v.findViewById(R.id.text_explist);
	    txtv.setText(name);
	    // Sizes up to 1000 KB are shown in KB and larger ones in MB. For example, 2,097,152 bytes
	    // gives 2048 KB, which is over the limit and becomes 2.0 MB.
	    float f = filesize/1024f;
	    String fileSize = "";
	    if (f <= 1000)
	    	fileSize = getContext().getString( R.string.keloByte, f);
	    else
	    	fileSize = getContext().getString( R.string.megaByte, f/1024f);	    	
	    ((TextView) v.findViewById(R.id.info_explist)).setText(modifyDate + " - " + fileSize);
	    
	    this.pathUri = pathUri;
	    
	    setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				YoYo.with(Techniques.FadeIn).duration(200).playOn(v);
				// let the fade animation finish before acting on the click
				new CountDownTimer(200, 1000) {
				     public void onTick(long millisUntilFinished) {}
				     // Only onFinish does any work, and it runs after 200 ms, the same length as
				     // the fade. The casts require the row's context to be the MainActivity.
				     public void onFinish() { 
				    	 if (checkBox.getVisibility() == View.VISIBLE)
								checkBox.setChecked(!checkBox.isChecked());
				    	 else if (MainActivity.isSaveExplorer){
				    		 ((MainActivity)getContext()).saveEditorName(Explorer_fileView.this.name);
				    		 MainActivity.overwrite = true;
				    	 }else{
				    		 ((MainActivity)getContext()).openFileRequest(Uri.parse(Explorer_fileView.this.pathUri));
				    		 ((MainActivity)getContext()).dismissPopupOpenFile();
				    	 }
				     }
				  }.start(); 	
										
			}
		});
	    
	    setOnLongClickListener (new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((MainActivity)getContext()).longClickExpList(true);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	    
   }
	  
	  public void setCheckBoxVisible(boolean isVisible){
			if (isVisible)
				checkBox.setVisibility(View.VISIBLE);
			else {
				// Hiding the box also unchecks it, so a hidden row never reports itself as checked
				// through m_isChecked.
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
			}
		}
		  
	  public boolean m_isChecked(){		   		  
		  return checkBox.isChecked();
	  }
  
}
