/*
 * Covers ad removal through billing, GDPR consent and the intent handling that sits in front of
 * interstitial ads. Purchases seen by the billing client are set with
 * BillingClient.setPurchasesForTest, and tearDown resets them to an empty list so that an owned
 * purchase never carries into the next test. Ad state is read from AppSettings, sale records from
 * database nodes through SyncTest.node, and the built ad request from AdRequest.getLastLoaded.
 * Clicks are followed by idling the main looper, because billing and consent callbacks are
 * delivered through it.
 */
package app.billing;

import static app.sync.SyncTest.node;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ads.AdManager;
import app.bible.lib.core.util.AppSettings;
import app.start.StartTest;
import br.com.cysarel.biblialib.activity.*;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;
import com.jsm.b4tworld.R;
import java.util.Collections;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import provider.ViewHandlerRegistry;
import testsupport.SampleData;
import view.ViewHandler;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        SampleData.installMain(app);
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTest(Collections.<Purchase>emptyList());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Purchase removeAds() throws Exception {
        // Builds a remove-ads purchase from its JSON and a signature string. The product id
        // remover_ads_app and the order id GPA.1 are what the list and the sale records are
        // checked against.
        return new Purchase("{\"productId\":\"remover_ads_app\",\"orderId\":\"GPA.1\",\"purchaseTime\":5}", "sig");
    }

    private String startedScreen() {
        // Takes the next started activity and returns its class name. It fails if nothing was
        // started, so it is only used where one start is expected.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The products screen lists the product from the billing client; buying is cancelled, so ads stay on. */
    @Test
    public void productsListedAndNothingGranted() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // The product list fills from a billing callback, so the looper is idled before the
        // adapter is read.
        idle();
        RecyclerView list = billing.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("remover_ads_app", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // The buy tap goes through the billing client. No purchase comes back, so ads must stay
        // enabled.
        list.getChildAt(0).findViewById(R.id.btComprar).performClick();
        idle();
        assertTrue(AppSettings.isAdsEnabled(app));
    }

    /** An owned remove-ads purchase found by the start-up query turns ads off; the home screen opens once. */
    @Test
    public void ownedPurchaseTurnsAdsOff() throws Exception {
        // The start screen's start-up query finds the owned purchase and turns ads off. Exactly
        // one activity is started, MainActivity; the null check below proves there is no second
        // start.
        BillingClient.setPurchasesForTest(Collections.singletonList(removeAds()));
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        assertFalse(AppSettings.isAdsEnabled(app));
        assertEquals(MainActivity.class.getName(), startedScreen());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A completed purchase turns ads off and records the sale; a cancelled one turns them on and records that. */
    @Test
    public void purchaseResultsAreRecorded() throws Exception {
        BillingManager manager = BillingManager.getInstance(Robolectric.buildActivity(BillingActivity.class).setup().get());
        // Calls the purchase callback directly. Response code 0 (OK in Play Billing) must turn ads
        // off and store a sale under vendas with its order id.
        manager.onPurchasesUpdated(0, Collections.singletonList(removeAds()));
        idle();
        assertFalse(AppSettings.isAdsEnabled(app));
        assertEquals("GPA.1", ((Map<?, ?>) node("vendas").values().iterator().next()).get("orderId"));
        // Response code 1 (user cancelled in Play Billing) must turn ads back on and store a
        // record under vendas_canceladas with the sku.
        manager.onPurchasesUpdated(1, Collections.singletonList(removeAds()));
        idle();
        assertTrue(AppSettings.isAdsEnabled(app));
        assertEquals("remover_ads_app", ((Map<?, ?>) node("vendas_canceladas").values().iterator().next()).get("sku"));
    }

    /**
     * Idles first so the consent dialog is showing, clicks the chosen button of the latest
     * AlertDialog, then idles so the stored choice is written.
     */
    private void choose(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Opening a screen that shows a banner builds a new ad request. The helper returns that
     * request's AdMob npa extra, or null when the extra is absent.
     */
    private String npaOfNextBanner() {
        Robolectric.buildActivity(VersoesInstaladasActivity.class).setup();
        return AdRequest.getLastLoaded().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    /** The consent chosen in the drawer's form is stored and changes the ad request; ad-free opens the products. */
    @Test
    public void consentChoiceChangesAdRequests() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gdpr));
        // The negative button stores NON_PERSONALIZED as its enum ordinal, and the next banner's
        // request then carries npa "1".
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED.ordinal(), AppSettings.getConsentStatus(app));
        assertEquals("1", npaOfNextBanner());
        main.showPrivacyForm(new Intent(main, BillingActivity.class));
        // The positive button stores PERSONALIZED, and the next request carries no npa extra.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED.ordinal(), AppSettings.getConsentStatus(app));
        assertNull(npaOfNextBanner());
        // Earlier starts are cleared so that the check below reads only what the neutral button
        // opens.
        shadowOf(app).clearNextStartedActivities();
        main.showPrivacyForm(new Intent(main, BillingActivity.class));
        // The neutral button opens the intent passed to showPrivacyForm, here the products screen.
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(BillingActivity.class.getName(), startedScreen());
    }

    /** Banners are built only while ads are on; an intent handed to the handler opens once, at once, when no interstitial shows. */
    @Test
    public void bannersAndIntents() throws Exception {
        // MainActivity is set up before the view handler is taken from ViewHandlerRegistry.
        Robolectric.buildActivity(MainActivity.class).setup();
        ViewHandler handler = ViewHandlerRegistry.getInstance().getViewHandler();
        VersoesInstaladasActivity screen = Robolectric.buildActivity(VersoesInstaladasActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // createView returns a banner view while ads are on and null once they are off.
        assertNotNull(handler.createView(screen, R.string.banner_versoes_instaladas));
        AppSettings.setAdsEnabled(app, false);
        assertNull(handler.createView(screen, R.string.banner_versoes_instaladas));
        // With ads both off and on, the handed intent must start at once, so the same screen is
        // seen on each pass.
        for (boolean ads : new boolean[]{false, true}) {
            AppSettings.setAdsEnabled(app, ads);
            handler.handleIntent(new Intent(screen, TagsActivity.class));
            assertEquals(TagsActivity.class.getName(), startedScreen());
        }
        // A null intent starts nothing.
        handler.handleIntent(null);
        assertNull(shadowOf(app).getNextStartedActivity());

        // An AdManager built on the start screen after that screen has moved on must also start
        // the intent exactly once, as the final null check shows.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        StartTest.waitForNextActivity(start);
        shadowOf(app).clearNextStartedActivities();
        new AdManager(start).handleIntent(new Intent(start, TagsActivity.class));
        assertEquals(TagsActivity.class.getName(), startedScreen());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
