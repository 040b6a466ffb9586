/*
 * Drives MainActivity through an ActivityController under Robolectric: launch brings it to the
 * resumed state and runs the main looper so the list lays out its cells. The tests check the cells
 * and their text, the column count by orientation and setting, the link a tap opens, the menu, and
 * the list after destroy.
 */
package com.mivorio.dev230101.app279737;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One controller for each test instance; launch calls setup on it once.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private RecyclerView launch() {
        controller.setup();
        // Runs pending work on the main looper, so the layout pass has made the child cells.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.list);
    }

    private static int columns(RecyclerView list) {
        // The cast needs the installed layout manager to be a GridLayoutManager.
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    public void uprightScreenShowsTheFourLinksInTwoColumns() {
        RecyclerView list = launch();
        assertEquals(4, list.getChildCount());
        assertEquals(controller.get().getString(R.string.Market226305_sublink),
                ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(2, columns(list));
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeShowsThreeColumnsUntilAdaptiveColumnsAreOff() {
        RecyclerView list = launch();
        assertEquals(3, columns(list));
        // Detaching and reattaching the list checks that the column count survives a new attach.
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        parent.addView(list);
        assertEquals(3, columns(list));

        // commit stores the value synchronously, before the resume reads it.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean(ScreenInfo.PREF_ADAPTIVE_COLUMNS, false).commit();
        // The resume runs onResume, which installs a new layout manager, so the changed setting
        // takes effect: 2 columns instead of 3.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, columns(list));
    }

    @Test
    public void tapOnTheFirstCellOpensItsStoreLink() {
        launch().getChildAt(0).performClick();
        // The default test manufacturer is neither Amazon nor HUAWEI, so the Google Play link is
        // expected.
        assertEquals("market://details?id=com.mivorio.dev230101.app226305",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsMenuItemOpensTheSettingsScreen() {
        launch();
        MainActivity activity = controller.get();
        // onCreateOptionsMenu is called directly, with a RoboMenu to collect the item it adds.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.settings), menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyedActivityLeavesTheListWithoutAdapter() {
        RecyclerView list = launch();
        controller.pause().stop().destroy();
        assertNull(list.getAdapter());
    }
}
