/*
 * Checks which link each Market class opens on each store. With checkActivities on, Robolectric
 * starts only intents that a registered ResolveInfo takes, so each test registers the links that
 * should open. It then reads the data of the started intent, or the latest toast. Three cases are
 * covered: the default manufacturer, an Amazon one and a HUAWEI one.
 */
package com.mivorio.dev230101.app279737;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onlyTakenLinksOpen() {
        // An intent that nothing takes now throws ActivityNotFoundException, which sends
        // MarketLinks.openLink on to the web link and then to the toast.
        shadowOf(app).checkActivities(true);
    }

    /** Stands in for a store app or a browser that takes this link. */
    private void taken(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // null when no activity was started since the last call.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void googlePlayOpensTheStoreAppThenTheWebElseToasts() {
        taken("market://details?id=com.mivorio.dev230101.app226305");
        new Market226305().runIntent(app);
        assertEquals("market://details?id=com.mivorio.dev230101.app226305", nextStarted());

        // Only this web link is registered for Market226308, and it opens with no toast shown.
        taken("http://play.google.com/store/apps/developer?id=Mivorio");
        new Market226308().runIntent(app);
        assertEquals("http://play.google.com/store/apps/developer?id=Mivorio", nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Nothing is registered for Market226306's links, so both fail and the toast shows.
        new Market226306().runIntent(app);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amazonOpensTheAppstoreThenTheWebAndToastsWithoutAPackage() {
        // Lowercase "amazon" still counts, because isAmazon ignores case.
        ShadowBuild.setManufacturer("amazon");
        taken("amzn://apps/com.mivorio.dev230101.app226305");
        new Market226305().runIntent(app);
        assertEquals("amzn://apps/com.mivorio.dev230101.app226305", nextStarted());

        taken("http://www.amazon.com/gp/mas/dl/com.mivorio.dev230101.app226306");
        new Market226306().runIntent(app);
        assertEquals("http://www.amazon.com/gp/mas/dl/com.mivorio.dev230101.app226306", nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Neither link of Market226308 is registered here, so nothing starts and the toast shows.
        new Market226308().runIntent(app);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherStoreOpensItsAppLinkAndNothingWithoutAPackage() {
        // "Huawei" matches isOtherStore, which ignores case.
        ShadowBuild.setManufacturer("Huawei");
        taken("appmarket://details?id=com.mivorio.dev230101.app226307");
        new Market226307().runIntent(app);
        assertEquals("appmarket://details?id=com.mivorio.dev230101.app226307", nextStarted());

        // Market226308's developer sublink holds no "details?id=" package. The test expects
        // neither a started activity nor a toast.
        new Market226308().runIntent(app);
        assertNull(nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
