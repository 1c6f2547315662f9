/*
 * Checks that the session written when the app closes through its exit dialog comes back on the
 * next launch, and that loading still ends when the saved state is empty or cut short. Helpers
 * such as stroke, newDoc, saveAs, pick, png, field and until come from DocumentsHelpers. restart
 * builds a fresh MainActivity inside the same test and waits until the progressFreezerFrame
 * overlay is gone, which marks the end of restoring.
 */
package dz.zary.alkalem;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.net.Uri;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The session is written by the close dialog and comes back on the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest extends DocumentsHelpers {
    /**
     * Folder under the app's files dir, named by a string resource, that holds back_state.txt and
     * glob.dat.
     */
    File restoreDir() { return new File(a.getFilesDir(), a.getString(R.string.restoreDirectoryName)); }

    void restart() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        // until polls, because the overlay hides only when the restore work finishes, not at a
        // fixed time.
        until(() -> a.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
    }

    @Test
    public void exitThenStartBringsTheSessionBack() throws Exception {
        // One document saved as kept, then an unsaved new document; after the restart the first
        // must appear in docHolder2 and the second in docHolder1.
        stroke(newDoc().getPages().get(0));
        saveAs("kept");
        newDoc();
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutPen));
        ((CheckBox) a.findViewById(R.id.paletVisChekBox)).performClick();
        tap(a.findViewById(R.id.p_addtoPalette));
        tap(a.findViewById(R.id.layoutText));
        a.findViewById(R.id.addFont).performClick();
        ((PopupWindow) field(a, "popupNewFont")).getContentView().findViewById(R.id.loadFont).performClick();
        File font = new File(a.getCacheDir(), "myfont.ttf");
        // The font is copied from the project's resources into the cache so the picker can return
        // a file URI for it.
        Files.copy(Paths.get("src/main/res/font/almarai.ttf"), font.toPath());
        pick(Uri.fromFile(font));
        tap(a.findViewById(R.id.layoutFgeo));
        tap(a.findViewById(R.id.loadImg));
        // A red shape image is imported; after the restart imgElementBody must list two elements.
        pick(png("shape.png", Color.RED));
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.settingID));
        Dialog settings = ShadowDialog.getLatestDialog();
        // The folder choice is set for the images group and saved, so the settings dialog must
        // show it again after the restart.
        settings.findViewById(R.id.radio_imageDir).performClick();
        settings.findViewById(R.id.frame_userExperDir).performClick();
        tap(settings.findViewById(R.id.b_saveSetting));

        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.exitID));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_closeAp).performClick();
        // The close button must finish the activity before the session file is checked.
        assertTrue(a.isFinishing());
        // "w" does not truncate: "exit" then "end" leaves "endt", which the app reads with contains().
        File state = new File(restoreDir(), "back_state.txt");
        until(() -> { try { return new String(Files.readAllBytes(state.toPath())).startsWith("end"); } catch (Exception e) { return false; } });

        restart();
        ViewGroup rows = a.findViewById(R.id.docHolder2);
        // The saved document comes back as the only closed row, with a thumbnail bitmap.
        assertEquals(1, rows.getChildCount());
        ViewForList kept = (ViewForList) rows.getChildAt(0);
        assertEquals("kept", kept.getName());
        assertTrue(kept.isClosed());
        assertNotNull(kept.getBitmap());
        // The unsaved document comes back as one open entry.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.docHolder1)).getChildCount());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.paletteBody)).getChildCount());
        assertTrue(((CheckBox) a.findViewById(R.id.paletVisChekBox)).isChecked());

        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.settingID));
        settings = ShadowDialog.getLatestDialog();
        assertTrue(((CompoundButton) settings.findViewById(R.id.radio_imageDir)).isChecked());
        assertNotNull(settings.findViewById(R.id.frame_userExperDir).getBackground());
        // Only the chosen folder frame has a background; the default one has none.
        assertNull(settings.findViewById(R.id.frame_defaultDir).getBackground());

        boolean fontListed = false;
        for (View v : MainActivity.fontlistView.getViewList())
            fontListed |= ((TextView) v).getText().toString().equals("myfont.ttf");
        assertTrue(fontListed);
        assertEquals(2, ((ViewGroup) field(a, "imgElementBody")).getChildCount());
    }

    @Test
    public void anEmptyBackStateFileWaitsUntilTheSkip() throws Exception {
        // Lets the current launch finish loading before the restore folder is rewritten under it.
        until(() -> a.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
        restoreDir().mkdirs();
        // A zero-byte state file: after 8 s the loading has not ended by itself, and skipLoading
        // is shown; clicking it must end the loading.
        Files.write(new File(restoreDir(), "back_state.txt").toPath(), new byte[0]);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(8000);
        assertTrue(a.findViewById(R.id.skipLoading).isShown());
        a.findViewById(R.id.skipLoading).performClick();
        until(() -> a.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
        assertTrue(a.findViewById(R.id.listButton1).isShown());
    }

    @Test
    public void aDamagedSessionFileStillEndsTheLoading() throws Exception {
        File dir = restoreDir();
        dir.mkdirs();
        // glob.dat is cut off in the middle of a JSON object, yet the overlay must still go and
        // the list show with no rows.
        Files.write(new File(dir, "glob.dat").toPath(), "{\"version\":1.5,\"listview\":[{\"name\"".getBytes());
        restart();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.docHolder2)).getChildCount());
        assertTrue(a.findViewById(R.id.listButton1).isShown());
    }
}
