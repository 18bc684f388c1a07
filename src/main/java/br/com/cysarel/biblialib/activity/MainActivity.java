package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerConfigurationsService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.google.android.material.navigation.NavigationView;
import com.jsm.b4tworld.R;

import app.analytics.AccountDeleter;
import app.analytics.AnalyticsTracker;
import app.bible.lib.core.settings.AdsHelper;
import app.bible.lib.core.util.FirebaseHelper;
import app.ui.fragments.DashboardFragment;

/**
 * Home screen: shows the {@link DashboardFragment} inside the navigation drawer.
 */
public class MainActivity extends NavigationDrawerActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ActionBarDrawerToggle drawerToggle;

    private void showFragment() {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.container, new DashboardFragment());
        fm.commit();
    }

    /**
     * Same as MenuBibliaActivity: the three listeners start only with a signed-in user.
     */
    private void startListeners() {
        if (FirebaseHelper.getCurrentUser() != null) {
            ListenerCapitulosLidosService.startListening(this);
            ListenerConfigurationsService.startListening(this);
            ListenerVersiculoPropertiesService.startListening(this);
        }
    }

    private void signInOrSignOut() {
        if (FirebaseHelper.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginFirebaseActivity.class));
        } else {
            AccountDeleter.signOut(this, new AccountDeleter.SignOutCallback() {
                @Override
                public void onResult(boolean success) {
                    setupNavigationMenu();
                    showFragment();
                }
            });
        }
    }

    private void deleteAccount() {
        // The deletion chain runs on the context that getInstance sets for this screen.
        AccountDeleter.getInstance(this);
        AccountDeleter.confirmDeleteAccount(this, new AccountDeleter.DeleteCallback() {
            @Override
            public void onFinished() {
                setupNavigationMenu();
                showFragment();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_classificar:
                requestRating();
                break;
            case R.id.nav_gdpr:
                showPrivacyForm(new Intent(this, BillingActivity.class));
                break;
            case R.id.item_produtos:
                startActivity(new Intent(this, BillingActivity.class));
                break;
            case R.id.nav_delete_account:
                deleteAccount();
                break;
            case R.id.nav_signInSignOut:
                signInOrSignOut();
                break;
            case R.id.nav_share:
                AnalyticsTracker.getInstance(this).trackShare();
                shareApp();
                break;
            case R.id.nav_store:
                openAppInStore();
                break;
            case R.id.nav_other_apps:
                openOtherApps();
                break;
            case R.id.nav_facebook:
                openFacebook();
                break;
            case R.id.nav_privacy:
                openPrivacyPolicy();
                break;
        }
        closeDrawer();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the sign-in started by AccountDeleter.startSignIn.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            startListeners();
            setupNavigationMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers the ad handler before the dashboard or any other screen asks for it.
        AdsHelper.setup(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.main_drawer_open, R.string.main_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AnalyticsTracker.getInstance(this).trackAppOpen();

        showFragment();

        // Asks for ad consent at start; the form shows only while consent is required and not given.
        loadPrivacyForm(new Intent(this, BillingActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-in state can change on other screens (login, sign-up), so the drawer is refreshed here.
        setupNavigationMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
