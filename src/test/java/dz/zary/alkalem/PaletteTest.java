/*
 * Runs one long scenario on the pen presets palette, using the activity a and the helpers newDoc,
 * tap and idle inherited from DocumentsHelpers. A pen width of 17 is added as a preset, the
 * palette is opened and shown to hold it, and clicking it restores that width. Its colour is then
 * set to red through the colour panel, and clicking it turns the current stroke colour from blue
 * to red. Finally the preset is deleted and the palette shows its empty view.
 */
package dz.zary.alkalem;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The pen presets palette (its return after a restart is in SessionTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteTest extends DocumentsHelpers {
    @Test
    public void presetIsAddedRestoresItsPenIsRecolouredAndDeleted() throws Exception {
        newDoc();
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutPen));
        ((CheckBox) a.findViewById(R.id.paletVisChekBox)).performClick();
        SeekBar width = a.findViewById(R.id.penSeekbar);
        width.setProgress(17);
        tap(a.findViewById(R.id.p_addtoPalette));
        assertEquals(a.getString(R.string.itemAddedPal), ShadowToast.getTextOfLatestToast());

        View paletteLayout = a.findViewById(R.id.paletteLayout);
        assertTrue(paletteLayout.isShown());
        tap(paletteLayout);
        // Half a second of looper time lets the palette area open.
        idle(500);
        assertTrue(a.findViewById(R.id.paletteArea).isShown());
        ViewGroup body = a.findViewById(R.id.paletteBody);
        assertEquals(1, body.getChildCount());
        View preset = body.getChildAt(0);
        assertEquals("17", ((TextView) preset.findViewById(R.id.widthEl)).getText().toString());

        // Width is moved away to 3 so that clicking the preset has something to restore.
        width.setProgress(3);
        preset.performClick();
        assertEquals(17, width.getProgress());

        // The preset's colour button hides the palette and opens the colour choice; red is then
        // picked for the preset.
        preset.findViewById(R.id.el_colorButton).performClick();
        idle(500);
        assertFalse(a.findViewById(R.id.paletteArea).isShown());
        a.findViewById(R.id.redicon).performClick();
        tap(a.findViewById(R.id.layoutPen));
        tap(a.findViewById(R.id.layoutColor));
        a.findViewById(R.id.blueicon).performClick();
        // The current stroke is made blue first so that the preset click visibly changes it.
        assertTrue(Color.blue(PainterTools.strokeColor) > Color.red(PainterTools.strokeColor));
        preset.performClick();
        int c = PainterTools.strokeColor;
        // A tolerance, red above 200 and green and blue below 100, accepts any reddish value; the
        // hex value is shown if it fails.
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 100 && Color.blue(c) < 100);

        // leaving the colour panel brought the palette back
        assertTrue(a.findViewById(R.id.paletteArea).isShown());
        // The more button reveals the delete action.
        a.findViewById(R.id.pal_more).performClick();
        assertTrue(a.findViewById(R.id.deletePalette).isShown());
        tap(a.findViewById(R.id.deletePalette));
        assertEquals(0, body.getChildCount());
        assertTrue(a.findViewById(R.id.pal_emptyView).isShown());
    }
}
