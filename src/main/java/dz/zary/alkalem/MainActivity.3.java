package dz.zary.alkalem;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener{ 

    private HomeFrag myHome = null;

    public static int progress_value=0;
    public static Custom_listView fontlistView;

    private ArrayList<ViewForList> listView = new ArrayList<>();
    private ArrayList<Element> elementArrayList = new ArrayList<>();

    private ConnectivityManager connectivityManager;

   
    private FrameLayout progress_loading;
    private RadioButton radio_externalDir,radio_imageSource;
    private CheckBox paletVisChekBox;
    private PopupWindow popupKeyboardH;

    private FrameLayout framHolder;

    private ParcelFileDescriptor m_pfd;

    private View ratingbutton;
    
	private Uri externalPDFUri;
    private Intent intentSAF;
    private boolean hasExternalPDFUri;

	private Radio_selector externalDir,imageSource;
   
    private boolean interstAd_ShowOn,interstAdShown, palState_toLoadApp, palVisibleForPager = false;
    
    private boolean  isResumed,hasConnection;
    private InterstitialAd mInterstitialAd;

    private AdView mAdView;

	private int adClock,newFileTimes,threeCounter;

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
        	super.onRestoreInstanceState(savedInstanceState);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, but the startup sequence below must run
        // only once per activity instance; later resumes stop here.
        if(isResumed)return;
        checkFinishing();
        isResumed = true;
    }
    /**
     * Polls every 20 ms on the main thread until myHome reports it is resumed, then starts
     * loading. It keeps re-posting with no limit, so myHome must be non-null and must eventually
     * resume, or the loop never ends.
     */
    private void checkFinishing(){
	    Handler next_Handler = new Handler();
	    next_Handler.postDelayed(new Runnable(){
	        @Override
	        public void run() {
	            if(myHome.isResumed()){
	            	afterBuildingRequest();
	            }else{
	                checkFinishing();
	            }
	        }
	    }, 20);	
    }   
    /**
     * Order matters: the progress overlay is made visible before the background load starts,
     * because the load hides it again from its UI callback when it finishes or fails.
     */
    private void afterBuildingRequest(){
    	suitReadScreenOrient();
        startProgressBar();
        loadAppData_AfterCheck();
        popupKeyboardH.showAsDropDown(framHolder, 0, 0, 0);
        // Below Android Q connectivity is polled through NetworkInfo; on Q and later isconnected()
        // relies on hasConnection, and this delayed ad request is not scheduled.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            requestAds_lowQVersion();
        }
    }

    private void requestAds_lowQVersion(){
        // The tick interval (130 s) is longer than the total (120 s), so no tick ever fires and
        // this acts as a single 2-minute delay before onFinish.
        new CountDownTimer(120000, 130000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                if ( isconnected() ) {
                    loadInterstitialAd();
                    try{
                        AdRequest adrequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adrequest);
                        adClock++;
                    }catch (java.lang.IllegalStateException e){
                        e.printStackTrace();
                    }
                }else{
                    // While offline it re-arms itself every 2 minutes and keeps doing so until a
                    // connection is seen.
                    requestAds_lowQVersion();
                }
            }
        }.start();
    }
	
	private void showAds(){
		adClock++;
		// The delay grows with each call: the first call waits 1 minute, the second 2 minutes, and
		// so on, because adClock is incremented first. adClock is also raised by the banner load
		// in requestAds_lowQVersion.
		new CountDownTimer(adClock*60000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
               adViewContainer_show();
            }
        }.start();
	}
	
	private void loadInterstitialAd(){
		// Loads at most one interstitial at a time and none after one has been shown;
		// mInterstitialAd stays null until onAdLoaded runs.
		if( isconnected() && !interstAdShown && mInterstitialAd == null){
			AdRequest interstAdrequest = new AdRequest.Builder().build();
            try{
                InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",interstAdrequest,
					new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
            }catch (java.lang.IllegalStateException e){
                e.printStackTrace();
            }
		}
	}

    /**
     * The flag is cleared first so that an early return leaves no stale "showing" state; the
     * content callback sets it again once the ad is actually on screen.
     */
    private void showInterstitialAd(){
		interstAd_ShowOn=false;
		if(interstAdShown || !isconnected() || mInterstitialAd == null)
		    return;
		mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstAd_ShowOn=false;
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstAd_ShowOn=true;
                        // The reference is dropped once the ad is displayed, because an
                        // interstitial object is shown only once.
                        mInterstitialAd = null;
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {}
                });
			mInterstitialAd.show(this);
			// Set as soon as show() is called, whether or not display succeeds, so at most one
			// interstitial is ever shown per activity instance.
			interstAdShown =true;
		
	}
		
	private void newFile_showAds(){
		newFileTimes++;
		// The first call only counts; an interstitial is attempted from the second call on.
		if( newFileTimes > 1) showInterstitialAd();
	}
    
    private boolean isconnected(){
        boolean isConnected;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            NetworkInfo active_networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = active_networkInfo != null
                    && active_networkInfo.isConnectedOrConnecting();
        }else{
            isConnected =hasConnection;
        }
        return isConnected;
    }
    
    private void launchReviewDialog(){
		createReviewStateFile();
		ratingbutton.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dz.zary.alkalem"));
        intent.setPackage("com.android.vending");
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.actionReviewFailed), Toast.LENGTH_LONG).show();
		}	
		
	}
    
    private void goToProVersion(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dz.zary.alkalempro"));
        intent.setPackage("com.android.vending");
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.reviewProFailed), Toast.LENGTH_LONG).show();
		}	
	}
    
    /**
     * Every readable file in the folder is offered as a font. Files for which addExternalFont
     * returns null are skipped. A missing or unreadable folder (listFiles returns null) adds
     * nothing.
     */
    private void reloadAppFonts(String fonts_folderP){
        File dir = new File(fonts_folderP);
    	File[] children = dir.listFiles();
		if( !dir.exists() || children == null )
			return;
		Uri uri;
		String fileName;
        Custom_SpinnerTextView custom_view;
		for ( File child : children) {
            fileName = child.getName();
            uri = Uri.fromFile(child);
            Typeface tf = addExternalFont(uri, fileName);
            if(tf != null){
                custom_view = new Custom_SpinnerTextView(this,fileName,tf);
                fontlistView.m_addView(custom_view);
            }
		}
		
	}
    
    private void reloadAppImgFgeo(String folderP){
    	File dir = new File(folderP);
    	File[] childrenImgFile = dir.listFiles();
		if (!dir.exists() || childrenImgFile == null )
			return;
		Uri uriOf;
		String ImgTitle;
        for (File child : childrenImgFile) {
			ImgTitle = child.getName();
			uriOf = Uri.fromFile(child);
			loadFgeoImg(uriOf, ImgTitle);
		}
	}
   
    /**
     * The key "fiveCounter" holds threeCounter. The reader uses the same key, so both sides must
     * be renamed together or the saved value is lost.
     */
    private void writeJsonStream_SaveApp(FileOutputStream outputStream) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        writer.setIndent("");
        writer.beginObject();
        
        writer.name("version").value(1.5);
        
        writer.name("fiveCounter").value(threeCounter);

        writer.name("ext_isdefault").value(externalDir.isDefaultDir);
        writer.name("ext_isuser").value(externalDir.isUserExpDir);
        writer.name("ext_iscustom").value(externalDir.isCustomDir);

        
        // URI keys are written only when set. The reader leaves the field unchanged when a key is
        // absent.
        if(externalDir.pickedUri != null)writer.name("ext_pick").value(externalDir.pickedUri.toString());
        if(externalDir.customUri != null)writer.name("ext_cust").value(externalDir.customUri.toString());

        writer.name("image_isdefault").value(imageSource.isDefaultDir);
        writer.name("image_isuser").value(imageSource.isUserExpDir);
        writer.name("image_iscustom").value(imageSource.isCustomDir);
        if(imageSource.pickedUri != null)writer.name("image_pick").value(imageSource.pickedUri.toString());
        if(imageSource.customUri != null)writer.name("image_cust").value(imageSource.customUri.toString());
        
        writer.name("ext_ischecked").value(radio_externalDir.isChecked());
        writer.name("image_ischecked").value(radio_imageSource.isChecked());
        
        writer.name("has_palette").value(palVisibleForPager);
        
        // An empty palette or list writes no key at all. On reload the corresponding section is
        // skipped, so appList stays null.
        if ( !elementArrayList.isEmpty() ) {
            writer.name("palette");
            writePaletteElements(writer);
        }

        if ( !listView.isEmpty() ) {
            writer.name("listview");
            writeListView(writer);
        }
        
        writer.endObject();
        writer.close();
	}
	
	/**
	 * Only the first 20 entries (index 0 to 19) are saved with allowToSavePDF true; later entries
	 * are written with it false. Each entry adds 5 to the shared progress, capped at 90 after the
	 * loop. For example, 30 entries add 150 before the cap.
	 */
	private void writeListView(JsonWriter writer1) throws IOException {
        boolean allowToSavePDF = true;
        writer1.beginArray();
		int  index_cListV=0;
        for (ViewForList viewCanvas : listView) {
			progress_value+=5;
			 if( index_cListV < 20){
				 allowToSavePDF = true;
				}else{
					allowToSavePDF = false;
				}
		viewCanvas.writeJson(writer1,allowToSavePDF);
			index_cListV++;	
		}
        if( progress_value > 90) progress_value=90;
        writer1.endArray();
	}
	
	private ArrayList<ViewForList> readListView(JsonReader reader) throws IOException {
        ArrayList<ViewForList> appList = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            ViewForList viewCanvas = new ViewForList(this,myHome,"");
            viewCanvas.readJson(reader);
            // PDF entries whose document cannot be opened any more are dropped silently, whether
            // the cause is a missing file, a revoked permission or a malformed URI. Other entries
            // are always kept.
            if ( viewCanvas.isPdf() ){
                // keep a PDF entry only if its document can still be opened
                Uri uripdf = Uri.parse(viewCanvas.getEncodedPath());
                try {
                    ParcelFileDescriptor m_f = getContentResolver().openFileDescriptor(uripdf, "r");
                    // The descriptor is opened only as a probe and is closed at once.
                    m_f.close();
                    appList.add(viewCanvas);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else{
                appList.add(viewCanvas);
            }

        }
        reader.endArray();
        return appList;
	}

	/**
	 * Parsing runs off the main thread. All widget changes are posted to the UI thread, while
	 * progress_value is written from both threads. On an IOException or IllegalStateException the
	 * overlay is still hidden, and the back state is created either way.
	 */
	private void readJsonStream_ReloadApp(FileInputStream inputStrem){
    	progress_value=2;
        new Thread(new Runnable() {
            public void run() {
                try {
					progress_value=4;
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStrem, StandardCharsets.UTF_8));

                    float version = 0;
                     boolean ext_checked,image_checked;
                    ext_checked = image_checked = false;

                    reader.beginObject();
					progress_value=14;
                     // appList stays null when the file has no "listview" key. The UI step checks
                     // for that before adding pages.
                     ArrayList<ViewForList> appList = null;
                    String name;
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "version":
                                // The version gates list restoration below: a file without a
                                // "version" key keeps 0, and none of its list entries are
                                // restored.
                                version = (float) reader.nextDouble();
                                break;
								
							case "fiveCounter":
                                threeCounter = (int) reader.nextLong();
                                break;	

                            case "ext_isdefault":
                                // Each read sets both the current flag and its "firstSelect" copy,
                                // so selectFirstTypeDir can restore the saved choice later.
                                externalDir.isDefaultDir = externalDir.firstSelectDefDir = reader.nextBoolean();
								progress_value=36;
                                break;
                                
                            case "ext_isuser":
                                externalDir.isUserExpDir = externalDir.firstSelectUExpDir = reader.nextBoolean();
								progress_value=40;
                                break;
                                
                            case "ext_iscustom":
                                externalDir.isCustomDir = externalDir.firstSelectCuDir = reader.nextBoolean();
								 progress_value=44;
                                break;
                                
                            case "ext_pick":
                                externalDir.pickedUri = Uri.parse(reader.nextString());
								 progress_value=48;
                                break;   
								
							 case "ext_cust":
                                externalDir.customUri = Uri.parse(reader.nextString());
                                // getLastPathSegment may return null for a URI without a path.
                                // That null is stored as the display text.
                                externalDir.customTextUri = externalDir.customUri.getLastPathSegment();
								 progress_value=52;
                                break;  

                            case "image_isdefault":
                                imageSource.isDefaultDir = imageSource.firstSelectDefDir = reader.nextBoolean();
								progress_value=56;
                                break;
                                
                            case "image_isuser":
                                imageSource.isUserExpDir = imageSource.firstSelectUExpDir = reader.nextBoolean();
								progress_value=60;
                                break;
                                
                            case "image_iscustom":
                                imageSource.isCustomDir = imageSource.firstSelectCuDir = reader.nextBoolean();
								progress_value=64;
                                break;
                                
                            case "image_pick":
                                imageSource.pickedUri =Uri.parse(reader.nextString());
								progress_value=68;
                                break;
								
							 case "image_cust":
                                imageSource.customUri = Uri.parse(reader.nextString());
                                imageSource.customTextUri = imageSource.customUri.getLastPathSegment();
								progress_value=72;
                                break;

                            case "ext_ischecked":
                                ext_checked = reader.nextBoolean();
								progress_value=80;
                                break;
                                
                            case "image_ischecked":
                                image_checked = reader.nextBoolean();
								progress_value=84;
                                break;
                                
                            case "has_palette":
                                palVisibleForPager = reader.nextBoolean();
                                break;    
                                
                            case "palette":
                                readPaletteElements(reader);
								progress_value=88;
                                break;

                            case "listview":
                                appList = readListView(reader);
								progress_value =92;
                                break;
                                
                            default:
                                // Unknown keys are skipped so files from other formats still load.
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                    inputStrem.close();
                    // m_pfd backs inputStrem and is closed after it. Both are closed only on the
                    // success path.
                    m_pfd.close();
                    final boolean finalRadio_external = ext_checked;
                    final boolean finalRadio_image = image_checked;
                    final float finalVersion = version;
                    final ArrayList<ViewForList> finalAppList = appList;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The external radio takes priority: if both were saved as checked,
                            // only the external one is restored.
                            if (finalRadio_external) {
                                    radio_externalDir.setChecked(true);
                                    radio_imageSource.setChecked(false);
                                    externalDir.selectFirstTypeDir();
                            } else if (finalRadio_image) {
                                radio_externalDir.setChecked(false);
                                radio_imageSource.setChecked(true);
                                imageSource.selectFirstTypeDir();
                            }
							progress_value=96;
                            if( palVisibleForPager ){
                                // Set before the checkbox is changed, so the checkbox listener can
                                // tell a restore apart from a user action.
                                palState_toLoadApp = true;
                                paletVisChekBox.setChecked(true);
                            }
                            if (finalVersion > 0 ) {
                                if (finalAppList != null) {
                                    for (ViewForList viewForList : finalAppList) {
                                        listView.add(viewForList);
                                        // Every entry goes to page 2 and to listView, but only
                                        // entries with a drawable text view also go to page 1.
                                        if (viewForList.getDrawableTextView() != null) {
                                            myHome.addPage1(viewForList);
                                        }
                                        myHome.addPage2(viewForList);
                                    }
                                }
                            }

                            if( !listView.isEmpty() ) myHome.select_listButton1();
							progress_value=100;
							// A PDF passed in by intent is matched against the restored entries. A
							// match that is closed is reopened, an open match is selected, and
							// otherwise the PDF is opened as a new document.
							if( hasExternalPDFUri ){
								externalPDFUri = intentSAF.getData();
								  boolean aFoundUriPdf = false;
								for ( ViewForList listTemp : listView){
									if(listTemp.isPdf()){
										aFoundUriPdf = pdfUrisEquality(Uri.parse(listTemp.getEncodedPath()),externalPDFUri);;
										if( aFoundUriPdf ){
                                            if( listTemp.isClosed() ){
                                                 openViewForList(listTemp);
                                                 break;
                                            }
                                            selectViewForlist(listTemp);
                                            break;
                                        }
                                    }
								}
								if( !aFoundUriPdf ){
                                    boolean allow_readdPDF = true;
                                    try{
                                         externalPDFUri = realUriFrom(intentSAF.getData());
                                        // The persistable grant requested is masked to the read
                                        // flag of the incoming intent. If that grant is refused,
                                        // the raw intent URI is used instead of the resolved one.
                                        getContentResolver().takePersistableUriPermission(externalPDFUri, intentSAF.getFlags()&Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }catch (SecurityException e){
                                        allow_readdPDF = false;
                                        e.printStackTrace();
                                    }
                                    if( !allow_readdPDF ) externalPDFUri = intentSAF.getData();
									 openPDFfileFrag(externalPDFUri,0);
                                }

                                // Cleared so that a later reload does not handle the same intent
                                // again.
                                hasExternalPDFUri = false;
							}
                            stopProgessBare();
							
                            // Incremented once per successful load. Its value is saved under
                            // "fiveCounter".
                            threeCounter ++;
                        }
                    });
                    creatBackState("start");
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopProgessBare();
                        }
                    });
                    creatBackState("start");
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
							stopProgessBare();}});
                    creatBackState("start");
                }
			}
        }).start();	
	}
   	
	private void startProgressBar(){
		progress_loading.setVisibility(View.VISIBLE);
	}
	private void stopProgessBare(){
		progress_loading.setVisibility(View.GONE);
	}
    
    private void writePaletteElements(JsonWriter writerP) throws IOException {
        writerP.beginArray();
        for (Element El : elementArrayList) {
            writeJsonElement(writerP, El);
        }
        writerP.endArray();
    }
	
	 private void readPaletteElements(JsonReader readerP) throws IOException {
        readerP.beginArray();
        while (readerP.hasNext()) {
            readJsonElement(readerP);
        }
        readerP.endArray();
    }
	
	private void writeJsonElement(JsonWriter writerOut,Element Elementwetr) throws IOException {
        writerOut.beginObject();
        writerOut.name("pentype").value(Elementwetr.pentype.toString());
        writerOut.name("color").value(Elementwetr.el_color);
        writerOut.name("width").value(Elementwetr.width);
        writerOut.name("withembeff").value(Elementwetr.withEmbossEf);
        writerOut.name("withblackq").value(Elementwetr.withblackqueue);
        writerOut.name("withsofft").value(Elementwetr.withSoftness);
        writerOut.name("soffness").value(Elementwetr.softnessValue);
        // The curve is written only when curveCheck is set. A file without the "curving" key
        // therefore means no curve was saved.
        if( Elementwetr.curveCheck)writerOut.name("curving").value(Elementwetr.el_curve);
        writerOut.endObject();
    }
   
}
