/*
 * Exercises the home screen: reaching it from the start screen, the ad consent prompt, the drawer
 * items and switches, the sign-in result and the dashboard cards. Each test begins from reset
 * sample data with the main database installed. Tests read outcomes from the application's queues
 * of started activities and services, from dialogs and from stored settings. The consent test
 * changes a static region flag that later tests would also see. It restores that flag in a finally
 * block.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.bible.lib.core.util.AppSettings;
import br.com.cysarel.biblialib.activity.BillingActivity;
import br.com.cysarel.biblialib.activity.ConfiguracaoActivity;
import br.com.cysarel.biblialib.activity.MainActivity;
import br.com.cysarel.biblialib.activity.MenuBibliaActivity;
import br.com.cysarel.biblialib.activity.StartActivity;
import br.com.cysarel.biblialib.activity.VersoesDisponiveisActivity;
import br.com.cysarel.biblialib.activity.VersoesInstaladasActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerConfigurationsService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.jsm.b4tworld.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        SampleData.installMain(app);
    }

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the view and returns the class name of the next started activity. That activity must
     * be the one the click opened, so earlier launches need to be consumed first.
     */
    private String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Drains the started-service queue and collects the class names. Later calls only see services
     * started after this one.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    // From StartActivity with the main database, the home screen opens with its dashboard cards.
    @Test
    public void startReachesHomeWithDashboard() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartTest's helper yields the intent the start screen launches next. The home screen is
        // built from that very intent.
        Intent next = StartTest.waitForNextActivity(start);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.cardBibliasInstaladas, R.id.cardVersoesDisponiveis, R.id.cardViewEnableSync, R.id.cardTools}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // No bible version has been saved yet, so the last-bible card stays hidden and the status
        // shows signed out.
        assertEquals(View.GONE, main.findViewById(R.id.cardUltimaBiblia).getVisibility());
        assertEquals(app.getString(R.string.desconectado), ((TextView) main.findViewById(R.id.tvLoginStatus)).getText().toString());
    }

    // In the EEA with no stored choice the home screen asks for ad consent once; outside it, none.
    @Test
    public void consentFormAtStartOnlyUntilChosen() {
        // The region flag is static and outlives this test, so it is reset in the finally block
        // below.
        ConsentInformation.setRequestLocationInEeaOrUnknown(true);
        AlertDialog form;
        try {
            openMain();
            shadowOf(Looper.getMainLooper()).idle();
            form = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(form.isShowing());
            // Declining stores NON_PERSONALIZED by its ordinal, so the next open has a stored
            // choice and must not show the form again.
            form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ConsentStatus.NON_PERSONALIZED.ordinal(), AppSettings.getConsentStatus(app));
            openMain();
            shadowOf(Looper.getMainLooper()).idle();
            // If no new dialog opened, the newest dialog is still the first form.
            assertSame(form, ShadowDialog.getLatestDialog());
        } finally {
            ConsentInformation.setRequestLocationInEeaOrUnknown(false);
        }
        // With the flag back off, even an UNKNOWN status must bring no form outside the region.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        openMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(form, ShadowDialog.getLatestDialog());
    }

    // Drawer: an item opens its screen; the two switches store their settings.
    @Test
    public void drawerItemsAndSwitches() {
        MainActivity main = openMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer item's handler directly, without opening the
        // drawer.
        menu.performIdentifierAction(R.id.item_produtos, 0);
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((SwitchCompat) menu.findItem(R.id.nav_modo_noturno).getActionView()).performClick();
        assertTrue(AppSettings.isNightModeEnabled(app));
        ((SwitchCompat) menu.findItem(R.id.nav_enable_animacoes).getActionView()).performClick();
        assertFalse(AppSettings.isAnimationsEnabled(app));

        // A fresh home screen must set both switches from the stored values.
        MainActivity reopened = openMain();
        Menu menu2 = ((NavigationView) reopened.findViewById(R.id.nav_view)).getMenu();
        assertTrue(((SwitchCompat) menu2.findItem(R.id.nav_modo_noturno).getActionView()).isChecked());
        assertFalse(((SwitchCompat) menu2.findItem(R.id.nav_enable_animacoes).getActionView()).isChecked());
    }

    // Sign-in result 1000: listeners start only with RESULT_OK and a signed-in user; the drawer offers sign-out.
    @Test
    public void signInResultStartsListeners() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.cardViewEnableSync).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        // Drains the services queued by opening the screen, so the asserts below see only what the
        // result starts.
        startedServices();

        // A cancelled result must start no listener services.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(startedServices().isEmpty());

        // The user is created and the main looper idled before the OK result, because the
        // listeners start only with both an OK result and a signed-in user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.c", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Set<String> services = startedServices();
        assertTrue(services.contains(ListenerCapitulosLidosService.class.getName()));
        assertTrue(services.contains(ListenerConfigurationsService.class.getName()));
        assertTrue(services.contains(ListenerVersiculoPropertiesService.class.getName()));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(app.getString(R.string.signout), menu.findItem(R.id.nav_signInSignOut).getTitle().toString());
    }

    // Dashboard cards open installed/available versions, settings and the stored last bible.
    @Test
    public void dashboardCardsOpenTheirScreens() throws Exception {
        BibliaVersao kjv = SampleData.installVersion(app, 1);
        // Saving the version is what makes the last-bible card appear and gives it a target.
        AppSettings.saveBibleVersion(app, kjv.getId());
        MainActivity main = openMain();
        assertEquals(VersoesInstaladasActivity.class.getName(), clickAndGetStarted(main, R.id.cardBibliasInstaladas));
        assertEquals(VersoesDisponiveisActivity.class.getName(), clickAndGetStarted(main, R.id.cardVersoesDisponiveis));
        assertEquals(ConfiguracaoActivity.class.getName(), clickAndGetStarted(main, R.id.cardTools));

        assertEquals(View.VISIBLE, main.findViewById(R.id.cardUltimaBiblia).getVisibility());
        // The card's label is the version's abbreviation in upper case, a spaced hyphen and its
        // publication year.
        assertEquals(kjv.getSigla().toUpperCase() + " - " + kjv.getAnoPublicacao(),
                ((TextView) main.findViewById(R.id.tvNomeBiblia)).getText().toString());
        // Tapping the card opens the bible menu for the saved version.
        main.findViewById(R.id.cardUltimaBiblia).performClick();
        Intent last = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuBibliaActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(kjv.getId(), ((BibliaVersao) last.getParcelableExtra("BIBLIA_VERSAO")).getId());
    }
}
