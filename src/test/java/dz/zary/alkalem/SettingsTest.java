/*
 * Drives the settings dialog through Robolectric to check where the app's file pickers start
 * (EXTRA_INITIAL_URI) and which screen orientation it asks for. Saved choices must outlive an exit
 * and relaunch, while choices that are ignored or backed out of are dropped. launch applies the
 * manifest's orientation before setup, and exitApp closes through the exit dialog and waits for
 * the session file. installDocumentsProvider registers a fake external-storage documents provider
 * so that tree URIs resolve. Picker checks read the intent the activity started last and leave it
 * unanswered, except where answerPicker replies with RESULT_OK and a URI.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the pickers' start folders and the orientation, through the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Authority of Android's external-storage documents provider; NOTES and PICTURES are tree URIs
     * on its primary volume.
     */
    static final String DOCS = "com.android.externalstorage.documents";
    static final Uri NOTES = DocumentsContract.buildTreeDocumentUri(DOCS, "primary:Notes");
    static final Uri PICTURES = DocumentsContract.buildTreeDocumentUri(DOCS, "primary:Pictures");

    // ---- helpers shared by the test classes ----

    static ActivityController<MainActivity> launch() {
        // An empty intent, as for a plain start from the launcher.
        return launch(new Intent());
    }

    /** Starts MainActivity as the host does, with the manifest's screenOrientation (Robolectric leaves it unspecified). */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
        // Set before setup so onCreate already sees the requested orientation; with portrait in
        // the manifest, the activity starts at PORTRAIT.
        c.get().setRequestedOrientation(activityInfo().screenOrientation);
        c.setup();
        // This idle counts seconds, unlike the millisecond helpers of the other classes, so this
        // is 3 s of main-looper time.
        idle(3);
        return c;
    }

    static ActivityInfo activityInfo() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            return app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        } catch (Exception e) {
            // If the activity is missing from the package manager, the test fails at once.
            throw new AssertionError(e);
        }
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Every touch lands at (5,5) in the view, with equal down and event times.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** A tap as onTouch needs it: DOWN, then UP. */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        idle(1);
    }

    static void back(Activity a) {
        // Both halves of the key are sent, because the platform's back handling acts on the UP.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1);
    }

    static void newDocument(Activity a) {
        tap(a.findViewById(R.id.Home_Newfile));
        idle(1);
    }

    /** The host reports a network, as on a connected device. */
    static void connect(Activity a) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Each registered NetworkCallback is told that the active network is available, as the
        // host would do on connecting.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
    }

    static File restoreFile(Context a, String name) {
        // A file in the restore folder named by restoreDirectoryName, such as back_state.txt or
        // screen1.txt.
        return new File(a.getFilesDir(), a.getString(R.string.restoreDirectoryName) + "/" + name);
    }

    /** exit_closeAp from the menu's exitID, then waits for the session writer thread to finish. */
    static void exitApp(MainActivity a) throws Exception {
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.exitID));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_closeAp).performClick();
        File state = restoreFile(a, "back_state.txt");
        // Polls up to 100 times at 50 ms, about 5 s at most, until back_state.txt exists and
        // starts with end; if that time runs out, only isFinishing is asserted.
        for (int i = 0; i < 100 && !(state.exists() && new String(Files.readAllBytes(state.toPath())).startsWith("end")); i++) Thread.sleep(50);
        assertTrue(a.isFinishing());
    }

    // ---- helpers of the settings ----

    static Dialog openSettings(Activity a) {
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.settingID));
        // The settings dialog is the latest dialog Robolectric recorded.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The host's external-storage documents provider: its URIs count as document URIs, and a query gives a file's name. */
    static void installDocumentsProvider() {
        // Registered with Robolectric's content resolver under DOCS. Every query returns one row
        // whose DISPLAY_NAME is the URI's last path segment, and the write methods change nothing.
        ShadowContentResolver.registerProviderInternal(DOCS, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                c.addRow(new Object[]{uri.getLastPathSegment()});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ProviderInfo p = new ProviderInfo();
        p.authority = DOCS;
        p.packageName = "com.android.externalstorage";
        p.name = "ExternalStorageProvider";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(p);
        // DocumentsContract accepts an authority only if a provider answers PROVIDER_INTERFACE, so
        // both the package entry and this filter are needed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(p.packageName, p.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    static Uri root(Uri tree) {
        // The document URI of a tree's own root; for NOTES, that is document primary:Notes inside
        // tree primary:Notes, the form the pickers are expected to start at.
        return DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
    }

    /** The folder the picker the app started last opens in (EXTRA_INITIAL_URI); it is left unanswered. */
    static Uri pickerStart(Activity a) {
        // getNextStartedActivityForResult removes the intent it returns, so each call sees the
        // next start; the result is null when the intent carries no initial URI.
        return shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
    }

    static Uri pdfPickerStart(Activity a) {
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.openPdfFileID));
        return pickerStart(a);
    }

    /** The user picks uri in the picker the app started last. */
    static Intent answerPicker(Activity a, Uri uri) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Delivers RESULT_OK, with the URI as data, to onActivityResult for the same request.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle(1);
        return r.intent;
    }

    /** "Choose" → the folder picker answered with tree → touch the folder name (selects "custom") → save. */
    static void saveCustomFolder(Activity a, Dialog d, Uri tree) {
        tap(d.findViewById(R.id.view_customDir));
        // The choose button must have started a folder-tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, answerPicker(a, tree).getAction());
        // The dialog shows the picked tree's document id, such as primary:Notes.
        assertEquals(DocumentsContract.getTreeDocumentId(tree), ((TextView) d.findViewById(R.id.textCustomDir)).getText().toString());
        tap(d.findViewById(R.id.textCustomDir_scroll));
        // Save must close the dialog.
        tap(d.findViewById(R.id.b_saveSetting));
        assertFalse(d.isShowing());
    }

    static int bg(View v) {
        // The drawable resource the view's background was created from, or 0 with no background,
        // so selection borders can be compared by id.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // ---- pickers' start folders ----

    @Test
    public void customFolderBecomesThePdfPickersStartAndComesBackAfterRestart() throws Exception {
        installDocumentsProvider();
        MainActivity a = launch().get();
        Dialog d = openSettings(a);
        // The custom folder is saved for the group this radio button picks; the PDF picker then
        // starts in it.
        d.findViewById(R.id.radio_externalDir).performClick();
        saveCustomFolder(a, d, NOTES);

        assertEquals(root(NOTES), pdfPickerStart(a));

        exitApp(a);
        // A fresh activity after the exit, so the choice has to come from saved storage.
        MainActivity b = launch().get();
        // the saved choice is read on the restore's reader thread; the overlay ends after it
        DocumentsHelpers.until(() -> b.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
        assertEquals(root(NOTES), pdfPickerStart(b));
    }

    @Test
    public void ignoreAndCancelKeepTheSavedChoice() {
        installDocumentsProvider();
        MainActivity a = launch().get();
        saveCustomFolder(a, openSettings(a), NOTES);

        Dialog d = openSettings(a);
        d.findViewById(R.id.frame_defaultDir).performClick();
        // Picking the default folder and then Ignore leaves the saved custom folder in force.
        tap(d.findViewById(R.id.b_ignoreSetting));
        assertEquals(root(NOTES), pdfPickerStart(a));

        d = openSettings(a);
        d.findViewById(R.id.frame_userExperDir).performClick();
        // Backing out of the dialog drops the unsaved choice as well.
        d.onBackPressed();
        idle(1);
        assertEquals(root(NOTES), pdfPickerStart(a));
        // the dialog shows the kept choice again
        d = openSettings(a);
        assertEquals(R.drawable.cadre_greenborder, bg(d.findViewById(R.id.frame_CustomDir)));
        // The clicked but unsaved userExperDir frame shows no border.
        assertEquals(0, bg(d.findViewById(R.id.frame_userExperDir)));
    }

    @Test
    public void imagesGroupKeepsItsOwnFolder() {
        installDocumentsProvider();
        MainActivity a = launch().get();
        newDocument(a);
        Dialog d = openSettings(a);
        // The folder is saved for the images group only.
        d.findViewById(R.id.radio_imageDir).performClick();
        saveCustomFolder(a, d, PICTURES);

        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutAddImage));
        assertEquals(root(PICTURES), pickerStart(a));
        // The PDF picker, outside that group, gets no start folder.
        assertNull(pdfPickerStart(a));
    }

    @Test
    public void defaultFolderIsWhereTheLastFileWasPicked() {
        installDocumentsProvider();
        MainActivity a = launch().get();
        newDocument(a);
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutText));
        a.findViewById(R.id.addFont).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.loadFont).performClick();
        // peek leaves the intent queued, so answerPicker below still consumes it.
        Intent font = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The font picker takes any type and, with nothing saved or picked yet, has no start
        // folder.
        assertEquals("*/*", font.getType());
        assertNull(font.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        Uri file = DocumentsContract.buildDocumentUri(DOCS, "primary:Fonts/notes.txt");
        answerPicker(a, file);

        // The PDF picker then starts at the picked file's own URI.
        assertEquals(file, pdfPickerStart(a));
    }

    // ---- orientation ----

    @Test
    public void landscapeTurnsTheActivityReLaysItOutAndComesBackAfterRestart() throws Exception {
        ActivityInfo info = activityInfo();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.screenOrientation);
        int turn = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // The manifest must ask for portrait and handle orientation and screen-size changes
        // itself, so both bits of turn must be set in configChanges.
        assertEquals(turn, info.configChanges & turn);

        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        Dialog d = openSettings(a);
        d.findViewById(R.id.landscapeOrient).performClick();
        tap(d.findViewById(R.id.b_saveSetting));

        // Saving landscape turns the activity at once and lays out the main menu and the dialog's
        // folder row horizontally, with the landscape home background.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) a.findViewById(R.id.menu_mainLayout)).getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) d.findViewById(R.id.directorisSegement)).getOrientation());
        assertEquals(R.drawable.main_back_landscape, bg(a.findViewById(R.id.home_background)));
        // the host turns the screen; with configChanges the activity is kept, not recreated
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric applies the new qualifiers as a configuration change, and the same activity
        // instance must remain.
        c.configurationChange();
        assertSame(a, c.get());

        // The choice is stored when it is saved: a new launch, with no exit in between, starts in
        // landscape.
        MainActivity b = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) b.findViewById(R.id.menu_mainLayout)).getOrientation());
        assertEquals(R.drawable.main_back_landscape, bg(b.findViewById(R.id.home_background)));
    }

    @Test
    public void unsavedChoiceIsDroppedAndPortraitTurnsBack() {
        MainActivity a = launch().get();
        Dialog d = openSettings(a);
        d.findViewById(R.id.landscapeOrient).performClick();
        tap(d.findViewById(R.id.b_ignoreSetting));
        tap(openSettings(a).findViewById(R.id.b_saveSetting));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Ignore dropped the landscape choice, so saving the unchanged dialog keeps portrait and
        // writes no screen1.txt.
        assertFalse(restoreFile(a, "screen1.txt").exists());

        d = openSettings(a);
        d.findViewById(R.id.landscapeOrient).performClick();
        tap(d.findViewById(R.id.b_saveSetting));
        d = openSettings(a);
        d.findViewById(R.id.portraitOrient).performClick();
        // Saving portrait after landscape turns the orientation, the menu layout and the
        // background back.
        tap(d.findViewById(R.id.b_saveSetting));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) a.findViewById(R.id.menu_mainLayout)).getOrientation());
        assertEquals(R.drawable.main_back, bg(a.findViewById(R.id.home_background)));
        // A new launch starts in portrait as well.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launch().get().getRequestedOrientation());
    }
}
