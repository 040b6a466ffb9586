package com.mivorio.dev230101.app279737;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * What ColumnGridLayoutManager needs to know of the screen and of the settings.
 */
public class ScreenInfo {
    public static final String PREF_ADAPTIVE_COLUMNS = "adaptive_columns";

    /** The adaptive columns setting, on where it was never set. */
    public static boolean usesAdaptiveColumns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ADAPTIVE_COLUMNS, true);
    }

    /** The shorter side of the display in pixels: the width of a phone held upright. */
    public static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
