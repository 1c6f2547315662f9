/*
 * Exercises the main activity's dialogs and overlays through SettingsTest helpers: the back-key
 * order and close-app dialog, the rating prompt, store links for rating and the pro version, the
 * loading overlay, and the ad banner with a start link. Tests that depend on an earlier session
 * first write a file at the path restoreFile gives, before launch builds the activity. connect
 * puts the device online for tests that need the store or ads, and each dialog the activity shows
 * is picked up through ShadowDialog's latest dialog.
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.SettingsTest.back;
import static dz.zary.alkalem.SettingsTest.connect;
import static dz.zary.alkalem.SettingsTest.idle;
import static dz.zary.alkalem.SettingsTest.launch;
import static dz.zary.alkalem.SettingsTest.newDocument;
import static dz.zary.alkalem.SettingsTest.restoreFile;
import static dz.zary.alkalem.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The close-app dialog and back key, rate and pro version, the loading overlay, ads and links. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Prefix of a store page address; a package name is appended to form the expected intent data.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static void writeRestoreFile(String name, String text) throws Exception {
        // restoreFile gives the path where the app keeps session files such as glob.dat; its
        // parent folders may be missing on a fresh test device, hence mkdirs.
        File f = restoreFile(RuntimeEnvironment.getApplication(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    static void menuTap(Activity a, int id) {
        // Opens the main menu before tapping the item, the order a user follows.
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(id));
    }

    // ---- close-app dialog, back key ----

    @Test
    public void backClosesPanelsInTurnThenGoesHomeThenAsksToClose() throws Exception {
        MainActivity a = launch().get();
        newDocument(a);
        tap(a.findViewById(R.id.toolButton));
        assertTrue(shown(a, R.id.frameListner));
        // Back closes the tool panel, then the page tools, then the main menu, one per press.
        back(a);
        assertFalse(shown(a, R.id.frameListner));
        tap(a.findViewById(R.id.page_toolsbutton));
        assertTrue(shown(a, R.id.pageToolsArea));
        back(a);
        assertFalse(shown(a, R.id.pageToolsArea));
        tap(a.findViewById(R.id.layMainMenu));
        assertTrue(shown(a, R.id.menu_mainLayout));
        back(a);
        assertFalse(shown(a, R.id.menu_mainLayout));
        // With everything closed the pager is on item 1, the document; one more back moves it to
        // item 0, and only the back after that brings up the close dialog.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.myViewPager)).getCurrentItem());
        back(a);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.myViewPager)).getCurrentItem());

        back(a);
        Dialog d = latest();
        assertTrue(d.isShowing());
        // Ignore dismisses the dialog but keeps the activity running; the same dialog object shows
        // again on the next back.
        d.findViewById(R.id.ignore_closeAp).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(d.isShowing());
        d.findViewById(R.id.exit_closeAp).performClick();
        assertTrue(a.isFinishing());
        File session = restoreFile(a, "glob.dat");
        // The session file may land after the exit click returns, so the test polls up to 100
        // times, 50 ms apart.
        for (int i = 0; i < 100 && !session.exists(); i++) Thread.sleep(50);
        assertTrue(session.exists());
    }

    @Test
    public void ratingDialogComesFirstWhenDueAndLaterLeadsToTheCloseDialog() throws Exception {
        // the third start after saved sessions, on a connected device
        writeRestoreFile("glob.dat", "{\"version\":1.5,\"fiveCounter\":3}");
        MainActivity a = launch().get();
        // the restore counts this start on its reader thread; the overlay ends after it
        DocumentsHelpers.until(() -> a.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
        connect(a);
        back(a);
        // With fiveCounter 3 and a connection, the first dialog back raises is the rating one.
        Dialog rating = latest();
        assertNotNull(rating.findViewById(R.id.rating_later));
        assertTrue(rating.isShowing());
        // Later dismisses the rating dialog and opens the close dialog in its place.
        rating.findViewById(R.id.rating_later).performClick();
        assertFalse(rating.isShowing());
        Dialog close = latest();
        assertTrue(close.isShowing());
        assertNotNull(close.findViewById(R.id.exit_closeAp));
        close.findViewById(R.id.ignore_closeAp).performClick();
        // asked once: the next back goes straight to the close dialog
        back(a);
        assertTrue(close.isShowing());
        assertFalse(rating.isShowing());
    }

    // ---- rate, pro version ----

    @Test
    public void rateAndProOpenTheStoreAndTheRateButtonStaysHidden() {
        MainActivity a = launch().get();
        connect(a);
        tap(a.findViewById(R.id.layMainMenu));
        a.findViewById(R.id.ratingButton).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent goes to the store app's package and this app's own store page.
        assertEquals(Uri.parse(STORE + "dz.zary.alkalem"), rate.getData());
        assertEquals("com.android.vending", rate.getPackage());
        // Once used, the rate button is hidden; the fresh launch at the end checks that this
        // outlasts the activity.
        assertEquals(View.GONE, a.findViewById(R.id.ratingButton).getVisibility());

        menuTap(a, R.id.proversion);
        assertEquals(Uri.parse(STORE + "dz.zary.alkalempro"), shadowOf(a).getNextStartedActivity().getData());

        assertEquals(View.GONE, launch().get().findViewById(R.id.ratingButton).getVisibility());
    }

    @Test
    public void offlineOrWithoutAStoreAToastShows() {
        MainActivity a = launch().get();
        tap(a.findViewById(R.id.layMainMenu));
        a.findViewById(R.id.ratingButton).performClick();
        // Offline, the rating tap only toasts noconnection: no intent starts and the button stays
        // visible.
        assertEquals(a.getString(R.string.noconnection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ratingButton).getVisibility());

        connect(a);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // with no store installed both store links fail and toast their own messages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menuTap(a, R.id.proversion);
        assertEquals(a.getString(R.string.reviewProFailed), ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.layMainMenu));
        a.findViewById(R.id.ratingButton).performClick();
        assertEquals(a.getString(R.string.actionReviewFailed), ShadowToast.getTextOfLatestToast());
    }

    // ---- loading overlay ----

    @Test
    public void loadingOverlayShowsProgressAndSkipLetsTheLoadGoOn() throws Exception {
        // the last session's save never finished: the start waits for it
        writeRestoreFile("back_state.txt", "exit");
        MainActivity a = launch().get();
        View overlay = a.findViewById(R.id.progressFreezerFrame);
        TextView progress = a.findViewById(R.id.progress_text);
        assertTrue(overlay.isShown());
        // A tap on the overlay brings up the progress text in the form Loading n/100.
        overlay.performClick();
        assertTrue(progress.isShown());
        assertTrue(progress.getText().toString().matches("Loading \\d+/100"));
        // After idle(3) the progress text is hidden and skipLoading is offered instead.
        idle(3);
        assertFalse(progress.isShown());
        assertTrue(shown(a, R.id.skipLoading));
        // while skip is offered, a tap on the overlay only points at it
        overlay.performClick();
        assertFalse(progress.isShown());

        // Skip ends the wait: after idle(2) neither the overlay nor the skip button shows.
        a.findViewById(R.id.skipLoading).performClick();
        idle(2);
        assertFalse(overlay.isShown());
        assertFalse(shown(a, R.id.skipLoading));
    }

    // ---- ads, links ----

    @Test
    public void noAdLoadsTheAppRunsOnAndTheStartLinkIsLogged() {
        // Cleared so the log check reads only this launch's entries.
        ShadowLog.clear();
        MainActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://alkalem.page.link/welcome"))).get();
        // The start intent's data is logged under that tag.
        assertEquals("https://alkalem.page.link/welcome", ShadowLog.getLogsForTag("dynamic link request: ").get(0).msg);
        connect(a);
        View banner = a.findViewById(R.id.adView_container);
        // No ad loads in the test, so the banner container stays hidden while new file, save as
        // and back go on working.
        assertFalse(banner.isShown());

        newDocument(a);
        menuTap(a, R.id.boutonNewFile);
        idle(1);
        // newDocument plus the menu's New file bring the pager's count to 3.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.myViewPager)).getAdapter().getCount());
        menuTap(a, R.id.saveAsLay);
        tap(a.findViewById(R.id.saveAs_app));
        Dialog save = latest();
        tap(save.findViewById(R.id.save_save));
        tap(save.findViewById(R.id.save_save));
        assertEquals(a.getString(R.string.saveAsMessageTrue) + ": Note 1", ShadowToast.getTextOfLatestToast());
        back(a);
        back(a);
        assertTrue(latest().isShowing());
        latest().findViewById(R.id.ignore_closeAp).performClick();

        // closing the banner brings its container back a minute later, and it closes again
        a.findViewById(R.id.adView_close).performClick();
        // idle(61) runs past the minute, so the closed container shows again.
        idle(61);
        assertTrue(banner.isShown());
        a.findViewById(R.id.adView_close).performClick();
        idle(1);
        assertFalse(banner.isShown());
    }
}
