/*
 * Robolectric tests that drive the start screen through its launch paths and check where it
 * navigates, what it shows and what it stores. Each test builds StartActivity with setup(), then
 * either polls for the next started activity through waitForNextActivity or reads the screen's
 * views and dialogs. Network state is faked by setOnline, which swaps the shadow
 * ConnectivityManager's active network info before or between builds. setUp clears static
 * singletons and listener state through SampleData.reset, so each test starts with no local
 * database unless it installs one.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.bible.dao.BibleVersionRepository;
import app.bible.lib.core.util.AppSettings;
import br.com.cysarel.biblialib.activity.MainActivity;
import br.com.cysarel.biblialib.activity.StartActivity;

import com.jsm.b4tworld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used for system services, string resources, AppSettings and the
     * catalogue repository.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // App classes keep static instances between tests in one JVM, so this must run before
        // anything else touches them.
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls for the next started activity: up to 300 rounds of draining the main looper, so posted
     * callbacks run, then checking the shadow, then sleeping 50 ms to let background threads
     * progress, about 15 s in all. getNextStartedActivity consumes the intent it returns.
     * VersionsTest reuses this as well.
     */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        // Reached only when no activity was started within all 300 rounds.
        throw new AssertionError("no activity started");
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi NetworkInfo; offline means no active network at all
        // (null).
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // First start online: the main database is downloaded, then the home screen opens.
    @Test
    public void firstStartDownloadsMainDatabaseThenOpensMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = waitForNextActivity(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The download must have left the main database on disk and recorded it in settings.
        assertTrue(AppSettings.hasLocalDatabase(app));
        // The downloaded catalogue must hold exactly two languages.
        assertEquals(2, new BibleVersionRepository(app, app.getString(R.string.database_name)).getAvailableData().getIdiomas().size());
    }

    // Offline without a database: retry button, text and dialog; the button re-checks. Offline with one: main directly.
    @Test
    public void offlineShowsRetryAndRetryRechecks() throws Exception {
        // Set before the build, because the connectivity check runs during setup().
        setOnline(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View retry = start.findViewById(R.id.btTentarNovamente);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tvAvisoSemInternet).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While offline with no database, nothing has been started yet.
        assertNull(shadowOf(start).getNextStartedActivity());

        setOnline(true);
        retry.performClick();
        // The button hides as soon as it is clicked, before the download has finished.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(MainActivity.class.getName(), waitForNextActivity(start).getComponent().getClassName());
        assertTrue(AppSettings.hasLocalDatabase(app));

        setOnline(false);
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With a database already present, MainActivity is started during setup() itself, so it is
        // read directly without polling.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, again.findViewById(R.id.btTentarNovamente).getVisibility());
    }

    // With a database online, purchases are queried (unpaid) before the home screen opens; ads stay on.
    @Test
    public void databaseOnlineQueriesPurchasesThenOpensMain() throws Exception {
        SampleData.installMain(app);
        // Ads are switched off first so that the final check proves the purchase query turned them
        // back on.
        AppSettings.setAdsEnabled(app, false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForNextActivity(start).getComponent().getClassName());
        assertTrue(AppSettings.isAdsEnabled(app));
    }
}
