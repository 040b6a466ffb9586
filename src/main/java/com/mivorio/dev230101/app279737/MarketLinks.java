package com.mivorio.dev230101.app279737;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * What the Market classes share: which store the device has, and opening its links.
 */
public class MarketLinks {
    private static final String DETAILS = "details?id=";

    /** An Amazon device, whose Appstore takes the place of Google Play. */
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A HUAWEI device, whose own store takes the place of Google Play. */
    public static boolean isOtherStore() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The package id of a "details?id=" sublink, up to any '&'; "" for any other sublink. */
    public static String getPackageName(String sublink) {
        if (!sublink.startsWith(DETAILS)) {
            return "";
        }
        String packageName = sublink.substring(DETAILS.length());
        int end = packageName.indexOf('&');
        return end < 0 ? packageName : packageName.substring(0, end);
    }

    /** The other store's link for the sublink's app; "" where the sublink names no package. */
    public static String getStoreLink(Context context, String sublink) {
        String packageName = getPackageName(sublink);
        return packageName.length() > 0 ? context.getString(R.string.other_store_link, packageName) : "";
    }

    /** Opens appLink, or webLink where no activity takes it, or tells the user that neither opens. */
    public static void openLink(Context context, String appLink, String webLink) {
        try {
            view(context, appLink);
        } catch (ActivityNotFoundException e) {
            try {
                view(context, webLink);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void view(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
