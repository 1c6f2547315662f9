/*
 * Base fragment that gives each instance an id from a shared static counter. It also holds the
 * fragment's type, file name, encoded path, first-page-changed flag and a saved bitmap. Subclasses
 * override firstPageBitmap and the page methods; the defaults describe one page and no image.
 */
package dz.zary.alkalem;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

public class FragmentId  extends Fragment{
	
	/**
	 * Shared by all instances, so the first fragment built gets the id 123457.
	 */
	public static int lastId = 123456;
	
	private int  id ;
	
	public int getmId(){
		return id;
	}
	
	  FragmentId () {
	    // Incrementing before assigning gives each new instance a higher id than any earlier one.
	    lastId++;
	    id = lastId;
	  }
	  
	  public static enum TYPE {editorFrag, homeFrag, pdfFrag};
	  
	  protected TYPE mytype = TYPE.editorFrag;
	  
	  public TYPE getMytype(){
		  return mytype;
	  }

	  public void setMytype(TYPE mytype){
		  this.mytype = mytype;
	  }
	  
	  protected String fragfileName  = "";
	  
	  public String getFragName(){
		  return fragfileName;
	  }
	  
	  public void setFragfileName(String name){
		  this.fragfileName = name;
	  }
	  
	  private String encodedPath = "";
	  
	  public String getEncodedPath(){
		  return encodedPath;
	  }
	  
	  public void setEncodedPath(String encodedPath){
		  this.encodedPath = encodedPath;
	  }
	  
	  protected boolean is1stPageChanged = false;
	  
	  public boolean is1stPageChanged(){
		  return is1stPageChanged;
	  }
	  
	  public void set1stPageChanged(boolean is1stPageChanged){
		 this.is1stPageChanged = is1stPageChanged;
	  }
	  
	  Bitmap savedBitmap;
	  
	  public Bitmap getSavedBitmap(){
		  return savedBitmap;
	  }
	  
	  /**
	   * Stores whatever firstPageBitmap returns; in this class that is null, so only overriding
	   * types save an image.
	   */
	  public void saveBitmap(){
		  savedBitmap = firstPageBitmap();
	  }
	  
	  public Bitmap firstPageBitmap(){		  
		  return null;
	  }
	  
	  /**
	   * These are defaults for single-page content and are used by types that do not override
	   * them.
	   */
	  public int getCurrentPage(){
		  return 1;
	  }
	  
	  public int getNumberOfPage(){
		  return 1;
	  }
	
}
