/*
 * Hosts an InstalledVersionsFragment, created with the database_name string, in the container
 * view, and shows a banner through ViewHandlerRegistry. The fragment is placed in onResume rather
 * than onCreate, so every return to the foreground installs a fresh instance. Permission results
 * with request code 9999 are passed on to the fragment.
 */
package br.com.cysarel.biblialib.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragments.InstalledVersionsFragment;
import provider.ViewHandlerRegistry;

import com.jsm.b4tworld.R;

public class VersoesInstaladasActivity extends AppCompatActivity {

    private InstalledVersionsFragment installedFragment;

    private void setupFragment() {
        // Creates a new instance on each call, so no state from the earlier fragment carries over.
        installedFragment = InstalledVersionsFragment.newInstance(getString(R.string.database_name));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, installedFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versoes_instaladas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.biblias_instaladas);
        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_versoes_instaladas);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back; the item still reaches super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 9999 is forwarded. installedFragment is assigned in onResume, not in
        // onCreate, so a result that reaches a recreated screen before onResume is dropped.
        if (requestCode == 9999 && installedFragment != null) {
            installedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and replaces the fragment in the container, so the installed list
        // is rebuilt each time the screen comes back, for example after returning from another
        // activity.
        setupFragment();
    }
}
