/*
 * Opens SettingsActivity and lays out the fragment's preference list at 480 by 800 pixels, so its
 * rows exist. It then checks the first row's title and that a tap on the row stores false under
 * the adaptive columns key.
 */
package com.mivorio.dev230101.app279737;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void adaptiveColumnsCheckboxWrapsItsTitleAndStoresATap() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // Measured and laid out by hand, so the list creates its child rows before the test reads
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        TextView title = row.findViewById(android.R.id.title);
        assertEquals(activity.getString(R.string.adaptive_columns_title), title.getText().toString());
        // More than one line allowed means a long title can wrap instead of being cut.
        assertTrue(title.getMaxLines() > 1);

        row.performClick();
        // The read falls back to true, so false here can only come from the tap.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(ScreenInfo.PREF_ADAPTIVE_COLUMNS, true));
    }
}
