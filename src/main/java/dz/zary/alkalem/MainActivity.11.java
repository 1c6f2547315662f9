package dz.zary.alkalem;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener,
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private boolean achirImgCheckOnly;
    private int m_requestCode;
    private Intent intentSAF;
    private ActivityResultLauncher<Intent> launcher;

    private NewFileFrag saveFrag;

    private NewFileFrag currentFragEditor = null;

    public static Custom_listView fontlistView;

    private TextView fontText;
    private TextView italicButton;
    private TextView boldButton;
    private TextView textview;
    private boolean txtisBold = false;
    private boolean txtisItalic = false;
    private View colorsRectListener;
    private int colorsRect_halfX;
    private SeekBar txtSeekbar;

    private CheckBox achirImageCheckBox;

    private enum DEFAULTFILE {saveOpenDir, imageDir, documentDir}
    private RadioButton radio_externalDir;
    private Radio_selector externalDir;
    private RadioButton radio_imageSource;
    private Radio_selector imageSource;
    private EditText albumName;

    private String extFontSource;
    private String extImgFgeoSource;

    //this listView show user opened fragments
    private ArrayList<ViewForList> listView = new ArrayList<>();

    private LinearLayout imgElementBody;
    private ArrayList<ElementImg> elementImgArrayList;

    /**
     * Opens the system picker for an image, starting in the folder chosen by the image source
     * selector. Below Android Q the default folder comes from openDefaultfile; from Q onward the
     * last picked location is used instead. An initial URI is passed only when it is a document
     * URI, since the picker expects one.
     */
    public void importImage() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // image to paste into the current editor
            m_requestCode = 14;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void importBackImage() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // background image of the current editor
            m_requestCode = 15;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same picker as importImage, but the result is copied into the local element image directory
     * and added to the album.
     */
    private void importImgElement() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // image added to the element album
            m_requestCode = 16;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * From Android O the font is built straight from the document's descriptor. On older versions
     * it is loaded from the local font directory by name, so it only succeeds if a file of that
     * name was copied there before. Returns null on any failure.
     */
    private Typeface addExternalFont(Uri fontUri, String fontName) {
        Typeface localFont = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(Objects.requireNonNull(fontUri), "r");
                FileDescriptor fd = Objects.requireNonNull(pfd).getFileDescriptor();
                // If pfd is null, the requireNonNull throws NullPointerException, which is caught
                // below, so the method returns null.
                localFont = new Typeface.Builder(Objects.requireNonNull(fd)).build();
                pfd.close();
            } else {
                File fontFile = new File(extFontSource, fontName);
                if (fontFile.exists())
                    localFont = Typeface.createFromFile(fontFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return localFont;
    }

    /**
     * Copies a picked document into a local directory under its own display name, overwriting any
     * file of that name there. All failures are printed and swallowed, so the caller gets no
     * signal.
     */
    private void copytoExtDir(Uri InputPath, String outputPath) {
        OutputStream output;
        InputStream input;
        try {
            input = getContentResolver().openInputStream(InputPath);
            //make sure A directory to copy to.
            File OUTPUT_DIR = new File(outputPath);
            // mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
            // below throws FileNotFoundException and the copy is skipped.
            if (!OUTPUT_DIR.exists()) OUTPUT_DIR.mkdirs();// check if dir exists, and, if not, creates it

            // Set path for output file
            File outputFile = new File(outputPath, fileNameOfUri(InputPath));
            // The output name comes from the picked document, so it can hold ".." or separators;
            // writing happens only when the resolved file stays inside the target directory. The
            // input stream is closed here because this early return skips the close at the end.
            if (!isInsideDir(OUTPUT_DIR, outputFile)) {
                if (input != null) input.close();
                return;
            }
            output = new FileOutputStream(outputFile);

            byte[] mBuffer = new byte[1024];//buffer size=1Ko
            int length;
            // read returns -1 at end of stream; a return of 0 also ends the loop, which with a
            // 1024-byte buffer only happens at end.
            while ((length = input.read(mBuffer)) > 0) {
                output.write(mBuffer, 0, length);//full copy operation is done here
            }
            // The streams are closed only on success; an exception during the copy leaves both
            // open.
            input.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setUPLauncher() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // m_requestCode is a single field set just before each launch, so it
                        // identifies which picker this result answers. Only one picker may be in
                        // flight at a time, or a later launch would redirect an earlier result.
                        if (result.getResultCode() != Activity.RESULT_OK) return;
                        Intent resultData = result.getData();
                        try {
                            if (m_requestCode == 10) { // font file picked
                                if (resultData == null) return;
                                Uri fontUri = resultData.getData();
                                // Taking the persistable read grant keeps access to the document
                                // after restarts, which lets its location be reused as a starting
                                // folder later. It throws SecurityException if the provider gave
                                // no persistable grant; that is caught below and the whole result
                                // is dropped.
                                getContentResolver().takePersistableUriPermission(fontUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(fontUri);
                                String fontName = fileNameOfUri(fontUri);
                                // Matching is on substrings, so "a.ttf.txt" also passes; the
                                // Typeface build below is what actually rejects a non-font.
                                if (fontName.contains(".ttf") || fontName.contains(".otf")) {
                                    Typeface loadedTypeFace = addExternalFont(fontUri, fontName);
                                    if (loadedTypeFace != null) {
                                        Custom_SpinnerTextView spinnerTextView = new Custom_SpinnerTextView(MainActivity.this, fontName, loadedTypeFace);
                                        fontlistView.m_addView(spinnerTextView);
                                        PainterTools.textFont = loadedTypeFace;
                                        fontText.setText(fontName);
                                        fontText.setTypeface(loadedTypeFace);
                                        textview.setTypeface(loadedTypeFace);
                                        Toast.makeText(MainActivity.this, getString(R.string.fontAdded), Toast.LENGTH_LONG).show();
                                        // The font is copied only after it loaded, so the local
                                        // font directory never receives a file that failed to
                                        // parse.
                                        copytoExtDir(fontUri, extFontSource);
                                    } else
                                        Toast.makeText(MainActivity.this, getString(R.string.actionFailed), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(MainActivity.this, getString(R.string.unKonwnFontExtension), Toast.LENGTH_LONG).show();

                            } else if (m_requestCode == 13) { // file to open
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(uri);

                                // Waits 200 ms and then runs once; the 1000 ms tick interval is
                                // longer than the total, so onTick never fires. This delays
                                // opening until after the picker result has been handled.
                                new CountDownTimer(200, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        boolean alreadyOpened = false;
                                        // An already listed PDF is reused rather than opened
                                        // twice: a visible one is selected, a closed one is
                                        // reopened.
                                        for (ViewForList temp : MainActivity.this.listView) {
                                            if (temp.isPdf()) {
                                                if (pdfUrisEquality(Uri.parse(temp.getEncodedPath()), uri)) {
                                                    alreadyOpened = true;
                                                    if (!temp.isClosed()) {
                                                        selectViewForlist(temp);
                                                    } else
                                                        openViewForList(temp);
                                                    break;
                                                }
                                            }
                                        }
                                        if (!alreadyOpened)
                                            openPDFfileFrag(uri, 0);
                                    }
                                }.start();
                            } else if (m_requestCode == 19) { // album directory for saving as images
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(albumUri);
                                DocumentFile docFileDirectory = DocumentFile.fromTreeUri(MainActivity.this, albumUri);
                                if (docFileDirectory != null) {
                                    // createDirectory may return null, for example if the provider
                                    // refuses; that null is passed on to saveAsImageRequest.
                                    docFileDirectory = docFileDirectory.createDirectory(albumName.getText().toString());
                                    DocumentFile finalDocFileDirectory = docFileDirectory;
                                    new CountDownTimer(400, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            saveAsImageRequest(saveFrag, finalDocFileDirectory);
                                        }
                                    }.start();
                                }

                            } else if (m_requestCode == 14) { // image for the current editor
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);

                                loadImageFrom(uri);

                            } else if (m_requestCode == 15) { // background image
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);
                                loadBackImageFrom(uri);


                            } else if (m_requestCode == 16) { // element album image
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);
                                copytoExtDir(uri, extImgFgeoSource);
                                ElementImg elementImg = loadFgeoImg(uri, null);
                                if (elementImg != null) {
                                    selectFgeoImg(elementImg);
                                    Toast.makeText(getApplicationContext(), getString(R.string.fgeo_imgAdded), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.actionFailed), Toast.LENGTH_SHORT).show();

                            } else if (m_requestCode == 18) { // target for saving as PDF
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(albumUri);
                                new CountDownTimer(400, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        savePDFRequest(saveFrag, albumUri);
                                    }
                                }.start();
                            } else if (m_requestCode == 17) { // custom directory for a source selector
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (radio_externalDir.isChecked()) {
                                    // The picked tree is applied to whichever source selector's
                                    // radio is checked at return time; if neither is checked, the
                                    // grant is taken but not stored.
                                    externalDir.changeCustomUri(documentUriFromTree(albumUri));
                                } else if (radio_imageSource.isChecked()) {
                                    imageSource.changeCustomUri(documentUriFromTree(albumUri));
                                }
                            }

                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The extension is taken as the text after the last dot of the display name; a name without a
     * dot yields the whole name. An empty or null name falls back to "png".
     */
    private void loadImageFrom(Uri uri) {
        String ext = fileNameOfUri(uri);
        if (ext == null || ext.equals(""))
            ext = "png";
        else
            ext = ext.substring(ext.lastIndexOf(".") + 1);
        if (currentFragEditor.getCurrentScrollEditor().pastImage(uri, ext))
            Toast.makeText(getApplicationContext(), getString(R.string.imageLoaded), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), getString(R.string.imageNotLoaded), Toast.LENGTH_SHORT).show();

    }

    private void loadBackImageFrom(Uri uri) {
        String ext = fileNameOfUri(uri);
        if (ext == null || ext.equals(""))
            ext = "png";
        else
            ext = ext.substring(ext.lastIndexOf(".") + 1);

        // achirImgCheckOnly is set only when this call is what ticks the box, so the checkbox
        // listener can tell a programmatic check from a user one.
        if (currentFragEditor.updateBackImg(uri, ext)) {
            if (!achirImageCheckBox.isChecked()) achirImgCheckOnly=true;
            achirImageCheckBox.setChecked(true);
        }

    }

    private void updatepopupText(Custom_TextEdit txtEdit) {
        for (View itm : fontlistView.getViewList()) {
            Custom_SpinnerTextView font_item;
            font_item = (Custom_SpinnerTextView) itm;
            // Fonts are matched by Typeface identity, not by name, so the text's typeface must be
            // the same instance held by a list item.
            if (txtEdit.getTxtTypeface() == font_item.getTextFont()) {
                fontlistView.selectView(itm);
                fontText.setText(font_item.getText());
                PainterTools.textFont = font_item.getTextFont();
                fontText.setTypeface(PainterTools.textFont);
                break;
            }
        }
        PainterTools.textStyle = txtEdit.getTxtStyleEnum();

        // A style that is none of the four Typeface constants leaves the bold and italic buttons
        // and flags unchanged.
        if (PainterTools.textStyle == Typeface.BOLD) {
            boldButton.setBackgroundResource(R.drawable.green_icon);
            italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
            txtisBold = true;
            txtisItalic = false;

        } else if (PainterTools.textStyle == Typeface.BOLD_ITALIC) {
            boldButton.setBackgroundResource(R.drawable.green_icon);
            italicButton.setBackgroundResource(R.drawable.green_icon);
            txtisBold = true;
            txtisItalic = true;

        } else if (PainterTools.textStyle == Typeface.NORMAL) {
            boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
            italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
            txtisBold = false;
            txtisItalic = false;

        } else if (PainterTools.textStyle == Typeface.ITALIC) {
            boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
            italicButton.setBackgroundResource(R.drawable.green_icon);
            txtisBold = false;
            txtisItalic = true;
        }
        textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
        PainterTools.textHeight = textview.getHeight();
        // The text size is truncated to an int for the seek bar; for example, 14.7 becomes 14.
        txtSeekbar.setProgress((int) txtEdit.getTxtSize());
    }

    private void resetPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
    }

    private Shader getShader_iconColor(int color, boolean isbackgroundColor) {
        Shader mShader;
        // Vertical gradient through the horizontal centre of the colour strip, top to bottom. A
        // background colour gets black to white; otherwise the chosen colour sits between a dark
        // and a light end.
        if (isbackgroundColor)
            mShader = new LinearGradient(colorsRect_halfX, 0, colorsRect_halfX, colorsRectListener.getHeight(),
                    new int[]{getColor(R.color.m_black), getColor(R.color.m_white)}, null, Shader.TileMode.MIRROR);
        else
            mShader = new LinearGradient(colorsRect_halfX, 0, colorsRect_halfX, colorsRectListener.getHeight(),
                    new int[]{getColor(R.color.m_blacklite), color, getColor(R.color.m_whitedark)}, null, Shader.TileMode.MIRROR);
        return mShader;
    }

    public static float density_dpi;

    /**
     * 160 dpi is Android's baseline density, where one dp equals one pixel; at 480 dpi, 30 px
     * gives 10 dp. density_dpi must be set before use, or the division makes these results
     * infinite or NaN.
     */
    private float dp(float internalDpt) {
        return internalDpt / (density_dpi / 160);
    }

    private float px(float externalPxel) {
        return (externalPxel * (density_dpi / 160));
    }

    private ElementImg loadFgeoImg(Uri uri, String AppInternalPathName) {
        ElementImg elementImg = null;
        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
            //Note: Using ContentResolver allows access to different types of Uris
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
                // When no internal name is given, the document's display name is used, matching
                // the file name copytoExtDir wrote. decodeFileDescriptor returns null for an
                // undecodable image, and that null bitmap is still wrapped and added.
                elementImg = new ElementImg(this, bitmap, AppInternalPathName == null ? fileNameOfUri(uri) : AppInternalPathName);
                imgElementBody.addView(elementImg);
                elementImgArrayList.add(elementImg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return elementImg;
    }

    private void selectFgeoImg(ElementImg elementImg) {
        for (ElementImg elm : elementImgArrayList) {
            if (elm == elementImg)
                elm.select();
            else
                elm.deselect();
        }
    }

    private void deleteLoadedImgFile(ElementImg elementImg) {
        // elementImg.name becomes part of a local path, so the containment check keeps deletion
        // inside the element image directory.
        File fgeoImgFile = new File(extImgFgeoSource, elementImg.name);
        try {
            if (!isInsideDir(new File(extImgFgeoSource), fgeoImgFile)) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (fgeoImgFile.exists())
            fgeoImgFile.getAbsoluteFile().delete();
    }

    /**
     * Tests containment by canonical paths, so ".." segments and symbolic links are resolved
     * before the prefix check. A separator is appended to the base so that a sibling such as
     * "/a/fonts2" does not pass as being inside "/a/fonts". The directory itself never counts as
     * inside, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private ElementImg defaultElementImg;

    private void deleteFgeoImg() {
        boolean deleted = false;
        int eelementIndex = 0;
        for (ElementImg elementImg : elementImgArrayList) {
            // The default image can never be deleted, and at most one selected image is removed
            // per call. Breaking right after remove is what keeps the for-each loop from throwing
            // ConcurrentModificationException.
            if (elementImg.isSelected && elementImg != defaultElementImg) {
                eelementIndex = elementImgArrayList.indexOf(elementImg);
                imgElementBody.removeView(elementImg);
                elementImgArrayList.remove(elementImg);
                deleteLoadedImgFile(elementImg);
                deleted = true;
                break;
            }
        }
        if (deleted) {
            // The image that moved into the removed slot gets selected; if the last one was
            // removed, its predecessor is. Index 0 with an empty list would throw, but the default
            // image always remains, so the list cannot become empty here.
            if (eelementIndex <= elementImgArrayList.size() - 1) elementImgArrayList.get(eelementIndex).select();
            else elementImgArrayList.get(eelementIndex - 1).select();
        }
    }
}
