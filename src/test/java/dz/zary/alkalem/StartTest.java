/*
 * Launches MainActivity under Robolectric, lets three seconds of simulated time pass, then checks
 * that the four home views are on screen and the loading frame is gone.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts to its home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsHomeTabsAndEndsLoading() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the paused main looper's clock ahead and runs the tasks posted within
        // those three seconds, so the checks below see the screen after that delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        for (int id : new int[]{R.id.animFrameButton, R.id.listButton1, R.id.listButton2, R.id.fram_animation}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progressFreezerFrame).getVisibility());
    }
}
