/*
 * Sets up the navigation drawer menu and provides the actions its items trigger.
 * setupNavigationMenu reads stored settings and sign-in state to set the switch states, item
 * visibility and the sign-in item's title and icon. It also wires the night-mode and animation
 * switches so each toggle closes the drawer, saves the setting, shows a toast and syncs it through
 * ConfigurationsService. The other public methods open store pages, web links, the share chooser,
 * the rating dialog or the consent form. closeDrawer and setupNavigationMenu need a layout
 * containing drawer_layout and nav_view.
 */
package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import consent.GdprConsentManager;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import br.com.cysarel.biblialib.services.ConfigurationsService;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.jsm.b4tworld.R;

import rate.RateHelper;

public class NavigationDrawerActivity extends AppCompatActivity {

    /**
     * Tries the market URI first; if startActivity throws, for example when no app handles it, it
     * retries with the Play Store web URL. Both URLs append this app's package name to the base
     * string.
     */
    public void openAppInStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_url_market) + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_url_play_store) + getPackageName())));
        }
    }

    /**
     * Builds the consent manager from the publisher IDs, the privacy URL and the given intent,
     * then calls loadConsentForm. showPrivacyForm passes the same arguments but calls
     * showConsentForm.
     */
    public void loadPrivacyForm(Intent intent) {
        GdprConsentManager.getInstance(
                this,
                getResources().getStringArray(R.array.publisherIds),
                getString(R.string.url_privacidade),
                intent).loadConsentForm();

    }

    /**
     * Needs drawer_layout in the current layout, since findViewById would otherwise return null.
     * The start-edge drawer is closed only when it is open, so calling this with the drawer shut
     * does nothing.
     */
    public void closeDrawer(){
        // vai fechar todo o drawer navigation
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void showPrivacyForm(Intent intent) {
        GdprConsentManager.getInstance(
                this,
                getResources().getStringArray(R.array.publisherIds),
                getString(R.string.url_privacidade),
                intent).showConsentForm();
    }

    public void shareApp() {
        // The UTM parameters go directly after the package name, so the link reads base URL, then
        // package, then &utm_source=app and the rest.
        String url = getString(R.string.base_url_play_store) + getPackageName() + "&utm_source=app&utm_medium=share_app&utm_campaign=default&utm_content=app";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " \nDownload on:: " + url );
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
        // Wraps the send intent in a chooser titled "Compartilhar." and starts it for a result
        // with request code 20.
        startActivityForResult(Intent.createChooser(sendIntent, "Compartilhar."), 20);

    }

    /**
     * Needs nav_view in the current layout. All state is read at call time, so the menu reflects
     * later sign-in or setting changes only if this is called again.
     */
    public void setupNavigationMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem mClassificarApp = nav_Menu.findItem(R.id.nav_classificar);
        SwitchCompat switchModoNoturno = (SwitchCompat) navigationView.getMenu().findItem(R.id.nav_modo_noturno).getActionView();

        // alterar o estado do botao baseado no
        // modo noturno
        switchModoNoturno.setChecked(AppSettings.isNightModeEnabled(this));
        // The listener is attached after setChecked, so restoring the saved state triggers no
        // save, toast or sync; only a user toggle does.
        switchModoNoturno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                closeDrawer();
                AppSettings.setNightModeEnabled(NavigationDrawerActivity.this, isChecked);
                Toast.makeText(
                        NavigationDrawerActivity.this,
                        isChecked ? getString(R.string.modo_noturno_ativado) : getString(R.string.modo_noturno_desativado),
                        Toast.LENGTH_SHORT).show();
                ConfigurationsService.startSyncConfigBoolean(NavigationDrawerActivity.this, "modoNoturno", isChecked);
            }
        });

        MenuItem mGdpr = nav_Menu.findItem(R.id.nav_gdpr);
        String[] publisherIds = getResources().getStringArray(R.array.publisherIds);
        Intent intent = new Intent(this, BillingActivity.class);
        GdprConsentManager gdprConsentManager = GdprConsentManager.getInstance(
                this,
                publisherIds,
                getString(R.string.url_privacidade),
                intent);

        // The consent item stays visible only when the manager, built with an intent that targets
        // BillingActivity, reports that consent is required.
        if(!gdprConsentManager.isConsentRequired()) {
            mGdpr.setVisible(false);
        }

        MenuItem mProducts = nav_Menu.findItem(R.id.item_produtos);
        if(!AppSettings.isProductsEnabled(this)) {
            mProducts.setVisible(false);
        }

        MenuItem mDeleteAccount = nav_Menu.findItem(R.id.nav_delete_account);

        // This item is set in both directions, so a repeat call also shows it again after sign-in.
        if (FirebaseHelper.getCurrentUser() == null) {
            mDeleteAccount.setVisible(false);
        } else {
            mDeleteAccount.setVisible(true);
        }

        SwitchCompat switchEnableAnimations = (SwitchCompat) navigationView.getMenu().findItem(R.id.nav_enable_animacoes).getActionView();
        // alterar o estado do botao baseado na
        // configuracao de animacoes
        switchEnableAnimations.setChecked(AppSettings.isAnimationsEnabled(this));
        // Follows the night-mode switch: the state is restored before the listener exists, and
        // each toggle then closes the drawer, saves, shows a toast and syncs under
        // "enableAnimations".
        switchEnableAnimations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                closeDrawer();
                AppSettings.setAnimationsEnabled(NavigationDrawerActivity.this, isChecked);
                Toast.makeText(
                        NavigationDrawerActivity.this,
                        isChecked ? getString(R.string.animacoes_ativado) : getString(R.string.animacoes_desativado),
                        Toast.LENGTH_SHORT).show();
                ConfigurationsService.startSyncConfigBoolean(NavigationDrawerActivity.this, "enableAnimations", isChecked);
            }
        });

        MenuItem miLoginSignOut = nav_Menu.findItem(R.id.nav_signInSignOut);

        // The title and icon switch between login and sign-out depending on whether FirebaseAuth
        // has a current user; the delete-account check above asks FirebaseHelper instead.
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            miLoginSignOut.setTitle(R.string.login);
            miLoginSignOut.setIcon(R.drawable.ic_perm_identity_black_24dp);
        }else{
            miLoginSignOut.setTitle(R.string.signout);
            miLoginSignOut.setIcon(R.drawable.ic_sign_out);
        }
    }

    public void openFacebook() {
        String url = getString(R.string.facebook_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    public void requestRating() {
        RateHelper.showRatingDialog(this, 5.0F);
    }

    public void openOtherApps() {
        // Appends UTM tracking parameters, joined with '&', to the URL from resources and opens
        // the result with ACTION_VIEW.
        String url = getString(R.string.url_outros_apps) + "&utm_source=app&utm_medium=outros_apps&utm_campaign=default&utm_content=app";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    public void openPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacidade)));
        startActivity(browserIntent);
    }

}
