package dz.zary.alkalem;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,
		ViewPager.OnPageChangeListener
{
	private Browser_PagerAdapter m_PagerAdapter = null;
	private EditText textPage;
	public static boolean isPhone = false;
	public static float smalestwidth;
	//--------------------------------
	private String saveOpenResDir, imageResourceDir, documentRessourceDir;
	//--------------------------------//

	private ActivityResultLauncher<Intent> launcher;
	private int m_requestCode;

	private Dialog dialogSetting;
	private boolean settingSaveClicked = false;
	private ArrayList<ViewForList> listView = new ArrayList<>();
	private HomeFrag myHome = null;
	private NewFileFrag currentFragEditor = null;
	private PDFViewerFragment currentFragPdf = null;
	private float min_paletteH, max_paletteH;
	static public boolean isSweep;
	private boolean palVisibleForPager = false;
	private LinearLayout menu_mainLayout, toolbar_layout;
	private ScrollView toolbarScrollView;
	private LinearLayout sett_directorisSegement;
	private LinearLayout toolsEditorView;
	private enum DEFAULTFILE {saveOpenDir, imageDir, documentDir};
	private Intent intentSAF;
	private enum ORIENT {portrait, landscape};
	public static boolean isLandscape = false;
	private boolean landscapeSelected = false;
	private FrameLayout landscapeOrient;
	private FrameLayout portraitOrient;
	private Radio_selector imageSource;
	private RadioButton radio_externalDir;
	private RadioButton radio_imageSource;
	private Radio_selector externalDir;
	private TextView main_title;
	private View editorsButton, capture_pdfpage;
	private View adjustpage, palette, paletteLayout;
	private View toolButton;
	private View replaceUndoRedo;
	private View icon_mainMenu;
	private LinearLayout layout_redoUndo;
	private FrameLayout button_pageTools;

	int pagerCurrentIndex=0, pagerSmoothIndex=0;

	/**
	 * Updates the static landscape flag, then the home fragment, then the layouts. myHome must
	 * already be set.
	 */
	private void setChangeOnLayouts(boolean isLandscape){
		this.isLandscape = isLandscape;
		myHome.checkOrientChange(isLandscape);
				if (isLandscape){
					menu_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
					sett_directorisSegement.setOrientation(LinearLayout.HORIZONTAL);
					int toolScrollHeight = (isPhone) ? 200 : 365;
					FrameLayout.LayoutParams lpW_3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)px(toolScrollHeight));
					lpW_3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
					lpW_3.setMarginStart((int)px(20));
					toolbarScrollView.setLayoutParams(lpW_3);
					toolbar_layout.setOrientation(LinearLayout.VERTICAL);
					min_paletteH = px(160);
					// On phones in landscape the palette cannot grow past its minimum height.
					// Tablets allow half the smallest width.
					if (isPhone) max_paletteH = min_paletteH;
					else max_paletteH = smalestwidth / 2;
				}else {
					menu_mainLayout.setOrientation(LinearLayout.VERTICAL);
					sett_directorisSegement.setOrientation(LinearLayout.VERTICAL);
					int toolScrollHeight = (isPhone) ? 400 : 490;
					FrameLayout.LayoutParams lpW_3 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)px(toolScrollHeight));
					lpW_3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
					lpW_3.setMarginStart((int)px(20));
					toolbarScrollView.setLayoutParams(lpW_3);
					toolbar_layout.setOrientation(LinearLayout.VERTICAL);
					min_paletteH = px(160);
					// In portrait the palette can grow up to 4/5 of the smallest width. For
					// example, a width of 1000 px gives 800.
					max_paletteH = smalestwidth * 4 / 5;

				}
	}
	//-------------- setting_save button ------------------------
	private void settingSave(){
		settingSaveClicked = true;
		// Orientation is applied first, then both directory selectors commit their changes, then
		// the dialog closes.
		if (landscapeSelected) changeScreenOrientation(MainActivity.ORIENT.landscape);
		else changeScreenOrientation(MainActivity.ORIENT.portrait);
		externalDir.saveChanged();
		imageSource.saveChanged();
		dialogSetting.dismiss();
	}
	//-------------  setting_ignore button ---------------------
	private void settingIgnore(){
		// Resets the dialog's orientation highlight to match the orientation actually requested,
		// undoing any unsaved choice.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscapeSelected){
			landscapeOrient.setBackgroundResource(R.drawable.cadre_selection);
			portraitOrient.setBackground(null);
			landscapeSelected = true;
		}else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscapeSelected){
			portraitOrient.setBackgroundResource(R.drawable.cadre_selection);
			landscapeOrient.setBackground(null);
			landscapeSelected = false;
		}
		externalDir.ignoreChanges();
		imageSource.ignoreChanges();
		// Shows the directory type again for whichever radio tab is checked, after the reverted
		// state.
		if (radio_externalDir.isChecked()) externalDir.selectTypeDirectory();
		else if (radio_imageSource.isChecked()) imageSource.selectTypeDirectory();
	}

	private void changeScreenOrientation(ORIENT screen_Orientation){
		// Acts only on a real switch. Asking for the orientation that is already requested does
		// nothing, and nothing is saved.
		if (screen_Orientation == ORIENT.portrait && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The flag passed is the reverse of the new orientation: true for portrait, false for
			// landscape.
			saveOrientationData(true);
			setChangeOnLayouts(false);
		}else if (screen_Orientation == ORIENT.landscape && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			saveOrientationData(false);
			setChangeOnLayouts(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		pagerSmoothIndex = position;
		pageChangeAction(position);
	}

	@Override
	public void onPageSelected(int position) {
		pagerCurrentIndex = position;
		pageChangeAction(position);
	}

	private void pageChangeAction(int position){
		updateDots(position);
		FragmentId frag = (FragmentId) m_PagerAdapter.getItem(position);
		PainterTools.currentFragment = frag;
		// Page 0 is the home page. It hides all editing tools and refreshes the thumbnails of open
		// editors whose first page changed.
		if (position == 0){
			if (editorsButton.getVisibility() == View.VISIBLE) editorsButton.setVisibility(View.GONE);
			if (capture_pdfpage.getVisibility() == View.VISIBLE) capture_pdfpage.setVisibility(View.GONE);

			if (button_pageTools.getVisibility() == View.VISIBLE) button_pageTools.setVisibility(View.GONE);
			if (isSweep) sweep_showTools(false);
			layout_redoUndo.setVisibility(View.GONE);
			replaceUndoRedo.setVisibility(View.GONE);

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_light);
			if (paletteLayout.getVisibility() == View.VISIBLE) paletteLayout.setVisibility(View.GONE);
			if (adjustpage.getVisibility() == View.VISIBLE) adjustpage.setVisibility(View.GONE);

			for (ViewForList view : listView){
				if (!view.isClosed()){
					if (view.getFragmentId().getMytype() == FragmentId.TYPE.editorFrag){
						if (view.getFragmentId().is1stPageChanged()){
							Bitmap b = view.getFragmentId().firstPgeBitmap();
							view.updateCapture(b);
							// Clearing the flag keeps the same bitmap from being captured again on
							// later visits to home.
							view.getFragmentId().set1stPageChanged(false);
						}
					}
				}
			}
		}else if (frag.getMytype() == FragmentId.TYPE.editorFrag){
			currentFragEditor = (NewFileFrag) frag;
			if (editorsButton.getVisibility() == View.GONE){
				toolButton.setBackground(null);
				editorsButton.setVisibility(View.VISIBLE);
			}
			if (capture_pdfpage.getVisibility() == View.VISIBLE) capture_pdfpage.setVisibility(View.GONE);

			textPage.setText(getString(R.string.pageNumberString, frag.getCurrentPage(), frag.getNumberOfPage()));
			if (button_pageTools.getVisibility() == View.GONE) button_pageTools.setVisibility(View.VISIBLE);
			if (toolsEditorView.getVisibility() == View.GONE) toolsEditorView.setVisibility(View.VISIBLE);
			if (layout_redoUndo.getVisibility() == View.GONE) {layout_redoUndo.setVisibility(View.VISIBLE); replaceUndoRedo.setVisibility(View.GONE);}

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_dark);
			if (palVisibleForPager && !isSweep){
				// A palette that is already open is closed before its layout is shown, so the two
				// never appear together.
				if (palette.getVisibility() == View.VISIBLE) palette_dismiss();
				paletteLayout.setVisibility(View.VISIBLE);
			}
			else paletteLayout.setVisibility(View.GONE);

			if (isSweep){
				main_title.setText(frag.getFragName());
				sweep_showTools(true);
				if (((NewFileFrag) frag).layModified()) adjustpage.setVisibility(View.VISIBLE);
				else adjustpage.setVisibility(View.GONE);
			}
		}else if (frag.getMytype() == FragmentId.TYPE.pdfFrag){
			currentFragPdf = (PDFViewerFragment) frag;
			if (editorsButton.getVisibility() == View.VISIBLE) editorsButton.setVisibility(View.GONE);
			if (capture_pdfpage.getVisibility() == View.GONE) capture_pdfpage.setVisibility(View.VISIBLE);

			textPage.setText(getString(R.string.pageNumberString, frag.getCurrentPage(), frag.getNumberOfPage()));
			if (button_pageTools.getVisibility() == View.GONE) button_pageTools.setVisibility(View.VISIBLE);
			if (toolsEditorView.getVisibility() == View.VISIBLE) toolsEditorView.setVisibility(View.GONE);

			if (isSweep){
				main_title.setText(frag.getFragName());
				sweep_showTools(true);
			}

			layout_redoUndo.setVisibility(View.GONE);
			replaceUndoRedo.setVisibility(View.VISIBLE);

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_dark);
			if (paletteLayout.getVisibility() == View.VISIBLE) paletteLayout.setVisibility(View.GONE);
			if (adjustpage.getVisibility() == View.VISIBLE) adjustpage.setVisibility(View.GONE);
		}
	}

	//--------------- methods for the custom folders ------------------------------------------

	private String getDocIdForFile(File file) {
		// Maps a file under primary external storage to an externalstorage document id. Example:
		// with the storage root "/storage/emulated/0", "/storage/emulated/0/Docs/a" gives
		// "primary:Docs/a". The root itself gives "primary:". Paths outside the root are not
		// checked, so the substring can cut the wrong characters.
		String path = file.getAbsolutePath();
		String cut = Environment.getExternalStorageDirectory().getPath();
		if (cut.equals(path)) path = "";
		else if (cut.endsWith("/")) path = path.substring(cut.length());
		else path = path.substring(cut.length() + 1);
		return "primary:" + path;
	}

	private Uri openDefaultfile(DEFAULTFILE item) {
		File file = null;
		if (item == DEFAULTFILE.saveOpenDir) file = new File(saveOpenResDir);
		else if (item == DEFAULTFILE.imageDir) file = new File(imageResourceDir);
		else if (item == DEFAULTFILE.documentDir) file = new File(documentRessourceDir);

		// The folder is created first so that the document URI built below names a directory that
		// exists when the picker opens at it.
		if (!file.exists()) file.mkdirs();

		String authority = "com.android.externalstorage.documents";
		String mdocId = getDocIdForFile(file);

		// The URI is built from the path alone. No query is made to the provider.
		Uri previousUri = DocumentsContract.buildDocumentUri(authority, mdocId);
		return previousUri;
	}

	private Uri realUriFrom(Uri path){
		String uriPath = getFilePathFormat(path);
		// Only when no file path can be resolved is the URI given back unchanged.
		if (uriPath==null) return path;

		String authority = "com.android.externalstorage.documents";
		String mdocId = null;

		String cut = Environment.getExternalStorageDirectory().getPath();
		// Same prefix cut as getDocIdForFile, but applied to a resolved path string instead of a
		// File.
		if (cut.equals(uriPath)) uriPath = "";
		else if (cut.endsWith("/")) uriPath = uriPath.substring(cut.length());
		else uriPath = uriPath.substring(cut.length() + 1);

		mdocId = "primary:" + uriPath;
		Uri aUri =  DocumentsContract.buildDocumentUri(authority, mdocId);
		return aUri;

	}

	private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = {column};
		try {
			cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// An empty cursor and a missing "_data" column both end in null. The cursor is always
			// closed in finally.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private boolean isOtherDocument(Uri uri){
		boolean b = false;
		if (uri != null && uri.getPath() != null ) {
			String path = uri.getPath();
			// These are path prefixes checked on any scheme or authority. They make the raw URI
			// path count as a file path.
			b = path.startsWith("/storage") || path.startsWith("/external_files");
			return b;
		}
		return false;
	}

	private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	private boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private String getFilePathFormat(Uri uri) {
		String path = null;

		// The checks run from cheapest to most specific. A file URI or a storage-like path is
		// returned before any query is made.
		if ("file".equals(uri.getScheme())) return uri.getPath();


		if (isOtherDocument(uri)) return uri.getPath();

		if ("content".equals(uri.getScheme())) {
			// This tries the DATA column on every content URI first. Only when it gives null does
			// the code fall through to the authority-specific document handling below.
			Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
			if (path != null) return path;
		}

		if ("content".equals(uri.getScheme()) && DocumentsContract.isDocumentUri(this, uri)) {
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// The document id has the form "type:relative". The code reads split[1] without a
				// length check, so an id with no colon throws.
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				else {

					// Non-primary volumes are looked up first under this fixed card path, then
					// under every readable directory in /storage other than primary storage. The
					// fixed card path is returned even when neither exists.
					final String sdCardPath = "/storage/extSdCard/" + split[1];
					if (new File(sdCardPath).exists()) return sdCardPath;
					else {
						ArrayList<File> listdir = new ArrayList<>();
						File[] dirs = new File("/storage/").listFiles();
						if (dirs == null) dirs = new File[0];
						// listFiles can return null when /storage cannot be read. The line above
						// turns that into an empty loop.
						for (File f : dirs)
							if (!f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
								if (f.isDirectory() && f.canRead())
									listdir.add(f);
						File file = null;
						boolean exist = false;
						for (File f : listdir) {
							file = new File(f + "/" + split[1]);
							if (file.exists()) {
								exist = true;
								break;
							}
						}
						if (exist) return file.getAbsolutePath();
						else return sdCardPath;
					}
				}
			} else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// The Download folder plus the display name is tried first. If that file does not
				// exist, path keeps this guess as the fallback.
				final String fileName = fileNameOfUri2(uri);
				if (fileName != null && !fileName.equals("")){
					// kept as the fallback result when the lookups below find nothing
					path = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
					File fp = new File(path);
					if (fp.exists()) return path;
				}
				final String[] split = id.split(":");
				final String type = split[0];
				// "raw:" ids carry an absolute path after the colon. It is used only if the file
				// exists. Otherwise path keeps the earlier Download guess.
				if ("raw".equalsIgnoreCase(type)) {
					final String rawPath = split[1];
					File fp = new File(rawPath);
					if (fp.exists()) return rawPath;
				} else {
					try {
						// Numeric ids are looked up through the public downloads URI. A
						// non-numeric id is caught here and leaves path unchanged.
						final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
						path = getDataColumn(contentUri, null, null);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				// Only image, video and audio map to a MediaStore table. For any other type
				// contentUri stays null and path stays null.
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

				final String selection = "_id=?";
				final String[] selectionArgs = new String[]{split[1]};
				if (contentUri != null)
					path = getDataColumn(contentUri, selection, selectionArgs);
			}

		}
		return path;
	}

	/**
	 * Two URIs are equal only when both resolve to the same file path. If either cannot be
	 * resolved, the result is false, even when the two URIs are identical.
	 */
	private boolean pdfUrisEquality(Uri a, Uri b){
		String pa = getFilePathFormat(a);
		String pb = getFilePathFormat(b);
		if (pa != null && pb != null) return pa.equals(pb);
		else return false;
	}

	private String fileNameOfUri(Uri uri) {
		String display_name = "";
		String uriString = uri.getScheme();
		if (Objects.equals(uriString, "file")) {
			display_name = uri.getLastPathSegment();
		}else {
			try {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					display_name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					cursor.close();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When the provider gives no display name, the last segment of the resolved file path is
		// used. If that also fails, the result is an empty string.
		if (display_name == null || display_name.equals("")){
			String path = getFilePathFormat(uri);
			if (path != null){
				display_name = path.substring(path.lastIndexOf("/") + 1);
			}
		}
		return display_name;
	}

	/**
	 * Works like fileNameOfUri but without the path fallback. It is called from getFilePathFormat,
	 * and using fileNameOfUri there would recurse back into it.
	 */
	private String fileNameOfUri2(Uri uri) {
		String display_name = "";
		String uriString = uri.getScheme();
		if (Objects.equals(uriString, "file")) {
			display_name = uri.getLastPathSegment();
		}else {
			try {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					display_name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					cursor.close();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display_name;
	}

	private void updateCustomDir(){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		try {
			// The result callback uses m_requestCode to tell which picker returned. It must be set
			// before launch, because the launcher carries no code of its own. 17 means a custom
			// folder tree.
			m_requestCode = 17;
			launcher.launch(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Uri documentUriFromTree(Uri treeUri){
		// fromTreeUri gives the document URI of the tree root, which is usable as
		// EXTRA_INITIAL_URI. If it fails, the tree URI is passed through as is.
		DocumentFile root = DocumentFile.fromTreeUri(this, treeUri);
		if (root != null) return root.getUri();
		return treeUri;
	}
	//------------------------ Open Font ---------------------------------
	private void loadNewFont(){
		intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
		intentSAF.setType("*/*");
		if (externalDir.isDefaultDir){
			// Below API 29 the initial folder is a built path in primary storage. From API 29 on,
			// only a stored picked URI is used, and only if it is a document URI.
			if (Build.VERSION.SDK_INT < 29){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.documentDir));
			}else if (externalDir.pickedUri != null && DocumentsContract.isDocumentUri(this, externalDir.pickedUri)){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.pickedUri);
			}
		}
		else if (externalDir.isUserExpDir){
			if (externalDir.pickedUri != null && DocumentsContract.isDocumentUri(this, externalDir.pickedUri)){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.pickedUri);
			}
		}
		else if (externalDir.isCustomDir && externalDir.customUri != null && DocumentsContract.isDocumentUri(this, externalDir.customUri)){
			intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.customUri);
		}

		try {
			// Request code 10 marks the result as a font pick.
			m_requestCode = 10;
			launcher.launch(intentSAF);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}
}
